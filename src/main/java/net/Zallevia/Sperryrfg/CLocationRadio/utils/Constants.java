/*
 * Shared constants: string state names and string keys for database and player actions, plus int
 * codes for senders, handler messages and player states. The int groups reuse the same small
 * numbers, so a value only means something inside its own group. For example, 4 is
 * MESSAGE_ADD_FAVORITE, PLAYER_STATE_STOPPED and SENDER_NEARESTACTIVITY at once.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

public class Constants {
	
	/**
	 * The four string states mirror the int PLAYER_STATE codes further down, one string per state.
	 */
	public static final String SYNC_PLAYER_STATE_BUFFERING = "buffering";
	public static final String SYNC_PLAYER_STATE_PLAYING = "playing";
	public static final String SYNC_PLAYER_STATE_PAUSED = "paused";
	public static final String SYNC_PLAYER_STATE_STOPPED = "stopped";
	
	public static final String DATABASE_EXTRA_NAME = "database_extra_name";
	public static final String DATABASE_ACTION_NAME = "database_action_name";
	public static final String DATABASE_UPDATE_FAVORITE = "update_favorite";
	public static final String DATABASE_UPDATE_CHOSE_ITEM = "update_chose_item";
	public static final String DATABASE_UPDATE_NEAREST = "update_nearest";
	
	public static final String PLAYER_EXTRA_NAME = "player_extra_name";
	public static final String PLAYER_ACTION_NAME = "player_control_action";
	public static final String SLEEP_SWITCH_ON = "sleep_on";
	public static final String SLEEP_SWITCH_OFF = "sleep_off";
	
	public static final String SENDER_NAME = "sender_name";
	public static final int SENDER_MAINACTIVITY = 1;
	public static final int SENDER_LISTACTIVITY = 2;
	public static final int SENDER_FAVORITEACTIVITY = 3;
	public static final int SENDER_NEARESTACTIVITY = 4;
	public static final int SENDER_PLAYERACTIVITY = 5;
	public static final int SENDER_SEARCHACTIVITY = 6;
	
	public static final String SHARE_STRING = "I would like to share this with you...https://play.google.com/store/apps/details?id=";

	/**
	 * The favorite list adapters put this code in Message.what when their favorite button is
	 * pressed, with the row position in arg1.
	 */
	public static final int MESSAGE_ADD_FAVORITE = 4;
	public static final int MESSAGE_UPDATE_TIME = 5;
	public static final int MESSAGE_HIDE_MENU_VIEW = 6;
	public static final int MESSAGE_TO_MARKET = 7;
	/**
	 * The player message codes run from 8 to 11, while the matching PLAYER_STATE codes below run
	 * from 1 to 4.
	 */
	public static final int MESSAGE_PLAYER_BUFFERING = 8;
	public static final int MESSAGE_PLAYER_PLAYING = 9;
	public static final int MESSAGE_PLAYER_PAUSED = 10;
	public static final int MESSAGE_PLAYER_STOPPED = 11;
	public static final int PLAYER_STATE_BUFFERING = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_STOPPED = 4;
}
