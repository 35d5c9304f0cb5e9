/*
 * Builds the settings screen that lets a signed-in user change the password, send feedback, toggle
 * comment blocking, open the store listing, view the privacy dialog and log out. Each of the four
 * ripple rows reports to the single onComplete handler, which opens a dialog or a store intent
 * according to the row's view id. The dialogs validate their input locally before calling a
 * matching Retrofit request. Account state is shared with the rest of the app through
 * SharedPreferenceUtil: USER_ID is read for every request, IS_COMMENT drives the block switch, and
 * logout clears the stored user fields.
 */
package com.priretra.video.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.gson.GsonBuilder;
import com.priretra.video.MainActivity;
import com.priretra.video.R;
import com.priretra.video.RegisterActivity;
import com.priretra.video.model.VideoFunctionResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.SharedPreferenceUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.ContentValues.TAG;

/**
 * Registered as the listener for all four RippleViews, so onComplete has to tell the rows apart by
 * id.
 */
public class SettingFragment extends Fragment implements RippleView.OnRippleCompleteListener
{
    /**
     * Host activity cached in onCreate and used as the context for every dialog, toast, snackbar
     * and intent below, so it is null until onCreate has run.
     */
    MainActivity activity;
    /**
     * Root of the most recently inflated layout, kept so onCreateView can detach it from an old
     * parent before it is replaced.
     */
    View view;
    SwitchCompat switchCompat_block;
    Button btn_logout;
    TextView txt_changepass,txt_changepass_sub;
    TextView txt_cmnt_block,txt_cmnt_block_sub;
    TextView Txt_feedback,Txt_rate,Txt_privacy;

    /**
     * The four tappable rows; their clicks arrive in onComplete only after the ripple animation
     * finishes.
     */
    RippleView rippleView_changepass,rippleView_privacy,rippleView_feedback,rippleView_rate;


