/*
 * Static helpers for the greenDAO StickerTemplateBo table: bulk upsert, update, delete, lookup by
 * id, and filtering by recommendation flag.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.entity.StickerTemplateBo;
import cn.bridaren.shuidi.greenDao.gen.StickerTemplateBoDao;

import java.util.List;

public class StickerTemplateDaoImp  extends BaseDaoImp<StickerTemplateBo> {


    /**
     * Upserts the list in one transaction, replacing rows that share a primary key.
     */
    public static void insertData(List<StickerTemplateBo> bean) {
        GreenDaoHelper.getInstance().getDaoSession().getStickerTemplateBoDao().insertOrReplaceInTx(bean);
    }

    public static void deleteData(StickerTemplateBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getStickerTemplateBoDao().delete(bo);
    }



    /**
     * Changes only a row that is already stored with this entity's key; a missing one is not
     * inserted.
     */
    public static void updateData(StickerTemplateBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getStickerTemplateBoDao().update(bo);
    }

    /**
     * Filters only on Is_rec; unlike the album template query, rows are not excluded by any Auto
     * value.
     */
    public static List<StickerTemplateBo> queryDataByRec(int rec) {
        return GreenDaoHelper.getInstance().getDaoSession().getStickerTemplateBoDao().queryBuilder()
                .where(StickerTemplateBoDao.Properties.Is_rec.eq(rec))
                .build().list();
    }

    /**
     * Returns null if the id is absent.
     */
    public static StickerTemplateBo queryDataById(long id) {
        return GreenDaoHelper.getInstance().getDaoSession().getStickerTemplateBoDao().queryBuilder()
                .where(StickerTemplateBoDao.Properties.Id.eq(id))
                .build().unique();
    }

    public static List<StickerTemplateBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getStickerTemplateBoDao().loadAll();
    }
}
