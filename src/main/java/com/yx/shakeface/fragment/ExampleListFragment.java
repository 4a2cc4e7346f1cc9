/*
 * Hosts three list fragments in a ViewPager under a row of radio tabs and keeps the two in step. A
 * tab click moves the pager to its page. A page change, whether from a swipe or from that click,
 * checks the matching tab and bolds it through updateTabStyles. Tab order and pager order must
 * agree, with positions 0, 1 and 2 in both.
 */
package com.yx.shakeface.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yx.shakeface.R;
import com.yx.shakeface.adapter.MainActivityFragmentAdapter;

import java.util.ArrayList;

public class ExampleListFragment extends BaseFragment implements View.OnClickListener{

    private RadioGroup tabGroup;
    private RadioButton allTab;
    private RadioButton singleSongTab;
    private RadioButton featuredTab;
    private ViewPager pager;

    private ArrayList<BaseFragment> fragments;
    private MainActivityFragmentAdapter pagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_example_list;
    }


    @Override
    protected void initViews() {
        tabGroup = rootView.findViewById(R.id.rg_example_list);
        allTab = rootView.findViewById(R.id.rb_all_example);
        singleSongTab = rootView.findViewById(R.id.rb_single_song_example);
        featuredTab = rootView.findViewById(R.id.rb_featured);

        pager = rootView.findViewById(R.id.viewpager_main);
        fragments = new ArrayList<>();
        // The order of these adds fixes the page positions that onPageSelected and onClick rely
        // on.
        fragments.add(new AllExampleListFragment());
        fragments.add(new SingleExampleListFragment());
        fragments.add(new FeaturedListFragment());
        // The child fragment manager ties the lifetime of the pages to this fragment.
        pagerAdapter = new MainActivityFragmentAdapter(getChildFragmentManager(),fragments);
        pager.setAdapter(pagerAdapter);

        allTab.setOnClickListener(this);
        singleSongTab.setOnClickListener(this);
        featuredTab.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // A position above 2 matches no case and leaves the tabs unchanged.
                switch (position){
                    case 0:
                        allTab.setChecked(true);
                        updateTabStyles(0);
                        break;
                    case 1:
                        singleSongTab.setChecked(true);
                        updateTabStyles(1);
                        break;
                    case 2:
                        featuredTab.setChecked(true);
                        updateTabStyles(2);

                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first tab is set by hand below instead of relying on a page-change callback for the
        // starting page.
        pager.setCurrentItem(0);

        allTab.setChecked(true);
        updateTabStyles(0);

    }

    /** Shows the tab at the given position in bold. */
    private void updateTabStyles(int position) {
        // Each call sets one tab bold and clears the other two; a position outside 0 to 2 leaves
        // all three plain.
        allTab.getPaint().setFakeBoldText(position==0);
        singleSongTab.getPaint().setFakeBoldText(position==1);
        featuredTab.getPaint().setFakeBoldText(position==2);
    }

    @Override
    public void onClick(View v) {
        // Only the pager moves here. Checking and bolding the tab happen in onPageSelected.
        switch (v.getId()){
            case R.id.rb_all_example:
                    pager.setCurrentItem(0);
                break;
            case R.id.rb_single_song_example:
                pager.setCurrentItem(1);
                break;
            case R.id.rb_featured:
                pager.setCurrentItem(2);

                break;
        }
    }


}
