/*
 * Shows a two-column grid of videos, loaded page by page from either the general listing or a name
 * search, with swipe-to-refresh and a banner ad. Current_page, isLoading and searchName are the
 * shared state. The scroll listener asks for the next page when the last item shows, and
 * LoadVideos fetches Current_page from whichever source searchName selects. onRefresh resets the
 * list and the page, so a new feed or search starts from page 1.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kogitune.activity_transition.ActivityTransitionLauncher;
import com.priretra.video.MainActivity;
import com.priretra.video.PostDetailActivity;
import com.priretra.video.R;
import com.priretra.video.adapter.HomePostAdapter;
import com.priretra.video.model.SearchListResponse;
import com.priretra.video.model.VideoListingResponse;
import com.priretra.video.network.ApiClient;
import com.priretra.video.network.ApiInterface;
import com.priretra.video.network.ApiParams;
import com.priretra.video.utils.Constant;
import com.priretra.video.utils.NewRefresh;
import com.priretra.video.utils.NpaGridLayoutManager;
import com.priretra.video.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The feed of approved videos, paged like MyPostFragment, with a search box: typing offers the
 * names Get_SearchList returns, searching lists Get_SearchDetail's pages in the same grid.
 */
public class HomeFragment extends Fragment implements HomePostAdapter.onClick, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    /**
     * Cast in onCreate, so this fragment works only inside MainActivity.
     */
    private MainActivity activity;
    private NewRefresh mSwipeRefreshLayout;
    private AutoCompleteTextView edt_search;
    private ArrayList<VideoListingResponse.DataItem> postModelArrayList = new ArrayList<>();
    private HomePostAdapter homePostAdapter;
    /**
     * The next page to request, starting at 1; it advances only after a successful page.
     */
    private int Current_page = 1;
    private AdView banner_adview;
    private RelativeLayout relativeLayout_nodata;
    /**
     * Starts true so scrolling cannot ask for more before the first page arrives. It becomes true
     * again after a status other than 1, which stops paging.
     */
    private boolean isLoading = true;
    // Empty: the feed; else the name being searched.
    private String searchName = "";

    public static final HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        relativeLayout_nodata = (RelativeLayout) view.findViewById(R.id.Relative_nodata);
        mSwipeRefreshLayout = (NewRefresh) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.Recycler_post);
        banner_adview = (AdView) view.findViewById(R.id.adView_banner);
        edt_search = (AutoCompleteTextView) view.findViewById(R.id.Edt_search);
        // Two columns, so findLastVisibleItemPositions returns one position per column.
        final StaggeredGridLayoutManager layoutManager = new NpaGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the largest of the per-column last positions. With 20 items, a last
                // position of 19 meets itemCount <= last + 1 and loads the next page. isLoading is
                // set first so further scroll events do not repeat the request.
                int last = 0;
                for (int position : layoutManager.findLastVisibleItemPositions(null)) {
                    last = Math.max(last, position);
                }
                if (!isLoading && layoutManager.getItemCount() <= last + 1) {
                    isLoading = true;
                    LoadVideos();
                }
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change that leaves text fetches suggestions. Clearing the box after a
                // search returns to the general feed, while clearing it with no search active does
                // nothing.
                if (s.length() > 0) {
                    LoadSuggestions(s.toString());
                } else if (!searchName.isEmpty()) {
                    Search("");
                }
            }
        });
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled; other actions pass on to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        edt_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Search(parent.getItemAtPosition(position).toString());
            }
        });
        // When offline, the first page is not requested until a refresh; the ad loads either way.
        if (Constant.isOnline()) {
            LoadVideos();
        } else {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
        }
        banner_adview.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Any search, including the empty one that restores the feed, restarts from page 1 through
     * onRefresh.
     */
    private void Search(String name) {
        searchName = name;
        onRefresh();
    }

    private void LoadSuggestions(String name) {
        if (!Constant.isOnline()) {
            return;
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.Get_SearchList(name).enqueue(new Callback<SearchListResponse>() {
            @Override
            public void onResponse(Call<SearchListResponse> call, Response<SearchListResponse> response) {
                // getContext is null once the fragment is detached, so a late reply is dropped
                // instead of building an adapter.
                if (response.body() == null || response.body().getStatus() != 1 || getContext() == null) {
                    return;
                }
                ArrayList<String> names = new ArrayList<>();
                for (SearchListResponse.DataItem item : response.body().getData()) {
                    names.add(item.getName());
                }
                // A new adapter is set for each reply, and the dropdown opens only while the box
                // has focus.
                edt_search.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, names));
                if (edt_search.hasFocus()) {
                    edt_search.showDropDown();
                }
            }

            @Override
            public void onFailure(Call<SearchListResponse> call, Throwable t) {
            }
        });
    }

    private void LoadVideos() {
        if (!Constant.isOnline()) {
            // Re-enables pull-to-refresh, which onRefresh disabled, so the user can retry.
            mSwipeRefreshLayout.setEnabled(true);
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
            return;
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<VideoListingResponse> call;
        // The page is captured so the callback can tell whether Current_page has moved since the
        // request was sent.
        final int page = Current_page;
        // An empty searchName calls the listing endpoint with the user id. Otherwise the search
        // endpoint gets the name and the page as plain strings.
        if (searchName.isEmpty()) {
            HashMap<String, RequestBody> params = new HashMap<>();
            params.put(ApiParams.USER_ID, getRBofText(SharedPreferenceUtil.getString(ApiParams.USER_ID, "")));
            params.put(ApiParams.PAGE, getRBofText("" + Current_page));
            call = apiInterface.PerformVideoListing(params);
        } else {
            call = apiInterface.Get_SearchDetail(searchName, "" + Current_page);
        }
        call.enqueue(new Callback<VideoListingResponse>() {
            @Override
            public void onResponse(Call<VideoListingResponse> call, Response<VideoListingResponse> response) {
                // Drops a reply whose page no longer matches; for example, a page-3 request
                // answered after a refresh reset Current_page to 1.
                if (page != Current_page) return;
                mSwipeRefreshLayout.setEnabled(true);
                try {
                    if (response.body().getStatus() == 1) {
                        Current_page++;
                        isLoading = false;
                        postModelArrayList.addAll(response.body().getData());
                        relativeLayout_nodata.setVisibility(postModelArrayList.size() == 0 ? View.VISIBLE : View.GONE);
                        // The first page after a refresh, when the adapter was set to null, builds
                        // a new adapter. Later pages call swap on the existing adapter with the
                        // same list.
                        if (homePostAdapter == null) {
                            recyclerView.setHasFixedSize(true);
                            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                            if (animator instanceof SimpleItemAnimator)
                                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                            homePostAdapter = new HomePostAdapter(postModelArrayList, activity, HomeFragment.this);
                            recyclerView.setAdapter(homePostAdapter);
                        } else {
                            homePostAdapter.swap(postModelArrayList);
                        }
                    } else {
                        // A status other than 1 is treated as the end of the list, and paging
                        // stays blocked until a refresh.
                        isLoading = true;
                    }
                } catch (Exception e) {
                    Constant.showSnackBar(activity, "Problem Fetch Data!");
                }
            }

            @Override
            public void onFailure(Call<VideoListingResponse> call, Throwable t) {
                mSwipeRefreshLayout.setEnabled(true);
                // Unlike a status other than 1, a failure clears isLoading, so the next scroll
                // tries the same page again.
                isLoading = false;
                Constant.showSnackBar(activity, "Server not responding!");
            }
        });
    }

    private RequestBody getRBofText(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    @Override
    public void onRefresh() {
        if (!Constant.isOnline()) {
            Constant.showSnackBar(activity, "Please Check Internet Connection!");
            return;
        }
        // Pull-to-refresh stays disabled until the next page reply or failure, and the spinner is
        // hidden at once.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(false);
        if (homePostAdapter != null) {
            // The adapter is told about the cleared list before it is dropped, so the grid empties
            // right away.
            postModelArrayList.clear();
            homePostAdapter.notifyDataSetChanged();
        }
        homePostAdapter = null;
        isLoading = true;
        Current_page = 1;
        LoadVideos();
    }

    @Override
    public void onImageclick(String video_id, String video_path, View v) {
        Intent i = new Intent(activity, PostDetailActivity.class);
        i.putExtra("video_id", video_id);
        i.putExtra("video_file", video_path);
        ActivityTransitionLauncher.with(activity).from(v).launch(i);
    }

    @Override
    public void onUserThumbClick(String video_id, String Video_name) {
    }

    @Override
    public void onResume() {
        // The banner ad follows the fragment lifecycle and is destroyed along with the view that
        // holds it.
        banner_adview.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        banner_adview.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        banner_adview.destroy();
        super.onDestroyView();
    }
}
