/*
 * Drives the example boards on the home screen against the test server. It covers the all-examples
 * board's failure notice, pull-to-refresh, paging and cache, the single-song board with its song
 * picker dialog, and the featured grid's two-column layout and cache. Some tests point the API
 * base property at a dead port, so the @After hook starts the server again to restore the property
 * for the next test.
 */
package com.yx.shakeface.fragment;

import static com.yx.shakeface.ScreenTestSupport.drag;
import static com.yx.shakeface.ScreenTestSupport.home;
import static com.yx.shakeface.ScreenTestSupport.page;
import static com.yx.shakeface.ScreenTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.adapter.ChooseSongAdapter;
import com.yx.shakeface.http.responsebean.MusicListBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExampleBoardsTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void settings() {
        TestServer.start(); // points the settings back at the server
    }

    private static RecyclerView list(BaseFragment board) {
        return board.getView().findViewById(R.id.recycler_view);
    }

    private static int rows(BaseFragment board) {
        return list(board).getAdapter().getItemCount();
    }

    /** The text of a view of the list's row at position, once laid out. */
    static String text(BaseFragment board, int position, int id) {
        // The row must be scrolled into place and time allowed to pass before its holder exists;
        // otherwise findViewHolderForAdapterPosition returns null.
        RecyclerView list = list(board);
        list.scrollToPosition(position);
        pass(100);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void allBoardTellsAFailureOverItsEmptyViewThenRefreshesAndLoadsMoreUpToFivePagesAndShowsItsCacheAtOnce() throws Exception {
        System.setProperty("shakeface.api.base", "http://127.0.0.1:9/api/"); // no server there
        AllExampleListFragment board = page(home(), AllExampleListFragment.class);
        // An unreachable base makes the first load fail, which the board reports with a toast.
        pass(100);
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(board.getString(R.string.load_data_fail), ShadowToast.getTextOfLatestToast());
        ViewGroup frame = board.getView().findViewById(R.id.frame_root_view);
        // The empty view is the frame's last child: visible after the failure and gone once rows
        // arrive.
        assertEquals(View.VISIBLE, frame.getChildAt(frame.getChildCount() - 1).getVisibility());

        TestServer.start();
        // TestServer.start has restored the base, so the refresh started by this drag succeeds
        // with a first page of 20 rows.
        drag(frame, 0, frame.getHeight() / 2f); // pull down
        TestServer.await(() -> rows(board) == 20);
        assertEquals(View.GONE, frame.getChildAt(frame.getChildCount() - 1).getVisibility());
        assertEquals("  1 1993分", text(board, 0, R.id.tv_position) + " " + text(board, 0, R.id.tv_score));
        // Each pass scrolls to the last row to request the next page and waits for at least pages
        // * 20 - 1 rows; the minus one allows for the row that is dropped, for example at least 99
        // rows when pages is 5.
        for (int pages = 2; pages <= 5; pages++) {
            int expected = pages * 20;
            list(board).scrollToPosition(rows(board) - 1);
            pass(100);
            TestServer.await(() -> rows(board) >= expected - 1);
        }
        // Scrolling to the end after the fifth page must add nothing more, leaving 99 rows.
        list(board).scrollToPosition(rows(board) - 1);
        pass(100);
        TestServer.await(() -> true);
        assertEquals(99, rows(board)); // five pages; the code drops the 100th row (ranks keep two digits)
        assertEquals("99", text(board, 98, R.id.tv_position));

        // a new start shows the cached first page before its refresh answers
        AllExampleListFragment again = page(home(), AllExampleListFragment.class);
        // The new board shows 20 rows at once, before the server has answered.
        assertEquals(20, rows(again));
    }

    /**
     * Opens the examples tab, clicks the given sub-tab inside ExampleListFragment, lets layout run
     * and returns the board fragment of the given type.
     */
    private static BaseFragment tab(Activity home, int tab, Class<? extends BaseFragment> type) {
        home.findViewById(R.id.rb_example_list).performClick();
        page(home, ExampleListFragment.class).getView().findViewById(tab).performClick();
        pass(100);
        return page(home, type);
    }

    @Test
    public void songBoardListsThePickedSongsExamplesAndShowsThemAtTheNextStart() throws Exception {
        Activity home = home();
        BaseFragment board = tab(home, R.id.rb_single_song_example, SingleExampleListFragment.class);
        // The board's first load gives 9 rows, and the picker needs the full list of 12 songs from
        // the server, so both conditions are awaited.
        TestServer.await(() -> rows(board) == 9 && MusicListFragment.musicList.size() == 12);
        TextView name = board.getView().findViewById(R.id.tv_song_name);
        assertEquals("Shanshan Laichi(Demo)", name.getText().toString());

        board.getView().findViewById(R.id.ll_choose_song).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView songs = picker.findViewById(R.id.recycler_view);
        pass(100);
        // Position 2 of the picker is Secret Base; waiting for its cover makes sure the row is
        // bound before it is tapped.
        View secretBase = songs.findViewHolderForAdapterPosition(2).itemView;
        TestServer.await(() -> ((ImageView) secretBase.findViewById(R.id.iv_cover)).getDrawable() != null);
        secretBase.performClick();
        // A pick closes the dialog and reloads the board for that song: 10 rows, the new name in
        // the header and in row 9.
        assertFalse(picker.isShowing());
        pass(100);
        TestServer.await(() -> rows(board) == 10);
        assertEquals("Secret Base(Demo)", name.getText().toString());
        assertEquals("Secret Base(Demo)", text(board, 9, R.id.tv_song_info));

        // A fresh home start shows the picked song's 10 rows, so the pick outlives the screen.
        assertEquals(10, rows(page(home(), SingleExampleListFragment.class)));
    }

    /** The server's list starts with another song than the bundled one when the board is built again. */
    @Test
    public void songBoardAsksForTheSongItNames() throws Exception {
        Activity home = home();
        TestServer.await(() -> MusicListFragment.musicList.size() == 12);
        // Swapping the first and third songs puts Secret Base first in the shared list.
        Collections.swap(MusicListFragment.musicList, 0, 2);
        home.findViewById(R.id.rb_my_shake_face).performClick(); // the boards' views are dropped
        pass(100);
        BaseFragment board = tab(home, R.id.rb_single_song_example, SingleExampleListFragment.class);
        // The rebuilt board loads 10 rows and names Secret Base, so it asks for the song it shows
        // rather than the bundled one.
        TestServer.await(() -> rows(board) == 10);
        assertEquals("Secret Base(Demo)", ((TextView) board.getView().findViewById(R.id.tv_song_name)).getText().toString());
    }

    /** A server song without info, bound to the picker's row of another song, keeps nothing of it. */
    @Test
    public void songPickerRowOfASongWithoutInfoKeepsNothingOfAnotherSong() throws Exception {
        Activity home = home();
        TestServer.await(() -> MusicListFragment.musicList.size() == 12);
        BaseFragment board = tab(home, R.id.rb_single_song_example, SingleExampleListFragment.class);
        board.getView().findViewById(R.id.ll_choose_song).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        pass(100);
        View row = picker.findViewHolderForAdapterPosition(0).itemView;
        TestServer.await(() -> ((ImageView) row.findViewById(R.id.iv_cover)).getDrawable() != null);
        // The first row is bound with a full server song, so its record time and cover are filled.
        assertFalse(((TextView) row.findViewById(R.id.tv_record_time)).getText().toString().isEmpty());

        List<Object> bare = new ArrayList<>();
        // The bean made by Gson has only an id and a title; every other field stays null.
        bare.add(new Gson().fromJson("{\"id\":99,\"title\":\"Bare\"}", MusicListBean.DataBean.class));
        ((ChooseSongAdapter) picker.getAdapter()).setItems(bare);
        pass(100);
        // The same holder is rebound, so anything not reset from the previous song would still be
        // showing.
        assertSame(row, picker.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Bare", ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_record_time)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.iv_cover)).getDrawable());
    }

    @Test
    public void featuredGridRefreshesWhenShownInTwoColumnsAndShowsItsCacheAtTheNextStart() throws Exception {
        BaseFragment grid = tab(home(), R.id.rb_featured, FeaturedListFragment.class);
        // The featured grid fills with 27 rows from the server.
        TestServer.await(() -> rows(grid) == 27);
        pass(100);
        View first = list(grid).getChildAt(0);
        View second = list(grid).getChildAt(1);
        // The first two cells share a top edge and do not overlap horizontally, which shows that
        // the grid has two columns.
        assertTrue(first.getTop() == second.getTop() && first.getRight() <= second.getLeft());

        System.setProperty("shakeface.api.base", "http://127.0.0.1:9/api/"); // only the cache can fill it
        // The new start's grid can only get its 27 rows from the cache.
        assertEquals(27, rows(tab(home(), R.id.rb_featured, FeaturedListFragment.class)));
    }
}
