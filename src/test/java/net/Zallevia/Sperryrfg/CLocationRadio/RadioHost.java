package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.Zallevia.Sperryrfg.CLocationRadio.application.PlayerStatic;
import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests, as in StartApp: a network, a media player that can prepare any
 * stream, and the main looper run until the app's background work has come back. Robolectric keeps
 * static fields between tests, so the player singleton is started afresh for each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioHost {
    protected RadioApplication app;

    @Before
    public void startHost() throws Exception {
        app = (RadioApplication) RuntimeEnvironment.getApplication();
        setStatic(PlayerStatic.class, "instance", null);
        setStatic(PlayerStatic.class, "playerHandler", null);
        setStatic(PlayerStatic.class, "mTMediaPlayAudio", null);
        setStatic(PlayerStatic.class, "mRetriesLeft", 3);
        Field player = RadioApplication.class.getDeclaredField("msPlayer");
        player.setAccessible(true);
        player.set(app, PlayerStatic.getInstance(app));
        RadioApplication.networkIsAvailable = false;
        RadioApplication.isSleepOn = false;

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper for a while, as a device does. */
    static void runLooperFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds, as the app's threads post back to it. */
    static void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, condition, true);
    }

    /** Waits for the app's worker thread alone: nothing that it posts to the main looper has run. */
    static void waitOffTheLooper(String what, BooleanSupplier condition) {
        waitUntil(what, condition, false);
    }

    private static void waitUntil(String what, BooleanSupplier condition, boolean runLooper) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Lays the rows out again with no new measure, as a change into touch mode does. */
    static void layOutRows(ListView list) {
        assertTrue("the list shows rows", list.getHeight() > 0 && list.getChildCount() > 0);
        list.onTouchModeChanged(true);
    }

    protected ListView locationList(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        waitFor("the location list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** MainActivity, a tap on the first location (Algeria), then the station screen it opens. */
    protected Main2016FragmentActivity openStations() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = locationList(main);
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor("the station screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<Main2016FragmentActivity> controller =
                Robolectric.buildActivity(Main2016FragmentActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static ListView pageList(Main2016FragmentActivity activity, int page) {
        activity.pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.adapter.getItem(page).getView();
        assertTrue("page " + page + " has a view", root != null);
        return findList(root);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of a list page and runs the looper until the station plays. */
    protected ListView playStation(Main2016FragmentActivity activity, int page, int position) {
        ListView list = pageList(activity, page);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        int played = Collections.frequency(playerBroadcasts(), "playing");
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        waitFor("the station to play", () -> Collections.frequency(playerBroadcasts(), "playing") > played);
        return list;
    }

    static String lastOf(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * The player_extra_name of each "player_control_action" broadcast so far. The app's timer
     * threads broadcast too, so this reads a copy of the host's list, which may end in a slot not
     * yet filled.
     */
    protected List<String> playerBroadcasts() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (intent != null && "player_control_action".equals(intent.getAction())) {
                states.add(intent.getStringExtra("player_extra_name"));
            }
        }
        return states;
    }
}
