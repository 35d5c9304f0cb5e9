/*
 * Drives one post screen from two intent extras: the video URL starts playing at once, and the id
 * keys every server call. Opening the screen posts a view action. Each action response, whatever
 * its content, triggers LoadDetail, which stores the result in detail and redraws the counts, like
 * label, comment state and comments. Button clicks do nothing until detail is set; the like, share
 * and download buttons each post their own action, which reloads the details again. Comments are
 * added locally on success, and related videos are loaded once into a horizontal list.
 */
package com.priretra.video;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kogitune.activity_transition.ActivityTransitionLauncher;
import com.priretra.video.adapter.CommentAdapter;
import com.priretra.video.adapter.RelatedPostAdapter;
import com.priretra.video.model.AddCommentResponse;
import com.priretra.video.model.RelatedVideoResponse;
import com.priretra.video.model.VideoDetailResponse;
import com.priretra.video.model.VideoFunctionResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A post: plays "video_file", shows the details of "video_id" with its counts and comments, and
 * the related videos. Views, likes, shares and downloads are counted through Video_function.
 */
public class PostDetailActivity extends AppCompatActivity implements View.OnClickListener, RelatedPostAdapter.onClick {

    /**
     * video_id and video_url come from the intent extras; user_id is the logged-in user, read once
     * at creation.
     */
    private String video_id, video_url, user_id;
    private VideoView videoView;
    private TextView txt_name, txt_user, txt_views, txt_likes, txt_downloads, txt_shares, txt_blocked;
    private ImageView img_user;
    private Button btn_like;
    private EditText edt_comment;
    private RecyclerView recycler_related;
    /**
     * Shared with CommentAdapter, so it is changed in place and the adapter is notified rather
     * than replaced.
     */
    private ArrayList<VideoDetailResponse.CommentItem> commentList = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private RelatedPostAdapter relatedAdapter;
    /**
     * Null until the first successful LoadDetail; onClick and shareIntent depend on it being set.
     */
    private VideoDetailResponse.Data detail;
    private ApiInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        video_id = getIntent().getStringExtra("video_id");
        video_url = getIntent().getStringExtra("video_file");
        user_id = SharedPreferenceUtil.getString(ApiParams.USER_ID, "");
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        videoView = (VideoView) findViewById(R.id.Video_view);
        txt_name = (TextView) findViewById(R.id.Txt_videoName);
        txt_user = (TextView) findViewById(R.id.Txt_userName);
        img_user = (ImageView) findViewById(R.id.Img_user);
        txt_views = (TextView) findViewById(R.id.Txt_views);
        txt_likes = (TextView) findViewById(R.id.Txt_likes);
        txt_downloads = (TextView) findViewById(R.id.Txt_downloads);
        txt_shares = (TextView) findViewById(R.id.Txt_shares);
        txt_blocked = (TextView) findViewById(R.id.Txt_commentBlocked);
        btn_like = (Button) findViewById(R.id.Btn_like);
        edt_comment = (EditText) findViewById(R.id.Edt_comment);
        btn_like.setOnClickListener(this);
        findViewById(R.id.Btn_share).setOnClickListener(this);
        findViewById(R.id.Btn_whatsapp).setOnClickListener(this);
        findViewById(R.id.Btn_download).setOnClickListener(this);
        findViewById(R.id.Btn_send).setOnClickListener(this);

        RecyclerView recycler_comment = (RecyclerView) findViewById(R.id.Recycler_comment);
        recycler_comment.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(commentList, this);
        recycler_comment.setAdapter(commentAdapter);
        recycler_related = (RecyclerView) findViewById(R.id.Recycler_related);
        recycler_related.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts empty, and LoadRelated adds the server's list later. This activity is also the
        // click listener for related items.
        relatedAdapter = new RelatedPostAdapter(new ArrayList<RelatedVideoResponse.VideoItem>(), this, this);
        recycler_related.setAdapter(relatedAdapter);

