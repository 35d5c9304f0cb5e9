/*
 * Shows the user's profile, kept in shared preferences, in a locked form and lets the user edit
 * it, pick and crop a new avatar, and upload the changes. setData fills the views from
 * SharedPreferenceUtil and disables them. The edit/update ripple calls setEnable on the first tap;
 * on the next tap it validates the fields and calls PerformEdit, which sends a multipart request
 * through ApiClient. On success the server's values are written back to preferences and setData
 * runs again. The avatar path runs from a chooser dialog through the permission checks, perhaps
 * onRequestPermissionsResult, then a camera or gallery activity and the cropper, and leaves the
 * cropped file in filePath for the next upload; isEdit, filePath and cameraFileName carry state
 * between these callbacks.
 */
package com.priretra.video.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.GsonBuilder;
import com.priretra.video.MainActivity;
import com.priretra.video.R;
import com.priretra.video.model.EditProfileResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.SharedPreferenceUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the completion listener for both ripple views, and onComplete tells them apart
 * by view id.
 */
public class ProfileFragment extends Fragment implements RippleView.OnRippleCompleteListener {
    /**
     * Kept across onCreateView calls, so a view still attached to an old parent is detached before
     * a new one is inflated.
     */
    View view;

    /**
     * Set once in onCreate and used for SetImage, the picker dialog, the progress dialog and the
     * offline snackbars.
     */
    MainActivity activity;
    ImageView img_profile;
    EditText edt_name, edt_email, edt_mobileNo, edt_city;
    RadioButton radio_male, radio_female;
    RadioGroup radio_gender;
    RippleView rippleView_editUpdate, rippleView_profile;
    ProgressDialog progress;
    RelativeLayout relativeLayout;
    Button btn_editupdate;
    /**
     * Built in onViewCreated and shared by both Glide loads, so every avatar shown here is
     * circle-cropped and disk cached the same way.
     */
    RequestOptions requestOptions;
    /**
     * False while the form is locked by setData and true after setEnable, so it decides whether
     * the edit/update tap unlocks the form or submits it.
     */
    Boolean isEdit = false;

    /**
     * Request codes for startActivityForResult; the cropper's result arrives under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which onActivityResult checks on its own.
     */
    private static final int CHOICE_AVATAR_FROM_CAMERA = 11;
    private static final int CHOICE_AVATAR_FROM_GALLERY = 12;
    /**
     * Each permission request code records which permissions were asked for and whether the camera
     * or the gallery should open once they are granted.
     */
    private static final int BOTH_PERMISSION_CAMERA = 100;
    private static final int BOTH_PERMISSION_FILE = 101;
    private static final int CAMERA_PERMISSION = 102;
    private static final int WRITE_PERMISSION_CAMERA = 103;
    private static final int WRITE_PERMISSION_FILE = 104;
    private static final int READ_PERMISSION = 105;

    /**
     * An empty string means no new avatar was cropped, so PerformEdit sends no image part.
     */
    private String filePath = "";
    /**
     * Absolute path handed to the camera app; null until choiceAvatarFromCamera runs, unless it is
     * restored from saved state.
     */
    private String cameraFileName;
    /**
     * Directory under the external storage root where camera captures are written before cropping.
     */
    private final String ProfileImage = Environment.getExternalStorageDirectory() + "/.WStatus";

    public static final ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        // The camera runs in another activity, and this fragment may be recreated before its
        // result arrives, so the photo path is restored here to be found in onActivityResult.
        if (savedInstanceState != null)
            cameraFileName = savedInstanceState.getString("cameraFileName");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate so the pending camera path survives recreation.
        outState.putString("cameraFileName", cameraFileName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call can still have a parent, and it is detached before a
        // new view replaces it.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.fragment_profile, container, false);
        } catch (InflateException e) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Options are built before setData, since setData loads the stored image with them.
        requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.circleCrop();

