/*
 * Builds the session's only DAO from a copy of the master's config, gives that copy the requested
 * identity scope, and registers the DAO so the base session can route LTPushMessageEntity
 * operations to it.
 */
package com.jaldezo.ltfbapush.main.greendao;

import com.jaldezo.ltfbapush.main.dbcache.LTPushMessageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the push cache (greenDAO 3 form): holds the DAO of each entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lTPushMessageEntityDaoConfig;

    private final LTPushMessageEntityDao lTPushMessageEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives each session its own identity cache instead of the shared one in the
        // master's map. If DaoMaster had not registered the class, get would return null and this
        // line would throw.
        lTPushMessageEntityDaoConfig = daoConfigMap.get(LTPushMessageEntityDao.class).clone();
        lTPushMessageEntityDaoConfig.initIdentityScope(type);

        lTPushMessageEntityDao = new LTPushMessageEntityDao(lTPushMessageEntityDaoConfig, this);

        registerDao(LTPushMessageEntity.class, lTPushMessageEntityDao);
    }

    public void clear() {
        // Empties only this session's identity cache; rows in the database stay.
        lTPushMessageEntityDaoConfig.clearIdentityScope();
    }

    public LTPushMessageEntityDao getLTPushMessageEntityDao() {
        return lTPushMessageEntityDao;
    }
}
