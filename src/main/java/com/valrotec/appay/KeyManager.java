/*
 * Keeps two small text files in a "keyfile" folder under the app's files directory: a device key
 * and an ID file. The device key is the lowercase MD5 hex of the wlan0 hardware address and is
 * created on the first getKey call. The ID file holds the static BID value; setBid writes it and
 * replaces any earlier file, and getBid reads it back, calling setBid first when the file is
 * absent. Failures print a stack trace and show a short toast, and the caller gets an empty string
 * instead of an exception.
 */
package com.valrotec.appay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

public class KeyManager {

	/**
	 * Shared in-memory ID that setBid writes to disk; it must be assigned before setBid or a first
	 * getBid, or the file stores the empty default.
	 */
	static String BID = "";

	/**
	 * If the key file is missing, creates the folder, writes md5(getMacAddr()) and then always
	 * reads the file back, so the result comes from disk.
	 */
	public static String getKey(Context context) {
		String strFileName = context.getFilesDir()+"/" + KEYFILE_DIR + "/" + KEYFILE_NAME;
		String strKey = "";

		File f = new File(strFileName);
		boolean bIsFile = f.exists();

		if (!bIsFile) { // 키파일이 없을 때
			File dir = new File(context.getFilesDir()+"/" + KEYFILE_DIR);
			dir.mkdirs();

			try {
				// 키파일 생성
				f.createNewFile();

				// 키파일 쓰기
				FileOutputStream fw;

				fw = new FileOutputStream(f);
				// With a wlan0 address "AA:BB:CC:DD:EE:FF" the stored key is the 32-character
				// lowercase MD5 hex of that text; without wlan0 the fixed fallback text is hashed
				// instead.
				strKey = md5(getMacAddr());
				fw.write(strKey.getBytes());
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "키파일 생성 실패. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
				// Removing a partial file makes the next call retry creation rather than read a
				// half-written key.
				if (f.exists())
					f.delete();

			}
		}

		try {
			FileInputStream fr = new FileInputStream(f);
			// The buffer is sized from available() and filled by one read; the bytes are decoded
			// with the default charset, as getBytes wrote them.
			byte[] strBuf = new byte[fr.available()];
			fr.read(strBuf);
			fr.close();
			strKey = new String(strBuf);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "키파일 로드 실패. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
			strKey = "";
		}

		return strKey;
	}

	/**
	 * Always returns an empty string; writing BID to bid.txt is its only effect.
	 */
	public static String setBid(Context context) {

		String strFileName = context.getFilesDir()+"/" + KEYFILE_DIR + "/" + LOGIN_NAME;
		File f = new File(strFileName);
		boolean bIsFile = f.exists();

		if (!bIsFile) {
			File dir = new File(context.getFilesDir()+"/" + KEYFILE_DIR);
			dir.mkdirs();

			try {
				// 아이디 키파일 생성
				f.createNewFile();

				// 키파일 쓰기
				FileWriter fr = new FileWriter(f);
				fr.write(BID);
				Log.d("aaa", "------------------아이디 키파일 쓰기------------------");
				Log.d("aaa", "BID=" + BID);

				fr.flush();
				fr.close();

			} catch (IOException e) {
				Log.d("aaa", "------------------아이디 키파일 쓰기 실패------------------");
				e.printStackTrace();
				Toast.makeText(context, "아이디 키파일 생성 실패. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
				if (f.exists())
					f.delete();

			}
		} else {
			// Deleting first makes the new BID replace the old content rather than append to it.
			try {
				// 이전파일 지우기
				f.delete();

				// 아이디 키파일 생성
				f.createNewFile();

				// 키파일 쓰기
				FileWriter fr = new FileWriter(f);
				fr.write(BID);
				Log.d("aaa", "------------------아이디 키파일 쓰기------------------");
				Log.d("aaa", "BID=" + BID);

				fr.flush();
				fr.close();

			} catch (Exception e) {
				Log.d("aaa", "------------------아이디 키파일 쓰기 실패------------------");
				e.printStackTrace();
				Toast.makeText(context, "아이디 키파일 생성 실패. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
				if (f.exists())
					f.delete();

			}
		}

		return "";
	}

	/**
	 * A first call with BID still empty creates an empty file and returns an empty string; a read
	 * failure also leaves the result empty.
	 */
	public static String getBid(Context context) {

		String strFileName = context.getFilesDir()+"/" + KEYFILE_DIR + "/" + LOGIN_NAME;
		String sLoginInfo = "";
		Log.d("aaa", "path: " + strFileName);
		File f = new File(strFileName);
		boolean bIsFile = f.exists();
		if (bIsFile) {
			Log.d("aaa", "file 있음");
			try {
				Log.d("aaa","try-------------------------------------------------");
				FileInputStream fr = new FileInputStream(f);
				Log.d("aaa", "0");
				byte[] strBuf = new byte[fr.available()];
				Log.d("aaa", "1");
				fr.read(strBuf);
				fr.close();
				Log.d("aaa", "2");
				sLoginInfo = new String(strBuf);

				Log.d("aaa", "------------------아이디 키파일 읽기------------------");
				Log.d("aaa", "sLoginInfo: " + sLoginInfo);

			} catch (Exception e) {
				Log.d("aaa", "------------------아이디 키파일 읽기 실패------------------");
				Log.d("aaa", "err: " + e.toString());
				e.printStackTrace();
				Toast.makeText(context, "로그인파일 로드 실패. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.d("aaa", "file 없음");

			KeyManager.setBid(context);
			try {
				FileInputStream fr = new FileInputStream(f);
				Log.d("aaa", "0");
				byte[] strBuf = new byte[fr.available()];
				Log.d("aaa", "1");
				fr.read(strBuf);
				fr.close();
				Log.d("aaa", "2");
				sLoginInfo = new String(strBuf);

				Log.d("aaa", "------------------아이디 키파일 읽기------------------");
				Log.d("aaa", "sLoginInfo: " + sLoginInfo);

			} catch (Exception e) {
				Log.d("aaa", "------------------아이디 키파일 읽기 실패------------------");
				Log.d("aaa", "err: " + e.toString());
				e.printStackTrace();
				Toast.makeText(context, "로그인파일 로드 실패. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
			}
		}

		return sLoginInfo;
	}

	/**
	 * For bytes 0A 1B ... the loop yields "0A:1B:..." in uppercase; an interface without an
	 * address gives an empty string.
	 */
	public static String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(String.format("%02X:", b));
					}

					// Drops the trailing colon left by the "%02X:" pattern.
					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}
		} catch (Exception ex) {
		}
		// Reached when no interface is named wlan0 or the lookup throws.
		return "02:00:00:00:00:00";
	}

	static final String KEYFILE_DIR = "keyfile";
	static final String KEYFILE_NAME = "keyfile.txt";

	static final String LOGIN_NAME = "bid.txt";
	/**
	 * Hashes the default-charset bytes of the text and returns 32 lowercase hex characters, or an
	 * empty string if hashing throws.
	 */
	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("md5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format("%02X", messageDigest[i]));
			return hexString.toString().toLowerCase();

		} catch (Exception e) {
		}
		return "";
	}

}
