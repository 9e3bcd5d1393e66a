/*
 * Retrofit interface with one GET call; its relative path resolves against the base URL of the
 * Retrofit instance that creates it, and the arguments are sent as query parameters.
 */
package lib.app.mobile.disk.api;

import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The cloud disk's media API: the stream addresses of a stored audio or video file.
 */
public interface CloudMediaApi {

    @GET("api/clouddisk/media/info")
    Call<CloudMediaResponse> getMediaInfo(@Query("puid") String puid, @Query("fid") String fid,
                                          @Query("objectid") String objectId);
}
