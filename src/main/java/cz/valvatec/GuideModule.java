/*
 * Binds the app's interfaces to their implementations for RoboGuice, so every @Inject field of one
 * of these types receives the bound class. It also binds the preferences file name as a constant
 * marked with SharedPreferencesName, which RoboGuice uses when it provides SharedPreferences.
 */
package cz.valvatec;

import cz.valvatec.action.ActionManager;
import cz.valvatec.action.ActionManagerImpl;
import cz.valvatec.db.GuideDB;
import cz.valvatec.db.GuideDBGreenDao;
import cz.valvatec.importer.GuideHttpInterceptor;
import cz.valvatec.importer.HttpInterceptor;
import cz.valvatec.importer.SingleThreadHttpClient;
import cz.valvatec.qr.GuideQRCodeInterceptor;
import cz.valvatec.qr.QRCodeInterceptor;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuidePreferencesImpl;
import cz.valvatec.utils.GuideUtils;

import org.taltevik.ImporterHttpClient;

import roboguice.config.AbstractAndroidModule;
import roboguice.inject.SharedPreferencesName;

public class GuideModule extends AbstractAndroidModule {

	@SuppressWarnings("deprecation")
	@Override
	protected void configure() {
		// bind interfaces
		bind( ActionManager.class    ).to( ActionManagerImpl.class       );
		bind( ImporterHttpClient.class ).to( SingleThreadHttpClient.class );
		bind( GuideDB.class        ).to( GuideDBGreenDao.class       );
		bind( GuidePreferences.class ).to( GuidePreferencesImpl.class    );
		bind( HttpInterceptor.class  ).to( GuideHttpInterceptor.class    );
		// GuideListActivity passes each scanned code that is not a debug code to this interceptor.
		bind( QRCodeInterceptor.class ).to( GuideQRCodeInterceptor.class );

		// bind shared preferences name
		bindConstant()
			.annotatedWith( SharedPreferencesName.class )
			.to( GuideUtils.PREFERENCES_FILE_NAME );
	}

}
