/*
 * Subclass that adds an open method forwarding to start; it keeps its own singleton, separate from
 * DownloadManager's.
 */
package lib.common.app.download;

import android.app.Activity;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import lib.common.app.download.helper.DownloadHelper;

/** DownloadManager under the name the channel feed uses. */
public class DownloadOpener extends DownloadManager {
    private static final DownloadOpener INSTANCE = new DownloadOpener();

    public static DownloadOpener getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, DownloadTask task, DownloadHelper helper) {
        // DownloadHelper extends DownloadDao, so the helper can serve as the store.
        start(activity, task, helper);
    }
}
