/*
 * Tests the grid's paging, search, drawer lists and empty and failure states in `MainActivity`.
 * Every test calls `start` first; `start` registers and signs in the user kept in `me` and builds
 * `main`, which all the grid helpers read. Videos are added on the server through inherited
 * helpers and then pulled in by calling `onRefresh` on the current fragment. Each check waits on
 * `shown`, the adapter's item count, until the list settles.
 */
package com.priretra.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.priretra.video.adapter.HomePostAdapter;
import com.priretra.video.model.VideoListingResponse;
import com.priretra.video.network.ApiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

/** The home feed with search, my posts, liked posts and unapproved posts, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends JobSupport {

    private MainActivity main;
    private String me;

    private MainActivity start() throws Exception {
        // `register` returns the new account's id, which is later passed as the owner to
        // `addVideo` and as `USER_ID` in requests.
        me = register("Asha", "9876543210", "secret1");
        signIn(me, "Asha", "9876543210");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private void open(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The condition is already true, so this wait ends at its first check. Callers wait for
        // their own content afterwards, as with `waitFor` after `open`.
        waitUntil("the page", () -> true);
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.Recycler_post);
    }

    private int shown() {
        // This is 0 until the fragment sets an adapter, so `waitFor` can poll from the moment the
        // activity exists.
        return grid().getAdapter() == null ? 0 : grid().getAdapter().getItemCount();
    }

    private void waitFor(int count) {
        waitUntil(count + " videos", () -> shown() == count);
    }

    private String name(int position) {
        // `findViewHolderForAdapterPosition` gives null for a row that is not laid out, which
        // would throw on the next line. So the tests read only rows near the top after loading.
        RecyclerView.ViewHolder holder = grid().findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.Txt_username)).getText().toString();
    }

    @Test
    public void homeFeedPagesAndOpensAVideo() throws Exception {
        start();
        String other = register("Ravi", "9988776655", "secret1");
        // Twelve approved clips go in, plus one unapproved clip. The first load shows 10, led by
        // `clip 12`, so pages hold 10 and the newest comes first.
        for (int i = 1; i <= 12; i++) {
            addVideo(other, "clip " + i, true);
        }
        addVideo(other, "not yet", false);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefresh();
        waitFor(10);
        assertEquals("clip 12", name(0));
        // Position 9 is the last row of page 1. Scrolling there loads page 2, which brings the
        // total to 12, still without the unapproved clip.
        grid().scrollToPosition(9);
        waitFor(12);
        // Reaching the end again must not add any rows: the count stays at 12.
        grid().scrollToPosition(11);
        waitUntil("a page past the end", () -> true);
        assertEquals(12, shown());
        grid().scrollToPosition(0);
        waitUntil("the top", () -> grid().findViewHolderForAdapterPosition(0) != null);

        grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Img_postthumb).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        // `clip 12` was the twelfth video added, and its expected id is `"12"`.
        assertEquals("12", intent.getStringExtra("video_id"));
        assertTrue(intent.getStringExtra("video_file").startsWith(server.baseUrl()));

        // An adapter built directly, with a null third argument, still takes `swap`. Starting from
        // an empty list, swapping in one blank `DataItem` gives a count of 1.
        HomePostAdapter empty = new HomePostAdapter(new ArrayList<>(), main, null);
        empty.swap(new ArrayList<>(java.util.Collections.singletonList(new VideoListingResponse.DataItem())));
        assertEquals(1, empty.getItemCount());
    }

    @Test
    public void searchListsMatchesAndClearingShowsTheFeed() throws Exception {
        start();
        addVideo(me, "Cat jumps", true);
        addVideo(me, "Dog runs", true);
        addVideo(me, "Big cat", true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefresh();
        waitFor(3);
        AutoCompleteTextView search = main.findViewById(R.id.Edt_search);
        search.setText("cat");
        // The query `cat` matches `Cat jumps` and `Big cat` but not `Dog runs`, so 2 suggestions
        // also show that the match ignores case.
        waitUntil("suggestions", () -> search.getAdapter() != null && search.getAdapter().getCount() == 2);
        // The search action replaces the grid with the 2 matches, newest first. Clearing the field
        // brings back all 3 videos.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(2);
        assertEquals("Big cat", name(0));
        search.setText("");
        waitFor(3);
    }

    @Test
    public void myLikedAndUnapprovedPosts() throws Exception {
        start();
        addVideo(me, "mine", true);
        String other = register("Ravi", "9988776655", "secret1");
        String liked = addVideo(other, "liked one", true);
        addVideo(me, "waiting", false);
        // The like is placed straight through the API, using the `TYPE_FUNCTION` and `LIKE_FLAG`
        // values exactly as sent.
        HashMap<String, RequestBody> like = new HashMap<>();
        like.put(ApiParams.USER_ID, text(me));
        like.put(ApiParams.VIDEO_ID, text(liked));
        like.put(ApiParams.TYPE_FUNCTION, text("2"));
        like.put(ApiParams.LIKE_FLAG, text("1"));
        api.PerformVideoFunction(like).execute();

        // All three drawer entries reuse the same grid. `My Posts` holds only the approved `mine`,
        // the liked list holds the other user's video, and the unapproved list holds `waiting`.
        open(R.id.nav_mypost);
        assertEquals("My Posts", main.getTitle().toString());
        waitFor(1);
        assertEquals("mine", name(0));
        open(R.id.nav_liked);
        waitFor(1);
        assertEquals("liked one", name(0));
        open(R.id.nav_unapprove);
        waitFor(1);
        assertEquals("waiting", name(0));
        // An unapproved post does not open; tapping its thumbnail shows the message instead.
        grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Img_postthumb).performClick();
        waitUntil("the message", () -> shows(main, "Video Play after Approved!"));
    }

    @Test
    public void emptyListShowsNoDataAndRefreshStartsFromPageOne() throws Exception {
        start();
        open(R.id.nav_mypost);
        waitUntil("the no-data view", () -> main.findViewById(R.id.Relative_nodata).getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 11; i++) {
            addVideo(me, "clip " + i, true);
        }
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        View swipe = main.findViewById(R.id.swipe_refresh_layout);
        assertFalse(swipe.isEnabled()); // no second pull until page 1 answers
        waitFor(10);
        assertTrue(swipe.isEnabled());
        String url = server.baseUrl();
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so the next request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        grid().scrollToPosition(9);
        // The page-2 request fails and the failure text shows, while the 10 loaded rows stay.
        waitUntil("the failure", () -> shows(main, "Server not responding!"));
        System.setProperty("api.base.url", url); // the next scroll asks for page 2 again
        // Going back to the top and then to row 9 crosses the page boundary again, which retries
        // page 2 and brings the count to 11.
        grid().scrollToPosition(0);
        waitUntil("the top", () -> grid().findViewHolderForAdapterPosition(0) != null);
        grid().scrollToPosition(9);
        waitFor(11);
        assertEquals(View.GONE, main.findViewById(R.id.Relative_nodata).getVisibility());
        addVideo(me, "newest", true);
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        waitFor(10);
        assertEquals("newest", name(0));
    }
}
