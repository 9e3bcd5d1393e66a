/*
 * Queues recorded voice attachments and posts each file through the shared OkHttp client. upload
 * copies the attachment into a queue entry, checks the file and starts the request; FileBody
 * streams the file and posts progress; done handles the reply on the main thread. An entry stays
 * queued while waiting or after a failure, and leaves on success or when its file is missing, so
 * getUploadState simply reads the queue.
 */
package lib.app.mobile.attach.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import base.study.common.net.ApiClient;
import lib.app.core.json.JsonUtils;
import lib.app.mobile.events.ReplyEventListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads recorded voice files, one queue entry per (id, from, local file), and tells the
 * listeners on the main thread: start, progress, success (the entry's attachment then holds the
 * objectId/objectId2 the server gave), failure, missing file.
 */
public class VoiceUploadManager {

    /**
     * getUploadState returns STATE_NONE when no entry matches; upload and done only ever store the
     * other two states.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_NONE = -1;
    private static final String UPLOAD_URL = "https://upload.example/api/upload/voice";

    private static VoiceUploadManager instance;

    private final Context app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so dispatch iterates over a snapshot, and a listener may remove itself while
     * it is being told an event.
     */
    private final List<ReplyEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Each entry's attachment is the copy made in upload, never the caller's object.
     */
    private final List<UploadAttachment> queue = new ArrayList<>();

    private VoiceUploadManager(Context context) {
        app = context.getApplicationContext();
    }

    public static synchronized VoiceUploadManager getInstance(Context context) {
        // A new instance, with an empty queue and no listeners, replaces the old one when a
        // different application context is passed.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new VoiceUploadManager(context);
        }
        return instance;
    }

    public void addListener(ReplyEventListener listener) {
        // Null and listeners already present are ignored, so each listener hears an event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ReplyEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * 0 waiting or uploading, 1 failed, -1 not in the queue.
     */
    public int getUploadState(Attachment attachment, int from, String id) {
        UploadAttachment entry = find(attachment, id, from);
        return entry == null ? STATE_NONE : entry.getState();
    }

    public void upload(Attachment attachment, String id, int from) {
        if (attachment == null || attachment.getAtt_voice() == null) {
            return;
        }
        UploadAttachment entry = find(attachment, id, from);
        // An entry that is already waiting has an upload in flight, so a second call does nothing;
        // a failed entry is reused and retried.
        if (entry != null && entry.getState() == STATE_WAITING) {
            return;
        }
        if (entry == null) {
            // A copy: the caller's attachment keeps its local state until the success event.
            entry = new UploadAttachment(id, from,
                    JsonUtils.fromJson(JsonUtils.toJson(attachment), Attachment.class));
            queue.add(entry);
        }
        entry.setState(STATE_WAITING);
        final UploadAttachment upload = entry;
        // The path comes from the caller's attachment; String.valueOf turns a null path into
        // "null", which then fails the isFile check.
        final File file = new File(String.valueOf(attachment.getAtt_voice().getLocal_Path()));
        if (!file.isFile()) {
            // A missing file drops the entry, so getUploadState then returns -1.
            queue.remove(upload);
            post(l -> l.onFileNotExist(upload));
            return;
        }
        // This is posted rather than called, so listeners hear onUploadStart on the main thread,
        // before any progress that the body later posts.
        post(l -> l.onUploadStart(upload));
        // The file name is URI-encoded into the name query parameter; for example, "a b.amr" is
        // sent as name=a%20b.amr.
        Request request = new Request.Builder()
                .url(UPLOAD_URL + "?name=" + Uri.encode(file.getName()))
                .post(new FileBody(file, upload))
                .build();
        ApiClient.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is handled like a failed reply, with no JSON.
                done(upload, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject json = null;
                try {
                    if (response.isSuccessful()) {
                        // Only a 2xx reply is parsed; any other status, or an exception while
                        // parsing, leaves json null, which done treats as a failure.
                        json = JsonUtils.fromJson(response.body().string(), JsonObject.class);
                    }
                } catch (RuntimeException e) {
                    json = null;
                } finally {
                    // Closed in finally, so the connection is released whether or not parsing
                    // threw.
                    response.close();
                }
                done(upload, json);
            }
        });
    }

    private void done(final UploadAttachment upload, final JsonObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success needs a "result" member that reads as true; for example,
                // {"result":true,"objectId":"a"} stores "a" and a null objectId2.
                if (json != null && json.has("result") && json.get("result").getAsBoolean()) {
                    // The ids go into the entry's copy, and listeners read them from the entry in
                    // onUploadSuccess.
                    AttVoice voice = upload.getAttachment().getAtt_voice();
                    voice.setObjectId(string(json, "objectId"));
                    voice.setObjectId2(string(json, "objectId2"));
                    queue.remove(upload);
                    dispatch(l -> l.onUploadSuccess(upload));
                } else {
                    // The failed entry stays in the queue, so getUploadState returns 1 and a later
                    // upload call retries it.
                    upload.setState(STATE_FAILED);
                    dispatch(l -> l.onUploadFailed(upload));
                }
            }
        });
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private UploadAttachment find(Attachment attachment, String id, int from) {
        if (attachment == null || attachment.getAtt_voice() == null) {
            return null;
        }
        for (UploadAttachment entry : queue) {
            // An entry matches on from, id and local path; TextUtils.equals counts two nulls as
            // equal. Every queued entry has a voice, because upload returns early without one.
            if (entry.getFrom() == from && TextUtils.equals(entry.getId(), id)
                    && TextUtils.equals(entry.getAttachment().getAtt_voice().getLocal_Path(),
                    attachment.getAtt_voice().getLocal_Path())) {
                return entry;
            }
        }
        return null;
    }

    /** One upload event, told to a listener. */
    private interface Event {
        void tell(ReplyEventListener listener);
    }

    private void post(final Event event) {
        // Hands dispatch to the main looper; it is called both from upload's thread and from the
        // OkHttp thread that writes the body.
        handler.post(() -> dispatch(event));
    }

    private void dispatch(Event event) {
        for (ReplyEventListener l : listeners) {
            event.tell(l);
        }
    }

    /** The file as the request body, reporting the bytes written. */
    private class FileBody extends RequestBody {
        private final File file;
        private final UploadAttachment upload;

        FileBody(File file, UploadAttachment upload) {
            this.file = file;
            this.upload = upload;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final int total = (int) file.length();
            int sent = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    sink.write(buf, 0, n);
                    sent += n;
                    // sent keeps changing, so each event captures its own final copy.
                    final int done = sent;
                    // One event per chunk read; for a 20000-byte file, if every read fills the
                    // buffer, the events are 8192, 16384 and 20000 of 20000.
                    post(l -> l.onUploadProgress(upload, done, total));
                }
            }
        }
    }
}
