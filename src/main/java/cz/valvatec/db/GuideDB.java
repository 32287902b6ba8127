/*
 * Contract: raw database handle, fresh DAO sessions, and row wiping.
 */
package cz.valvatec.db;

import android.database.sqlite.SQLiteDatabase;

import cz.valvatec.entity.DaoSession;

public interface GuideDB {

    void cleanDB();

    SQLiteDatabase getDatabase();

    DaoSession newSession();

}
