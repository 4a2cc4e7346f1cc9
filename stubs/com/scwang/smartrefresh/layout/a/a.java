/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, obfuscated names as the project calls them). */
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

/** Builds the footer of each new refresh layout. */
public interface a {
    d a(Context context, h layout);
}
