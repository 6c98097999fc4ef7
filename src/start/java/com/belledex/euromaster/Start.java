package com.belledex.euromaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belledex.euromaster.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: with the back-end replacement running and the app pointed at it, launches
 * SplashActivity under Robolectric as a phone would, starts each activity the app starts, saves a
 * PNG of every screen it reaches under target/screens and prints its name, and stops where the app
 * waits for the user. It taps and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Rounds a screen is given to start another one: 100 ms of the app's time and 25 ms of real time each. */
    private static final int ROUNDS = 400;

    /**
     * This runs as a JUnit test so that Robolectric provides the Android runtime.
     */
    @Test
    public void start() throws Exception {
        // The back end is started before the first activity, so the app's first calls find it.
        Backend.start();
        File screens = new File("target/screens");
        screens.mkdirs();
        // setup() takes the activity through create, start and resume, as a launch would.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            Intent next = null;
            // At most 400 rounds: 40 s of the app's time and 10 s of sleeping before a screen
            // counts as waiting for the user.
            for (int round = 0; round < ROUNDS && next == null; round++) {
                // Moving the paused main looper's clock forward runs posted and delayed work, such
                // as timers. The sleep gives background calls real time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
                // Each started intent is taken only once, so a screen is never followed twice.
                next = shadowOf(activity).getNextStartedActivity();
            }
            String name = activity.getClass().getSimpleName();
            // The number is zero-padded so the files sort in order, e.g. "03-LoginActivity.png". A
            // new run overwrites files with the same name.
            save(activity, new File(screens, String.format("%02d-%s.png", screen, name)));
            System.out.println("Screen " + screen + ": " + name);
            // Only explicit intents can be followed, because getComponent() is null for implicit
            // ones. Passing the intent hands its extras to the next screen.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("The app waits for the user.");
    }

    private static void save(Activity activity, File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The decor view must have been laid out, because createBitmap refuses a width or height
        // of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
