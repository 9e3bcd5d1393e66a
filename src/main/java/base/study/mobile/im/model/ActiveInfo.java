/*
 * Reads a running activity's id, feedback switch and class time once from a description
 * JSONObject; later changes to that object are not seen.
 */
package base.study.mobile.im.model;

import org.json.JSONObject;

/** The course activity running in a group, kept in the group's description (JSON). */
public class ActiveInfo {
    private final String activeId;
    private final boolean stuFeedback;
    private final long classTime;

    public ActiveInfo(JSONObject description) {
        // Missing keys fall back to the defaults of optString, optInt and optLong; feedback is on
        // only for exactly 1.
        activeId = description.optString("activeId");
        stuFeedback = description.optInt("stuFeedback") == 1;
        classTime = description.optLong("classTime");
    }

    public String getActiveId() {
        return activeId;
    }

    public boolean isStuFeedback() {
        return stuFeedback;
    }

    public long getClassTime() {
        return classTime;
    }
}
