/*
 * Runs both MarketVersionChecker lookups against a fresh local Play store stub for each test, with
 * MARKET_URL pointed at that stub's port. A listed package must give its catalogue version, and a
 * package the store answers with 404 must give null.
 */
package com.valrotec.appay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playstore.PlayStoreStub;

@RunWith(RobolectricTestRunner.class)
public class MarketVersionCheckerTest {

	private PlayStoreStub store;
	/**
	 * A stream handler factory can be installed only once per JVM, and a second install throws an
	 * Error. This static flag carries over to the new instance that JUnit creates for each test.
	 */
	private static boolean androidHttp;

	@Before
	public void startStore() throws Exception {
		// http:// addresses go through Android's own HTTP stack, as they do in an app.
		if (!androidHttp) {
			// Returning null for any other protocol leaves it to the default handlers.
			URL.setURLStreamHandlerFactory(p -> p.equals("http") ? new com.android.okhttp.HttpHandler() : null);
			androidHttp = true;
		}
		store = new PlayStoreStub("stubs/catalogue.properties");
		MarketVersionChecker.MARKET_URL = store.detailsUrl();
	}

	@After
	public void stopStore() {
		store.stop();
	}

	@Test
	public void listedPackageGivesItsVersion() {
		assertEquals("2.4.0", MarketVersionChecker.getMarketVersion("com.example.beta"));
		assertEquals("2.4.0", MarketVersionChecker.getMarketVersionFast("com.example.beta"));
	}

	@Test
	public void unlistedPackageGivesNull() {
		assertNull(MarketVersionChecker.getMarketVersion("com.example.unlisted"));
		assertNull(MarketVersionChecker.getMarketVersionFast("com.example.unlisted"));
	}
}
