/*
 * Holds the home header configuration as Gson fills it: a list of modules, each a title and a
 * link.
 */
package com.elnoren.mobile.study.home.config.bean;

import java.util.List;

/** The home header's configuration: the modules (micro services) it shows. */
public class MicroConfig {
    /**
     * Gson matches the JSON key to this field name as spelled, so the key must be weiSever.
     */
    private List<WeiServer> weiSever;

    public List<WeiServer> getWeiSever() {
        return weiSever;
    }

    public static class WeiServer {
        private String title;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
