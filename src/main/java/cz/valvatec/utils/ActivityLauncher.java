/*
 * Builds explicit Intents for the app's screens and starts them, with one subclass per target
 * activity. Each launcher owns one Intent. Setters and add put extras into it under the subclass's
 * IN_ key constants, and call or callForResult then binds the target class and starts it, so
 * extras must be set first. VideoPlayerLauncher stands apart: it builds an implicit view intent
 * for a video URL. It checks for a network and an installed handler first, and reports the outcome
 * as a return code.
 */
package cz.valvatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cz.valvatec.DownloadFileActivity;
import cz.valvatec.GuideDetailActivity;
import cz.valvatec.GuideListActivity;
import cz.valvatec.GuidePickerActivity;
import cz.valvatec.ImageViewerActivity;
import cz.valvatec.ImportActivity;
import cz.valvatec.LanguageActivity;
import cz.valvatec.PointDetailActivity;

import java.util.List;

public class ActivityLauncher
{
	/**
	 * One Intent per launcher instance: extras pile up across calls, so a reused launcher carries
	 * earlier extras, and a later put with the same key overwrites the earlier one.
	 */
	protected final Intent intent = new Intent();

	protected final Class<? extends Activity> clazz;

	public ActivityLauncher(Class<? extends Activity> clazz)
	{
		this.clazz = clazz;
	}

	/**
	 * The target class is bound against the given context just before starting, so one launcher
	 * can be started from different contexts.
	 */
	public void call(Context context)
	{
		intent.setClass(context, clazz);
		context.startActivity(intent);
	}

