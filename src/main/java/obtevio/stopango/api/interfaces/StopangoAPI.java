/*
 * Retrofit interface for the backend's version 3 endpoints. Each method is asynchronous, returns
 * nothing and hands the parsed response or the error to the Callback passed last. Every request
 * except guest login sends the token as a query parameter.
 */
package obtevio.stopango.api.interfaces;

import retrofit.Callback;
import retrofit.http.EncodedPath;
import retrofit.http.EncodedQuery;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import obtevio.stopango.api.responseObjects.ConnectionResponseObject;
import obtevio.stopango.api.responseObjects.LocalitiesResponseObject;
import obtevio.stopango.api.responseObjects.LoginGuestResponseObject;
import obtevio.stopango.api.responseObjects.StopboardsResponseObject;

public interface StopangoAPI {

    /**
     * EncodedPath inserts lat and lon without URL encoding, so they must already be URL-safe; for
     * example, 50.08 and 14.42 give /v3/localities/50.08,14.42.
     */
    @GET("/v3/localities/{lat},{lon}")
    void getLocalities(@EncodedPath("lat") String lat, @EncodedPath("lon") String lon, @Query("token") String token,
                       Callback<LocalitiesResponseObject> callback);

    @GET("/v3/connections/{connectionID}/")
    void getConnections(@Path("connectionID") String connectionID, @Query("token") String token,
                        Callback<ConnectionResponseObject> callback);

    /**
     * Sends app_id and uuid in a form-encoded POST body, not as query parameters.
     */
    @FormUrlEncoded
	@POST("/v3/login/guest/")
    void login(@Field("app_id")String app_id, @Field("uuid")String uuid, Callback<LoginGuestResponseObject> callback);

    /**
     * ll is sent without encoding. The two four-argument overloads differ only by Integer skip
     * versus String q, so a bare null third argument is ambiguous and will not compile without a
     * cast.
     */
    @GET("/v3/stopboards")
    void getStopboards(@EncodedQuery("ll")String ll, @Query("token")String token, @Query("skip")Integer skip, Callback<StopboardsResponseObject> callback);

    @GET("/v3/stopboards")
    void getStopboards(@EncodedQuery("ll")String ll, @Query("token")String token, @Query("q")String names, Callback<StopboardsResponseObject> callback);

    @GET("/v3/stopboards")
    void getStopboards(@EncodedQuery("ids")String ids, @Query("token")String token, Callback<StopboardsResponseObject> callback);

    @GET("/v3/stopboards")
    void getNearbyStopboards(@EncodedQuery("ll")String ll, @Query("token")String token, Callback<StopboardsResponseObject> callback);
}
