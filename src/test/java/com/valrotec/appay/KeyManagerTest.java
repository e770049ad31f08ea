/*
 * Checks KeyManager against Robolectric's application context. The key is derived once and kept in
 * keyfile/keyfile.txt under the files directory, and an unreadable key file gives an empty key and
 * a toast. The login id held in the static BID field goes through keyfile/bid.txt and comes back
 * out.
 */
package com.valrotec.appay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void keyIsWrittenOnceThenReadFromItsFile() throws Exception {
		String key = KeyManager.getKey(context);
		File f = new File(context.getFilesDir(), "keyfile/keyfile.txt");
		assertTrue(key.matches("[0-9a-f]{32}"));
		assertEquals(KeyManager.md5(KeyManager.getMacAddr()), key);
		assertEquals(key, new String(Files.readAllBytes(f.toPath())));

		// Overwriting the file shows that later calls return the file's contents instead of
		// deriving the key again.
		FileWriter w = new FileWriter(f);
		w.write("stored");
		w.close();
		assertEquals("stored", KeyManager.getKey(context));
	}

	@Test
	public void unreadableKeyFileGivesEmptyKeyAndToast() {
		// mkdirs makes keyfile.txt a directory, so reading it as a file fails.
		new File(context.getFilesDir(), "keyfile/keyfile.txt").mkdirs();
		assertEquals("", KeyManager.getKey(context));
		assertEquals("키파일 로드 실패. 다시 시도해주세요", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void md5IsLowercaseHex() {
		// The MD5 of "abc" is the standard test vector, expected in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", KeyManager.md5("abc"));
	}

	@Test
	public void bidIsStoredReplacedAndReadBack() {
		KeyManager.BID = "user1";
		KeyManager.setBid(context);
		assertEquals("user1", KeyManager.getBid(context));
		KeyManager.BID = "user2";
		KeyManager.setBid(context);
		assertEquals("user2", KeyManager.getBid(context));
	}

	@Test
	public void missingBidFileIsCreatedFromCurrentBid() {
		// With BID empty and no bid.txt, getBid creates the file from the current BID and returns
		// that value, here the empty string.
		KeyManager.BID = "";
		assertEquals("", KeyManager.getBid(context));
		assertTrue(new File(context.getFilesDir(), "keyfile/bid.txt").isFile());
	}
}
