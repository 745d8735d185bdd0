/*
 * Static helpers over the greenDAO AlbumBo table: bulk upsert, delete, a three-row newest-first
 * preview, and lookup by id.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.greenDao.gen.AlbumBoDao;

import java.util.List;

public class AlbumDaoImp extends BaseDaoImp<AlbumBo> {

    /**
     * insertOrReplaceInTx upserts each album by primary key inside a single transaction.
     */
    public static void insertData(List<AlbumBo> bean) {
        GreenDaoHelper.getInstance().getDaoSession().getAlbumBoDao().insertOrReplaceInTx(bean);
    }

    public static void deleteData(AlbumBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getAlbumBoDao().delete(bo);
    }

    public static void deleteAllData() {
        GreenDaoHelper.getInstance().getDaoSession().getAlbumBoDao().deleteAll();
    }

    /**
     * Sorts by Ct descending and keeps rows 1–3, so the caller gets at most three albums, with the
     * largest Ct first.
     */
    public static List<AlbumBo> queryDatasLimit() {
        return GreenDaoHelper.getInstance().getDaoSession().getAlbumBoDao().queryBuilder()
                .offset(0).limit(3)
                .orderDesc(AlbumBoDao.Properties.Ct)
                .build().list();
    }

    /** para id is albumID **/
    public static AlbumBo queryDataById(long id) {
        // Returns null when the album is absent.
        return GreenDaoHelper.getInstance().getDaoSession().getAlbumBoDao().queryBuilder()
                .where(AlbumBoDao.Properties.Id.eq(id))
                .build().unique();
    }

    public static List<AlbumBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getAlbumBoDao().loadAll();
    }
}