	/**
	 * The result comes back to the activity's onActivityResult tagged with requestCode; a negative
	 * requestCode means no result is expected.
	 */
	public void callForResult(Activity context, int requestCode)
	{
		intent.setClass(context, clazz);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Generic extras for keys with no named setter; each overload keeps the primitive type, so the
	 * receiver must read with the matching getter, e.g. getLongExtra for a long.
	 */
	public void add(String name, long value)
	{
		intent.putExtra(name, value);
	}

	public void add(String name, int value)
	{
		intent.putExtra(name, value);
	}

	public void add(String name, String value)
	{
		intent.putExtra(name, value);
	}

	/**
	 * Carries the source URL and a destination; setTargetFileName stores its argument under the
	 * path key.
	 */
	public static class DownloadFileLauncher extends ActivityLauncher
	{
		public static final String IN_URL = "IN_URL";

		public static final String IN_TARGET_FILE_PATH = "IN_TARGET_FILE_PATH";

		public DownloadFileLauncher()
		{
			super(DownloadFileActivity.class);
		}

		public void setUrl(String url)
		{
			intent.putExtra(IN_URL, url);
		}

		public void setTargetFileName(String targetFileName)
		{
			intent.putExtra(IN_TARGET_FILE_PATH, targetFileName);
		}

	}

	/**
	 * Targets GuideDetailActivity, passing guide and point ids as long extras.
	 */
	public static class GalleryDetailLauncher extends ActivityLauncher
	{
		public static final String IN_GALLERY_GUIDE_ID = "IN_GALLERY_GUIDE_ID";

		public static final String IN_GALLERY_POINT_ID = "IN_GALLERY_POINT_ID";

		public GalleryDetailLauncher()
		{
			super(GuideDetailActivity.class);
		}

		public void setGalleryGuideId(long galleryGuideId)
		{
			intent.putExtra(IN_GALLERY_GUIDE_ID, galleryGuideId);
		}

		public void setGalleryPointId(long galleryPointId)
		{
			intent.putExtra(IN_GALLERY_POINT_ID, galleryPointId);
		}

	}

	public static class GuidePickerLauncher extends ActivityLauncher
	{
		public static final String IN_GALLERY_POINT_CODE = "IN_GALLERY_POINT_CODE";

		public static final String IN_GALLERY_CONTENT_GUID = "IN_GALLERY_CONTENT_GUID";

		public GuidePickerLauncher()
		{
			super(GuidePickerActivity.class);
		}

		public void setGalleryPointCode(String galleryPointCode)
		{
			intent.putExtra(IN_GALLERY_POINT_CODE, galleryPointCode);
		}

		/**
		 * A Long argument selects Intent.putExtra(String, Serializable), since overload resolution
		 * prefers matches without unboxing; null is accepted and the receiver must use
		 * getSerializableExtra.
		 */
		public void setGalleryContentGuid(Long galleryContentGuid)
		{
			intent.putExtra(IN_GALLERY_CONTENT_GUID, galleryContentGuid);
		}

	}

	public static class ImportActivityLauncher extends ActivityLauncher
	{

		/**
		 * Same key string as DownloadFileLauncher.IN_URL, harmless because each launcher has its
		 * own Intent.
		 */
		public static final String IN_URL = "IN_URL";

		public static final String IN_XML_NAME = "IN_XML_NAME";

		public static final String IN_DIALOG_MESSAGE = "IN_DIALOG_MESSAGE";

		public static final String IN_DIALOG_TITLE = "IN_DIALOG_TITLE";

		public static final String IN_SUPRESS_ERROR_DIALOGS = "IN_SUPRESS_ERROR_DIALOGS";

		/**
		 * Same key string as GuidePickerLauncher.IN_GALLERY_CONTENT_GUID, and likewise stored as a
		 * Serializable when set through the Long setter.
		 */
		public static final String IN_GALLERY_CONTENT_GUID = "IN_GALLERY_CONTENT_GUID";

		public static final String IN_GALLERY_POINT_GUID = "IN_GALLERY_POINT_GUID";

		public ImportActivityLauncher()
		{
			super(ImportActivity.class);
		}

		public void setUrl(String url)
		{
			intent.putExtra(IN_URL, url);
		}

		public void setXmlName(String xmlName)
		{
			intent.putExtra(IN_XML_NAME, xmlName);
		}

		public void setDialogMessage(String dialogMessage)
		{
			intent.putExtra(IN_DIALOG_MESSAGE, dialogMessage);
		}

		public void setDialogTitle(String dialogTitle)
		{
			intent.putExtra(IN_DIALOG_TITLE, dialogTitle);
		}

		public void setSupressErrorDialog(boolean supressErrorDialog)
		{
			intent.putExtra(IN_SUPRESS_ERROR_DIALOGS, supressErrorDialog);
		}

		public void setGalleryPointGuid(Long galleryPointGuid)
		{
			intent.putExtra(IN_GALLERY_POINT_GUID, galleryPointGuid);
		}

		public void setGalleryContentGuid(Long galleryContentGuid)
		{
			intent.putExtra(IN_GALLERY_CONTENT_GUID, galleryContentGuid);
		}

	}

	public static class MediaImageLauncher extends ActivityLauncher
	{

		public static final String IN_IMAGE_PATH = "IN_IMAGE_PATH";

		public MediaImageLauncher()
		{
			super(ImageViewerActivity.class);
		}

		public void setImagePath(String mediaImagePath)
		{
			intent.putExtra(IN_IMAGE_PATH, mediaImagePath);
		}

	}

	public static class GalleryPointLauncher extends ActivityLauncher
	{

		/**
		 * Same key string as GalleryDetailLauncher.IN_GALLERY_POINT_ID but sent to
		 * PointDetailActivity.
		 */
		public static final String IN_GALLERY_POINT_ID = "IN_GALLERY_POINT_ID";

		public GalleryPointLauncher()
		{
			super(PointDetailActivity.class);
		}

		public void setGalleryPointId(long galleryPointId)
		{
			intent.putExtra(IN_GALLERY_POINT_ID, galleryPointId);
		}

	}

	public static class LanguageActivityLauncher extends ActivityLauncher
	{
		public LanguageActivityLauncher()
		{
			super(LanguageActivity.class);
		}

	}

	public static class GuideListActivityLauncher extends ActivityLauncher
	{
		public static final String IN_GALLERY_CONTENT_LNG_CODE = "IN_GALLERY_CONTENT_LNG_CODE";

		public GuideListActivityLauncher()
		{
			super(GuideListActivity.class);
		}

		/**
		 * An int such as a GuideLanguage code, e.g. EN.getLngCode() gives 2.
		 */
		public void setGalleryContentLngCode(int galleryContentLngCode)
		{
			intent.putExtra(IN_GALLERY_CONTENT_LNG_CODE, galleryContentLngCode);
		}
	}

	/**
	 * Not an ActivityLauncher: it starts whatever installed app handles video URIs rather than a
	 * class of this app.
	 */
	public static class VideoPlayerLauncher
	{
		public static final int RETURN_CODE_OK = 0;

		public static final int RETURN_CODE_NO_NETWORK = 1;

		public static final int RETURN_CODE_NO_PLAYER = 2;

		protected final Intent intent = new Intent();

		/**
		 * Call setUrl first, because call sets only the action, and the URI and video type set
		 * there are what the resolver matches against.
		 */
		public int call(Context context)
		{
			int result = RETURN_CODE_OK;

			// Offline, nothing is resolved or started and 1 is returned.
			if (!GuideUtils.checkConnection(context))
			{
				result = RETURN_CODE_NO_NETWORK;
			}
			else
			{
				intent.setAction(Intent.ACTION_VIEW);

				// check whether player is installed
				PackageManager packageManager = context.getPackageManager();
				// With flags 0 this lists every activity able to view the URI with its video type;
				// an empty list returns 2 and starts nothing.
				List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
				if (list.isEmpty())
				{
					result = RETURN_CODE_NO_PLAYER;
				}
				else {
					context.startActivity(intent);
				}
			}
			
			return result;
		}

		public void setUrl(String url)
		{
			intent.setDataAndType(Uri.parse(url), "video/*");
		}
	}
}
