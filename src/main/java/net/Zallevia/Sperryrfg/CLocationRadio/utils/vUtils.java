package net.Zallevia.Sperryrfg.CLocationRadio.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Turns the station lists into a SharedPreferences value and back (Java serialization as Base64
 * text), and makes a search key safe for a URL query.
 */
public class vUtils {

	public static String ArrayList2String(ArrayList<String> pList) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(pList);
		objectOutputStream.close();
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * An empty or broken string throws; the callers then keep or renew their list.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> String2ArrayList(String pStr)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		byte[] bytes = Base64.decode(pStr, Base64.DEFAULT);
		ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (ArrayList<String>) objectInputStream.readObject();
		} finally {
			objectInputStream.close();
		}
	}

	/**
	 * The key UTF-8 URL-encoded, so it stays one query value. "" for null, empty or on failure.
	 */
	public static String toURLEncoded(String pStr) {
		if (pStr == null || pStr.isEmpty()) {
			return "";
		}
		try {
			return URLEncoder.encode(pStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
