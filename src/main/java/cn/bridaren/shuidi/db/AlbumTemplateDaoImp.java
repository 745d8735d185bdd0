/*
 * Static access to the greenDAO AlbumTemplateBo table: single or bulk upsert, update in place,
 * delete, and lookups by id or by recommendation flag.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.greenDao.gen.AlbumTemplateBoDao;

import java.util.List;

public class AlbumTemplateDaoImp  extends BaseDaoImp<AlbumTemplateBo> {

    /**
     * Upsert keyed on the template's primary key, so saving a template that is already stored
     * overwrites it.
     */
    public static void insertData(AlbumTemplateBo bean) {
        GreenDaoHelper.getInstance().getDaoSession().getAlbumTemplateBoDao().insertOrReplace(bean);
    }

    public static void insertData(List<AlbumTemplateBo> bean) {
        GreenDaoHelper.getInstance().getDaoSession().getAlbumTemplateBoDao().insertOrReplaceInTx(bean);
    }

    public static void deleteData(AlbumTemplateBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getAlbumTemplateBoDao().delete(bo);
    }

    /**
     * Rewrites the row that has this entity's key and, unlike insertData, never creates one.
     */
    public static void updateData(AlbumTemplateBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getAlbumTemplateBoDao().update(bo);
    }

    /**
     * Both conditions must hold. For rec=1, a row with Is_rec=1 and Auto=0 is returned, and a row
     * with Is_rec=1 and Auto=1 is left out.
     */
    public static List<AlbumTemplateBo> queryDataByRec(int rec) {
        return GreenDaoHelper.getInstance().getDaoSession().getAlbumTemplateBoDao().queryBuilder()
                .where(AlbumTemplateBoDao.Properties.Is_rec.eq(rec),
                        AlbumTemplateBoDao.Properties.Auto.notEq(1))
                .build().list();
    }

    /**
     * Returns null if the id is not stored.
     */
    public static AlbumTemplateBo queryDataById(long id) {
        return GreenDaoHelper.getInstance().getDaoSession().getAlbumTemplateBoDao().queryBuilder()
                .where(AlbumTemplateBoDao.Properties.Id.eq(id))
                .build().unique();
    }

    public static List<AlbumTemplateBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getAlbumTemplateBoDao().loadAll();
    }
}
