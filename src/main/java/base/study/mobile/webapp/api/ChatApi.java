/*
 * Retrofit declarations for course-chat calls. Three return LiveData, which needs a LiveData call
 * adapter on the client; closeFeedback returns a Call that the caller must run.
 */
package base.study.mobile.webapp.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.course.bean.CourseData;
import com.fanzhou.loader.Result;

import java.util.List;

import base.study.common.net.LoadResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** Course-chat calls of the school's services. */
public interface ChatApi {
    @GET
    LiveData<LoadResult<Result>> getRole(@Url String url);

    @GET("api/chat/checkin/count")
    LiveData<LoadResult<String>> countCheckIn(@Query("classId") String classId);

    @FormUrlEncoded
    @POST("api/chat/feedback/close")
    Call<String> closeFeedback(@Field("courseId") String courseId, @Field("classId") String classId,
                               @Field("activeId") String activeId, @Field("chatId") String chatId);

    /**
     * CourseViewModel maps this result to store the courses.
     */
    @GET("api/chat/courses")
    LiveData<LoadResult<Result<List<CourseData>>>> getCourses(@Query("chatid") String chatId);
}
