/*
 * Builds API URLs on the shared host; the class id is percent-encoded, and a null id becomes an
 * empty value.
 */
package app.study.mobile;

import android.content.Context;
import android.net.Uri;

import app.study.api.host.ApiHosts;

/** URLs of the app's API that take query values. */
public class UrlBuilder {
    public static String getClazzInfoUrl(Context context, String classId) {
        return ApiHosts.HOST + "api/v1/clazz/info?classid=" + Uri.encode(classId == null ? "" : classId);
    }
}
