/*
 * Song catalogue reply. Each DataBean carries an id, title, url and bundle plus an Info block with
 * singer, cover, duration, level and maxScore.
 */
package com.yx.shakeface.http.responsebean;

import java.util.List;

/**
 * The server's songs.
 */
public class MusicListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String url;
        /**
         * The face-track URL that BundleParser reduces to a local file name.
         */
        private String bundle;
        private Info info;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getBundle() {
            return bundle;
        }

        /**
         * The getter is named getInfoBean although the field is info; callers reach Info through
         * this name.
         */
        public Info getInfoBean() {
            return info;
        }

        public static class Info {
            private String singer;
            private String cover;
            /**
             * duration and level are kept as text here, while GameRecord stores duration as a
             * long.
             */
            private String duration;
            private String level;
            private int maxScore;

            public String getSinger() {
                return singer;
            }

            public String getCover() {
                return cover;
            }

            public String getDuration() {
                return duration;
            }

            public String getLevel() {
                return level;
            }

            public int getMaxScore() {
                return maxScore;
            }
        }
    }
}
