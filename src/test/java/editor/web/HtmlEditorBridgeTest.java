/*
 * Exercises HtmlEditorBridge, the Java side of the editor page in an EditorWebView, in both
 * directions. Java calls must produce exact JavaScript strings, and the @JavascriptInterface entry
 * points are called as the page would call them. setUp builds a fresh bridge whose proxy listener
 * logs every call. Scripts are read back through Robolectric's WebView shadow after idling,
 * because the bridge posts its work with short delays. Queries carry a callback id in the script;
 * answer extracts it and replies through onResult, which is how callbacks, the voice playlist and
 * the video opener receive page data.
 */
package editor.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.common.clip.ClipManager;
import app.study.audio.record.VoiceManager;
import app.study.editor.JsResultCallback;
import app.study.editor.event.EditingStatusEvent;
import app.study.editor.status.EditingStatusStore;
import app.study.mobile.service.AttachmentManager;
import backend.BackendServer;
import e.app.module.forward.ForwardHelper;

@RunWith(RobolectricTestRunner.class)
public class HtmlEditorBridgeTest {
    /**
     * Shared path prefix for the temporary voice files; both attachment JSON constants embed it as
     * their local path.
     */
    private static final String DIR = System.getProperty("java.io.tmpdir") + "/HtmlEditorBridgeTest-";
    /**
     * Voice attachments of type 26 whose local_Path points at the files created in setUp, so the
     * player finds real files.
     */
    private static final String V1 = "{\"cid\":\"v1\",\"attachmentType\":26,\"att_voice\":{\"sourceId\":\"s1\",\"local_Path\":\"" + DIR + "v1.amr\"}}";
    private static final String V2 = "{\"cid\":\"v2\",\"attachmentType\":26,\"att_voice\":{\"sourceId\":\"s2\",\"local_Path\":\"" + DIR + "v2.amr\"}}";

