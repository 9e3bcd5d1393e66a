/*
 * Fetches a group chat's course list from the course service and stores every course from each
 * successful result in the process-wide ChatGroupManager, so other screens can look it up by id.
 * The returned LiveData emits the same results unchanged.
 */
package base.study.mobile.coursenav.model;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import com.elnoren.mobile.course.bean.CourseData;
import com.fanzhou.loader.Result;

import java.util.List;

import base.study.common.net.ApiClient;
import base.study.common.net.LoadResult;
import base.study.course.api.CourseApiConfig;
import base.study.mobile.im.group.ChatGroupManager;
import base.study.mobile.webapp.api.ChatApi;

/** The courses of a group chat; the loaded courses become known to ChatGroupManager. */
public class CourseViewModel {
    private final Application application;

    private CourseViewModel(Application application) {
        this.application = application;
    }

    /**
     * Returns a new instance on every call; nothing is cached.
     */
    public static CourseViewModel get(Application application) {
        return new CourseViewModel(application);
    }

    public LiveData<LoadResult<Result<List<CourseData>>>> loadCourses(String chatId) {
        final ChatGroupManager groups = ChatGroupManager.get(application);
        // The map function runs once per emitted value, and only while the mapped LiveData is
        // observed, so courses reach ChatGroupManager only if someone observes it.
        return Transformations.map(ApiClient.builder(CourseApiConfig.COURSE_HOST).create(ChatApi.class).getCourses(chatId),
                new Function<LoadResult<Result<List<CourseData>>>, LoadResult<Result<List<CourseData>>>>() {
                    @Override
                    public LoadResult<Result<List<CourseData>>> apply(LoadResult<Result<List<CourseData>>> result) {
                        // A failed result, a null body or a null list skips storing; putCourse
                        // itself drops null courses and null ids.
                        if (result.isSuccess() && result.data != null && result.data.getData() != null) {
                            for (CourseData data : result.data.getData()) {
                                groups.putCourse(data.getCourse());
                            }
                        }
                        return result;
                    }
                });
    }
}
