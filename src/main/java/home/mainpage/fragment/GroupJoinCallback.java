/*
 * The four ways a group join request can end; onApplySent carries the group and a tip.
 */
package home.mainpage.fragment;

import com.elnoren.mobile.group.Group;

/** The outcome of a request to join a group. */
public interface GroupJoinCallback {
    void onJoinFailed(String errorMsg);

    void onRequestFailed(String tip);

    void onApplySent(Group group, String tip);

    void onJoinSuccess();
}
