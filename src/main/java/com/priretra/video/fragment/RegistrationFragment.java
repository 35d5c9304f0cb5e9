/*
 * Runs a sign-up screen that checks a form, confirms the user's phone through the Account Kit SMS
 * flow, and then posts the form to the server. A tap on the register ripple first asks for
 * READ_SMS on API 23 and above, then validates the fields and starts the SMS flow. The result
 * comes back through onActivityResult, which calls getAccount and then PerformRegistration. On
 * success, the server's user fields are stored in shared preferences and MainActivity opens. The
 * OneSignal id is filled in from a callback and sent with the request, and the login ripple moves
 * the host's view pager to page 0.
 */
package com.priretra.video.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;
import com.priretra.video.MainActivity;
import com.priretra.video.R;
import com.priretra.video.RegisterActivity;
import com.priretra.video.model.RegistrationResponse;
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
 * Receives both ripple taps through onComplete, so every RippleView registered here must be told
 * apart by its id.
 */
public class RegistrationFragment extends Fragment implements RippleView.OnRippleCompleteListener {

    private static final String TAG = "ContentValues";

    View view;
    RippleView ripple_login, ripple_register;
    RadioButton radio_male, radio_female;
    RadioGroup radioGroup_gender;
    EditText edt_pass, edt_name, edt_mobile, edt_email;
    Button btn_register;
    TextView txt_login;
    RelativeLayout relativeLayout_main;
    /**
     * Set by a cast in onCreate, so hosting this fragment in any activity other than
     * RegisterActivity throws ClassCastException. The server callbacks use it for toasts and to
     * finish the screen.
     */
    RegisterActivity activity;

    private ProgressDialog progress;
    /**
     * Stays empty until the OneSignal handler fires, so a registration sent before then carries an
     * empty token.
     */
    private String onesignal_token = "";
    /**
     * Request code for the READ_SMS prompt, matched again in onRequestPermissionsResult.
     */
    private static final int SMS_PERMISSION = 111;


