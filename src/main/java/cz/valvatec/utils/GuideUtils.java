/*
 * Static helpers shared across the app. They cover folders under the external storage app root,
 * bitmap decoding, storage and network checks, parsing scanned codes, platform size selection,
 * null-tolerant String and Boolean tests, and number formatting. The folder getters and
 * cleanAppRoot all go through externalStorageAppRoot, which depends on GuideApplication's instance
 * and creates folders on demand. The constants are shared values for media card types, guide
 * colours and status, HTTP parameter names and the preferences file name.
 */
package cz.valvatec.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import cz.valvatec.GuideApplication;
import cz.valvatec.entity.GalleryGuide;
import cz.valvatec.entity.GalleryGuideGalleryPoint;
import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.entity.GalleryPointMediaCard;
import cz.valvatec.entity.MediaCard;

import java.io.File;
import java.net.URL;

public class GuideUtils {

	public static final boolean DEBUG = false;

	public static final String OVERALL_UPDATE_XML_FILENAME = "main.xml";

	public static final String GALLERYPOINT_UPDATE_XML_FILENAME = "point.xml";

	private static final String TAG = "GuideUtils";

	public static final int MEDIA_CARD_TYPE_TEXT = 1;

	public static final int MEDIA_CARD_TYPE_IMAGE = 2;

	public static final int MEDIA_CARD_TYPE_AUDIO = 3;

	public static final int MEDIA_CARD_TYPE_VIDEO = 4;

	public static final int MEDIA_CARD_TYPE_ONLINE = 5;

	public static final int GALLERY_GUIDE_BACKGROUND_COLOR_BLUE = 1;

	public static final int GALLERY_GUIDE_BACKGROUND_COLOR_MAGENTA = 2;

	public static final int GALLERY_GUIDE_BACKGROUND_COLOR_GREEN = 3;

	public static final int GALLERY_GUIDE_BACKGROUND_COLOR_ORANGE = 4;

	public static final int GALLERY_GUIDE_STATUS_LIVE = 1;

	public static final int GALLERY_GUIDE_STATUS_DEAD = 2;

	public static final String HTTP_PROTOCOL_PARAM_NAME = "protokol";

	public static final String HTTP_PLATFORM_PARAM_NAME = "platform";

	public static final String HTTP_PLATFORM_ANDROID_SMALL = "AndroidSmall";

	public static final String HTTP_PLATFORM_ANDROID_NORMAL = "AndroidNormal";

	public static final String HTTP_PLATFORM_ANDROID_LARGE = "AndroidLarge";

	public static final String HTTP_GUIDE_KEY_PARAM_NAME = "X-key";

	public static final String HTTP_CUSTOMER_DEBUG_PARAM_NAME = "send-unpublished";

	public static final String PREFERENCES_FILE_NAME = "gask.preferences";

	public static final int HTTP_STATUS_UPDATE_AVAILABLE = 426;

	/**
	 * Builds <external root>/Android/data/<package> and creates it if absent; mkdirs failures are
	 * ignored, so callers get the File whether or not it exists.
	 */
	private static File externalStorageAppRoot() {
		File root = Environment.getExternalStorageDirectory();
		String packageName = GuideApplication.getInstance().getPackageName();
		return ensureDirExists(new File(root.getPath() + "/Android/data/" + packageName));
	}

	public static File getAppDataDirectory() {
		return ensureDirExists(new File(externalStorageAppRoot(), "data"));
	}

	public static File getTmpDirectory() {
		return ensureDirExists(new File(externalStorageAppRoot(), "tmp"));
	}

	public static File getImageCacheDirectory() {
		return ensureDirExists(new File(externalStorageAppRoot(), "img-cache"));
	}

