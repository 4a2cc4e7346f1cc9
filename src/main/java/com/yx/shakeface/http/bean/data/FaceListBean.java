/*
 * Reply body listing face sets. Each Materiel exposes its id, title, url, bundle and source
 * through read-only getters, with no setters.
 */
package com.yx.shakeface.http.bean.data;

import com.yx.shakeface.http.bean.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * The server's face sets.
 */
public class FaceListBean implements BaseData {

    private List<Materiel> data;

    public List<Materiel> getData() {
        return data;
    }

    /**
     * One face set. It is Serializable, unlike the enclosing list bean, so an entry can be passed
     * along on its own.
     */
    public static class Materiel implements Serializable {
        private int id;
        private String title;
        private String url;
        private String bundle;
        private int source;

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

        public int getSource() {
            return source;
        }
    }
}
