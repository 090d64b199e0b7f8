package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start: the host's part of a run and nothing more. Robolectric, the app's host here,
 * launches the launcher activity with a network, lets its media player prepare any stream, runs
 * the main looper until the location list has loaded, and prints the rows that the screen shows.
 * Run it with `mvn -q test -Dtest=StartApp`; the station directory stand-in starts with the build.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // the system's sticky broadcast of the device's network
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        long end = System.currentTimeMillis() + 30000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListAdapter adapter = list.getAdapter();
        System.out.println("MainActivity shows " + (adapter == null ? 0 : adapter.getCount()) + " rows:");
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            System.out.println("  " + (title != null ? title.getText() : "[" + ((TextView) row).getText() + "]"));
        }
    }
}