    /**
     * Factory with no arguments; the fragment holds no state of its own until onCreate and
     * onViewCreated run.
     */
    public static final SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view left over from an earlier call may still be attached, so it is removed from its
        // parent first; the reference is then overwritten by the new inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            // If inflation throws InflateException the error is swallowed and the field keeps its
            // earlier value, which is null on the first call.
            view = inflater.inflate(R.layout.fragment_setting, container, false);
        } catch (InflateException e) {}

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        switchCompat_block  = (SwitchCompat) view.findViewById(R.id.Switch_block);
        // Only the exact string "1" checks the switch; a missing key reads as "", which leaves it
        // unchecked.
        if(SharedPreferenceUtil.getString(ApiParams.IS_COMMENT,"").equals("1")){
            switchCompat_block.setChecked(true);
        }else{
            switchCompat_block.setChecked(false);
        }


        txt_changepass = (TextView) view.findViewById(R.id.txt_changepass);
        txt_changepass_sub = (TextView) view.findViewById(R.id.txt_changepass_sub);
        txt_cmnt_block = (TextView) view.findViewById(R.id.txt_cmnt_block);
        txt_cmnt_block_sub  = (TextView) view.findViewById(R.id.txt_cmnt_block_sub);
        Txt_feedback = (TextView) view.findViewById(R.id.Txt_feedback);
        Txt_rate = (TextView) view.findViewById(R.id.Txt_rate);
        Txt_privacy = (TextView) view.findViewById(R.id.Txt_privacy);

        rippleView_changepass = (RippleView) view.findViewById(R.id.Ripple_changePass);
        rippleView_privacy = (RippleView) view.findViewById(R.id.Ripple_privacy);
        rippleView_feedback = (RippleView) view.findViewById(R.id.Ripple_feedback);
        rippleView_rate = (RippleView) view.findViewById(R.id.Ripple_rate);


        btn_logout = (Button) view.findViewById(R.id.Btn_logout);


        // Each row reports to this fragment's onComplete rather than having a listener of its own.
        rippleView_changepass.setOnRippleCompleteListener(this);
        rippleView_privacy.setOnRippleCompleteListener(this);
        rippleView_feedback.setOnRippleCompleteListener(this);
        rippleView_rate.setOnRippleCompleteListener(this);


        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                PerformLogout();
            }
        });

        // The listener is attached after the initial setChecked above, so restoring the saved
        // state does not fire a block request; only a user toggle does.
        switchCompat_block.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // USER_ID is read at the moment of the toggle, so it is "" if nothing is stored.
                PerformCmntBlock(isChecked,SharedPreferenceUtil.getString(ApiParams.USER_ID,""));
            }
        });
        // Called last because it styles views that are looked up above.
        setViewTypeface();
    }

    /**
     * Both fonts are created before any view is changed, so if either asset fails to load the
     * exception is printed and every view keeps its default typeface.
     */
    private void setViewTypeface() {

        try{
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.ttf");

            Typeface font_btn = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovasemibold.ttf");

            txt_changepass.setTypeface(font);
            txt_changepass_sub.setTypeface(font);
            txt_cmnt_block.setTypeface(font);
            txt_cmnt_block_sub.setTypeface(font);
            Txt_feedback.setTypeface(font);
            Txt_rate.setTypeface(font);
            Txt_privacy.setTypeface(font);

            btn_logout.setTypeface(font_btn);

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Opens a confirmation dialog; nothing is cleared unless the user taps yes, and tapping no or
     * cancelling just closes it.
     */
    private void PerformLogout()
    {
        // The transparent window background lets the custom layout's own shape show instead of the
        // theme's default frame.
        final Dialog dialog = new Dialog(activity, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_logout);

        Button btn_yes = (Button) dialog.findViewById(R.id.Btn_yes);

        Button btn_no = (Button) dialog.findViewById(R.id.Btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Every stored user field is blanked and IS_LOGIN set to false; IS_COMMENT becomes
                // "", so the block switch would read as unchecked until it is set again.
                SharedPreferenceUtil.putValue(ApiParams.USER_ID, "");
                SharedPreferenceUtil.putValue(ApiParams.IS_ACCEPT, "");
                SharedPreferenceUtil.putValue(ApiParams.IS_LOGIN, false);

                SharedPreferenceUtil.putValue(ApiParams.IS_VERIFY, "");
                SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT, "");
                SharedPreferenceUtil.putValue(ApiParams.NAME, "");
                SharedPreferenceUtil.putValue(ApiParams.MOBILE, "");
                SharedPreferenceUtil.putValue(ApiParams.GENDER, "");
                SharedPreferenceUtil.putValue(ApiParams.CITY, "");
                SharedPreferenceUtil.putValue(ApiParams.EMAIL, "");
                SharedPreferenceUtil.putValue(ApiParams.IMAGE, "");
                SharedPreferenceUtil.putValue(ApiParams.TYPE, "");

                // Persists the cleared values before navigation so the next screen reads the
                // logged-out state.
                SharedPreferenceUtil.save();
                // RegisterActivity is started and this activity is finished, so Back does not
                // return to the logged-in screen. The dialog is dismissed first so its window
                // does not outlive the activity.
                dialog.dismiss();
                startActivity(new Intent(activity,RegisterActivity.class));
                activity.finish();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the id of the ripple that finished; an id not listed in the switch does
     * nothing.
     */
    @Override
    public void onComplete(RippleView rippleView)
    {
        switch (rippleView.getId()) {
        case R.id.Ripple_rate:
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // With no app able to handle the market scheme, startActivity throws
                // ActivityNotFoundException, which is turned into a long toast instead of a crash.
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Play store not found!", Toast.LENGTH_LONG).show();
            }
            break;

        // A fresh dialog is created on each tap, so the fields always start empty.
        case R.id.Ripple_changePass:
            final Dialog dialog = new Dialog(activity, R.style.MyDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_changepass);

            final EditText edt_old,edt_new,edt_confirm;
            edt_old = (EditText) dialog.findViewById(R.id.edt_oldpass);
            edt_new = (EditText) dialog.findViewById(R.id.edt_newpass);
            edt_confirm = (EditText) dialog.findViewById(R.id.edt_newpassconfirm);

            ImageView img_cancel = (ImageView) dialog.findViewById(R.id.Img_cancel);

            Button btn_submit = (Button) dialog.findViewById(R.id.Btn_submit);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The request is sent only when local validation passes; otherwise checkfield
                    // has already shown the reason in a toast.
                    if (checkfield(edt_old,edt_new,edt_confirm)){
                        // The dialog is passed along so the response handler can close it on
                        // success and leave it open otherwise.
                        PerformChangePassword(edt_old.getText().toString(),edt_new.getText().toString(),dialog);
                    }
                }
            });

            img_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
            break;

        // Same pattern as the password dialog: validate with checkfield_feedback, then send,
        // keeping the dialog for the response handler.
        case R.id.Ripple_feedback:
            final Dialog dialog_feedback = new Dialog(activity, R.style.MyDialogTheme);
            dialog_feedback.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_feedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_feedback.setCancelable(true);
            dialog_feedback.setContentView(R.layout.dialog_feedback);

            final EditText edt_subject ,edt_query;
            edt_subject = (EditText) dialog_feedback.findViewById(R.id.Edt_subject);
            edt_query = (EditText) dialog_feedback.findViewById(R.id.Edt_message);

            Button btn_submit_feedback = (Button) dialog_feedback.findViewById(R.id.Btn_submit);
            ImageView img_cancel_feed = (ImageView) dialog_feedback.findViewById(R.id.Img_cancel);

            btn_submit_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (checkfield_feedback(edt_subject,edt_query)){
                        SendFeedback(edt_subject.getText().toString(),edt_query.getText().toString(),dialog_feedback);
                    }
                }
            });

            img_cancel_feed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog_feedback.dismiss();
                }
            });
            dialog_feedback.show();
            break;

        // Display-only dialog whose single control closes it.
        case R.id.Ripple_privacy:
            final Dialog dialog_privacy = new Dialog(activity, R.style.MyDialogTheme);
            dialog_privacy.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_privacy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_privacy.setCancelable(true);
            dialog_privacy.setContentView(R.layout.dialog_privacy);

            ImageView img_cancel_privacy = (ImageView) dialog_privacy.findViewById(R.id.Img_cancel);

            img_cancel_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog_privacy.dismiss();
                }
            });
            dialog_privacy.show();

            break;
        }
    }

    /**
     * Sends the subject and message with the stored user id; the dialog closes only when the
     * server reports status 1, so on any other result the typed text stays for a retry.
     */
    private void SendFeedback(String subject, String query, final Dialog dialog_feedback)
    {
        // The connectivity check runs first, so no request is built while offline.
        if (!Constant.isOnline()) {
            Toast.makeText(activity, "Please Check Internet Connection!", Toast.LENGTH_SHORT).show();
        }else{
            // Read from preferences at send time; it is "" after logout.
            final String user_id = SharedPreferenceUtil.getString(ApiParams.USER_ID,"");
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<VideoFunctionResponse> response   = apiInterface.SendFeedback(user_id,subject,query);
            response.enqueue(new Callback<VideoFunctionResponse>() {
                @Override
                public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response)
                {
                    Log.e(TAG, "onResponse: "+new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    try{
                        // Retrofit gives a null body for an unsuccessful HTTP response, so
                        // getStatus() then throws NullPointerException and the catch below shows
                        // the generic toast.
                        VideoFunctionResponse res = response.body();
                        if(res.getStatus()==1){
                            dialog_feedback.dismiss();
                            Toast.makeText(activity,"Feedback Send Successfully",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity,"Retry to send Feedback..",Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        Toast.makeText(activity,"Problem Fetch Data!",Toast.LENGTH_SHORT).show();
                    }
                }

                // Called for transport errors such as no connection or a timeout, not for HTTP
                // error codes.
                @Override
                public void onFailure(Call<VideoFunctionResponse> call, Throwable t)
                {
                    Log.d(TAG, "onFailure: ");
                    Constant.showSnackBar(activity,"Server not responding!");
                }
            });
        }
    }

    /**
     * Checks subject first, then message, and shows a toast only for the first empty field; for
     * example an empty subject with a filled message gives "Enter subject!" and returns false.
     */
    private boolean checkfield_feedback(EditText edt_subject, EditText edt_query)
    {
        boolean flag = false;
        if (TextUtils.isEmpty(edt_subject.getText().toString())){
            Toast.makeText(activity, "Enter subject!", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(edt_query.getText().toString())){
            Toast.makeText(activity, "Enter Query!", Toast.LENGTH_SHORT).show();
        }else{
            flag = true;
        }
        return flag;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing only that toast; for
     * example old "abc123", new "secret1", confirm "secret2" pass the emptiness and
     * isValidPassword checks, then fail at the equality test with "Password not match!".
     */
    private boolean checkfield(EditText edt_old, EditText edt_new, EditText edt_confirm)
    {
        boolean flag = false;
        // Emptiness is tested before isValidPassword, so an empty field always gets the "Enter"
        // message rather than the validity message.
        if (TextUtils.isEmpty(edt_old.getText().toString())){
            Toast.makeText(activity, "Enter old password!", Toast.LENGTH_SHORT).show();
        }else if (!Constant.isValidPassword(edt_old.getText().toString())){
            Toast.makeText(activity, "Old password equal or greater 6 !", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(edt_new.getText().toString())){
            Toast.makeText(activity, "Enter new password!", Toast.LENGTH_SHORT).show();
        }else if (!Constant.isValidPassword(edt_new.getText().toString())){
            Toast.makeText(activity, "New password equal or greater 6 !", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(edt_confirm.getText().toString())){
            Toast.makeText(activity, "confirm new password!", Toast.LENGTH_SHORT).show();
        }else if (!edt_new.getText().toString().equals(edt_confirm.getText().toString())){
            Toast.makeText(activity, "Password not match!", Toast.LENGTH_SHORT).show();
        }else if (!Constant.isValidPassword(edt_confirm.getText().toString())){
            Toast.makeText(activity, "Confirm password equal or greater 6 !", Toast.LENGTH_SHORT).show();
        }else{
            flag = true;
        }
        return flag;
    }

    /**
     * Sends the old and new passwords with the stored user id; the confirm field is used only in
     * local validation and is not sent.
     */
    private void PerformChangePassword(String old_pass, String new_pass, final Dialog dialog)
    {
        if (!Constant.isOnline()) {
            Toast.makeText(activity, "Please Check Internet Connection!", Toast.LENGTH_SHORT).show();
        }else{

            // The id is read again here rather than passed in; "" means the server receives an
            // empty user id.
            final String user_id = SharedPreferenceUtil.getString(ApiParams.USER_ID,"");

            Log.d(TAG, "onComplete: "+user_id);

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<VideoFunctionResponse> response   = apiInterface.ChangePassword(user_id,old_pass,new_pass);
            response.enqueue(new Callback<VideoFunctionResponse>() {
                @Override
                public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response)
                {
                    Log.e(TAG, "onResponse: "+new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    try{
                        VideoFunctionResponse res = response.body();
                        // Only status 1 closes the dialog; any other status keeps it open with the
                        // typed passwords so the user can retry.
                        if(res.getStatus()==1){
                            dialog.dismiss();
                            Toast.makeText(activity,"Password Change Successfully",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity,"Retry to change password..",Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        Toast.makeText(activity,"Problem Fetch Data!",Toast.LENGTH_SHORT).show();
                    }
                }

                // Here the failure is reported with a toast, while the other two requests use a
                // snackbar.
                @Override
                public void onFailure(Call<VideoFunctionResponse> call, Throwable t)
                {
                    Log.d(TAG, "onFailure: ");
                    Toast.makeText(activity,"Server not responding!!",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /*
     * Comment Block
     * */
    private void PerformCmntBlock(final boolean isChecked, String user_id)
    {
        // Offline, no request is made and IS_COMMENT keeps its earlier value even though the
        // switch has already moved.
        if (!Constant.isOnline()) {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        } else {

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<VideoFunctionResponse> response;
            // The switch state maps to the same "1" or "0" strings that onViewCreated compares
            // against when restoring the switch.
            if(isChecked){
                response = apiInterface.Block_Comment(user_id,"1");
            }else{
                response = apiInterface.Block_Comment(user_id,"0");
            }

            // Response callbacks run on the main thread, so the snackbar and preference writes
            // below can touch the UI and shared state directly.
            response.enqueue(new Callback<VideoFunctionResponse>() {
                @Override
                public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response) {
                    Log.e(TAG, "onResponse: "+new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    try{
                        VideoFunctionResponse res = response.body();
                        // IS_COMMENT is updated only when the server reports status 1; on any
                        // other status, a null body or a failure, the stored value stays as before
                        // and the switch is reset from it the next time onViewCreated runs.
                        if(res.getStatus()==1){
                            Constant.showSnackBar(activity,response.body().getMessage());
                                // isChecked is the value captured when the toggle happened, not
                                // the switch's state when the reply arrives.
                                if (isChecked){
                                    SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT,"1");
                                    SharedPreferenceUtil.save();
                                }else{
                                    SharedPreferenceUtil.putValue(ApiParams.IS_COMMENT,"0");
                                    SharedPreferenceUtil.save();
                                }
                        }else{
                            // The server answered but did not accept the change; the switch keeps
                            // its toggled position while the preference keeps the old value.
                            Constant.showSnackBar(activity,"Block Comment Not Performed!");
                        }
                    }catch (Exception e){
                        Constant.showSnackBar(activity,"Problem perform block operation!");
                    }
                }

                // Transport errors give a snackbar and leave IS_COMMENT unchanged.
                @Override
                public void onFailure(Call<VideoFunctionResponse> call, Throwable t) {
                    Log.d(TAG, "onFailure: ");
                    Constant.showSnackBar(activity,"Server not responding!");
                }
            });
        }
    }
}
