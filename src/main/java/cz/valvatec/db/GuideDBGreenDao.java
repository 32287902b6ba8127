/*
 * Opens the app's SQLite database once through a migrating open helper and hands out greenDAO
 * sessions over that single connection. Construction creates or upgrades the schema; a failed
 * 3-to-4 upgrade rebuilds all tables and resets the initialized preference, and cleanDB empties
 * every table's rows.
 */
package cz.valvatec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import cz.valvatec.entity.DaoMaster;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.utils.GuidePreferencesImpl;

/**
 * Default implementation of local database handler class used by GAsk.
 * 
 */
@Singleton
public class GuideDBGreenDao implements GuideDB {

    private DaoMaster daoMaster;

    private SQLiteDatabase db;

    /**
     * Migrating helper: unlike DaoMaster.DevOpenHelper, it tries to keep stored data by altering
     * tables in place.
     */
    public static class ProductionOpenHelper extends DaoMaster.OpenHelper {

        private static final int FIRST_SCHEMA = 3;

        private static final int SECOND_SCHEMA = 4;

        private final Context context;

        public ProductionOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
            this.context = context;

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);

            // Only an upgrade from version 3 straight to 4 changes anything here; any other
            // version pair leaves the schema as it is.
            switch (oldVersion) {

                case FIRST_SCHEMA: {
                    if (newVersion == SECOND_SCHEMA) {
                        // The four ALTERs add the columns schema 4 expects; if any one throws, the
                        // fallback rebuilds every table instead.
                        try {
                            db.execSQL("ALTER TABLE 'GALLERY_POINT' ADD 'LATITUDE' REAL");
                            db.execSQL("ALTER TABLE 'GALLERY_POINT' ADD 'LONGITUDE' REAL");
                            db.execSQL("ALTER TABLE 'GALLERY_POINT' ADD 'MARKER_TEXT' TEXT");
                            db.execSQL("ALTER TABLE 'SETTINGS' ADD 'ONLINE_MAP_GUIDE' INTEGER");
                        } catch (Exception e) {
                            Log.i("greenDAO", "Migration failure!!!", e);
                            migrationFallback(db);
                        }

                        break;
                    }

                }

            }

        }

        /**
         * Discards all stored data: drops and recreates every table, then marks the app
         * uninitialized in preferences so that flag matches the emptied database.
         */
        private void migrationFallback(SQLiteDatabase db) {
            Log.i("greenDAO", "use Fall Back Solution :(");
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, true);

            GuidePreferencesImpl pref = new GuidePreferencesImpl();
            pref.setContext(this.context);
            pref.setApplicationInitialized(false);
        }

    }

    @Inject
    public GuideDBGreenDao(Context context) {
        DaoMaster.OpenHelper helper = new ProductionOpenHelper(context, "gask-db", null);
        db = helper.getWritableDatabase();

        daoMaster = new DaoMaster(db);

    }

    @Override
    public SQLiteDatabase getDatabase() {
        return db;
    }

    @Override
    public DaoSession newSession() {
        return daoMaster.newSession();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanDB() {

        // Deletes rows, not tables, emptying the two combined-name link tables first; it uses its
        // own session, so entities cached in other sessions' identity scopes stay.
        DaoSession session = daoMaster.newSession();

        session.getGalleryPointMediaCardDao().deleteAll();
        session.getGalleryGuideGalleryPointDao().deleteAll();
        session.getMediaCardDao().deleteAll();
        session.getGalleryPointDao().deleteAll();
        session.getGalleryGuideDao().deleteAll();
        session.getGalleryContentDao().deleteAll();
        session.getSettingsDao().deleteAll();
    }

}
