package com.priretra.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.priretra.video.model.RegistrationResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apiserver.ApiServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * What the job tests share: the web API stand-in started in-process for each test, waiting on
 * the main looper for replies, taps on RippleViews, and data made through the server's own calls.
 */
public abstract class JobSupport {

    /**
     * A new folder for each test, handed to the server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ApiServer server;
    protected ApiInterface api;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void startServer() throws Exception {
        out = System.out;
        // Output goes to both the console and the buffer that printed() reads; autoflush is on.
        System.setOut(new PrintStream(new TeeStream(out, printed), true));
        server = ApiServer.start(0, folder.newFolder());
        // Set before getClient, which rebuilds its Retrofit when the address differs from the last
        // test's.
        System.setProperty("api.base.url", server.baseUrl());
        api = ApiClient.getClient().create(ApiInterface.class);
    }

    @After
    public void stopServer() {
        server.stop();
        // Restores System.out so later output does not keep flowing into this test's buffer.
        System.setOut(out);
    }

    /** What the server printed (its SMS texts) since the test began. */
    protected String printed() {
        return printed.toString();
    }

    /** Runs the main looper until the condition holds; Retrofit posts its replies there. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Fails after 15 s with an assertion naming what was awaited.
        long end = System.currentTimeMillis() + 15000;
        // Runs what is already queued first, so a condition met by pending tasks needs no wait.
        looper.idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Waits up to 50 ms for work posted from other threads, such as an HTTP reply, then
            // runs it.
            looper.poll(50);
            looper.idle();
        }
    }

    /** A tap the way a finger makes it: the ripple runs its frames, then calls its listener. */
    protected static void tap(RippleView ripple) {
        long t = SystemClock.uptimeMillis();
        // Touch at (2, 2), inside the view; down and up are 20 ms apart.
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 2, 2, 0));
        // A small bitmap canvas is enough for the ripple to draw its frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // 60 draws, each followed by one frame period of looper time.
        for (int i = 0; i < 60; i++) {
            ripple.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ripple.getFrameRate()));
        }
    }

    /** True when a shown TextView under the view holds the text (snackbars included). */
    protected static boolean shows(View view, String text) {
        // Hidden views and their children never count.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Contains, not equals, so a snackbar matches on part of its text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The TextView (button, field) under the view whose text or hint is exactly this. */
    protected static TextView withText(View view, String text) {
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The class name of the next activity the caller started, without taking it. */
    protected static String next(Activity caller) {
        Intent next = shadowOf(caller).peekNextStartedActivity();
        // null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the screen the caller started for a result, lets the test use it, hands its result back. */
    protected static void answer(Activity caller, Consumer<Activity> use) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Takes the same start off the plain queue too, so next() later sees only what comes
        // after.
        shadowOf(caller).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        use.accept(screen);
        // Hands the screen's result code and intent back to the caller as its activity result.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    protected static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /** Registers a user through the server's Registration call; returns the user's id. */
    protected String register(String name, String mobile, String password) throws Exception {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put(ApiParams.NAME, text(name));
        map.put(ApiParams.MOBILE, text(mobile));
        map.put(ApiParams.PASSWORD, text(password));
        HashMap<String, Integer> ints = new HashMap<>();
        // Users made here have gender 1 and type 0, matching what signIn stores.
        ints.put(ApiParams.GENDER, 1);
        ints.put(ApiParams.TYPE, 0);
        RegistrationResponse body = api.PerformRegistration(map, ints).execute().body();
        return body.getData().getId();
    }

    /** The stored profile of a logged-in, verified user, as the login screen leaves it. */
    protected static void signIn(String id, String name, String mobile) {
        SharedPreferenceUtil.putValue(ApiParams.USER_ID, id);
        SharedPreferenceUtil.putValue(ApiParams.NAME, name);
        SharedPreferenceUtil.putValue(ApiParams.MOBILE, mobile);
        SharedPreferenceUtil.putValue(ApiParams.TYPE, "0");
        SharedPreferenceUtil.putValue(ApiParams.GENDER, "1");
        SharedPreferenceUtil.putValue(ApiParams.IS_VERIFY, "1");
        SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT, "0");
        SharedPreferenceUtil.putValue(ApiParams.IS_LOGIN, true);
        SharedPreferenceUtil.save();
    }

    /** Uploads a video through Video_add and approves it through the admin call when asked. */
    protected String addVideo(String userId, String name, boolean approve) throws Exception {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put(ApiParams.USER_ID, text(userId));
        map.put(ApiParams.VIDEO_NAME, text(name));
        MultipartBody.Part video = MultipartBody.Part.createFormData(ApiParams.VIDEO_PATH, "v.mp4",
                RequestBody.create(MediaType.parse("video/mp4"), new byte[]{0, 0, 0, 8}));
        api.UploadVideo(video, null, map).execute();
        // The id is counted here rather than read from the reply; each test gets a new instance,
        // so it starts at 1 with the fresh server.
        String id = String.valueOf(lastVideoId = lastVideoId + 1);
        if (approve) {
            // Approval is a plain HTTP call outside ApiInterface; any status but 200 fails the
            // test.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "admin/approve?video_id=" + id).openConnection();
            assertTrue(c.getResponseCode() == 200);
            c.disconnect();
        }
        return id;
    }

    private int lastVideoId;

    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            // Each byte goes to the console and the buffer alike.
            a.write(c);
            b.write(c);
        }
    }
}
