/*
 * Declares the app's HTTP calls for Retrofit. Each method maps to one POST endpoint under
 * index.php/api and returns an unstarted Call that the caller executes or enqueues; the JSON reply
 * is converted into the named response model. Form-encoded methods send plain text fields.
 * Multipart methods send part maps keyed by the ApiParams names, plus optional file parts. Several
 * unrelated actions share VideoFunctionResponse as their status reply.
 */
package com.priretra.video.network;

import com.priretra.video.model.AddCommentResponse;
import com.priretra.video.model.EditProfileResponse;
import com.priretra.video.model.GoogleRegiResponse;
import com.priretra.video.model.LoginResponse;
import com.priretra.video.model.RegistrationResponse;
import com.priretra.video.model.RelatedVideoResponse;
import com.priretra.video.model.SearchListResponse;
import com.priretra.video.model.VerifyOtpResponse;
import com.priretra.video.model.VideoDetailResponse;
import com.priretra.video.model.VideoFunctionResponse;
import com.priretra.video.model.VideoListingResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiInterface {


   /**
    * Both part maps become form-data parts. RequestBody values are sent as they are, while Integer
    * values go through the converter configured on the Retrofit instance.
    */
   @Multipart
    @POST("index.php/api/Registration")
    Call<RegistrationResponse> PerformRegistration(@PartMap HashMap<String, RequestBody> map, @PartMap HashMap<String, Integer> intmap);

    @FormUrlEncoded
    @POST("index.php/api/Login")
    Call<LoginResponse> PerformLogin(@Field("username") String username , @Field("password") String password , @Field("one_signal_token") String token);


    /**
     * video and thumb are prebuilt parts that carry their own part name, file name and body. vdo
     * adds the text fields alongside them.
     */
    @Multipart
    @POST("index.php/api/Video_add")
    Call<VideoFunctionResponse> UploadVideo(@Part MultipartBody.Part video, @Part MultipartBody.Part thumb,@PartMap HashMap<String, RequestBody> vdo);

    @Multipart
    @POST("index.php/api/Video_listing")
    Call<VideoListingResponse> PerformVideoListing(@PartMap HashMap<String , RequestBody> map);


    @Multipart
    @POST("index.php/api/Video_function")
    Call<VideoFunctionResponse> PerformVideoFunction(@PartMap HashMap<String , RequestBody> map);


    /**
     * part carries the profile image file, and the map carries the remaining profile fields.
     */
    @Multipart
    @POST("index.php/api/edit_profile")
    Call<EditProfileResponse> PerformEditProfile(@PartMap HashMap<String , RequestBody> map, @Part MultipartBody.Part part);


    /**
     * The page number is sent as text. This call, GetLikedPost, Get_SearchDetail and
     * GetUnApprovePost all return VideoListingResponse, so one list model can serve each screen.
     */
    @FormUrlEncoded
    @POST("index.php/api/My_video")
    Call<VideoListingResponse> GetMyPost(@Field("user_id") String user_id , @Field("page") String page);


    @FormUrlEncoded
    @POST("index.php/api/My_like")
    Call<VideoListingResponse> GetLikedPost(@Field("user_id") String user_id , @Field("page") String page);


    @FormUrlEncoded
    @POST("index.php/api/Related_videos")
    Call<RelatedVideoResponse> GetRelatedVideos(@Field("video_id") String video_id);


    @FormUrlEncoded
    @POST("index.php/api/Video_details")
    Call<VideoDetailResponse> GetVideoDetail(@Field("video_id") String video_id , @Field("user_id") String user_id);


    @Multipart
    @POST("index.php/api/Comment")
    Call<AddCommentResponse> Add_Comment(@PartMap HashMap<String , RequestBody> map);

    @FormUrlEncoded
    @POST("index.php/api/Video_suggestion")
    Call<SearchListResponse> Get_SearchList(@Field("name") String name);


    @FormUrlEncoded
    @POST("index.php/api/Video_search")
    Call<VideoListingResponse> Get_SearchDetail(@Field("name") String name , @Field("page") String page);

    @FormUrlEncoded
    @POST("index.php/api/Forget_password")
    Call<VideoFunctionResponse> Forgot_Password(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("index.php/api/Send_otp")
    Call<VideoFunctionResponse> Send_Otp(@Field("mobile") String mobile);


    @FormUrlEncoded
    @POST("index.php/api/Verify_otp")
    Call<VerifyOtpResponse> Verify_Otp(@Field("mobile") String mobile , @Field("otp") String otp);


    /**
     * is_comment goes out as text, the same key and type that Data.isComment reads back.
     */
    @FormUrlEncoded
    @POST("index.php/api/Comment_block")
    Call<VideoFunctionResponse> Block_Comment(@Field("user_id") String user_id , @Field("is_comment") String is_comment);

    @FormUrlEncoded
    @POST("index.php/api/Change_password")
    Call<VideoFunctionResponse> ChangePassword(@Field("user_id") String user_id , @Field("old_password") String old_password , @Field("new_password") String new_password);


    @FormUrlEncoded
    @POST("index.php/api/Feedback")
    Call<VideoFunctionResponse> SendFeedback(@Field("user_id") String user_id, @Field("subject") String subject , @Field("message") String message);


    @FormUrlEncoded
    @POST("index.php/api/Use_app")
    Call<VideoFunctionResponse> Total_Use(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("index.php/api/Unapprove_video")
    Call<VideoListingResponse> GetUnApprovePost(@Field("user_id") String user_id , @Field("page") String page);


    /**
     * Takes the same two-map shape as PerformRegistration but returns its own response model.
     */
    @Multipart
    @POST("index.php/api/Google_registration")
    Call<GoogleRegiResponse> PerformGoogleRegistration(@PartMap HashMap<String, RequestBody> map, @PartMap HashMap<String, Integer> intmap);




}
