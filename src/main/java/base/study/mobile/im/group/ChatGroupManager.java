/*
 * A process-wide cache of loaded courses keyed by id; CourseViewModel fills it and callers read it
 * back with findCourse.
 */
package base.study.mobile.im.group;

import android.content.Context;

import com.elnoren.fanya.common.model.BaseGearBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The courses of the user's group chats that the app has loaded, by course id. */
public class ChatGroupManager {
    private static final ChatGroupManager INSTANCE = new ChatGroupManager();
    private final Map<String, BaseGearBean> courses = new ConcurrentHashMap<>();

    public static ChatGroupManager get(Context context) {
        return INSTANCE;
    }

    public void putCourse(BaseGearBean course) {
        // ConcurrentHashMap rejects null keys and values, hence the checks; a repeated id replaces
        // the older course.
        if (course != null && course.id != null) {
            courses.put(course.id, course);
        }
    }

    public BaseGearBean findCourse(String courseId) {
        // Guarded because ConcurrentHashMap.get(null) throws.
        return courseId == null ? null : courses.get(courseId);
    }
}