        // Playback starts before the connectivity check, so a URL that needs no network can still
        // play while offline.
        videoView.setVideoURI(Uri.parse(video_url));
        videoView.start();
        // When offline, neither the view action nor the related videos are requested. detail then
        // stays null and every button is ignored for the life of this screen.
        if (!Constant.isOnline()) {
            Constant.showSnackBar(this, "Please Check Internet Connection!");
            return;
        }
        // The view is counted once; the details are then read with the new count.
        VideoFunction("1", "0");
        LoadRelated();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks until the details arrive, because AddComment and shareIntent read detail
        // without a null check.
        if (detail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.Btn_like:
                // Sends the opposite of the current like state: liked (1) sends "0" to unlike, and
                // anything else sends "1". The reload that follows updates the button text.
                VideoFunction("2", detail.getLike() == 1 ? "0" : "1");
                break;
            case R.id.Btn_share:
                startActivity(Intent.createChooser(shareIntent(), "Share video"));
                // The share is counted once the chooser opens, whether or not a target is picked.
                VideoFunction("5", "0");
                break;
            case R.id.Btn_whatsapp:
                // Limits the share intent to one package. If no activity resolves it, a toast
                // shows and nothing is counted.
                Intent whatsapp = shareIntent().setPackage("com.whatsapp");
                if (whatsapp.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(this, "WhatsApp not installed!", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(whatsapp);
                    VideoFunction("4", "0");
                }
                break;
            case R.id.Btn_download:
                // Queues the server video URL with the system download manager. The file is named
                // after the URL's last path segment, so a URL ending in /v/clip.mp4 saves clip.mp4
                // in the public Downloads folder.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(detail.getVideo()));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(detail.getVideo()).getLastPathSegment());
                ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                Toast.makeText(this, "Download started", Toast.LENGTH_SHORT).show();
                VideoFunction("3", "0");
                break;
            case R.id.Btn_send:
                // Whitespace is trimmed first, so a comment made only of spaces counts as empty.
                AddComment(edt_comment.getText().toString().trim());
                break;
        }
    }

    private Intent shareIntent() {
        // The shared text is the video URL, not the file itself.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, detail.getVideo());
    }

