/*
 * Offers two ways to get an IM group. getGroup asks the client's local group manager
 * synchronously, while loadGroup fetches through ImHelper on a background executor and hands the
 * result over on the main thread.
 */
package app.study.mobile.group.util;

import android.os.AsyncTask;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.base.task.TaskCallback;
import app.core.mobile.common.AppExecutors;
import app.core.mobile.im.helper.ImHelper;
import app.study.mobile.group.model.GroupModel;

/** IM groups: the one known on this device, or one loaded from the server in the background. */
public class GroupManager {
    public static GroupModel getGroup(String groupId) {
        // A null id skips the lookup, and a group that is not found locally gives null rather than
        // an empty model.
        EMGroup group = groupId == null ? null : EMClient.getInstance().groupManager().getGroup(groupId);
        return group == null ? null : new GroupModel(group);
    }

    /** Hands the server's EMGroup (or null when it can't be had) to the callback on the main thread. */
    public static void loadGroup(final String groupId, boolean fromLocal, final TaskCallback callback) {
        // executeOnExecutor runs the task on the app's default executor instead of AsyncTask's
        // serial one.
        new AsyncTask<Void, Void, EMGroup>() {
            @Override
            protected EMGroup doInBackground(Void... voids) {
                try {
                    return ImHelper.fetchGroup(groupId);
                } catch (HyphenateException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(EMGroup group) {
                // With a null callback the fetch still runs and its result is dropped.
                if (callback != null) {
                    callback.onPostExecute(group);
                }
            }
        }.executeOnExecutor(AppExecutors.getDefault());
    }
}
