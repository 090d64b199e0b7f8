/*
 * Keeps app flags and version markers in one private SharedPreferences file, "mark". Each setter
 * writes a single key and calls commit(), which saves synchronously before returning. Getters
 * return defaults for absent keys: isFirst gives true, the other flags false, stored versions -1
 * and the update time 0. The version and time checks only read, so callers must store the new
 * value with the matching setter afterwards, or the check keeps returning true.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedHelp {
	private SharedPreferences sp;

	public SharedHelp(Context context) {
		// 私有模式
		this.sp = context.getSharedPreferences("mark", Context.MODE_PRIVATE);
	}

	public void setIsFirst(boolean ISFIRST) {
		sp.edit().putBoolean("isFirst", ISFIRST).commit();
	}

	public boolean isFirst() {
		return sp.getBoolean("isFirst", true);
	}

	public void setAppVersionCode(int code) {
		sp.edit().putInt("version", code).commit();
	}

	/**
	 * True when the stored version differs from newAppVersion, including when none is stored yet
	 * (-1); e.g. stored 3 and new 4 gives true, stored 4 and new 4 gives false.
	 */
	public boolean isUpdateDatabase(int newAppVersion) {
		int oldAppVersion = sp.getInt("version", -1);
		Log.e("app version: ", oldAppVersion + " => " + newAppVersion);
		return newAppVersion != oldAppVersion;
	}
	
	public void setTabHostPressFinger(boolean is) {
		sp.edit().putBoolean("isTabHostPressFinger", is).commit();
	}

	public boolean isTabHostPressFinger() {
		return sp.getBoolean("isTabHostPressFinger", false);
	}
	
	public void setTabHostMoveFinger(boolean is) {
		sp.edit().putBoolean("isTabHostMoveFinger", is).commit();
	}

	public boolean isTabHostMoveFinger() {
		return sp.getBoolean("isTabHostMoveFinger", false);
	}

	public void setListPressFinger(boolean is) {
		sp.edit().putBoolean("isListPressFinger", is).commit();
	}

	public boolean isListPressFinger() {
		return sp.getBoolean("isListPressFinger", false);
	}
	
	public void setListMoveFinger(boolean is) {
		sp.edit().putBoolean("isListMoveFinger", is).commit();
	}

	public boolean isListMoveFinger() {
		return sp.getBoolean("isListMoveFinger", false);
	}
	
	public void setPlayerMoveFinger(boolean is) {
		sp.edit().putBoolean("isPlayerMoveFinger", is).commit();
	}

	public boolean isPlayerMoveFinger() {
		return sp.getBoolean("isPlayerMoveFinger", false);
	}
	
	public boolean isInit() {
		return sp.getBoolean("isInit", false);
	}

	public void setInit(boolean ISInit) {
		sp.edit().putBoolean("isInit", ISInit).commit();
	}
	
	/**
	 * True when more than 86400000 ms (24 hours) have passed since setUpdateMoreAppsTime; with no
	 * stored time the default 0 makes it true, and a clock moved back before the stored time gives
	 * false.
	 */
	public boolean isUpdateMoreApps() {
		long old_updateTime = 0;
		long cur_updateTime = System.currentTimeMillis();
		old_updateTime = getUpdateMoreAppsTime();
		if ((cur_updateTime - old_updateTime) > 86400000) {
			return true;
		} else {
			return false;
		}
	}

	public long getUpdateMoreAppsTime() {
		return sp.getLong("updateMoreAppsTime", 0);
	}

	public void setUpdateMoreAppsTime() {
		long time = System.currentTimeMillis();
		sp.edit().putLong("updateMoreAppsTime", time).commit();
	}

	public void setMoreAppsVersion(int versioncode) {
		sp.edit().putInt("moreAppsVersion", versioncode).commit();
	}

	/**
	 * Overload that compares the stored more-apps version (default -1) with new_versioncode and is
	 * true on any difference.
	 */
	public boolean isUpdateMoreApps(int new_versioncode) {
		boolean breturn = false;
		int old_versioncode = -1;
		old_versioncode = sp.getInt("moreAppsVersion", -1);
		if (old_versioncode != new_versioncode) {
			breturn = true;
		}
		return breturn;
	}
	
	public void setMoreAppsFile(boolean isOne) {
		sp.edit().putBoolean("isOne", isOne).commit();
	}

	public boolean moreAppsFileIsOne() {
		return sp.getBoolean("isOne", false);
	}
}
