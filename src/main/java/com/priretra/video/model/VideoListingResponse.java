/*
 * A list of videos. Gson fills the item list from "data" and a numeric status. Each item holds the
 * video's id, name, file and thumbnail, its uploader's id, name and picture, and a view count.
 */
package com.priretra.video.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoListingResponse {

	/**
	 * Null, not empty, when the reply has no "data" key.
	 */
	@SerializedName("data")
	private ArrayList<DataItem> data;

	@SerializedName("status")
	private int status;

	public ArrayList<DataItem> getData(){
		return data;
	}

	public int getStatus(){
		return status;
	}

	/**
	 * RelatedVideoResponse.VideoItem extends this class, so any field added here also appears in
	 * related-video items.
	 */
	public static class DataItem{

		@SerializedName("id")
		private String id;

		@SerializedName("name")
		private String name;

		@SerializedName("video")
		private String video;

		@SerializedName("thumbnail")
		private String thumbnail;

		@SerializedName("user_id")
		private String userId;

		@SerializedName("user_name")
		private String userName;

		@SerializedName("user_profile")
		private String userProfile;

		/**
		 * The only numeric item field; a missing key reads as 0.
		 */
		@SerializedName("total_view")
		private int totalView;

		public String getId(){
			return id;
		}

		public String getName(){
			return name;
		}

		public String getVideo(){
			return video;
		}

		public String getThumbnail(){
			return thumbnail;
		}

		public String getUserId(){
			return userId;
		}

		public String getUserName(){
			return userName;
		}

		public String getUserProfile(){
			return userProfile;
		}

		public int getTotalView(){
			return totalView;
		}
	}
}
