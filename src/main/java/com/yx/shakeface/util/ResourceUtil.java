/*
 * Resolves a string resource through SfApplication's context, so callers need no Context.
 */
package com.yx.shakeface.util;

import com.yx.shakeface.activity.SfApplication;

public class ResourceUtil {

    public static String getString(int resId) {
        return SfApplication.getContext().getString(resId);
    }

}
