/*
 * Holds one DAO per entity type for a single database session and registers each one under its
 * entity class, so the base session can route generic calls to it. For each DAO the constructor
 * clones the config from the map, gives the clone an identity scope of the requested type, builds
 * the DAO on that clone with this session, and then registers it. The clones keep identity caches
 * private to this session. clear() empties all eight of them without touching the database.
 */
package cn.bridaren.shuidi.greenDao.gen;

import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.entity.StickerTemplateBo;
import cn.bridaren.shuidi.entity.UpdateBo;
import cn.bridaren.shuidi.entity.other.AgeTimeBo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the configs. Each DAO below is built on one of them and uses
     * its identity scope.
     */
    private final DaoConfig groupBoDaoConfig;
    private final DaoConfig ageTimeBoDaoConfig;
    private final DaoConfig albumBoDaoConfig;
    private final DaoConfig albumTemplateBoDaoConfig;
    private final DaoConfig updateBoDaoConfig;
    private final DaoConfig stickerTemplateBoDaoConfig;
    private final DaoConfig noteBoDaoConfig;
    private final DaoConfig stickerBoDaoConfig;

    private final GroupBoDao groupBoDao;
    private final AgeTimeBoDao ageTimeBoDao;
    private final AlbumBoDao albumBoDao;
    private final AlbumTemplateBoDao albumTemplateBoDao;
    private final UpdateBoDao updateBoDao;
    private final StickerTemplateBoDao stickerTemplateBoDao;
    private final NoteBoDao noteBoDao;
    private final StickerBoDao stickerBoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for every DAO class used here, or get returns null and clone
        // throws. Cloning keeps this session's identity scope apart from other sessions built from
        // the same map.
        groupBoDaoConfig = daoConfigMap.get(GroupBoDao.class).clone();
        // The scope type chosen here decides whether loaded entities are cached by key within this
        // session.
        groupBoDaoConfig.initIdentityScope(type);

        ageTimeBoDaoConfig = daoConfigMap.get(AgeTimeBoDao.class).clone();
        ageTimeBoDaoConfig.initIdentityScope(type);

        albumBoDaoConfig = daoConfigMap.get(AlbumBoDao.class).clone();
        albumBoDaoConfig.initIdentityScope(type);

        albumTemplateBoDaoConfig = daoConfigMap.get(AlbumTemplateBoDao.class).clone();
        albumTemplateBoDaoConfig.initIdentityScope(type);

        updateBoDaoConfig = daoConfigMap.get(UpdateBoDao.class).clone();
        updateBoDaoConfig.initIdentityScope(type);

        stickerTemplateBoDaoConfig = daoConfigMap.get(StickerTemplateBoDao.class).clone();
        stickerTemplateBoDaoConfig.initIdentityScope(type);

        noteBoDaoConfig = daoConfigMap.get(NoteBoDao.class).clone();
        noteBoDaoConfig.initIdentityScope(type);

        stickerBoDaoConfig = daoConfigMap.get(StickerBoDao.class).clone();
        stickerBoDaoConfig.initIdentityScope(type);

        // All eight configs are initialised before this point, so each DAO starts with its scope
        // in place. Passing this gives the DAO a link back to the session.
        groupBoDao = new GroupBoDao(groupBoDaoConfig, this);
        ageTimeBoDao = new AgeTimeBoDao(ageTimeBoDaoConfig, this);
        albumBoDao = new AlbumBoDao(albumBoDaoConfig, this);
        albumTemplateBoDao = new AlbumTemplateBoDao(albumTemplateBoDaoConfig, this);
        updateBoDao = new UpdateBoDao(updateBoDaoConfig, this);
        stickerTemplateBoDao = new StickerTemplateBoDao(stickerTemplateBoDaoConfig, this);
        noteBoDao = new NoteBoDao(noteBoDaoConfig, this);
        stickerBoDao = new StickerBoDao(stickerBoDaoConfig, this);

        // Registration keys each DAO by entity class, which is how the base session's entity-typed
        // methods find the DAO for an object they receive.
        registerDao(GroupBo.class, groupBoDao);
        registerDao(AgeTimeBo.class, ageTimeBoDao);
        registerDao(AlbumBo.class, albumBoDao);
        registerDao(AlbumTemplateBo.class, albumTemplateBoDao);
        registerDao(UpdateBo.class, updateBoDao);
        registerDao(StickerTemplateBo.class, stickerTemplateBoDao);
        registerDao(NoteBo.class, noteBoDao);
        registerDao(StickerBo.class, stickerBoDao);
    }
    
    /**
     * Empties each identity scope so later loads build fresh objects from the database instead of
     * returning cached ones. Stored rows are unchanged.
     */
    public void clear() {
        groupBoDaoConfig.clearIdentityScope();
        ageTimeBoDaoConfig.clearIdentityScope();
        albumBoDaoConfig.clearIdentityScope();
        albumTemplateBoDaoConfig.clearIdentityScope();
        updateBoDaoConfig.clearIdentityScope();
        stickerTemplateBoDaoConfig.clearIdentityScope();
        noteBoDaoConfig.clearIdentityScope();
        stickerBoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public GroupBoDao getGroupBoDao() {
        return groupBoDao;
    }

    public AgeTimeBoDao getAgeTimeBoDao() {
        return ageTimeBoDao;
    }

    public AlbumBoDao getAlbumBoDao() {
        return albumBoDao;
    }

    public AlbumTemplateBoDao getAlbumTemplateBoDao() {
        return albumTemplateBoDao;
    }

    public UpdateBoDao getUpdateBoDao() {
        return updateBoDao;
    }

    public StickerTemplateBoDao getStickerTemplateBoDao() {
        return stickerTemplateBoDao;
    }

    public NoteBoDao getNoteBoDao() {
        return noteBoDao;
    }

    public StickerBoDao getStickerBoDao() {
        return stickerBoDao;
    }

}
