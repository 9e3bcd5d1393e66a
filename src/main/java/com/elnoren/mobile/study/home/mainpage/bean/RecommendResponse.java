/*
 * Holds one feed page: a status flag, the total page count and the items. A key missing from the
 * JSON leaves its field null, false or zero.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/** One page of the recommendation feed. */
public class RecommendResponse {
    private boolean status;
    private int totalPage;
    private List<RecommendData> data;

    public boolean isStatus() {
        return status;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<RecommendData> getData() {
        return data;
    }
}
