/*
 * Shows the posts returned for the user id kept in shared preferences under ApiParams.USER_ID in a
 * two-column staggered grid, one server page at a time, above a banner ad. onViewCreated requests
 * the current page, and a scroll listener requests the next one once the last visible item reaches
 * the end of the list; onRefresh empties the list and starts again from page 1. Current_page,
 * isLoading and postModelArrayList are shared between these paths: each successful reply for the
 * current page appends its items, advances Current_page and clears isLoading, which lets the
 * scroll listener fire again. Tapping a post opens PostDetailActivity with a transition from the
 * tapped view.
 */
package com.priretra.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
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

/**
 * Acts as the adapter's click callback and as the pull-to-refresh listener for its own list.
 */
public class MyPostFragment extends Fragment implements HomePostAdapter.onClick, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private View view;
    private MainActivity activity;
    private NewRefresh mSwipeRefreshLayout;
    /**
     * The adapter is built around this same list object, so clearing or appending here changes
     * what the grid shows once the adapter is notified.
     */
    private ArrayList<VideoListingResponse.DataItem> postModelArrayList = new ArrayList<>();
    private HomePostAdapter homePostAdapter;
    /**
     * Next page to request; it starts at 1, rises only after a status 1 reply, and is reset to 1
     * by onRefresh. Replies whose page differs from it are ignored.
     */
    private int Current_page = 1;
    private AdView banner_adview;
    private RelativeLayout relativeLayout_nodata;
    //Pagination
    private boolean isLoading = true;

    public static final MyPostFragment newInstance() {
        return new MyPostFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity, otherwise this cast throws.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view field outlives view recreation, so an earlier view still attached to a parent
        // is detached before a fresh one is inflated into the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_mypost, container, false);
        } catch (InflateException e) {

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        relativeLayout_nodata = (RelativeLayout) view.findViewById(R.id.Relative_nodata);
        mSwipeRefreshLayout = (NewRefresh) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.Recycler_post);
        banner_adview = (AdView) view.findViewById(R.id.adView_banner);
        // Two vertical spans; the scroll listener below reads the last visible item of each.
        final NpaGridLayoutManager staggeredGridLayoutManager = new NpaGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // An adapter kept from an earlier view goes on the new RecyclerView.
        recyclerView.setAdapter(homePostAdapter);
        // Fields survive view recreation, so this request continues from the page paging had
        // reached rather than always page 1.
        if (Constant.isOnline()) {
            LoadMyPost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""), Current_page);
        } else {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Passing null lets the manager allocate the array itself, one entry per span,
                // here two.
                int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);

                // The spans end at different items, so the largest position across them is used.
                int lastItemPosition = getLastVisibleItem(lastVisibleItemPositions);

                int totalItemCount = staggeredGridLayoutManager.getItemCount();

                int visibleThreshold = 1;

                // isLoading blocks a second request while one is pending. Example: 20 items with
                // last visible position 19 gives 20 <= 20 and loads the next page; at position 18,
                // 20 <= 19 is false.
                if (!isLoading
                        && totalItemCount <= ((lastItemPosition) + visibleThreshold)) {

                    Log.d(TAG, "onScrolled: TotalItem : " + totalItemCount + " lastItem :" + lastItemPosition + " Visiblethresold :" + visibleThreshold);
                    Log.d(TAG, "onScrolled: << CALL NEXT PAGE SERVICE >>");
                    isLoading = true;
                    LoadMyPost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""), Current_page);
                }
            }
        });
        LoadAds();
    }

    private void LoadAds() {
        // Load Banner Add
        AdRequest adRequest;
        // In testing builds the request registers one fixed device as a test device; otherwise a
        // plain request is built.
        if (ApiParams.IS_TESTING) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        banner_adview.loadAd(adRequest);
    }

    private void LoadMyPost(String user_id, final int page) {
        if (!Constant.isOnline()) {
            // Offline, swiping is switched back on so the user can retry with another pull.
            mSwipeRefreshLayout.setEnabled(true);
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        } else {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // The page number is sent to the server as a string.
            final Call<VideoListingResponse> response = apiInterface.GetMyPost(user_id, "" + page);
            response.enqueue(new Callback<VideoListingResponse>() {
                @Override
                public void onResponse(Call<VideoListingResponse> call, Response<VideoListingResponse> response) {
                    // A reply for a page asked before a refresh is dropped; the answer to the
                    // current request turns swiping back on.
                    if (page != Current_page) return;
                    mSwipeRefreshLayout.setEnabled(true);
                    Log.e(TAG, "onResponse: " + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    try {
                        // Only status 1 counts as success; a missing body throws here and ends in
                        // the catch below.
                        if (response.body().getStatus() == 1) {
                            //Pagination
                            Log.d(TAG, "onScrolled: << PAGE :" + Current_page);
                            // The page advances before the items are added, so the next scroll
                            // request asks for the following page.
                            Current_page++;
                            isLoading = false;
                            postModelArrayList.addAll(response.body().getData());
                            // The empty panel depends on the whole accumulated list, so an empty
                            // later page keeps earlier posts visible.
                            if (postModelArrayList.size() == 0) {
                                relativeLayout_nodata.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout_nodata.setVisibility(View.GONE);
                            }
                            // The adapter is null on the first load and after a refresh; it is
                            // then created over the shared list with change animations off, and
                            // later pages only swap in the grown list.
                            if (homePostAdapter == null) {
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                                if (animator instanceof SimpleItemAnimator)
                                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                                homePostAdapter = new HomePostAdapter(postModelArrayList, activity, MyPostFragment.this);
                                recyclerView.setAdapter(homePostAdapter);
                            } else {
                                Log.e(TAG, "onCall: << CALL >>");
                                homePostAdapter.swap(postModelArrayList);
                            }
                        } else {
                            // A non-1 status leaves isLoading true, so scrolling requests nothing
                            // more until a refresh resets it.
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
                    // Current_page was not advanced, so clearing isLoading lets the next scroll
                    // retry the same page.
                    isLoading = false;
                    Constant.showSnackBar(getActivity(), "Server not responding!");
                }
            });
        }
    }

    /**
     * Returns the largest entry. The first entry seeds the maximum, so negative positions are
     * handled; an empty array returns 0. Example: [5, 7] gives 7.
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
            // Swipe stays disabled until page 1 answers, so a second pull can't start an
            // overlapping refresh.
            mSwipeRefreshLayout.setEnabled(false);
            // The spinner is hidden at once; the request itself runs in the background.
            mSwipeRefreshLayout.setRefreshing(false);
            // The list is cleared and the old adapter notified before it is dropped, so the grid
            // empties right away instead of showing stale posts.
            if (postModelArrayList != null && homePostAdapter != null) {
                postModelArrayList.clear();
                homePostAdapter.notifyDataSetChanged();
            }
            // With no adapter, the next successful reply builds a new one.
            homePostAdapter = null;
            // Setting isLoading keeps the scroll listener from requesting while page 1 is loading.
            isLoading = true;
            Current_page = 1;
            LoadMyPost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""), Current_page);
        } else {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }
    }

    @Override
    public void onImageclick(String video_id, String video_path, View v) {
        // PostDetailActivity receives the id under "video_id" and the path under "video_file".
        Intent i = new Intent(activity, PostDetailActivity.class);
        i.putExtra("video_id", video_id);
        i.putExtra("video_file", video_path);
        // The tapped view is the origin of the transition animation.
        ActivityTransitionLauncher.with(activity).from(v).launch(i);
    }

    @Override
    public void onUserThumbClick(String video_id, String Video_name) {

    }

    @Override
    public void onResume() {
        // The ad view is only looked up in onViewCreated, so it may still be null here.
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
            // The ad view is destroyed together with the fragment's view.
            banner_adview.destroy();
        }
        super.onDestroyView();
    }
}
