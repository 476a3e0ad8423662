/*
 * Declares the server's HTTP endpoints as suspend calls that each return an ApiRes envelope. POSTs
 * send form-encoded fields and GETs send query parameters. Callers wrap them in safe, which turns
 * any thrown error into a failed ApiRes.
 */
package com.pelvabex.app

import com.google.gson.JsonObject
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface Api {
    /**
     * Sends the single form field x and leaves the reply payload as a raw JsonObject for the
     * caller to read.
     */
    @FormUrlEncoded @POST("trial.php") suspend fun trial(@Field("x") x: String): ApiRes<JsonObject>
    @FormUrlEncoded @POST("login.php")
    suspend fun login(@Field("mobile") m: String, @Field("password") p: String): ApiRes<User>
    @FormUrlEncoded @POST("register.php")
    suspend fun register(@Field("name") n: String, @Field("mobile") m: String, @Field("email") e: String, @Field("password") p: String): ApiRes<User>
    @FormUrlEncoded @POST("send_otp.php")
    suspend fun sendOtp(@Field("email") email: String): ApiRes<String>
    @FormUrlEncoded @POST("verify_otp.php")
    suspend fun verifyOtp(@Field("email") email: String, @Field("otp") otp: String): ApiRes<String>
    @FormUrlEncoded @POST("change_password.php")
    suspend fun changePassword(@Field("old") old: String, @Field("new") newPassword: String): ApiRes<String>
    @GET("dashboard.php") suspend fun dashboard(): ApiRes<Dash>
    @GET("settings.php") suspend fun settings(): ApiRes<JsonObject>
    /**
     * Uses the same path as settings but with POST. Every map entry becomes its own form field, so
     * the keys must match what the server reads.
     */
    @FormUrlEncoded @POST("settings.php") suspend fun saveSettings(@FieldMap f: Map<String, String>): ApiRes<String>
    @GET("plans.php") suspend fun plans(): ApiRes<JsonObject>
    /**
     * Shares balance.php with saveBalance, and the two calls differ only by HTTP method.
     */
    @GET("balance.php") suspend fun balances(): ApiRes<List<JsonObject>>
    @FormUrlEncoded @POST("fcm_token.php") suspend fun fcm(@Field("token") t: String): ApiRes<String>
    @FormUrlEncoded @POST("notify_test.php") suspend fun notifyTest(@Field("x") x: String): ApiRes<String>
    @FormUrlEncoded @POST("balance.php") suspend fun saveBalance(@Field("day") d: String, @Field("past") past: String, @Field("today") today: String): ApiRes<String>
    @GET("customer_profile.php") suspend fun customerProfile(@Query("mobile") mobile: String): ApiRes<JsonObject>
    @GET("report.php") suspend fun report(@Query("month") month: String): ApiRes<JsonObject>
    @FormUrlEncoded @POST("profile.php") suspend fun saveProfile(@Field("name") n: String, @Field("email") e: String): ApiRes<JsonObject>
    @FormUrlEncoded @POST("pay_create.php") suspend fun payCreate(@Field("plan") plan: String, @Field("days") days: Int): ApiRes<JsonObject>
    @FormUrlEncoded @POST("pay_verify.php") suspend fun payVerify(@Field("order_id") oid: String): ApiRes<JsonObject>

    // Khata
    @GET("khata.php") suspend fun khataList(@Query("op") op: String): ApiRes<JsonObject>
    /**
     * Differs from khataList only by the added id query parameter.
     */
    @GET("khata.php") suspend fun khataEntries(@Query("op") op: String, @Query("id") id: String): ApiRes<JsonObject>
    /**
     * Sends the action field alongside the map's entries, so a map key named action would add a
     * second field with that name.
     */
    @FormUrlEncoded @POST("khata.php") suspend fun khataAct(@Field("action") action: String, @FieldMap f: Map<String, String>): ApiRes<JsonObject>

    // Generic CRUD + history
    @FormUrlEncoded @POST("crud.php") suspend fun act(@Field("t") t: String, @Field("action") a: String, @FieldMap f: Map<String, String>): ApiRes<JsonObject>
    /**
     * All five query values are non-null strings, so Retrofit always sends each one, with an empty
     * value when it is unused.
     */
    @GET("crud.php") suspend fun list(@Query("t") t: String, @Query("q") q: String, @Query("status") status: String, @Query("from") from: String, @Query("to") to: String): ApiRes<List<JsonObject>>
    /**
     * Shares the crud.php path with list but sends id and op instead of the filters.
     */
    @GET("crud.php") suspend fun history(@Query("t") t: String, @Query("id") id: String, @Query("op") op: String): ApiRes<List<JsonObject>>
}
