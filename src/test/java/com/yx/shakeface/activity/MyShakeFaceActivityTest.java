/*
 * Stores three game records whose play times are out of order and checks that the records screen
 * lists their song names by play time, newest first.
 */
package com.yx.shakeface.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yx.shakeface.R;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyShakeFaceActivityTest {

    @Test
    public void listsTheRecordsNewestFirst() {
        // Each name matches its play time (3000 newest, 1000 oldest), and the insertion order Old,
        // Newest, Middle differs from the expected order, so the list cannot pass by keeping
        // insertion order.
        String[] names = {"Old", "Newest", "Middle"};
        long[] times = {1000L, 3000L, 2000L};
        for (int i = 0; i < names.length; i++) {
            GameRecord record = new GameRecord();
            record.setMusicName(names[i]);
            record.setPlayTime(times[i]);
            record.setMusicId(11);
            LocalDatabase.getInstance().insertRecord(record);
        }
        MyShakeFaceActivity records = Robolectric.setupActivity(MyShakeFaceActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        StringBuilder shown = new StringBuilder();
        // Reads the attached rows in screen order; the expected string needs all three rows laid
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_song_name)).getText()).append(' ');
        }
        assertEquals("Newest Middle Old ", shown.toString());
    }
}
