/*
 * Runs MainActivity under Robolectric's native graphics against a seeded service, draws the
 * laid-out decor view into a bitmap of its own size and saves it as a PNG before stopping the
 * service.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.TrackingService;

/**
 * The start command (see README), not part of the test suite: starts the tracking-service
 * replacement with its seed data, launches MainActivity and writes its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The second argument is true here, while ServiceTest passes false.
        TrackingService service = new TrackingService(0, true);
        service.useAsProxy();
        Activity main = Robolectric.setupActivity(MainActivity.class);
        ServiceTest.idle();
        View root = main.getWindow().getDecorView();
        // The size comes from the layout that setupActivity and idle produce; a zero width or
        // height would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and PNG is lossless, so the quality value
        // of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started against the tracking service on port " + service.port()
                + "; screen written to target/start.png");
        service.stop();
    }
}
