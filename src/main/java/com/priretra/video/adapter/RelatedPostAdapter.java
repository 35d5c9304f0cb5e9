/*
 * Shows related videos as rows with the uploader's avatar and name, a view count and a thumbnail,
 * and reports taps to the onClick listener given at construction. Binding follows the home post
 * rows: a circular avatar load with profile fallbacks, a thumbnail load with background fallbacks,
 * and three click handlers. Unlike the home adapter, it keeps a single view type. Its list grows
 * page by page through addNewPageToList, which either takes the first page as its list or appends
 * later pages with a ranged insert notification.
 */
package com.priretra.video.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.priretra.video.R;
import com.priretra.video.model.RelatedVideoResponse;

import java.util.ArrayList;

public class RelatedPostAdapter extends RecyclerView.Adapter<RelatedPostAdapter.ViewHolder> {

    /**
     * Held by reference. addNewPageToList may replace it with the first page's list or append into
     * it, and binding and counting read it directly.
     */
    private ArrayList<RelatedVideoResponse.VideoItem> dataList;
    private Activity activity;
    onClick listener;

    public RelatedPostAdapter(ArrayList<RelatedVideoResponse.VideoItem> dataList, Activity activity, onClick listener) {
        this.dataList = dataList;
        this.activity = activity;
        this.listener = listener;
        // Stable ids are positions (see getItemId), so an id follows a slot in the list, not a
        // particular video.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        if (dataList.size() > 0) {

            // The circular avatar options fall back to the profile drawable while loading and when
            // loading fails.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.placeholder(R.drawable.ic_profile_circle);
            requestOptions.error(R.drawable.ic_profile_circle);
            requestOptions.circleCrop();

            RequestOptions thumbOptions = new RequestOptions();
            thumbOptions.error(R.drawable.ic_background);
            // This targets requestOptions, so thumbnail loads through thumbOptions keep Glide's
            // default disk cache strategy.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            thumbOptions.placeholder(R.drawable.ic_background);

            holder.txt_username.setText(dataList.get(position).getName());
            holder.txt_viewer.setText(dataList.get(position).getTotalView() + "");

            if (!TextUtils.isEmpty(dataList.get(position).getUserProfile())) {
                Glide.with(activity).load(dataList.get(position).getUserProfile()).apply(requestOptions).into(holder.img_user);
            } else {
                holder.img_user.setImageResource(R.drawable.ic_profile_circle);
            }

            // The position is fixed at bind time, and the list is read when the tap happens, so
            // the callback gets whatever item is at that index then.
            holder.img_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageclick(dataList.get(position).getId(), dataList.get(position).getVideo(), v);
                }
            });

            // A thumbnail with no value shows the background drawable directly, and no Glide
            // request is started for it.
            if (!TextUtils.isEmpty(dataList.get(position).getThumbnail())) {
                Glide.with(activity).load(dataList.get(position).getThumbnail()).apply(thumbOptions).into(holder.img_thumb);
            } else {
                holder.img_thumb.setImageResource(R.drawable.ic_background);
            }

            // The avatar and the name both report the uploader's id and user name through
            // onUserThumbClick.
            holder.img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserThumbClick(dataList.get(position).getUserId(), dataList.get(position).getUserName());
                }
            });

            holder.txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserThumbClick(dataList.get(position).getUserId(), dataList.get(position).getUserName());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the four views and applies the regular font once for each created holder. A font
     * loading failure is printed and the default typeface is kept.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_username;
        TextView txt_viewer;
        ImageView img_user;
        ImageView img_thumb;

        ViewHolder(View itemView) {
            super(itemView);

            txt_username = itemView.findViewById(R.id.Txt_username);
            txt_viewer = itemView.findViewById(R.id.Txt_viewer);
            img_user = itemView.findViewById(R.id.Img_user);
            img_thumb = itemView.findViewById(R.id.Img_postthumb);

            try {
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/proximanovaregular.ttf");
                txt_username.setTypeface(typeface);
                txt_viewer.setTypeface(typeface);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface onClick {
        void onImageclick(String id, String videoUrl, View view);

        void onUserThumbClick(String userId, String userName);
    }

    /**
     * Adds one page of results. An empty adapter takes the page list itself as its list and
     * redraws everything. Otherwise the append is posted to recycler_home and announced as a
     * ranged insert. currentSize is read before posting, so the range starts where the old list
     * ended: with 10 items held and a page of 5, rows 10 to 14 are reported as inserted.
     */
    public void addNewPageToList(final ArrayList<RelatedVideoResponse.VideoItem> list, RecyclerView recycler_home) {
        if (dataList.isEmpty()) {
            dataList = list;
            notifyDataSetChanged();
        } else {
            final int currentSize = getItemCount();
            // Posting delays the change until the view's current work, such as a scroll callback,
            // has finished, since RecyclerView rejects adapter change notifications during it.
            recycler_home.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ContentValues", "run: " + dataList.size());
                    // The append and its notification run together inside the runnable, so the
                    // item count the RecyclerView sees does not get ahead of the changes it has
                    // been told about.
                    dataList.addAll(list);
                    notifyItemRangeInserted(currentSize, list.size());
                }
            });
        }
    }
}
