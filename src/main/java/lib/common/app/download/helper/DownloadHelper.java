/*
 * A second singleton over the same download_tasks file, with findTask as another name for getTask.
 */
package lib.common.app.download.helper;

import android.app.Application;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import lib.common.app.download.db.DownloadDao;

/** The download store under the name the channel feed uses. */
public class DownloadHelper extends DownloadDao {
    private static DownloadHelper instance;

    private DownloadHelper(Application app) {
        super(app);
    }

    public static synchronized DownloadHelper getInstance(Application app) {
        // This instance is separate from DownloadDao's, but both read and write the same file, so
        // a task saved through one is found through the other.
        if (instance == null) instance = new DownloadHelper(app);
        return instance;
    }

    public DownloadTask findTask(String id) {
        return getTask(id);
    }
}
