/*
 * Fills a list from RadioApplication.mDirList, with one row per entry. The row count and the
 * entries are read from that shared list on every call, so the adapter keeps no copy of its own.
 * An empty entry becomes a header row. Any other entry is split on the separator, its first field
 * becomes the title, and the title is coloured as selected when the entry matches the current base
 * name and URL.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.Zallevia.Sperryrfg.CLocationRadio.R;
import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;

@SuppressLint("InflateParams")
public class Dir1ListAdapter extends BaseAdapter {

	private Context mContext;
	
	Message message;
	Handler handler;
	Resources res;
	
	RadioApplication radioApplication;
	
	public Dir1ListAdapter(Context c, ArrayList<String> itemArray, Handler handler, RadioApplication pRadioApplication) {
		mContext = c;
		this.handler = handler;
		res = c.getResources();
		this.radioApplication = pRadioApplication;
	}

	public int getCount() {
		// A null list counts as no rows, so the list view asks for no views.
		return (radioApplication.mDirList == null ) ? 0 : radioApplication.mDirList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater factory = LayoutInflater.from(mContext);
		// The position must be below the current size of mDirList, or get() throws.
		String item = radioApplication.mDirList.get(position);

		// Empty entries are shown as section headers
		if (item == null || item.isEmpty() || item.equals("")) {
			View v = factory.inflate(R.layout.contents_header, null);
			return v;
		}

		View v = factory.inflate(R.layout.contents_item, null);

		// Without a limit, split drops trailing empty fields, but a non-empty entry still gives at
		// least one field, so station[0] exists. For example, "Jazz@@@,,,@@@u" gives ["Jazz",
		// "u"].
		String[] station = item.split("@@@,,,@@@");
        
		TextView displayText = (TextView) v.findViewById(R.id.title);
		if ((station[0] != null) && (!station[0].isEmpty())) {
			displayText.setText(station[0]);
		}
		
        // Rows in this list hide the side button and clear its text.
        Button button = (Button) v.findViewById(R.id.nextcstation); 
		button.setText("");
		button.setVisibility(View.INVISIBLE);

		// The whole entry has to equal name + separator + URL. For example, "Jazz" and "u" match
		// only the entry "Jazz@@@,,,@@@u".
		boolean isPlaying = item.equals(radioApplication.mBaseDisplayName + "@@@,,,@@@" + radioApplication.mDetailBaseURL);
		if(isPlaying){
			displayText.setTextColor(res.getColor(R.color.title_selected));
		} else {
			displayText.setTextColor(res.getColor(R.color.title));
		}
		
		
		return v;
	}
}
