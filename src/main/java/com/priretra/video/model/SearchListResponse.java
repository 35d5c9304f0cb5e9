package com.priretra.video.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Video_suggestion: the names of the videos that match what was typed.
 */
public class SearchListResponse {

	@SerializedName("data")
	private List<DataItem> data;

	@SerializedName("status")
	private int status;

	public List<DataItem> getData(){
		return data;
	}

	public int getStatus(){
		return status;
	}

	/**
	 * Only "name" is mapped; Gson ignores any other keys in each item.
	 */
	public static class DataItem{

		@SerializedName("name")
		private String name;

		public String getName(){
			return name;
		}
	}
}
