/*
 * Runs the login screen inside RegisterActivity's pager and offers three routes: mobile number and
 * password, a Google account, and a forgot-password dialog. Each route checks its input locally,
 * then checks connectivity, then sends an asynchronous Retrofit call built from ApiClient. When a
 * login or Google registration response has status 1, the user fields are written into
 * SharedPreferenceUtil and saved, MainActivity is started and the host activity is finished. The
 * OneSignal user id captured in onViewCreated is shared state that both login calls read when they
 * send, so a call made before it arrives sends the initial value. The Google client must be built
 * in onViewCreated before the Google ripple can start its sign-in intent.
 */
package com.priretra.video.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;
import com.priretra.video.MainActivity;
import com.priretra.video.R;
import com.priretra.video.RegisterActivity;
import com.priretra.video.model.GoogleRegiResponse;
import com.priretra.video.model.LoginResponse;
import com.priretra.video.model.VideoFunctionResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.SharedPreferenceUtil;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles three kinds of events: ripple completions (login, register, Google, Facebook), Google
 * API connection failures, and plain clicks, of which only the forgot-password text is wired here.
 */
public class LoginFragment extends Fragment implements RippleView.OnRippleCompleteListener, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private static final String TAG = "ContentValues";
    /**
     * Request code passed to startActivityForResult for Google sign-in and matched again in
     * onActivityResult, so that other results are ignored.
     */
    private static final int RC_SIGN_IN = 7;
    /**
     * Kept across onCreateView calls, so a later pass can detach the old view from its parent.
     */
    View view;
    EditText edt_mobile, edt_pass;
    RippleView ripple_login, ripple_register;
    Button btn_login;
    TextView txt_registration, txt_forgot;
    /**
     * The host is cast in onCreate, so this fragment works only inside RegisterActivity; the same
     * reference supplies dialogs, toasts, the pager and finish().
     */
    RegisterActivity activity;
    RelativeLayout relativeLayout_main;
    RippleView img_google, img_facebook;
    /**
     * Filled asynchronously by the OneSignal callback and read at send time by PerformLogin and
     * PerformGoogleLogin.
     */
    private String onesignal_token = "";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Shared by both login calls: each call replaces it with a new dialog, and the callbacks
     * dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog progress;
    public static final LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RegisterActivity) getActivity();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // When the view exists from an earlier pass, it is removed from its old parent before a
        // fresh layout is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // An InflateException is swallowed, so the method then returns the previous, already
        // detached view, or null on the first pass.
        try {
            view = inflater.inflate(R.layout.fragment_login, container, false);
        } catch (InflateException e) {

        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ripple_login = (RippleView) view.findViewById(R.id.Ripple_login);
        ripple_register = (RippleView) view.findViewById(R.id.Ripple_register);
        edt_mobile = (EditText) view.findViewById(R.id.Edt_mobile);
        edt_pass = (EditText) view.findViewById(R.id.Edt_pass);
        btn_login = (Button) view.findViewById(R.id.Btn_login);
        txt_forgot = (TextView) view.findViewById(R.id.Txt_forgot);
        // The forgot text is routed through onClick, while the four ripples below are routed
        // through onComplete.
        txt_forgot.setOnClickListener(this);
        txt_registration = (TextView) view.findViewById(R.id.Txt_registration);
        relativeLayout_main = (RelativeLayout) view.findViewById(R.id.Relative_main);
        img_google = (RippleView) view.findViewById(R.id.Ripple_google);
        img_facebook = (RippleView) view.findViewById(R.id.Ripple_fb);

        // All four ripples share one onComplete; Ripple_fb has no case in its switch, so
        // completing it matches nothing there.
        ripple_login.setOnRippleCompleteListener(this);
        ripple_register.setOnRippleCompleteListener(this);
        img_google.setOnRippleCompleteListener(this);
        img_facebook.setOnRippleCompleteListener(this);
        // The callback may arrive after the user taps login; until then, onesignal_token keeps its
        // initial value and that value is what gets sent.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                onesignal_token = userId;
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);

            }
        });

        setViewTypeface();
        // Build GoogleApiClient with access to basic profile
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connect and disconnect of the client to the host activity's
        // lifecycle and reports unresolved connection failures to onConnectionFailed below.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Loads a regular and a semibold font from assets. Any failure, such as a missing asset, is
     * caught and printed, and the views not yet set keep their default typeface.
     */
    private void setViewTypeface() {
        try {
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.ttf");
            Typeface face_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovasemibold.ttf");
            edt_mobile.setTypeface(face);
            edt_pass.setTypeface(face);
            btn_login.setTypeface(face_bold);
            txt_registration.setTypeface(face_bold);
            txt_forgot.setTypeface(face);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by ripple id. Login runs checkFields and sends only when every check passes.
     * Google starts the sign-in intent through this fragment, so the result returns to this
     * fragment's onActivityResult. Register moves the host pager to page 1.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.Ripple_login:
                if (checkFields()) {
                    PerformLogin(edt_mobile.getText().toString(), edt_pass.getText().toString());
                }
                break;
            case R.id.Ripple_google:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.Ripple_register:
                activity.viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one snackbar and returns
     * false. For example, an empty mobile field shows "Enter Mobile Number!" and the password is
     * not examined at all. The method returns true only when all four checks pass.
     */
    private boolean checkFields() {
        boolean flag = false;
        if (TextUtils.isEmpty(edt_mobile.getText().toString())) {
            Snackbar.make(relativeLayout_main, "Enter Mobile Number!", Snackbar.LENGTH_LONG).show();
        } else if (!Constant.isValidPhoneNumber(edt_mobile.getText().toString())) {
            Snackbar.make(relativeLayout_main, "Please Enter Correct Number!", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(edt_pass.getText().toString())) {
            Snackbar.make(relativeLayout_main, "Enter Password!", Snackbar.LENGTH_LONG).show();
        } else if (!Constant.isValidPassword(edt_pass.getText().toString())) {
            Snackbar.make(relativeLayout_main, "Password greater or equal 6 character!", Snackbar.LENGTH_LONG).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * When offline, the method returns before any dialog is created, so nothing needs dismissing.
     * Otherwise a progress dialog is shown and the call is queued; both callbacks dismiss that
     * dialog first.
     */
    private void PerformLogin(String username, String password) {

        if (!Constant.isOnline()) {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
            return;
        }
        progress = new ProgressDialog(activity);
        progress.setMessage("Please wait.....");
        progress.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> response = apiInterface.PerformLogin(username, password, onesignal_token);
        response.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progress.dismiss();
                try {
                    // An error response has a null body in Retrofit, so this line throws, and the
                    // catch below turns that into the generic "Problem Login!" toast. The same
                    // catch also covers a null data object.
                    if (response.body().getStatus() == 1) {
                        SharedPreferenceUtil.putValue(ApiParams.NAME, response.body().getData().getName());
                        SharedPreferenceUtil.putValue(ApiParams.TYPE, response.body().getData().getLoginType());
                        SharedPreferenceUtil.putValue(ApiParams.USER_ID, response.body().getData().getId());
                        SharedPreferenceUtil.putValue(ApiParams.MOBILE, response.body().getData().getMobile());
                        SharedPreferenceUtil.putValue(ApiParams.GENDER, response.body().getData().getGender());
                        SharedPreferenceUtil.putValue(ApiParams.CITY, response.body().getData().getCity());
                        SharedPreferenceUtil.putValue(ApiParams.EMAIL, response.body().getData().getEmail());
                        SharedPreferenceUtil.putValue(ApiParams.IMAGE, response.body().getData().getImage());
                        SharedPreferenceUtil.putValue(ApiParams.IS_ACCEPT, response.body().getData().getIsAccept());
                        // IS_LOGIN marks the stored session; save() comes after every put, so any
                        // new field must be put before it to be persisted.
                        SharedPreferenceUtil.putValue(ApiParams.IS_LOGIN, true);
                        SharedPreferenceUtil.putValue(ApiParams.IS_VERIFY,response.body().getData().getIsVerify());
                        SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT,response.body().getData().getIsComment());
                        SharedPreferenceUtil.save();
                        // The host activity is finished after MainActivity starts, so pressing
                        // back does not return to the login screen.
                        startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    } else {
                        Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, "Problem Login!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progress.dismiss();
                Constant.showSnackBar(getActivity(), "Server not responding!");
            }
        });

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RC_SIGN_IN results are handled here; any other request code goes only to the
        // superclass.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success, takes the name, email and photo URL from the account and passes them to
     * PerformGoogleLogin. On failure, it logs the status and shows a toast, and no network call is
     * made.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e(TAG, "display name: " + acct.getDisplayName());

            String personName = acct.getDisplayName();

            String email = acct.getEmail();
            String personPhotoUrl = "";
            // getPhotoUrl() can return null for an account without a photo; the resulting
            // exception is caught, and personPhotoUrl keeps its initial value.
            try {
                personPhotoUrl = acct.getPhotoUrl().toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            PerformGoogleLogin(personName, email, personPhotoUrl);
            Log.e(TAG, "Name: " + personName + ", email: " + email + ", Image: " + personPhotoUrl);

        } else {
            Log.d(TAG, "handleSignInResult: " + result.getStatus());
            Toast.makeText(activity, "Google Login Problem!\nTry other option...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the Google profile to the registration endpoint. The text fields go as text/plain
     * RequestBody parts, while TYPE goes in a separate integer map with value 2. A status 1 reply
     * is stored the same way as a password login, except that CITY is not written.
     */
    private void PerformGoogleLogin(String name, String email, String image) {
        if (!Constant.isOnline()) {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
            return;
        }
        progress = new ProgressDialog(activity);
        progress.setMessage("Please wait.....");
        progress.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();
        HashMap<String, Integer> params_int = new HashMap<>();
        params.put(ApiParams.NAME, getRBofText(name));
        params.put(ApiParams.EMAIL, getRBofText(email));
        params.put(ApiParams.IMAGE, getRBofText(image));
        params.put(ApiParams.ONE_SIGNAL_TOKEN, getRBofText(onesignal_token));
        // TYPE is fixed at 2 for this path; the server's own login type is stored later from
        // getLoginType().
        params_int.put(ApiParams.TYPE, 2);
        Call<GoogleRegiResponse> response = apiInterface.PerformGoogleRegistration(params, params_int);
        response.enqueue(new Callback<GoogleRegiResponse>() {
            @Override
            public void onResponse(Call<GoogleRegiResponse> call, Response<GoogleRegiResponse> response) {
                // Logs the body as pretty JSON before any handling; when the body is null, Gson
                // prints the text null and the try below handles the failure.
                Log.e(TAG, "onResponse: " + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                progress.dismiss();
                try {
                    if (response.body().getStatus() == 1) {
                        SharedPreferenceUtil.putValue(ApiParams.USER_ID, response.body().getData().getId());
                        SharedPreferenceUtil.putValue(ApiParams.TYPE, response.body().getData().getLoginType());
                        SharedPreferenceUtil.putValue(ApiParams.NAME, response.body().getData().getName());
                        SharedPreferenceUtil.putValue(ApiParams.MOBILE, response.body().getData().getMobile());
                        SharedPreferenceUtil.putValue(ApiParams.GENDER, response.body().getData().getGender());
                        SharedPreferenceUtil.putValue(ApiParams.EMAIL, response.body().getData().getEmail());
                        SharedPreferenceUtil.putValue(ApiParams.IS_ACCEPT, response.body().getData().getIsAccept());
                        Log.e(TAG, "onResponse: " + response.body().getData().getImage());
                        SharedPreferenceUtil.putValue(ApiParams.IMAGE, response.body().getData().getImage());
                        SharedPreferenceUtil.putValue(ApiParams.IS_LOGIN, true);
                        SharedPreferenceUtil.putValue(ApiParams.IS_VERIFY,response.body().getData().getIsVerify());
                        SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT,response.body().getData().getIsComment());
                        SharedPreferenceUtil.save();
                        startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    } else {
                        Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, "Problem Login!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GoogleRegiResponse> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(activity, "Server not responding!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps a string as a text/plain request body for the part map. Each value is also logged with
     * Log.e.
     */
    private RequestBody getRBofText(String text) {
        Log.e(TAG, "getRBofText: " + text);
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * Builds a new forgot-password dialog on each click of Txt_forgot; Cancel closes it, and
     * Submit validates and sends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Txt_forgot:
                final Dialog dialog = new Dialog(activity, R.style.MyDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_forgotpass);
                // This local edt_mobile shadows the field of the same name, so Submit reads the
                // number typed in the dialog, not the one in the login form.
                final EditText edt_mobile = (EditText) dialog.findViewById(R.id.edt_mobile);
                final Button btn_submit = (Button) dialog.findViewById(R.id.Btn_submit);
                ImageView img_cancel = (ImageView) dialog.findViewById(R.id.Img_cancel);

                img_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The empty check runs first, so the phone-format check sees only
                        // non-empty text; either failure shows the same toast and keeps the dialog
                        // open.
                        if (!TextUtils.isEmpty(edt_mobile.getText().toString()) && Constant.isValidPhoneNumber(edt_mobile.getText().toString())) {
                            PerformForgetPass(edt_mobile.getText().toString(), dialog);
                        } else {
                            Toast.makeText(activity, "Entre Proper Mobile Number!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Unlike the login calls, no progress dialog is shown here. The forgot dialog is dismissed
     * only on a status 1 reply, so in every other case it stays open for another attempt.
     */
    private void PerformForgetPass(String mobile, final Dialog dialog) {
        if (!Constant.isOnline()) {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
            return;
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<VideoFunctionResponse> response = apiInterface.Forgot_Password(mobile);
        response.enqueue(new Callback<VideoFunctionResponse>() {
            @Override
            public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response) {
                Log.e(TAG, "onResponse: " + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                try {
                    // A null body from an error response throws here, and the catch shows the
                    // generic change-password toast.
                    if (response.body().getStatus() == 1) {
                        dialog.dismiss();
                        Toast.makeText(activity, "Password changed!\nSend Message......", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, "Problem perform change password!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VideoFunctionResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: ");
                Constant.showSnackBar(activity, "Server not responding!");
            }
        });

    }
}
