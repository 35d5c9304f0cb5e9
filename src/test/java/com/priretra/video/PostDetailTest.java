/*
 * Tests a single video's page in `PostDetailActivity`. Every test calls `people` first, which
 * registers an owner and a viewer and signs in as the viewer; it then adds videos as the owner.
 * `open` builds the activity from the same two extras the grid sends. It returns only once the
 * views label ends in `views`, which shows the details have arrived. Likes, shares, downloads and
 * comments are read back from the page's views, and each check waits for them to change.
 */
package com.priretra.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretra.video.adapter.CommentAdapter;
import com.priretra.video.model.VideoDetailResponse;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import okhttp3.RequestBody;

/** A post's page: details and counts, like, comments, related videos, share and download. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends JobSupport {

    private String owner, viewer;

    private PostDetailActivity open(String videoId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("video_id", videoId).putExtra("video_file", server.baseUrl() + "uploads/video" + videoId + ".mp4");
        PostDetailActivity page = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // Details arrive asynchronously, so until then the views label does not end in `views`.
        waitUntil("the details", () -> text(page, R.id.Txt_views).endsWith("views"));
        return page;
    }

    private void people() throws Exception {
        owner = register("Asha", "9876543210", "secret1");
        viewer = register("Ravi", "9988776655", "secret1");
        signIn(viewer, "Ravi", "9988776655");
    }

    /**
     * This overloads the inherited `text(String)` used for request bodies; the
     * `(PostDetailActivity, int)` parameters choose this version.
     */
    private static String text(PostDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The comment is posted straight through the API as the given user, without going through the
     * page's own checks.
     */
    private void comment(String user, String video, String text) throws Exception {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put(ApiParams.USER_ID, text(user));
        map.put(ApiParams.VIDEO_ID, text(video));
        map.put(ApiParams.COMMENT, text(text));
        api.Add_Comment(map).execute();
    }

    @Test
    public void openShowsDetailsCountsTheViewAndOpensRelated() throws Exception {
        people();
        String first = addVideo(owner, "Sunset", true);
        String second = addVideo(owner, "Sunrise", true);
        comment(owner, first, "first!");
        PostDetailActivity page = open(first);
        assertEquals("Sunset", text(page, R.id.Txt_videoName));
        assertEquals("Asha", text(page, R.id.Txt_userName));
        // Opening the page counts as a view, so the first opening shows 1.
        assertEquals("1 views", text(page, R.id.Txt_views));
        assertEquals("0 likes", text(page, R.id.Txt_likes));
        RecyclerView comments = page.findViewById(R.id.Recycler_comment);
        assertEquals(1, comments.getAdapter().getItemCount());

        RecyclerView related = page.findViewById(R.id.Recycler_related);
        // Related videos list the owner's other video only, so there is one row, `Sunrise`. The
        // row must also be laid out before it can be tapped.
        waitUntil("related videos", () -> related.getAdapter().getItemCount() == 1 && related.findViewHolderForAdapterPosition(0) != null);
        related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Img_postthumb).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(second, next.getStringExtra("video_id"));
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        people();
        PostDetailActivity page = open(addVideo(owner, "Sunset", true));
        assertEquals("Like", text(page, R.id.Btn_like));
        // Each tap flips both the button label between `Like` and `Unlike` and the count between 1
        // and 0. The test waits for the count before checking the label.
        page.findViewById(R.id.Btn_like).performClick();
        waitUntil("the like", () -> text(page, R.id.Txt_likes).equals("1 likes"));
        assertEquals("Unlike", text(page, R.id.Btn_like));
        page.findViewById(R.id.Btn_like).performClick();
        waitUntil("the unlike", () -> text(page, R.id.Txt_likes).equals("0 likes"));
        assertEquals("Like", text(page, R.id.Btn_like));
    }

    @Test
    public void addedCommentShowsAtOnce() throws Exception {
        people();
        PostDetailActivity page = open(addVideo(owner, "Sunset", true));
        TextView field = page.findViewById(R.id.Edt_comment);
        field.setText("Lovely");
        page.findViewById(R.id.Btn_send).performClick();
        RecyclerView comments = page.findViewById(R.id.Recycler_comment);
        waitUntil("the comment", () -> comments.getAdapter().getItemCount() == 1);
        // After a send, the field is cleared.
        assertEquals("", field.getText().toString());
        waitUntil("the row", () -> comments.findViewHolderForAdapterPosition(0) != null);
        assertTrue(shows(comments.findViewHolderForAdapterPosition(0).itemView, "Lovely"));

        // The first comment has a picture URL and the second has an empty one. Binding both into
        // one recycled holder checks that the second bind resets the avatar instead of keeping the
        // first picture.
        RecyclerView.Adapter rows = new CommentAdapter(java.util.Arrays.asList(new VideoDetailResponse.CommentItem("Asha",
                server.baseUrl() + "uploads/a.png", "Hi", ""), new VideoDetailResponse.CommentItem("Ravi", "", "Yo", "")), page);
        RecyclerView.ViewHolder row = rows.createViewHolder(comments, 0);
        rows.bindViewHolder(row, 0);
        rows.bindViewHolder(row, 1); // the row, recycled for a comment with no picture, shows the plain avatar
        Object avatar = ((ImageView) row.itemView.findViewById(R.id.Img_user)).getDrawable();
        // A null drawable maps to 0 so the assertion fails instead of throwing. Otherwise the
        // Robolectric shadow reports the resource id the drawable came from.
        assertEquals(R.drawable.ic_profile_circle, avatar == null ? 0 : shadowOf((Drawable) avatar).getCreatedFromResId());
    }

    @Test
    public void commentBranches() throws Exception {
        people();
        String video = addVideo(owner, "Sunset", true);
        PostDetailActivity page = open(video);
        // With an empty field, sending shows the toast at once, with no wait.
        page.findViewById(R.id.Btn_send).performClick();
        assertEquals("Enter Comment!", ShadowToast.getTextOfLatestToast());

        // User id 999 is not registered on the server. It is saved before the next page opens, so
        // that page sends it and gets the refusal.
        SharedPreferenceUtil.putValue(ApiParams.USER_ID, "999");
        SharedPreferenceUtil.save();
        PostDetailActivity stranger = open(video);
        ((TextView) stranger.findViewById(R.id.Edt_comment)).setText("Hi");
        stranger.findViewById(R.id.Btn_send).performClick();
        waitUntil("the refusal", () -> "User not found".equals(ShadowToast.getTextOfLatestToast()));

        // Comments are blocked for the owner through the API. A page opened after that shows the
        // notice and disables the field, and sending is refused with a toast at once.
        api.Block_Comment(owner, "1").execute();
        PostDetailActivity blocked = open(video);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.Txt_commentBlocked).getVisibility());
        assertFalse(blocked.findViewById(R.id.Edt_comment).isEnabled());
        blocked.findViewById(R.id.Btn_send).performClick();
        assertEquals("Comments are blocked on this video!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWhatsAppAndDownloadAreCounted() throws Exception {
        people();
        PostDetailActivity page = open(addVideo(owner, "Sunset", true));
        page.findViewById(R.id.Btn_share).performClick();
        // Sharing opens a chooser and also raises the share count to 1.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        waitUntil("the share count", () -> text(page, R.id.Txt_shares).equals("1 shares"));

        page.findViewById(R.id.Btn_whatsapp).performClick();
        // The Robolectric environment has no WhatsApp package installed, so this button takes the
        // toast branch.
        assertEquals("WhatsApp not installed!", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.Btn_download).performClick();
        waitUntil("the download count", () -> text(page, R.id.Txt_downloads).equals("1 downloads"));
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow `DownloadManager` counts enqueued requests: exactly one. The share count is
        // unchanged by the download.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("1 shares", text(page, R.id.Txt_shares));
    }
}
