/*
 * Shows video posts as rows with the uploader's avatar and name, a view count and a thumbnail, and
 * reports taps to the onClick listener passed in. Each bind builds two Glide option sets: a
 * circular one with profile fallbacks for the avatar and one with background fallbacks for the
 * thumbnail. It also sets three click handlers. Each position is its own view type and its own
 * stable id. The list is held by reference; swap replaces it and clear empties it in place, and
 * each is followed by a full refresh.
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
import com.priretra.video.model.VideoListingResponse;

import java.util.ArrayList;

public class HomePostAdapter extends RecyclerView.Adapter<HomePostAdapter.ViewHolder> {

    private ArrayList<VideoListingResponse.DataItem> dataList;
    private Activity activity;
    /**
     * Gets thumbnail taps with the item's id and getVideo value, and avatar or name taps with the
     * uploader's id and user name.
     */
    onClick listener;

    public HomePostAdapter(ArrayList<VideoListingResponse.DataItem> dataList, Activity activity, onClick listener) {
        this.dataList = dataList;
        this.activity = activity;
        this.listener = listener;
        // getItemId returns the position, so a stable id names a slot in the list rather than a
        // particular post.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        if (dataList.size() > 0) {

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.placeholder(R.drawable.ic_profile_circle);
            requestOptions.error(R.drawable.ic_profile_circle);
            requestOptions.circleCrop();

            // Thumbnails show the background drawable while loading and on failure, and they get
            // no circle crop.
            RequestOptions thumbOptions = new RequestOptions();
            thumbOptions.error(R.drawable.ic_background);
            // This call sets requestOptions again, not thumbOptions. Thumbnails use Glide's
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

            // The handler keeps the position it was bound with and reads the list only when
            // tapped, so it reports whatever item is at that index at that moment.
            holder.img_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageclick(dataList.get(position).getId(), dataList.get(position).getVideo(), v);
                }
            });

            if (!TextUtils.isEmpty(dataList.get(position).getThumbnail())) {
                Glide.with(activity).load(dataList.get(position).getThumbnail()).apply(thumbOptions).into(holder.img_thumb);
            } else {
                holder.img_thumb.setImageResource(R.drawable.ic_background);
            }


            // The avatar and the name both report the same uploader through onUserThumbClick.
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
        // Returns zero when no list is held, so the RecyclerView draws no rows.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Returning the position gives each row its own view type. The recycled pool then hands a
     * holder back only to the position it was made for, and onCreateViewHolder runs once for each
     * new position shown.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Finds the four views and applies the regular font to both text views once for each created
     * holder. If the font fails to load, the exception is printed and the default typeface stays.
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


    /**
     * Tap callbacks. The view passed to onImageclick is the thumbnail the user tapped.
     */
    public interface onClick {
        void onImageclick(String id, String videoUrl, View view);

        void onUserThumbClick(String userId, String userName);
    }

    /**
     * An incoming null or empty list is ignored, so this can never empty the adapter; use clear()
     * for that.
     */
    public void swap(ArrayList<VideoListingResponse.DataItem> datas) {
        // In either branch the incoming list becomes the held list by reference, so later changes
        // the caller makes to it appear after the next notify.
        if (datas == null || datas.size() == 0)
            return;
        if (dataList != null && dataList.size() != 0) {
            dataList = datas;
            Log.e("ContentValues", "swap1: " + datas.size());
            Log.e("ContentValues", "swap2: " + dataList.size());
            // The old size is unknown here (callers grow the same list), so every row is redone.
            notifyDataSetChanged();
        } else {
            dataList = datas;
            notifyDataSetChanged();
        }

    }

    /**
     * Empties the held list in place. That list is the caller's object from the constructor or the
     * last swap, so the caller's list is emptied too. A list must be held when this is called.
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }
}
