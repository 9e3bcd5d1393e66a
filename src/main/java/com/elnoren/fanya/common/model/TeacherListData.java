/*
 * Carries a result code and two member lists. Only result has a setter, and the lists stay null
 * unless filled elsewhere, so check them before iterating.
 */
package com.elnoren.fanya.common.model;

import java.util.List;

/** A class's team teachers and assistants; result 1 when the list was had. */
public class TeacherListData {
    private int result;
    private List<StudentClassMember> teamTeacherData;
    private List<StudentClassMember> teamAssistantData;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<StudentClassMember> getTeamTeacherData() {
        return teamTeacherData;
    }

    public List<StudentClassMember> getTeamAssistantData() {
        return teamAssistantData;
    }
}
