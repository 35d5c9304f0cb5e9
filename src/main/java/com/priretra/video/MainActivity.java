/*
 * Routes the app's launch by stored session state and hosts the logged-in screens. onCreate reads
 * the login flag and the verify status from SharedPreferenceUtil. Only when both checks pass does
 * it build the toolbar, drawer and header, show the home feed and report one use. Drawer items
 * swap fragments into frame_container through setFragment. The exception is upload, which opens
 * the system video picker; its result arrives in onActivityResult and opens the trim fragment.
 * SendOtp and CountUse each make one asynchronous Retrofit call on a service built from ApiClient.
 */
package com.priretra.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.priretra.video.fragment.HomeFragment;
import com.priretra.video.fragment.LikedPostFragment;
import com.priretra.video.fragment.MyPostFragment;
import com.priretra.video.fragment.ProfileFragment;
import com.priretra.video.fragment.SettingFragment;
import com.priretra.video.fragment.UnApprovePostFragment;
import com.priretra.video.fragment.VideoTrimFragment;
import com.priretra.video.model.VideoFunctionResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.SharedPreferenceUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Not logged in → RegisterActivity; not verified → an OTP is sent and
 * VerifyOtpActivity opens; else the drawer with the home page.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "ContentValues";
    /**
     * Request code that links the picker opened from the drawer to its result in onActivityResult.
     */
    private static final int PICK_VIDEO = 10;

    /**
     * Stays null when onCreate leaves early for login or OTP, which is why onBackPressed checks it
     * before use.
     */
    private DrawerLayout drawer;
    private ImageView img_header;
    private TextView txt_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a user who is not logged in never inflates the drawer.
        // finish removes this activity so back does not return to it, and return skips all view
        // setup.
        if (!SharedPreferenceUtil.getBoolean(ApiParams.IS_LOGIN, false)) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
            return;
        }
        // An unverified account ("0") gets no layout at all: SendOtp shows a dialog and, once the
        // server answers, replaces this activity with the OTP screen. Any other stored value,
        // including the empty default, falls through to the normal start.
        if (SharedPreferenceUtil.getString(ApiParams.IS_VERIFY, "").equals("0")) {
            SendOtp(SharedPreferenceUtil.getString(ApiParams.MOBILE, ""));
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both description strings are the app name. The toggle draws the drawer icon on the
        // toolbar, and syncState matches that icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is child 0 of the navigation view; its image and name are filled from the
        // saved profile values.
        View header = navigationView.getHeaderView(0);
        img_header = (ImageView) header.findViewById(R.id.Img_header);
        txt_header = (TextView) header.findViewById(R.id.Txt_header);
        SetImage(SharedPreferenceUtil.getString(ApiParams.IMAGE, ""), SharedPreferenceUtil.getString(ApiParams.NAME, ""));

        setFragment(HomeFragment.newInstance(), getString(R.string.app_name));
        // Reached only on a full start, after the login and verify checks have passed.
        CountUse();
    }

    /**
     * Replaces whatever fragment is in frame_container without adding to the back stack, so back
     * from any drawer page leaves the activity.
     */
    public void setFragment(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        setTitle(title);
    }

    /**
     * Public so the header can be refreshed with new profile values. A null or empty image URL
     * shows the default circle icon. Otherwise Glide loads the URL circle-cropped and shows that
     * icon as a placeholder while loading.
     */
    public void SetImage(String image, String name) {
        txt_header.setText(name);
        if (!TextUtils.isEmpty(image)) {
            Glide.with(this).load(image).apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_profile_circle)).into(img_header);
        } else {
            img_header.setImageResource(R.drawable.ic_profile_circle);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                setFragment(HomeFragment.newInstance(), getString(R.string.app_name));
                break;
            case R.id.nav_upload:
                // Upload does not change the fragment here; the picked video is handled in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
                break;
            case R.id.nav_mypost:
                setFragment(MyPostFragment.newInstance(), item.getTitle().toString());
                break;
            case R.id.nav_liked:
                setFragment(LikedPostFragment.newInstance(), item.getTitle().toString());
                break;
            case R.id.nav_unapprove:
                setFragment(UnApprovePostFragment.newInstance(), item.getTitle().toString());
                break;
            case R.id.nav_profile:
                setFragment(ProfileFragment.newInstance(), item.getTitle().toString());
                break;
            case R.id.nav_setting:
                setFragment(SettingFragment.newInstance(), item.getTitle().toString());
                break;
        }
        // Every branch closes the drawer, and returning true lets the navigation view mark the
        // item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI is ignored. Otherwise the URI goes to the trim
        // fragment as a string under VideoUri, with type 1.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("VideoUri", data.getData().toString());
            bundle.putInt("type", 1);
            setFragment(VideoTrimFragment.newInstance(bundle), "Upload Video");
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; otherwise normal back handling runs.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a non-cancelable progress dialog during the call. Any HTTP response, whatever its
     * status, opens VerifyOtpActivity with the number and finishes this activity. Only a network
     * failure keeps this activity open, with a toast.
     */
    private void SendOtp(final String mobile) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Sending OTP.....");
        progress.setCancelable(false);
        progress.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.Send_Otp(mobile).enqueue(new Callback<VideoFunctionResponse>() {
            @Override
            public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response) {
                progress.dismiss();
                Intent i = new Intent(MainActivity.this, VerifyOtpActivity.class);
                i.putExtra("mobile", mobile);
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(Call<VideoFunctionResponse> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(MainActivity.this, "Server not responding!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Counts one use of the app per start.
    private void CountUse() {
        // Offline starts are not counted.
        if (!Constant.isOnline()) {
            return;
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The result is only logged, as the HTTP code or the error.
        apiInterface.Total_Use(SharedPreferenceUtil.getString(ApiParams.USER_ID, "")).enqueue(new Callback<VideoFunctionResponse>() {
            @Override
            public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response) {
                Log.d(TAG, "Total_Use: " + response.code());
            }

            @Override
            public void onFailure(Call<VideoFunctionResponse> call, Throwable t) {
                Log.d(TAG, "Total_Use: " + t);
            }
        });
    }
}
