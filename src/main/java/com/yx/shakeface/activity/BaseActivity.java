/*
 * Gives every subclass screen a ready context field once its onCreate has run.
 */
package com.yx.shakeface.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** The base of the screens: a support FragmentActivity whose context field is the screen itself. */
public class BaseActivity extends FragmentActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so context is still null in subclass field initialisers.
        context = this;
    }
}
