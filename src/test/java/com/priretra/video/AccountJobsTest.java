/*
 * Robolectric tests that drive the account screens against JobSupport's in-process server. Each
 * test first creates its data through the server's own calls. It then acts on the screens by
 * typing, tapping ripples and answering the screens they start, and runs the main looper until
 * replies land. It checks started intents, toasts, text on screen, the stored profile and the SMS
 * text the server printed.
 */
package com.priretra.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.andexert.library.RippleView;
import com.priretra.video.fragment.LoginFragment;
import com.priretra.video.fragment.RegistrationFragment;
import com.priretra.video.model.LoginResponse;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, forgot password, Google sign-in, register, verify the OTP, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobSupport {

    /**
     * Built lazily by page(); JUnit makes a new test object for each test, so every test starts
     * with none.
     */
    private RegisterActivity activity;

    /**
     * Starts RegisterActivity on first use and returns the view of the first attached fragment of
     * the given type; it fails the test when there is none.
     */
    private View page(Class<? extends Fragment> type) {
        if (activity == null) {
            activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Fills both login fields, then taps the ripple; the click runs only after the ripple's
     * animation frames.
     */
    private void login(String mobile, String password) {
        View page = page(LoginFragment.class);
        type(page, R.id.Edt_mobile, mobile);
        type(page, R.id.Edt_pass, password);
        tap((RippleView) page.findViewById(R.id.Ripple_login));
    }

    @Test
    public void logInStoresTheProfileAndOpensMain() throws Exception {
        // Registered through the API so the server knows the user before the screen logs in.
        String id = register("Asha", "9876543210", "secret1");
        login("9876543210", "secret1");
        // The login reply arrives on the main looper, so the test turns it until MainActivity has
        // been started.
        waitUntil("MainActivity", () -> MainActivity.class.getName().equals(next(activity)));
        // The stored id must equal the one the server returned at registration.
        assertEquals(id, SharedPreferenceUtil.getString(ApiParams.USER_ID, ""));
        assertEquals("Asha", SharedPreferenceUtil.getString(ApiParams.NAME, ""));
        assertTrue(SharedPreferenceUtil.getBoolean(ApiParams.IS_LOGIN, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInChecksRefusalAndPageSwitch() throws Exception {
        register("Asha", "9876543210", "secret1");
        // Each row holds mobile, password and the expected message: empty mobile, five-digit
        // mobile, empty password, then a five-character password.
        String[][] cases = {{"", "secret1", "Enter Mobile Number!"}, {"98765", "secret1", "Please Enter Correct Number!"},
                {"9876543210", "", "Enter Password!"}, {"9876543210", "12345", "Password greater or equal 6 character!"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            // shows searches the whole window, so snackbar text counts; the expected message is
            // also the failure text.
            assertTrue(c[2], shows(activity, c[2]));
        }
        // A well-formed number with the wrong password reaches the server; its refusal comes back
        // as a toast and no screen starts.
        login("9876543210", "wrong11");
        waitUntil("the refusal", () -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(activity));

        // The register ripple moves the pager to page 1, the registration page; that page's login
        // ripple moves it back to 0.
        tap((RippleView) page(LoginFragment.class).findViewById(R.id.Ripple_register));
        assertEquals(1, activity.viewPager.getCurrentItem());
        tap((RippleView) page(RegistrationFragment.class).findViewById(R.id.Ripple_login));
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void forgotPasswordSendsANewOneBySms() throws Exception {
        register("Asha", "9876543210", "secret1");
        page(LoginFragment.class).findViewById(R.id.Txt_forgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView mobile = dialog.findViewById(R.id.edt_mobile);
        // Five digits are refused on the device, before any request is made.
        mobile.setText("98765");
        dialog.findViewById(R.id.Btn_submit).performClick();
        assertEquals("Entre Proper Mobile Number!", ShadowToast.getTextOfLatestToast());
        // A valid-looking number the server doesn't know: the server's refusal is toasted and the
        // dialog stays open.
        mobile.setText("9000000000");
        dialog.findViewById(R.id.Btn_submit).performClick();
        waitUntil("the refusal", () -> "Mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        mobile.setText("9876543210");
        dialog.findViewById(R.id.Btn_submit).performClick();
        // With a registered number the dialog closes, and the server prints the SMS it would send.
        waitUntil("the dialog to close", () -> !dialog.isShowing());
        assertEquals("Password changed!\nSend Message......", ShadowToast.getTextOfLatestToast());
        // printed() holds the server's output, captured through JobSupport's tee on System.out.
        assertTrue(printed().contains("SMS to 9876543210"));
    }

    @Test
    public void googleSignInRegistersAndOpensMain() throws Exception {
        RippleView google = (RippleView) page(LoginFragment.class).findViewById(R.id.Ripple_google);
        // First attempt: backing out of the started screen hands back no result, and the failure
        // toast follows.
        tap(google);
        answer(activity, Activity::onBackPressed);
        assertEquals("Google Login Problem!\nTry other option...", ShadowToast.getTextOfLatestToast());

        tap(google);
        // Second attempt: the Name and E-mail fields are found by their hints, filled in, and OK
        // is pressed.
        answer(activity, screen -> {
            withText(screen.getWindow().getDecorView(), "Name").setText("Gita");
            withText(screen.getWindow().getDecorView(), "E-mail").setText("gita@example.com");
            withText(screen.getWindow().getDecorView(), "OK").performClick();
        });
        waitUntil("MainActivity", () -> MainActivity.class.getName().equals(next(activity)));
        // A Google sign-in leaves type "2" in the stored profile.
        assertEquals("2", SharedPreferenceUtil.getString(ApiParams.TYPE, ""));
        assertEquals("gita@example.com", SharedPreferenceUtil.getString(ApiParams.EMAIL, ""));
    }

    @Test
    public void registrationSendsTheChosenGenderAndEmail() throws Exception {
        // With READ_SMS already granted, the tap skips the permission request and goes straight to
        // the form checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        View page = page(RegistrationFragment.class);
        type(page, R.id.Edt_name, "Mira");
        type(page, R.id.Edtmail, "mira@example.com");
        type(page, R.id.Edt_pass, "secret1");
        // Female is chosen here; the server saves it as gender "0", which is checked below.
        page.findViewById(R.id.radio_female).performClick();
        tap((RippleView) page.findViewById(R.id.Ripple_register));
        answer(activity, screen -> {
            // The phone screen's field is found by its hint; the number typed here becomes the
            // account's mobile number.
            withText(screen.getWindow().getDecorView(), "Phone number, e.g. +91 9876543210").setText("9123456789");
            withText(screen.getWindow().getDecorView(), "OK").performClick();
        });
        waitUntil("MainActivity", () -> MainActivity.class.getName().equals(next(activity)));
        // A newly registered user is stored unverified.
        assertEquals("0", SharedPreferenceUtil.getString(ApiParams.IS_VERIFY, ""));
        // Logging in through the API with the new number reads back what the server saved.
        LoginResponse.Data user = api.PerformLogin("9123456789", "secret1", "").execute().body().getData();
        assertEquals("0", user.getGender());
        assertEquals("mira@example.com", user.getEmail());
    }

    @Test
    public void registrationChecksPermissionAndCancel() throws Exception {
        View page = page(RegistrationFragment.class);
        RippleView ripple = (RippleView) page.findViewById(R.id.Ripple_register);
        tap(ripple);
        // Without the permission, the tap only asks for READ_SMS.
        assertEquals(Manifest.permission.READ_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The fragment at index 1 is taken as the registration page, the one the tap came from.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(1);
        // A denial delivered by hand; the fragment answers it with a toast.
        fragment.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Functionality Disabled", ShadowToast.getTextOfLatestToast());
        // Clears what has been started so far, so the later next() check sees only what the cancel
        // path starts.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // Rows of name, password and the expected message; the gender is still unset, which the
        // last row relies on.
        String[][] cases = {{"", "secret1", "Enter Name!"}, {"Mira", "", "Enter Password!"},
                {"Mira", "12345", "Password greater or equal 6 character!"}, {"Mira", "secret1", "Select Gender!"}};
        for (String[] c : cases) {
            type(page, R.id.Edt_name, c[0]);
            type(page, R.id.Edt_pass, c[1]);
            tap(ripple);
            assertTrue(c[2], shows(activity, c[2]));
        }
        // With a gender chosen the form passes, and the phone screen starts; backing out of it
        // must start nothing.
        page.findViewById(R.id.radio_male).performClick();
        tap(ripple);
        answer(activity, Activity::onBackPressed);
        // The condition is already true, so this only idles the looper once to let pending posts
        // run.
        waitUntil("a quiet moment", () -> true);
        assertNull(next(activity));
    }

    /** An SMS as the phone's radio delivers it (a GSM SMS-DELIVER PDU). */
    private static void receiveSms(String body) throws Exception {
        // The same header bytes are used for every call; only the packed body changes.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x62, 0x21, 0x21, 0, 0, 0, 0};
        pdu.write(head, 0, head.length);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        pdu.write(text, 0, text.length);
        // Broadcast the way the system sends SMS_RECEIVED; the callers then expect the OTP boxes
        // filled from this body.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Idles the looper so the broadcast reaches its receivers before the caller checks
        // anything.
        waitUntil("the SMS", () -> true);
    }

    /**
     * Reads the six OTP boxes in order and writes "_" for an empty one, so "48____" means two
     * digits were entered.
     */
    private static String slots(VerifyOtpActivity a) {
        int[] ids = {R.id.txt_input1, R.id.txt_input2, R.id.txt_input3, R.id.txt_input4, R.id.txt_input5, R.id.txt_input6};
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            String t = ((TextView) a.findViewById(id)).getText().toString();
            s.append(t.isEmpty() ? "_" : t);
        }
        return s.toString();
    }

    @Test
    public void newUserVerifiesTheOtpFromTheSms() throws Exception {
        signIn(register("Ravi", "9988776655", "secret1"), "Ravi", "9988776655");
        // signIn stores a verified user; overwriting the flag with "0" makes MainActivity send the
        // user to verification.
        SharedPreferenceUtil.putValue(ApiParams.IS_VERIFY, "0");
        SharedPreferenceUtil.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("VerifyOtpActivity", () -> VerifyOtpActivity.class.getName().equals(next(main)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("9988776655", intent.getStringExtra("mobile"));
        // The server prints the code it sent; the six digits are captured for entering the right
        // code later.
        Matcher sms = Pattern.compile("SMS to 9988776655: (\\d{6})").matcher(printed());
        assertTrue(sms.find());

        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class, intent).setup().get();
        RippleView ripple = verify.findViewById(R.id.Ripple_verify);
        // Keypad taps 4, 8 and 2, then remove drops the last digit, leaving 4 and 8 in the first
        // two boxes.
        verify.findViewById(R.id.txt_enter4).performClick();
        verify.findViewById(R.id.txt_enter8).performClick();
        verify.findViewById(R.id.txt_enter2).performClick();
        verify.findViewById(R.id.txt_remove).performClick();
        assertEquals("48____", slots(verify));
        // Two digits are not a full code and are refused before any request.
        tap(ripple);
        assertEquals("Enter Proper Otp!", ShadowToast.getTextOfLatestToast());

        // Any six digits other than the real code will do: "000000", or "111111" when the real
        // code is "000000".
        String wrong = sms.group(1).equals("000000") ? "111111" : "000000";
        receiveSms(wrong + " is your verification code");
        // The SMS fills all six boxes at once.
        assertEquals(wrong, slots(verify));
        tap(ripple);
        waitUntil("the refusal", () -> shows(verify, "Wrong verification code"));

        // A second SMS replaces the boxes with the real code.
        receiveSms(sms.group(1) + " is your verification code");
        tap(ripple);
        waitUntil("MainActivity", () -> MainActivity.class.getName().equals(next(verify)));
        // Successful verification stores the flag as "1".
        assertEquals("1", SharedPreferenceUtil.getString(ApiParams.IS_VERIFY, ""));

        // A fresh screen started with the same intent; its back ripple leads to RegisterActivity.
        VerifyOtpActivity again = Robolectric.buildActivity(VerifyOtpActivity.class, intent).setup().get();
        tap((RippleView) again.findViewById(R.id.Ripple_back));
        assertEquals(RegisterActivity.class.getName(), next(again));
    }

    @Test
    public void logOutClearsTheProfile() throws Exception {
        signIn(register("Asha", "9876543210", "secret1"), "Asha", "9876543210");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // The settings page is swapped in later, so the test waits for its logout button to exist.
        waitUntil("the settings page", () -> main.findViewById(R.id.Btn_logout) != null);
        main.findViewById(R.id.Btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only closes the dialog; the user stays logged in.
        dialog.findViewById(R.id.Btn_no).performClick();
        assertFalse(dialog.isShowing());
        main.findViewById(R.id.Btn_logout).performClick();
        // Yes clears the profile and starts RegisterActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.Btn_yes).performClick();
        assertEquals(RegisterActivity.class.getName(), next(main));
        assertFalse(SharedPreferenceUtil.getBoolean(ApiParams.IS_LOGIN, true));
        // USER_ID is stored as "" rather than removed, so the default "x" is not returned.
        assertEquals("", SharedPreferenceUtil.getString(ApiParams.USER_ID, "x"));

        // A new MainActivity that finds the cleared profile goes straight to RegisterActivity.
        MainActivity restart = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(RegisterActivity.class.getName(), next(restart));
    }
}
