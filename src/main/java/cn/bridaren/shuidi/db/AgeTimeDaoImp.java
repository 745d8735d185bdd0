/*
 * Stores and reads age-time records in the greenDAO AgeTimeBo table, using the shared session from
 * GreenDaoHelper; every method is static, and writes replace any row that has the same primary
 * key.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.entity.other.AgeTimeBo;
import cn.bridaren.shuidi.greenDao.gen.AgeTimeBoDao;

import java.util.List;

public class AgeTimeDaoImp extends BaseDaoImp<AgeTimeBo> {
    /**
     * Writes the whole list in one transaction, so a failure part-way leaves none of the rows
     * written.
     */
    public static void insertData(List<AgeTimeBo> bean) {
        GreenDaoHelper.getInstance().getDaoSession().getAgeTimeBoDao().insertOrReplaceInTx(bean);
    }

    public static void insertData(AgeTimeBo bean) {
        GreenDaoHelper.getInstance().getDaoSession().getAgeTimeBoDao().insertOrReplace(bean);
    }

    public static void deleteData(AgeTimeBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getAgeTimeBoDao().delete(bo);
    }


    public static void deleteAllData() {
        GreenDaoHelper.getInstance().getDaoSession().getAgeTimeBoDao().deleteAll();
    }

    /**
     * Returns null when no row has this id; greenDAO's unique() throws if more than one row
     * matches.
     */
    public static AgeTimeBo queryDataById(long id) {
        return GreenDaoHelper.getInstance().getDaoSession().getAgeTimeBoDao().queryBuilder()
                .where(AgeTimeBoDao.Properties.Id.eq(id))
                .build().unique();
    }

    /**
     * Returns an empty list, not null, when no row has this type.
     */
    public static List<AgeTimeBo> queryDataByType(int type) {
        return GreenDaoHelper.getInstance().getDaoSession().getAgeTimeBoDao().queryBuilder()
                .where(AgeTimeBoDao.Properties.Type.eq(type))
                .build().list();
    }

    public static List<AgeTimeBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getAgeTimeBoDao().loadAll();
    }


}
