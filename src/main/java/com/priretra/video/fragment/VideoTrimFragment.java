/*
 * Trims a video whose URI string and an int type come in the arguments bundle, using a
 * K4LVideoTrimmer view with a maximum duration of 29 and the WStatus folder on external storage as
 * output. The trimmer reports back through onTrimStarted, then getResult, cancelAction or onError,
 * and a non-cancelable progress dialog covers the trim. The host is cast to MainActivity only when
 * type is 1, and only then do these callbacks navigate or show messages: a result replaces the
 * screen with the home fragment and starts UploadActivity with the trimmed file's path. With any
 * other type they just close the dialog, and cancel also destroys the trimmer.
 */
package com.priretra.video.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priretra.video.MainActivity;
import com.priretra.video.R;
import com.priretra.video.UploadActivity;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import static android.content.ContentValues.TAG;

public class VideoTrimFragment extends Fragment implements OnTrimVideoListener, OnK4LVideoListener {
    MainActivity activity;
    View view;
    K4LVideoTrimmer videoTrimmer;

    Uri videoUri = null;
    int type;

    private ProgressDialog mProgressDialog;

    /**
     * The bundle must not be null, since its toString is called for the log.
     */
    public static final VideoTrimFragment newInstance(Bundle bundle) {
        VideoTrimFragment f = new VideoTrimFragment();
        f.setArguments(bundle);
        Log.e(TAG, "newInstance: " + bundle.toString());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing bundle or VideoUri key throws into the catch below, leaving videoUri null and
        // type 0, so activity is never set.
        Bundle bundle = this.getArguments();
        try {
            videoUri = Uri.parse(bundle.getString("VideoUri"));
            type = bundle.getInt("type");
            Log.e(TAG, "onCreate: TYPE >> " + type + " videoUri : " + videoUri);

            // activity stays null for other types, which is why every callback checks type before
            // using it.
            if (type == 1) {
                activity = (MainActivity) getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Same view reuse as a retained layout: detach the old view, inflate again, and keep the
        // old one if inflating throws.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_videotrim, container, false);
        } catch (InflateException e) {
        /* view is already there, just return view as it is */
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Creates the output folder that setDestinationPath points at; the result of mkdirs is not
        // checked.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WStatus");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Not cancelable, so the user cannot dismiss it mid-trim; getResult, cancelAction and
        // onError each close it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        videoTrimmer = view.findViewById(R.id.timeLine);
        videoTrimmer.setOnTrimVideoListener(this);
        if (videoTrimmer != null) {
            videoTrimmer.setDestinationPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WStatus/");

            videoTrimmer.setMaxDuration(29);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoURI(videoUri);
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }


    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {

        mProgressDialog.cancel();
        if (type == 1) {
            // Posts the navigation to the UI thread, where the fragment switch and activity start
            // run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Fragment homeFR = HomeFragment.newInstance();
                    activity.setFragment(homeFR, "Priretra Video");

                    Intent intent = new Intent(activity, UploadActivity.class);
                    // Passes only the path part of the trimmed file's URI, under the same
                    // "VideoUri" key this fragment reads.
                    intent.putExtra("VideoUri", uri.getPath());
                    startActivityForResult(intent, 112);
                }
            });
        }
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        // The trimmer is destroyed before leaving; for other types the screen stays on this
        // fragment.
        videoTrimmer.destroy();
        Fragment homeFR = HomeFragment.newInstance();
        if (type == 1) {
            activity.setFragment(homeFR, "Priretra Video");
        }
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
        if (type == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the trimmer's error text on the UI thread; the dialog was already
                    // closed above.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onVideoPrepared() {
        if (type == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
