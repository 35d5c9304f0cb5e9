/*
 * Gson fills these fields from the JSON keys named in each @SerializedName, not from the Java
 * field names. The reply is a message, a numeric status and a nested user record. Nothing here
 * sets or checks a value, and readers get each one only through its getter. A key absent from the
 * JSON leaves its field null, or 0 for status.
 */
package com.priretra.video.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user reply of Login. Registration, Google_registration, Verify_otp and edit_profile send the
 * same shape, so their responses extend this one.
 */
public class LoginResponse {

	@SerializedName("data")
	private Data data;

	@SerializedName("message")
	private String message;

	/**
	 * An int, unlike the text fields; a reply without this key reads as 0.
	 */
	@SerializedName("status")
	private int status;

	public Data getData(){
		return data;
	}

	public String getMessage(){
		return message;
	}

	public int getStatus(){
		return status;
	}

	/**
	 * The user record. Every field is a String, so numeric-looking values come back as text: the
	 * registration test expects getGender() to return "0", not 0.
	 */
	public static class Data{

		@SerializedName("id")
		private String id;

		@SerializedName("name")
		private String name;

		@SerializedName("mobile")
		private String mobile;

		@SerializedName("email")
		private String email;

		@SerializedName("gender")
		private String gender;

		@SerializedName("city")
		private String city;

		@SerializedName("image")
		private String image;

		@SerializedName("login_type")
		private String loginType;

		/**
		 * The three flag fields below are plain strings; any comparison against them must be done
		 * as text.
		 */
		@SerializedName("is_accept")
		private String isAccept;

		@SerializedName("is_verify")
		private String isVerify;

		@SerializedName("is_comment")
		private String isComment;

		public String getId(){
			return id;
		}

		public String getName(){
			return name;
		}

		public String getMobile(){
			return mobile;
		}

		public String getEmail(){
			return email;
		}

		public String getGender(){
			return gender;
		}

		public String getCity(){
			return city;
		}

		public String getImage(){
			return image;
		}

		public String getLoginType(){
			return loginType;
		}

		public String getIsAccept(){
			return isAccept;
		}

		public String getIsVerify(){
			return isVerify;
		}

		public String getIsComment(){
			return isComment;
		}
	}
}
