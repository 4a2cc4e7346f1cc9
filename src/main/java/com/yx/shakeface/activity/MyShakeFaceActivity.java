/*
 * Lists the saved game records from the local database in a vertical RecyclerView on a full-screen
 * page, and reports an analytics event whenever the page is created. The records are loaded and
 * sorted once in onCreate and handed to MyShakeFaceAdapter; nothing reloads them while the page
 * stays open. back finishes the page and takes the clicked View, so it can serve as a click
 * handler.
 */
package com.yx.shakeface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.adapter.MyShakeFaceAdapter;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的欢笑页面
 */
public class MyShakeFaceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * The sorted copy the adapter shows; the adapter receives this same list object.
     */
    List<GameRecord> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_shake_face);

        // Runs on every onCreate, so a recreated activity reports the event again.
        AnalyticsUtil.reportEvent(context, "huanglian_myhuanglian");

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // Sorting happens in a separate list, in the natural order GameRecord defines; the
        // list returned by loadRecords is not reordered.
        records = new ArrayList<>();
        records.addAll(LocalDatabase.getInstance().loadRecords());
        Collections.sort(records);
        MyShakeFaceAdapter adapter = new MyShakeFaceAdapter(records, this);
        recyclerView.setAdapter(adapter);

    }

    public static void start(Context context) {
        // No intent flags are set, so each call pushes a new instance onto the task.
        context.startActivity(new Intent(context, MyShakeFaceActivity.class));
    }

    public void back(View view) {
        finish();
    }

}
