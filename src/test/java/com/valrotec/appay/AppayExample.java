/*
 * Runs the README's example under Robolectric. It prints the device key twice, stores and reads
 * back a login id, then starts a local Play store stub. It points MarketVersionChecker at that
 * stub and prints both version lookups for each catalogue package and for one unlisted package.
 */
package com.valrotec.appay;

import android.content.Context;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playstore.PlayStoreStub;

/**
 * The README's example, with Robolectric as the Android host and the Play store stand-in as the
 * store. -Dcatalogue=PATH names the store's catalogue, -Dbid=VALUE the login id to store.
 */
@RunWith(RobolectricTestRunner.class)
public class AppayExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("getKey: " + KeyManager.getKey(context));
		// The second call should return the key that the first call wrote to its file.
		System.out.println("getKey again: " + KeyManager.getKey(context));

		KeyManager.BID = System.getProperty("bid", "example-user");
		KeyManager.setBid(context);
		System.out.println("setBid(" + KeyManager.BID + "), getBid: " + KeyManager.getBid(context));

		PlayStoreStub store = new PlayStoreStub(System.getProperty("catalogue", "stubs/catalogue.properties"));
		MarketVersionChecker.MARKET_URL = store.detailsUrl();
		try {
			// The TreeSet sorts the package names so the output order is stable.
			for (String packageName : new TreeSet<>(store.packages())) {
				printVersions(packageName);
			}
			printVersions("com.example.unlisted");
		} finally {
			store.stop();
		}
	}

	private static void printVersions(String packageName) {
		System.out.println(packageName + ": getMarketVersion " + MarketVersionChecker.getMarketVersion(packageName)
				+ ", getMarketVersionFast " + MarketVersionChecker.getMarketVersionFast(packageName));
	}
}
