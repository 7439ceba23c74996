package com.minelor;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.minelor.project.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the game as the launcher does (mvn test -Pstart) and prints the Android log, the engine
 * log and the screen's view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        File engineLog = File.createTempFile("engine", ".log");
        System.setProperty("engine.log", engineLog.getPath());
        // A device always has an Android id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        ActivityController<CustomGameActivity> game = Robolectric.buildActivity(CustomGameActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        System.out.println("==== engine log ====");
        System.out.print(new String(Files.readAllBytes(engineLog.toPath()), "UTF-8"));
        System.out.println("==== view tree ====");
        print(game.get().getWindow().getDecorView(), "");
        game.pause().stop().destroy();
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
