/*
 * Hosts the three main pages in a ViewPager and keeps the radio-button tabs and their indicators
 * in step with the visible page. initViews builds the fragment list, whose order fixes each tab's
 * page index, then opens on the middle page and starts an update check. Tab clicks move the pager,
 * and page changes check the matching tab and indicator. Back goes through a confirmation dialog
 * instead of closing at once.
 */
package com.yx.shakeface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yx.shakeface.R;
import com.yx.shakeface.adapter.MainActivityFragmentAdapter;
import com.yx.shakeface.fragment.BaseFragment;
import com.yx.shakeface.fragment.ExampleListFragment;
import com.yx.shakeface.fragment.MusicListFragment;
import com.yx.shakeface.fragment.MyShakeFaceFragment;
import com.yx.shakeface.manager.CheckUpdateManager;
import com.yx.shakeface.util.DialogUtil;
import com.yx.shakeface.view.ConfirmDialog;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private RadioButton exampleListTab;
    private RadioButton musicListTab;
    private RadioButton myShakeFaceTab;
    private ArrayList<BaseFragment> fragments;
    private MainActivityFragmentAdapter adapter;
    private RadioGroup tabGroup;
    private RadioButton exampleListIndicator, musicListIndicator, myShakeFaceIndicator;
    private CheckUpdateManager updateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager_main);
        exampleListTab = findViewById(R.id.rb_example_list);
        musicListTab = findViewById(R.id.rb_music_list);
        myShakeFaceTab = findViewById(R.id.rb_my_shake_face);
        tabGroup = findViewById(R.id.rg_main_tab);

        exampleListIndicator = findViewById(R.id.view_example_list_indicator);
        musicListIndicator = findViewById(R.id.view_music_list_indicator);
        myShakeFaceIndicator = findViewById(R.id.view_my_shakeface_list_indicator);


        // The order here is the page index used by onClick and onPageSelected: 0 example list, 1
        // music list, 2 my shake face. Reordering one place means reordering all three.
        fragments = new ArrayList<>();
        fragments.add(new ExampleListFragment());
        fragments.add(new MusicListFragment());
        fragments.add(new MyShakeFaceFragment());

        adapter = new MainActivityFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        exampleListTab.setOnClickListener(this);
        musicListTab.setOnClickListener(this);
        myShakeFaceTab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach the tabs only through this callback. The music tab's selected flag
                // is cleared on page 0 and set on page 2, while page 1 leaves it as it was.
                switch (position) {
                    case 0:
                        exampleListTab.setChecked(true);
                        musicListTab.setSelected(false);
                        exampleListIndicator.setChecked(true);
                        break;
                    case 1:
                        musicListTab.setChecked(true);
                        musicListIndicator.setChecked(true);
                        break;
                    case 2:
                        myShakeFaceTab.setChecked(true);
                        musicListTab.setSelected(true);
                        myShakeFaceIndicator.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on page 1, the music list.
        viewPager.setCurrentItem(1);
        // The update check runs on every creation of this activity.
        updateChecker = new CheckUpdateManager(this);
        updateChecker.checkUpdate();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing MainActivity in
     * the task, bringing that instance forward.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_example_list:
                // Passing false switches pages without the scroll animation, and onPageSelected
                // then updates the tabs as it does for a swipe.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_music_list:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_my_shake_face:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        DialogUtil.showConfirmDialog(context, getString(R.string.confirm_exit_game), getString(R.string.confirm_exit),
                getString(R.string.continue_play), new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
