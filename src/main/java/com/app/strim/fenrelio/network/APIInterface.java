/*
 * Declares the Retrofit endpoints for login, password recovery and password change, each answered
 * as a TransactionResult. login and changePassword send form-encoded body fields, while forgot
 * sends its values as URL query parameters on a POST with no body.
 */
package com.app.strim.fenrelio.network;

import com.app.strim.fenrelio.entity.TransactionResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIInterface {

  @FormUrlEncoded
  @POST("rest/login_new" )
  Call<TransactionResult> login(@Field("login") String username,
                                @Field("password") String password,
                                @Field("imei") String imei,
                                @Field("gcmtoken") String gcmToken,
                                @Field("latitude") Double lat,
                                @Field("longitude") Double lng,
                                @Field("version") String version,
                                @Field("lang") String lang);

  @POST("rest/forgot")
  Call<TransactionResult> forgot(@Query("login") String email,
                                 @Query("officeId") Long officeId,
                                 @Query("lang") String lang);

  @FormUrlEncoded
  @POST("rest/change_password")
  Call<TransactionResult> changePassword(@Field("userId") Long userId,
                                                 @Field("oldPass") String oldPass,
                                                 @Field("newPass") String newPass);

}
