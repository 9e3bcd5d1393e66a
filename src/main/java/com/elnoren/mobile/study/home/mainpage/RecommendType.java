/*
 * Lists the home list's row kinds: record title, record, recommendation and column.
 */
package com.elnoren.mobile.study.home.mainpage;

/** Row types of the home list. */
public class RecommendType {
    public enum AdapterType {
        ITEM_TYPE_RECORD_TITLE,
        ITEM_TYPE_RECORD,
        ITEM_TYPE_RECOMMEND,
        ITEM_TYPE_COLUMN
    }
}
