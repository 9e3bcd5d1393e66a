/*
 * Loads the signed-in user's folders and shows their titles in a list dialog. Tapping a row hands
 * the matching Resource to the callback.
 */
package app.client.mobile.subscription;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import lib.common.app.home.mainpage.data.HomeApi;

/** Lets the user pick one of their resource folders. */
public class ResourcePicker {
    public interface Callback {
        void onPicked(Resource resource);
    }

    public static void pick(Activity activity, Callback callback) {
        HomeApi.once(HomeApi.get().folders(AccountManager.getInstance().getAccount().getPuid()), r -> {
            // On a failed request, null data or a finishing activity, no dialog appears and the
            // callback is not called.
            if (!r.isSuccess() || r.data == null || activity.isFinishing()) return;
            List<Resource> folders = r.data;
            String[] titles = new String[folders.size()];
            // Titles keep the list order, so which indexes the same folder. Example: the third row
            // picks folders.get(2).
            for (int i = 0; i < titles.length; i++) titles[i] = folders.get(i).getTitle();
            new AlertDialog.Builder(activity).setTitle(R.string.home_pick_folder)
                    .setItems(titles, (d, which) -> callback.onPicked(folders.get(which))).show();
        });
    }
}
