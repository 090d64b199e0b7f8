/*
 * Drives the station screen and the location picker under Robolectric, using helpers inherited
 * from RadioHost to open the screen, fetch a page's ListView and wait for work on other threads.
 * The tests check the seven-page pager and its icon tabs, the station rows and paging to the last
 * page, rows built from empty entries, and work that finishes after a screen is destroyed. The
 * rest cover sharing, switching location through MoreActivity, the exit dialog on back, and the
 * network view. The shared app lists persist between steps within a test, so several assertions
 * read those lists instead of the views.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StationScreenTest extends RadioHost {

    /**
     * Each tab is an ImageButton, and its icon is identified by the resource id its drawable was
     * created from.
     */
    private static int tabIcon(PagerSlidingTabStrip tabs, int index) {
        return shadowOf(((ImageButton) tabs.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sevenPagesWithIconTabsThatFollowTheSelection() {
        Main2016FragmentActivity activity = openStations();
        PagerSlidingTabStrip tabs = activity.findViewById(R.id.tabs);

        assertEquals(7, activity.adapter.getCount());
        // The seven pages mirror around the search page: First, Fav and Current appear before it
        // and again after it in reverse order.
        Class<?>[] pages = {FirstFragment.class, FavFragment.class, CurrentFragment.class, SearchFragment.class,
                CurrentFragment.class, FavFragment.class, FirstFragment.class};
        for (int i = 0; i < 7; i++) {
            assertEquals(pages[i], activity.adapter.getItem(i).getClass());
        }
        assertEquals(7, tabs.getChildCount());
        // Only the selected tab shows its "_down" icon, and at the start that is tab 0.
        assertEquals(R.drawable.t_1_down, tabIcon(tabs, 0));
        assertEquals(R.drawable.t_4, tabIcon(tabs, 3));

        // A tab click takes effect only once the main looper has run, which switches the page and
        // swaps which tab's icon shows "_down".
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.pager.getCurrentItem());
        assertEquals(R.drawable.t_4_down, tabIcon(tabs, 3));
        assertEquals(R.drawable.t_1, tabIcon(tabs, 0));
        assertEquals("Algeria", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
    }

    @Test
    public void stationRowsAndPagingToTheLastPage() {
        Main2016FragmentActivity activity = openStations();
        ListView list = pageList(activity, 0);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Radio Atlas Alger", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The description is the location followed by the genre in brackets, and "MP3 128kbps" is
        // shown as "128K".
        assertEquals("Algeria [ News ]", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals("128K", ((Button) row.findViewById(R.id.bandwidth)).getText().toString());
        assertEquals(R.drawable.player_fav_button_,
                shadowOf(row.findViewById(R.id.favbutton).getBackground()).getCreatedFromResId());

        FirstFragment stations = (FirstFragment) activity.adapter.getItem(0);
        // the next page is appended on a worker thread: a layout before the adapter is told keeps the shown rows
        scrollToBottom(list);
        waitOffTheLooper("the next page's rows", () -> app.mFirstList.size() == 20);
        layOutRows(list);
        assertEquals(10, list.getCount());

        // Each scroll to the bottom asks for one more page; with 22 Algeria stations the list
        // grows to 20 and then 22, and a scroll after the last page leaves it at 22. Waiting for
        // the loading flag to clear keeps each scroll from starting while the previous load is
        // still running.
        int[] sizes = {20, 22, 22};
        for (int expected : sizes) {
            scrollToBottom(list);
            waitFor("page loading", () -> app.mFirstList.size() == expected && !stations.mFlagExectingGetNextPageContent);
        }
        assertEquals(3, app.mCurPage);
        // mNextPage of -1 is expected once the third page, the last one, has been read.
        assertEquals(-1, app.mNextPage);
        // Index 21 is the last entry, so it comes from the third page.
        assertTrue(app.mFirstList.get(21).contains("Alger Chaine Info"));
    }

    @Test
    public void everyListGivesARowForAnEmptyEntryAndForAnEmptyStream() {
        Main2016FragmentActivity activity = openStations();
        // The first entry with its format text removed, so its stream field is empty.
        String noStream = app.mFirstList.get(0).replace("MP3 128kbps", "");
        for (List<String> entries : Arrays.asList(app.mFirstList, app.mFavList, app.mRecentlyList, app.mSearchList)) {
            // Every list gets the empty entry at row 0 and noStream at row 1.
            entries.add(0, noStream);
            entries.add(0, "");
        }
        activity.onRefreshAllFragment();
        for (int page = 0; page < 4; page++) {
            ListView list = pageList(activity, page);
            assertNotNull(list.getAdapter().getView(0, null, list));
            View row = list.getAdapter().getView(1, null, list);
            // With no number in the stream field, the bandwidth button shows only the "K" suffix.
            assertEquals("page " + page, "K", ((Button) row.findViewById(R.id.bandwidth)).getText().toString());
        }
    }

    @Test
    public void pagesAndLookupsThatEndAfterTheScreenIsGoneKeepTheirResults() {
        openStations();
        // Gives the favourites page at least one row to click.
        app.addToFavorite(1);
        for (int page = 0; page < 3; page++) {
            ActivityController<Main2016FragmentActivity> screen = Robolectric.buildActivity(Main2016FragmentActivity.class).setup();
            ListView list = pageList(screen.get(), page);
            // The count of "playing" broadcasts before the click; the screen is destroyed right
            // after the click, and the wait checks that the count still rises afterwards.
            int played = Collections.frequency(playerBroadcasts(), "playing");
            // Pages 0 and 1 use their first row and page 2 its second row.
            list.performItemClick(list.getChildAt(page == 2 ? 1 : 0), page == 2 ? 1 : 0, 0);
            screen.pause().stop().destroy();
            waitFor("the station of page " + page, () -> Collections.frequency(playerBroadcasts(), "playing") > played);
        }

        ActivityController<Main2016FragmentActivity> screen = Robolectric.buildActivity(Main2016FragmentActivity.class).setup();
        FirstFragment stations = (FirstFragment) screen.get().adapter.getItem(0);
        // A next-page request is started and the screen is destroyed straight away; the list must
        // still reach 20 entries.
        scrollToBottom(pageList(screen.get(), 0));
        screen.pause().stop().destroy();
        waitFor("the next page", () -> !stations.mFlagExectingGetNextPageContent);
        assertEquals(20, app.mFirstList.size());

        screen = Robolectric.buildActivity(Main2016FragmentActivity.class).setup();
        pageList(screen.get(), 3);
        SearchFragment search = (SearchFragment) screen.get().adapter.getItem(3);
        EditText key = search.getView().findViewById(R.id.search_key);
        key.setText("alger");
        // Sends the search key through the keyboard's search action, as typing and submitting
        // would, before the screen is torn down.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.pause().stop().destroy();
        waitFor("the results", () -> !search.mFlagExectingGetNextPageContent);
        // Ten results are kept even though no screen is left to show them.
        assertEquals(10, app.mSearchList.size());
    }

    /**
     * setSelection scrolls to the last row and idling the looper lays it out; the idle scroll
     * state is then handed straight to the list's own scroll listener, as it would be when a fling
     * ends.
     */
    static void scrollToBottom(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void shareSendsTheStoreLink() {
        Main2016FragmentActivity activity = openStations();
        activity.findViewById(R.id.sharebutton).performClick();

        // The share button opens a chooser that wraps the ACTION_SEND intent, so the text is read
        // from the inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is a fixed phrase followed by the store address of this package.
        assertEquals("I would like to share this with you...https://play.google.com/store/apps/details?id="
                + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreLocationsReplacesTheStations() {
        Main2016FragmentActivity activity = openStations();
        activity.findViewById(R.id.morebutton).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());

        MoreActivity moreActivity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        ListView list = moreActivity.findViewById(R.id.listview);
        assertEquals(6, list.getAdapter().getCount());
        // Row 4 of the six locations is Egypt; choosing it loads Egypt's stations into mFirstList
        // and finishes the picker once they are in.
        list.performItemClick(list.getChildAt(4), 4, 0);
        waitFor("Egypt's stations", () -> moreActivity.isFinishing());
        assertEquals("Egypt", app.mBaseDisplayName);
        assertEquals(2, app.mFirstList.size());
        assertTrue(app.mFirstList.get(0).contains("Cairo Tarab"));

        // A second picker opened from the same intent checks that the close button finishes it
        // without choosing anything.
        MoreActivity closed = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        closed.findViewById(R.id.closebutton).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void backAsksBeforeExitingAndYesStopsThePlayback() {
        Main2016FragmentActivity activity = openStations();
        playStation(activity, 0, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
        // The negative answer leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive answer finishes the activity, and the last player broadcast then has to be
        // "stopped".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        waitFor("the stop", () -> "stopped".equals(lastOf(playerBroadcasts())));
    }

    @Test
    public void losingTheNetworkShowsTheNetworkViewUntilItComesBack() {
        Main2016FragmentActivity activity = openStations();
        playStation(activity, 0, 0);
        View networkView = activity.findViewById(R.id.network_state_view);
        assertEquals(View.INVISIBLE, networkView.getVisibility());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored at the end.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Clearing the active network and broadcasting the change shows the network view, hides
        // the controls and the share button, and stops playback.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, networkView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contorllayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sharebutton).getVisibility());
        assertEquals("stopped", lastOf(playerBroadcasts()));

        networkView.performClick();
        // A tap on the network view opens the Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting again hides the view once more.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, networkView.getVisibility());
    }
}
