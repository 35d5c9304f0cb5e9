/*
 * Robolectric walk-through of uploading a video from the drawer. Tests sign a user in, answer the
 * gallery pick with a bundled clip and drive the trim screen, whose Save starts UploadActivity
 * with a trimmed copy. UploadActivity is then built directly with a file path and a name. The
 * server is read back through api, a download and an admin approval URL, so the post can be
 * followed from Unapproved to My posts and Home. The helpers depend on order: main comes before
 * pick, and pick comes before save.
 */
package com.priretra.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.priretra.video.fragment.HomeFragment;
import com.priretra.video.fragment.VideoTrimFragment;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/** Upload a video: pick it, trim it to 29 s, name and upload it, see it before and after approval. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends JobSupport {

    private static final String UPLOADED = "Video uploaded; it will be shown once approved";

    /** A test video (31 s or 6 s, 160x120, 5 fps, a key frame a second) out of the test data. */
    private File video(String name) throws Exception {
        // A fresh folder on each call keeps Files.copy from failing on an existing file if the
        // same clip name is copied again.
        File f = new File(folder.newFolder(), name);
        try (InputStream in = getClass().getResourceAsStream("/video/" + name)) {
            Files.copy(in, f.toPath());
        }
        return f;
    }

    private static byte[] frame(File mp4, int i) throws Exception {
        // The raw bytes of sample i of the first track, so equal arrays mean a sample was copied
        // unchanged rather than re-encoded.
        Track t = MovieCreator.build(mp4.getPath()).getTracks().get(0);
        try {
            ByteBuffer b = t.getSamples().get(i).asByteBuffer();
            byte[] out = new byte[b.remaining()];
            b.get(out);
            return out;
        } finally {
            t.close();
        }
    }

    private static long durationMs(File mp4) throws Exception {
        try (IsoFile iso = new IsoFile(mp4.getPath())) {
            MovieHeaderBox head = iso.getMovieBox().getMovieHeaderBox();
            // Multiplying before dividing keeps millisecond precision in integer maths. For
            // example, a duration of 93000 at a timescale of 3000 gives 93000000 / 3000 = 31000
            // ms.
            return head.getDuration() * 1000 / head.getTimescale();
        }
    }

    private MainActivity main() throws Exception {
        // Signing in first makes MainActivity open on the home page instead of sending the user to
        // RegisterActivity.
        signIn(register("Asha", "9876543210", "secret1"), "Asha", "9876543210");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Acts as if the drawer item with this id were tapped.
     */
    private static void open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Upload video in the drawer, the gallery hands back the file; returns the trimmer's view. */
    private static View pick(MainActivity main, File file) {
        open(main, R.id.nav_upload);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The pick also appears in the plain started-activity queue, so it is drained here and
        // later checks of the next started activity see only what follows.
        shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // Answers the pick as a gallery would, with RESULT_OK and the file's Uri as data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil("the trim screen", () -> shown(main) instanceof VideoTrimFragment);
        assertEquals("Upload Video", main.getTitle().toString());
        return main.findViewById(R.id.timeLine);
    }

    /** Taps Save and returns the file UploadActivity was started with. */
    private static File save(MainActivity main, View trimmer) {
        withText(trimmer, "Save").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A progress dialog is up while the cut is written, and it must be gone by the time
        // UploadActivity is started.
        waitUntil("UploadActivity", () -> UploadActivity.class.getName().equals(next(main)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Priretra Video", main.getTitle().toString());
        // Despite its name, the "VideoUri" extra holds a plain file path, which is why it goes
        // straight into new File.
        return new File(shadowOf(main).getNextStartedActivity().getStringExtra("VideoUri"));
    }

    @Test
    public void pickedVideoIsTrimmedTo29SecondsForUpload() throws Exception {
        MainActivity main = main();
        File source = video("clip31s.mp4");
        ViewGroup trimmer = (ViewGroup) pick(main, source);
        SeekBar start = null;
        // The last SeekBar among the trimmer's direct children is taken as the start bar; if there
        // is none, start stays null and the next line throws.
        for (int i = 0; i < trimmer.getChildCount(); i++) {
            start = trimmer.getChildAt(i) instanceof SeekBar ? (SeekBar) trimmer.getChildAt(i) : start;
        }
        // For the 31 s clip with a 29 s limit, the start can move 31000 − 29000 = 2000 ms, so
        // progress is in milliseconds and the maximum keeps 2–31 s.
        assertEquals(2000, start.getMax());
        start.setProgress(2000);
        File cut = save(main, trimmer);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "WStatus"), cut.getParentFile());
        // The 250 ms tolerance is just over one 200 ms frame at 5 fps.
        assertEquals(29000, durationMs(cut), 250);
        assertArrayEquals(frame(source, 10), frame(cut, 0)); // kept from 2 s (5 fps) on
    }

    @Test
    public void trimKeepsAShortClipWholeAndCancelGoesHome() throws Exception {
        MainActivity main = main();
        // Saving the 6 s clip without moving the bars keeps it whole, since it is already under 29
        // s.
        File cut = save(main, pick(main, video("clip6s.mp4")));
        assertEquals(6000, durationMs(cut), 250);

        withText(pick(main, video("clip31s.mp4")), "Cancel").performClick();
        waitUntil("the home page", () -> shown(main) instanceof HomeFragment);
        // Cancel returns to home without starting any activity.
        assertNull(next(main));

        open(main, R.id.nav_upload);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        // A cancelled pick with no data must leave the home page in place. The always-true wait is
        // called only for what waitUntil does before checking, not for its condition.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        waitUntil("a quiet moment", () -> true);
        assertTrue(shown(main) instanceof HomeFragment);
    }

    private static UploadActivity upload(File video, String name) {
        // The same extra that save() reads carries the path into UploadActivity.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent().putExtra("VideoUri", video.getPath())).setup().get();
        ((EditText) upload.findViewById(R.id.Edt_videoName)).setText(name);
        upload.findViewById(R.id.Btn_upload).performClick();
        return upload;
    }

    @Test
    public void uploadedVideoWaitsForApprovalThenShowsInMyPostsAndHome() throws Exception {
        MainActivity main = main();
        File file = video("clip31s.mp4");
        UploadActivity upload = upload(file, "Beach day");
        waitUntil("the upload", upload::isFinishing);
        assertEquals(UPLOADED, ShadowToast.getTextOfLatestToast());

        String user = SharedPreferenceUtil.getString(ApiParams.USER_ID, "");
        // This reads page "1" of the user's unapproved posts; the video URL of its first entry is
        // downloaded next.
        String url = api.GetUnApprovePost(user, "1").execute().body().getData().get(0).getVideo();
        File got = new File(folder.getRoot(), "got.mp4");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, got.toPath());
        }
        // The picked 31 s original, not a trimmed copy, must reach the server byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.toPath())));
        open(main, R.id.nav_unapprove);
        waitUntil("the unapproved post", () -> shows(main, "Beach day"));
        open(main, R.id.nav_mypost);
        // My posts lists only approved posts, so before approval it shows the no-data view.
        waitUntil("no posts", () -> main.findViewById(R.id.Relative_nodata).getVisibility() == View.VISIBLE);
        assertFalse(shows(main, "Beach day"));

        // Calling getResponseCode sends the request. The id 1 is the one the test expects the only
        // uploaded video to have.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "admin/approve?video_id=1").openConnection();
        assertEquals(200, c.getResponseCode());
        // The list is reopened so it reloads and picks up the approval.
        open(main, R.id.nav_mypost);
        waitUntil("my post", () -> shows(main, "Beach day"));
        open(main, R.id.nav_home);
        waitUntil("the feed", () -> shows(main, "Beach day"));
    }

    @Test
    public void uploadRefusesAnEmptyNameAndShowsTheServersRefusal() throws Exception {
        String user = register("Asha", "9876543210", "secret1");
        signIn(user, "Asha", "9876543210");
        File file = video("clip6s.mp4");
        // A name of only spaces is refused like an empty one, so nothing is sent and the screen
        // stays open.
        UploadActivity upload = upload(file, "  ");
        assertEquals("Enter Video Name!", ShadowToast.getTextOfLatestToast());
        waitUntil("a quiet moment", () -> true);
        assertFalse(upload.isFinishing());
        assertTrue(api.GetUnApprovePost(user, "1").execute().body().getData().isEmpty());

        // Id 999 was never registered, so the server refuses the upload, its message is shown as a
        // toast and UploadActivity stays open.
        signIn("999", "Nobody", "9000000000");
        UploadActivity refused = upload(file, "Beach day");
        waitUntil("the refusal", () -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
    }
}
