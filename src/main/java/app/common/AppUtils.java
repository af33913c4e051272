/*
 * Static helpers shared across an Android app: file and MediaStore Downloads I/O, hashing, a
 * DESede round-trip, Indonesian-style amount and date formatting, string padding and splitting,
 * bitmap sizing, and network lookups. encrypt and decrypt work as a pair: encrypt prefixes a
 * random five-character seed drawn through randomAlphanumeric from the shared RANDOM, and decrypt
 * reads the seed back to rebuild the same key. formatCurrency calls stripLeadingZeros first, and
 * removeDots undoes its grouping through the literal replaceAll. toNumericDate chains splitString
 * and monthNameToNumber, formatDuration builds on twoDigits, and generateTimestampId on padLeft.
 * The only mutable shared state is cachedTypeface, filled on first use.
 */
package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dji.koinpay.R;

import app.random.XoroshiroRandom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static, so the static fields are shared by all callers in the process.
 */
public class AppUtils {
	/**
	 * Legacy "in" language code for Indonesian; formatIndonesianDate uses it to get Indonesian
	 * month names, and timeDifferenceMillis uses it when re-parsing the current time.
	 */
	public static final Locale INDONESIAN_LOCALE = new Locale("in", "ID");
	public static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Only randomAlphanumeric draws from this generator here, and encrypt takes its key seed from
	 * that method.
	 */
	public static final XoroshiroRandom RANDOM = new XoroshiroRandom();
	/**
	 * Set by the first getSaxMonoTypeface call and returned unchanged after that.
	 */
	public static Typeface cachedTypeface = null;

	/**
	 * The boolean from delete() is ignored, so a failed delete produces no signal to the caller.
	 */
	public static void deleteFile(File file) {
		if (file.exists())
			file.delete();
	}

