/*
 * Opens a download task's file in a viewer app. A file already at the task's path opens at once;
 * otherwise a background thread downloads it into app storage, records the path through the DAO
 * and opens it on the main thread. Every failure ends quietly, with nothing opened.
 */
package lib.common.app.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import base.study.common.net.ApiClient;
import lib.common.app.download.db.DownloadDao;
import okhttp3.Request;
import okhttp3.Response;

/** Opens a download: the saved file when it is there, else it fetches the file first. */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, DownloadTask task, DownloadDao dao) {
        // A null path counts as not yet downloaded.
        File file = task.filePath == null ? null : new File(task.filePath);
        if (file != null && file.exists()) {
            open(activity, file);
            return;
        }
        // Only the last segment of the task's name is kept, after the id: id "7" with name
        // "docs/a.pdf" gives download/7_a.pdf, and a null name gives 7_null.
        File target = new File(new File(activity.getFilesDir(), "download"), task.id + "_" + new File(String.valueOf(task.name)).getName());
        new Thread(() -> {
            try (Response response = ApiClient.httpClient().newCall(new Request.Builder().url(task.url).build()).execute()) {
                // A non-2xx reply returns with no file written and no task saved.
                if (!response.isSuccessful()) return;
                target.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                task.filePath = target.getPath();
                // Saving the path lets the next start for this task open the file without
                // downloading it again.
                dao.saveTask(task);
                new Handler(Looper.getMainLooper()).post(() -> open(activity, target));
            } catch (Exception ignored) {
            }
        }).start();
    }

    private void open(Activity activity, File file) {
        // The authority must match a FileProvider declared as the package name plus .fileprovider,
        // or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
