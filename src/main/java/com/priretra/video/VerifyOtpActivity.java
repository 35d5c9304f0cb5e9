/*
 * Runs the screen where the user types the six-digit code for the mobile number passed in the
 * intent's "mobile" extra, then sends that code for verification. Digits reach six slot TextViews
 * in two ways: the on-screen keypad in onClick, which fills the leftmost empty slot and removes
 * from the rightmost filled one, and the SMS callback bound in onCreate, which copies the first
 * six characters of a message into the slots. The slots are the only place the code is held, and
 * every path reads and writes them directly. The verify ripple in onComplete checks the slots,
 * joins them and passes them to VerifyOtpUser. That method makes an asynchronous Retrofit call,
 * and on status 1 it stores the returned user fields through SharedPreferenceUtil and opens
 * MainActivity.
 */
package com.priretra.video;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.priretra.video.model.VerifyOtpResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.MyReceiver;
import com.priretra.video.utils.SharedPreferenceUtil;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One instance serves as both the click listener for the keypad views and the ripple-complete
 * listener for the back and verify ripples, so every input on the screen is routed through onClick
 * or onComplete by view id.
 */
public class VerifyOtpActivity extends AppCompatActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    private RelativeLayout relativeLayout;
    /**
     * The six code slots, left to right. An unfilled slot holds the empty string. The keypad
     * always fills the leftmost empty slot and clears the rightmost filled one, and the SMS path
     * sets all six or none, so the filled slots stay a contiguous run from the left.
     */
    private TextView txtinput1, txtinput2, txtinput3, txtinput4, txtinput5, txtinput6;
    /**
     * Keypad digit views. They are kept only so setTypeface can style them; their clicks are wired
     * by id in initializeView and told apart in onClick.
     */
    private TextView txtenter0, txtenter1, txtenter2, txtenter3, txtenter4, txtenter5, txtenter6, txtenter7, txtenter8, txtenter9;
    private TextView textView;
    private LinearLayout linear_remove;
    private ImageView BackArrow, img_remove;
    private RippleView rippleView_back, rippleView_verify;
    /**
     * Number under verification. It is shown in textView and sent along with the code.
     * getStringExtra returns null when the extra is absent, which replaces this empty-string
     * default.
     */
    private String mobileno = "";
    /**
     * Progress dialog created lazily on the first verify attempt and reused by later ones, so
     * repeated taps never build a second dialog.
     */
    private ProgressDialog pd = null;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        // Read before initializeView, because initializeView puts this value straight into
        // textView.
        mobileno = getIntent().getStringExtra("mobile");
        // Must come before bindListener: the SMS callback writes to the slot fields, which are
        // only assigned inside initializeView.
        initializeView();

        // Registers a callback with MyReceiver. Its messageReceived gets the message text and
        // writes the first six characters into the slots, overwriting anything typed so far.
        MyReceiver.bindListener(new MyReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.d("Text", "messageReceived");
                try {
                    // All six characters are read before any slot is set. A message shorter than
                    // six characters therefore throws inside the try before any slot changes, and
                    // the catch only prints the trace. For example, "482913 ..." fills the slots
                    // with 4, 8, 2, 9, 1, 3, and everything after the sixth character is ignored.
                    // Characters are copied as they are, so a leading non-digit lands in a slot
                    // unchanged.
                    String char1 = Character.toString(messageText.charAt(0));
                    String char2 = Character.toString(messageText.charAt(1));
                    String char3 = Character.toString(messageText.charAt(2));
                    String char4 = Character.toString(messageText.charAt(3));
                    String char5 = Character.toString(messageText.charAt(4));
                    String char6 = Character.toString(messageText.charAt(5));
                    txtinput1.setText(char1);
                    txtinput2.setText(char2);
                    txtinput3.setText(char3);
                    txtinput4.setText(char4);
                    txtinput5.setText(char5);
                    txtinput6.setText(char6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initializeView() {

        // Shows the number being verified so the user can see where the code was sent.
        textView = (TextView) findViewById(R.id.verifiyeno);
        textView.setText(mobileno);

        txtinput1 = (TextView) findViewById(R.id.txt_input1);
        txtinput2 = (TextView) findViewById(R.id.txt_input2);
        txtinput3 = (TextView) findViewById(R.id.txt_input3);
        txtinput4 = (TextView) findViewById(R.id.txt_input4);
        txtinput5 = (TextView) findViewById(R.id.txt_input5);
        txtinput6 = (TextView) findViewById(R.id.txt_input6);

        txtenter1 = (TextView) findViewById(R.id.txt_enter1);
        txtenter0 = (TextView) findViewById(R.id.txt_enter0);
        txtenter2 = (TextView) findViewById(R.id.txt_enter2);
        txtenter3 = (TextView) findViewById(R.id.txt_enter3);
        txtenter4 = (TextView) findViewById(R.id.txt_enter4);
        txtenter5 = (TextView) findViewById(R.id.txt_enter5);
        txtenter6 = (TextView) findViewById(R.id.txt_enter6);
        txtenter7 = (TextView) findViewById(R.id.txt_enter7);
        txtenter8 = (TextView) findViewById(R.id.txt_enter8);
        txtenter9 = (TextView) findViewById(R.id.txt_enter9);

        linear_remove = (LinearLayout) findViewById(R.id.Linear_remove);
        BackArrow = (ImageView) findViewById(R.id.backarrow);

        relativeLayout = (RelativeLayout) findViewById(R.id.Relative);

        rippleView_back = (RippleView) findViewById(R.id.Ripple_back);
        rippleView_verify = (RippleView) findViewById(R.id.Ripple_verify);

        // Both ripples report to onComplete only after their ripple animation ends, so back and
        // verify act after the effect rather than on the touch itself.
        rippleView_back.setOnRippleCompleteListener(this);
        rippleView_verify.setOnRippleCompleteListener(this);

        // Every keypad key, the remove key, Relative_bottom and backarrow are all routed to
        // onClick. Ids without a case there fall into default and change nothing.
        findViewById(R.id.txt_enter1).setOnClickListener(this);
        findViewById(R.id.txt_enter2).setOnClickListener(this);
        findViewById(R.id.txt_enter3).setOnClickListener(this);
        findViewById(R.id.txt_enter4).setOnClickListener(this);
        findViewById(R.id.txt_enter5).setOnClickListener(this);
        findViewById(R.id.txt_enter6).setOnClickListener(this);
        findViewById(R.id.txt_enter7).setOnClickListener(this);
        findViewById(R.id.txt_enter8).setOnClickListener(this);
        findViewById(R.id.txt_enter9).setOnClickListener(this);
        findViewById(R.id.txt_enter0).setOnClickListener(this);
        findViewById(R.id.txt_remove).setOnClickListener(this);
        findViewById(R.id.Relative_bottom).setOnClickListener(this);
        findViewById(R.id.backarrow).setOnClickListener(this);

        // Called last because it styles fields that the lines above must already have assigned.
        setTypeface();
    }

    private void setTypeface() {
        // createFromAsset throws when an asset cannot be loaded. Both fonts are created before any
        // view is styled, so a failure leaves every view in its default typeface rather than half
        // styled.
        try {
            Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/proximanovaregular.ttf");
            Typeface semibold = Typeface.createFromAsset(getAssets(), "fonts/proximanovasemibold.ttf");

            txtinput1.setTypeface(semibold);
            txtinput2.setTypeface(semibold);
            txtinput3.setTypeface(semibold);
            txtinput4.setTypeface(semibold);
            txtinput5.setTypeface(semibold);
            txtinput6.setTypeface(semibold);

            txtenter0.setTypeface(semibold);
            txtenter1.setTypeface(semibold);
            txtenter2.setTypeface(semibold);
            txtenter3.setTypeface(semibold);
            txtenter4.setTypeface(semibold);
            txtenter5.setTypeface(semibold);
            txtenter6.setTypeface(semibold);
            txtenter7.setTypeface(semibold);
            txtenter8.setTypeface(semibold);
            txtenter9.setTypeface(semibold);

            textView.setTypeface(regular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each digit case scans the slots from left to right and writes its digit into the first
        // empty one. When all six are filled the press is ignored, so the code can never grow past
        // six digits. For example, with slots 4, 8 and the rest empty, pressing 7 fills the third
        // slot.
        switch (view.getId()) {
            case R.id.txt_enter0:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("0");
                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("0");
                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("0");
                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("0");
                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("0");
                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("0");
                }
                break;
            case R.id.txt_enter1:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("1");
                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("1");
                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("1");
                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("1");
                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("1");
                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("1");
                }
                break;
            case R.id.txt_enter2:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("2");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("2");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("2");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("2");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("2");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("2");

                }
                break;
            case R.id.txt_enter3:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("3");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("3");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("3");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("3");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("3");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("3");

                }
                break;
            case R.id.txt_enter4:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("4");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("4");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("4");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("4");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("4");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("4");

                }
                break;
            case R.id.txt_enter5:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("5");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("5");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("5");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("5");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("5");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("5");

                }
                break;
            case R.id.txt_enter6:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("6");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("6");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("6");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("6");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("6");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("6");

                }
                break;
            case R.id.txt_enter7:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("7");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("7");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("7");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("7");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("7");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("7");

                }
                break;
            case R.id.txt_enter8:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("8");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("8");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("8");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("8");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("8");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("8");

                }
                break;
            case R.id.txt_enter9:
                if (txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("9");

                } else if (txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("9");

                } else if (txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("9");

                } else if (txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("9");

                } else if (txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("9");

                } else if (txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("9");

                }
                break;
            // Acts as backspace by scanning from the right and clearing the last filled slot. With
            // slots 4, 8, 7 filled, one press leaves 4, 8. Pressing it when every slot is empty
            // does nothing.
            case R.id.txt_remove:
                if (!txtinput6.getText().toString().equals("")) {
                    txtinput6.setText("");
                } else if (!txtinput5.getText().toString().equals("")) {
                    txtinput5.setText("");

                } else if (!txtinput4.getText().toString().equals("")) {
                    txtinput4.setText("");

                } else if (!txtinput3.getText().toString().equals("")) {
                    txtinput3.setText("");

                } else if (!txtinput2.getText().toString().equals("")) {
                    txtinput2.setText("");

                } else if (!txtinput1.getText().toString().equals("")) {
                    txtinput1.setText("");

                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onComplete(RippleView rippleView) {
        // Dispatches on the ripple's id. The back ripple leaves the screen and the verify ripple
        // validates the code and submits it.
        switch (rippleView.getId()) {
            case R.id.Ripple_back:
                // Goes to RegisterActivity and finishes this activity. This ripple is the exit
                // path, because onBackPressed never closes the screen.
                startActivity(new Intent(VerifyOtpActivity.this, RegisterActivity.class));
                finish();
                break;
            case R.id.Ripple_verify: {
                // The six checks run in slot order. When a slot counts as empty the toast is shown
                // and break exits the switch, so no request is sent and later slots are not
                // checked.
                if (TextUtils.isEmpty(txtinput1.getText())) {
                    if (txtinput1.getText().equals("")) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter Proper Otp!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (TextUtils.isEmpty(txtinput2.getText())) {
                    if (txtinput2.getText().equals("")) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter Proper Otp!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (TextUtils.isEmpty(txtinput3.getText())) {
                    if (txtinput3.getText().equals("")) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter Proper Otp!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (TextUtils.isEmpty(txtinput4.getText())) {
                    if (txtinput4.getText().equals("")) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter Proper Otp!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (TextUtils.isEmpty(txtinput5.getText())) {
                    if (txtinput5.getText().equals("")) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter Proper Otp!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (TextUtils.isEmpty(txtinput6.getText())) {
                    if (txtinput6.getText().equals("")) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter Proper Otp!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Joins the slots in order into one string. Slots 4, 8, 2, 9, 1, 3 give "482913",
                // which is sent as the code.
                String fullotp = txtinput1.getText().toString() + txtinput2.getText().toString() + txtinput3.getText().toString() + txtinput4.getText().toString() + txtinput5.getText().toString() + txtinput6.getText().toString();
                // After the slot checks this string is normally six characters long. The snackbar
                // branch covers the case where it is still empty.
                if (!TextUtils.isEmpty(fullotp)) {
                    VerifyOtpUser(fullotp, mobileno);
                } else {
                    Constant.showSnackBar(VerifyOtpActivity.this, "Enter Proper Otp!");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stops with a snackbar and no dialog when Constant.isOnline reports no connection. Otherwise
     * it shows a dialog the user cannot cancel and enqueues the request asynchronously, so this
     * method returns at once. Both callbacks dismiss the dialog first, so it closes whether the
     * request succeeds, is rejected or fails in transport. Retrofit on Android delivers these
     * callbacks on the main thread, so they can touch views directly.
     */
    private void VerifyOtpUser(final String fullotp, String mobileno) {
        if (!Constant.isOnline()) {
            Constant.showSnackBar(VerifyOtpActivity.this, "Check Internet Connection!");
        } else {
            // Setup runs only on the first call. Later attempts just call show again on the same
            // dialog.
            if (pd == null) {
                pd = new ProgressDialog(VerifyOtpActivity.this);
                pd.setMessage("Verifying....");
                pd.setCancelable(false);
            }
            pd.show();

            HashMap<String, RequestBody> params = new HashMap<>();
            params.put(ApiParams.MOBILE, getRBofText(mobileno));
            params.put(ApiParams.OTP, getRBofText(fullotp));

            // Builds the service from the client returned by ApiClient. The number and the joined
            // code are passed straight to Verify_Otp as its arguments.
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<VerifyOtpResponse> response = apiInterface.Verify_Otp(mobileno, fullotp);
            response.enqueue(new retrofit2.Callback<VerifyOtpResponse>() {
                @Override
                public void onResponse(Call<VerifyOtpResponse> call, Response<VerifyOtpResponse> response) {
                    pd.dismiss();
                    try {
                        // Logs the parsed body. A null body is logged as "null" and then fails on
                        // the next line.
                        Log.e("<< OTP Verify >>", "onResponse: " + response.body());
                        // A status of 1 counts as success; any other value shows the server's
                        // message instead. A null body or null data throws inside the try and ends
                        // in the generic retry snackbar rather than a crash.
                        if (response.body().getStatus() == 1) {
                            // Stores the returned user fields and sets IS_LOGIN to true. save is
                            // called once, after every put.
                            SharedPreferenceUtil.putValue(ApiParams.USER_ID, response.body().getData().getId());
                            SharedPreferenceUtil.putValue(ApiParams.NAME, response.body().getData().getName());
                            SharedPreferenceUtil.putValue(ApiParams.MOBILE, response.body().getData().getMobile());
                            SharedPreferenceUtil.putValue(ApiParams.GENDER, response.body().getData().getGender());
                            SharedPreferenceUtil.putValue(ApiParams.IS_ACCEPT, response.body().getData().getIsAccept());
                            SharedPreferenceUtil.putValue(ApiParams.IS_LOGIN, true);
                            SharedPreferenceUtil.putValue(ApiParams.IS_VERIFY, response.body().getData().getIsVerify());
                            SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT, response.body().getData().getIsComment());
                            SharedPreferenceUtil.save();

                            Toast.makeText(VerifyOtpActivity.this, "Verify Successfully", Toast.LENGTH_SHORT).show();
                            // Opens MainActivity and finishes this screen, so back from the main
                            // screen does not return to code entry.
                            startActivity(new Intent(VerifyOtpActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // Shows the server-supplied message on relativeLayout. The slots are
                            // left as they are, so the user can correct the code and tap verify
                            // again.
                            Snackbar.make(relativeLayout, response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar.make(relativeLayout, "Problem to verify! Retry..", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<VerifyOtpResponse> call, Throwable t) {
                    // Reached on transport failure, such as a timeout or no route to the server,
                    // and not on an error status, which arrives through onResponse.
                    pd.dismiss();
                    Log.e("Exception", "onFailure: " + t.toString());
                    Constant.showSnackBar(VerifyOtpActivity.this, "Server Not Responding!");
                }
            });
        }
    }

    /**
     * Wraps a string in a text/plain RequestBody, the form needed for multipart text fields. It
     * logs a line on every call.
     */
    private RequestBody getRBofText(String s) {
        Log.e("ContentValues", "getRBofText");
        return RequestBody.create(MediaType.parse("text/plain"), s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Does not call super, so the system back button never closes this screen and only shows a
     * snackbar. Leaving goes through the back ripple, which opens RegisterActivity.
     */
    @Override
    public void onBackPressed() {
        Constant.showSnackBar(VerifyOtpActivity.this, "Please Wait for OTP.....");
    }
}
