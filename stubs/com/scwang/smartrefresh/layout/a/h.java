/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, obfuscated names as the project calls them). */
package com.scwang.smartrefresh.layout.a;

/** The refresh layout as header and footer creators see it. */
public interface h {
    /** Colours of the header and footer, by resource id: background, then text. */
    void c(int primaryColorId, int accentColorId);

    /** Whether the footer stays shown, saying there is no more, once load more is finished. */
    void g(boolean showWhenFinished);
}
