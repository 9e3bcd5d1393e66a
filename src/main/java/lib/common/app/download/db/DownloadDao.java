/*
 * Stores each download task as Gson JSON in the download_tasks SharedPreferences file, keyed by
 * task id.
 */
package lib.common.app.download.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.google.gson.Gson;

/** The downloads on the device, by task id. */
public class DownloadDao {
    private static DownloadDao instance;
    private final SharedPreferences sp;

    protected DownloadDao(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("download_tasks", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadDao getInstance(Context context) {
        // The first context wins; later calls return the same instance whatever context they pass.
        if (instance == null) instance = new DownloadDao(context);
        return instance;
    }

    public DownloadTask getTask(String id) {
        // A missing id reads as the text "null", which Gson parses to null.
        return new Gson().fromJson(sp.getString(id, "null"), DownloadTask.class);
    }

    public void saveTask(DownloadTask task) {
        // apply writes in the background, so this returns before the write reaches disk.
        sp.edit().putString(task.id, new Gson().toJson(task)).apply();
    }
}
