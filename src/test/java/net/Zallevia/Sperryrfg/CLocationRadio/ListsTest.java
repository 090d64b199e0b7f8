/*
 * Drives the station screen's list pages under Robolectric to check the favourites, recent and
 * search lists: what each holds after taps, long-press deletes and dialog answers, and what is
 * written to SharedPreferences. Each test opens the station screen with RadioHost's openStations,
 * picks a page with pageList and plays a row with playStation. The main looper is idled after
 * every tap, so dialogs and adapter updates posted by the app exist before the next step reads
 * them. Stored lists are decoded with vUtils and compared with memory, so a list changed but not
 * saved fails.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import net.Zallevia.Sperryrfg.CLocationRadio.utils.vUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends RadioHost {

    /**
     * Runs every task already queued on the main looper, so click handlers, dialogs and adapter
     * changes posted by a tap have taken effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the most recently shown dialog; the caller must have made a dialog
     * appear first.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * ListView keeps views only for visible rows, so an adapter position becomes a child index:
     * position 5 with first visible position 3 is child 2. Idling first lets a pending layout
     * place the rows.
     */
    private static View row(ListView list, int position) {
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The resource id the background drawable was loaded from, which tells the favourite icons
     * apart.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Long press, then "delete this" or "delete all" in Delete Options, then Yes. */
    private static void delete(ListView list, int position, int option) {
        // Calls the long-click listener directly with the row's view; it must open the Delete
        // Options dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Options", shadowOf(options).getTitle().toString());
        // option is the id of a view inside that dialog, delete_this or delete_all; its click
        // raises a confirmation whose Yes button answer then presses.
        options.findViewById(option).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * A missing key gives "", which String2ArrayList throws on, so a list that was never saved
     * fails the test.
     */
    private java.util.List<String> savedList(String file, String key) throws Exception {
        return vUtils.String2ArrayList(app.getSharedPreferences(file, 0).getString(key, ""));
    }

    @Test
    public void favouriteButtonsAddAStationOnceAndItIsKept() throws Exception {
        Main2016FragmentActivity activity = openStations();
        ListView stations = pageList(activity, 0);
        String first = app.mFirstList.get(0);

        row(stations, 0).findViewById(R.id.favbutton).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        row(stations, 0).findViewById(R.id.favbutton).performClick();
        idle();
        assertEquals(Arrays.asList(first), app.mFavList);
        // The row's button now shows player_fav_exist, and page 1, the favourites, has one row.
        assertEquals(R.drawable.player_fav_exist, background(row(stations, 0).findViewById(R.id.favbutton)));
        assertEquals(1, pageList(activity, 1).getAdapter().getCount());

        // the top button adds the playing station, then only toasts
        playStation(activity, 0, 1);
        // The top button acts on the playing station, here row 1, and shows player_fav_button_
        // until that station is a favourite.
        View top = activity.findViewById(R.id.favbutton);
        assertEquals(R.drawable.player_fav_button_, background(top));
        top.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // New favourites go to the front, so station 1 now comes before the first one.
        assertEquals(Arrays.asList(app.mFirstList.get(1), first), app.mFavList);
        assertEquals(R.drawable.player_fav_exist_, background(top));
        top.performClick();
        assertEquals("The radio station has been added to the favorites!", ShadowToast.getTextOfLatestToast());

        // Memory and the stored copy must agree; after clearing memory, a new station screen must
        // reload both entries in the same order.
        assertEquals(app.mFavList, savedList("favoritelist", "Favoritelistkey"));
        app.mFavList.clear();
        Robolectric.buildActivity(Main2016FragmentActivity.class).setup();
        assertEquals(Arrays.asList(app.mFirstList.get(1), first), app.mFavList);
    }

    @Test
    public void favouritesTabPlaysAndDeletesOneThenAll() throws Exception {
        Main2016FragmentActivity activity = openStations();
        // Each add goes to the front: adding 2, then 1, then 0 gives the list 0, 1, 2.
        app.addToFavorite(2);
        app.addToFavorite(1);
        app.addToFavorite(0);
        ListView favourites = pageList(activity, 1);
        // The favourites page is refreshed so its rows match the three entries before they are
        // tapped.
        activity.onRefreshFavFragment();

        // Favourites row 2 is station 2; playing it puts that station first in the recent list.
        playStation(activity, 1, 2);
        assertEquals(app.mFirstList.get(2), app.mRecentlyList.get(0));

        // Deleting row 1 removes station 1 from 0, 1, 2, leaving 0 and 2.
        delete(favourites, 1, R.id.delete_this);
        assertEquals(Arrays.asList(app.mFirstList.get(0), app.mFirstList.get(2)), app.mFavList);
        // delete_all from any row, here row 0, empties both the list and its stored copy.
        delete(favourites, 0, R.id.delete_all);
        assertTrue(app.mFavList.isEmpty());
        assertTrue(savedList("favoritelist", "Favoritelistkey").isEmpty());
    }

    @Test
    public void recentListMovesThePlayedStationToTheFront() throws Exception {
        Main2016FragmentActivity activity = openStations();
        String first = app.mFirstList.get(0);
        String second = app.mFirstList.get(1);
        playStation(activity, 0, 0);
        playStation(activity, 0, 1);
        assertEquals(Arrays.asList(second, first), app.mRecentlyList);

        ListView recent = playStation(activity, 2, 1);
        assertEquals(Arrays.asList(first, second), app.mRecentlyList);
        assertEquals(app.mRecentlyList, savedList("recentlylist", "Recentlylistkey"));

        // A row's favourite button on the recent page adds that station as on the stations page.
        row(recent, 0).findViewById(R.id.favbutton).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(first), app.mFavList);

        // Deleting row 1 (second) leaves only first in recent.
        delete(recent, 1, R.id.delete_this);
        assertEquals(Arrays.asList(first), app.mRecentlyList);
        delete(recent, 0, R.id.delete_all);
        assertTrue(savedList("recentlylist", "Recentlylistkey").isEmpty());
    }

    @Test
    public void searchTabSearchesPagesPlaysAndClears() {
        Main2016FragmentActivity activity = openStations();
        ListView results = pageList(activity, 3);
        // The search field lives in page 3's fragment view; the fragment itself is kept to read
        // its page-fetch flag.
        EditText key = activity.adapter.getItem(3).getView().findViewById(R.id.search_key);
        SearchFragment search = (SearchFragment) activity.adapter.getItem(3);

        key.setText("Sao Paulo");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until results arrived and no page fetch is still running, so later assertions see
        // a settled list.
        waitFor("the results", () -> !app.mSearchList.isEmpty() && !search.mFlagExectingGetNextPageContent);
        // The key is URL-encoded into the query, its space becoming +.
        assertEquals("http://vtuner.com/setupapp/guide/asp/browsestations/SearchForm.asp?sSearchInput=Sao+Paulo",
                app.mSearchCurPageURL);
        assertEquals(1, app.mSearchList.size());
        assertTrue(app.mSearchList.get(0).contains("Sao Paulo Jazz"));

        // a new search empties the shown results at once; a next page shows only once the adapter is told
        key.setText("alger");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Laying out without a new measure shows only what the adapter has been told: right after
        // the new search, zero rows.
        layOutRows(results);
        assertEquals(0, results.getCount());
        waitFor("the first page", () -> app.mSearchList.size() == 10 && !search.mFlagExectingGetNextPageContent);
        // Scrolling to the end asks for the next page; waiting off the looper lets the worker grow
        // mSearchList to 20 while the adapter update it posts has not yet run.
        StationScreenTest.scrollToBottom(results);
        waitOffTheLooper("the next page's rows", () -> app.mSearchList.size() == 20);
        layOutRows(results);
        // So the list still counts the 10 rows it was last told of, though 20 results are held.
        assertEquals(10, results.getCount());
        waitFor("the next page", () -> app.mSearchList.size() == 20 && !search.mFlagExectingGetNextPageContent);

        // Playing search row 0 puts that result at the front of recent.
        playStation(activity, 3, 0);
        assertEquals(app.mSearchList.get(0), app.mRecentlyList.get(0));

        // Clear empties the field; a search with it empty, then with only spaces, must change
        // neither the current page URL nor the 20 results.
        activity.adapter.getItem(3).getView().findViewById(R.id.clear_button).performClick();
        assertEquals("", key.getText().toString());
        String before = app.mSearchCurPageURL;
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        key.setText("   ");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(before, app.mSearchCurPageURL);
        assertEquals(20, app.mSearchList.size());
    }
}
