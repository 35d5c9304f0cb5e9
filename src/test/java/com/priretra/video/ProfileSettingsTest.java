/*
 * Tests the profile and settings screens reached from `MainActivity`'s drawer. Each test signs in
 * a user through `user`, which also stores an e-mail in shared preferences, and then calls `open`.
 * `open` builds `main` once and reuses it, so later calls switch fragments on the same activity.
 * Outcomes are read from toasts, from texts found by `shows`, from stored preferences through
 * `pref`, and from the server through `api`. Picture tests go through `pick` and then
 * `pickedAndCropped`, which answer the choice dialog, the picker and the cropper in that order.
 */
package com.priretra.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.SharedPreferenceUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

/** Profile (view, edit, picture) and Settings, from MainActivity's drawer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest extends JobSupport {

    /**
     * These match `PackageManager.PERMISSION_GRANTED` and `PERMISSION_DENIED` and are used as
     * entries of a permission result array.
     */
    private static final int GRANTED = 0, DENIED = -1;
    /**
     * This is null until the first `open` in a test. JUnit makes a new instance for each test, so
     * no activity carries over between tests.
     */
    private MainActivity main;

    private View open(int item) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The probe is a view only the target page has: the Edit/Update button on the profile, and
        // the logout button on Settings. The wait ends once that page's layout is in place.
        int probe = item == R.id.nav_profile ? R.id.Btn_EditUpdate : R.id.Btn_logout;
        waitUntil("the page", () -> main.findViewById(probe) != null);
        // The method returns the fragment's root view, so later lookups stay within that page.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    private View header() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static String text(View page, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) page.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static void type(Object in, int id, String text) {
        ((TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id))).setText(text);
    }

    private static void fill(View page, String name, String mobile, String email) {
        type(page, R.id.Edt_name, name);
        type(page, R.id.Edt_mobile, mobile);
        type(page, R.id.Edt_email, email);
    }

    private static void ripple(View page, int id) {
        // Ripple containers are pressed through the inherited `tap` helper, not through
        // `performClick` on the inner button.
        tap((RippleView) page.findViewById(id));
    }

    private static String pref(String key) {
        // A missing key reads as `""`, so tests can call `isEmpty` or compare strings without null
        // checks.
        return SharedPreferenceUtil.getString(key, "");
    }

    private static void store(String... pairs) {
        // The arguments are key and value in turn; an odd count throws
        // `ArrayIndexOutOfBoundsException` at the last key. `save` runs once after all the puts.
        for (int i = 0; i < pairs.length; i += 2) {
            SharedPreferenceUtil.putValue(pairs[i], pairs[i + 1]);
        }
        SharedPreferenceUtil.save();
    }

    private static void toast(String text) {
        // A matching toast left over from an earlier step also passes this wait at once, so
        // back-to-back expectations must use different texts.
        waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void user(String name, String mobile) throws Exception {
        signIn(register(name, mobile, "secret1"), name, mobile);
        store(ApiParams.EMAIL, name.toLowerCase() + "@example.com");
    }

    // Update, once the last snackbar has gone (so shows() sees only the new one)
    private static void update(View page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ripple(page, R.id.Ripple_editUpdate);
    }

    @Test
    public void profileShowsStoredValuesLockedThenEditUpdatesOrShowsTheRefusal() throws Exception {
        // A second account takes `9000000001`, so moving Asha to that number is refused.
        register("Other", "9000000001", "secret1");
        user("Asha", "9876543210");
        store(ApiParams.CITY, "Pune", ApiParams.GENDER, "0");
        View page = open(R.id.nav_profile);
        assertEquals("Asha 9876543210 asha@example.com Pune", text(page, R.id.Edt_name, R.id.Edt_mobile,
                R.id.Edt_email, R.id.Edt_city));
        // A stored gender of `"0"` selects female. Choosing male later stores `"1"`.
        assertEquals(R.id.Radio_female, ((RadioGroup) page.findViewById(R.id.Radio_gender)).getCheckedRadioButtonId());
        for (int id : new int[]{R.id.Edt_name, R.id.Edt_mobile, R.id.Edt_email, R.id.Edt_city, R.id.Radio_male, R.id.Radio_female}) {
            assertFalse(page.findViewById(id).isEnabled());
        }
        assertEquals("Asha", text(header(), R.id.Txt_header));

        // The first tap switches to edit mode: the label becomes `Update` and the fields become
        // enabled.
        ripple(page, R.id.Ripple_editUpdate);
        assertEquals("Update", text(page, R.id.Btn_EditUpdate));
        assertTrue(page.findViewById(R.id.Edt_city).isEnabled());
        fill(page, "Asha", "9000000001", "asha@example.com");
        update(page);
        toast("Mobile number already registered");
        // A refused update leaves the stored mobile number unchanged.
        assertEquals("9876543210", pref(ApiParams.MOBILE));

        fill(page, "Asha Rao", "9876500000", "rao@example.com");
        type(page, R.id.Edt_city, "Goa");
        page.findViewById(R.id.Radio_male).performClick();
        update(page);
        toast("Profile Edit Success");
        assertEquals("Edit", text(page, R.id.Btn_EditUpdate));
        assertFalse(page.findViewById(R.id.Edt_name).isEnabled());
        assertEquals("Asha Rao 9876500000 1 Goa", pref(ApiParams.NAME) + " " + pref(ApiParams.MOBILE) + " "
                + pref(ApiParams.GENDER) + " " + pref(ApiParams.CITY));
        assertEquals("Asha Rao", text(header(), R.id.Txt_header));
        // Logging in with the new mobile number and the old password reads back the e-mail the
        // server now holds.
        assertEquals("rao@example.com", api.PerformLogin("9876500000", "secret1", "").execute().body().getData().getEmail());
    }

    @Test
    public void updateChecksMobileAccountsWithEmailAndOthersWithout() throws Exception {
        user("Asha", "9876543210");
        View page = open(R.id.nav_profile);
        ripple(page, R.id.Ripple_editUpdate);
        ((RadioGroup) page.findViewById(R.id.Radio_gender)).clearCheck();
        // Each row is name, mobile, e-mail and expected message. Only the field under test is
        // wrong, and the last row is valid throughout, so it reaches the cleared gender.
        String[][] cases = {{"", "9876543210", "a@b.co", "Enter Name!"}, {"Asha", "", "a@b.co", "Enter Mobile Number!"},
                {"Asha", "98765", "a@b.co", "Please Enter Correct Number!"}, {"Asha", "9876543210", "", "Enter Email!"},
                {"Asha", "9876543210", "a@b", "Enter Proper Email!"}, {"Asha", "9876543210", "a@b.co", "Select Gender!"}};
        for (String[] c : cases) {
            fill(page, c[0], c[1], c[2]);
            update(page);
            assertTrue(c[3], shows(main, c[3]));
        }

        store(ApiParams.TYPE, "2"); // e.g. Google: checkFields, no e-mail check
        // Reopening builds the page again with the new type: in edit mode the e-mail field stays
        // disabled and an empty e-mail is accepted.
        View other = open(R.id.nav_profile);
        ripple(other, R.id.Ripple_editUpdate);
        assertFalse(other.findViewById(R.id.Edt_email).isEnabled());
        fill(other, "Asha", "9876543210", "");
        update(other);
        toast("Profile Edit Success");
    }

    private void pick(View page, int item) {
        ripple(page, R.id.Ripple_Profile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    // answers the picker with the image, runs the cropper, returns its result code
    private int pickedAndCropped(Intent picked) throws Exception {
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // Starting an activity for a result is also recorded as a plain start. Consuming that
        // entry keeps later `getNextStartedActivity` calls from seeing the picker.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        int[] code = new int[1];
        // A one-element array holds the code because a lambda cannot assign to a local variable.
        answer(main, crop -> code[0] = shadowOf(crop).getResultCode());
        return code[0];
    }

    private static void redPhoto(OutputStream stream, Bitmap.CompressFormat format) throws Exception {
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // A uniform red makes the centre-pixel check in `red` hold wherever the cropper cuts.
        photo.eraseColor(Color.RED);
        try (OutputStream out = stream) {
            photo.compress(format, 100, out);
        }
    }

    private static boolean red(View parent, int id) {
        Object d = ((ImageView) parent.findViewById(id)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // The centre pixel is sampled; a missing or non-bitmap drawable counts as 0, which is not
        // red. The loose thresholds allow for JPEG shifting the channel values a little.
        int pixel = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(pixel) > 240 && Color.green(pixel) < 16;
    }

    private static void grantStorage() {
        // Granting storage up front lets the gallery pick go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsCroppedShownAndUploaded() throws Exception {
        grantStorage();
        user("Asha", "9876543210");
        View page = open(R.id.nav_profile);
        ripple(page, R.id.Ripple_editUpdate);
        pick(page, 1);
        File photo = new File(folder.getRoot(), "photo.jpg");
        redPhoto(new FileOutputStream(photo), Bitmap.CompressFormat.JPEG);
        assertEquals(Activity.RESULT_OK, pickedAndCropped(new Intent().setData(Uri.fromFile(photo))));
        waitUntil("the cropped picture", () -> red(page, R.id.Img_profile));

        update(page);
        waitUntil("the upload", () -> !pref(ApiParams.IMAGE).isEmpty());
        byte[] png = okio.Okio.buffer(okio.Okio.source(new URL(pref(ApiParams.IMAGE)).openStream())).readByteArray();
        // Bytes 1 to 3 of the PNG signature spell `PNG`, so the upload is a PNG even though the
        // source was a JPEG.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 800x600 source comes back as 640x640, so the uploaded size does not follow the
        // source.
        assertEquals("640x640", uploaded.getWidth() + "x" + uploaded.getHeight());
        waitUntil("the header picture", () -> red(header(), R.id.Img_header));
        View again = open(R.id.nav_profile);
        waitUntil("the stored picture", () -> red(again, R.id.Img_profile));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPermissionsAndUnreadableImage() throws Exception {
        user("Asha", "9876543210");
        View page = open(R.id.nav_profile);
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ripple(page, R.id.Ripple_editUpdate);
        pick(page, 0);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Both permissions are requested together, camera first. Joining the two names checks both
        // the names and their order in one assertion.
        assertEquals(Manifest.permission.CAMERA + Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0] + asked[1]);
        // Clearing here makes the later `peekNextStartedActivity` return the camera intent.
        shadowOf(main).clearNextStartedActivities();
        // Denying the second permission alone is enough for the `Functionality Disabled` toast.
        profile.onRequestPermissionsResult(100, asked, new int[]{GRANTED, DENIED});
        assertEquals("Functionality Disabled", ShadowToast.getTextOfLatestToast());

        profile.onRequestPermissionsResult(100, asked, new int[]{GRANTED, GRANTED});
        Intent camera = shadowOf(main).peekNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The photo is written to the URI in the intent's `output` extra, where a camera would
        // save it. The result then carries no data intent.
        redPhoto(main.getContentResolver().openOutputStream(camera.getParcelableExtra("output")), Bitmap.CompressFormat.PNG);
        assertEquals(Activity.RESULT_OK, pickedAndCropped(null));
        waitUntil("the cropped photo", () -> red(page, R.id.Img_profile));

        grantStorage();
        pick(page, 1);
        // An empty file cannot be decoded, so the cropper ends with its error code and the page
        // stays in edit mode.
        Intent junk = new Intent().setData(Uri.fromFile(folder.newFile("junk.jpg")));
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, pickedAndCropped(junk));
        assertEquals("Update", text(page, R.id.Btn_EditUpdate));
    }

    @Test
    public void changePasswordChecksRefusesAndChanges() throws Exception {
        user("Asha", "9876543210");
        ripple(open(R.id.nav_setting), R.id.Ripple_changePass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each row is old, new and confirmation password plus expected toast, and each toast
        // differs from the one before. The last row is refused by the server because the old
        // password is wrong.
        String[][] cases = {{"", "", "", "Enter old password!"}, {"12345", "", "", "Old password equal or greater 6 !"},
                {"secret1", "", "", "Enter new password!"}, {"secret1", "12345", "", "New password equal or greater 6 !"},
                {"secret1", "secret2", "", "confirm new password!"}, {"secret1", "secret2", "secret3", "Password not match!"},
                {"wrong11", "secret2", "secret2", "Retry to change password.."}};
        for (String[] c : cases) {
            type(dialog, R.id.edt_oldpass, c[0]);
            type(dialog, R.id.edt_newpass, c[1]);
            type(dialog, R.id.edt_newpassconfirm, c[2]);
            dialog.findViewById(R.id.Btn_submit).performClick();
            toast(c[3]);
        }
        assertTrue(dialog.isShowing());
        // The new and confirmation fields still hold `secret2` from the last case, so only the old
        // password needs correcting.
        type(dialog, R.id.edt_oldpass, "secret1");
        dialog.findViewById(R.id.Btn_submit).performClick();
        toast("Password Change Successfully");
        assertFalse(dialog.isShowing());
        assertEquals(1, api.PerformLogin("9876543210", "secret2", "").execute().body().getStatus());
        // Nothing captured in the log contains the new password.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("secret2")));
    }

    @Test
    public void blockCommentsIsStoredOnlyWhenTheServerTakesIt() throws Exception {
        user("Asha", "9876543210");
        SwitchCompat block = open(R.id.nav_setting).findViewById(R.id.Switch_block);
        // The switch starts unchecked because no `IS_COMMENT` value is stored yet.
        assertFalse(block.isChecked());
        block.performClick();
        waitUntil("the server's answer", () -> shows(main, "Comments on your videos are now blocked"));
        // The stored `"1"` is read back when Settings is reopened, so the new switch shows as
        // checked.
        assertEquals("1", pref(ApiParams.IS_COMMENT));
        SwitchCompat again = open(R.id.nav_setting).findViewById(R.id.Switch_block);
        assertTrue(again.isChecked());

        // With the server stopped, the switch's request fails and the stored value stays `"1"`.
        server.stop();
        again.performClick();
        waitUntil("the failure", () -> shows(main, "Server not responding!"));
        assertEquals("1", pref(ApiParams.IS_COMMENT));
    }

    @Test
    public void feedbackPrivacyAndRate() throws Exception {
        user("Asha", "9876543210");
        View page = open(R.id.nav_setting);
        ripple(page, R.id.Ripple_feedback);
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Feedback fields are checked in order: subject first, then query.
        feedback.findViewById(R.id.Btn_submit).performClick();
        toast("Enter subject!");
        type(feedback, R.id.Edt_subject, "Hello");
        feedback.findViewById(R.id.Btn_submit).performClick();
        toast("Enter Query!");
        type(feedback, R.id.Edt_message, "Nice app");
        feedback.findViewById(R.id.Btn_submit).performClick();
        toast("Feedback Send Successfully");
        assertFalse(feedback.isShowing());
        // The sent feedback appears in the inherited `printed()` output as JSON containing the
        // typed message.
        assertTrue(printed().contains("\"message\":\"Nice app\""));

        ripple(page, R.id.Ripple_privacy);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(shows(privacy.getWindow().getDecorView(), "Priretra Video stores your profile"));
        privacy.findViewById(R.id.Img_cancel).performClick();
        assertFalse(privacy.isShowing());

        ripple(page, R.id.Ripple_rate);
        assertEquals("market://details?id=com.priretra.video", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no market app installed
        // With activity checking on, the market intent cannot be resolved, so this second tap
        // takes the toast branch.
        ripple(page, R.id.Ripple_rate);
        toast("Play store not found!");
    }
}
