/*
 * Sends a join request for the signed-in user to the home service. The reply maps onto one of four
 * callbacks: request failed, refused with the server's message, application sent, or joined.
 */
package app.client.mobile.group.join;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;

import home.mainpage.fragment.GroupJoinCallback;
import lib.common.app.home.mainpage.data.HomeApi;

/** Asks the home service to let the user join a group; a group may want an application instead. */
public class GroupJoiner {
    private final Group group;
    private GroupJoinCallback callback;

    private GroupJoiner(Group group) {
        this.group = group;
    }

    public static GroupJoiner create(Activity activity, Group group, LoaderManager loaderManager, int from) {
        return new GroupJoiner(group);
    }

    public void setCallback(GroupJoinCallback callback) {
        this.callback = callback;
    }

    public void join(View container, GroupJoinCallback cb) {
        // A callback passed to join takes precedence over the one set with setCallback.
        GroupJoinCallback c = cb != null ? cb : callback;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        HomeApi.once(HomeApi.get().joinGroup(puid, group.id), r -> {
            // The checks run in order: failed call or missing body, then false status, then the
            // data string. So an "apply" reply is only noticed when the status is true.
            if (!r.isSuccess() || r.data == null) {
                c.onRequestFailed(null);
            } else if (!r.data.isStatus()) {
                c.onJoinFailed(r.data.getMsg());
            } else if ("apply".equals(r.data.getData())) {
                c.onApplySent(group, r.data.getMsg());
            } else {
                c.onJoinSuccess();
            }
        });
    }
}
