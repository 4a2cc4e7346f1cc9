/*
 * Serves a fixed list of fragments to a pager, one page per fragment, in list order.
 */
package com.yx.shakeface.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yx.shakeface.fragment.BaseFragment;

import java.util.ArrayList;

/**
 *    models: 主Activity的FragmentAdapter
 */
public class MainActivityFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;

    public MainActivityFragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list or an out-of-range position yields null instead of throwing.
        return fragments != null && position > -1 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
}
