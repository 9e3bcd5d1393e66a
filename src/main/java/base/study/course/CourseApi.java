package base.study.course;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;

import base.study.common.net.LoadResult;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Calls of the course service. */
public interface CourseApi {
    @GET
    LiveData<LoadResult<Clazz>> get(@Url String url);
}
