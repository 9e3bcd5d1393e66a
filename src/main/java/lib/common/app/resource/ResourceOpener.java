/*
 * Picks how to open a Resource from the runtime type of its contents. ResWeb and Group pages open
 * in WebLauncher, and an AppInfo starts SubjectRedirectActivity. Only these three kinds are then
 * added to the study records through ResourceTracker; any other contents return early, so nothing
 * opens and nothing is recorded.
 */
package lib.common.app.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;

import app.client.mobile.home.web.WebLauncher;
import lib.common.app.tracker.ResourceTracker;
import lib.common.core.ui.ViewController;

/**
 * Opens a resource by its kind: a web page or a group's page in the web viewer, an app on its
 * subject page; then records it.
 */
public class ResourceOpener {
    public int mode;
    public int sourceType;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void open(Activity activity, ViewController controller, Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof ResWeb) {
            ResWeb web = (ResWeb) contents;
            WebLauncher.open(activity, web.getResTitle(), web.getResUrl());
        } else if (contents instanceof Group) {
            WebLauncher.open(activity, ((Group) contents).name, ((Group) contents).url);
        } else if (contents instanceof AppInfo) {
            Bundle args = new Bundle();
            // The AppInfo goes into a Bundle under "appInfo", and that Bundle goes in as the extra
            // "args", so the receiving screen must read both keys.
            args.putParcelable("appInfo", (AppInfo) contents);
            activity.startActivity(new Intent(activity, SubjectRedirectActivity.class).putExtra("args", args));
        } else {
            // Returning here keeps unknown kinds out of the study records.
            return;
        }
        ResourceTracker.getInstance().record(activity, resource);
    }
}
