/*
 * Retrofit interface for a class's staff list; the course and class ids become the courseid and
 * classid query parameters on a relative path.
 */
package app.study.api.teacher;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.TeacherListData;

import app.study.core.network.Resource;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The teachers and assistants of a class. */
public interface TeacherApi {
    @GET("api/v1/clazz/teachers")
    LiveData<Resource<TeacherListData>> getTeacherList(@Query("courseid") String courseId, @Query("classid") String classId);
}
