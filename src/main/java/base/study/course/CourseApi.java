/*
 * Declares the course service's Retrofit calls. The LiveData methods rely on ApiClient's adapter,
 * and the Call methods rely on Retrofit's default adapter.
 */
package base.study.course;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;

import app.study.core.network.Resource;
import base.study.common.net.LoadResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** Calls of the course service. */
public interface CourseApi {
    @GET
    LiveData<LoadResult<Clazz>> get(@Url String url);

    /**
     * Resource goes through the LiveData adapter only if it has static loading, success and error
     * methods.
     */
    @GET("api/v1/course/teamManage")
    LiveData<Resource<TeacherCourseManageResponse>> getTeacherCourseManage(@Query("courseid") String courseId);

    @FormUrlEncoded
    @POST("api/v1/course/addTeacher")
    Call<String> addTeacher(@Field("classid") String classId, @Field("courseid") String courseId,
                            @Field("type") String type, @Field("memberInfo") String memberInfo);

    @FormUrlEncoded
    @POST("api/v1/course/removeTeacher")
    Call<String> removeTeacher(@Field("courseid") String courseId, @Field("puid") String puid);
}
