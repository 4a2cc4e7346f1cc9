/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, obfuscated names as the project calls them). */
package com.scwang.smartrefresh.layout.a;

/** A refresh header (a view shown above the content while refreshing). */
public interface e {
}
