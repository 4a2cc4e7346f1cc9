/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, obfuscated names as the project calls them). */
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

/** Builds the header of each new refresh layout. */
public interface b {
    e a(Context context, h layout);
}
