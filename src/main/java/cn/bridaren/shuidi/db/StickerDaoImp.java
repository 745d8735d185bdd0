/*
 * Static upsert, delete and query helpers over the greenDAO StickerBo table, including a preview
 * of the four newest stickers.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.greenDao.gen.StickerBoDao;

import java.util.List;

public class StickerDaoImp extends BaseDaoImp<StickerBo> {

    /**
     * Single transaction: the list is upserted by primary key as one unit.
     */
    public static void insertData(List<StickerBo> bean) {
        GreenDaoHelper.getInstance().getDaoSession().getStickerBoDao().insertOrReplaceInTx(bean);
    }


    public static void deleteData(StickerBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getStickerBoDao().delete(bo);
    }


    public static void deleteAllData() {
        GreenDaoHelper.getInstance().getDaoSession().getStickerBoDao().deleteAll();
    }

    /**
     * Returns at most four stickers, ordered by Ct from highest to lowest.
     */
    public static List<StickerBo> queryDatasLimit() {
        return GreenDaoHelper.getInstance().getDaoSession().getStickerBoDao().queryBuilder()
                .offset(0).limit(4)
                .orderDesc(StickerBoDao.Properties.Ct)
                .build().list();
    }


    /**
     * Returns null for an unknown id.
     */
    public static StickerBo queryDataById(long id) {
        return GreenDaoHelper.getInstance().getDaoSession().getStickerBoDao().queryBuilder()
                .where(StickerBoDao.Properties.Id.eq(id))
                .build().unique();
    }

    public static List<StickerBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getStickerBoDao().loadAll();
    }

}
