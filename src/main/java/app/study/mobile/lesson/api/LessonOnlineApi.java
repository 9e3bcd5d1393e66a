/*
 * Declares lesson endpoints with Retrofit and wraps them in static methods. Each call builds a
 * service on the shared API host and gets back a LiveData of Resource. Methods that take an
 * Observer attach it with observeForever, while strikeVoice and strikeMeeting discard the returned
 * LiveData.
 */
package app.study.mobile.lesson.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;

import app.study.api.host.ApiHosts;
import app.study.core.network.Resource;
import base.study.common.net.ApiClient;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The online lesson's own requests: heartbeats, kicking a member, the lesson's state. Each goes out at once. */
public class LessonOnlineApi {
    /**
     * Paths are relative to ApiHosts.HOST, and each parameter becomes a query value under the name
     * in its annotation.
     */
    interface Service {
        @GET("api/v1/meeting/stickShare")
        LiveData<Resource<TData<ContactPersonInfo>>> stickShareScreen(@Query("shareUid") String shareUid, @Query("uuid") String uuid, @Query("isEnd") int isEnd);

        @GET("api/v1/meeting/strikeVoice")
        LiveData<Resource<TData<String>>> strikeVoice(@Query("meetcode") String meetCode, @Query("meetid") int meetId, @Query("level") int level);

        @GET("api/v1/meeting/strikeMeeting")
        LiveData<Resource<TData<String>>> strikeMeeting(@Query("meetcode") String meetCode, @Query("meetid") int meetId,
                                                        @Query("createid") String creatorPuid, @Query("join") int join, @Query("out") int out);

        @GET("api/v1/meeting/kick")
        LiveData<Resource<TData<String>>> kickMember(@Query("uuid") String uuid, @Query("uid") String uid, @Query("classid") String classId);

        @GET("api/v1/meeting/state")
        LiveData<Resource<TData<String>>> notifyMeetingState(@Query("uuid") String uuid, @Query("status") String status);
    }

    /**
     * Builds a new service on every call; nothing is cached here.
     */
    private static Service service() {
        return ApiClient.builder(ApiHosts.HOST).create(Service.class);
    }

    /**
     * observeForever has no lifecycle owner, so the observer stays attached until removeObserver
     * is called; a null observer leaves the LiveData without one.
     */
    private static <T> void observe(LiveData<T> data, Observer<T> observer) {
        if (observer != null) {
            data.observeForever(observer);
        }
    }

    /**
     * isEnd is sent as an integer query value; the typed reply carries a ContactPersonInfo.
     */
    public static void stickShareScreen(String shareUid, String uuid, int isEnd, Observer<Resource<TData<ContactPersonInfo>>> observer) {
        observe(service().stickShareScreen(shareUid, uuid, isEnd), observer);
    }

    public static void strikeVoice(String meetCode, int meetId, int level) {
        service().strikeVoice(meetCode, meetId, level);
    }

    /**
     * join and out are sent as integers alongside the creator's puid.
     */
    public static void strikeMeeting(String meetCode, int meetId, String creatorPuid, int join, int out) {
        service().strikeMeeting(meetCode, meetId, creatorPuid, join, out);
    }

    public static void kickMember(String uuid, String uid, String classId, Observer<Resource<TData<String>>> observer) {
        observe(service().kickMember(uuid, uid, classId), observer);
    }

    public static void notifyMeetingState(String uuid, String status, Observer<Resource<TData<String>>> observer) {
        observe(service().notifyMeetingState(uuid, status), observer);
    }
}
