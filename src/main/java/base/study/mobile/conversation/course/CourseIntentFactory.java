/*
 * Builds the Intent for TeacherCourseActivity carrying the course, its bbsid and its classes.
 */
package base.study.mobile.conversation.course;

import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;

import java.util.ArrayList;
import java.util.List;

/** The Intent of a course's page. */
public class CourseIntentFactory {
    public static Intent createCourseIntent(Context context, Object from, String bbsid, Object extra, Course course,
                                            int type, int position, List<Clazz> clazzList) {
        Intent intent = new Intent(context, TeacherCourseActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("bbsid", bbsid);
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied; a null clazzList
        // throws NullPointerException here.
        intent.putParcelableArrayListExtra("clazzList", new ArrayList<>(clazzList));
        return intent;
    }
}
