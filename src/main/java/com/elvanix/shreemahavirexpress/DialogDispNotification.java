/*
 * Shows the notification layout as a plain activity screen with no logic of its own.
 */
package com.elvanix.shreemahavirexpress;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DialogDispNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_disp_notification);
    }
}