        edt_name = view.findViewById(R.id.Edt_name);
        edt_city = view.findViewById(R.id.Edt_city);
        edt_email = view.findViewById(R.id.Edt_email);
        edt_mobileNo = view.findViewById(R.id.Edt_mobile);
        img_profile = view.findViewById(R.id.Img_profile);
        radio_female = view.findViewById(R.id.Radio_female);
        radio_male = view.findViewById(R.id.Radio_male);
        radio_gender = view.findViewById(R.id.Radio_gender);
        btn_editupdate = view.findViewById(R.id.Btn_EditUpdate);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.Relative_main);

        rippleView_editUpdate = view.findViewById(R.id.Ripple_editUpdate);
        rippleView_profile = view.findViewById(R.id.Ripple_Profile);

        rippleView_editUpdate.setOnRippleCompleteListener(this);
        rippleView_profile.setOnRippleCompleteListener(this);

        // Both calls need the views found above, so they come after every findViewById.
        setViewTypeface();
        setData();

    }

    private void setViewTypeface() {
        try {
            // Both fonts come from the app's assets; if either fails to load, the exception is
            // caught and the fields keep their default typeface.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.ttf");
            Typeface typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovasemibold.ttf");

            edt_name.setTypeface(typeface);
            edt_mobileNo.setTypeface(typeface);
            edt_email.setTypeface(typeface);
            edt_city.setTypeface(typeface);
            btn_editupdate.setTypeface(typefaceBold);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // Puts the screen in view mode: the button reads Edit, isEdit is false and every input,
        // including the avatar ripple, is disabled, and all are refilled from preferences.
        btn_editupdate.setText("Edit");
        isEdit = false;
        edt_name.setEnabled(false);
        edt_email.setEnabled(false);
        edt_mobileNo.setEnabled(false);
        edt_city.setEnabled(false);
        rippleView_profile.setEnabled(false);
        radio_gender.setEnabled(false);
        radio_male.setEnabled(false);
        radio_female.setEnabled(false);

        // The activity's SetImage receives the same stored image and name shown on this form.
        activity.SetImage(SharedPreferenceUtil.getString(ApiParams.IMAGE, ""), SharedPreferenceUtil.getString(ApiParams.NAME, ""));

        edt_name.setText(SharedPreferenceUtil.getString(ApiParams.NAME, ""));
        edt_mobileNo.setText(SharedPreferenceUtil.getString(ApiParams.MOBILE, ""));
        edt_email.setText(SharedPreferenceUtil.getString(ApiParams.EMAIL, ""));
        edt_city.setText(SharedPreferenceUtil.getString(ApiParams.CITY, ""));
        // Glide runs only when a stored image URL exists; with an empty one the layout's own image
        // stays.
        if (!TextUtils.isEmpty(SharedPreferenceUtil.getString(ApiParams.IMAGE, "")))
            Glide.with(this).load(SharedPreferenceUtil.getString(ApiParams.IMAGE, "")).apply(requestOptions).into(img_profile);
        // Gender is stored as "0" for female and "1" for male, matching PerformEdit; any other
        // value, including empty, leaves both buttons as they are.
        if (SharedPreferenceUtil.getString(ApiParams.GENDER, "").equals("0")) {
            radio_female.setChecked(true);
        } else if (SharedPreferenceUtil.getString(ApiParams.GENDER, "").equals("1")) {
            radio_male.setChecked(true);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {

        // The two ripples are told apart by view id.
        switch (rippleView.getId()) {

            case R.id.Ripple_editUpdate:
                // The first tap turns editing on. The next tap validates the fields and submits.
                // Accounts of TYPE "0" go through checkFieldsWithEmail, which also requires a valid
                // email. Other types go through checkFields, which never looks at the email.
                if (!isEdit) {
                    setEnable();
                } else {
                    if (isEdit) {
                        if (SharedPreferenceUtil.getString(ApiParams.TYPE, "").equals("0")) {
                            if (checkFieldsWithEmail())
                                PerformEdit();
                        } else {
                            if (checkFields())
                                PerformEdit();
                        }
                    }
                }
                break;
            case R.id.Ripple_Profile:
                // Index 0 opens the camera and index 1 the gallery; when a permission is missing
                // the check returns false and the flow resumes in onRequestPermissionsResult
                // instead.
                final CharSequence[] items = {"Snap From Camera", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Pick an Image!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            if (checkPermissionCamera())
                                choiceAvatarFromCamera();
                        } else if (i == 1) {
                            if (checkPermissionFile())
                                choiceAvatarFromGallery();
                        }
                    }
                });

                builder.show();
                break;
        }

    }

    private void PerformEdit() {
        // When offline, no request is made and the form stays in edit mode with its values.
        if (!Constant.isOnline()) {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        } else {
            // The dialog is dismissed in both onResponse and onFailure.
            progress = new ProgressDialog(getActivity());
            progress.setMessage("please wait.....");
            progress.show();

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // Every text value goes as a text/plain part built by getRBofText; the id comes from
            // the stored USER_ID, and the email is sent even when its field was never enabled.
            HashMap<String, RequestBody> params = new HashMap<>();
            params.put(ApiParams.NAME, getRBofText(edt_name.getText().toString()));
            params.put(ApiParams.MOBILE, getRBofText(edt_mobileNo.getText().toString()));
            params.put(ApiParams.EMAIL, getRBofText(edt_email.getText().toString()));
            params.put(ApiParams.CITY, getRBofText(edt_city.getText().toString()));
            params.put(ApiParams.ID, getRBofText(SharedPreferenceUtil.getString(ApiParams.USER_ID, "")));

            // Reverse of the mapping in setData; it stays empty only if no button is checked,
            // which both validators reject before this runs.
            String gender = "";
            int checkedId = radio_gender.getCheckedRadioButtonId();
            if (checkedId == R.id.Radio_male) {
                gender = "1";
            } else if (checkedId == R.id.Radio_female) {
                gender = "0";
            }

            params.put(ApiParams.GENDER, getRBofText(gender));

            // Stays null when no image was picked and is passed to PerformEditProfile as it is.
            MultipartBody.Part logo = null;

            // Attach the cropped profile image, if one was picked
            if (!filePath.isEmpty()) {
                File file_profile = new File(filePath);
                RequestBody rbLogo = MultipartBody.create(MediaType.parse("image/png"), file_profile);
                // The part is named ApiParams.IMAGE, with a file name made unique by the time, for
                // example "image1700000000000.png"; image/png matches the cropper's PNG output.
                logo = MultipartBody.Part.createFormData(ApiParams.IMAGE, "image" + System.currentTimeMillis() + ".png", rbLogo);
            }

            Call<EditProfileResponse> response = apiInterface.PerformEditProfile(params, logo);
            // The call runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread, so they can touch the views.
            response.enqueue(new Callback<EditProfileResponse>() {
                @Override
                public void onResponse(Call<EditProfileResponse> call, Response<EditProfileResponse> response) {

                    progress.dismiss();

                    Log.e(TAG, "onResponse: " + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));

                    // A null body makes the getStatus call throw, and the catch below then shows
                    // the generic failure toast.
                    EditProfileResponse object = response.body();

                    try {
                        // Status 1 means success; the stored fields are replaced with the server's
                        // returned values rather than the text in the form, and save follows all
                        // six puts.
                        if (object.getStatus() == 1) {
                            Toast.makeText(getActivity(), "Profile Edit Success", Toast.LENGTH_SHORT).show();
                            SharedPreferenceUtil.putValue(ApiParams.NAME, response.body().getData().getName());
                            SharedPreferenceUtil.putValue(ApiParams.MOBILE, response.body().getData().getMobile());
                            SharedPreferenceUtil.putValue(ApiParams.GENDER, response.body().getData().getGender());
                            SharedPreferenceUtil.putValue(ApiParams.EMAIL, response.body().getData().getEmail());
                            SharedPreferenceUtil.putValue(ApiParams.CITY, response.body().getData().getCity());
                            SharedPreferenceUtil.putValue(ApiParams.IMAGE, response.body().getData().getImage());
                            SharedPreferenceUtil.save();

                            // This returns the screen to view mode. filePath is cleared, so the
                            // uploaded crop is not attached again on the next update.
                            filePath = "";
                            setData();

                        } else {
                            // On any other status the server's message is shown and the form stays
                            // in edit mode, so the user can correct it and tap Update again.
                            Toast.makeText(getActivity(), "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Problem Edit Profile!", Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onFailure(Call<EditProfileResponse> call, Throwable t) {
                    // On a network failure the form stays in edit mode and filePath is kept, so a
                    // retry sends the same image.
                    progress.dismiss();

                    Constant.showSnackBar(activity, "Server not responding!");

                }
            });
        }
    }


    /**
     * This switches the screen into edit mode. Email is enabled only for accounts of TYPE "0".
     */
    private void setEnable() {
        btn_editupdate.setText("Update");
        isEdit = true;
        edt_name.setEnabled(true);

        if (SharedPreferenceUtil.getString(ApiParams.TYPE, "").equals("0"))
            edt_email.setEnabled(true);

        edt_mobileNo.setEnabled(true);
        edt_city.setEnabled(true);
        // The avatar ripple is enabled only here, so a new image can be picked only in edit mode.
        rippleView_profile.setEnabled(true);
        radio_gender.setEnabled(true);
        radio_male.setEnabled(true);
        radio_female.setEnabled(true);


    }

    /**
     * The fields are checked in order and only the first failure gets a Snackbar; for example, an
     * empty name and an empty mobile number show just "Enter Name!". It returns true only when
     * every check passes.
     */
    private boolean checkFields() {
        boolean check = false;

        if (TextUtils.isEmpty(edt_name.getText().toString())) {
            Snackbar.make(relativeLayout, "Enter Name!", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(edt_mobileNo.getText().toString())) {
            Snackbar.make(relativeLayout, "Enter Mobile Number!", Snackbar.LENGTH_LONG).show();
        } else if (!Constant.isValidPhoneNumber(edt_mobileNo.getText().toString())) {
            Snackbar.make(relativeLayout, "Please Enter Correct Number!", Snackbar.LENGTH_LONG).show();
        } else if (radio_gender.getCheckedRadioButtonId() == -1) {
            Snackbar.make(relativeLayout, "Select Gender!", Snackbar.LENGTH_LONG).show();
        } else {
            check = true;
        }

        return check;
    }


    /**
     * Same order as checkFields, with the empty and format checks for the email placed after the
     * phone checks and gender last.
     */
    private boolean checkFieldsWithEmail() {
        boolean check = false;

        if (TextUtils.isEmpty(edt_name.getText().toString())) {
            Snackbar.make(relativeLayout, "Enter Name!", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(edt_mobileNo.getText().toString())) {
            Snackbar.make(relativeLayout, "Enter Mobile Number!", Snackbar.LENGTH_LONG).show();
        } else if (!Constant.isValidPhoneNumber(edt_mobileNo.getText().toString())) {
            Snackbar.make(relativeLayout, "Please Enter Correct Number!", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(edt_email.getText().toString())) {
            Snackbar.make(relativeLayout, "Enter Email!", Snackbar.LENGTH_LONG).show();
        } else if (!Constant.isValidEmail(edt_email.getText().toString())) {
            Snackbar.make(relativeLayout, "Enter Proper Email!", Snackbar.LENGTH_LONG).show();
        } else if (!Constant.isValidPhoneNumber(edt_mobileNo.getText().toString())) {
            Snackbar.make(relativeLayout, "Please Enter Correct Number!", Snackbar.LENGTH_LONG).show();
        } else if (radio_gender.getCheckedRadioButtonId() == -1) {
            Snackbar.make(relativeLayout, "Select Gender!", Snackbar.LENGTH_LONG).show();
        } else {
            check = true;
        }

        return check;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code, chosen by checkPermissionCamera or checkPermissionFile, decides which
        // picker reopens when the grant succeeds; a denial shows a toast and opens nothing.
        switch (requestCode) {
            case BOTH_PERMISSION_CAMERA:
                // Camera and write storage were requested in that order, so index 0 is the camera
                // and index 1 is write storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    choiceAvatarFromCamera();
                } else {
                    Toast.makeText(getContext(), "Functionality Disabled", Toast.LENGTH_SHORT).show();
                }
                break;
            case BOTH_PERMISSION_FILE:
                // Write and read storage were requested in that order, and the gallery opens when
                // the first entry, write storage, is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choiceAvatarFromGallery();
                } else {
                    Toast.makeText(getContext(), "Functionality Disabled", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choiceAvatarFromCamera();
                } else {
                    Toast.makeText(getContext(), "Functionality Disabled", Toast.LENGTH_SHORT).show();
                }
                break;
            case WRITE_PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choiceAvatarFromCamera();
                } else {
                    Toast.makeText(getContext(), "Functionality Disabled", Toast.LENGTH_SHORT).show();
                }
                break;
            case WRITE_PERMISSION_FILE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choiceAvatarFromGallery();
                } else {
                    Toast.makeText(getContext(), "Functionality Disabled", Toast.LENGTH_SHORT).show();
                }
                break;
            case READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choiceAvatarFromGallery();
                } else {
                    Toast.makeText(getContext(), "Functionality Disabled", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The camera is told to write to a unique file in the ProfileImage directory, for example
     * "<storage>/.WStatus/1700000000000". The directory is created first if it is missing.
     * cameraFileName is kept, in the saved state too, so onActivityResult can find the photo.
     */
    public void choiceAvatarFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFileName = ProfileImage + "/" + System.currentTimeMillis();
        File file = new File(ProfileImage);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The camera receives a content URI from FileProvider, whose authority is the package name
        // plus ".provider"; getUriForFile throws if no provider with that authority covers the
        // path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(cameraFileName)));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CHOICE_AVATAR_FROM_CAMERA);
    }

    public void choiceAvatarFromGallery() {
        // The picked image's URI comes back in the result intent under request code
        // CHOICE_AVATAR_FROM_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), CHOICE_AVATAR_FROM_GALLERY);
    }

    /**
     * Below Android M it returns true at once, since permissions are granted at install. From M it
     * needs both camera and write storage; if either is missing it requests exactly the missing
     * ones under a code naming that set and returns false. For example, with only the camera
     * missing it requests CAMERA under CAMERA_PERMISSION.
     */
    public boolean checkPermissionCamera() {
        boolean check = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, BOTH_PERMISSION_CAMERA);

                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);

                }
                check = false;
            } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_CAMERA);
                check = false;
            }
        }
        return check;
    }

    /**
     * Works the same way as checkPermissionCamera for write and read storage; with both missing,
     * both are requested under BOTH_PERMISSION_FILE and it returns false.
     */
    public boolean checkPermissionFile() {
        boolean check = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, BOTH_PERMISSION_FILE);

                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_FILE);

                }
                check = false;
            } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION);
                check = false;
            }
        }
        return check;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult: I am here");
        // Handles two stages: a camera or gallery result starts the cropper, and the cropper's own
        // result sets the preview and filePath.
        if (requestCode == CHOICE_AVATAR_FROM_CAMERA || requestCode == CHOICE_AVATAR_FROM_GALLERY) {

            // A cancelled camera or gallery pick starts no crop and leaves filePath as it was.
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = null;

                // The intent's URI is used whenever there is one.
                if (data != null) {
                    imageUri = data.getData();
                }

                // Camera captures come back without data; use the file we asked the camera to write
                if (imageUri == null) {
                    imageUri = Uri.fromFile(new File(cameraFileName));
                }

                // The crop is fixed at a 1:1 aspect ratio and saved as PNG at a requested 640 by
                // 640; passing this fragment to start sends the result back to this
                // onActivityResult.
                CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setActivityTitle("Crop Image")
                        .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                        .setAspectRatio(1, 1)
                        .setRequestedSize(640, 640)
                        .start(getContext(), this);

            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult: I am inside");

            // The cropper's result is read from the intent before resultCode is checked.
            CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {

                Uri profileImage = activityResult.getUri();

                // The preview is shown at once, before anything is uploaded.
                if (!TextUtils.isEmpty(profileImage.toString())) {
                    Glide.with(this).load(profileImage).apply(requestOptions).into(img_profile);
                }

                // The path is kept for the next PerformEdit, which clears it once the server
                // takes it.
                filePath = profileImage.getPath();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error, or on any other result code, filePath is not changed, so an
                // earlier crop still waiting for upload stays queued.
                Exception error = activityResult.getError();
                error.printStackTrace();
                Log.e(TAG, "onActivityResult: Error");
            }

        }

    }

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "ContentValues";

    /**
     * Wraps a string as a text/plain part for the multipart edit request, logging each value as it
     * goes.
     */
    private RequestBody getRBofText(String text) {
        Log.e(TAG, "getRBofText: " + text);
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }


}
