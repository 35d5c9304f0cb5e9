/*
 * Launches the app's launcher screen once, headless, and reports what it shows. `main` runs only
 * the `launch` test through JUnit so the class can start as a plain program. `launch` starts an
 * `ApiServer` and publishes its URL as `api.base.url`. It then builds the launcher activity and
 * follows one hand-off to the next screen. After running the main looper, it prints the visible
 * texts and writes the decor view to a PNG.
 */
package com.priretra.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import apiserver.ApiServer;

/**
 * Starts the app headless under Robolectric with the web API stand-in running in-process (see
 * README): the launcher activity from the manifest; prints the screen's texts and saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        // This must be set before `JUnitCore` runs the request, because that is when the
        // Robolectric runner is created.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // `Request.method` selects just the `launch` method, so no other test in the class is run.
        Result r = new JUnitCore().run(Request.method(LaunchApp.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "LaunchApp: OK" : "LaunchApp: FAILED");
        // Robolectric's and Glide's threads are not daemons
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // A `server.port` of 0 lets the OS pick a free port. The real URL comes from `baseUrl` and
        // is set before any activity is built.
        ApiServer server = ApiServer.start(Integer.getInteger("server.port", 0), new File("target/server-data"));
        System.setProperty("api.base.url", server.baseUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This assumes at least one match: with no launcher activity in this package, `get(0)`
        // throws `IndexOutOfBoundsException`. With several matches, the first one wins.
        List<ResolveInfo> infos = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        Class<? extends Activity> cls = Class.forName(infos.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Only one hand-off is followed. If the second screen starts yet another activity, that
        // one is not built.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // the launcher's start gate hands on to another screen
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // This runs main-looper tasks due within `launch.seconds` of virtual time, 1 second by
        // default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("launch.seconds", 1)));

        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(root);
        // The size comes from the layout pass in `setup()`. A width or height of 0 would make
        // `createBitmap` throw `IllegalArgumentException`.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launch.shot", "target/launch.png"));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("PNG " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is hidden, or has no visible area on screen, ends the walk for its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // This prints the real text if there is any, otherwise the hint in brackets. For
            // example, an empty field with hint `Search` prints `[Search]`; no text and no hint
            // prints nothing.
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
