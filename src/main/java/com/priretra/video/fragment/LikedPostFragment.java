/*
 * Shows the user's liked posts in a two-column grid that pages on scroll and reloads on
 * pull-to-refresh, with a banner ad below. onViewCreated wires the views, asks for page
 * Current_page and adds a scroll listener. LoadLikedPost enqueues the request; on a status 1 reply
 * it appends to postModelArrayList, advances Current_page, and either builds the adapter or swaps
 * the list in. The scroll listener, the network callbacks and onRefresh share Current_page,
 * isLoading and homePostAdapter, and onRefresh resets all three before asking for page 1 again.
 */
package com.priretra.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.GsonBuilder;
import com.kogitune.activity_transition.ActivityTransitionLauncher;
import com.priretra.video.MainActivity;
import com.priretra.video.PostDetailActivity;
import com.priretra.video.R;
import com.priretra.video.adapter.HomePostAdapter;
import com.priretra.video.model.VideoListingResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.NewRefresh;
import com.priretra.video.utils.NpaGridLayoutManager;
import com.priretra.video.utils.SharedPreferenceUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.ContentValues.TAG;

public class LikedPostFragment extends Fragment implements HomePostAdapter.onClick, SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayout_nodata;

    private HomePostAdapter homePostAdapter;
    /**
     * The one list the fragment fills; the adapter is built on it and swap is handed it again, so
     * clearing it in onRefresh empties what the grid shows.
     */
    private ArrayList<VideoListingResponse.DataItem> postModelArrayList = new ArrayList<>();
    private MainActivity activity;

    private NewRefresh mSwipeRefreshLayout;
    /**
     * Holds the next page to ask for. It only advances after a status 1 reply, so a page that
     * fails is asked for again on the next scroll.
     */
    private int Current_page = 1; // set Current Page no.. default will be 1;
    /**
     * Starts true so the scroll listener cannot ask for a page before the first request answers.
     * A status 1 response or a failure sets it false; any other status or an exception keeps it
     * true, which stops further paging until onRefresh.
     */
    private boolean isLoading = true; // set Loading Status

    private AdView banner_adview;

    public LikedPostFragment() {

    }

    public static final LikedPostFragment newInstance() {
        return new LikedPostFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier pass is detached from its old parent first. If the inflate
        // below throws InflateException, that detached view is what gets returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_myliked, container, false);
        } catch (InflateException e) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.Recycler_post);
        relativeLayout_nodata = view.findViewById(R.id.Relative_nodata);

        banner_adview = view.findViewById(R.id.adView_banner);

        // Two columns, so findLastVisibleItemPositions below gives one last position per column.
        final NpaGridLayoutManager staggeredGridLayoutManager = new NpaGridLayoutManager(2, NpaGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // An adapter kept from an earlier view goes on the new RecyclerView.
        recyclerView.setAdapter(homePostAdapter);

        // Offline, only the snackbar shows and the grid stays empty until a refresh succeeds.
        if (Constant.isOnline()) {
            LoadLikedPost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""), Current_page);
        } else {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = staggeredGridLayoutManager.getItemCount();
                int[] lastVisibleItemPosition = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                //You have to calculate the last item using each span. Then choose the maximum value.
                int lastVisibleItem = getLastVisibleItem(lastVisibleItemPosition);
                int visibleThreshold = 1;
                // Example: with 20 items and a highest visible position of 19, 20 <= 19 + 1 holds
                // and the next page is asked for. Setting isLoading first stops later scroll
                // events from sending the same request again.
                if (!isLoading && (totalItemCount) <= (lastVisibleItem + visibleThreshold)) {
                    Log.d(TAG, "onScrolled: TotalItem : " + totalItemCount + " lastItem :" + lastVisibleItem + " Visiblethresold :" + visibleThreshold);
                    Log.d(TAG, "onScrolled: << CALL NEXT PAGE SERVICE >>");
                    isLoading = true;
                    LoadLikedPost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""), Current_page);
                }

            }
        });

        LoadAds();
    }

    /**
     * Called last in onViewCreated because banner_adview must already be found. IS_TESTING picks a
     * request tied to the listed test device.
     */
    private void LoadAds() {
        AdRequest adRequest;
        if (ApiParams.IS_TESTING) {
            adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        banner_adview.loadAd(adRequest);
    }

    private void LoadLikedPost(String user_id, final int page) {
        if (Constant.isOnline()) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // The page number is sent as a string.
            Call<VideoListingResponse> response = apiInterface.GetLikedPost(user_id, "" + page);
            response.enqueue(new Callback<VideoListingResponse>() {
                @Override
                public void onResponse(Call<VideoListingResponse> call, Response<VideoListingResponse> response) {
                    // A reply for a page asked before a refresh is dropped; the answer to the
                    // current request turns swiping back on.
                    if (page != Current_page) return;
                    mSwipeRefreshLayout.setEnabled(true);
                    Log.e(TAG, "onResponse MyLIKE : " + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    try {
                        // On a non-2xx reply Retrofit's body() is null, so this throws and the
                        // catch below shows the snackbar, leaving isLoading as it was.
                        if (response.body().getStatus() == 1) {
                            Log.d(TAG, "onScrolled: << PAGE :" + Current_page);
                            Current_page++;
                            isLoading = false;

                            postModelArrayList.addAll(response.body().getData());

                            // Checks the combined list, so the empty view only shows when page 1
                            // comes back with no items.
                            if (postModelArrayList.size() == 0) {
                                relativeLayout_nodata.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout_nodata.setVisibility(View.GONE);
                            }

                            // The adapter is null on the first success and after onRefresh, so
                            // each refresh gets a new adapter. Change animations are turned off so
                            // updated items are not cross-faded.
                            if (homePostAdapter == null) {
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                                if (animator instanceof SimpleItemAnimator) {
                                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                                }
                                homePostAdapter = new HomePostAdapter(postModelArrayList, activity, LikedPostFragment.this);
                                recyclerView.setAdapter(homePostAdapter);
                            } else {
                                homePostAdapter.swap(postModelArrayList);
                            }
                        } else {
                            isLoading = true;
                            Log.d(TAG, "onScrolled: << PAGE :" + Current_page);
                        }
                    } catch (Exception e) {
                        Constant.showSnackBar(activity, "Problem Fetch Data!");
                    }
                }

                @Override
                public void onFailure(Call<VideoListingResponse> call, Throwable t) {
                    Log.d(TAG, "onFailure: ");
                    mSwipeRefreshLayout.setEnabled(true);
                    // Paging opens again, and because Current_page did not advance, the next
                    // scroll asks for the same page.
                    isLoading = false;
                    Constant.showSnackBar(getActivity(), "Server not responding!");
                }
            });

        } else {
            mSwipeRefreshLayout.setEnabled(true);
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }

    }

    @Override
    public void onImageclick(String video_id, String path, View v) {
        // PostDetailActivity gets the id and file path under the keys video_id and video_file. The
        // transition starts from the tapped view v.
        Intent i = new Intent(activity, PostDetailActivity.class);
        i.putExtra("video_id", video_id);
        i.putExtra("video_file", path);
        ActivityTransitionLauncher.with(activity)
                .from(v).launch(i);
    }

    /**
     * Thumbnail taps on a user do nothing in this list.
     */
    @Override
    public void onUserThumbClick(String video_id, String Video_name) {

    }

    /**
     * Returns the largest of the per-column positions. Example: [7, 8] gives 8. Because the first
     * element seeds the maximum, [-1, -1] gives -1 instead of 0. An empty array gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onRefresh() {
        if (Constant.isOnline()) {
            // Swiping is disabled during the reload. LoadLikedPost turns it back on when page 1
            // answers.
            mSwipeRefreshLayout.setEnabled(false);
            // The spinner is hidden at once rather than shown while page 1 loads.
            mSwipeRefreshLayout.setRefreshing(false);
            // The list is cleared and the old adapter told before the adapter is dropped, so the
            // grid empties right away. The onResponse for page 1 then builds the new adapter.
            if (postModelArrayList != null && homePostAdapter != null) {
                postModelArrayList.clear();
                homePostAdapter.notifyDataSetChanged();
            }

            homePostAdapter = null;
            // isLoading blocks the scroll listener until page 1 answers. With Current_page reset,
            // a late reply for page 3 fails the page check in onResponse and is ignored.
            isLoading = true;
            Current_page = 1;
            LoadLikedPost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""), Current_page);
        } else {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }
    }

    @Override
    public void onResume() {
        // The banner is resumed before, and paused before, the fragment's own lifecycle call. It
        // is destroyed in onDestroyView along with the view that holds it.
        if (banner_adview != null) {
            banner_adview.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (banner_adview != null) {
            banner_adview.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (banner_adview != null) {
            banner_adview.destroy();
        }
        super.onDestroyView();
    }

}
