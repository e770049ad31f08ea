/*
 * Finds the version an app store page shows for a package, using MARKET_URL plus the package name.
 * getMarketVersion parses the page with Jsoup, and getMarketVersionFast scans the raw HTML for a
 * marker. Both return null when nothing is found or the request fails.
 */
package com.valrotec.appay;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MarketVersionChecker {

	/** The store page address that a package name is appended to. */
	static String MARKET_URL = "https://play.google.com/store/apps/details?id=";

	public static String getMarketVersion(String packageName) {
		try {
			Document doc = Jsoup.connect(
					MARKET_URL
							+ packageName).get();
			// Index 7 picks the eighth element with class htlgb; if there are fewer, null is
			// returned.
			Iterator<Element> versionElements = doc.select(".htlgb").eq(7).iterator();
			if (versionElements.hasNext()) {
				Element e = versionElements.next();
				Log.d("aaa", "doc.select(.htlgb).eq(7) : "+e.text().trim());
				return e.text().trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String getMarketVersionFast(String packageName) {

		String allString = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					MARKET_URL
							+ packageName).openConnection();
			if (conn == null) {
				return null;
			}
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);
			conn.setDoInput(true);

			// Any response other than 200 leaves the body empty, so the marker search finds
			// nothing.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String line = "";
				while ((line = br.readLine()) != null) {
					allString = allString + line;
				}
				br.close();
			}

			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String curVer = null;
		String tag = "softwareVersion\">";
		int index = allString.indexOf(tag);
		// For softwareVersion"> 1.2.3 </div>, the 100 characters after the marker are cut at the
		// first "<" and trimmed, which gives "1.2.3".
		if (index != -1) {
			allString = allString.substring(index + tag.length(),
					index + tag.length() + 100);
			index = allString.indexOf("<");
			curVer = allString.substring(0, index).trim();
		}

		return curVer;

	}
}
