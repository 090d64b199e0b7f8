package net.Zallevia.Sperryrfg.CLocationRadio.application;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.Zallevia.Sperryrfg.CLocationRadio.utils.vConfigCommon;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns one station address into the stream URLs that the player tries in turn. The address is
 * fetched and read as a playlist by its content: PLS, M3U/M3U8 or ASX. An address that answers
 * with anything else (audio), or that cannot be fetched as a playlist (an mms:// address, say), is
 * itself the one stream. Blocks on the network, so it runs on a worker thread.
 */
public class PlaylistParser {

	public static final int PLAYLIST_TYPE_NONE = 0;
	public static final int PLAYLIST_TYPE_STREAM = 1;
	public static final int PLAYLIST_TYPE_PLS = 2;
	public static final int PLAYLIST_TYPE_M3U = 3;
	public static final int PLAYLIST_TYPE_ASX = 4;

	// 只读取开头部分，直连的流媒体地址不会被读完
	private static final int MAX_PLAYLIST_BYTES = 64 * 1024;

	private int mPlaylistType = PLAYLIST_TYPE_NONE;
	private ArrayList<String> mStreamingList = new ArrayList<String>();

	public void parsePlaylist(String url) {
		mPlaylistType = PLAYLIST_TYPE_NONE;
		mStreamingList = new ArrayList<String>();
		if (url == null || url.trim().isEmpty()) {
			return;
		}
		url = url.trim();

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(vConfigCommon.JS_CONNECT_TIME_OUT);
			conn.setReadTimeout(vConfigCommon.JS_CONNECT_TIME_OUT);
			conn.setInstanceFollowRedirects(true);
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while (out.size() < MAX_PLAYLIST_BYTES && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				parseContent(out.toString("UTF-8"), conn.getURL());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// 不能作为播放列表读取时，地址本身就是流
		}

		if (mPlaylistType == PLAYLIST_TYPE_NONE) {
			mPlaylistType = PLAYLIST_TYPE_STREAM;
			mStreamingList.add(url);
		}
	}

	private void parseContent(String content, URL base) throws Exception {
		String text = content.trim();
		String[] lines = text.split("\r?\n");

		if (text.regionMatches(true, 0, "<asx", 0, 4)) {
			mPlaylistType = PLAYLIST_TYPE_ASX;
			parseAsx(text);
			return;
		}

		// PLS: File1=..., File2=... under [playlist]
		ArrayList<String> found = new ArrayList<String>();
		for (String line : lines) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).toLowerCase().matches("file\\d+")) {
				found.add(line.substring(eq + 1).trim());
			}
		}
		if (!found.isEmpty() || text.regionMatches(true, 0, "[playlist]", 0, 10)) {
			mPlaylistType = PLAYLIST_TYPE_PLS;
			mStreamingList.addAll(found);
			return;
		}

		// M3U: an #EXTM3U header, or nothing but addresses and # lines
		boolean extended = text.startsWith("#EXTM3U");
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (!extended && !line.contains("://")) {
				return;
			}
			found.add(line.contains("://") ? line : new URL(base, line).toString());
		}
		if (extended || !found.isEmpty()) {
			mPlaylistType = PLAYLIST_TYPE_M3U;
			mStreamingList.addAll(found);
		}
	}

	// <asx><entry><ref href="..."/></entry></asx>, tags in any case
	private void parseAsx(String text) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));
		playlistTagTmp tags = new playlistTagTmp();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tags.pushTag(parser.getName().toLowerCase());
				if (tags.getCurrentTag().equals("asx->entry->ref")) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equalsIgnoreCase("href")) {
							mStreamingList.add(parser.getAttributeValue(i).trim());
						}
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				tags.popTag();
			}
		}
	}

	public ArrayList<String> getStreamingArrayList() {
		return mStreamingList;
	}

	public int getPlaylistType() {
		return mPlaylistType;
	}

	public void specMms2mmshListInfo() {
		for (int i = 0; i < mStreamingList.size(); i++) {
			String tmpUrl = mStreamingList.get(i);
			if (tmpUrl.toLowerCase().startsWith("mms://")) {
				mStreamingList.set(i, "mmsh://" + tmpUrl.substring(6));
			}
		}
	}

	public void debugListInfo() {
		System.out.println("PlaylistParser type: " + mPlaylistType);
		for (int i = 0; i < mStreamingList.size(); i++) {
			System.out.println(i + "--->" + mStreamingList.get(i));
		}
	}

	/**
	 * An http:// address as mmsh://; anything else gives the literal "", which callers compare by
	 * reference.
	 */
	public static String forceUrlHttp2Mmsh(String url) {
		if (url != null && url.toLowerCase().startsWith("http://")) {
			return "mmsh://" + url.substring(7);
		}
		return "";
	}
}
