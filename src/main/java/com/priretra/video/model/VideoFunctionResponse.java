/*
 * Plain reply to a video action: a server message and a numeric status. AddCommentResponse extends
 * it without adding anything.
 */
package com.priretra.video.model;

import com.google.gson.annotations.SerializedName;

public class VideoFunctionResponse {

	@SerializedName("message")
	private String message;

	@SerializedName("status")
	private int status;

	public String getMessage(){
		return message;
	}

	public int getStatus(){
		return status;
	}
}
