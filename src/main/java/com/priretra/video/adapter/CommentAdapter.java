/*
 * Shows comment items in a RecyclerView, one row for each element of the list given at
 * construction. Each holder finds its views and sets its fonts once when it is created. Each bind
 * then fills in the user name, the comment text and a circular avatar loaded through Glide. The
 * list is held by reference, so the rows follow whatever the caller puts in it once the adapter is
 * notified.
 */
package com.priretra.video.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.priretra.video.R;
import com.priretra.video.model.VideoDetailResponse;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * Kept as the caller's list object, not copied. getItemCount reads its size directly, so it
     * must be non-null before the RecyclerView asks for a count.
     */
    private List<VideoDetailResponse.CommentItem> dataList;

    /**
     * Serves as Glide's request owner, tying avatar loads to this activity, and as the source of
     * the font assets.
     */
    private Activity activity;

    public CommentAdapter(List<VideoDetailResponse.CommentItem> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A comment without a profile URL gets the plain avatar, and any load still running for the
     * row's earlier comment is cleared first.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A fresh options object is built on every bind and is used only for the avatar load.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.circleCrop();

        holder.txt_username.setText(dataList.get(position).getUserName());
        holder.txt_comment.setText(dataList.get(position).getComment());

        // TextUtils.isEmpty counts both null and zero-length values as missing, so either one
        // takes the fallback branch.
        if (!TextUtils.isEmpty(dataList.get(position).getUserProfile())) {
            Glide.with(activity).load(dataList.get(position).getUserProfile()).apply(requestOptions).into(holder.img_user);
        } else {
            // Without this clear, a request started for this holder's previous comment could
            // finish later and replace the fallback drawable set next.
            Glide.with(activity).clear(holder.img_user);
            holder.img_user.setImageResource(R.drawable.ic_profile_circle);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_username;
        TextView txt_time;
        EmojiconTextView txt_comment;
        ImageView img_user;

        ViewHolder(View itemView) {
            super(itemView);

            txt_username = itemView.findViewById(R.id.Txt_userName);
            txt_comment = itemView.findViewById(R.id.Txt_comment);
            txt_comment.setUseSystemDefault(true);
            img_user = itemView.findViewById(R.id.Img_user);

            setViewTypeface();

        }

        /**
         * Runs once for each created holder, not on every bind. If either asset fails to load, the
         * exception is printed and both views keep their default typeface.
         */
        private void setViewTypeface() {
            try {
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/proximanovaregular.ttf");
                Typeface typeface_bold = Typeface.createFromAsset(activity.getAssets(), "fonts/proximanovasemibold.ttf");

                txt_username.setTypeface(typeface_bold);
                txt_comment.setTypeface(typeface);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
