package com.priretra.video.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Related videos arrive under the key "video", with the fields of a listing item.
 */
public class RelatedVideoResponse {

	@SerializedName("video")
	private ArrayList<VideoItem> video;

	@SerializedName("status")
	private int status;

	public ArrayList<VideoItem> getVideo(){
		return video;
	}

	public int getStatus(){
		return status;
	}

	/**
	 * Adds no fields, so any field added to VideoListingResponse.DataItem appears in related
	 * videos too.
	 */
	public static class VideoItem extends VideoListingResponse.DataItem{
	}
}
