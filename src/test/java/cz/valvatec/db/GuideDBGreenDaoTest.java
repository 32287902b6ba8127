/*
 * Tests GuideDB, taken from the app's injector, on a database file prepared beforehand or on rows
 * inserted through its DAOs. schema3 writes gask-db at version 3 with reduced GALLERY_POINT and
 * SETTINGS tables, so the first inject opens it and runs the upgrade. schema3's argument decides
 * whether the upgrade succeeds or falls back to rebuilding the tables. fill inserts related rows
 * with their sort values out of order, so the relation getters must sort them to pass.
 */
package cz.valvatec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cz.valvatec.SampleContent;
import cz.valvatec.entity.DaoMaster;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.entity.GalleryContent;
import cz.valvatec.entity.GalleryGuide;
import cz.valvatec.entity.GalleryGuideGalleryPoint;
import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.entity.GalleryPointMediaCard;
import cz.valvatec.entity.MediaCard;
import cz.valvatec.entity.Settings;
import cz.valvatec.utils.GuidePreferencesImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.dao.AbstractDao;

/** GuideDBGreenDao: the schema 3 -> 4 upgrade and its fallback, the relations the screens read, cleanDB. */
@RunWith(RobolectricTestRunner.class)
public class GuideDBGreenDaoTest {

