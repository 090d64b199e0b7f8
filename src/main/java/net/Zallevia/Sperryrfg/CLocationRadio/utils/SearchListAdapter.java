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

/**
 * Rows come from radioApplication.mSearchList. The handler must read arg1 against that list.
 */
public class SearchListAdapter extends BaseAdapter {

	private Context mContext;
	
	Message message;
	Handler handler;
	Resources res;
	
	RadioApplication radioApplication;
	private int mCount;
	
	public SearchListAdapter(Context c, ArrayList<String> itemArray, Handler handler, RadioApplication pRadioApplication) {
		mContext = c;
		this.handler = handler;
		res = c.getResources();
		this.radioApplication = pRadioApplication;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mCount;
	}

	/**
	 * The row count is taken here, on the UI thread. Rows that a page task appends on its worker
	 * thread show once the adapter is told, so the list view never meets a count it was not told.
	 */
	@Override
	public void notifyDataSetChanged() {
		mCount = (radioApplication.mSearchList == null ) ? 0 : radioApplication.mSearchList.size();
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater factory = LayoutInflater.from(mContext);
		String item = radioApplication.mSearchList.get(position);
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
		// Fields "Pop" and "FM" give "Pop [ FM ]". An empty field 4 leaves "Pop".
		String tmpStr = station[3];
		if (!station[4].isEmpty()) {
			tmpStr += " [ " + station[4] + " ]";
		}
		// Empty text or the literal "null" leaves the description unset.
		if (tmpStr != null && !tmpStr.equals("") && !tmpStr.equals("null")) {
			staText.setText(tmpStr);
		}

		Button button = (Button) v.findViewById(R.id.bandwidth); 
		String myStringBandWidth = "K";
		if (station[6] != null && !station[6].isEmpty()) {
			// Group 1 takes the last digit run: "HE-AAC 48" gives "48K". No digits leaves "K".
			Pattern pattern = Pattern.compile("^.*((?<!\\d)\\d+).*$");
			Matcher matcher = pattern.matcher(station[6]);
			if (matcher.matches()) {
				String tmpbitrate = matcher.group(1);
				myStringBandWidth = tmpbitrate + myStringBandWidth;
			}
		}
		button.setText(myStringBandWidth);

		boolean isPlaying = radioApplication.isPlayingItemString(item);
		if(isPlaying){
			TextView displayText = (TextView) v.findViewById(R.id.title);
			displayText.setTextColor(res.getColor(R.color.title_selected_));
		}
		
		Button favButton = (Button) v.findViewById(R.id.favbutton);

		// Favorite state is fixed when the row is bound. The icon and the tap guard do not follow
		// later changes until the list redraws.
		final boolean tmpIsInFav = radioApplication.isInFavoriteList(item);
		if(tmpIsInFav){
			favButton.setBackgroundResource(R.drawable.player_fav_exist);
		}
		
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("LibraryAdapter", "press favButton: " + itemPosition);

				// Taps on an existing favorite are dropped. Otherwise arg1 is the index in
				// mSearchList.
				if(!tmpIsInFav)
				{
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
