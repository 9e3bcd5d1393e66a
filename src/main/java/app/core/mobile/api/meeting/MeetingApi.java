/*
 * Requests a meeting room's information as a raw string payload and hands the LiveData result to
 * the caller's observer, tied to the given lifecycle owner.
 */
package app.core.mobile.api.meeting;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;

import app.study.api.host.ApiHosts;
import app.study.core.network.Resource;
import base.study.common.net.ApiClient;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The meeting (online lesson) room's information: creator, invite code, class, tokens, heartbeat URLs. */
public class MeetingApi {
    interface Service {
        @GET("api/v1/meeting/room")
        LiveData<Resource<TData<String>>> loadRoomInfo(@Query("uuid") String uuid, @Query("classid") String classId, @Query("channel") String channel);
    }

    public static void loadRoomInfo(LifecycleOwner owner, String uuid, String classId, String channel, Observer<Resource<TData<String>>> observer) {
        // A new service proxy is built per call; observe(owner, …) delivers only while the owner
        // is active and stops once it is destroyed.
        ApiClient.builder(ApiHosts.HOST).create(Service.class).loadRoomInfo(uuid, classId, channel).observe(owner, observer);
    }
}
