/*
 * A list of users that also records each user's video view at the moment it was added, kept at the
 * same index as the user. isChangeUser compares two pages by uid and by view identity, so a page
 * rebuilt with a user's new TextureView counts as changed. The two add overrides keep both lists
 * aligned.
 */
package com.elnoren.mobile.conferencesw;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The users of one page of the lesson room's video pager, with the views they had when the page was built. */
public class PageViewData extends ArrayList<UserStatusData> {
    /**
     * Holds the view each user had when added; a later change to that user's mView does not change
     * the entry here.
     */
    private final List<View> views = new ArrayList<>();

    @Override
    public boolean add(UserStatusData user) {
        views.add(user.mView);
        return super.add(user);
    }

    @Override
    public void add(int index, UserStatusData user) {
        views.add(index, user.mView);
        super.add(index, user);
    }

    /** True when the other page holds other users, or the same users with other video views. */
    public boolean isChangeUser(PageViewData other) {
        if (other.size() != size()) {
            return true;
        }
        for (int i = 0; i < size(); i++) {
            // Views are compared by reference: two pages with uids [5, 7] in the same order still
            // differ when user 7's TextureView was replaced after either page was built.
            if (get(i).mUid != other.get(i).mUid || views.get(i) != other.views.get(i)) {
                return true;
            }
        }
        return false;
    }
}
