/*
 * Fills a recently played list from RadioApplication.mRecentlyList and builds a new row view for
 * each position. The field layout and rendering match the favorites list: title from field 1,
 * description from fields 3 and 4, and bitrate digits from field 6 with "K" added. Here the
 * favorite button also shows whether the entry is already a favorite. A click posts
 * MESSAGE_ADD_FAVORITE with the row position to the handler only when the entry was not a favorite
 * at the time the row was built.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.Zallevia.Sperryrfg.CLocationRadio.R;
import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;

public class RecentlyListAdapter extends BaseAdapter {

	private Context mContext;
	
	Message message;
	Handler handler;
	Resources res;
	
	RadioApplication radioApplication;
	
	public RecentlyListAdapter(Context c, ArrayList<String> itemArray, Handler handler, RadioApplication pRadioApplication) {
		mContext = c;
		this.handler = handler;
		res = c.getResources();
		this.radioApplication = pRadioApplication;
	}

	public int getCount() {
		// A null list counts as no rows. The size is read again on every call.
		return (radioApplication.mRecentlyList == null ) ? 0 : radioApplication.mRecentlyList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater factory = LayoutInflater.from(mContext);
		// The position must be below the current size of mRecentlyList.
		String item = radioApplication.mRecentlyList.get(position);
		final int itemPosition = position;

		// An empty entry gets an empty row, as the list view needs a view for every position.
		if (item == null || item.isEmpty()) {
			return factory.inflate(R.layout.final_item, null);
		}

		View v = factory.inflate(R.layout.final_item, null);

		// Items need at least seven fields: 1 title, 3 and 4 description, 6 bitrate text.
		// The limit -1 keeps trailing empty fields, such as an empty stream.
		String[] station = item.split("@@@,,,@@@", -1);

		// update display strings
		if (station[1] != null && !station[1].isEmpty()) {
			TextView displayText = (TextView) v.findViewById(R.id.title);
			displayText.setText(station[1]);
		}

		if (station[3] == null || station[3].isEmpty()) {
			station[3] = "";
		}
		if (station[4] == null || station[4].isEmpty()) {
			station[4] = "";
		}
		TextView staText = (TextView) v.findViewById(R.id.description);
		// For example, "Pop" with "de" becomes "Pop [ de ]". With both fields empty, the
		// description keeps the layout's text.
		String tmpStr = station[3];
		if (!station[4].isEmpty()) {
			tmpStr += " [ " + station[4] + " ]";
		}
		if (tmpStr != null && !tmpStr.equals("") && !tmpStr.equals("null")) {
			staText.setText(tmpStr);
		}

		Button button = (Button) v.findViewById(R.id.bandwidth); 
		String myStringBandWidth = "K";
		if (station[6] != null && !station[6].isEmpty()) {
			// Group 1 takes the last run of digits. For example, "AAC 96k" shows "96K".
			Pattern pattern = Pattern.compile("^.*((?<!\\d)\\d+).*$");
			Matcher matcher = pattern.matcher(station[6]);
			if (matcher.matches()) {
				String tmpbitrate = matcher.group(1);
				myStringBandWidth = tmpbitrate + myStringBandWidth;
			}
		}
		button.setText(myStringBandWidth);

		// A true result from isPlayingItemString gives the title the selected colour.
		boolean isPlaying = radioApplication.isPlayingItemString(item);
		if(isPlaying){
			TextView displayText = (TextView) v.findViewById(R.id.title);
			displayText.setTextColor(res.getColor(R.color.title_selected_));
		}
		
		Button favButton = (Button) v.findViewById(R.id.favbutton);

		// The favorite state is checked once, when the row is built. After an add, clicks on this
		// row stay silent, and the background stays the same, until getView builds the row again.
		final boolean tmpIsInFav = radioApplication.isInFavoriteList(item);
		if(tmpIsInFav){
			favButton.setBackgroundResource(R.drawable.player_fav_exist);
		}
		
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("LibraryAdapter", "press favButton: " + itemPosition);

				// Clicks on an entry that was already a favorite do nothing.
				if(!tmpIsInFav)
				{
					message = handler.obtainMessage();
					message.what = Constants.MESSAGE_ADD_FAVORITE;
					// arg1 carries the row position, which the handler has to look up in
					// mRecentlyList.
					message.arg1 = itemPosition;
					handler.sendMessage(message);
				}
			}
		});

		return v;
	}
}
