/* Stand-in for Mob's com.mob.tools.utils.ResHelper: only forceCast, an unchecked cast. */
package com.mob.tools.utils;

public class ResHelper {
    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object object) {
        return (T) object;
    }
}
