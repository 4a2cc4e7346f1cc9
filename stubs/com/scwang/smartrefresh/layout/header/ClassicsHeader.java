/* Stand-in for SmartRefreshLayout 1.x's ClassicsHeader: a text row shown above the content while refreshing. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.b.c;

public class ClassicsHeader extends TextView implements e {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText("Refreshing...");
    }

    /** Translate is the only style: the layout always shows the header above the content. */
    public ClassicsHeader a(c style) {
        // The style is ignored, while the library's header keeps it.
        return this;
    }
}