	/**
	 * Resolves relativePath against the data folder; inScaled false keeps the stored pixel size
	 * instead of density scaling, and an undecodable file gives null.
	 */
	public static Bitmap createBitmap(String relativePath) {
		File file = new File(getAppDataDirectory(), relativePath);
		Log.i("GalleryPoinotList", "creating bitmap " + file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	public static Bitmap createBitmapFromAbsolutePath(String absolutePath) {
		Log.i("GalleryPoinotList", "creating bitmap " + absolutePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight because of inJustDecodeBounds; the
		// bitmap it returns is discarded.
		Bitmap bitmap = BitmapFactory.decodeFile(absolutePath, options);
		Log.d(TAG, "Original image "+options.outWidth+"x"+options.outHeight);
		
		int scale = 1;
		// E.g. a 3000x2000 image exceeds 2500 in width, so inSampleSize 2 decodes it at 1500x1000;
		// 2500x2500 stays full size because the test is strict.
		if (options.outHeight > 2500 || options.outWidth > 2500) {	// downsample very large images
			Log.d(TAG, "Original image too large - decreasing size");
			scale = 2;
		}
		
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inScaled = false;
		options2.inSampleSize = scale;
		bitmap = BitmapFactory
				.decodeFile(absolutePath, options2);
		// decodeFile returns null if the file cannot be decoded, and so does this method then.
		if (bitmap != null) {
			Log.d(TAG, "Image in memory "+bitmap.getWidth()+"x"+bitmap.getHeight());
		}
		return bitmap;
	}

	/**
	 * Deletes everything inside the app root but keeps the root folder; any exception is logged
	 * and swallowed, so cleaning may stop partway.
	 */
	public static void cleanAppRoot() {
		try {
			File dir = externalStorageAppRoot();

			File[] dirFiles = dir.listFiles();

			if (dirFiles != null) {
				for (File f : dirFiles) {
					deleteRecursive(f);
				}
			}
		} catch (Exception e) {
			Log.i("UTILS", "CANNOT CLEAN APP ROOT" + e);
		}
	}

	public static File ensureDirExists(File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Children go before their directory, since a non-empty directory cannot be deleted; delete
	 * results are not checked.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		fileOrDirectory.delete();
	}

	/**
	 * Throws unless the state fits the request: readonly accepts mounted or mounted read-only,
	 * while writing needs plain mounted.
	 */
	public static void checkExternalStorageState(boolean readonly)
			throws RuntimeException {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		boolean usable = (readonly && mExternalStorageAvailable)
				|| (!readonly && mExternalStorageWriteable);
		if (!usable) {
			throw new RuntimeException(
					"External storage cannot be used (readonly=" + readonly
							+ ")");
		}
	}

	/**
	 * True only when an active network exists and reports connected; a null NetworkInfo means no
	 * network.
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Takes the segment before the last slash, e.g. path /a/P12/x gives P12 and /x gives an empty
	 * string; a non-URL string or an empty path throws, is logged, and returns null.
	 */
	public static String extractGalleryPointCodeFromQR(String qrCode) {
		String result = null;
		try {
			URL url = new URL(qrCode);
			String path = url.getPath();
			int lastSlash = path.lastIndexOf("/");
			int secondLastSlash = path.lastIndexOf("/", lastSlash - 1);
			result = path.substring(secondLastSlash + 1, lastSlash);
		} catch (Exception e) {
			Log.w(TAG,
					"Unknown format of qr code - cannot extract galleryPointGuid: "
							+ qrCode);
		}
		return result;
	}

	/**
	 * Returns the text after the last slash, e.g. /guide/K7 gives K7 and a trailing slash gives an
	 * empty string; a non-URL string gives null after a logged warning.
	 */
	public static String extractGuideKeyFromQR(String qrCode) {
		String result = null;
		try {
			URL url = new URL(qrCode);
			String path = url.getPath();
			result = path.substring(path.lastIndexOf("/") + 1);
		} catch (Exception e) {
			Log.w(TAG, "Unknown format of qr code - cannot extract guideKey: "
					+ qrCode);
		}
		return result;
	}

	/**
	 * Default display size in pixels, ordered {width, height}.
	 */
	public static int[] getDisplayParam(Activity activity) {
		int screenHeight;
		int screenWidth;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		return new int[] { screenWidth, screenHeight };

	}

	/**
	 * Classifies by the shorter side: 320 or less is small, up to 480 normal, above that large;
	 * e.g. 480x800 gives 480, so AndroidNormal.
	 */
	public static String resolvePlatformSize(Activity activity) {
		int[] displayParams = getDisplayParam(activity);
		int minResolution = Math.min(displayParams[0], displayParams[1]);
		String platform;
		if (minResolution <= 320) {
			platform= HTTP_PLATFORM_ANDROID_SMALL;
		} else if (minResolution <= 480) {
			platform= HTTP_PLATFORM_ANDROID_NORMAL;
		} else {
			platform= HTTP_PLATFORM_ANDROID_LARGE;
		}
		return platform;
	}

	/**
	 * A blank string counts as empty, so getNonEmptyString returns the default for it too.
	 */
	public static boolean isEmpty(String value) {
		return (value == null) || (value.trim().length() == 0);
	}

	public static String getNonEmptyString(String value, String defValue) {
		return isEmpty(value) ? defValue : value;
	}

	/**
	 * Null counts as false: isTrue(null) is false and isFalse(null) true, so an entity with no
	 * deleted flag counts as not deleted.
	 */
	public static boolean isTrue(Boolean value) {
		return Boolean.TRUE.equals(value);
	}

	public static boolean isFalse(Boolean value) {
		return !isTrue(value);
	}

	public static boolean isNotDeleted(GalleryPointMediaCard entity) {
		return isFalse(entity.getDeleted());
	}

	public static boolean isDeleted(GalleryPoint entity) {
		return isTrue(entity.getDeleted());
	}

	public static boolean isNotDeleted(GalleryPoint entity) {
		return isFalse(entity.getDeleted());
	}

	public static boolean isNotDeleted(MediaCard entity) {
		return isFalse(entity.getDeleted());
	}

	public static boolean isNotDeleted(GalleryGuide entity) {
		return isFalse(entity.getDeleted());
	}

	public static boolean isNotDeleted(GalleryGuideGalleryPoint entity) {
		return isFalse(entity.getDeleted());
	}

	/**
	 * Goes through String.valueOf, so very small or large values come out in exponent form, e.g.
	 * 0.00001f gives 1.0E-5.
	 */
	public static String format(float value) {
		return String.valueOf(value).replaceAll(",", ".");
	}

	public static String format(double value) {
		return String.valueOf(value).replaceAll(",", ".");
	}

}
