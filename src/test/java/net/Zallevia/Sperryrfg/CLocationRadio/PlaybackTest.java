/*
 * Checks playback end to end under Robolectric: a tap on a station resolves its address, the
 * streams reach the media player, and the broadcasts, buttons, notification, sleep timer and phone
 * listener react. A create listener records each ShadowMediaPlayer so tried() gives the data
 * sources in the order the players were made. Failure tests install a provider whose streams stay
 * preparing, then fire an error at each one on every looper turn, so PlayerStatic's retries run
 * until it broadcasts stopped. States are read from the player_control_action broadcasts gathered
 * by RadioHost.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.Zallevia.Sperryrfg.CLocationRadio.application.PlayerStatic;
import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends RadioHost {
    /**
     * Prefix of the stream addresses the tests expect; sources() adds it to any name without a
     * scheme.
     */
    private static final String STREAMS = "http://vtuner.com/stream/";
    /**
     * Filled by a create listener, one shadow per MediaPlayer, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /**
     * Each recorded player's data source, in the order the app set up the streams.
     */
    private List<DataSource> tried() {
        List<DataSource> sources = new ArrayList<DataSource>();
        for (ShadowMediaPlayer player : players) {
            sources.add(player.getDataSource());
        }
        return sources;
    }

    private static List<DataSource> sources(String... names) {
        List<DataSource> sources = new ArrayList<DataSource>();
        for (String name : names) {
            sources.add(DataSource.toDataSource(name.contains("://") ? name : STREAMS + name));
        }
        return sources;
    }

    /** Streams that never prepare; the device reports each one as an error, as for a dead address. */
    private void deadStreams() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, -1));
        // Recorded here too, because these tests count every retry.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * On each turn every player still preparing gets an error, so each retry fails in turn, until
     * stopped is the latest broadcast.
     */
    private void waitForStopWhileStreamsFail() {
        waitFor("the final stop", () -> {
            for (ShadowMediaPlayer player : players) {
                if (player.getState() == ShadowMediaPlayer.State.PREPARING) {
                    // The error goes through the player's error listener as a device's would, so
                    // the app's own handling picks the next try.
                    player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
                }
            }
            return "stopped".equals(lastOf(playerBroadcasts()));
        });
    }

    @Test
    public void tappingAStationResolvesItsAddressAndPlaysIt() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Main2016FragmentActivity activity = openStations();
        playStation(activity, 0, 0);

        assertEquals(STREAMS + "atlas-a.mp3@@@" + STREAMS + "atlas-b.mp3", app.mPlayItemFinalURL);
        assertEquals(sources("atlas-a.mp3"), tried());
        assertEquals(app.mFirstList.get(0), app.mRecentlyList.get(0));
        List<String> states = playerBroadcasts();
        // buffering must be broadcast before playing.
        assertTrue(states.indexOf("buffering") < states.indexOf("playing"));
        // Once playing, the player bar shows the title, the pause drawable and the control layout.
        assertEquals("Radio Atlas Alger", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        assertEquals(R.drawable.player_pause_button,
                shadowOf(activity.findViewById(R.id.playbutton).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contorllayout).getVisibility());

        // a playlist station: its address is the redirect that jsoup refuses as audio
        playStation(activity, 0, 1);
        assertEquals("http://vtuner.com/setupapp/guide/asp/func/playlist/43302.pls", app.mPlayItemFinalURL);
        // The playlist's first stream, casbah-1, is the second player made in the test.
        assertEquals(sources("atlas-a.mp3", "casbah-1.mp3"), tried());
        assertEquals(app.mFirstList.get(1), app.mRecentlyList.get(0));
    }

    @Test
    public void withoutNetworkATapOnlyToasts() {
        Main2016FragmentActivity activity = openStations();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = pageList(activity, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network is unavailable,\nplease check your network!", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.mPlayItemFinalURL);
        assertTrue(app.mRecentlyList.isEmpty());
    }

    @Test
    public void playPausesResumesAndStopsWithTheNotification() {
        Main2016FragmentActivity activity = openStations();
        playStation(activity, 0, 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View play = activity.findViewById(R.id.playbutton);

        // The first press on the playing station pauses and shows the play drawable; the second
        // resumes.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paused", lastOf(playerBroadcasts()));
        assertEquals(R.drawable.player_play_button, shadowOf(play.getBackground()).getCreatedFromResId());

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("playing", lastOf(playerBroadcasts()));
        // The tests expect 2 while playing, with one notification shown; stop removes it.
        assertEquals(2, RadioApplication.playerShowState);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        activity.findViewById(R.id.stopbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stopped", lastOf(playerBroadcasts()));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void playingShowsAnOngoingNotificationThatReopensTheMainScreen() {
        Main2016FragmentActivity activity = openStations();
        playStation(activity, 0, 0);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.push_icon, notification.icon);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.notification_str1), shadowOf(notification).getContentText().toString());
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main2016FragmentActivity.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void anotherStationChosenWhilePausedPlaysInsteadOfResuming() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Main2016FragmentActivity activity = openStations();
        playStation(activity, 0, 0);
        activity.findViewById(R.id.playbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        playStation(activity, 0, 1);
        assertEquals(sources("atlas-a.mp3", "casbah-1.mp3"), tried());
    }

    @Test
    public void onlyTheLastOfTwoQuickPlaysIsParsedIntoAPlayer() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlayerStatic.getInstance(app).play("http://vtuner.com/setupapp/guide/asp/func/playlist/43302.pls");
        PlayerStatic.getInstance(app).play(STREAMS + "cairo.mp3");
        waitFor("playing", () -> playerBroadcasts().contains("playing"));
        runLooperFor(500);
        assertEquals(sources("cairo.mp3"), tried());
    }

    @Test
    public void aStreamThatCannotBeSetIsAnErrorAndTheNextOnePlays() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Setting casbah-1 as a data source throws an IOException; that must count as a stream
        // error so casbah-2 is tried and plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAMS + "casbah-1.mp3"), new IOException("unreadable"));
        PlayerStatic.getInstance(app).play("http://vtuner.com/setupapp/guide/asp/func/playlist/43302.pls");
        waitFor("playing", () -> playerBroadcasts().contains("playing"));
        List<DataSource> tried = tried();
        assertEquals(DataSource.toDataSource(STREAMS + "casbah-2.mp3"), tried.get(tried.size() - 1));
    }

    @Test
    public void deadStationTriesTheNextAddressInRoundsThenStops() {
        Main2016FragmentActivity activity = openStations();
        deadStreams();
        ListView list = pageList(activity, 0);
        list.performItemClick(list.getChildAt(4), 4, 0);
        waitForStopWhileStreamsFail();

        // Seven players: tell-1 and tell-2 three times round, then tell-1 once more, and the stop
        // leaves state 4.
        assertEquals(sources("tell-1.mp3", "tell-2.mp3", "tell-1.mp3", "tell-2.mp3", "tell-1.mp3", "tell-2.mp3",
                "tell-1.mp3"), tried());
        assertEquals(4, RadioApplication.playerShowState);
    }

    @Test
    public void failingStreamsOfOnePlaylistAreEachTriedInTurnThenStop() {
        deadStreams();
        PlayerStatic.getInstance(app).play("http://vtuner.com/setupapp/guide/asp/func/playlist/43302.pls");
        waitForStopWhileStreamsFail();

        assertEquals(sources("casbah-1.mp3", "casbah-2.mp3", "casbah-1.mp3", "casbah-2.mp3", "casbah-1.mp3",
                "casbah-2.mp3"), tried());
    }

    @Test
    public void aLoneFailingStreamIsTriedAgainAsMmshBeforeStopping() {
        deadStreams();
        PlayerStatic.getInstance(app).play(STREAMS + "oran-rai.aac");
        waitForStopWhileStreamsFail();

        assertEquals(sources("oran-rai.aac", "oran-rai.aac", "oran-rai.aac", "mmsh://vtuner.com/stream/oran-rai.aac"),
                tried());
    }

    @Test
    public void sleepTimerStopsPlaybackAfterItsTicksAndCancelStopsTheCount() {
        Main2016FragmentActivity activity = openStations();
        playStation(activity, 0, 0);

        app.sleepTime = 5;
        app.startSleepTimer();
        runLooperFor(1200);
        app.cancelSleepTimer();
        runLooperFor(1200);
        assertFalse(playerBroadcasts().contains("sleep_off"));
        assertEquals(2, RadioApplication.playerShowState);

        // With sleep time 1 the stop may come no sooner than 1.9 s after the start, and sleep_off
        // must come before the final stopped.
        app.sleepTime = 1;
        long start = System.currentTimeMillis();
        app.startSleepTimer();
        waitFor("sleep_off", () -> playerBroadcasts().contains("sleep_off"));
        assertTrue(System.currentTimeMillis() - start >= 1900);
        List<String> states = playerBroadcasts();
        assertTrue(states.indexOf("sleep_off") < states.lastIndexOf("stopped"));
        assertEquals(4, RadioApplication.playerShowState);
        // The auto-stop toast is posted to the main looper, so it is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.auto_stop_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCallMutesTheMusicAndTheIdleLineRestoresIt() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        PlayerStatic.getInstance(app).initPhoneListener();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