    private void LoadDetail() {
        // Runs after every action response. A status other than 1 shows the server message and
        // leaves the screen unchanged. A null body, or any exception while binding, ends in the
        // fetch-problem snackbar.
        apiInterface.GetVideoDetail(video_id, user_id).enqueue(new Callback<VideoDetailResponse>() {
            @Override
            public void onResponse(Call<VideoDetailResponse> call, Response<VideoDetailResponse> response) {
                try {
                    if (response.body().getStatus() != 1) {
                        Toast.makeText(PostDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    detail = response.body().getData();
                    txt_name.setText(detail.getName());
                    txt_user.setText(detail.getUserName());
                    if (!TextUtils.isEmpty(detail.getUserProfile())) {
                        Glide.with(PostDetailActivity.this).load(detail.getUserProfile()).apply(new RequestOptions().circleCrop()).into(img_user);
                    } else {
                        img_user.setImageResource(R.drawable.ic_profile_circle);
                    }
                    txt_views.setText(detail.getTotalView() + " views");
                    txt_likes.setText(detail.getTotalLike() + " likes");
                    txt_downloads.setText(detail.getTotalDownload() + " downloads");
                    // The share count is the sum of both share counters; for example, 3 plain and
                    // 2 app shares show "5 shares".
                    txt_shares.setText((detail.getTotalSimpleShare() + detail.getTotalWhatsappshare()) + " shares");
                    btn_like.setText(detail.getLike() == 1 ? "Unlike" : "Like");
                    // An is-comment value of "1" blocks comments: the notice shows and the input
                    // is disabled. Any other value, including null, allows comments.
                    boolean blocked = "1".equals(detail.getIsComment());
                    txt_blocked.setVisibility(blocked ? View.VISIBLE : View.GONE);
                    edt_comment.setEnabled(!blocked);
                    // The list is replaced in full on each reload, so comments added locally give
                    // way to the server's list.
                    commentList.clear();
                    commentList.addAll(response.body().getComment());
                    commentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Constant.showSnackBar(PostDetailActivity.this, "Problem Fetch Data!");
                }
            }

            @Override
            public void onFailure(Call<VideoDetailResponse> call, Throwable t) {
                Constant.showSnackBar(PostDetailActivity.this, "Server not responding!");
            }
        });
    }

    // type: 1 view, 2 like (like "1" likes, "0" unlikes), 3 download, 4 WhatsApp share, 5 share.
    private void VideoFunction(String type, String like) {
        // Every action carries the user and video ids plus its type and like flag; actions other
        // than like send "0" as the flag. Any response reloads the details so the new counts show,
        // while a network failure shows only a snackbar.
        HashMap<String, RequestBody> params = postParams();
        params.put(ApiParams.TYPE_FUNCTION, getRBofText(type));
        params.put(ApiParams.LIKE_FLAG, getRBofText(like));
        apiInterface.PerformVideoFunction(params).enqueue(new Callback<VideoFunctionResponse>() {
            @Override
            public void onResponse(Call<VideoFunctionResponse> call, Response<VideoFunctionResponse> response) {
                LoadDetail();
            }

            @Override
            public void onFailure(Call<VideoFunctionResponse> call, Throwable t) {
                Constant.showSnackBar(PostDetailActivity.this, "Server not responding!");
            }
        });
    }

    private void AddComment(final String comment) {
        // The block check runs before the empty check. detail is non-null here because the click
        // handler returns early until it is set.
        if ("1".equals(detail.getIsComment())) {
            Toast.makeText(this, "Comments are blocked on this video!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (comment.isEmpty()) {
            Toast.makeText(this, "Enter Comment!", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, RequestBody> params = postParams();
        params.put(ApiParams.COMMENT, getRBofText(comment));
        apiInterface.Add_Comment(params).enqueue(new Callback<AddCommentResponse>() {
            @Override
            public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> response) {
                try {
                    // On success the comment is inserted at the top without asking the server
                    // again. It uses the saved name and image and the local time formatted as
                    // yyyy-MM-dd HH:mm:ss. The input is cleared only on success, so a failed send
                    // keeps the text.
                    if (response.body().getStatus() == 1) {
                        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        commentList.add(0, new VideoDetailResponse.CommentItem(SharedPreferenceUtil.getString(ApiParams.NAME, ""),
                                SharedPreferenceUtil.getString(ApiParams.IMAGE, ""), comment, now));
                        commentAdapter.notifyItemInserted(0);
                        edt_comment.setText("");
                    } else {
                        Toast.makeText(PostDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Constant.showSnackBar(PostDetailActivity.this, "Problem Add Comment!");
                }
            }

            @Override
            public void onFailure(Call<AddCommentResponse> call, Throwable t) {
                Constant.showSnackBar(PostDetailActivity.this, "Server not responding!");
            }
        });
    }

    private void LoadRelated() {
        apiInterface.GetRelatedVideos(video_id).enqueue(new Callback<RelatedVideoResponse>() {
            @Override
            public void onResponse(Call<RelatedVideoResponse> call, Response<RelatedVideoResponse> response) {
                // A null body, a status other than 1 or a network failure leaves the related list
                // empty, with no message.
                if (response.body() != null && response.body().getStatus() == 1) {
                    relatedAdapter.addNewPageToList(response.body().getVideo(), recycler_related);
                }
            }

            @Override
            public void onFailure(Call<RelatedVideoResponse> call, Throwable t) {
            }
        });
    }

    // The parts every call about this post carries: who asks, and which video.
    private HashMap<String, RequestBody> postParams() {
        HashMap<String, RequestBody> params = new HashMap<>();
        // Each value is sent as its own text/plain part, built by getRBofText.
        params.put(ApiParams.USER_ID, getRBofText(user_id));
        params.put(ApiParams.VIDEO_ID, getRBofText(video_id));
        return params;
    }

    private RequestBody getRBofText(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    @Override
    public void onImageclick(String id, String videoUrl, View view) {
        // Opens a new detail screen on top of this one, animating from the tapped thumbnail.
        Intent i = new Intent(this, PostDetailActivity.class);
        i.putExtra("video_id", id);
        i.putExtra("video_file", videoUrl);
        ActivityTransitionLauncher.with(this).from(view).launch(i);
    }

    /**
     * Taps on a related item's user are ignored.
     */
    @Override
    public void onUserThumbClick(String userId, String userName) {
    }
}
