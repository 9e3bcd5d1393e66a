/*
 * Public fields filled straight from JSON, with no accessors or checks.
 */
package com.elnoren.mobile.study.home.config.bean;

/** The home page's ads settings: whether the search box shows (1) and where it leads. */
public class RecommendAdsData {
    public int isSearch;
    public String searchUrl;
}
