/*
 * Wraps the entry list of one page. Each PageDataBean exposes its did, url, cover, title, singer
 * and score through read-only getters.
 */
package com.yx.shakeface.http.responsebean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a leaderboard.
 */
public class ExampleListBean {

    private List<PageDataBean> pageData;

    public List<PageDataBean> getPageData() {
        return pageData;
    }

    /**
     * Serializable, unlike the page wrapper, so a single entry can be handed on by itself.
     */
    public static class PageDataBean implements Serializable {
        /**
         * A long, the same type as GameRecord.did.
         */
        private long did;
        private String url;
        private String cover;
        private String title;
        private String singer;
        private int score;

        public long getDid() {
            return did;
        }

        public String getUrl() {
            return url;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public String getSinger() {
            return singer;
        }

        public int getScore() {
            return score;
        }
    }
}