    private Activity activity;
    private EditorWebView webView;
    /**
     * Recreated in setUp for every test on a new EditorWebView, so callbacks left waiting in one
     * test do not carry into the next.
     */
    private HtmlEditorBridge bridge;
    /**
     * Each entry is a listener method name followed by its deep-formatted arguments, for example
     * onIndexString[2, b].
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * EditingStatusEvent instances delivered through EventBus while this test object is
     * registered.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new EditorWebView(activity);
        bridge = new HtmlEditorBridge(webView, null);
        // A dynamic proxy implements every HtmlEditorListener method at once, so each call is
        // logged without writing it out. Methods returning int answer 480, which getEditorHeight
        // is later expected to return; all others return null.
        bridge.setListener((HtmlEditorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HtmlEditorListener.class}, (p, m, args) -> {
                    calls.add(m.getName() + (args == null ? "" : Arrays.deepToString(args)));
                    return m.getReturnType() == int.class ? 480 : null;
                }));
        for (String voice : new String[]{DIR + "v1.amr", DIR + "v2.amr"}) {
            new File(voice).createNewFile(); // the player plays a local voice only when its file is there
            // Registers each file with a 60000 ms duration and no preparation delay, so
            // ShadowMediaPlayer can prepare and play that data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Registered so onEvent receives posted EditingStatusEvent objects; tearDown unregisters
        // it, so the default bus never keeps an old test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Recording and the voice player are reached through static accessors and outlive a single
        // test, so both are stopped to keep one test's state out of the next.
        VoiceManager.stopRecording();
        AttachmentManager.voicePlayer().stop();
    }

    @Subscribe
    public void onEvent(EditingStatusEvent event) {
        events.add(event);
    }

    /**
     * Idles first because the bridge posts its evaluations. Calling it twice with nothing new in
     * between returns the same script.
     */
    private String js() {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Runs the main looper, the bridge's delayed posts (10 and 100 ms) included. */
    private static void idle() {
        // 200 ms covers the longest of those delays twice over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The page's answer to the last callback query: javaJs.onResult(id, value). */
    private void answer(String value) {
        // The optional s matches both onResult and onResults scripts and captures the quoted
        // callback id, so one helper answers single- and multi-result queries.
        Matcher m = Pattern.compile("javaJs\\.onResults?\\('([^']+)'").matcher(js());
        assertTrue(m.find());
        // Idle afterwards so work the callback posts, such as starting playback, has run before
        // the assertions.
        bridge.onResult(m.group(1), value);
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void attachesToTheEditorWebViewThatLoadsThePage() throws Exception {
        idle();
        // Page loading is posted too, which is why the test idles before reading the URL.
        assertEquals("file:///android_asset/editor/editor.html", shadowOf(webView).getLastLoadedUrl());
        assertSame(bridge, shadowOf(webView).getJavascriptInterface(HtmlEditorBridge.JAVA_JS_OBJECT));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The editor's user agent must end with the shared WebClient suffix.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(WebClient.USER_AGENT_SUFFIX));
        try (InputStream page = activity.getAssets().open("editor/editor.html");
             InputStream jquery = activity.getAssets().open("editor/jquery.js")) {
            // With the start-of-input delimiter, Scanner returns the whole stream as one token.
            String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("var zss_editor") && html.contains("<script src=\"jquery.js\">"));
            assertTrue(jquery.available() > 0);
        }
        // Every name the page calls must be a public method annotated with @JavascriptInterface;
        // otherwise the WebView does not expose it to script.
        for (String name : ("onResult onResults onClickAttachment reVoiceTit reVoiceTitle reuploadFile notifyAttachmentPosition "
                + "playVoiceAttachments seekVoiceAndHighlight getClipboardContent wordSaveCloud onEditingItemStatusChanged "
                + "setHorizontalScrollLeft notifyListenerReady notifyListenerContentHeight notifyEditorNotice onImageClick").split(" ")) {
            assertTrue(name, Arrays.stream(HtmlEditorBridge.class.getMethods())
                    .anyMatch(m -> m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)));
        }
        // dragging an attachment onto the editor inserts it
        assertTrue(webView.getEditorDragTouchHelper().drop(ClipData.newPlainText("attachment", V1)));
        // The dropped attachment's JSON is the first argument and its cid, 'v1', the second.
        assertTrue(js().startsWith("zss_editor.insertAnnex({") && js().endsWith("},'v1')"));
    }

    @Test
    public void loadsContent() {
        // The account's id, 42, reappears as the last argument of setNoteContent.
        AccountManager.getInstance().login(new Account("p1", "42", "Li"));
        bridge.setContent("<p>it's</p>", null, "5");
        // The quote in it's is escaped because content sits inside a single-quoted JS literal. The
        // null list becomes [], and the string "5" is written as the bare number 5.
        assertEquals("zss_editor.setContent('<p>it\\'s</p>', [], 0, 5)", js());
        bridge.setNoteHtml("<p>a\nb</p>");
        // The newline is escaped to \n; a raw line break inside the single-quoted literal would
        // break the script.
        assertEquals("javascript:setNoteHtml('<p>a\\nb</p>')", js());
        bridge.setNoteContent("{\"title\":\"t\"}", null);
        // The JSON goes in unquoted, as an object literal rather than a string.
        assertEquals("setNoteContent({\"title\":\"t\"}, 42)", js());
        bridge.setTitle("T");
        assertEquals("javascript:zss_editor.setTitle('T')", js());
        bridge.insertTemplate("teach");
        assertEquals("zss_editor.insertTemplate({\"templateType\":\"teach\"})", js());
        bridge.setPlaceHolder("写点什么", "p");
        assertEquals("javascript:zss_editor.setPlaceHolder('写点什么', 'p')", js());
        bridge.insertBlank();
        assertEquals("javascript:zss_editor.insertBlank()", js());
    }

    @Test
    public void sendsEditingCommands() {
        // Some commands keep a javascript: prefix and others do not, so each exact form is
        // asserted separately.
        bridge.undo();
        assertEquals("javascript:zss_editor.undo()", js());
        bridge.redo();
        assertEquals("javascript:zss_editor.redo()", js());
        bridge.setTextColor(Color.RED);
        // Colors are sent as the signed ARGB int in decimal: Color.RED is 0xFFFF0000, which is
        // -65536.
        assertEquals("javascript:zss_editor.setTextColor('-65536')", js());
        bridge.setFontSize(18);
        assertEquals("javascript:zss_editor.setFontSize('18')", js());
        bridge.focusEditor("w1");
        assertEquals("zss_editor.focusEditor('w1')", js());
        bridge.getAllRange();
        assertEquals("javascript:zss_editor.getAllrange()", js());
        bridge.restoreRange();
        assertEquals("zss_editor.restoreRange()", js());
    }

    @Test
    public void answersQueriesByCallbackAndLiveData() {
        List<String> got = new ArrayList<>();
        JsResultCallback first = new JsResultCallback() {
            @Override
            public void onResult(String result) {
                got.add("first " + result);
            }
        };
        // The query wraps the page call in javaJs.onResult with the callback's id, so the page
        // answers back through the bridge.
        bridge.getContent(first);
        assertEquals("javascript:javaJs.onResult('" + first.getCallbackId() + "',zss_editor.getContent())", js());
        // An answer for an unknown id is ignored; got ends up holding only the real answer below.
        bridge.onResult("unknown", "x");
        answer("<p>x</p>");
        assertEquals(Arrays.asList("first <p>x</p>"), got);
        bridge.getAllAnnex(new JsResultCallback() {
            @Override
            public boolean isMultiResult() {
                return true;
            }

            @Override
            public void onResults(String... results) {
                got.add(Arrays.toString(results));
            }
        });
        // A callback whose isMultiResult is true is queried through onResults, and its results
        // arrive as varargs.
        Matcher m = Pattern.compile("javaJs\\.onResults\\('([^']+)',zss_editor\\.getAllAnnex\\(\\)\\)").matcher(js());
        assertTrue(m.find());
        bridge.onResults(m.group(1), "a", "b");
        idle();
        assertEquals("[a, b]", got.get(1));
        // at most 10 wait: the oldest is dropped
        JsResultCallback oldest = new JsResultCallback() {
            @Override
            public void onResult(String result) {
                got.add("oldest");
            }
        };
        // One getText plus ten getTitle calls make eleven waiting callbacks, one over the limit,
        // so the oldest is evicted.
        bridge.getText(oldest);
        for (int i = 0; i < 10; i++) {
            bridge.getTitle(new JsResultCallback() {
            });
        }
        // Answering the evicted id does nothing; got still holds only its two earlier entries.
        bridge.onResult(oldest.getCallbackId(), "late");
        idle();
        assertEquals(2, got.size());

        // This query uses the WebView's own ValueCallback instead of javaJs, so the reply is fed
        // straight into that callback.
        LiveData<String> hasRange = bridge.observeHasRange();
        assertEquals("zss_editor.hasRange()", js());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        // The raw result string is stored, so the LiveData holds "true" rather than a Boolean.
        assertEquals("true", hasRange.getValue());
        bridge.observeDocumentHeight();
        // The height is read through jQuery, which the page loads from jquery.js.
        assertEquals("$(document).height()", js());
    }

    @Test
    public void insertsAttachmentsAndImages() {
        Attachment voice = Attachment.getAttachmentFromJson(V1);
        bridge.insertAttachment(voice, false);
        // Captures the inserted JSON so the local path can be checked after the round trip through
        // the script.
        Matcher m = Pattern.compile("^zss_editor\\.insertAnnex\\((\\{.*\\}),'v1'\\)$").matcher(js());
        assertTrue(m.find());
        assertEquals(DIR + "v1.amr", Attachment.getAttachmentFromJson(m.group(1)).getAtt_voice().getLocal_Path());
        // Passing true selects insertAnnexBefore instead of insertAnnex.
        bridge.insertAttachment(voice, true);
        assertTrue(js().startsWith("zss_editor.insertAnnexBefore({"));
        bridge.insertImage("k1", "http://img/1.png", 0, 1024);
        assertEquals("zss_editor.insertImage('k1','http://img/1.png',0,1024)", js());
        bridge.updateImgProgress("k1", 512, 1024, 50);
        assertEquals("zss_editor.updateImgProgress('k1', 512, 1024, 50)", js());
        bridge.setUpdateFailImg("k1", 2);
        assertEquals("javascript:zss_editor.updateFailImage('k1', 2)", js());
        bridge.updateImage("k1", "http://img/2.png", 10, 20, 0);
        // The script order differs from the call order: the call passes url, 10, 20, 0 and the
        // script receives 10, url, 20, 0.
        assertEquals("zss_editor.updateImage('k1',10,'http://img/2.png',20,0)", js());
    }

    @Test
    public void tappingAnAttachmentRunsTheActionForItsType() {
        // a voice: the page's attachments become the playlist, the tapped voice plays
        bridge.onClickAttachment(V2);
        // A voice tap first asks the page for all attachments, so the tapped voice plays within
        // the full list.
        assertTrue(js().endsWith(",zss_editor.getAllAnnex())"));
        // The page's list is answered as the two JSON objects joined by a comma; v2 is current
        // because it was tapped, not because it is first.
        answer(V1 + "," + V2);
        assertEquals("v2", AttachmentManager.voicePlayer().getCurrentAttachment().getCid());
        assertEquals(VoiceHelper.STATE_PLAYING, AttachmentManager.voicePlayer().getState());
        assertTrue(calls.contains("onVoiceOpened"));
        // ... refused while it is being recorded
        VoiceManager.startRecording("v1");
        String before = js();
        bridge.onClickAttachment(V1);
        assertEquals("不能播放正在录制的音频", ShadowToast.getTextOfLatestToast());
        assertEquals(before, js());
        // a video: its latest data is asked from the page, then the video player opens with it
        bridge.onClickAttachment("{\"cid\":\"m1\",\"attachmentType\":29}");
        // A video tap asks the page for that single attachment by cid, since the tapped JSON here
        // has no att_video.
        assertTrue(js().endsWith(",zss_editor.getOneAnnex('m1'))"));
        answer("{\"cid\":\"m1\",\"attachmentType\":29,\"att_video\":{\"objectId\":\"o1\"}}");
        // Answering removes the callback from pendingCallbacks, so nothing is left waiting.
        assertTrue(bridge.pendingCallbacks.isEmpty());
        Intent video = nextStarted();
        assertEquals(AttachmentVideoActivity.class.getName(), video.getComponent().getClassName());
        // The player receives the answered attachment, not the tapped one, which the objectId o1
        // proves.
        Attachment played = video.getParcelableExtra("videoAttachment");
        assertEquals("m1", played.getCid());
        assertEquals("o1", played.getAtt_video().getObjectId());
        // a course page: opened in the web viewer with class and role
        bridge.setClassId("c9");
        bridge.setRoleType(3);
        bridge.onClickAttachment("{\"cid\":\"k1\",\"attachmentType\":15,\"att_chat_course\":{\"type\":1,\"url\":\"http://h/p?a=1\"}}");
        Intent intent = nextStarted();
        assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
        // classId and roleType are joined with & because the address already carries a query.
        assertEquals("http://h/p?a=1&classId=c9&roleType=3",
                ((WebViewerParams) intent.getSerializableExtra(WebAppViewerActivity.EXTRA_PARAMS)).getUrl());
        // ... one without an address has nothing to open
        bridge.onClickAttachment("{\"cid\":\"k3\",\"attachmentType\":15,\"att_chat_course\":{\"type\":1}}");
        assertNull(nextStarted());
        // a course activity, privileged role: the course activity page
        bridge.setCourseId("co1");
        // With no url, atype and aid lead to the activity page, whose address carries courseId,
        // classId and aid.
        bridge.onClickAttachment("{\"cid\":\"k2\",\"attachmentType\":15,\"att_chat_course\":{\"atype\":5,\"aid\":\"a7\"}}");
        String url = ((WebViewerParams) nextStarted().getSerializableExtra(WebAppViewerActivity.EXTRA_PARAMS)).getUrl();
        assertTrue(url, url.contains("courseId=co1") && url.contains("classId=c9") && url.contains("aid=a7"));
        // a web page in read-only mode (type 19 is skipped, others open)
        bridge.setReadOnly(true);
        bridge.onClickAttachment("{\"cid\":\"w\",\"attachmentType\":19,\"att_web_page\":{\"url\":\"http://h/w\"}}");
        // No activity starts for a type 19 tap while read-only.
        assertNull(nextStarted());
    }

    @Test
    public void playsPausesAndSeeksTheVoicePlaylist() {
        // Each playlist entry is a two-element array: a JSON array written as a string, then the
        // attachment; V2's array is empty.
        String list = "[[\"[0,6,9]\"," + V1 + "],[\"[]\"," + V2 + "]]";
        bridge.playVoiceAttachments(5, null, V2, list);
        idle();
        VoiceHelper player = AttachmentManager.voicePlayer();
        assertEquals("v2", player.getCurrentAttachment().getCid());
        assertEquals(VoiceHelper.STATE_PLAYING, player.getState());
        assertTrue(bridge.isVoicePlaying());
        // tapping the playing voice again pauses it (and does not start it over)
        bridge.playVoiceAttachments(-1, null, V2, list);
        idle();
        assertEquals(VoiceHelper.STATE_PAUSED, player.getState());
        assertEquals("v2", player.getCurrentAttachment().getCid());
        // seeking resumes and highlights the segment the position falls in
        bridge.seekVoiceAndHighlight(V2, 7000, new int[]{0, 6000, 9000});
        assertEquals("javascript:zss_editor.onMarktimeCur('v2', '1')", js());
        assertEquals(VoiceHelper.STATE_PLAYING, player.getState());
    }

    @Test
    public void pastesFromTheClipboards() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ForwardHelper.copyAttachment(activity, Attachment.getAttachmentFromJson(V1)); // as a topic reply's "copy" does
        // An attachment paste returns three spaces to the page and inserts the attachment by
        // script instead.
        assertEquals("   ", bridge.getClipboardContent());
        Matcher m = Pattern.compile("\"cid\":\"([^\"]+)\"").matcher(js());
        assertTrue(m.find());
        // The pasted attachment gets a fresh cid rather than the copied v1.
        assertNotEquals("v1", m.group(1));
        ClipManager.getInstance().copy(activity, "html", "<b>x</b>");
        assertEquals("   ", bridge.getClipboardContent());
        assertEquals("javascript:zss_editor.insertHTML('<b>x</b>')", js());
        assertTrue(calls.contains("onPasted"));
        ForwardHelper.copyImage(activity, "/sdcard/a.png");
        // An image paste returns six spaces; onPasteImage reaches the listener only after idling.
        assertEquals("      ", bridge.getClipboardContent());
        idle();
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("onPasteImage")));
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "a\nb"));
        // Plain text is returned with its newline removed.
        assertEquals("ab", bridge.getClipboardContent());
        // With HTML paste on, the clip's HTML part is returned instead of its plain text.
        webView.setHtmlPaste(true);
        clipboard.setPrimaryClip(ClipData.newHtmlText("text", "a", "<i>a</i>"));
        assertEquals("<i>a</i>", bridge.getClipboardContent());
    }

    @Test
    public void savesAWordDocumentToTheCloud() throws Exception {
        // Starts and clears the local test backend so the cloud file list holds only this test's
        // upload.
        BackendServer.start();
        BackendServer.reset();
        String data = Base64.getEncoder().encodeToString("hello".getBytes("UTF-8"));
        // Both files go up, but only the Word document is expected to reach the server.
        bridge.wordSaveCloud("data:text/plain;base64," + data, "x.txt");
        bridge.wordSaveCloud("data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64," + data, "a.docx");
        JsonArray files = BackendServer.data().getAsJsonArray("/api/v1/cloud/files");
        // The upload is asynchronous: poll up to 5 s (500 × 10 ms) for a first file, then wait 100
        // ms more so an unwanted second upload would have time to show.
        for (int i = 0; i < 500 && files.size() == 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertEquals(1, files.size());
        // The stored name is 32 hex characters, an underscore, then the original file name.
        assertTrue(files.get(0).getAsJsonObject().get("name").getAsString().matches("[0-9a-f]{32}_a\\.docx"));
        // The size is the decoded byte count: "hello" is 5 bytes, not the length of its base64
        // text.
        assertEquals(5, files.get(0).getAsJsonObject().get("size").getAsInt());
    }

    @Test
    public void reportsToolbarStatusAndRelaysToTheListener() {
        bridge.onEditingItemStatusChanged("{\"bold\":true,\"fontSize\":\"3\"}");
        // Malformed JSON is dropped: it neither changes the stored status nor posts a second
        // event.
        bridge.onEditingItemStatusChanged("not json");
        // A parsed status is both stored in EditingStatusStore and posted on EventBus.
        assertTrue(EditingStatusStore.getInstance(activity).getStatus().bold);
        assertEquals(1, events.size());
        assertTrue(((EditingStatusEvent) events.get(0)).getStatus().bold);

        bridge.notifyListenerIndexString(2, "b");
        // This call reaches the listener without idling, so it is the first call logged.
        assertEquals("onIndexString[2, b]", calls.get(0));
        bridge.notifyListenerImageList(new String[]{"u1", "u2"}, 3);
        bridge.reVoiceTitle(V1, "新标题");
        bridge.notifyListenerReady();
        bridge.notifyEditorNotice(120, 800);
        // The calls that follow are only checked after idling.
        idle();
        assertTrue(calls.contains("onImageList[[u1, u2], 1]"));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("onVoiceTitleChanged") && c.endsWith("新标题]")));
        assertTrue(calls.contains("onReady"));
        assertTrue(calls.contains("onCursorPosition[120, 800]"));
        // getEditorHeight returns the listener's answer, the 480 set by the proxy.
        assertEquals(480, bridge.getEditorHeight());
    }
}
