/*
 * Receives Firebase instance-ID token refresh callbacks; on each refresh it reads the current
 * registration token from FirebaseInstanceId and writes it to the debug log under the
 * TokenGenerateService tag.
 */
package com.elvanix.shreemahavirexpress;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ServiceTokenGenerate extends FirebaseInstanceIdService {

    private static final String TAG = "TokenGenerateService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
