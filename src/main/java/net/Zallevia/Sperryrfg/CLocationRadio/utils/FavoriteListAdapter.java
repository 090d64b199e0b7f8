/*
 * Fills a favorites list from RadioApplication.mFavList and builds a new row view for each
 * position. Each entry is split into fields. The title comes from field 1, the description from
 * fields 3 and 4, and the bitrate button text from the digits in field 6. The title is coloured
 * when the application reports the entry as playing. The row's favorite button posts
 * MESSAGE_ADD_FAVORITE with the row position to the shared handler, and the handler decides what
 * to do with it.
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

public class FavoriteListAdapter extends BaseAdapter {

	private Context mContext;
	
	Message message;
	Handler handler;
	Resources res;
	
	RadioApplication radioApplication;
	
	public FavoriteListAdapter(Context c, ArrayList<String> itemArray, Handler handler, RadioApplication pRadioApplication) {
		mContext = c;
		this.handler = handler;
		res = c.getResources();
		this.radioApplication = pRadioApplication;
	}

	public int getCount() {
		// A null list counts as no rows. The size is read again on every call.
		return (radioApplication.mFavList == null ) ? 0 : radioApplication.mFavList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater factory = LayoutInflater.from(mContext);
		// The position must be below the current size of mFavList.
		String item = radioApplication.mFavList.get(position);
		
		// The final copy lets the click listener below carry this row's position.
		final int itemPosition = position;

		// An empty entry gets an empty row, as the list view needs a view for every position.
		if (item == null || item.isEmpty()) {
			return factory.inflate(R.layout.favorite_final_item, null);
		}

		View v = factory.inflate(R.layout.favorite_final_item, null);

		// Items need at least seven fields: 1 is the title, 3 and 4 make the description, 6 holds
		// the bitrate text.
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
		// The description joins fields 3 and 4. For example, "Rock" and "en" give "Rock [ en ]",
		// and "Rock" with an empty field 4 gives just "Rock".
		String tmpStr = station[3];
		if (!station[4].isEmpty()) {
			tmpStr += " [ " + station[4] + " ]";
		}
		// When the result is empty or the literal text "null", the description keeps whatever the
		// layout holds.
		if (tmpStr != null && !tmpStr.equals("") && !tmpStr.equals("null")) {
			staText.setText(tmpStr);
		}

		Button button = (Button) v.findViewById(R.id.bandwidth); 
		String myStringBandWidth = "K";
		if (station[6] != null && !station[6].isEmpty()) {
			// The greedy ".*" and the look-behind make group 1 the last run of digits. For
			// example, "64/128 kbps" gives "128", which is shown as "128K". Text with no digits
			// leaves the button reading "K".
			Pattern pattern = Pattern.compile("^.*((?<!\\d)\\d+).*$");
			Matcher matcher = pattern.matcher(station[6]);
			if (matcher.matches()) {
				String tmpbitrate = matcher.group(1);
				myStringBandWidth = tmpbitrate + myStringBandWidth;
			}
		}
		button.setText(myStringBandWidth);

		// When isPlayingItemString returns true for the whole entry string, the title takes the
		// selected colour.
		boolean isPlaying = radioApplication.isPlayingItemString(item);
		if(isPlaying){
			TextView displayText = (TextView) v.findViewById(R.id.title);
			displayText.setTextColor(res.getColor(R.color.title_selected_));
		}
		
		Button favButton = (Button) v.findViewById(R.id.favbutton);
		// Every click posts the message, whatever the entry's favorite state is.
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("LibraryAdapter", "press favButton: " + itemPosition);

				{
					// The message comes from the handler's pool and is stored in the shared field
					// before it is sent. arg1 holds the row position, which the receiver has to
					// look up in mFavList.
					message = handler.obtainMessage();
					message.what = Constants.MESSAGE_ADD_FAVORITE;
					message.arg1 = itemPosition;
					handler.sendMessage(message);
				}
			}
		});

		return v;
	}
}
