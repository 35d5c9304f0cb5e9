/*
 * Holds the Gson-mapped reply of the video detail call: a status code and message, one Data object
 * describing the video, its uploader and its counters, and a list of CommentItem entries. Each
 * JSON key is bound to a field by its @SerializedName, so a Java field can be renamed freely but
 * changing an annotation string breaks the mapping. The only logic lives in CommentItem:
 * getCreated turns the raw server timestamp into relative or reformatted text on every call, while
 * toString still prints the raw value.
 */
package com.priretra.video.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class VideoDetailResponse {

	/**
	 * A key missing from the JSON leaves int fields at 0 and object fields null, so callers must
	 * null-check data and comment before using them.
	 */
	@SerializedName("data")
	private Data data;

	@SerializedName("comment")
	private List<CommentItem> comment;

	@SerializedName("message")
	private String message;

	@SerializedName("status")
	private int status;

	public void setData(Data data){
		this.data = data;
	}

	public Data getData(){
		return data;
	}

	public void setComment(List<CommentItem> comment){
		this.comment = comment;
	}

	public List<CommentItem> getComment(){
		return comment;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	public void setStatus(int status){
		this.status = status;
	}

	public int getStatus(){
		return status;
	}

	@Override
 	public String toString(){
		return 
			"VideoDetailResponse{" + 
			"data = '" + data + '\'' + 
			",comment = '" + comment + '\'' + 
			",message = '" + message + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}

	
	/**
	 * Counts are ints that stay 0 when their key is absent. Ids, names, paths and the is_comment
	 * flag are kept as strings exactly as the server sent them.
	 */
	public class Data{

		@SerializedName("thumbnail")
		private String thumbnail;

		@SerializedName("total_like")
		private int totalLike;

		@SerializedName("like")
		private int like;

		@SerializedName("user_name")
		private String userName;

		@SerializedName("created")
		private String created;

		@SerializedName("user_profile")
		private String userProfile;

		@SerializedName("video")
		private String video;

		@SerializedName("total_download")
		private int totalDownload;

		@SerializedName("total_whatsappshare")
		private int totalWhatsappshare;

		@SerializedName("total_view")
		private int totalView;

		@SerializedName("name")
		private String name;

		@SerializedName("total_simple_share")
		private int totalSimpleShare;

		@SerializedName("id")
		private String id;

		/**
		 * Kept as text and never parsed here, so callers compare its string value. It uses the
		 * same key that Block_Comment sends.
		 */
		@SerializedName("is_comment")
		private String isComment;
		@SerializedName("user_id")
		private String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getIsComment() {
			return isComment;
		}

		public void setIsComment(String isComment) {
			this.isComment = isComment;
		}

		public void setThumbnail(String thumbnail){
			this.thumbnail = thumbnail;
		}

		public String getThumbnail(){
			return thumbnail;
		}

		public void setTotalLike(int totalLike){
			this.totalLike = totalLike;
		}

		public int getTotalLike(){
			return totalLike;
		}

		public void setLike(int like){
			this.like = like;
		}

		public int getLike(){
			return like;
		}

		public void setUserName(String userName){
			this.userName = userName;
		}

		public String getUserName(){
			return userName;
		}

		public void setCreated(String created){
			this.created = created;
		}

		public String getCreated(){
			return created;
		}

		public void setUserProfile(String userProfile){
			this.userProfile = userProfile;
		}

		public String getUserProfile(){
			return userProfile;
		}

		public void setVideo(String video){
			this.video = video;
		}

		public String getVideo(){
			return video;
		}

		public void setTotalDownload(int totalDownload){
			this.totalDownload = totalDownload;
		}

		public int getTotalDownload(){
			return totalDownload;
		}

		public void setTotalWhatsappshare(int totalWhatsappshare){
			this.totalWhatsappshare = totalWhatsappshare;
		}

		public int getTotalWhatsappshare(){
			return totalWhatsappshare;
		}

		public void setTotalView(int totalView){
			this.totalView = totalView;
		}

		public int getTotalView(){
			return totalView;
		}

		public void setName(String name){
			this.name = name;
		}

		public String getName(){
			return name;
		}

		public void setTotalSimpleShare(int totalSimpleShare){
			this.totalSimpleShare = totalSimpleShare;
		}

		public int getTotalSimpleShare(){
			return totalSimpleShare;
		}

		public void setId(String id){
			this.id = id;
		}

		public String getId(){
			return id;
		}

		@Override
	 	public String toString(){
			return 
				"Data{" + 
				"thumbnail = '" + thumbnail + '\'' + 
				",total_like = '" + totalLike + '\'' + 
				",like = '" + like + '\'' + 
				",user_name = '" + userName + '\'' + 
				",created = '" + created + '\'' + 
				",user_profile = '" + userProfile + '\'' + 
				",video = '" + video + '\'' + 
				",total_download = '" + totalDownload + '\'' + 
				",total_whatsappshare = '" + totalWhatsappshare + '\'' + 
				",total_view = '" + totalView + '\'' + 
				",name = '" + name + '\'' + 
				",total_simple_share = '" + totalSimpleShare + '\'' + 
				",id = '" + id + '\'' +
					",is_comment = '" + isComment + '\'' +
				"}";
			}
	}

	/**
	 * Being static, a CommentItem can be created on its own without a VideoDetailResponse
	 * instance, either by Gson or through the constructors below.
	 */
	public static class CommentItem {

		@SerializedName("user_name")
		private String userName;

		@SerializedName("created")
		private String created;

		@SerializedName("comment")
		private String comment;

		@SerializedName("id")
		private String id;

		@SerializedName("user_profile")
		private String userProfile;


		/**
		 * Leaves every field null. Gson can use this constructor and then fill the fields by
		 * reflection.
		 */
		public CommentItem() {
		}

		/**
		 * The id stays null. For getCreated to reformat it, created must be in the yyyy-MM-dd
		 * HH:mm:ss form.
		 */
		public CommentItem(String userName, String userProfile, String comment, String created) {
			this.userName = userName;
			this.userProfile = userProfile;
			this.comment = comment;
			this.created = created;
		}

		public void setUserName(String userName){
			this.userName = userName;
		}

		public String getUserName(){
			return userName;
		}

		public void setCreated(String created){
			this.created = created;
		}

		/**
		 * Returns the formatted text, not the stored value. The raw timestamp only comes back when
		 * parsing fails, or through toString.
		 */
		public String getCreated(){
			return getParsedDate();
		}

		// Relative age ("x hours ago") for recent comments, full date once a day or more old
		public String getParsedDate() {

			String strDate = "";
			// Logs at error level on every call, including each time a list row reads the date.
			Log.e("ContentValues", "getParsedDate: << CALLED >>"+this.created );
			// Read before parsing. The difference below is plain milliseconds between now and the
			// post time.
			long currTS = System.currentTimeMillis();
			SimpleDateFormat dfnew;
			// Parses with the default locale and the device's time zone. A server stamp written in
			// another zone therefore shifts the difference by that offset.
			SimpleDateFormat dfOld = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				// A null created makes parse throw, and the catch below handles that.
				long postTS = dfOld.parse(this.created).getTime();
				long diff = currTS - postTS;
				// Integer division truncates. 1 day 23 h gives days = 1 and takes the full-date
				// branch, while 23 h 59 m gives 0 and falls through to hours.
				int days = (int) (diff / DAY);
				if (days > 0) {
					// Same fields as the input pattern, but ordered time first and then
					// day-month-year.
					dfnew = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.getDefault());


					strDate = dfnew.format(dfOld.parse(this.created));
				} else {
					// Example: diff = 9,000,000 ms, and 9,000,000 / 3,600,000 = 2, so the result
					// is "2 hours ago".
					int hours = (int) (diff / HOUR);

					// Under an hour, the text drops to minutes, and under a minute to seconds.
					if (hours == 0) {
						int min = (int) (diff / MINUTE);

						if (min == 0) {
							// Example: diff = 45,000 ms gives "45 seconds ago". Anything under one
							// second reads "0 seconds ago".
							int sec = (int) (diff / SECOND);
							strDate = sec + " seconds ago";

						} else
							strDate = min + " minutes ago";

					} else
						strDate = hours + " hours ago";
				}

			} catch (Exception e) {
				// Any failure, whether a bad format or a null, falls back to the raw stored text.
				// A null created therefore comes back as null.
				e.printStackTrace();
				strDate = this.created;
			}
			return strDate;
		}
		/**
		 * Unit sizes in milliseconds. DAY is 86,400,000, which fits in an int, and dividing the
		 * long diff by these values is done in long arithmetic.
		 */
		private static final int SECOND = 1000;
		private static final int MINUTE = 60 * SECOND;
		private static final int HOUR = 60 * MINUTE;
		private static final int DAY = 24 * HOUR;
		public void setComment(String comment){
			this.comment = comment;
		}

		public String getComment(){
			return comment;
		}

		public void setId(String id){
			this.id = id;
		}

		public String getId(){
			return id;
		}

		public void setUserProfile(String userProfile){
			this.userProfile = userProfile;
		}

		public String getUserProfile(){
			return userProfile;
		}

		@Override
 		public String toString(){
			return 
				"CommentItem{" + 
				"user_name = '" + userName + '\'' + 
				",created = '" + created + '\'' + 
				",comment = '" + comment + '\'' + 
				",id = '" + id + '\'' + 
				",user_profile = '" + userProfile + '\'' + 
				"}";
			}
	}
}
