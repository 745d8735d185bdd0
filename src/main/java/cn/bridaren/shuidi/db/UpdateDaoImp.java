/*
 * Keeps one UpdateBo row per fid that holds separate timestamps for media, height, weight, record,
 * voice, group, album-template and sticker-template data. queryUpdateBo is the hub: each query*T
 * getter reads one field from it, and each save*T method loads the row through it, sets one field
 * and upserts the whole row, so the other timestamps are left as they were. When no row exists for
 * a fid, getters return the value of a fresh UpdateBo, and the first save stores that new object.
 */
package cn.bridaren.shuidi.db;

import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.UpdateBo;
import cn.bridaren.shuidi.greenDao.gen.UpdateBoDao;

import java.util.List;

public class UpdateDaoImp extends BaseDaoImp<NoteBo> {

    /**
     * insertOrReplace keys on the primary key, so the fid is kept unique by the read-before-write
     * in the save methods, not by this call.
     */
    public static void insertData(UpdateBo bean) {
        GreenDaoHelper.getInstance().getDaoSession().getUpdateBoDao().insertOrReplace(bean);
    }

    public static void deleteData(NoteBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().delete(bo);
    }


    public static void deleteAll() {
        GreenDaoHelper.getInstance().getDaoSession().getUpdateBoDao().deleteAll();
    }

    public static List<UpdateBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getUpdateBoDao().loadAll();
    }

    /**
     * returns the stored record for fid, or a new unsaved one carrying fid
     **/
    public static UpdateBo queryUpdateBo(long fid) {
        // Matches on Fid, not the primary key; unique() throws if two rows carry the same fid.
        UpdateBo updateBo = GreenDaoHelper.getInstance().getDaoSession().getUpdateBoDao().queryBuilder()
                .where(UpdateBoDao.Properties.Fid.eq(fid))
                .build().unique();
        // A fresh object is built in memory only and is not inserted here, so a read alone never
        // adds a row.
        if (updateBo == null) {
            updateBo = new UpdateBo();
            updateBo.setFid(fid);
        }
        return updateBo;
    }

    /**
     * For an unknown fid the value comes from a new UpdateBo, whatever its default mediaT is.
     */
    public static long queryMediaT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getMediaT();
    }

    public static long queryHeightT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getHeightT();
    }

    public static long queryWeightT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getWeightT();
    }

    public static long queryRecordT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getRecordT();
    }

    public static long queryVoiceT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getVoiceT();
    }

    public static long queryGroupT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getGroupT();
    }

    public static long queryAlbumTemplateT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getAlbumTemplateT();
    }

    public static long queryStickerTemplateT(long fid) {
        UpdateBo bo = queryUpdateBo(fid);
        return bo == null ? 0 : bo.getStickerTemplateT();
    }

    /**
     * Read-modify-write: saving time 500 for fid 7 changes only stickerTemplateT and writes back
     * the other timestamps already stored for fid 7.
     */
    public static void saveStickerTemplateT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setStickerTemplateT(time);
        insertData(bo);
    }

    public static void saveAlbumTemplateT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setAlbumTemplateT(time);
        insertData(bo);
    }

    /**
     * The same pattern as the other save methods, touching only mediaT; the first call for a fid
     * inserts the row.
     */
    public static void saveMediaT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setMediaT(time);
        insertData(bo);
    }

    public static void saveHeightT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setHeightT(time);
        insertData(bo);
    }

    public static void saveWeightT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setWeightT(time);
        insertData(bo);
    }

    public static void saveRecordT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setRecordT(time);
        insertData(bo);
    }

    public static void saveVoiceT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setVoiceT(time);
        insertData(bo);
    }

    public static void saveGroupT(long fid, long time) {
        UpdateBo bo = queryUpdateBo(fid);
        bo.setGroupT(time);
        insertData(bo);
    }

}
