/*
 * Clicks each language button of LanguageActivity and checks the ImportActivity intent it starts.
 * It then feeds that same intent back first as a cancelled result and then as a successful one.
 * GalleryContent rows 1001 and 2001 are inserted first. Each row of the languages table holds the
 * button id, the URL string resource, the expected content guid and the language code the guide
 * list must receive.
 */
package cz.valvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.GalleryContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a language: each language button imports its content and, on success only, opens the guide list. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

	@Test
	public void languageButtonImportsContentAndOpensGuideList() {
		GuideDB db = SampleContent.inject(GuideDB.class);
		db.newSession().getGalleryContentDao().insert(new GalleryContent(1001L, "1", 1));
		db.newSession().getGalleryContentDao().insert(new GalleryContent(2001L, "1", 2));
		Object[][] languages = { { R.id.btnCzech, R.string.initCzechContentUrl, 1001L, 1 },
				{ R.id.btnEnglish, R.string.initEnglishContentUrl, 2001L, 2 } };
		// A fresh activity is built per language, since the successful result finishes the
		// previous one.
		for (Object[] language : languages) {
			LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
			activity.findViewById((Integer) language[0]).performClick();

			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(ImportActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(activity.getString((Integer) language[1]), intent.getStringExtra("IN_URL"));
			assertEquals("main.xml", intent.getStringExtra("IN_XML_NAME"));
			assertEquals(language[2], intent.getSerializableExtra("IN_GALLERY_CONTENT_GUID"));

			// started for result (receiveResult needs that); ImportActivity echoes its intent as its result
			shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, intent);
			// A cancelled import leaves the activity open and starts nothing.
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertFalse(activity.isFinishing());

			shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent);
			Intent list = shadowOf(activity).getNextStartedActivity();
			assertEquals(GuideListActivity.class.getName(), list.getComponent().getClassName());
			// The code is 1 for 1001 and 2 for 2001, the same value as the last constructor
			// argument of the row inserted for that guid.
			assertEquals(language[3], list.getIntExtra("IN_GALLERY_CONTENT_LNG_CODE", -1));
			assertTrue(activity.isFinishing());
		}
	}
}
