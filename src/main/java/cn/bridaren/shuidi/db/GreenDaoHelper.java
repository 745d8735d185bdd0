/*
 * Keeps one lazily opened greenDAO session for the logged-in user's database file and lets it be
 * closed. After a close, the next request opens the file of whoever is logged in then. Every
 * method is synchronized, so opening and closing never interleave.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.greenDao.gen.DaoMaster;
import cn.bridaren.shuidi.greenDao.gen.DaoSession;
import cn.bridaren.shuidi.ui.account.UserInfoManager;

/**
 * greenDAO 数据库：每个登录用户一个库 (用户id.db)，退出登录时关闭
 */
public class GreenDaoHelper {

    private static GreenDaoHelper instance;

    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    public static synchronized GreenDaoHelper getInstance() {
        if (instance == null) {
            instance = new GreenDaoHelper();
        }
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            BaseApplication context = BaseApplication.getInstances();
            // With a logged-in user id of 42 the file is 42.db; the id is read only when the
            // session is first opened, so a user switch needs closeDaTaBase first.
            String dbName = UserInfoManager.getLoginedUserId(context) + ".db";
            helper = new DaoMaster.DevOpenHelper(context, dbName, null);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized void closeDaTaBase() {
        if (daoSession != null) {
            // The session's cached entities are cleared before the helper closes the connection,
            // and both fields are nulled so getDaoSession opens afresh.
            daoSession.clear();
            daoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