	/**
	 * Only uri selects the row to remove; the name and path put into values are cleared before
	 * values is next used.
	 */
	public static void deleteDownloadedFile(Activity parent, String displayName, String relativePath, Uri uri) {
		ContentResolver resolver = parent.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Downloads.DISPLAY_NAME, displayName);
		values.put(MediaStore.Downloads.RELATIVE_PATH, relativePath);
		int deleteResult = resolver.delete(uri, null, null);
		// The IS_PENDING update runs only when the delete reported at least one row.
		if (deleteResult > 0) {
			values.clear();
			values.put(MediaStore.Downloads.IS_PENDING, 0);
			resolver.update(uri, values, null, null);
		}
	}

	/**
	 * Always writes to the same cache file name, so each call overwrites the previous bitmap; the
	 * result is JPEG at quality 75, or null after an IOException.
	 */
	public static File saveBitmapToCache(Activity parent, Bitmap bitmap) {
		File file = new File(parent.getCacheDir(), "cacheBitmap");
		try {
			// The result of createNewFile is ignored; FileOutputStream truncates an existing file
			// anyway.
			file.createNewFile();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			byte[] imageBytes = baos.toByteArray();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(imageBytes);
			fos.flush();
			fos.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * On Android Q and later the bytes go through a new MediaStore Downloads row under
	 * Downloads/DOCSTORE; on older versions they go directly into the public Downloads/DOCSTORE
	 * folder, which is created if needed. Every exception is printed and swallowed, so the caller
	 * cannot tell whether the write happened.
	 */
	public static void saveToDownloads(byte[] byteToSave, String fileName, Activity parent) {
		try {
			OutputStream fileOS = null;
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver resolver = parent.getContentResolver();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
				values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "DOCSTORE");
				uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
				fileOS = resolver.openOutputStream(uri);
				// IS_PENDING is set to 0 here, right after the stream is opened and before any
				// bytes are written at the shared write step below.
				values.clear();
				values.put(MediaStore.Downloads.IS_PENDING, 0);
				resolver.update(uri, values, null, null);
			} else {
				String folderPath = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DOCSTORE").getPath();
				File folder = new File(folderPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String filePath = folderPath + File.separator + fileName;
				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates, so saving the same name again replaces the earlier
				// file on these versions.
				fileOS = new FileOutputStream(file);
			}
			// Both branches end here with an open stream, so the write, flush and close happen in
			// one place.
			fileOS.write(byteToSave);
			fileOS.flush();
			fileOS.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a file saved by saveToDownloads by exact display name and builds its content URI
	 * from the row id. Returns null when no row matches or when the first row is not in the
	 * DOCSTORE folder.
	 */
	public static Uri findDownloadUri(Activity parent, String fileName) {
		String[] projection = {
				MediaStore.Downloads._ID,
				MediaStore.Downloads.DISPLAY_NAME,
				MediaStore.Downloads.RELATIVE_PATH
		};
		String selection = MediaStore.Downloads.DISPLAY_NAME + " = ?";
		String[] selectionArgs = new String[]{fileName};
		Uri queryUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
		ContentResolver resolver = parent.getContentResolver();
		Cursor cursor = resolver.query(queryUri, projection, selection, selectionArgs, null);
		try {
			int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
			int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);
			int relativePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.RELATIVE_PATH);
			// Only the first matching row is checked
			if (cursor.moveToNext()) {
				long id = cursor.getLong(idColumn);
				String displayName = cursor.getString(displayNameColumn);
				String relativePath = cursor.getString(relativePathColumn);
				// The relative path is compared with a trailing slash, so a row matches only if
				// its RELATIVE_PATH is exactly DIRECTORY_DOWNLOADS + "/DOCSTORE/".
				String desiredPath = Environment.DIRECTORY_DOWNLOADS + "/" + "DOCSTORE" + "/";
				if (relativePath.equals(desiredPath) && displayName.contains(fileName)) {
					return ContentUris.withAppendedId(queryUri, id);
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 64 lowercase hex
	 * characters, or "" if SHA-256 is unavailable.
	 */
	public static String sha256(String base) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(base.getBytes());
			return bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Masking with 0xff keeps negative bytes from sign-extending, so byte -1 becomes "ff", not
	 * "ffffffff". Single-digit values get a leading zero, so 10 becomes "0a", and the output is
	 * always two characters per byte.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (byte aByte : bytes) {
			String hexInteger = Integer.toHexString(aByte & 0xff);
			if (hexInteger.length() == 1) {
				result.append('0');
			}
			result.append(hexInteger);
		}
		return result.toString();
	}

	/**
	 * Same as sha256 but with SHA-512, giving 128 hex characters.
	 */
	public static String sha512(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update(input.getBytes());
			return bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	// The first five characters seed the key, the rest is the Base64 ciphertext
	public static String decrypt(String cryptText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// An empty input returns "", and an input shorter than five characters is returned as is,
		// because no seed can be split off it.
		if (cryptText.isEmpty()) {
			return "";
		}
		if (cryptText.length() < 5) {
			return cryptText;
		}
		String key = cryptText.substring(0, 5);
		String cryptTextOnly = cryptText.substring(5);
		byte[] cryptTextByte = Base64.decode(cryptTextOnly, Base64.DEFAULT);
		// 24-byte DESede key: the last 8 bytes repeat the first 8
		byte[] keyBytes = Arrays.copyOf(sha256(key).getBytes(), 24);
		for (int j = 0, k = 16; j < 8; ) {
			keyBytes[k++] = keyBytes[j++];
		}
		final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DESede");
		// Both encrypt and decrypt use an IV of eight zero bytes, so the ciphertext does not need
		// to carry an IV.
		final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		final Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		decipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		final byte[] decryptBytes = decipher.doFinal(cryptTextByte);
		// Decoding as UTF-8 matches the "utf-8" encoding used in encrypt.
		return new String(decryptBytes, "UTF-8");
	}

	// Prepends the random key seed to the Base64 ciphertext
	public static String encrypt(String message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The five-character seed uses only A-Z and 0-9, so decrypt can take exactly substring(0,
		// 5) as the seed, for example "AB12C" followed by the Base64 text.
		final String key = randomAlphanumeric(5);
		byte[] keyBytes = Arrays.copyOf(sha256(key).getBytes(), 24);
		for (int j = 0, k = 16; j < 8; ) {
			keyBytes[k++] = keyBytes[j++];
		}
		final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DESede");
		final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		final Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		final byte[] plainTextBytes = message.getBytes("utf-8");
		final byte[] buf = cipher.doFinal(plainTextBytes);
		// Base64.DEFAULT wraps long output with line breaks, and decrypt's Base64.DEFAULT decode
		// accepts them.
		final byte[] base64Bytes = Base64.encode(buf, Base64.DEFAULT);
		String base64EncryptedString = key + new String(base64Bytes);
		return base64EncryptedString;
	}

	/**
	 * A null message is replaced by a marker so it still shows up under the "koin" tag at verbose
	 * level.
	 */
	public static void logDebug(String log) {
		if (log == null) {
			log = "LOG_NULL";
		}
		Log.v("koin", log);
	}

	/**
	 * Goes through the string overload, so 1234567 becomes "1.234.567".
	 */
	public static String formatCurrency(long input) {
		return formatCurrency(Long.toString(input));
	}

	public static String formatAmount(long input) {
		return formatCurrency(input);
	}

	// Groups the integer part by thousands with dots and keeps everything from the comma on
	public static String formatCurrency(String input) {
		// A null input throws NumberFormatException, not NullPointerException.
		if (input == null) {
			throw new NumberFormatException("Null String");
		}
		input = input.trim();
		// Leading zeros are stripped first, so "0012" is formatted as "12" and "000" as "0".
		if (!input.isEmpty() && input.charAt(0) == '0') {
			input = stripLeadingZeros(input);
		}
		String afterComma;
		int commaIndex = input.indexOf(",");
		// The check is > 0, so a comma at index 0 is not split off. For "1234,50" the integer part
		// is "1234" and ",50" is appended unchanged.
		if (commaIndex > 0) {
			afterComma = input.substring(commaIndex, input.length());
			input = input.substring(0, commaIndex);
		} else {
			afterComma = "";
		}
		int length = input.length();
		// A blank integer part returns "0" and drops any text after the comma.
		if (length == 0) {
			return "0";
		}
		// All three branches run the same insertion loop, and each one skips it when there are
		// three digits or fewer. Dots are inserted from the right, so earlier indexes stay valid:
		// for "1234567", a dot goes in at 4 ("1234.567") and then at 1 ("1.234.567").
		int module = length % 3;
		if (module == 1) {
			if (length == 1) {
				return input + "" + afterComma;
			} else {
				StringBuilder ret = new StringBuilder(input);
				for (int i = length - 3; i > 0; i = i - 3) {
					ret.insert(i, ".");
				}
				return ret.toString() + "" + afterComma;
			}
		} else if (module == 2) {
			if (length == 2) {
				return input + "" + afterComma;
			} else {
				StringBuilder ret = new StringBuilder(input);
				for (int i = length - 3; i > 0; i = i - 3) {
					ret.insert(i, ".");
				}
				return ret.toString() + "" + afterComma;
			}
		} else if (module == 0) {
			if (length == 3) {
				return input + "" + afterComma;
			} else {
				StringBuilder ret = new StringBuilder(input);
				for (int i = length - 3; i > 0; i = i - 3) {
					ret.insert(i, ".");
				}
				return ret.toString() + "" + afterComma;
			}
		}
		return "0";
	}

	/**
	 * The replaceAll called here is this class's literal version, so "." means a dot and not a
	 * regex wildcard, and "1.234.567" becomes "1234567".
	 */
	public static String removeDots(String input) {
		return replaceAll(input, ".", "");
	}

	/**
	 * Replaces literal occurrences without regex; a null text returns null, and text with no match
	 * is returned unchanged.
	 */
	public static String replaceAll(String text, String from, String to) {
		if (text == null) {
			return null;
		}
		int pos = text.indexOf(from, 0);
		if (pos >= 0) {
			char[] str = text.toCharArray();
			char[] replacement = to.toCharArray();
			int len = from.length();
			StringBuilder result = new StringBuilder(str.length);
			result.append(str, 0, pos).append(replacement);
			int start = pos + len;
			// After the first match, start is at least 1, and indexOf from start returns start or
			// more, or -1; so the > 0 test behaves like >= 0 here. For example, "a.b.c" with "."
			// gives "abc".
			while ((pos = text.indexOf(from, start)) > 0) {
				result.append(str, start, pos - start).append(replacement);
				start = pos + len;
			}
			result.append(str, start, str.length - start);
			text = result.toString();
			result.setLength(0);
		}
		return text;
	}

	/**
	 * Rotates about the origin with filtering; a 90-degree turn swaps the output's width and
	 * height.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmapData, float rotateDegree) {
		Matrix m = new Matrix();
		m.postRotate(rotateDegree);
		return Bitmap.createBitmap(bitmapData, 0, 0, bitmapData.getWidth(), bitmapData.getHeight(), m, true);
	}

	/**
	 * Empty fields are kept: "a,,b" gives ["a", "", "b"], "a," gives ["a", ""], "" gives [""], and
	 * null gives an empty array.
	 */
	public static String[] splitString(String input, char delimiter) {
		ArrayList<String> result = new ArrayList<>();
		if (input != null) {
			if (input.length() >= 0) {
				int pos = input.indexOf(delimiter);
				int off = 0;
				while (pos > -1) {
					result.add(input.substring(off, pos));
					off = pos + 1;
					pos = input.indexOf(delimiter, off);
				}
				int subLen = input.length();
				if (off <= subLen) {
					result.add(input.substring(off));
				}
			}
		}
		String[] ret = new String[result.size()];
		System.arraycopy(result.toArray(), 0, ret, 0, ret.length);
		return ret;
	}

	/**
	 * The clip label comes from a string resource; the toast shows a fixed Indonesian message
	 * saying the data was copied.
	 */
	public static void copyToClipboard(Context context, String input) {
		ClipboardManager clipbrd = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(context.getString(R.string.CLIPBOARD), input);
		clipbrd.setPrimaryClip(clip);
		String toastMsg = "Data sudah di copy";
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shifts only the codes 65-90 (A-Z) by 32, so every other character, including non-ASCII
	 * letters, stays unchanged whatever the locale.
	 */
	public static String toLowerAscii(String input) {
		char[] array = input.toCharArray();
		int lower;
		for (int i = 0; i < array.length; i++) {
			lower = array[i];
			if (lower > 64 && lower < 91) {
				lower += 32;
			}
			array[i] = (char) lower;
		}
		return new String(array);
	}

	/**
	 * Mirror of toLowerAscii: only codes 97-122 (a-z) are shifted down by 32.
	 */
	public static String toUpperAscii(String input) {
		char[] array = input.toCharArray();
		int upper;
		for (int i = 0; i < array.length; i++) {
			upper = array[i];
			if (upper > 96 && upper < 123) {
				upper -= 32;
			}
			array[i] = (char) upper;
		}
		return new String(array);
	}

	/**
	 * Pads a single digit to two: 5 gives "05", 12 gives "12", and 123 stays "123".
	 */
	public static String twoDigits(long n) {
		if (n == 0) {
			return "00";
		}
		if (n / 10 == 0) {
			return "0" + n;
		}
		return String.valueOf(n);
	}

	// An all-zero input keeps its last zero; a zero before a comma is kept
	public static String stripLeadingZeros(String input) {
		if (input == null) {
			throw new NullPointerException("Null String");
		}
		int length = input.length();
		if (!input.isEmpty()) {
			if (input.charAt(0) == '0') {
				char[] cc = input.toCharArray();
				int i = 0;
				// Index 0 is known to be '0', so i stays 0 only if every character is '0'; it is
				// then moved to the last character, and "000" becomes "0". For "0012" the first
				// non-zero is at 2, giving "12"; for "00,5" the comma at 2 steps back to 1, giving
				// "0,5".
				for (int j = 0; j < length; j++) {
					if (cc[j] != '0') {
						i = j;
						break;
					}
				}
				if (i == 0) {
					i = length - 1;
				}
				if (input.charAt(i) == ',' && i > 0) {
					i -= 1;
				}
				input = input.substring(i);
			}
		}
		return input;
	}

	/**
	 * Puts the separator after every step characters counted from the left, never at the end.
	 * Trace "123456789" with "-" and 3: insert at 3, then i becomes 4 and len 10; insert at 7,
	 * then i becomes 8 and len 11; 11 is not below 11, so the result is "123-456-789".
	 */
	public static String insertSeparator(String input, String separator, int step) {
		if (input == null) {
			throw new NullPointerException("Null String");
		}
		int len = input.length();
		int separatorLength = separator.length();
		if (len <= step) {
			return input;
		}
		if (step == 0) {
			return input;
		}
		StringBuilder ret = new StringBuilder(input);
		for (int i = step; i < len; i += step) {
			ret.insert(i, separator);
			i += separatorLength;
			len += separatorLength;
		}
		return ret.toString();
	}

	/**
	 * The bounds '/' and ':' surround '0' to '9', so only ASCII digits are kept: "Rp 1.234" gives
	 * "1234". A null input throws NumberFormatException.
	 */
	public static String digitsOnly(String input) {
		if (input == null) {
			throw new NumberFormatException("Null String");
		}
		StringBuilder ret = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c > '/' && c < ':') {
				ret.append(input.charAt(i));
			}
		}
		return ret.toString();
	}

	/**
	 * The buffer is sized from file.length() cast to int and filled by a single read call; a
	 * missing file reports length 0, so the result is then an empty array.
	 */
	public static byte[] readFileBytes(File file) {
		byte[] bytes = new byte[0];
		try {
			bytes = new byte[(int) file.length()];
			FileInputStream fis = new FileInputStream(file);
			fis.read(bytes);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Decodes the whole image just to read its size and returns true when either side is over 640.
	 * decodeFile returns null for an undecodable file, and reading its width then throws
	 * NullPointerException.
	 */
	public static boolean needsSmallResize(File file) {
		boolean needsResize = false;
		Bitmap pict = BitmapFactory.decodeFile(file.getPath());
		int width = pict.getWidth();
		int height = pict.getHeight();
		if (width > 640 || height > 640) {
			needsResize = true;
		}
		return needsResize;
	}

	// Scales to 1200x800, or to 800x1200 for an upright picture
	public static Bitmap scaleToShape(Bitmap bitmap) {
		// A square image counts as wide, and the aspect ratio is not kept: 1000x1000 becomes
		// 1200x800.
		boolean wide = bitmap.getWidth() >= bitmap.getHeight();
		return Bitmap.createScaledBitmap(bitmap, wide ? 1200 : 800, wide ? 800 : 1200, true);
	}

	/**
	 * The bounds are fixed and do not depend on orientation, so a 1200x800 landscape image reports
	 * true because its width is over 800.
	 */
	public static boolean needsLargeResize(File file) {
		boolean needsResize = false;
		Bitmap pict = BitmapFactory.decodeFile(file.getPath());
		int width = pict.getWidth();
		int height = pict.getHeight();
		if (width > 800 || height > 1200) {
			needsResize = true;
		}
		return needsResize;
	}

	/**
	 * The pattern gives 17 characters, fastest-changing first: milliseconds, seconds, minutes,
	 * 24-hour hour, day, month, year. padLeft adds leading zeros when len is over 17 and keeps the
	 * first len characters when it is shorter, so len 12 keeps everything up to the month.
	 */
	public static String generateTimestampId(int len) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("SSSssmmHHddMMyyyy", Locale.ENGLISH);
		String result = simpleDateFormat.format(new Date());
		result = padLeft(result, '0', len);
		return result;
	}

	/**
	 * Uses the default locale and time zone.
	 */
	public static String currentTimestamp(String dateFormat) {
		return new SimpleDateFormat(dateFormat).format(new Date());
	}

	/**
	 * Turns 1 to 12 into upper-case Indonesian month names; any other value gives "".
	 */
	public static String monthNumberToName(int month) {
		if (month == 1) {
			return "JANUARI";
		} else if (month == 2) {
			return "FEBRUARI";
		} else if (month == 3) {
			return "MARET";
		} else if (month == 4) {
			return "APRIL";
		} else if (month == 5) {
			return "MEI";
		} else if (month == 6) {
			return "JUNI";
		} else if (month == 7) {
			return "JULI";
		} else if (month == 8) {
			return "AGUSTUS";
		} else if (month == 9) {
			return "SEPTEMBER";
		} else if (month == 10) {
			return "OKTOBER";
		} else if (month == 11) {
			return "NOVEMBER";
		} else if (month == 12) {
			return "DESEMBER";
		} else {
			return "";
		}
	}

	/**
	 * Inverse of monthNumberToName: matching is exact and case-sensitive, the result is a
	 * two-digit string, an unknown name gives "", and a null name throws.
	 */
	public static String monthNameToNumber(String month) {
		if (month.equals("JANUARI")) {
			return "01";
		} else if (month.equals("FEBRUARI")) {
			return "02";
		} else if (month.equals("MARET")) {
			return "03";
		} else if (month.equals("APRIL")) {
			return "04";
		} else if (month.equals("MEI")) {
			return "05";
		} else if (month.equals("JUNI")) {
			return "06";
		} else if (month.equals("JULI")) {
			return "07";
		} else if (month.equals("AGUSTUS")) {
			return "08";
		} else if (month.equals("SEPTEMBER")) {
			return "09";
		} else if (month.equals("OKTOBER")) {
			return "10";
		} else if (month.equals("NOVEMBER")) {
			return "11";
		} else if (month.equals("DESEMBER")) {
			return "12";
		} else {
			return "";
		}
	}

	/**
	 * A longer input is cut to its first len characters, so ("12345", '0', 3) gives "123"; a
	 * shorter one is filled on the left, so ("7", '0', 3) gives "007".
	 */
	public static String padLeft(String input, char filler, int len) {
		StringBuilder ret = new StringBuilder(len);
		if (input.length() <= len) {
			for (int i = input.length(); i < len; i++) {
				ret.append(filler);
			}
			ret.append(input);
		} else {
			return input.substring(0, len);
		}
		return ret.toString();
	}

	/**
	 * Same rules as padLeft, but the filler goes on the right.
	 */
	public static String padRight(String input, char filler, int len) {
		StringBuilder ret = new StringBuilder(len);
		if (input.length() <= len) {
			ret.append(input);
			for (int i = input.length(); i < len; i++) {
				ret.append(filler);
			}
		} else {
			return input.substring(0, len);
		}
		return ret.toString();
	}

	/**
	 * Odd padding puts the extra filler on the right: "ab" with length 5 has 3 to pad, 1 left and
	 * 2 right, giving "*ab**" when the filler is '*'.
	 */
	public static String padCenter(String input, char filler, int len) {
		if (input.length() <= len) {
			int totalPad = len - input.length();
			int leftPadLength = totalPad / 2;
			StringBuilder ret = new StringBuilder(len);
			for (int i = 0; i < leftPadLength; i++) {
				ret.append(filler);
			}
			ret.append(input);
			for (int i = leftPadLength + input.length(); i < len; i++) {
				ret.append(filler);
			}
			return ret.toString();
		} else {
			return input.substring(0, len);
		}
	}

	/**
	 * Adds a space before every len-th character unless that character is the last one: "12345678"
	 * with 4 gives "1234 5678", but "12345" with 4 stays "12345".
	 */
	public static String groupWithSpaces(String input, int len) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			if (i > 0 && (i % len) == 0 && (i + 1) != input.length()) {
				ret.append(" ");
			}
			ret.append(input.charAt(i));
		}
		return ret.toString();
	}

	/**
	 * Checks only the interface named wlan0, ignoring case. Returns "" when it has no hardware
	 * address and the fixed "02:00:00:00:00:00" when it is absent or lookup throws; %02X prints
	 * each byte as two upper-case hex digits joined by colons.
	 */
	public static String getWlanMacAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac) {
					buf.append(String.format("%02X:", aMac));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		} catch (Exception ignored) {
		}
		return "02:00:00:00:00:00";
	}

	/**
	 * Each of the length characters is picked from 36 upper-case letters and digits using
	 * RANDOM.nextInt(36).
	 */
	public static String randomAlphanumeric(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(RANDOM.nextInt(36)));
		}
		return sb.toString();
	}

	/**
	 * Expects a day, an upper-case Indonesian month name and a year separated by single spaces,
	 * and joins them with "-" after turning the month into its two-digit number. With fewer than
	 * three parts the array access throws, and an unknown month leaves the middle empty.
	 */
	public static String toNumericDate(String input) {
		String[] parts = splitString(input, ' ');
		String tanggal = parts[0];
		String bln = parts[1];
		String thn = parts[2];
		String blnAngka = monthNameToNumber(bln);
		return tanggal + "-" + blnAngka + "-" + thn;
	}

	/**
	 * Accepts only ASCII digits, with no sign, dot or comma; an empty string is false and null
	 * throws NumberFormatException.
	 */
	public static boolean isNumeric(String input) {
		if (input == null) {
			throw new NumberFormatException("Null String");
		}
		int len = input.length();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				char c = input.charAt(i);
				if (c > '9' || c < '0') {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Hides the soft keyboard only when a view has focus; both branches print a trace line to
	 * standard output.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity.getCurrentFocus() != null) {
			System.out.println("ExeCute");
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} else {
			System.out.println("Not ExeCute");
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
	 * density 1.5 is 4.5 + 0.5, which gives 5.
	 */
	public static int dpToPx(Activity activity, int dp) {
		float density = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5F);
	}

	/**
	 * Tries a TCP connect with a 500 ms timeout; any IOException, including an unknown host,
	 * counts as closed. Call it off the main thread, because Android's
	 * NetworkOnMainThreadException is not an IOException and would escape this catch.
	 */
	public static boolean isHostPortOpen(int port, String host) {
		try (Socket soc = new Socket()) {
			soc.connect(new InetSocketAddress(host, port), 500);
			soc.close();
			return true;
		} catch (IOException ignored) {
			return false;
		}
	}

	public static boolean isValidEmail(String email) {
		return EMAIL_PATTERN.matcher(email).find();
	}

	/**
	 * Hours wrap at 24: 90061000 ms is 90061 s, which gives 1 second, 1501 minutes (1 after % 60)
	 * and 25 hours (1 after % 24), so the result is "01:01:01".
	 */
	public static String formatDuration(long millis) {
		int seconds = (int) (millis / 1000) % 60;
		int minutes = (int) ((millis / (1000 * 60)) % 60);
		int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
		return twoDigits(hours) + ":"
				+ twoDigits(minutes) + ":"
				+ twoDigits(seconds);
	}

	/**
	 * Parses with the default locale and zone, then formats with Indonesian month names in the
	 * Asia/Jakarta zone. A parse failure is only printed, which leaves date null for the format
	 * call.
	 */
	public static String formatIndonesianDate(String dateString, String dateFormat) {
		TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta");
		Date date = null;
		try {
			date = new SimpleDateFormat(dateFormat).parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy (HH:mm z)", INDONESIAN_LOCALE);
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}

	/**
	 * The current time is formatted and parsed again with the seconds-only pattern, so its
	 * milliseconds are dropped. The result is positive when the end time is still ahead, and a
	 * malformed end time leaves paymentEndDate null before the subtraction.
	 */
	public static long timeDifferenceMillis(String paymentEndTime) {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		Date paymentEndDate;
		try {
			String currentTime = formatter.format(now);
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", INDONESIAN_LOCALE);
			now = sdf.parse(currentTime);
			SimpleDateFormat no = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			paymentEndDate = no.parse(paymentEndTime);
		} catch (ParseException e) {
			e.printStackTrace();
			paymentEndDate = null;
		}
		return paymentEndDate.getTime() - now.getTime();
	}

	/**
	 * Clamps only scales at or above 1 down to 1, leaving smaller scales as they are;
	 * scaledDensity is reset to match, so text stops growing with the system font setting.
	 */
	public static void fixFontScale(Configuration configuration, Activity activity) {
		if (configuration.fontScale >= 1) {
			configuration.fontScale = 1;
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			activity.getBaseContext().getResources().updateConfiguration(configuration, metrics);
		}
	}

	/**
	 * Returns the DATA column of the first row, or "" when there is no cursor or no row; a null
	 * stored value comes back as null.
	 */
	public static String getFilePathFromUri(Activity parent, Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = parent.getContentResolver().query(uri, projection, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	public static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();
			digest = null;
		}
		byte[] bytes = s.getBytes();
		digest.update(bytes, 0, bytes.length);
		// BigInteger drops leading zero nibbles, so a digest starting with byte 0x0a gives 31
		// characters; the loop pads it back to 32.
		String hash = new BigInteger(1, digest.digest()).toString(16);
		while (hash.length() < 32) {
			hash = "0" + hash;
		}
		return hash;
	}

	/**
	 * Returns the first non-loopback address of the requested family in enumeration order, or ""
	 * when there is none or lookup throws. A ':' anywhere marks IPv6, and for example
	 * "fe80::1%wlan0" comes back as "FE80::1".
	 */
	public static String getLocalIpAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;
						if (useIPv4) {
							if (isIPv4) return sAddr;
						} else {
							if (!isIPv4) {
								// Drop the IPv6 zone suffix
								int dropIndex = sAddr.indexOf('%');
								return dropIndex < 0 ? sAddr.toUpperCase() : sAddr.substring(0, dropIndex).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * Loaded from assets once; later calls ignore ctx and return the cached face.
	 */
	public static Typeface getSaxMonoTypeface(Context ctx) {
		if (cachedTypeface == null) {
			cachedTypeface = Typeface.createFromAsset(ctx.getAssets(), "font/saxmono.ttf");
		}
		return cachedTypeface;
	}

	/**
	 * Uses only the first 16 characters, in four groups of four joined by " - ":
	 * "1111222233334444" gives "1111 - 2222 - 3333 - 4444". Shorter input throws, and extra
	 * characters are ignored.
	 */
	public static String formatCardNumber(String cardNumber) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			result.append(cardNumber, i * 4, (i * 4) + 4);
			if (i < 3) {
				result.append(" - ");
			}
		}
		return result.toString();
	}
}
