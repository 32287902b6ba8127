/*
 * Supplies a running action with the HTTP client, Android context and guide database it may use.
 */
package cz.valvatec.action;

import android.content.Context;

import cz.valvatec.db.GuideDB;

import org.taltevik.ImporterHttpClient;

public interface ActionExecutionContext {
    ImporterHttpClient getHttpClient();
    Context getAndroidContext();
    GuideDB getGuideDB();
}
