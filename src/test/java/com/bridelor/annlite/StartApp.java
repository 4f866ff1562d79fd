/*
 * Walks through the app screen by screen, starting from SplashActivity. Each pass lets the main
 * looper run, draws the current activity's window to a PNG named by step number and class, then
 * launches whatever activity it started next. The walk ends when an activity starts nothing or
 * starts an intent with no explicit component.
 */
package com.bridelor.annlite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bridelor.annlite.Views.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app from SplashActivity as Android would, against the backend
 * stand-in that TestApp starts, follows each screen it routes to and saves it under target/screens/.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; activity != null; n++) {
            // Advances the paused main looper by two seconds, so delayed posts and queued
            // callbacks run before the screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View root = activity.getWindow().getDecorView();
            // The decor view must already be laid out, because a zero width or height makes
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + png);
            // getNextStartedActivity takes the intent off the shadow's queue, so each started
            // intent is followed once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
