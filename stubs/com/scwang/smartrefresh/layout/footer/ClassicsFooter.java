/* Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: a text row shown below the content while loading more. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.d;

public class ClassicsFooter extends TextView implements d {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        // Fixed text; the library's footer changes it as loading proceeds.
        setText("Loading...");
    }

    /** The text colour. */
    public ClassicsFooter a(int accentColor) {
        setTextColor(accentColor);
        return this;
    }
}
