package com.elvanix.shreemahavirexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.TrackingService;

/** Starts an empty tracking-service replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    protected TrackingService service;

    @Before
    public void startService() throws Exception {
        service = new TrackingService(0, false);
        service.useAsProxy();
    }

    @After
    public void stopService() throws Exception {
        service.stop();
    }

    protected void sql(String sql, Object... args) throws Exception {
        try (PreparedStatement ps = service.connection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field and gives it focus, as a user's typing would. */
    protected static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.requestFocus();
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
