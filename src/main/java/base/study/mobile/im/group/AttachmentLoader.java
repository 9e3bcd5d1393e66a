/*
 * Fetches a group's course attachments. load builds the request for one group id and asks get for
 * a List of Attachment; get runs a blocking OkHttp call on a new thread, parses the body with the
 * app's JSON codec and posts the result back to the main thread.
 */
package base.study.mobile.im.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import app.base.json.JsonCodecProvider;
import base.core.task.ResultCallback;
import base.study.common.net.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/** Loads the course attachments of a group chat (the messages an empty course chat starts with). */
public class AttachmentLoader {
    public AttachmentLoader(Context context) {
    }

    public void load(String groupId, ResultCallback callback) {
        get("https://app.school.example/api/chat/attachments?chatid=" + groupId,
                new TypeToken<List<Attachment>>() {
                }.getType(), callback);
    }

    /** GETs the URL off the main thread, then hands the parsed body (null on failure) to the callback on the main thread. */
    public static void get(final String url, final Type type, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                // Try-with-resources closes the response, and its body, on every path.
                try (Response response = ApiClient.httpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx answer leaves result null.
                    if (response.isSuccessful()) {
                        result = JsonCodecProvider.getInstance().fromJson(response.body().string(), type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The anonymous Runnable can only capture a final local.
                final Object value = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(value);
                    }
                });
            }
        }).start();
    }
}