	/** Writes a schema-3 "gask-db" (GALLERY_POINT and SETTINGS without the schema-4 columns) with a few rows. */
	private static void schema3(String settingsExtra) {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("gask-db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// All current tables are created first, then the two changed ones are replaced by their
		// schema-3 form. Passing false omits IF NOT EXISTS, which a fresh file does not need.
		DaoMaster.createAllTables(db, false);
		db.execSQL("DROP TABLE GALLERY_POINT");
		db.execSQL("DROP TABLE SETTINGS");
		db.execSQL("CREATE TABLE GALLERY_POINT (GUID INTEGER PRIMARY KEY, VERSION TEXT, DELETED INTEGER, CODE TEXT,"
				+ " TITLE TEXT, ARTIST TEXT, SHORT_TEXT TEXT, PEREX TEXT, THUMBNAIL_PATH TEXT, MEDIA_CARDS_DEFINITION_URL TEXT)");
		// settingsExtra goes inside the column list. An empty string keeps schema 3, while ",
		// ONLINE_MAP_GUIDE INTEGER" makes the column the upgrade adds already present.
		db.execSQL("CREATE TABLE SETTINGS (GUID INTEGER PRIMARY KEY, VERSION TEXT" + settingsExtra + ")");
		db.execSQL("INSERT INTO GALLERY_POINT (GUID, CODE, TITLE, ARTIST) VALUES (7, 'A7', 'Mona', 'Leo')");
		db.execSQL("INSERT INTO SETTINGS (GUID, VERSION) VALUES (1, 's1')");
		db.execSQL("INSERT INTO GALLERY_CONTENT (GUID, VERSION, LANGUAGE) VALUES (5, 'c5', 2)");
		// Version 3 is what makes opening the file run the upgrade.
		db.setVersion(3);
		db.close();
	}

	@Test
	public void upgradeFromSchema3KeepsRowsAndAddsColumns() {
		schema3("");
		GuideDB guideDB = SampleContent.inject(GuideDB.class);
		DaoSession session = guideDB.newSession();
		GalleryPoint point = session.getGalleryPointDao().load(7L);
		// Old columns keep their values, and the new latitude column starts null.
		assertEquals(Arrays.asList("A7", "Mona", "Leo"), Arrays.asList(point.getCode(), point.getTitle(), point.getArtist()));
		assertNull(point.getLatitude());
		assertEquals("c5", session.getGalleryContentDao().load(5L).getVersion());
		assertEquals(2, (int) session.getGalleryContentDao().load(5L).getLanguage());
		point.setLatitude(50.08);
		point.setLongitude(14.42);
		point.setMarkerText("M");
		session.getGalleryPointDao().update(point);
		Settings settings = session.getSettingsDao().load(1L);
		settings.setOnlineMapGuide(1);
		session.getSettingsDao().update(settings);

		// A new session has its own empty identity scope, so these loads read the rows back from
		// the tables instead of reusing the objects above.
		DaoSession fresh = guideDB.newSession();
		point = fresh.getGalleryPointDao().load(7L);
		assertEquals(Arrays.asList(50.08, 14.42), Arrays.asList(point.getLatitude(), point.getLongitude()));
		assertEquals(Arrays.asList("M", "Mona"), Arrays.asList(point.getMarkerText(), point.getTitle()));
		settings = fresh.getSettingsDao().load(1L);
		assertEquals("s1", settings.getVersion());
		assertEquals(1, (int) settings.getOnlineMapGuide());
	}

	@Test
	public void failedUpgradeStepRebuildsTablesAndClearsInitialized() {
		schema3(", ONLINE_MAP_GUIDE INTEGER");
		// set before the first inject: the injector (Stage.PRODUCTION) builds GuideDBGreenDao with the others
		GuidePreferencesImpl preferences = new GuidePreferencesImpl();
		preferences.setContext(RuntimeEnvironment.getApplication());
		// Written before the first inject, so the fallback can be seen clearing it.
		preferences.setApplicationInitialized(true);
		GuideDB guideDB = SampleContent.inject(GuideDB.class);

		assertFalse(preferences.isApplicationInitialized());
		DaoSession session = guideDB.newSession();
		// The rebuilt tables are empty, so the schema-3 rows are gone.
		assertEquals(0, session.getGalleryPointDao().count() + session.getSettingsDao().count()
				+ session.getGalleryContentDao().count());
		// Inserting values for latitude, longitude and marker text shows the rebuilt tables have
		// the schema-4 columns.
		session.getGalleryPointDao().insert(new GalleryPoint(8L, "v", false, "B8", "T", null, null, null, null, null, 1.5, 2.5, "X"));
		session.getSettingsDao().insert(new Settings(2L, "s2", 1));
		GalleryPoint point = guideDB.newSession().getGalleryPointDao().load(8L);
		assertEquals(Arrays.asList(1.5, 2.5), Arrays.asList(point.getLatitude(), point.getLongitude()));
		assertEquals(1, (int) guideDB.newSession().getSettingsDao().load(2L).getOnlineMapGuide());
	}

	/** Content 1 with guides 11..13, guide 14 in content 2, points 21 and 22, cards 31..33, all out of sort order. */
	private static void fill(DaoSession s) {
		s.getGalleryContentDao().insert(new GalleryContent(1L, "c", 1));
		s.getGalleryContentDao().insert(new GalleryContent(2L, "c", 1));
		// Each row is a guide guid, a content guid and a sort value. Guide 14 is in content 2, so
		// content 1 lists 12 (0), 13 (1), 11 (2).
		int[][] guides = { { 11, 1, 2 }, { 12, 1, 0 }, { 13, 1, 1 }, { 14, 2, -1 } };
		for (int[] g : guides) {
			s.getGalleryGuideDao().insert(new GalleryGuide((long) g[0], "v", 0, false, (long) g[1], "G" + g[0], null, null, 0, g[2], false));
		}
		for (long p = 21; p <= 22; p++) {
			s.getGalleryPointDao().insert(new GalleryPoint(p, "v", false, "P" + p, "T", null, null, null, null, null, null, null, null));
		}
		// Guide 11 links point 21 at 3 and point 22 at 1, so 22 comes first; link 43 also puts
		// point 21 in guide 12.
		s.getGalleryGuideGalleryPointDao().insert(new GalleryGuideGalleryPoint(41L, "v", false, 11L, 21L, 3));
		s.getGalleryGuideGalleryPointDao().insert(new GalleryGuideGalleryPoint(42L, "v", false, 11L, 22L, 1));
		s.getGalleryGuideGalleryPointDao().insert(new GalleryGuideGalleryPoint(43L, "v", false, 12L, 21L, 0));
		// Each row is a card guid and its order on point 21. Link guids are card guid + 20 (51 to
		// 53), and the expected order is 32 (0), 33 (1), 31 (2).
		int[][] cards = { { 31, 2 }, { 32, 0 }, { 33, 1 } };
		for (int[] c : cards) {
			s.getMediaCardDao().insert(new MediaCard((long) c[0], "v", false, "M" + c[0], 0L, 1, false, "t", null, null));
			s.getGalleryPointMediaCardDao().insert(new GalleryPointMediaCard(c[0] + 20L, "v", false, 21L, (long) c[0], c[1]));
		}
		// Card 31 is linked to point 22 as well; point 21's list must still hold only its own
		// three links.
		s.getGalleryPointMediaCardDao().insert(new GalleryPointMediaCard(60L, "v", false, 22L, 31L, -1));
	}

	@Test
	public void relationsComeBackInSortOrder() {
		GuideDB guideDB = SampleContent.inject(GuideDB.class);
		fill(guideDB.newSession());
		DaoSession s = guideDB.newSession();

		List<Long> guides = s.getGalleryContentDao().load(1L).getGalleryGuides().stream().map(GalleryGuide::getGuid)
				.collect(Collectors.toList());
		assertEquals(Arrays.asList(12L, 13L, 11L), guides);
		List<String> points = s.getGalleryGuideDao().load(11L).getGalleryGuideGalleryPoints().stream()
				.map(l -> l.getGalleryPoint().getCode()).collect(Collectors.toList());
		assertEquals(Arrays.asList("P22", "P21"), points);
		GalleryPoint point = s.getGalleryPointDao().load(21L);
		List<String> cards = point.getGalleryPointMediaCards().stream().map(l -> l.getMediaCard().getTitle())
				.collect(Collectors.toList());
		assertEquals(Arrays.asList("M32", "M33", "M31"), cards);
		TreeSet<String> pointGuides = point.getGalleryPointGalleryGuides().stream()
				.map(l -> l.getGalleryGuide().getTitle()).collect(Collectors.toCollection(TreeSet::new));
		// Compared as sets, so no order is asserted for a point's guides.
		assertEquals(new TreeSet<>(Arrays.asList("G11", "G12")), pointGuides);
	}

	@Test
	public void cleanDBEmptiesEveryTable() {
		GuideDB guideDB = SampleContent.inject(GuideDB.class);
		DaoSession s = guideDB.newSession();
		fill(s);
		s.getSettingsDao().insert(new Settings(1L, "s", 1));
		// Cleans through GuideDB while session s is still open; the count calls query each table.
		guideDB.cleanDB();
		for (AbstractDao<?, ?> dao : Arrays.<AbstractDao<?, ?>>asList(s.getSettingsDao(), s.getGalleryContentDao(),
				s.getGalleryGuideDao(), s.getGalleryPointDao(), s.getGalleryGuideGalleryPointDao(), s.getMediaCardDao(),
				s.getGalleryPointMediaCardDao())) {
			// The table name as the message identifies any table that kept rows.
			assertEquals(dao.getTablename(), 0, dao.count());
		}
	}
}
