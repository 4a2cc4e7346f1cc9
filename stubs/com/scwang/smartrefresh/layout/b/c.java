/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, obfuscated names as the project calls them). */
package com.scwang.smartrefresh.layout.b;

/** How the header shows: Translate pushes the content down below it. */
public enum c {
    /**
     * Only Translate here; the library also has Scale and fixed styles.
     */
    Translate
}
