/*
 * Connects a WebView-hosted editor script, reached through the global `zss_editor` object, with
 * native Android code in both directions. For outbound calls, Java methods escape string arguments
 * with escapeJsString, format them into a script statement and run it through executeJs,
 * executeJsAsync or evaluateJavascript. A result comes back in one of two ways: a LiveData fed by
 * the WebView value callback, or a JsResultCallback parked in pendingCallbacks until the script
 * calls onResult or onResults with its id. Inbound @JavascriptInterface methods run on the
 * WebView's bridge thread, so most of them parse attachment JSON and post listener notifications
 * to mainHandler. The courseId, classId, roleType and readOnly fields shape how clicked
 * attachments are opened, and voicePlaying records that playback was started from here.
 */
package editor.web;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.ui.WebClient;

import app.study.editor.JsResultCallback;
import app.study.editor.event.EditingStatusEvent;
import app.study.editor.status.EditingStatusStore;
import app.study.editor.drag.EditorDragTouchHelper;
import app.core.base.log.Logger;
import app.study.core.ui.ActivityLauncher;
import app.study.audio.record.VoiceManager;
import app.study.mobile.service.AttachmentManager;
import app.study.mobile.upload.FileUploader;
import app.common.clip.ClipContent;
import app.common.clip.ClipManager;
import e.common.digest.Md5Utils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.json.convert.JsonConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTML 编辑器与 WebView 之间的 JavaScript 桥接类。
 *
 * <p>将 Java 方法调用转换为 {@code zss_editor} 的 JavaScript 语句，并通过
 * {@code evaluateJavascript} 在 WebView 中执行；JavaScript 侧返回的结果交给对应的
 * {@link JsResultCallback}，其余事件转发给注册的 {@link HtmlEditorListener}。</p>
 *
 * <p>坐标系说明：JavaScript 侧与 WebView 的像素单位不同，
 * 需要换算的方法通过 {@code webView.getScale()} 进行缩放。</p>
 */
public class HtmlEditorBridge {

    /**
     * JavaScript 侧接收结果回调的对象名称。
     */
    public static final String JAVA_JS_OBJECT = "javaJs";

    /**
     * Every outbound statement runs on this view, and the constructor registers this object on it.
     * Calls that use it without a null check expect it to be set.
     */
    public WebView webView;

    // 当前课程 ID
    public String courseId;

    // 接收编辑器事件的监听者
    public HtmlEditorListener listener;

    /**
     * Values 1, 2 and 3 make isPrivilegedRole true. onClickAttachment also writes this number into
     * the roleType query parameter of course URLs.
     */
    public int roleType;

    // 当前班级 ID
    public String classId;

    /**
     * WebView 所在的 Context，若为 {@link MutableContextWrapper} 则取其 base context。
     */
    public Context context;

    // 等待 JavaScript 返回结果的回调，最多保留 10 个
    public List<JsResultCallback> pendingCallbacks = new ArrayList<>();

