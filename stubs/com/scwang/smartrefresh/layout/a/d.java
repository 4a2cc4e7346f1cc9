/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, obfuscated names as the project calls them). */
package com.scwang.smartrefresh.layout.a;

/** A load-more footer (a view shown below the content while loading). */
public interface d {
}
