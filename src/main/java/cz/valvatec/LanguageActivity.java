/*
 * Lets the user choose Czech or English, then starts an import for that language and moves on to
 * the guide list once the import succeeds. A button click looks up any stored gallery content for
 * the chosen language and picks that language's content URL from the preferences. It then starts
 * the import activity for a result, passing the stored guid, which may be null. When the import
 * returns OK, the guide list activity opens with the language code, and this activity finishes.
 */
package cz.valvatec;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.inject.Inject;

import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.entity.GalleryContent;
import cz.valvatec.entity.GalleryContentDao;
import cz.valvatec.utils.ActivityLauncher;
import cz.valvatec.utils.GuideLanguage;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;

import de.greenrobot.dao.query.QueryBuilder;

import org.taltevik.utils.IOUtils;

import roboguice.activity.RoboActivity;

/**
 * Initial activity - handles language selection
 *
 */
public class LanguageActivity extends RoboActivity {

	private static final String TAG = "LanguageActivity";
	private static final String INTENT_DATA_GALLERY_CONTENT_LANG = "INTENT_DATA_GALLERY_CONTENT_LANG";
	private static final int REQUEST_CODE_IMPORT = 1;
	
	private ImageButton btnCzech;
	private ImageButton btnEnglish;
	@Inject
	private GuidePreferences settings;
	@Inject
	private GuideDB guideDB;
	
	private DaoSession daoSession;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns off the transition animation when this activity opens.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_layout);
		loadViews();	
		// The session must exist before either button can be clicked, because downloadData queries
		// through it.
		daoSession = guideDB.newSession();
		btnCzech.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadData(GuideLanguage.CZ);
			}
		});	
		btnEnglish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				downloadData(GuideLanguage.EN);
			}
		});
	}
	
	private void loadViews() {
		btnCzech = (ImageButton) findViewById(R.id.btnCzech);
		btnEnglish = (ImageButton) findViewById(R.id.btnEnglish);
	}
	
	private void downloadData(GuideLanguage lang) {
		QueryBuilder<GalleryContent> builder = daoSession
				.queryBuilder(GalleryContent.class);
		builder.where(GalleryContentDao.Properties.Language.eq(lang
				.getLngCode()));
		// Returns null when no row matches this language, which the guid lookup below handles.
		GalleryContent galleryContent = builder.unique();
		String initUrl;
		// Any language other than CZ falls back to the English content URL.
		if (GuideLanguage.CZ == lang) {
			initUrl = settings.getCzechContentUrl();
		} else {
			initUrl = settings.getEnglishContentUrl();
		}
		// A null guid means no content for this language has been stored yet.
		Long l = galleryContent == null ? null : galleryContent.getGuid();
		ActivityLauncher.ImportActivityLauncher launcher = new ActivityLauncher.ImportActivityLauncher();
		launcher.setUrl(initUrl);
		launcher.setXmlName(GuideUtils.OVERALL_UPDATE_XML_FILENAME);
		launcher.setGalleryContentGuid(l);
		// Sends the language code under the same key that onActivityResult reads back.
		launcher.add(INTENT_DATA_GALLERY_CONTENT_LANG, lang.getLngCode());
		launcher.callForResult(this, REQUEST_CODE_IMPORT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CODE_IMPORT:
			if (resultCode == RESULT_OK) {				
				ActivityLauncher.GuideListActivityLauncher launcher = new ActivityLauncher.GuideListActivityLauncher();
				// Reads the language code from the result intent, or -1 if the extra is absent.
				launcher.setGalleryContentLngCode(intent.getIntExtra(INTENT_DATA_GALLERY_CONTENT_LANG, -1));
				launcher.call(this);	
				// Finishing removes this screen from the back stack, so Back from the guide list
				// does not return here.
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes the app data directory, empties the database and clears the stored preferences.
	 */
	@SuppressLint("ShowToast")
	private void resetApplication() {
		Log.i(TAG, "Clearring all directories");
		IOUtils.deleteDir(GuideUtils.getAppDataDirectory());
		Log.i(TAG, "Clearing the database");
		guideDB.cleanDB();
		settings.clear();	
		Toast.makeText(this, "Data aplikace smazana", Toast.LENGTH_SHORT);		
	}
}
