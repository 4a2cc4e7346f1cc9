/*
 * Turns a bundle URL into the local file name under which the face track is stored and later
 * loaded.
 */
package com.yx.shakeface.util;

import android.text.TextUtils;

/**
 * A song's bundle is the URL of its face-track file, which ResourceDownloadManager stores in the
 * music folder under the URL's file name.
 */
public class BundleParser {
    /** The last path segment of a URL, without its query; null for an empty URL. */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Cuts the query first so a slash inside it can't be taken as the end of the path:
        // .../a/b.json?x=1 gives b.json.
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        // With no slash, lastIndexOf gives -1 and the whole path is returned; a trailing slash
        // gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The face-track file name that GameActivity loads for a song's bundle. */
    public static String parse(String bundle) {
        return getFileName(bundle);
    }
}
