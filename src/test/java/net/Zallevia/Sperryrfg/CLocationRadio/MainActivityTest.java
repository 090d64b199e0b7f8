/*
 * Starts MainActivity under Robolectric and checks the location screen: the order of the location
 * rows and their saved copy, the dialog shown without a network, what a tap on a row loads and
 * opens, and the music volume set on start. Each test builds a fresh activity after RadioHost's
 * setup and runs the main looper until the background work it waits for has posted back.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.Zallevia.Sperryrfg.CLocationRadio.utils.vUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends RadioHost {

    @Test
    public void showsLocationsInColumnOrderAndSavesThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The location list is filled in the background, so locationList waits for rows before any
        // are read.
        ListView list = locationList(activity);

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            // A row with no title view is taken as the header.
            rows.add(title == null ? "<header>" : title.getText().toString());
        }
        // cells A B C / D E _ are read by column: A D B E C
        assertEquals(Arrays.asList("<header>", "Algeria", "Denmark", "Brazil", "Egypt", "Canada"), rows);

        // Dirlistkey holds the serialized location list, which must equal the one in memory.
        String saved = app.getSharedPreferences("dirlist", 0).getString("Dirlistkey", "");
        assertEquals(app.mDirList, vUtils.String2ArrayList(saved));
        // The count is stored as text, "5" for the five locations.
        assertEquals("5", app.getSharedPreferences("dirlist", 0).getString("DirlistTotalkey", ""));
    }

    @Test
    public void withoutNetworkAsksForSettingsAndExitCloses() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity open with the No network dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No network", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.network_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The negative button is the exit choice and must finish the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingLocationLoadsItsStationsAndOpensTheStationScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = locationList(activity);

        // Row 0 is the header: a tap on it sets no detail URL and starts nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("", app.mDetailBaseURL);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Row 2 is Denmark, the second location in column order after the header.
        list.performItemClick(list.getChildAt(2), 2, 0);
        // Stations load off the main thread, so the test waits until the next activity has been
        // queued.
        waitFor("the station screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Main2016FragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Denmark", app.mBaseDisplayName);
        // Denmark's two stations land in mFirstList, and the same list is stored under
        // Firstlistkey.
        assertEquals(2, app.mFirstList.size());
        assertTrue(app.mFirstList.get(0).contains("Copenhagen Classical"));
        assertEquals(app.mFirstList,
                vUtils.String2ArrayList(app.getSharedPreferences("firstlist", 0).getString("Firstlistkey", "")));
    }

    @Test
    public void startRaisesTheMusicVolumeToHalfAndTheVolumeCallsFollowIt() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        app.mute();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.unmute();
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        app.setVolume();
        assertEquals(max, app.volume);
    }
}
