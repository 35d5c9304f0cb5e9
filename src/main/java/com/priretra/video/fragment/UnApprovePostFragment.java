/*
 * Shows the current user's posts in a two-column grid, loading them page by page from the
 * GetUnApprovePost service and appending every page to one list that the adapter shares.
 * onViewCreated asks for page 1 and adds a scroll listener that asks for the page held in
 * Current_page once the last visible position reaches the end while isLoading is false. The
 * response callback then advances Current_page, clears isLoading, appends the data and creates or
 * swaps the adapter. Pull-to-refresh clears the list, drops the adapter, resets the page to 1 and
 * reloads, with the swipe control disabled until that load answers. The banner ad follows the
 * fragment's resume, pause and view-destroy calls.
 */
package com.priretra.video.fragment;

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
import com.priretra.video.MainActivity;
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
 * Serves as the adapter's click listener, through the instance passed to HomePostAdapter, and as
 * the swipe layout's refresh listener.
 */
public class UnApprovePostFragment extends Fragment implements
        HomePostAdapter.onClick, SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private AdView banner_adview;
    private NewRefresh mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayout_nodata;

    /**
     * One list instance for the fragment's life: the adapter is built on it, swap is handed the
     * same object, and onRefresh clears it in place rather than replacing it.
     */
    private ArrayList<VideoListingResponse.DataItem> postModelArrayList = new ArrayList<>();
    private HomePostAdapter homePostAdapter;

    private MainActivity activity;
    /**
     * Next page to request; it rises only after a status-1 reply and goes back to 1 in onRefresh,
     * so a failed or rejected page is asked for again rather than skipped.
     */
    private int Current_page = 1;
    /**
     * Starts true so scrolling cannot request a page before the first response arrives; it only
     * turns false after a successful page or a failure, which also blocks further paging once the
     * server stops returning status 1.
     */
    private boolean isLoading = true;


    public static final UnApprovePostFragment newInstance() {
        return new UnApprovePostFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is detached from its old parent before
        // inflating again; if inflating throws InflateException, that earlier view is returned
        // instead.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_unapprove, container, false);
        } catch (InflateException e) {
        /* view is already there, just return view as it is */
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeLayout_nodata=(RelativeLayout)view.findViewById(R.id.Relative_nodata);

        mSwipeRefreshLayout = (NewRefresh) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.Recycler_post);
        banner_adview=(AdView)view.findViewById(R.id.adView_banner);

        final NpaGridLayoutManager staggeredGridLayoutManager = new NpaGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // An adapter kept from an earlier view goes on the new RecyclerView.
        recyclerView.setAdapter(homePostAdapter);

        // First load, page 1, with the user id read from shared preferences, defaulting to an
        // empty string.
        if(Constant.isOnline()) {
            LoadUnApprovePost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""),Current_page);
        } else {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Returns one last-visible position per span, two here, and the largest one marks
                // the lowest item on screen.
                int[] lastVisibleItemPosition = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                int lastVisibleItem = getLastVisibleItem(lastVisibleItemPosition);
                int totalItemCount = staggeredGridLayoutManager.getItemCount();

                // Example: with 10 items and last visible position 9, 10 <= 10 holds and the next
                // page is requested; isLoading goes true first so further scroll events fire no
                // duplicate request.
                if (!isLoading && (totalItemCount <= (lastVisibleItem + 1))) {
                    Log.d(TAG, "onScrolled: TotalItem : "+totalItemCount+" lastItem :"+lastVisibleItem+" Visiblethresold :1");
                    Log.d(TAG, "onScrolled: << CALL NEXT PAGE SERVICE >>");
                    isLoading = true;
                    LoadUnApprovePost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""),Current_page);
                }
            }
        });

        LoadAds();
    }

    private void LoadAds() {
        AdRequest adRequest;
        // In testing mode the request registers a test device id; otherwise it is a plain request.
        if(ApiParams.IS_TESTING) {
            adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        } else {
            adRequest=new AdRequest.Builder().build();
        }
        banner_adview.loadAd(adRequest);
    }

    private void LoadUnApprovePost(String user_id, final int current_page) {
        // Re-enables pull-to-refresh, which onRefresh disables while a reload is in flight, once
        // that reload answers.
        if (!Constant.isOnline()) {
            mSwipeRefreshLayout.setEnabled(true);
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        } else {

            // A new service proxy is created on each load.
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // The page number is sent as a string.
            Call<VideoListingResponse> response = apiInterface.GetUnApprovePost(user_id,"" + current_page);

            response.enqueue(new Callback<VideoListingResponse>() {
                @Override
                public void onResponse(Call<VideoListingResponse> call, Response<VideoListingResponse> response) {
                    // A reply for a page asked before a refresh is dropped.
                    if (current_page != Current_page) return;
                    mSwipeRefreshLayout.setEnabled(true);
                    Log.e(TAG, "onResponse: " +
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    try {
                        // A null body throws inside this try and ends in the "Problem Fetch Data!"
                        // snackbar, with isLoading left as it was.
                        if (response.body().getStatus()==1) {
                            Log.d(TAG, "onScrolled: << PAGE :"+Current_page);
                            // Example: after page 1 succeeds Current_page becomes 2, which the
                            // next scroll-triggered call sends.
                            Current_page++;
                            isLoading = false;

                            postModelArrayList.addAll(response.body().getData());
                            // Tests the whole accumulated list, so the no-data layout shows only
                            // when every page so far was empty, not when just the latest page was.
                            if (postModelArrayList.size() == 0) {
                                relativeLayout_nodata.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout_nodata.setVisibility(View.GONE);
                            }

                            // Null after startup or onRefresh, so the page-1 reply builds the
                            // adapter; fixed size and disabled change animations are set once here
                            // along with it.
                            if (homePostAdapter == null) {
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                                if (animator instanceof SimpleItemAnimator) {
                                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                                }
                                homePostAdapter = new HomePostAdapter(postModelArrayList, activity, UnApprovePostFragment.this);
                                recyclerView.setAdapter(homePostAdapter);
                            } else {
                                // Later pages hand the same, now longer, list to swap.
                                homePostAdapter.swap(postModelArrayList);
                            }
                        } else {
                            // Any status other than 1 keeps isLoading true, so scrolling asks for
                            // no more pages until onRefresh resets it.
                            isLoading = true;
                            Log.d(TAG, "onScrolled: << PAGE :"+Current_page);
                        }
                    } catch (Exception e) {
                        Constant.showSnackBar(activity, "Problem Fetch Data!");
                    }
                }

                @Override
                public void onFailure(Call<VideoListingResponse> call, Throwable t) {
                    Log.d(TAG, "onFailure: ");
                    mSwipeRefreshLayout.setEnabled(true);
                    // Clearing isLoading lets the next scroll to the end retry the same
                    // Current_page.
                    isLoading = false;
                    Constant.showSnackBar(activity, "Server not responding!");
                }
            });
        }
    }


    /**
     * Returns the largest entry, for example {7, 9} gives 9; an empty array gives 0.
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
            mSwipeRefreshLayout.setEnabled(false);
            // The spinner is hidden at once; disabling the layout is what blocks another pull
            // until the reload answers.
            mSwipeRefreshLayout.setRefreshing(false);
            if(postModelArrayList != null && homePostAdapter != null) {
                postModelArrayList.clear();
                homePostAdapter.notifyDataSetChanged();
            }
            // Dropping the adapter makes the page-1 reply build a fresh one, and isLoading true
            // keeps the scroll listener from paging in between.
            homePostAdapter=null;
            isLoading = true;
            // Reset before the call so the reply's page check matches page 1.
            Current_page = 1;
            LoadUnApprovePost(SharedPreferenceUtil.getString(ApiParams.USER_ID, ""),Current_page);
        } else {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }
    }

    @Override
    public void onImageclick(String video_id, String video_path, View v) {
        // Unapproved posts are not played; a tap only shows this message.
        Constant.showSnackBar(activity,"Video Play after Approved!");
    }

    @Override
    public void onUserThumbClick(String video_id, String Video_name) {
    }

    @Override
    public void onResume() {
        // The null check covers a resume before onViewCreated has found the ad view.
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
        // The ad is destroyed with the view because the view holds it; a later onCreateView finds
        // a new one.
        if (banner_adview != null) {
            banner_adview.destroy();
        }
        super.onDestroyView();
    }
}