    /**
     * The default is bound to the main looper, and the constructor replaces it when a handler is
     * supplied. Listener callbacks, delayed animation calls and queued result delivery all go
     * through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    // 是否已开始播放语音
    public boolean voicePlaying = false;

    // 只读模式。
    public boolean readOnly;

    /**
     * 构造 HTML 编辑器桥接实例并进行必要的初始化配置。
     *
     * @param webView     编辑器所在的 WebView
     * @param mainHandler 用于切换到主线程的 Handler，为 null 时使用主线程 Looper 创建的 Handler
     */
    public HtmlEditorBridge(WebView webView, Handler mainHandler) {
        // The context is read before any null check on webView, so the constructor needs a
        // non-null view.
        this.context = webView.getContext();
        // The MutableContextWrapper is unwrapped, so toasts, the clipboard service and attachment
        // services receive the wrapped base context rather than the wrapper.
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        this.webView = webView;

        if (mainHandler != null) {
            this.mainHandler = mainHandler;
        }

        // Registering this object under JAVA_JS_OBJECT exposes every @JavascriptInterface method
        // to the page. executeCallbackJs builds its wrapper calls on this same name, so the two
        // must stay in step.
        if (webView != null) {
            applyWebSettings();
            webView.addJavascriptInterface(this, JAVA_JS_OBJECT);
        }

        // The drag helper is attached only on API 23 or higher and only to an EditorWebView. The
        // helper is given both the view and this bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && webView instanceof EditorWebView) {
            EditorDragTouchHelper editorDragTouchHelper = new EditorDragTouchHelper();
            editorDragTouchHelper.setWebView(webView);
            editorDragTouchHelper.setBridge(this);
            ((EditorWebView) webView).setEditorDragTouchHelper(editorDragTouchHelper);
        }
    }

    /**
     * 设置课程 ID
     *
     * @param courseId 课程 ID
     */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * 设置公告按钮。
     *
     * @param showNotice 传给 {@code zss_editor.setNoticeButton} 的参数
     */
    public void setNoticeButton(final String showNotice) {
        // showNotice goes into the statement unquoted, so it must already be a script literal such
        // as true or false.
        executeJsAsync("zss_editor.setNoticeButton(%s)", showNotice);
    }

    /**
     * 设置编辑器的标题。
     *
     * @param title 标题内容
     */
    public void setTitle(final String title) {
        // The title is escaped and wrapped in single quotes. A null title is formatted as the text
        // null.
        executeJsAsync("zss_editor.setTitle('%s')", escapeJsString(title));
    }

    /**
     * 把内容转给监听者处理
     *
     * @param message 内容
     */
    @JavascriptInterface
    public void notifyListenerMessage(final String message) {
        if (listener != null) {
            // The JavaScript call returns at once. The listener runs later on the handler's
            // thread.
            mainHandler.post(() -> listener.onMessage(message));
        }
    }

    /**
     * 通知前端获取内容的文字
     */
    public void getHtmlWord() {
        // The returned LiveData is dropped, so this call is made only for its effect inside the
        // page.
        evaluateJavascript("zss_editor.htmlGetWord()");
    }

    /**
     * 通知 HTML 编辑器获得焦点
     *
     * @param webViewId 传给 {@code zss_editor.focusEditor} 的参数
     */
    public void focusEditor(String webViewId) {
        // The id is escaped before formatting, so quotes inside it cannot end the single-quoted
        // argument early.
        evaluateJavascript(String.format("zss_editor.focusEditor('%s')", escapeJsString(webViewId)));
    }

    /**
     * 获取面板状态
     *
     * @param resultCallback 获取结果的回调
     */
    public void sendPanelStatus(JsResultCallback resultCallback) {
        // With a null callback the statement runs without capture. Otherwise the callback waits in
        // pendingCallbacks until onResult is called with its id.
        executeCallbackJs("zss_editor.sendPanelStatus()", resultCallback);

    }

    /**
     * 向 HTML 编辑器插入 HTML 内容
     *
     * @param html HTML 内容
     */
    public void insertHTML(final String html) {
        // The HTML is escaped so that quotes, backslashes and line breaks survive inside the
        // single-quoted literal. For example, <a href='x'> becomes <a href=\'x\'>.
        executeJsAsync("zss_editor.insertHTML('%s')", escapeJsString(html));
    }

    /**
     * 设置笔记的 HTML 内容。
     *
     * @param html HTML 内容
     */
    public void setNoteHtml(final String html) {
        // This calls a global setNoteHtml function, not a member of zss_editor.
        executeJsAsync("setNoteHtml('%s')", escapeJsString(html));
    }

    /**
     * 向 HTML 编辑器插入指定类型的模板
     *
     * @param templateType 模板类型
     */
    public void insertTemplate(final String templateType) {
        // A null or empty type is ignored before any JSON is built.
        if (TextUtils.isEmpty(templateType)) {
            return;
        }
        // buildTemplateJson returns null when JSONObject.put fails, and the emptiness check then
        // stops the call.
        String json = buildTemplateJson(templateType);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The JSON is passed unquoted as an object literal. For example, type "table" produces
        // zss_editor.insertTemplate({"templateType":"table"}), with JSONObject handling the
        // escaping inside it.
        evaluateJavascript("zss_editor.insertTemplate(%s)", json);
    }

    /**
     * 对比全部数据
     *
     * @param resultCallback 获取结果的回调
     */
    public void contrastAllData(JsResultCallback resultCallback) {
        // The result is sent back through onResult when a callback is given.
        executeCallbackJs("zss_editor.contrastAllData()", resultCallback);
    }

    /**
     * 打开视频地址
     *
     * @param id  视频 id
     * @param url 视频地址
     */
    public void openVideoUrl(String id, String url) {
        // Both arguments are escaped and single-quoted.
        executeJsAsync("zss_editor.openVideoUrl('%s','%s')", escapeJsString(id), escapeJsString(url));

    }

    /**
     * 把图片的 base64 数据传给编辑器
     *
     * @param imageId     图片 id
     * @param imageBase64 图片 base64
     */
    public void receiveBase64(String imageId, String imageBase64) {
        // Base64 text is also passed through escapeJsString, although it normally contains no
        // characters that need escaping.
        executeJsAsync("zss_editor.receiveBase64('%s', '%s')", escapeJsString(imageId), escapeJsString(imageBase64));
    }

    /**
     * 更新编辑器中的附件
     *
     * @param objectId     附件数据
     * @param percentegage 第二个参数
     */
    public void reExchangeVideo(String objectId, String percentegage) {
        // objectId is inserted raw, so the caller passes a script literal such as a JSON object.
        // Only the second argument is escaped and quoted.
        evaluateJavascript("zss_editor.changeAnnex(%s,'%s')", objectId, escapeJsString(percentegage));
    }

    /**
     * 更新编辑器中附件的图片
     *
     * @param imageId 附件数据
     * @param percent 第二个参数
     */
    public void reExchangeImg(String imageId, String percent) {
        // imageId is inserted raw like objectId in reExchangeVideo, and the percentage is escaped
        // and quoted.
        evaluateJavascript("zss_editor.changeAnnexImg(%s,'%s')", imageId, escapeJsString(percent));
    }

    /**
     * 点击编辑器中的附件
     *
     * @param attachmentJson 附件的 json 数据
     */
    @JavascriptInterface
    public void onClickAttachment(String attachmentJson) {
        // The click is routed by attachment type. Type 29 fetches its own entry from the editor
        // and hands it to a download action. Type 26 is a voice clip: it is refused while that
        // clip is being recorded, and otherwise the full attachment list is fetched for a play
        // action. Every other type is opened through the attachment service, and type 15 course
        // items first have their URL adjusted.
        Logger.info("HtmlEditor", "onClickAttachment:" + attachmentJson);

        // A null parse result, such as from malformed JSON, makes the whole click a no-op.
        final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
        if (attachment != null) {
            if (attachment.getAttachmentType() == 29) {
                // getOneAnnex drives the WebView, which must be used on the UI thread. This method
                // runs on the bridge thread, so the call is posted.
                mainHandler.post(() ->
                        getOneAnnex(attachment.getCid(), new AttachmentDownloadAction(this, attachment)));
            } else if (attachment.getAttachmentType() == 26) {
                // 正在录制的音频不能播放
                if (attachment.getAttachmentType() == 26 &&
                        TextUtils.equals(attachment.getCid(), VoiceManager.getRecordingCid())) {
                    // The check compares the clicked cid with the cid that VoiceManager reports as
                    // recording, so only the clip being recorded is blocked.
                    ToastUtils.showText(context, "不能播放正在录制的音频");
                    return;
                }
                // AttachmentPlayAction receives whatever zss_editor.getAllAnnex() returns, through
                // the pending callback mechanism.
                mainHandler.post(() -> getAllAnnex(new AttachmentPlayAction(this, attachment)));
            } else {
                if (attachment.getAttachmentType() == 15) {
                    final AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                    if (attChatCourse != null) {
                        // For course items of type 4, the listener supplies a live status. If the
                        // live has not started, the current account is the host and a recording is
                        // in progress, the click stops with a toast. In every other case the
                        // status is stored on the item and the generic open below proceeds.
                        if (attChatCourse.getType() == 4) {
                            if (listener != null) {
                                LiveStatus liveStatus = listener.getLiveStatus(attachment);
                                if (liveStatus != null) {
                                    if (liveStatus.getLivestatus() == 0 && attChatCourse.getLiveParams() != null) {
                                        // Concatenating "" turns the numeric puid into text so
                                        // that it can be compared with the account puid; for
                                        // example, 123 becomes "123".
                                        if (TextUtils.equals(attChatCourse.getLiveParams().getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                                            if (VoiceManager.getInstance() != null && VoiceManager.getInstance().getState() == VoiceManager.STATE_RECORDING) {
                                                // 有录音正在进行
                                                ToastUtils.showText(context, "有录音正在进行，请稍后再试");
                                                return;
                                            }
                                        }
                                    }
                                    attChatCourse.setLiveStatus(liveStatus);
                                }
                            }
                        } else if (attChatCourse.getAtype() == 5) {
                            // For atype 5, items with a non-zero status, or any viewer in a
                            // privileged role, open through the course activity service with the
                            // course and class ids. Everyone else goes through ActivityLauncher.
                            // Both branches return before the generic open.
                            if (attChatCourse.getStatus() != 0 || isPrivilegedRole()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("courseId", courseId);
                                bundle.putString("classId", classId);
                                bundle.putString("", attChatCourse.getAid());
                                AttachmentManager.courseActivityService().open(context, bundle);
                                return;
                            } else {
                                ActivityLauncher.start(context, "");
                                return;
                            }
                        }

                        // 给地址补上班级和角色参数
                        String url = attChatCourse.getUrl();
                        // The class id is filled in only when editing is allowed and both values
                        // are present. For example, with classId c9, a?classId=&x=1 becomes
                        // a?classId=c9&x=1, and a?x=1 becomes a?x=1&classId=c9. An existing
                        // non-empty classId is left alone.
                        if (!readOnly && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(url)) {
                            if (url.contains("classId=&")) {
                                url = url.replace("classId=", "classId=" + classId);
                            } else if (!url.contains("classId=")) {
                                url += "&classId=" + classId;
                            }
                        }

                        if (!TextUtils.isEmpty(url)) {
                            // An existing roleType value is replaced up to the next '&'. For
                            // example, with roleType 2, a?roleType=7&b=1 becomes a?roleType=2&b=1.
                            // Without the parameter, ?roleType=2 is added when the URL has no
                            // query string, and &roleType=2 is added otherwise.
                            if (url.contains("roleType=")) {
                                url = url.replaceAll("roleType=[^&]*", "roleType=" + roleType);
                            } else if (!url.contains("roleType=")) {
                                if (!url.contains("?")) {
                                    url += "?roleType=" + roleType;
                                } else {
                                    url += "&roleType=" + roleType;
                                }
                            }

                            if (url.contains("")) {
                                url = url.replace("", "");
                            } else if (!url.contains("")) {
                                if (!url.contains("?")) {
                                    url += "";
                                } else {
                                    url += "";
                                }
                            }
                        }
                        // The rewritten URL is stored back on the course object so that the open
                        // call below sees it.
                        attChatCourse.setUrl(url);
                        attachment.setAtt_chat_course(attChatCourse);
                    }
                }

                // Type 19 items are not opened in read-only mode. Any other opened item that
                // carries note data also tells the note service that a note was opened.
                if (!(attachment.getAttachmentType() == 19 && readOnly)) {
                    AttachmentManager.attachmentService().open(context, attachment);
                    if (attachment.getAtt_note() != null) {
                        AttachmentManager.noteService().onNoteOpened();
                    }
                }
            }
        }
    }

    /**
     * A view that implements this interface gets scroll state 1 from setHorizontalScrollLeft and 2
     * from setHorizontalScrollRight. Other views ignore both calls.
     */
    public interface HorizontalScrollWebView {
        void setHorizontalScrollState(int scrollState);
    }

    /**
     * 语音条标题改变
     *
     * @param jsonAttachment 附件 json
     * @param title          标题
     */
    @JavascriptInterface
    public void reVoiceTit(String jsonAttachment, String title) {
        Logger.info("HtmlEditor", "revoiceTit:" + jsonAttachment);

        // Invalid JSON, or no listener, drops the event. The title itself is passed on unchanged,
        // even when it is null.
        final Attachment attachment = Attachment.getAttachmentFromJson(jsonAttachment);
        if (attachment != null && listener != null) {
            mainHandler.post(() -> listener.onVoiceTitleChanged(attachment, title));
        }
    }

    /**
     * 语音条标题改变
     *
     * @param jsonAttachment 附件 json
     * @param title          标题
     */
    @JavascriptInterface
    public void reVoiceTitle(String jsonAttachment, String title) {
        // This has the same handling as reVoiceTit, under a second name the page can call.
        Logger.info("HtmlEditor", "revoiceTit:" + jsonAttachment);

        final Attachment attachment = Attachment.getAttachmentFromJson(jsonAttachment);
        if (attachment != null && listener != null) {
            mainHandler.post(() -> listener.onVoiceTitleChanged(attachment, title));
        }
    }

    public void setPlaceHolder(String contentText, String htmlTag) {
        // Both strings are escaped and single-quoted. The statement runs at once on the caller's
        // thread.
        executeJs(String.format("zss_editor.setPlaceHolder('%s', '%s')", escapeJsString(contentText), escapeJsString(htmlTag)));
    }

    /**
     * 更新编辑器中图片的 objectId
     *
     * @param filePath 第一个参数
     * @param objectId 第二个参数
     */
    public void updateImageObjectId(final String filePath, final String objectId) {
        // The varargs evaluateJavascript overload formats the statement before running it, and its
        // LiveData result is dropped here.
        evaluateJavascript("zss_editor.updateImageObjectId('%s','%s')", escapeJsString(filePath), escapeJsString(objectId));
    }

    /**
     * 更新编辑器中图片的地址
     *
     * @param filePath 第一个参数
     * @param url      第二个参数
     */
    public void updateImageUrl(final String filePath, final String url) {
        // The file path is the key the script uses to find the image, and the new URL is escaped
        // in the same way.
        evaluateJavascript("zss_editor.updateImageUrl('%s','%s')", escapeJsString(filePath), escapeJsString(url));
    }

    public void updateLiveStatus(final String liveid, final String status) {
        // status is inserted unquoted, so it must be a script literal such as a number.
        executeJsAsync("zss_editor.liveStatus('%s',%s)", escapeJsString(liveid), status);
    }

    /**
     * 回复公告
     *
     * @param votedata 回复数据
     */
    public void replyNotice(String votedata) {
        // The user id comes from the user service and is formatted as a decimal number. votedata
        // is inserted raw as a script expression.
        int userId = AttachmentManager.userService().getUserId();
        executeJsAsync("zss_editor.replyNotice(%s, %d)", votedata, userId);
    }

    /**
     * 清空编辑器内容
     */
    public void setContentEmpty() {
        // This runs immediately through executeJs, and no result is read.
        executeJs("zss_editor.setContentEmpty()");
    }

    /**
     * 设置教学内容
     */
    public void setTeachContent() {
        evaluateJavascript("zss_editor.setTeachContent()");
    }

    /**
     * 设置 WebView 的 UserAgent 并关闭密码保存。
     */
    public void applyWebSettings() {
        // The existing user agent gets the client suffix appended and is then filtered by
        // escapeForJs. Password saving is turned off on the same settings object.
        if (null != webView) {
            WebSettings wvSettings = webView.getSettings();
            String ua = wvSettings.getUserAgentString();
            String newUa = escapeForJs(ua + WebClient.USER_AGENT_SUFFIX);
            wvSettings.setUserAgentString(newUa);
            wvSettings.setSavePassword(false);
        }
    }

    /**
     * 保留可打印的 ASCII 字符，其余字符按格式替换
     *
     * @param sourceContent 需要处理的字符串
     * @return 处理后的字符串
     */
    private String escapeForJs(String sourceContent) {
        // The character count is known in advance, so the loop reads each character by index.
        StringBuilder sb = new StringBuilder();
        int len = sourceContent.length();

        for (int i = 0; i < len; ++i) {
            char c = sourceContent.charAt(i);
            // Only printable ASCII, from space (32) to '~' (126), is copied as is. Control
            // characters and anything at 127 or above take the String.format branch with their
            // code point.
            if ((c <= 31) || (c >= 127)) {
                sb.append(String.format("", (int) c));
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * 设置班级 ID
     *
     * @param classId 班级 ID
     */
    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * 设置只读模式
     *
     * @param readOnly 是否只读
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isVoicePlaying() {
        // playVoiceAttachments and seekVoiceAndHighlight set this flag to true. No method in this
        // class sets it back to false.
        return voicePlaying;
    }

    /**
     * 保存撤销状态
     */
    public void undoManagerSave() {
        // Saving a state here gives the undo and redo calls a point to return to.
        executeJs("zss_editor.undoManagerSave()");
    }

    /**
     * 获得所有图片
     *
     * @param resultCallback 返回的数据接口
     */
    public void getAllImage(JsResultCallback resultCallback) {
        // The image list arrives as the single result string of the callback.
        executeCallbackJs("zss_editor.getAllImage()", resultCallback);
    }

    /**
     * 在指定附件之前插入附件
     *
     * @param currentId  附件 id
     * @param attachment 附件 json
     */
    public void insertAnnexBefore(final String currentId, final String attachment) {
        // Empty JSON is skipped. The JSON goes first as an object literal, and the escaped id goes
        // second in quotes, matching the order the script expects.
        if (!TextUtils.isEmpty(attachment)) {
            evaluateJavascript("zss_editor.insertAnnexBefore(%s,'%s')", attachment, escapeJsString(currentId));
        }
    }

    /**
     * 插入附件
     *
     * @param currentId  附件 id
     * @param attachment 附件 json
     */
    public void insertAnnex(final String currentId, final String attachment) {
        if (!TextUtils.isEmpty(attachment)) {
            // This has the same argument layout as insertAnnexBefore, and insertAttachment picks
            // between the two.
            evaluateJavascript("zss_editor.insertAnnex(%s,'%s')", attachment, escapeJsString(currentId));
        }
    }

    /**
     * 在指定附件之前插入附件列表
     *
     * @param currentId  第二个参数
     * @param attachment 附件列表
     */
    public void insertAnnexBeforeList(final String currentId, final String attachment) {
        if (!TextUtils.isEmpty(attachment)) {
            // Both arguments are inserted raw here, so currentId must also be a valid script
            // literal, unlike in the single-item methods.
            evaluateJavascript("zss_editor.insertAnnexBeforeList(%s, %s)", attachment, currentId);
        }
    }

    /**
     * 设置图片上传失败
     *
     * @param imageID   图片 id
     * @param errorType 错误类型
     */
    public void setUpdateFailImg(final String imageID, final int errorType) {
        // errorType is sent as a bare number.
        executeJs(String.format("zss_editor.updateFailImage('%s', %d)", escapeJsString(imageID), errorType));
    }

    /**
     * 获取文字
     *
     * @param resultCallback 获取数据结果的返回接口
     */
    public void getText(JsResultCallback resultCallback) {
        // A callback that expects several values should instead be flagged as multi-result, so
        // that onResults is used.
        executeCallbackJs("zss_editor.getText()", resultCallback);
    }

    /**
     * 获取部分文字
     *
     * @param resultCallback 获取数据结果的返回接口
     */
    public void getTextSome(JsResultCallback resultCallback) {
        executeCallbackJs("zss_editor.getTextSome()", resultCallback);
    }

    /**
     * 插入空格
     */
    public void insertBlank() {
        executeJs("zss_editor.insertBlank()");
    }

    /**
     * 打开连接
     *
     * @param url 第一个参数
     * @param id  第二个参数
     */
    public void openCoprConnect(String url, String id) {
        // Both values are escaped, so URLs containing quotes stay inside their literals.
        executeJsAsync("zss_editor.openCoprConnect('%s', '%s')", escapeJsString(url), escapeJsString(id));
    }

    /**
     * 录音前进行标记
     */
    public void markVoiceBefore() {
        executeJs("zss_editor.markVoiceBofore()");
    }

    /**
     * 重做
     */
    public void redo() {
        // This is paired with undo and undoManagerSave, and all three run at once through
        // executeJs.
        executeJs("zss_editor.redo()");
    }

    /**
     * 延迟 100ms 显示语音播放动画
     *
     * @param imgKey 语音 key
     */
    public void openVoiceAnimate(String imgKey) {
        // The 100 ms delay is applied on mainHandler. The id is escaped inside the runnable, just
        // before the statement is sent.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeJsAsync("zss_editor.openVoiceAnimate('%s')", escapeJsString(imgKey));
            }
        }, 100);
    }

    /**
     * 延迟 100ms 关闭语音播放动画
     *
     * @param imgKey 语音 key
     */
    public void closeVoiceAnimate(String imgKey) {
        // playVoiceAttachments calls this after pausing the clip that is already playing, so its
        // icon stops animating.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeJsAsync("zss_editor.closeVoiceAnimate('%s')", escapeJsString(imgKey));
            }
        }, 100);
    }

    /**
     * 恢复光标保存的位置
     */
    public void restoreRange() {
        // The LiveData result is not read, so the statement only moves the selection inside the
        // page.
        evaluateJavascript("zss_editor.restoreRange()");
    }

    /**
     * 滚动到光标位置
     */
    public void scrollToCursorPos() {
        // This runs immediately and does not wait for layout.
        executeJs("zss_editor.scrollToCursorPos()");
    }

    /**
     * 重新上传文件
     *
     * @param attachmentJson 附件 json
     */
    @JavascriptInterface
    public void reuploadFile(String attachmentJson) {
        Logger.info("HtmlEditor", "reuploadFile:" + attachmentJson);
        // A null parse result or a missing listener drops the request.
        final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
        if (attachment != null && listener != null) {
            mainHandler.post(() -> listener.onReuploadFile(attachment));
        }
    }

    /**
     * 把内容转给监听者处理
     *
     * @param localWord 文字内容
     */
    @JavascriptInterface
    public void notifyListenerContent(final String localWord) {
        // 如果没有监听者，不做任何事情
        if (listener != null) {
            // The text is delivered on the handler's thread, after the bridge call has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onContent(localWord);
                }
            });
        }
    }

    /**
     * 撤销
     */
    public void undo() {
        // This runs immediately through executeJs.
        executeJs("zss_editor.undo()");
    }

    /**
     * 设置公告信息
     *
     * @param rule     公告数据
     * @param callback 执行结果回调
     */
    public void setNoticeInfor(String rule, ValueCallback<String> callback) {
        // The caller's ValueCallback receives the script's return value directly, without the
        // pendingCallbacks path. With no view, nothing runs and the callback is never called.
        if (webView != null) {
            int userId = AttachmentManager.userService().getUserId();
            // rule is inserted raw as a script expression, followed by the numeric user id.
            webView.evaluateJavascript(String.format("zss_editor.setNoticeInfor(%s, %d)", rule, userId), callback);
        }
    }

    /**
     * 获取单个附件
     *
     * @param cid            附件 cid
     * @param resultCallback 结果回调
     */
    public void getOneAnnex(String cid, JsResultCallback resultCallback) {
        // The cid is escaped first, and the whole call is then embedded as an argument of the
        // onResult wrapper that executeCallbackJs builds.
        executeCallbackJs(String.format("zss_editor.getOneAnnex('%s')", escapeJsString(cid)), resultCallback);
    }

    /**
     * 获取编辑内容
     *
     * @param resultCallback 获取到数据的返回接口
     */
    public void getEditContent(JsResultCallback resultCallback) {
        // The content arrives through onResult as the callback's single string.
        executeCallbackJs("zss_editor.getEditContent()", resultCallback);
    }

    /**
     * 恢复选区文字
     *
     * @param resultCallback 结果回调
     */
    public void getRestoreRangeText(JsResultCallback resultCallback) {
        // The result is whatever the script's restoreRangeText returns, converted to a string by
        // the bridge.
        executeCallbackJs("zss_editor.restoreRangeText()", resultCallback);
    }


    /**
     * 设置字体颜色
     *
     * @param textColor 颜色的 int 数值
     */
    public void setTextColor(int textColor) {
        // The colour goes out as a signed decimal in quotes. For example, opaque red 0xFFFF0000 is
        // sent as '-65536'.
        executeJs(String.format("zss_editor.setTextColor('%d')", textColor));
    }

    /**
     * 设置角色类型
     *
     * @param roleType 角色类型
     */
    public void setRoleType(int roleType) {
        // The value is read later by isPrivilegedRole and by the URL rewrite in onClickAttachment.
        this.roleType = roleType;
    }

    /**
     * 获取编辑器的标题
     *
     * @param resultCallback 获取标题后的数据结果回调接口
     */
    public void getTitle(JsResultCallback resultCallback) {
        // The title comes back through the callback.
        executeCallbackJs("zss_editor.getTitle()", resultCallback);
    }

    /**
     * 把文字转给监听者处理
     *
     * @param localWord 内容
     */
    @JavascriptInterface
    public void notifyListenerWithText(final String localWord) {
        // 如果没有监听者，不做任何事情
        if (listener != null) {
            // The listener receives the text on the handler's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onText(localWord);
                }
            });
        }
    }

    /**
     * The page calls this when it reports itself ready. The listener is told on the handler's
     * thread.
     */
    @JavascriptInterface
    public void notifyListenerReady() {
        // 如果没有监听者，不做任何事情
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }
    }

    @JavascriptInterface
    public void notifyListenerInsertUrl(final String urlInfo) {
        // 如果没有监听者，不做任何事情
        if (listener != null) {
            // urlInfo is passed along exactly as the page sent it.
            mainHandler.post(() -> listener.onInsertUrl(urlInfo));
        }
    }

    /**
     * 把地址转给监听者处理
     *
     * @param url url 内容
     */
    @JavascriptInterface
    public void notifyListenerPlayUrl(final String url) {
        if (listener != null) {
            // The URL is handed on unchanged, on the handler's thread.
            mainHandler.post(() -> listener.onPlayUrl(url));
        }
    }

    /**
     * 获取全部选区
     */
    public void getAllRange() {
        // The script function name getAllrange is used as written.
        executeJs("zss_editor.getAllrange()");
    }

    /**
     * 设置编辑器的回调监听者
     *
     * @param listener 监听者
     */
    public void setListener(HtmlEditorListener listener) {
        // A null listener is allowed, and every notify method checks for it before posting.
        this.listener = listener;
    }

    /**
     * 删除图片
     *
     * @param offset 图片位置
     */
    public void removeImage(int offset) {
        // The offset is sent as a bare integer.
        executeJsAsync("zss_editor.removeImage(%d)", offset);
    }

    /**
     * 获取编辑器内容
     *
     * @param resultCallback 获取数据结果的返回接口
     */
    public void getContent(JsResultCallback resultCallback) {
        // This is the same callback route as getText, with a different script function.
        executeCallbackJs("zss_editor.getContent()", resultCallback);
    }

    /**
     * 设置字体大小
     *
     * @param size 字体大小
     */
    public void setFontSize(int size) {
        // The size is sent as a quoted decimal string, for example '16'.
        executeJs(String.format("zss_editor.setFontSize('%d')", size));
    }

    public void setPaddingTop(int paddingTop) {
        // This uses the same quoted-decimal format as setFontSize.
        executeJs(String.format("zss_editor.setPaddingTop('%d')", paddingTop));
    }

    /**
     * The page calls this, and only views that implement HorizontalScrollWebView react.
     */
    @JavascriptInterface
    public void setHorizontalScrollLeft() {
        if (webView instanceof HorizontalScrollWebView) {
            ((HorizontalScrollWebView) webView).setHorizontalScrollState(1);
        }
    }

    @JavascriptInterface
    public void setHorizontalScrollRight() {
        // State 2 is the counterpart of the state 1 sent by setHorizontalScrollLeft.
        if (webView instanceof HorizontalScrollWebView) {
            ((HorizontalScrollWebView) webView).setHorizontalScrollState(2);
        }
    }

    /**
     * 执行与 callbackId 匹配的回调，10ms 后在 Handler 线程上把结果交给它，并将其移出等待队列。
     */
    @JavascriptInterface
    public void onResult(final String callbackId, final String result) {
        // The search is linear over at most 10 entries. Only the first entry with a matching id is
        // used. An id with no entry, such as one evicted by executeCallbackJs, is ignored.
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            JsResultCallback callback = pendingCallbacks.get(i);
            if (TextUtils.equals(callbackId, callback.getCallbackId())) {
                mainHandler.postDelayed(() -> callback.onResult(result), 10);
                // Removing the entry at once means a second result with the same id finds nothing.
                pendingCallbacks.remove(i);
                return;
            }
        }
    }

    /**
     * 把 base64 形式的 Word 文档去掉 data URL 前缀后上传
     *
     * @param data     文档的 data URL
     * @param filename 文件名
     */
    @JavascriptInterface
    public void wordSaveCloud(String data, String filename) {
        // The file name is logged before the data is checked.
        Logger.info("HtmlEditor", "wordSaveCloud: title:" + filename);
        if (!TextUtils.isEmpty(data)) {
            // The data is uploaded only when it starts with the Word-document base64 data URL
            // prefix. Any other data is ignored.
            Pattern pattern =
                    Pattern.compile(
                            "^data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,");
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                int indexEnd = matcher.end();
                // Only the base64 payload after the prefix is kept.
                String temHtml = data.substring(indexEnd);
                // A hex MD5 of a random UUID is put in front of the name, so repeated uploads of
                // the same name do not collide. For example, notes.docx becomes
                // <digest>_notes.docx.
                filename = Md5Utils.md5(UUID.randomUUID().toString()) + "_" + filename;

                Logger.info("HtmlEditor", "wordSaveCloud: path:" + filename);
                Logger.info("HtmlEditor", "wordSaveCloud: data:" + temHtml);

                // The uploader receives the payload and the new name and runs on the current
                // thread.
                FileUploader.upload(temHtml, filename);
            }
        }
    }

    /**
     * 设置笔记内容
     *
     * @param content      笔记内容
     * @param callbackFunc 执行结果回调
     */
    public void setNoteContent(String content, ValueCallback<String> callbackFunc) {
        // The full content is logged before the view check.
        Logger.info("HtmlEditor", "setNoteContent:" + content);
        if (webView != null) {
            int userId = AttachmentManager.userService().getUserId();
            // This calls the global setNoteContent with content as a raw script expression and the
            // user id as a number. The result goes to the caller's callback.
            webView.evaluateJavascript(
                    String.format("setNoteContent(%s, %d)", content, userId), callbackFunc);
        }
    }

    /**
     * 获取所有附件
     *
     * @param resultCallback 结果回调
     */
    public void getAllAnnex(JsResultCallback resultCallback) {
        // This is also used by onClickAttachment, which passes an AttachmentPlayAction as the
        // callback.
        executeCallbackJs("zss_editor.getAllAnnex()", resultCallback);
    }

    /**
     * 标记当前播放到的时间点
     *
     * @param id  音频 id
     * @param pos 时间点序号
     */
    public void onMarktimeCur(String id, int pos) {
        // The position index is sent as a quoted string, for example '3'. seekVoiceAndHighlight
        // uses this to mark the segment it seeks into.
        executeJs(String.format("zss_editor.onMarktimeCur('%s', '%d')", escapeJsString(id), pos));
    }

    public void markDoubt(String id, int pos) {
        // This uses the same argument layout as onMarktimeCur but is formatted through
        // executeJsAsync.
        executeJsAsync("zss_editor.markDoubt('%s', '%d')", escapeJsString(id), pos);
    }

    public void markFocus(String id, int pos) {
        // This has the same form as markDoubt, with a different script function.
        executeJsAsync("zss_editor.markFocus('%s', '%d')", escapeJsString(id), pos);
    }

    /**
     * 查询编辑器是否有选区
     */
    public LiveData<String> observeHasRange() {
        // The LiveData receives the JSON-encoded value that WebView reports, such as true or
        // false, posted from the value callback.
        return evaluateJavascript("zss_editor.hasRange()");
    }

    /**
     * 查询编辑器是否有内容
     *
     * @param resultCallback 内容结果的回调接口
     */
    public void hasEditorContent(JsResultCallback resultCallback) {
        // The answer comes back through the callback.
        executeCallbackJs("zss_editor.hasEditorContent()", resultCallback);
    }

    @JavascriptInterface
    public void notifyListenerRefresh() {
        // This fires when the page asks for a refresh. The listener runs on the handler's thread.
        if (listener != null) {
            mainHandler.post(() -> listener.onRefresh());
        }
    }

    /**
     * 更新课程活动数量
     *
     * @param attachment 数据
     */
    public void changeCourseActivityNumberArr(String attachment) {
        // attachment is inserted raw as a script expression.
        executeJsAsync("zss_editor.changeCourseActivityNumberArr(%s)", attachment);
    }

    /**
     * 设置编辑器内容
     *
     * @param content  内容
     * @param resource 图片数组，为空时传 "[]"
     * @param id       第四个参数
     */
    public void setContent(String content, String resource, String id) {

        // An empty image array becomes [] so that the statement stays valid. For example,
        // setContent("<p>a</p>", null, "1") produces zss_editor.setContent('<p>a</p>', [], 0, 1).
        if (TextUtils.isEmpty(resource)) {
            resource = "[]";
        }
        Logger.info("HtmlEditor", "setNoteContent:" + content + "-----imgArr ===" + resource);
        if (webView != null) {
            // The third argument is always 0, and id is inserted raw. The return value is
            // discarded because the callback is null.
            webView.evaluateJavascript(
                    String.format(
                            "zss_editor.setContent('%s', %s, %d, %s)", escapeJsString(content), resource, 0, id),
                    null);
        }
    }

    /**
     * 执行一条 JavaScript 语句，结果通过返回的 LiveData 获得
     *
     * @param js JavaScript 语句
     */
    public LiveData<String> evaluateJavascript(final String js) {
        // Unlike executeJs, this does not check for a null view and adds no javascript: prefix.
        Logger.info("HtmlEditor", "evaluateJavascript:" + js);

        MutableLiveData<String> liveData = new MutableLiveData<>();

        // postValue hands the result to observers on the main thread, whichever thread the
        // callback arrives on.
        webView.evaluateJavascript(js, s -> liveData.postValue(s));

        return liveData;
    }

    /**
     * 在当前页面执行一条 JavaScript 语句，不关心返回结果。
     *
     * @param js JavaScript 语句
     */
    public void executeJs(String js) {
        // Every fire-and-forget call is logged here before it is sent.
        Logger.info("HtmlEditor", "executeJs:" + js);

        // With no view, the statement is silently dropped.
        if (webView != null) {
            webView.evaluateJavascript("javascript:" + js, null);
        }
    }

    /**
     * 通过 Handler 执行 js
     */
    public void runJsOnMainThread(final String js) {
        // This lets code on other threads queue a statement so that it reaches executeJs on
        // mainHandler's thread.
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        executeJs(js);
                    }
                });
    }

    @JavascriptInterface
    public void notifyListenerInsertPair(final String title, final String url) {
        if (listener != null) {
            // The title and URL are passed on together as one link insertion.
            mainHandler.post(() -> listener.onInsertLink(title, url));
        }
    }

    /**
     * 打开连接
     */
    public void openConnect(String url, String cid) {
        // The url and cid are escaped and single-quoted.
        executeJsAsync("zss_editor.openConnect('%s', '%s')", escapeJsString(url), escapeJsString(cid));
    }

    public boolean isPrivilegedRole() {
        // Roles 1, 2 and 3 count as privileged. Any other value, including the default 0, does
        // not.
        return roleType == 1 || roleType == 2 || roleType == 3;
    }

    /**
     * 直接在当前线程通知监听者
     *
     * @param index       序号
     * @param indexString 内容
     */
    @JavascriptInterface
    public void notifyListenerIndexString(int index, String indexString) {
        // Unlike the other notify methods, this calls the listener directly on the bridge thread.
        // The listener must therefore not touch views here.
        if (listener != null) {
            listener.onIndexString(index, indexString);
        }
    }

    /**
     * 通知监听者选区状态
     *
     * @param isRangeEmpty 状态
     */
    @JavascriptInterface
    public void notifyListenerFlag(boolean isRangeEmpty) {
        if (listener != null) {
            // The flag is passed unchanged. true means the page reported an empty range.
            mainHandler.post(() -> listener.onRangeChanged(isRangeEmpty));
        }
    }

    /**
     * 通知监听者状态
     *
     * @param status 状态内容
     */
    @JavascriptInterface
    public void notifyListenerStatus(final String status) {
        if (listener != null) {
            // The status string is delivered as sent, on the handler's thread.
            mainHandler.post(() -> listener.onStatus(status));
        }
    }

    /**
     * 编辑项状态变化时保存状态并发送事件
     *
     * @param json 状态的 js 值
     */
    @JavascriptInterface
    public void onEditingItemStatusChanged(String json) {
        Logger.info("HtmlEditor", "onEditingItemStatusChanged:" + json);
        // The event is dropped when the view or context is missing, or when the JSON cannot be
        // turned into a status.
        if (webView != null && context != null) {
            EditingItemStatus status = EditingItemStatus.createFromJsValue(json);
            if (status != null) {
                // The status is stored before the event is posted, so subscribers that read the
                // store see the new value.
                EditingStatusStore.getInstance(context).setStatus(status);
                EventBus.getDefault().post(new EditingStatusEvent(context, status));
            }
        }
    }

    /**
     * 视频标记
     *
     * @param url  第一个参数
     * @param time 时间
     * @param pos  位置
     */
    public void videoMark(String url, long time, int pos) {
        // The time and position both go out as quoted decimal strings.
        executeJs(String.format("zss_editor.videoMark('%s', '%d', '%d')", escapeJsString(url), time, pos));
    }

    public LiveData<String> observeAllImageId() {
        // The image ids arrive in the LiveData as the JSON-encoded value reported by WebView.
        return evaluateJavascript("zss_editor.getAllImageId()");
    }

    /**
     * 从附件列表中找到与 parent 的 cid 相同的附件并打开
     *
     * @param parent 点击的附件
     * @param child  附件列表的 json，不含外层中括号
     */
    void openFromAttachmentList(Attachment parent, String child) {
        // child holds comma-joined attachment objects without brackets. For example,
        // {"cid":"a"},{"cid":"b"} is parsed as [{"cid":"a"},{"cid":"b"}].
        if (TextUtils.isEmpty(child)) {
            return;
        }

        try {
            String content = "[" + child + "]";
            final List<Attachment> attachments = Attachment.getAttachmentsFromJson(content);
            if (attachments == null || attachments.isEmpty()) {
                return;
            }
            // The provider captures the whole list and filters it on each call, so the player sees
            // only the type 26 entries.
            AttachmentManager.attachmentService().setVoiceListProvider(() -> {
                List<Attachment> voiceList = new ArrayList<>();
                if (attachments == null || attachments.isEmpty()) {
                    return voiceList;
                }
                for (Attachment childAttachment : attachments) {
                    if (childAttachment.getAttachmentType() == 26) {
                        voiceList.add(childAttachment);
                    }
                }
                return voiceList;
            });

            Attachment clicked = null;
            // The first entry whose cid equals the parent's cid is the one opened.
            for (Attachment childAttachment : attachments) {
                if (TextUtils.equals(parent.getCid(), childAttachment.getCid())) {
                    clicked = childAttachment;
                    break;
                }
            }

            if (clicked != null) {
                AttachmentManager.attachmentService().open(context, clicked);
            }
            // onVoiceOpened fires for a type 26 parent even when no entry matched.
            if (listener != null) {
                if (parent.getAttachmentType() == 26) {
                    listener.onVoiceOpened();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 把附件转换为 json 后插入编辑器
     *
     * @param attachment 附件
     * @param before     为 true 时插入到指定附件之前
     */
    public void insertAttachment(Attachment attachment, boolean before) {
        if (attachment == null) {
            return;
        }
        String json = null;
        try {
            // A serialization failure is printed and leaves json null, so nothing is inserted.
            json = new JsonConverter().configure().build().toJson(attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            // The attachment's own cid is passed as the anchor id for the insert.
            if (before) {
                insertAnnexBefore(attachment.getCid(), json);
            } else {
                insertAnnex(attachment.getCid(), json);
            }
        }
    }

    @JavascriptInterface
    public void notifyListenerScaled(final String imgKey, final int size, final int total) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // size is converted by the current scale when the task runs. For example, 200
                    // at scale 1.5 becomes 300. total is passed unscaled.
                    listener.onScaledPosition(imgKey, (int) (size * webView.getScale()), total);
                }
            });
        }
    }

    public void updateImage(String imgKey, String imgUrl, int width, int height, int pos) {
        // The argument order is key, width, URL, height, position. Only the two strings are
        // escaped.
        evaluateJavascript("zss_editor.updateImage('%s',%d,'%s',%d,%d)", escapeJsString(imgKey), width,
                escapeJsString(imgUrl), height, pos);
    }

    /**
     * 向 HTML 编辑器插入图片
     *
     * @param imgKey     图片 key
     * @param imgUrl     图片地址
     * @param fileObject 第三个参数
     * @param imgSize    第四个参数
     */
    public void insertImage(String imgKey, String imgUrl, int fileObject, int imgSize) {
        // The two integers are sent as bare numbers after the escaped key and URL.
        evaluateJavascript("zss_editor.insertImage('%s','%s',%d,%d)", escapeJsString(imgKey), escapeJsString(imgUrl),
                fileObject, imgSize);
    }

    /**
     * 插入最近的图片
     *
     * @param objectId 第一个参数
     * @param path     第二个参数
     * @param url      第三个参数
     * @param key      第四个参数
     */
    public void insertRecentImage(String objectId, String path, String url, String key) {
        // All four values are escaped and single-quoted.
        evaluateJavascript("zss_editor.insertRecentImage('%s', '%s', '%s', '%s')", escapeJsString(objectId),
                escapeJsString(path), escapeJsString(url), escapeJsString(key));
    }

    /**
     * 向 HTML 编辑器发送语音播放进度
     *
     * @param voiceId 语音 id
     * @param total   第二个参数
     * @param idx     第三个参数
     */
    public void playProgress(String voiceId, long total, long idx) {
        // total and idx are sent as bare integers.
        evaluateJavascript("zss_editor.playProgress('%s', %d, %d)", escapeJsString(voiceId), total, idx);
    }

    /**
     * 向 HTML 编辑器发送图片上传进度
     *
     * @param imgKey          图片 key
     * @param uploadedSize    已上传大小
     * @param sumSize         总大小
     * @param perSize         百分比
     */
    public void updateImgProgress(String imgKey, long uploadedSize, long sumSize, int perSize) {
        // All three sizes are sent as bare numbers.
        evaluateJavascript("zss_editor.updateImgProgress('%s', %d, %d, %d)", escapeJsString(imgKey),
                uploadedSize, sumSize, perSize);
    }

    public void becomeFocus() {
        // The script function becomefocus is called. Its result is not read.
        evaluateJavascript("zss_editor.becomefocus()");
    }

    /**
     * 插入图片列表
     *
     * @param jsonData 图片数据
     * @param floors   最后一个参数
     */
    public void insertImageListAndroid(
            String jsonData, String proName, String storeyType, String orgid, int floors) {
        // All four string arguments are inserted raw, so each must be a script expression, such as
        // a JSON value or a quoted string.
        evaluateJavascript(
                "zss_editor.insertImageListAndroid(%s, %s, %s, %s, %d)",
                jsonData, proName, storeyType, orgid, floors);
    }

    /**
     * 通知监听者状态
     *
     * @param disabled 状态
     */
    @JavascriptInterface
    public void notifyListenerEnabled(final boolean disabled) {
        if (listener != null) {
            // The boolean is passed unchanged to onEnabledChanged.
            mainHandler.post(() -> listener.onEnabledChanged(disabled));
        }
    }

    /**
     * 打开进度
     */
    public void openProgress(
            String url, int title, int perVocal, int icon, long lastUpdate) {
        // Only the URL is quoted. The four numbers follow as bare integers.
        executeJs(
                String.format(
                        "zss_editor.openProgress('%s',%d,%d,%d,%d)", escapeJsString(url), title, perVocal, icon, lastUpdate));
    }

    /**
     * 更新课程活动数量
     *
     * @param page  第一个参数
     * @param index 数量
     */
    public void changeCourseActivityNumber(String page, int index) {
        // page is inserted raw, so it must be a script expression.
        executeJs(String.format("zss_editor.changeCourseActivityNumber(%s, %d)", page, index));
    }

    @JavascriptInterface
    public void notifyListenerTriple(final String url, final int icon, final String title) {
        if (listener != null) {
            // The three values go to onItemAction in the order url, icon, title.
            mainHandler.post(() -> listener.onItemAction(url, icon, title));
        }
    }

    /**
     * 把 dataURL 转换为 Blob
     *
     * @param dataurl        dataURL
     * @param resultCallback 结果回调
     */
    public void dataUrlToBlob(String dataurl, JsResultCallback resultCallback) {
        // The data URL is escaped before being embedded in the callback wrapper.
        executeCallbackJs(
                String.format("zss_editor.dataURLtoBlob('%s')", escapeJsString(dataurl)), resultCallback);
    }

    /**
     * 获取全部数据
     *
     * @param resultCallback 数据结果的返回接口
     */
    public void getAllData(JsResultCallback resultCallback) {
        // The result is delivered through onResult or onResults, depending on the callback's
        // multi-result flag.
        executeCallbackJs("zss_editor.getAllData()", resultCallback);
    }

    /**
     * 把两个字符串转给监听者处理
     *
     * @param url  第一个参数
     * @param name 第二个参数
     */
    @JavascriptInterface
    public void notifyListenerPair(String url, String name) {
        if (listener != null) {
            // The two values reach onOpenLink in the same order as received.
            mainHandler.post(() -> listener.onOpenLink(url, name));
        }
    }

    public void changeVoiceTitle(String cid, String title) {
        // The script function changevoiceTit is called with both values escaped.
        executeJs(String.format("zss_editor.changevoiceTit('%s','%s')", escapeJsString(cid), escapeJsString(title)));
    }

    /**
     * 取消当前时间点标记
     *
     * @param voiceId 音频 id
     */
    public void cancelMarkTime(String voiceId) {
        // This calls cancelMarktimeCur with the escaped voice id.
        executeJs(String.format("zss_editor.cancelMarktimeCur('%s')", escapeJsString(voiceId)));
    }

    /**
     * 添加时间标记
     *
     * @param voiceId 音频 id
     * @param time    时间
     */
    public void markTime(String voiceId, long time) {
        // The time is sent as a quoted decimal string.
        executeJs(String.format("zss_editor.mark('%s', '%d')", escapeJsString(voiceId), time));
    }

    public void markCourse(String id, int type, String name, int start, int end) {
        // The id and name are escaped, and the type and range bounds are sent as bare numbers.
        executeJsAsync("zss_editor.markCourse('%s', %d, '%s', %d, %d)", escapeJsString(id), type, escapeJsString(name), start, end);
    }

    @JavascriptInterface
    public void notifyListenerImageList(final String[] urlList, final int index) {
        final List<String> list = new ArrayList<>();
        // A null or empty array produces no callback.
        if (urlList != null && urlList.length > 0) {
            Collections.addAll(list, urlList);
            // 如果没有监听者，不做任何事情
            if (listener != null) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The index is wrapped by the list size, so 7 with five URLs
                                // becomes 2. Java's % keeps the sign, so -1 stays -1.
                                listener.onImageList(list, index % list.size());
                            }
                        });
            }
        }
    }

    /**
     * 点击图片
     *
     * @param urls     图片列表
     * @param position 点击的位置
     */
    @JavascriptInterface
    public void onImageClick(String[] urls, int position) {
        final List<String> list = new ArrayList<>();
        if (urls != null && urls.length > 0) {
            // Logging the array itself prints its identity, not its elements.
            Logger.info("HtmlEditor", "onImageClick:" + urls.toString() + ",position:" + position);
            for (int i = 0; i < urls.length; i++) {
                list.add(urls[i]);
            }
            if (listener != null) {
                // This uses the same modulo wrap as notifyListenerImageList, so position 5 with
                // five images becomes 0.
                mainHandler.post(() -> listener.onImageClick(list, position % list.size()));
            }
        }
    }

    /**
     * 有参数时先格式化再执行 JavaScript 语句
     *
     * @param js   JavaScript 语句或格式串
     * @param args 格式化参数
     * @return 执行结果
     */
    public LiveData<String> evaluateJavascript(String js, Object... args) {
        // Formatting happens only when arguments are present, so a statement without arguments may
        // contain a '%' safely.
        if (args != null && args.length > 0) {
            js = String.format(js, args);
        }
        return evaluateJavascript(js);
    }

    /**
     * 按缩放系数换算坐标后，延迟 100ms 通知监听者
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    @JavascriptInterface
    public void notifyListenerScroll(final int x, final int y) {
        if (listener != null) {
            // Each coordinate is scaled when the task runs, 100 ms later. For example, x = 40 at
            // scale 2.0 becomes 80.
            mainHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.onScroll(
                                    (int) (x * webView.getScale()), (int) (y * webView.getScale()));
                        }
                    },
                    100);
        }
    }

    /**
     * 执行与 callbackId 匹配的回调，10ms 后在 Handler 线程上把多个结果交给它，并将其移出等待队列。
     *
     * @param callbackId 回调 id
     * @param result     执行结果
     */
    @JavascriptInterface
    public void onResults(final String callbackId, String... result) {
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            JsResultCallback callback = pendingCallbacks.get(i);
            // This matches the id in the same way as onResult but delivers the whole array through
            // onResults.
            if (TextUtils.equals(callbackId, callback.getCallbackId())) {
                mainHandler.postDelayed(() -> callback.onResults(result), 10);
                pendingCallbacks.remove(i);
                return;
            }
        }
    }

    /**
     * 把三个字符串转给监听者处理
     */
    @JavascriptInterface
    public void onSelectionChanged(
            final String selection, final String pickerText, final String showImage) {
        if (listener != null) {
            // The three strings are forwarded unchanged on the handler's thread.
            mainHandler.post(() -> listener.onSelectionChanged(selection, pickerText, showImage));
        }
    }

    private int getVoicePlayState(Attachment attachment) {
        // The attachment is expected to carry voice data, because its getAtt_voice() value is
        // dereferenced once a clip is playing.
        if (attachment != null) {
            AttVoice mAtt_voice = attachment.getAtt_voice();
            Attachment playingAttachment = AttachmentManager.voicePlayer().getCurrentAttachment();
            if (playingAttachment != null) {
                AttVoice voice = playingAttachment.getAtt_voice();
                // The two clips count as the same only when their source ids match.
                if (voice != null && StringUtils.isEqual(voice.getSourceId(), mAtt_voice.getSourceId())) {
                    // A clip that is not uploaded, with no object ids, must also share the local
                    // path. An uploaded clip must match both object ids.
                    if (StringUtils.isEmpty(mAtt_voice.getObjectId2()) && StringUtils.isEmpty(mAtt_voice.getObjectId())
                            && StringUtils.isEqual(mAtt_voice.getLocal_Path(), voice.getLocal_Path())) {
                        return AttachmentManager.voicePlayer().getState();
                    }
                    if (StringUtils.isEqual(mAtt_voice.getObjectId2(), voice.getObjectId2()) && StringUtils.isEqual(mAtt_voice.getObjectId(), voice.getObjectId())) {
                        return AttachmentManager.voicePlayer().getState();
                    }
                }
            }
        }

        // 0 means the player is on a different clip or on none.
        return 0;
    }

    /**
     * 获取文档高度
     */
    public LiveData<String> observeDocumentHeight() {
        // The expression uses $, so the page must define it as jQuery does.
        return evaluateJavascript("$(document).height()");
    }

    @JavascriptInterface
    public int getEditorHeight() {
        // The value is returned synchronously to the page, so the listener is called on the bridge
        // thread. Without a listener the page receives 0.
        if (listener != null) {
            return listener.getEditorHeight();
        }
        return 0;
    }

    @JavascriptInterface
    public void notifyListenerResize(final int height) {
        if (listener != null) {
            // The height is passed on as the page reported it, without scaling.
            mainHandler.post(() -> listener.onResize(height));
        }
    }

    @JavascriptInterface
    public void notifyEditorNotice(int cursorPos, int windowHeight) {
        // Both values are logged before the 100 ms delayed notification.
        Logger.info("HtmlEditor", "EditorNotice: cursorPos:" + cursorPos + ",windowHeight" + ":" + windowHeight);

        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onCursorPosition(cursorPos, windowHeight);
                }
            }, 100);
        }
    }

    @JavascriptInterface
    public void notifyWindowHeight(int windowHeight) {
        // The height is logged and then forwarded after 100 ms on the handler's thread.
        Logger.info("HtmlEditor", "EditorNotice: windowHeight:" + windowHeight);

        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onWindowHeightChanged(windowHeight);
                }
            }, 100);
        }
    }

    @JavascriptInterface
    public void notifyAttachmentPosition(String attachment, int position) {
        // Invalid JSON or a missing listener drops the position report.
        final Attachment attach = Attachment.getAttachmentFromJson(attachment);
        if (attach != null && listener != null) {
            mainHandler.post(() -> listener.onAttachmentPosition(attach, position));
        }
    }

    /**
     * 根据 JS 传来的附件和列表组成语音播放列表并开始播放
     *
     * @param position  开始播放的秒数，小于 0 时从 0 开始
     * @param stopTime  未使用
     * @param attachmentJson 点击的附件 json
     * @param playlistJson   列表 json，每项为 [时间点数组, 附件 json]
     */
    @JavascriptInterface
    public void playVoiceAttachments(int position, int[] stopTime, String attachmentJson, String playlistJson) {
        // All work runs on mainHandler because it drives the player and the WebView.
        mainHandler.post(() -> {
            int startPosition = position;
            if (TextUtils.isEmpty(attachmentJson) || TextUtils.isEmpty(playlistJson)) {
                return;
            }

            Attachment playing = Attachment.getAttachmentFromJson(attachmentJson);
            if (playing == null) {
                return;
            }

            // A local copy of the clicked attachment, when one exists, replaces the parsed one.
            Attachment localAttachment = AttachmentManager.attachmentService().findLocal(playing);
            if (localAttachment != null) {
                playing = localAttachment;
            }
            // 正在录制的音频不能播放
            if (playing.getAttachmentType() == 26 &&
                    TextUtils.equals(playing.getCid(), VoiceManager.getRecordingCid())) {
                ToastUtils.showText(context, "不能播放正在录制的音频");
                return;
            }
            // Position -1 on the clip that is already playing acts as a pause toggle. The player
            // pauses and the clip's animation is closed, without building a playlist.
            int status = getVoicePlayState(playing);
            if (status == VoiceHelper.STATE_PLAYING && startPosition == -1) {
                AttachmentManager.voicePlayer().pause(playing);
                this.closeVoiceAnimate(playing.getCid());
                return;
            }

            // Any other negative position starts from 0.
            if (startPosition < 0) {
                startPosition = 0;
            }

            List<PlayVoiceAttachment> playlist = new ArrayList<>();
            int currentIndex = 0;
            try {
                JSONArray jsonArray = null;
                String times = null;
                String json = null;
                // Each entry is a pair of [marker times JSON, attachment JSON]. A malformed entry
                // throws out of the loop. Entries parsed before it are kept, and later ones are
                // dropped.
                final JSONArray array = new JSONArray(playlistJson);
                for (int i = 0; i < array.length(); i++) {
                    jsonArray = array.getJSONArray(i);
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        continue;
                    }

                    times = jsonArray.getString(0);
                    json = jsonArray.getString(1);

                    if (TextUtils.isEmpty(json)) {
                        continue;
                    }
                    Attachment voiceAttachment = Attachment.getAttachmentFromJson(json);
                    if (voiceAttachment == null) {
                        continue;
                    }

                    // Voice entries are kept as parsed, with their marker times read as integers;
                    // a non-numeric time becomes 0. Other types are used only when a local copy
                    // exists.
                    if (voiceAttachment.getAttachmentType() == 26) {
                        PlayVoiceAttachment voiceInfo = new PlayVoiceAttachment();
                        voiceInfo.setAttachment(voiceAttachment);
                        if (!TextUtils.isEmpty(times)) {
                            final JSONArray timeArray = new JSONArray(times);
                            if (timeArray.length() > 0) {
                                ArrayList<Integer> list = new ArrayList<>();
                                for (int j = 0; j < timeArray.length(); j++) {
                                    int time = timeArray.optInt(j, 0);
                                    list.add(time);
                                }
                                voiceInfo.setTimes(list);
                            }
                        }
                        // currentIndex records the position in the filtered playlist. For example,
                        // with entries A (voice), B (no local copy) and C (voice) and C clicked,
                        // the playlist is [A, C] and currentIndex is 1.
                        if (TextUtils.equals(playing.getCid(), voiceAttachment.getCid())) {
                            currentIndex = playlist.size();
                        }
                        playlist.add(voiceInfo);
                    } else {
                        Attachment att = AttachmentManager.attachmentService().findLocal(voiceAttachment);
                        if (att == null) {
                            continue;
                        }
                        PlayVoiceAttachment voiceInfo = new PlayVoiceAttachment();
                        voiceInfo.setAttachment(att);
                        if (TextUtils.equals(playing.getCid(), att.getCid())) {
                            currentIndex = playlist.size();
                        }
                        playlist.add(voiceInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty playlist means nothing is played.
            if (playlist.isEmpty()) {
                return;
            }

            // Seconds become milliseconds. For example, position 12 with currentIndex 1 gives {{1,
            // 12000}}.
            int[][] position_after = {{currentIndex, startPosition * 1000}};
            // A clicked item that is not a voice clip must still have a local copy.
            if (playing == null || (playing.getAttachmentType() != 26 && AttachmentManager.attachmentService().findLocal(playing) == null)) {
                return;
            }

            // The flag is set just before the list is handed to the attachment service.
            this.voicePlaying = true;
            AttachmentManager.attachmentService().playVoiceList(context, playlist, currentIndex, position_after);
        });
    }

    /**
     * 跳转到指定播放位置，并标记该位置所在的时间段
     *
     * @param attachmentJson 附件 json
     * @param pos       播放位置
     * @param stopt     各时间段的起点
     */
    @JavascriptInterface
    public void seekVoiceAndHighlight(String attachmentJson, int pos, int[] stopt) {
        final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
        // Invalid JSON or a negative position is ignored before anything is posted.
        if (attachment == null || pos < 0) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                voicePlaying = true;
                // The seek happens before the segment search, even when no segment array is given.
                AttachmentManager.voicePlayer().seekTo(pos);
                if (stopt == null || stopt.length <= 0) {
                    return;
                }
                int len = stopt.length;
                // stopt holds ascending segment starts. With {0, 5000, 9000}, position 6000 marks
                // segment 1 and position 9500 marks segment 2. A position below the first start
                // marks nothing.
                for (int j = 0; j < len; j++) {
                    if (((j + 1) < len) && pos >= stopt[j] && pos < stopt[j + 1]) {
                        onMarktimeCur(attachment.getCid(), j);
                        break;
                    } else if (pos >= stopt[len - 1]) {
                        onMarktimeCur(attachment.getCid(), len - 1);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 读取剪贴板内容用于粘贴。应用内复制的附件、HTML、图片直接处理并返回占位的空格，
     * 否则返回剪贴板中的文字（HTML 粘贴模式下为 HTML 文本）。
     *
     * @return 要粘贴的内容，没有时返回空字符串
     */
    @JavascriptInterface
    public String getClipboardContent() {
        // This is called synchronously from the page on the bridge thread, and the returned string
        // is what the page pastes.
        ClipData primaryClip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        boolean htmlPaste = false;
        String text = null;
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            ClipData.Item clipItem = primaryClip.getItemAt(0);
            ClipContent clipContent = ClipManager.getInstance().getClipContent();
            // App-internal copies are recognised only when the system clip label and the
            // ClipManager label agree on attachment, html or image.
            if (clipItem != null && clipContent != null && clipContent.getItemCount() > 0) {
                if (primaryClip.getDescription() != null
                        && TextUtils.equals(primaryClip.getDescription().getLabel(), "attachment")
                        && TextUtils.equals(clipContent.getLabel(), "attachment")) {
                    String json = clipContent.getItem(0).getText();
                    if (!TextUtils.isEmpty(json)) {
                        final Attachment attachment = Attachment.getAttachmentFromJson(json);
                        if (attachment != null) {
                            mainHandler.post(() -> {
                                // The pasted attachment gets a new random cid, so it does not
                                // share the cid of the attachment it was copied from.
                                attachment.setCid(UUID.randomUUID().toString());
                                insertAttachment(attachment, false);
                            });
                            // The attachment is inserted later on mainHandler, and the page
                            // receives only these spaces.
                            return "   ";
                        }
                    }
                } else if (primaryClip.getDescription() != null
                        && TextUtils.equals(primaryClip.getDescription().getLabel(), "html")
                        && TextUtils.equals(clipContent.getLabel(), "html")) {
                    final String html = clipContent.getItem(0).getText();
                    if (!TextUtils.isEmpty(html)) {
                        mainHandler.post(() -> {
                            // The HTML is inserted through insertHTML on mainHandler. The listener
                            // hears onPasted after that.
                            insertHTML(html);
                            HtmlEditorListener currentListener = listener;
                            if (currentListener != null) {
                                currentListener.onPasted();
                            }
                        });
                        return "   ";
                    }
                } else if (primaryClip.getDescription() != null
                        && TextUtils.equals(primaryClip.getDescription().getLabel(), "image")
                        && TextUtils.equals(clipContent.getLabel(), "image")) {
                    String path = clipContent.getItem(0).getText();
                    final AlbumItem albumItem = new AlbumItem();
                    if (!TextUtils.isEmpty(path)) {
                        // A value without an http prefix is treated as a local file path.
                        // Otherwise it is used as a media URL.
                        if (!path.startsWith("http")) {
                            albumItem.setMediaPath(path);
                        } else {
                            albumItem.setMediaUrl(path.contains("media.example")
                                    ? Pattern.compile("").matcher(path).replaceFirst("origin") : path);
                        }
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        albumItem.setUploadOriginal(true);
                        // The image is handed to the listener as an original-size picture item,
                        // and the page receives only the spaces.
                        if (listener != null) {
                            mainHandler.post(() -> listener.onPasteImage(albumItem));
                        }
                        return "      ";
                    }
                }
            }
            // Any app-internal case that did not return falls through to the plain clipboard item.
            if (clipItem != null) {
                if (webView instanceof EditorWebView) {
                    htmlPaste = ((EditorWebView) webView).isHtmlPaste();
                }
                // In HTML-paste mode the clip's HTML text is used. Otherwise plain text is used
                // with every newline removed, so "a\nb" becomes "ab".
                if (htmlPaste) {
                    text = clipItem.getHtmlText();
                } else if (clipItem.getText() != null) {
                    text = clipItem.getText().toString();
                    if (!TextUtils.isEmpty(text) && text.contains("\n")) {
                        text = text.replaceAll("\n", "");
                    }
                }
            }
        }
        // onPasted is sent here only in HTML-paste mode.
        if (htmlPaste && listener != null) {
            mainHandler.post(() -> listener.onPasted());
        }
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        // The page receives an empty string, never null.
        return "";
    }

    @JavascriptInterface
    public void notifyListenerContentHeight(int documentHeight) {
        // 如果没有监听者，不做任何事情
        if (listener != null) {
            // The height is computed 100 ms later from the view's content height times its scale.
            // For example, 800 at scale 2.0 becomes 1600.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 内容高度乘以缩放系数得到 WebView 中的像素高度
                    int contentHeight = (int) (webView.getContentHeight() * webView.getScale());
                    listener.onContentHeightChanged(contentHeight);
                }
            }, 100);

        }
    }

    /**
     * 格式化后执行 JavaScript 语句
     *
     * @param format 格式串
     * @param args   格式化参数
     */
    public void executeJsAsync(String format, Object... args) {
        // The statement is always formatted, even without arguments, so a literal '%' must be
        // written as '%%'. It then runs at once on the caller's thread.
        executeJs(String.format(format, args));
    }

    public void executeCallbackJs(String callbackJs, JsResultCallback resultCallback) {
        // 根据 resultCallback 是否为空，来判断是否需要回调结果
        if (resultCallback == null) {
            // A null callback means the statement runs without its result being captured.
            executeJs(callbackJs);
        } else {
            // The list keeps at most 10 entries. Adding an eleventh drops the oldest, and a later
            // result for that dropped id is ignored by onResult.
            pendingCallbacks.add(resultCallback);
            // 超过最大数量时移除最早的回调
            int maxSize = 10;
            if (pendingCallbacks.size() > maxSize) {
                pendingCallbacks.remove(0);
            }

            Logger.info("HtmlEditor", "executeJsForResult:" + callbackJs);

            // For example, id cb1 with getText builds
            // javascript:javaJs.onResult('cb1',zss_editor.getText()). The id is not escaped, so it
            // must not contain a single quote.
            String js =
                    "javascript:"
                            + JAVA_JS_OBJECT
                            + (resultCallback.isMultiResult() ? ".onResults('" : ".onResult('")
                            + resultCallback.getCallbackId()
                            + "',"
                            + callbackJs
                            + ")";
            // This branch uses the view without a null check.
            webView.evaluateJavascript(js, null);
        }
    }

    public void getAllMarkTimeString(String cid, JsResultCallback jsResultCallback) {
        // The escaped cid is passed to getAllmarkTimeString, and the callback receives the marker
        // string.
        executeCallbackJs(String.format("zss_editor.getAllmarkTimeString('%s')", escapeJsString(cid)), jsResultCallback);
    }

    private String buildTemplateJson(String templateType) {
        JSONObject json = new JSONObject();
        try {
            // A put failure is printed and returns null, and insertTemplate treats null as nothing
            // to insert.
            json.put("templateType", templateType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    /**
     * 转义字符串，使其可以放在 JavaScript 字符串字面量中
     *
     * @param value 原始字符串
     * @return 转义后的字符串，value 为 null 时返回 null
     */
    private static String escapeJsString(String value) {
        // Callers format the result into a statement, so a null input produces the text null in
        // the script.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each character is handled on its own, so the order of the cases does not matter. For
            // example, it's becomes it\'s and a\b becomes a\\b.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 end a line inside string literals in older JavaScript engines,
                // so they are written as escapes.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }


}