    public static final RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RegisterActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        if (view != null) {
            // The view is kept between calls and reused, so it is first detached from its old
            // parent, because a view can have only one parent and adding it again would throw.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws, the previous view is returned instead, which is null when this
            // is the first creation.
            view = inflater.inflate(R.layout.fragment_registration, container,
                    false);
        } catch (InflateException e) {
            /* inflation failed, keep the previous view */
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ripple_login = (RippleView) view.findViewById(R.id.Ripple_login);
        ripple_register = (RippleView) view.findViewById(R.id.Ripple_register);


        radio_male = (RadioButton) view.findViewById(R.id.radio_male);
        radio_female = (RadioButton) view.findViewById(R.id.radio_female);
        radioGroup_gender = (RadioGroup) view.findViewById(R.id.Radiogroup_gender);

        edt_pass = (EditText) view.findViewById(R.id.Edt_pass);
        edt_name = (EditText) view.findViewById(R.id.Edt_name);
        edt_email = (EditText) view.findViewById(R.id.Edtmail);

        btn_register = (Button) view.findViewById(R.id.Btn_register);
        txt_login = (TextView) view.findViewById(R.id.Txt_login);

        relativeLayout_main = (RelativeLayout) view.findViewById(R.id.Relative_main);


        ripple_login.setOnRippleCompleteListener(this);
        ripple_register.setOnRippleCompleteListener(this);

        // The handler runs asynchronously and may fire after the user has already tapped register.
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
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Called once the ripple animation has finished, not at the moment of the touch.
        switch (rippleView.getId()) {

            case R.id.Ripple_login:
                activity.viewPager.setCurrentItem(0);
                break;
            case R.id.Ripple_register:
                // Runtime permission checks apply only from Marshmallow on; older versions skip
                // straight to validation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                        // This tap stops here and does not go on to validation. The flow continues
                        // in onRequestPermissionsResult once the user answers.
                        requestPermissions(new String[]{Manifest.permission.READ_SMS}, SMS_PERMISSION);
                    } else {
                        if (checkFields()) {
                            onSMSLoginFlow();
                        }
                    }
                } else {
                    if (checkFields()) {
                        onSMSLoginFlow();
                    }
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case SMS_PERMISSION:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkFields()) {
                        onSMSLoginFlow();
                    }
                } else {
                    Toast.makeText(getContext(), "Functionality Disabled", Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    /**
     * Starts Account Kit phone login asking for a token response. Its result comes back to
     * onActivityResult under request code 101, so the two values must stay equal.
     */
    public void onSMSLoginFlow() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, 101);
    }


    /**
     * Sends the registration only when Constant.isOnline reports a connection; otherwise it shows
     * a snackbar and makes no request.
     */
    private void PerformRegistration(String name, String mobile, String password, String email) {

        if (!Constant.isOnline()) {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        } else {

            progress = new ProgressDialog(activity);
            progress.setMessage("please wait.....");
            progress.show();

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            HashMap<String, RequestBody> params = new HashMap<>();
            // Integer fields go in their own map because the API method takes text parts and
            // integer values as two separate arguments.
            HashMap<String, Integer> params_int = new HashMap<>();

            params.put(ApiParams.NAME, getRBofText(name));
            params.put(ApiParams.MOBILE, getRBofText(mobile));
            params.put(ApiParams.PASSWORD, getRBofText(password));
            params.put(ApiParams.EMAIL, getRBofText(email));
            params.put(ApiParams.ONE_SIGNAL_TOKEN, getRBofText(onesignal_token));
            // checkFields has already required a checked radio button, so 0 here means female was
            // chosen.
            params_int.put(ApiParams.GENDER, radio_male.isChecked() ? 1 : 0);
            params_int.put(ApiParams.IS_ACCEPT, 1);
            params_int.put(ApiParams.TYPE, 0);

            Log.d(TAG, "PerformRegistration: " + params.toString());
            Log.d(TAG, "PerformRegistration: " + params_int.toString());

            Call<RegistrationResponse> response = apiInterface.PerformRegistration(params, params_int);
            response.enqueue(new Callback<RegistrationResponse>() {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {

                    Log.d(TAG, "onResponse: " + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));

                    // The dialog is dismissed before the body is read, so it closes on every
                    // branch, including the exception path.
                    progress.dismiss();

                    try {

                        // A status of 1 means success, and any other value shows the server's
                        // message. A null body throws here and falls into the catch, which shows
                        // the generic toast.
                        if (response.body().getStatus() == 1) {

                            Toast.makeText(activity, "Registration Success", Toast.LENGTH_SHORT).show();

                            SharedPreferenceUtil.putValue(ApiParams.USER_ID, response.body().getData().getId());
                            SharedPreferenceUtil.putValue(ApiParams.NAME, response.body().getData().getName());
                            SharedPreferenceUtil.putValue(ApiParams.MOBILE, response.body().getData().getMobile());
                            SharedPreferenceUtil.putValue(ApiParams.GENDER, response.body().getData().getGender());
                            SharedPreferenceUtil.putValue(ApiParams.IS_ACCEPT, response.body().getData().getIsAccept());
                            // Login state is set to true locally rather than taken from the
                            // response.
                            SharedPreferenceUtil.putValue(ApiParams.IS_LOGIN, true);
                            SharedPreferenceUtil.putValue(ApiParams.IS_VERIFY, response.body().getData().getIsVerify());
                            SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT, response.body().getData().getIsComment());
                            SharedPreferenceUtil.save();

                            startActivity(new Intent(activity, MainActivity.class));

                            // Finishing the host removes the registration screen, so Back from
                            // MainActivity does not return to it.
                            activity.finish();

                        } else {
                            Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Problem Registration!", Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable t) {

                    // Reached on network or conversion failure; the dialog is closed and a
                    // snackbar is shown instead of a toast.
                    progress.dismiss();
                    Log.e(TAG, "onFailure: " + t.getMessage());
                    Constant.showSnackBar(activity, "Server not responding!");
                }
            });
        }
    }

    /**
     * Loads two fonts from assets. Any failure, such as a missing font file, is printed and leaves
     * the views in their default font.
     */
    private void setViewTypeface() {

        try {

            Typeface typeface_reg = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.ttf");
            Typeface typeface_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovasemibold.ttf");

            edt_pass.setTypeface(typeface_reg);
            edt_name.setTypeface(typeface_reg);

            radio_male.setTypeface(typeface_reg);
            radio_female.setTypeface(typeface_reg);
            btn_register.setTypeface(typeface_bold);
            txt_login.setTypeface(typeface_bold);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Checks run in order and only the first failure is shown. For example, a name with an empty
     * password shows "Enter Password!" and returns false. Email is not checked here.
     */
    private boolean checkFields() {

        boolean flag = false;
        if (TextUtils.isEmpty(edt_name.getText().toString())) {
            Snackbar.make(relativeLayout_main, "Enter Name!", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(edt_pass.getText().toString())) {
            Snackbar.make(relativeLayout_main, "Enter Password!", Snackbar.LENGTH_LONG).show();
        } else if (!Constant.isValidPassword(edt_pass.getText().toString())) {
            Snackbar.make(relativeLayout_main, "Password greater or equal 6 character!", Snackbar.LENGTH_LONG).show();
        } else if (radioGroup_gender.getCheckedRadioButtonId() == -1) {
            Snackbar.make(relativeLayout_main, "Select Gender!", Snackbar.LENGTH_LONG).show();
        } else
            flag = true;

        return flag;
    }

    // Create Request body
    private RequestBody getRBofText(String text) {

        Log.e(TAG, "getRBofText: request body created");
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the SMS login started in onSMSLoginFlow is handled; other request codes are
        // ignored.
        if (requestCode == 101) {
            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) {
                Toast.makeText(activity, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_SHORT).show();
            } else if (!loginResult.wasCancelled()) {
                getAccount();
            }
        }
    }

    /**
     * Asks Account Kit for the account just verified; the registration request goes out only from
     * its success callback.
     */
    private void getAccount() {

        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                // The id is read but not used.
                account.getId();
                PhoneNumber phoneNumber = account.getPhoneNumber();
                String phoneNumberString = phoneNumber.toString();

                // Removes every occurrence of the literal "+91" from the number's text, so
                // "+919876543210" becomes "9876543210".
                phoneNumberString = phoneNumberString.replace("+91", "");

                // The form fields are read now, after the SMS flow, so any edits made while the
                // flow was open are what get sent.
                PerformRegistration(edt_name.getText().toString(), phoneNumberString, edt_pass.getText().toString(), edt_email.getText().toString());
            }

            @Override
            public void onError(final AccountKitError error) {
                Log.e("AccountKit", error.toString());
                // Shows the error type's message and does not register.
                Toast.makeText(activity, error.getErrorType().getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
