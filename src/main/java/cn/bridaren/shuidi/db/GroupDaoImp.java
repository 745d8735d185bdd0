/*
 * Persists GroupBo rows through the shared greenDAO session, and reads them one at a time by Gno
 * or as pages ordered by When, newest first.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.greenDao.gen.GroupBoDao;

import java.util.List;

public class GroupDaoImp extends BaseDaoImp<NoteBo> {

    public static void insertData(GroupBo bean) {
        GreenDaoHelper.getInstance().getDaoSession().getGroupBoDao().insertOrReplace(bean);
    }

    /**
     * Upserts the entire list within one transaction.
     */
    public static void insertAllData(List<GroupBo> bean) {
        GreenDaoHelper.getInstance().getDaoSession().getGroupBoDao().insertOrReplaceInTx(bean);
    }

    public static void deleteData(GroupBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getGroupBoDao().delete(bo);
    }



    /**
     * Looks groups up by Gno, not by primary key; returns null if none match, and unique() throws
     * if several share the gno.
     */
    public static GroupBo queryDataByGno(long gno) {
        return GreenDaoHelper.getInstance().getDaoSession().getGroupBoDao().queryBuilder()
                .where(GroupBoDao.Properties.Gno.eq(gno))
                .build().unique();
    }



    /**
     * offset is a row count, not a page number. With offset=20 and limit=10, the rows sorted by
     * When descending yield the 21st to 30th.
     */
    public static List<GroupBo> queryDatasLimit(int offset, int limit) {
        return GreenDaoHelper.getInstance().getDaoSession().getGroupBoDao().queryBuilder()
                .offset(offset).limit(limit)
                .orderDesc(GroupBoDao.Properties.When)
                .build().list();
    }


    public static List<GroupBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getGroupBoDao().loadAll();
    }

}
