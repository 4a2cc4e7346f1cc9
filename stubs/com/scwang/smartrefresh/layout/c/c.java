/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, obfuscated names as the project calls them). */
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

/** Told when a refresh starts. */
public interface c {
    void a_(h layout);
}
