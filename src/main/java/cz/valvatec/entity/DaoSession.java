/*
 * Holds one set of DAOs bound to a single database connection and identity scope. The constructor
 * clones each DaoConfig from the master's map, gives each clone its own identity scope, builds the
 * DAO on it and registers the DAO under its entity class; clear empties those scopes. Sessions
 * made from the same DaoMaster share the connection but not their cached entities.
 */
package cz.valvatec.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; their identity scopes hold this session's cached entities and are what
     * clear empties.
     */
    private final DaoConfig settingsDaoConfig;

    private final DaoConfig galleryContentDaoConfig;

    private final DaoConfig galleryGuideDaoConfig;

    private final DaoConfig galleryPointDaoConfig;

    private final DaoConfig galleryGuideGalleryPointDaoConfig;

    private final DaoConfig mediaCardDaoConfig;

    private final DaoConfig galleryPointMediaCardDaoConfig;

    /**
     * Created once per session and returned by the getters, so repeated calls give the same DAO.
     */
    private final SettingsDao settingsDao;

    private final GalleryContentDao galleryContentDao;

    private final GalleryGuideDao galleryGuideDao;

    private final GalleryPointDao galleryPointDao;

    private final GalleryGuideGalleryPointDao galleryGuideGalleryPointDao;

    private final MediaCardDao mediaCardDao;

    private final GalleryPointMediaCardDao galleryPointMediaCardDao;

    /**
     * daoConfigMap must contain all seven DAO classes, as DaoMaster's constructor registers them;
     * a missing one gives null from get, and the clone call then throws.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next out of the master's shared config, so each
        // session caches separately.
        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        galleryContentDaoConfig = daoConfigMap.get(GalleryContentDao.class).clone();
        galleryContentDaoConfig.initIdentityScope(type);

        galleryGuideDaoConfig = daoConfigMap.get(GalleryGuideDao.class).clone();
        galleryGuideDaoConfig.initIdentityScope(type);

        galleryPointDaoConfig = daoConfigMap.get(GalleryPointDao.class).clone();
        galleryPointDaoConfig.initIdentityScope(type);

        galleryGuideGalleryPointDaoConfig = daoConfigMap.get(GalleryGuideGalleryPointDao.class).clone();
        galleryGuideGalleryPointDaoConfig.initIdentityScope(type);

        mediaCardDaoConfig = daoConfigMap.get(MediaCardDao.class).clone();
        mediaCardDaoConfig.initIdentityScope(type);

        galleryPointMediaCardDaoConfig = daoConfigMap.get(GalleryPointMediaCardDao.class).clone();
        galleryPointMediaCardDaoConfig.initIdentityScope(type);

        // Each DAO gets this session, the one that entities such as GalleryGuide use to reach
        // other DAOs when resolving relations.
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        galleryContentDao = new GalleryContentDao(galleryContentDaoConfig, this);
        galleryGuideDao = new GalleryGuideDao(galleryGuideDaoConfig, this);
        galleryPointDao = new GalleryPointDao(galleryPointDaoConfig, this);
        galleryGuideGalleryPointDao = new GalleryGuideGalleryPointDao(galleryGuideGalleryPointDaoConfig, this);
        mediaCardDao = new MediaCardDao(mediaCardDaoConfig, this);
        galleryPointMediaCardDao = new GalleryPointMediaCardDao(galleryPointMediaCardDaoConfig, this);

        // Maps entity classes to DAOs so the session's generic entity methods can pick the right
        // DAO for an object.
        registerDao(Settings.class, settingsDao);
        registerDao(GalleryContent.class, galleryContentDao);
        registerDao(GalleryGuide.class, galleryGuideDao);
        registerDao(GalleryPoint.class, galleryPointDao);
        registerDao(GalleryGuideGalleryPoint.class, galleryGuideGalleryPointDao);
        registerDao(MediaCard.class, mediaCardDao);
        registerDao(GalleryPointMediaCard.class, galleryPointMediaCardDao);
    }

    /**
     * Drops cached entities so later loads read the database again; entity objects already handed
     * out are left as they are.
     */
    public void clear() {
        settingsDaoConfig.getIdentityScope().clear();
        galleryContentDaoConfig.getIdentityScope().clear();
        galleryGuideDaoConfig.getIdentityScope().clear();
        galleryPointDaoConfig.getIdentityScope().clear();
        galleryGuideGalleryPointDaoConfig.getIdentityScope().clear();
        mediaCardDaoConfig.getIdentityScope().clear();
        galleryPointMediaCardDaoConfig.getIdentityScope().clear();
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public GalleryContentDao getGalleryContentDao() {
        return galleryContentDao;
    }

    public GalleryGuideDao getGalleryGuideDao() {
        return galleryGuideDao;
    }

    public GalleryPointDao getGalleryPointDao() {
        return galleryPointDao;
    }

    public GalleryGuideGalleryPointDao getGalleryGuideGalleryPointDao() {
        return galleryGuideGalleryPointDao;
    }

    public MediaCardDao getMediaCardDao() {
        return mediaCardDao;
    }

    public GalleryPointMediaCardDao getGalleryPointMediaCardDao() {
        return galleryPointMediaCardDao;
    }

}
