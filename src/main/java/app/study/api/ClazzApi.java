/*
 * Retrofit interface taking a full URL per call instead of a fixed path, returning the class as
 * LiveData.
 */
package app.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;

import app.study.core.network.Resource;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Class (clazz) information. */
public interface ClazzApi {
    @GET
    LiveData<Resource<Clazz>> getClazz(@Url String url);
}
