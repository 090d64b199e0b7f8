/*
 * Holds constants shared by the radio code: a separator for packing two strings into one, key and
 * file names for stored station lists, a connect timeout, and the start, first-list and search
 * addresses used by the page parser.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

public class vConfigCommon {
	// 是否需要目录页面
	public static final boolean	JS_NEED_DIR						= true;
	
	/**
	 * vJS stores each directory entry as name + SPLIT_FLAG + URL, so code that reads entries back
	 * must split on this exact string, and neither part may contain it.
	 */
	public static final String SPLIT_FLAG = "@@@,,,@@@";
	
	public static final String FIRST_LIST_KEY = "Firstlistkey";
	public static final String DIR_LIST_KEY = "Dirlistkey";
	public static final String DIR_LIST_TOTAL_KEY = "DirlistTotalkey";
	public static final String RECENTLY_LIST_KEY = "Recentlylistkey";
	public static final String FAVORITE_LIST_KEY = "Favoritelistkey";
	public static final String SEARCH_LIST_KEY = "Searchlistkey";
	
	/**
	 * Preferences file names, one per list, alongside the keys above.
	 */
	public static final String SHARED_PREFERENCES_FIRST_FILE_NAME = "firstlist";
	public static final String SHARED_PREFERENCES_DIR_FILE_NAME = "dirlist";
	public static final String SHARED_PREFERENCES_RECENTLY_FILE_NAME = "recentlylist";
	public static final String SHARED_PREFERENCES_FAVORITE_FILE_NAME = "favoritelist";
	public static final String SHARED_PREFERENCES_SEARCH_FILE_NAME = "searchlist";
	
	// 默认目录头
	public static final String DIR_DEFDAULT_HEARDER = "";
	
	// 默认链接超时 20秒
	public static final int JS_CONNECT_TIME_OUT = 20000;

	// 按国家分类
	public static final String JS_ROOT_ONE_URL = "http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria";
	public static final String JS_ROOT_ONE_NAME = "World Radio";
	
	// Root URL 地址
	public static final String JS_ROOT_URL =
			"http://vtuner.com/setupapp/guide/asp/BrowseStations/StartPage.asp?sBrowseType=Location";

	// Root URL Search 地址
	public static final String JS_ROOT_SEARCH_BASE_URL = "http://vtuner.com/setupapp/guide/asp/browsestations/SearchForm.asp?sSearchInput=";
	
}
