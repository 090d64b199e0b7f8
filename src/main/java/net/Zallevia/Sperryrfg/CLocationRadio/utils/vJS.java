/*
 * Fetches station-guide HTML pages with Jsoup and pulls station rows, directory links and paging
 * links out of them with CSS selectors that match fixed table attributes. The parser methods
 * deliver results through the RadioApplication passed in, via its add methods and its current and
 * next page fields, not through the returned string. Page numbers come from the iCurrPage query
 * value, read by vTunerGetiCurrPageFromUrl and converted by string2intDefault1. The next page is
 * the link whose number is one more than the current one. An IOException from a fetch is printed,
 * and nothing from that page reaches the application object.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class vJS {
	String aUrl = "http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria";
	
	/**
	 * Returns everything after the last "id=" in pStr, or "" for null, empty or no match; e.g. a
	 * URL ending "&id=43324" gives "43324". Text after the id, such as a later parameter, stays in
	 * the result.
	 */
	public String vTunerGetStationIDFromUrl(String pStr) {
		String pTmpRet = "";
		String aIndexStrTep = "id=";
		String aTr = "";
		int aIndex = -1;
		if((pStr!=null) && !pStr.isEmpty()) {
			aTr = pStr;
			aIndex = aTr.lastIndexOf(aIndexStrTep);
		}
		else {
			return pTmpRet;
		}
		if(aIndex>=0) {
			try{
				pTmpRet = aTr.substring(aIndex+aIndexStrTep.length(), aTr.length());
			}
			catch(Exception ee) {
				ee.printStackTrace();
				pTmpRet = "";
			}
		}
		
		return pTmpRet;
	}
	
	/**
	 * Returns everything after the first "URL=" in an exception's string form, or "" when it has
	 * none; e.g. "... URL=a/b" gives "a/b".
	 */
	private String getErrorURL(String eStr) {
		String ret = "";
		if(eStr != null && !eStr.isEmpty()) {
			int index = eStr.indexOf("URL=");
			if(index >= 0) {
				ret = eStr.substring(index+4);
			}
		}
		return ret;
	}
	
	//需要在工作线程里面调用
	public String getPlayURLNeedExecInThread(String parURL) {
		// Result is the trimmed inner HTML of the fetched page's body. On IOException it takes the
		// address found after "URL=" in the exception text. When both come up empty, it returns
		// parURL itself.
		String ret = "";
		Document aDoc = null;
		try {
			aDoc = Jsoup.connect(parURL).timeout(vConfigCommon.JS_CONNECT_TIME_OUT).get();
			ret = aDoc.body().html().trim();
		} catch (IOException ee) {
			ee.printStackTrace();
			// 直连错误时，从错误信息里截取跳转的url
			ret = getErrorURL(ee.toString());
		}
		
		if(ret == null || ret.isEmpty()) {
			ret = parURL;
		}
		
		return ret;
	}

	// 分析地址等关键信息
	public String parserVTunerLocationDetails2ArrayList(String pStrUrl, RadioApplication pRadioApplication) {
		// Reads one page of stations into addFirstList. Every matching table with a link and at
		// least five cells yields name, location, genre and stream from cells 1 to 4, the station
		// ID from the station link, and the genre URL from the last link.
		StringBuffer sb = new StringBuffer();
		// A missing or non-numeric iCurrPage yields 1. The value is used below to recognise the
		// link to page aCurPage+1.
		int aCurPage = string2intDefault1(vTunerGetiCurrPageFromUrl(pStrUrl));//默认从1开始
		// http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria&iCurrPage=2
		Document xmlStrDoc;
		try {
			xmlStrDoc = Jsoup.connect(pStrUrl).timeout(vConfigCommon.JS_CONNECT_TIME_OUT).get();
			Elements ListDiv = xmlStrDoc.select("table[width=745][height=100%][border=0][align=center][cellpadding=0][cellspacing=0]");
			for (Element element : ListDiv) {
				element.html();
				if (element.getElementsByTag("a").size() > 0) {
					// With only one link, the station and genre URLs are the same; when the first
					// link's href is empty and a second link exists, the second one is used
					// instead.
					String tmpUrl = element.getElementsByTag("a").first().attr("abs:href");
					String tmpGenreURL = element.getElementsByTag("a").get(element.getElementsByTag("a").size() - 1).attr("abs:href");
					if((element.getElementsByTag("a").size()>1)&&((tmpUrl==null)||tmpUrl.isEmpty())) {
						tmpUrl = element.getElementsByTag("a").get(1).attr("abs:href");
					}
					Elements ListTD = element.getElementsByTag("td");
					// Cell 0 is never read, and a table with links but fewer than five cells adds
					// nothing.
					if (ListTD.size() >= 5) {// 5個表格
						String tmpStationName = vTunerStrConvertCoding(ListTD.get(1).text());
						String tmpLocation = vTunerStrConvertCoding(ListTD.get(2).text());
						String tmpGenre = vTunerStrConvertCoding(ListTD.get(3).text());
						String tmpStream = vTunerStrConvertCoding(ListTD.get(4).text());
						String tmpStationID = vTunerGetStationIDFromUrl(tmpUrl);

						if((tmpUrl != null) && (tmpStationName != null)) {
							tmpUrl = tmpUrl.trim();
							tmpStationName = tmpStationName.trim();
							pRadioApplication.addFirstList(tmpStationID, tmpStationName, tmpUrl, tmpLocation,
									tmpGenre, tmpGenreURL, tmpStream);
						}
					}

				}
								
			}
			
			// Paging state is written only after a successful fetch, so a failed request keeps the
			// previous page fields.
			pRadioApplication.mCurPage = aCurPage;
			pRadioApplication.mCurPageURL = pStrUrl;
			pRadioApplication.mNextPage = -1;
			pRadioApplication.mNextPageURL = "";
			
			Elements ListAHref = xmlStrDoc.select("a[href*=iCurrPage]");
			// A URL without iCurrPage counts as page 1, so a link with iCurrPage=2 becomes the
			// next page. If several links point to the next page, the last in document order wins,
			// and when none does, the -1 and "" set above remain.
			for (Element elementAHref : ListAHref) {
				elementAHref.html();
				
				int tmpNextCurPage = string2intDefault1(vTunerGetiCurrPageFromUrl(elementAHref.attr("abs:href")));
				if(tmpNextCurPage == (aCurPage+1)) {
					pRadioApplication.mNextPage = tmpNextCurPage;
					pRadioApplication.mNextPageURL = elementAHref.attr("abs:href");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
	
	// 分析地址等关键信息
	public String parserVTunerLocationDetails2SearchArrayList(String pStrUrl, RadioApplication pRadioApplication) {
		// Same parsing as the location parser, but rows go to addSearchList and paging state to
		// the mSearch fields, so browsing and searching keep separate page positions.
		StringBuffer sb = new StringBuffer();
		int aCurPage = string2intDefault1(vTunerGetiCurrPageFromUrl(pStrUrl));//默认从1开始
		// http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria&iCurrPage=2
		Document xmlStrDoc;
		
		try {
			xmlStrDoc = Jsoup.connect(pStrUrl).timeout(vConfigCommon.JS_CONNECT_TIME_OUT).get();
			Elements ListDiv = xmlStrDoc.select("table[width=745][height=100%][border=0][align=center][cellpadding=0][cellspacing=0]");
			for (Element element : ListDiv) {
				element.html();
				if (element.getElementsByTag("a").size() > 0) {
					String tmpUrl = element.getElementsByTag("a").first().attr("abs:href");
					String tmpGenreURL = element.getElementsByTag("a").get(element.getElementsByTag("a").size() - 1).attr("abs:href");
					if((element.getElementsByTag("a").size()>1)&&((tmpUrl==null)||tmpUrl.isEmpty())) {
						tmpUrl = element.getElementsByTag("a").get(1).attr("abs:href");
					}

					Elements ListTD = element.getElementsByTag("td");
					if (ListTD.size() >= 5) {// 5個表格
						String tmpStationName = vTunerStrConvertCoding(ListTD.get(1).text());
						String tmpLocation = vTunerStrConvertCoding(ListTD.get(2).text());
						String tmpGenre = vTunerStrConvertCoding(ListTD.get(3).text());
						String tmpStream = vTunerStrConvertCoding(ListTD.get(4).text());
						String tmpStationID = vTunerGetStationIDFromUrl(tmpUrl);

						if((tmpUrl != null) && (tmpStationName != null)) {
							tmpUrl = tmpUrl.trim();
							tmpStationName = tmpStationName.trim();
							pRadioApplication.addSearchList(tmpStationID, tmpStationName, tmpUrl, tmpLocation,
									tmpGenre, tmpGenreURL, tmpStream);
						}
					}

				}
				System.out.println("----------------sss2");
			}
			
			pRadioApplication.mSearchCurPage = aCurPage;
			pRadioApplication.mSearchCurPageURL = pStrUrl;
			pRadioApplication.mSearchNextPage = -1;
			pRadioApplication.mSearchNextPageURL = "";
			
			Elements ListAHref = xmlStrDoc.select("a[href*=iCurrPage]");
			for (Element elementAHref : ListAHref) {
				elementAHref.html();
				
				int tmpNextCurPage = string2intDefault1(vTunerGetiCurrPageFromUrl(elementAHref.attr("abs:href")));
				if(tmpNextCurPage == (aCurPage+1)) {
					pRadioApplication.mSearchNextPage = tmpNextCurPage;
					pRadioApplication.mSearchNextPageURL = elementAHref.attr("abs:href");
				}
			}
			System.out.println("--------------------------------------------------11111");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	// 分析地址等关键信息
	public String parserVTunerLanguageDir2ArrayList(String pStrUrl, RadioApplication pRadioApplication) {
		// http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=jpn&sBrowseType=Language&sWhatList=languages&sNiceLang=Japanese
		// With no URL given, the Afrikaans language page is read.
		if (pStrUrl == null || pStrUrl.isEmpty()) {
			pStrUrl = "http://vtuner.com/setupapp/guide/asp/BrowseStations/Startpage.asp?sCategory=afr&sBrowseType=Language&sNiceLang=Afrikaans";
		}
		// Reads the links in "links" cells of the table10 table and trims their URL and text, but
		// only prints them; pRadioApplication is not changed.
		StringBuffer sb = new StringBuffer();
		Document xmlStrDoc;
		try {
			xmlStrDoc = Jsoup.connect(pStrUrl).timeout(vConfigCommon.JS_CONNECT_TIME_OUT).get();
			
			Elements ListDiv = xmlStrDoc.select("table[id=table10] TD[class=links]");
			for (Element element : ListDiv) {
				element.html();
				 System.out.println(element.html());
				 System.out.println("----------------1");
				if (element.getElementsByTag("a").size() > 0) {
					String tmpUrl = element.getElementsByTag("a").first().attr("abs:href");
					String tmpStationName = element.getElementsByTag("a").first().text();
					
					if((tmpUrl != null) && (tmpStationName != null)) {
						tmpUrl = tmpUrl.trim();
						tmpStationName = tmpStationName.trim();
					}
					System.out.println("tmpUrl:" + tmpUrl);
					System.out.println("tmpStationName:" + tmpStationName);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	// 分析地址等关键信息
	public String parserVTunerRootDir2ArrayList(String pStrUrl, RadioApplication pRadioApplication) {
		// Builds the directory list from "links" cells of each table10 table. Cells are dealt
		// round-robin into three lists, so cells a b c d e f become a d, b e and c f, and are
		// added in the order a, d, b, e, c, f.
		StringBuffer sb = new StringBuffer();
		Document xmlStrDoc;
		try {
			xmlStrDoc = Jsoup.connect(pStrUrl).timeout(vConfigCommon.JS_CONNECT_TIME_OUT).get();
			Elements ListDiv = xmlStrDoc.select("table[id=table10]");
			for (Element element : ListDiv) {
				element.html();
				Elements ListTD = element.getElementsByAttributeValue("class", "links");
			ArrayList<String> mFirstList = new ArrayList<String>();
			ArrayList<String> mSecondList = new ArrayList<String>();
			ArrayList<String> mThirdList = new ArrayList<String>();
			int tmpIndex = 0;
			// A header entry goes in before each table's entries, and add2DirTotalString receives
			// that table's link count, without the header.
			pRadioApplication.addDirListByString(vConfigCommon.DIR_DEFDAULT_HEARDER);
			// 页面按三列排列，逐列收集
			for (Element elementTD : ListTD) {
				String tmpUrl = null;
				String tmpStationName = null;
				if (elementTD.getElementsByTag("a").size() > 0) {
					tmpUrl = elementTD.getElementsByTag("a").first().attr("abs:href");
					tmpStationName = elementTD.getElementsByTag("a").first().text();

						if((tmpUrl != null) && (tmpStationName != null)) {
							tmpUrl = tmpUrl.trim();
							tmpStationName = tmpStationName.trim();
						}
				}
					// tmpIndex advances for every cell, including cells without a link, so an
					// empty cell keeps its column slot and later cells stay in their own column.
					if(((tmpUrl != null) && (tmpStationName != null))) {
						if(tmpIndex==0) {
							mFirstList.add(tmpStationName+vConfigCommon.SPLIT_FLAG+tmpUrl);
						}
						else if(tmpIndex==1) {
							mSecondList.add(tmpStationName+vConfigCommon.SPLIT_FLAG+tmpUrl);
						}
						else if(tmpIndex==2) {
							mThirdList.add(tmpStationName+vConfigCommon.SPLIT_FLAG+tmpUrl);
						}
					}
					tmpIndex = (tmpIndex+1)%3;
			}
			
			int ii = 0;
			for(ii=0; ii<mFirstList.size(); ii++) {
				pRadioApplication.addDirListByString(mFirstList.get(ii));
			}
			for(ii=0; ii<mSecondList.size(); ii++) {
				pRadioApplication.addDirListByString(mSecondList.get(ii));
			}
			for(ii=0; ii<mThirdList.size(); ii++) {
				pRadioApplication.addDirListByString(mThirdList.get(ii));
			}
			pRadioApplication.add2DirTotalString(mFirstList.size()+mSecondList.size()+mThirdList.size());
			
			mFirstList.clear();
			mSecondList.clear();
			mThirdList.clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
	
	/**
	 * Fetches a fixed address, stored into aUrl first, with a literal 15000 ms timeout and prints
	 * the page, its location, its body and every element; nothing is stored.
	 */
	public void test() {
		aUrl = "http://vtuner.com/setupapp/guide/asp/func/dynampls.asp?link=1&id=43324";
		Document xmlStrDoc;
		try {
			xmlStrDoc = Jsoup.connect(aUrl).timeout(15000).get();
			String aall = xmlStrDoc.html();
			Log.e("", "---------------");
			System.out.println(aall);
			// http-equiv="refresh" content="0
			// 类似这样的就是直连错误，将错误的url 给截取出来重新尝试连接该url
			Log.e("", "-------2222--------");
			// location() is the address Jsoup ended up at after any redirects, which can differ
			// from aUrl.
			aall = xmlStrDoc.location();
			System.out.println(aall);

			Log.e("", "-------3333--------");
			aall = xmlStrDoc.body().html();
			System.out.println(aall);
			
			Log.e("", "-------4444--------");
			Elements ListDiv = xmlStrDoc.body().getAllElements();
			for (Element element : ListDiv) {
				aall = element.html();
				Log.e("", "---------------");
				System.out.println(element.html());
				Log.e("", "---------------");

			}

			Log.d("doInBackground", aall.toString());
			Log.e("", "===================");
			System.out.println(aall);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	// 如果为空字符串处理为空字符串
	public String vTunerStrConvertCoding(String pStr) {
		// Turns null into "" and returns every other string unchanged, including whitespace-only
		// text.
		String pTmpRet = pStr;
		if((pTmpRet==null)||pTmpRet.isEmpty()) {
			pTmpRet = "";
		}
		return pTmpRet;
	}
	
	// 解析失败时返回1
	public int string2intDefault1(String pStr) {
		// Integer.parseInt throws for null, empty, non-digit text or values outside int range, and
		// each of these gives 1; e.g. "2" gives 2, while "" and "2&x=1" give 1.
		int aRet = 1;
		try {
			aRet = Integer.parseInt(pStr);
		}
		catch(Exception ee) {
		}
		return aRet;
	}
	
	/**
	 * Returns everything after the last "iCurrPage=", or "" when absent or when pStr is null or
	 * empty. Later parameters stay attached, e.g. "iCurrPage=3&s=a" gives "3&s=a", which
	 * string2intDefault1 turns into 1.
	 */
	public String vTunerGetiCurrPageFromUrl(String pStr) {
		String pTmpRet = "";
		String aIndexStrTep = "iCurrPage=";
		String aTr = "";
		int aIndex = -1;
		if((pStr!=null) && !pStr.isEmpty()) {
			aTr = pStr;
			aIndex = aTr.lastIndexOf(aIndexStrTep);
		}
		else {
			return pTmpRet;
		}
		if(aIndex>=0) {
			try{
				pTmpRet = aTr.substring(aIndex+aIndexStrTep.length(), aTr.length());
			}
			catch(Exception ee) {
				ee.printStackTrace();
				pTmpRet = "";
			}
		}
		
		return pTmpRet;
	}
	
	// 获取地址等关键信息
	public String vTunerLocationDetails() {
		// Fetches one fixed station page and prints the station rows, the next-page link and the
		// "View By:" and "Sort By:" controls; it only prints and changes no application state.
		StringBuffer sb = new StringBuffer();
		String aall = null;
		// http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria&iCurrPage=2
		String pStrUrl = "http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=Algeria&sBrowseType=Location&sViewBy=&sSortby=&sWhatList=&sNiceLang=&iCurrPage=2";
		// The fixed URL ends in iCurrPage=2, so aCurPage is 2 and a link with iCurrPage=3 is
		// printed as the next page.
		int aCurPage = string2intDefault1(vTunerGetiCurrPageFromUrl(pStrUrl));//默认从1开始
		Document xmlStrDoc;
		try {
			xmlStrDoc = Jsoup.connect(pStrUrl).timeout(15000).get();
			Elements ListDiv = xmlStrDoc
					.select("table[width=745][height=100%][border=0][align=center][cellpadding=0][cellspacing=0]");
			for (Element element : ListDiv) {
				aall = element.html();
				System.out.println(element.html());
				System.out.println("----------------1");
				if (element.getElementsByTag("a").size() > 0) {
					String tmpUrl = element.getElementsByTag("a").first().attr("abs:href");
					String tmpGenreURL = element.getElementsByTag("a").get(element.getElementsByTag("a").size() - 1)
							.attr("abs:href");
					if((element.getElementsByTag("a").size()>1)&&((tmpUrl==null)||tmpUrl.isEmpty())) {
						tmpUrl = element.getElementsByTag("a").get(1).attr("abs:href");
					}

					Elements ListTD = element.getElementsByTag("td");
					if (ListTD.size() >= 5) {// 5個表格
						String tmpStationName = vTunerStrConvertCoding(ListTD.get(1).text());
						String tmpLocation = vTunerStrConvertCoding(ListTD.get(2).text());
						String tmpGenre = vTunerStrConvertCoding(ListTD.get(3).text());
						String tmpStream = vTunerStrConvertCoding(ListTD.get(4).text());

						System.out.println("tmpStationName:" + tmpStationName);
						System.out.println("tmpLocation:" + tmpLocation);
						System.out.println("tmpGenre:" + tmpGenre);
						System.out.println("tmpStream:" + tmpStream);
						System.out.println("ListTD.get(4).text():" + ListTD.get(4).text());
						System.out.println("tmpUrl:" + tmpUrl);
						System.out.println("tmpGenreURL:" + tmpGenreURL);
					}

				}
				System.out.println("----------------2");

			}
			Elements ListAHref = xmlStrDoc.select("a[href*=iCurrPage]");
			for (Element elementAHref : ListAHref) {
				aall = elementAHref.html();
				System.out.println(elementAHref.html());
				System.out.println("----:" + elementAHref.attr("abs:href"));
				int tmpNextCurPage = string2intDefault1(vTunerGetiCurrPageFromUrl(elementAHref.attr("abs:href")));
				if(tmpNextCurPage == (aCurPage+1)) {
					System.out.println("--Next Url--:" + elementAHref.attr("abs:href"));
				}
			}
			
			System.out.println("--------------------------------------------------11111");
			
			// Only the trimmed text of a bottom cell's first strong element is checked, ignoring
			// case. "View By:" prints the hidden inputs and the first select's options, and "Sort
			// By:" prints every link.
			Elements ListTDBottom = xmlStrDoc.select("td[valign=bottom]");
			for (Element elementTDBottom : ListTDBottom) {
				aall = elementTDBottom.html();
				System.out.println(elementTDBottom.html());
				
				Elements tmpListStrong = elementTDBottom.getElementsByTag("strong");
				if((tmpListStrong!=null)&&(tmpListStrong.size()>0)) {
					String tmpStrongText = tmpListStrong.get(0).text();
					if((tmpStrongText!=null)&&!tmpStrongText.isEmpty()) {
						tmpStrongText = tmpStrongText.trim();
						if((tmpStrongText!=null)&&!tmpStrongText.isEmpty()) {
							System.out.println("----Strong:"+tmpStrongText);
							if(tmpStrongText.equalsIgnoreCase("View By:")) {
								Elements tmpListTDINPUT = elementTDBottom.select("input[type=hidden]");
								for(Element elementTdINPUT : tmpListTDINPUT) {
									System.out.println("name:"+elementTdINPUT.attr("NAME")+" ==>"+"Value:("+elementTdINPUT.attr("VALUE")+")");
								}
								Elements tmpListTDSelect = elementTDBottom.getElementsByTag("SELECT");
								if((tmpListTDSelect==null)||(tmpListTDSelect.size()<=0)) {
									// With no select element, continue skips the separator print
									// for this cell.
									continue;
								}
								System.out.println("Select Name:"+tmpListTDSelect.first().attr("NAME"));
								Elements tmpListTDSelectOption = tmpListTDSelect.first().getElementsByTag("option");
								for(Element elementSelectOption : tmpListTDSelectOption) {
									System.out.println("Text:"+elementSelectOption.text()+" ==>"+"Value:["+elementSelectOption.attr("VALUE")+"]");
								}
							}
							else if(tmpStrongText.equalsIgnoreCase("Sort By:")) {
								Elements tmpListStrongAHref = elementTDBottom.getElementsByTag("a");
								for(Element elementStrongAHref : tmpListStrongAHref) {
									System.out.println("Sort By:"+elementStrongAHref.text()+" ==>"+elementStrongAHref.attr("abs:href"));
								}
							}
							System.out.println("--------------------------------------------------22222");

						}
					}
				}
			}

			// aall stays null when the page holds no station table, paging link or bottom cell.
			Log.d("doInBackground", String.valueOf(aall));
			System.out.println(aall);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
}
