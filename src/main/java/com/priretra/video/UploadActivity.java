/*
 * Turns a local video file path from the intent into a multipart upload. onCreate makes a
 * thumbnail from the file, shows it and writes it to the cache as a PNG. The upload button checks
 * the name and connectivity, then Upload sends the video, the optional thumbnail, the user id and
 * the name in one request. Only a success status closes the screen, with RESULT_OK.
 */
package com.priretra.video;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.priretra.video.model.VideoFunctionResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the trimmed video ("VideoUri": its path) with a name and a thumbnail made from it.
 */
public class UploadActivity extends AppCompatActivity {

    /**
     * Read as a file system path, not a content URI; both the thumbnail and the uploaded File are
     * built from it.
     */
    private String videoPath;
    private File thumbFile;
    private EditText edt_name;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        videoPath = getIntent().getStringExtra("VideoUri");
        edt_name = (EditText) findViewById(R.id.Edt_videoName);
        // Returns null when no frame can be read; in that case no preview is shown and thumbFile
        // stays null.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            ((ImageView) findViewById(R.id.Img_thumb)).setImageBitmap(thumb);
            // The timestamp gives each run's file a distinct name in the cache directory.
            thumbFile = new File(getCacheDir(), "thumb" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(thumbFile)) {
                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // A failed write drops the thumbnail, so the upload goes without one.
                thumbFile = null;
            }
        }
        findViewById(R.id.Btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_name.getText().toString().trim();
                // The name is checked before connectivity, so an empty name always gets the name
                // toast.
                if (name.isEmpty()) {
                    Toast.makeText(UploadActivity.this, "Enter Video Name!", Toast.LENGTH_SHORT).show();
                } else if (!Constant.isOnline()) {
                    Constant.showSnackBar(UploadActivity.this, "Please Check Internet Connection!");
                } else {
                    Upload(name);
                }
            }
        });
    }

    private void Upload(String name) {
        // Not cancelable, so the user cannot start another upload until the request ends; both
        // callbacks dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage("Uploading.....");
        progress.setCancelable(false);
        progress.show();
        File video = new File(videoPath);
        MultipartBody.Part videoPart = MultipartBody.Part.createFormData(ApiParams.VIDEO_PATH, video.getName(),
                RequestBody.create(MediaType.parse("video/mp4"), video));
        MultipartBody.Part thumbPart = null;
        // Left null when no thumbnail was saved.
        if (thumbFile != null) {
            thumbPart = MultipartBody.Part.createFormData(ApiParams.VIDEO_THUMB, thumbFile.getName(),
                    RequestBody.create(MediaType.parse("image/png"), thumbFile));
        }
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put(ApiParams.USER_ID, RequestBody.create(MediaType.parse("text/plain"), SharedPreferenceUtil.getString(ApiParams.USER_ID, "")));
        params.put(ApiParams.VIDEO_NAME, RequestBody.create(MediaType.parse("text/plain"), name));
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.UploadVideo(videoPart, thumbPart, params).enqueue(new Callback<VideoFunctionResponse>() {
            @Override
            public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response) {
                progress.dismiss();
                try {
                    // The server message is shown in every case. A status other than 1 keeps the
                    // screen open for another try, and a null body lands in the catch with its own
                    // toast.
                    Toast.makeText(UploadActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    if (response.body().getStatus() == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(UploadActivity.this, "Problem Upload Video!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VideoFunctionResponse> call, Throwable t) {
                progress.dismiss();
                Constant.showSnackBar(UploadActivity.this, "Server not responding!");
            }
        });
    }
}
