/*
 * Static access point to shared attachment services: one AttachmentService, the VoiceHelper
 * singleton, and lambda implementations of the course activity, note and user services. The course
 * activity service turns the Bundle's courseId and classId into query parameters and opens the
 * resulting address in the web viewer.
 */
package app.study.mobile.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.study.account.AccountManager;

import app.study.core.ui.ActivityLauncher;

/**
 * 附件相关服务的入口：附件、语音播放、课程活动、笔记与当前用户。
 */
public class AttachmentManager {
    public interface CourseActivityService {
        void open(Context context, Bundle args);
    }

    public interface NoteService {
        void onNoteOpened();
    }

    public interface UserService {
        int getUserId();
    }

    /** 课程活动页的地址，参数为课程、班级。 */
    public static final String COURSE_ACTIVITY_URL = "https://app.school.example/course/activity";

    private static final AttachmentService attachmentService = new AttachmentService();
    /**
     * appendQueryParameter encodes each value before it is added to the query.
     */
    private static final CourseActivityService courseActivityService = (context, args) -> ActivityLauncher.start(context,
            Uri.parse(COURSE_ACTIVITY_URL).buildUpon().appendQueryParameter("courseId", args.getString("courseId"))
                    .appendQueryParameter("classId", args.getString("classId"))
                    .appendQueryParameter("aid", args.getString("")).build().toString());
    // 笔记模块在打开笔记附件后要做的事；没有笔记模块时什么也不做
    private static final NoteService noteService = () -> {
    };
    /**
     * Parses the account uid; a null or non-numeric uid gives 0, because parseInt throws
     * NumberFormatException for null as well.
     */
    private static final UserService userService = () -> {
        try {
            return Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
            return 0;
        }
    };

    public static AttachmentService attachmentService() {
        return attachmentService;
    }

    public static VoiceHelper voicePlayer() {
        // Nothing is cached here; each call asks VoiceHelper for its instance.
        return VoiceHelper.getInstance();
    }

    public static CourseActivityService courseActivityService() {
        return courseActivityService;
    }

    public static NoteService noteService() {
        return noteService;
    }

    public static UserService userService() {
        return userService;
    }
}
