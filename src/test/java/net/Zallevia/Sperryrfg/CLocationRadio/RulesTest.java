/*
 * Tests the rules that the application object and its helper classes keep for station data:
 * favourites and recent lists, parsing of the playing item, directory page totals, the playlist
 * tag path, list serialization, URL encoding, playlist parsing and screen scaling. Most tests act
 * on the app object inherited from RadioHost and read its public fields directly. Station entries
 * come from station() as seven fields joined with "@@@,,,@@@", the shape that the list and
 * playing-item methods expect. The playlist tests fetch addresses under the vtuner paths and
 * expect the stream addresses in the order the playlist gives them.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import net.Zallevia.Sperryrfg.CLocationRadio.application.PlaylistParser;
import net.Zallevia.Sperryrfg.CLocationRadio.application.playlistTagTmp;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends RadioHost {
    /**
     * Prefix of the stream addresses that the playlists are expected to contain, and prefix of the
     * playlist files that are requested.
     */
    private static final String STREAMS = "http://vtuner.com/stream/";
    private static final String PLAYLISTS = "http://vtuner.com/setupapp/guide/asp/func/playlist/";

    private static String station(String name, String stream) {
        return String.join("@@@,,,@@@", "1", name, "http://x/dynampls.asp?id=1", "Algeria", "News", "http://x/g", stream);
    }

    @Test
    public void favouritesTakeEachStationOnceAndOnlyFromTheList() {
        // addToFavorite takes an index into mFirstList, so index 1 is station B. Index 2 is one
        // past the end and -1 is below the start, and both are refused.
        app.mFirstList = new ArrayList<String>(Arrays.asList(station("A", "MP3 128kbps"), station("B", "MP3 64kbps")));
        assertTrue(app.addToFavorite(1));
        assertFalse(app.addToFavorite(1));
        // Differs from B's entry only in letter case and is still refused, so the duplicate check
        // has to ignore case across the whole entry.
        assertFalse(app.addToFavoriteWithString(station("b", "mp3 64KBPS")));
        assertFalse(app.addToFavorite(-1));
        assertFalse(app.addToFavorite(2));
        assertEquals(Arrays.asList(station("B", "MP3 64kbps")), app.mFavList);
    }

    @Test
    public void recentMovesAStationToTheFrontWithoutADuplicate() {
        app.addToRecentlyWithString("a");
        app.addToRecentlyWithString("b");
        // "A" matches "a" without regard to case, so it replaces that entry and moves to the front
        // instead of being added a second time.
        app.addToRecentlyWithString("A");
        assertEquals(Arrays.asList("A", "b"), app.mRecentlyList);
    }

    @Test
    public void playingItemFieldsAndBandwidthComeFromSevenFields() {
        // The bandwidth is the number before "kbps" in the seventh field: "AAC+ 64kbps" gives
        // "64", and text with no such number ("stereo") gives "".
        app.setPlayingItemString(station("Radio A", "AAC+ 64kbps"));
        assertEquals("Radio A", app.mPlayingItemStationName);
        assertEquals("64", app.mPlayingItemBandWidth);

        app.setPlayingItemString(station("Radio B", "stereo"));
        assertEquals("", app.mPlayingItemBandWidth);

        // An empty seventh field still counts as a full entry, so the name is taken and the stream
        // becomes "".
        app.setPlayingItemString(station("Radio C", ""));
        assertEquals("Radio C", app.mPlayingItemStationName);
        assertEquals("", app.mPlayingItemStream);

        // With only two fields the raw string is stored, but the parsed fields keep the values
        // from the last full entry, "Radio C".
        String shortItem = "1@@@,,,@@@Radio D";
        app.setPlayingItemString(shortItem);
        assertEquals(shortItem, app.playingItemString);
        assertEquals("Radio C", app.mPlayingItemStationName);
    }

    @Test
    public void dirTotalsSplitIntoNumbersOrZero() {
        // An empty totals string reads as {0}, yet appending to it gives {3, 12}, not {0, 3, 12}.
        app.mDirEachTotal = "";
        assertArrayEquals(new int[] {0}, app.getCurrentDirTotalArray());
        app.add2DirTotalString(3);
        app.add2DirTotalString(12);
        assertArrayEquals(new int[] {3, 12}, app.getCurrentDirTotalArray());
    }

    @Test
    public void tagPathPushesAndPopsDownToEmpty() {
        playlistTagTmp tags = new playlistTagTmp();
        tags.pushTag("asx");
        tags.pushTag("entry");
        tags.pushTag("ref");
        // The path is each pushed tag joined with "->".
        assertEquals("asx->entry->ref", tags.getCurrentTag());
        tags.popTag();
        assertEquals("asx->entry", tags.getCurrentTag());
        tags.popTag();
        // Popping more often than tags were pushed must leave "" rather than fail, and pushing
        // works normally again afterwards.
        tags.popTag();
        tags.popTag();
        assertEquals("", tags.getCurrentTag());
        tags.pushTag("asx");
        assertEquals("asx", tags.getCurrentTag());
    }

    @Test
    public void listsRoundTripThroughTextAndBrokenTextThrows() throws Exception {
        // The empty second element has to survive the round trip as well.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(station("A", "MP3 128kbps"), ""));
        assertEquals(list, vUtils.String2ArrayList(vUtils.ArrayList2String(list)));
        // An empty text and a text that String2ArrayList cannot turn into a list must both throw.
        for (String broken : new String[] {"", "bm90IGEgbGlzdA=="}) {
            try {
                vUtils.String2ArrayList(broken);
                fail("no list in " + broken);
            } catch (Exception expected) {
                // the callers keep or renew their list
            }
        }
    }

    @Test
    public void searchKeyBecomesOneQueryValue() {
        // Form encoding: a space becomes "+", "&" becomes "%26" and "?" becomes "%3F", so the key
        // fits into one query value; null gives "".
        assertEquals("rock+%26+roll%3F", vUtils.toURLEncoded("rock & roll?"));
        assertEquals("", vUtils.toURLEncoded(null));
    }

    @Test
    public void playlistsGiveTheirStreamsInOrder() {
        // One parser is reused, and each parsePlaylist call replaces the type and the stream list
        // left by the previous call.
        PlaylistParser parser = new PlaylistParser();
        parser.parsePlaylist(PLAYLISTS + "43302.pls");
        assertEquals(PlaylistParser.PLAYLIST_TYPE_PLS, parser.getPlaylistType());
        assertEquals(Arrays.asList(STREAMS + "casbah-1.mp3", STREAMS + "casbah-2.mp3"), parser.getStreamingArrayList());

        parser.parsePlaylist(PLAYLISTS + "43303.m3u");
        assertEquals(PlaylistParser.PLAYLIST_TYPE_M3U, parser.getPlaylistType());
        assertEquals(Arrays.asList(STREAMS + "oran-rai.aac"), parser.getStreamingArrayList());

        parser.parsePlaylist(PLAYLISTS + "43304.asx");
        assertEquals(PlaylistParser.PLAYLIST_TYPE_ASX, parser.getPlaylistType());
        assertEquals(Arrays.asList(STREAMS + "sahara-jazz-1.mp3", STREAMS + "sahara-jazz-2.mp3"),
                parser.getStreamingArrayList());
    }

    @Test
    public void anAddressThatIsNoPlaylistIsItsOwnStream() {
        PlaylistParser parser = new PlaylistParser();
        // An address without a playlist extension is typed as a stream and becomes the list's only
        // entry.
        parser.parsePlaylist(STREAMS + "cairo.mp3");
        assertEquals(PlaylistParser.PLAYLIST_TYPE_STREAM, parser.getPlaylistType());
        assertEquals(Arrays.asList(STREAMS + "cairo.mp3"), parser.getStreamingArrayList());

        parser.parsePlaylist("mms://media.example/live");
        // The mms address is rewritten to the mmsh scheme inside the parser's list.
        parser.specMms2mmshListInfo();
        assertEquals(Arrays.asList("mmsh://media.example/live"), parser.getStreamingArrayList());

        assertEquals("mmsh://vtuner.com/a.mp3", PlaylistParser.forceUrlHttp2Mmsh("http://vtuner.com/a.mp3"));
        // An address that is already mmsh gives back the literal "", which is why the check is by
        // identity.
        assertSame("", PlaylistParser.forceUrlHttp2Mmsh("mmsh://vtuner.com/a.mp3"));
    }

    @Test
    public void screenScalesFromTheBaseInBothOrientations() {
        // Scaling is relative to the short and long sides: in portrait a base width of 240 maps to
        // half the short side, so the base is 480 by 800, and a 480-pixel-wide screen turns 240
        // into 240.
        AdaptScreen portrait = new AdaptScreen(Robolectric.setupActivity(Activity.class));
        int longSide = portrait.getH();
        int shortSide = portrait.getW();
        assertTrue(longSide > shortSide);
        assertEquals(shortSide / 2, portrait.screenTransformW(240));
        assertEquals(longSide / 2, portrait.screenTransformH(400));

        // Activities set up after this call are in landscape, where the base becomes 800 wide and
        // 480 high, so 400 maps to half the long side and ZoomW(200) to a quarter of it.
        RuntimeEnvironment.setQualifiers("+land");
        AdaptScreen landscape = new AdaptScreen(Robolectric.setupActivity(Activity.class));
        assertEquals(longSide, landscape.getH());
        assertEquals(longSide / 2, landscape.screenTransformW(400));
        assertEquals(shortSide / 2, landscape.screenTransformH(240));
        assertEquals(longSide / 4f, landscape.ZoomW(200), 0.01f);
    }
}
