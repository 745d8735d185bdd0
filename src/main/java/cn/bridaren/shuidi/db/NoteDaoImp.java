/*
 * Manages NoteBo rows: upserts, deletes, counts, paged and filtered queries by creation time and
 * type, and raw reads of creation times and local ids. Birthday notes are derived from the
 * family's children: saveBirthdayNoteBo walks the child list and insertBirthDayData adds one
 * birthday note per child, but only when queryDataByMid finds no note of that type for the child's
 * id. Most listing queries sort by Create_time descending, so newer notes come first.
 */
package cn.bridaren.shuidi.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.greenDao.gen.NoteBoDao;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteDaoImp extends BaseDaoImp<NoteBo> {

    /**
     * Can be run repeatedly, because insertBirthDayData skips children who already have a birthday
     * note.
     */
    public static void saveBirthdayNoteBo(Context context){
        List<MBo> children = FamilyInfoManager.getChildList(context);
        for (MBo child:children) {
            insertBirthDayData(child);
        }
    }

    public static void insertData(NoteBo bean) {
        GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().insertOrReplace(bean);
    }

    public static void insertData(List<NoteBo> bean) {
        GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().insertOrReplaceInTx(bean);
    }

    /**
     * Checks for an existing (mid, birthday type) note first, so each child has at most one
     * birthday note and an existing one is never overwritten.
     */
    public static void insertBirthDayData(MBo child) {
        NoteBo noteBo = queryDataByMid(child.getI(), NoteType.TYPE_BIRTHDAY.toInt());
        if (noteBo==null) {
            noteBo = new NoteBo();
            noteBo.setId(CommonUtils.createID());
            // The note's creation time is taken from child.getB(), so it sorts with other notes by
            // that value.
            noteBo.setCreate_time(child.getB());
            noteBo.setSdtype(NoteType.TYPE_BIRTHDAY.toInt());
            noteBo.setMid(child.getI());
            insertData(noteBo);
        }
    }

    public static void deleteData(NoteBo bo) {
        GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().delete(bo);
    }

    public static int queryCount() {
        // Counts rows in SQL without loading them; the long count is narrowed to int.
        return (int) GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().queryBuilder().buildCount().count();
    }

    /** 两个参数同时确定数据的唯一性 para mid is currentMemberID;  para type is noteType**/
    public static NoteBo queryDataByMid(long mid, int type) {
        // Returns null when there is no match; unique() throws if more than one note shares this
        // mid and type.
        return GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().queryBuilder()
                .where(NoteBoDao.Properties.Mid.eq(mid), NoteBoDao.Properties.Sdtype.eq(type))
                .build().unique();
    }

    /** para id is noteId **/
    public static NoteBo queryDataById(long id) {
        return GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().queryBuilder()
                .where(NoteBoDao.Properties.Id.eq(id))
                .build().unique();
    }

    /**
     * offset counts rows: offset=0 with limit=20 gives the 20 most recent notes.
     */
    public static List<NoteBo> queryDatasLimit(int offset, int limit) {
        return GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().queryBuilder()
                .offset(offset).limit(limit)
                .orderDesc(NoteBoDao.Properties.Create_time)
                .build().list();
    }

    /**
     * between is inclusive at both ends, so notes whose Create_time equals start or end are
     * included.
     */
    public static List<NoteBo> queryDatasLimit(int offset, int limit, long start, long end) {
        return GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().queryBuilder()
                .where(NoteBoDao.Properties.Create_time.between(start, end))
                .offset(offset).limit(limit)
                .orderDesc(NoteBoDao.Properties.Create_time)
                .build().list();
    }

    /**
     * Like the unfiltered paging method, but only notes whose Sdtype equals type are returned.
     */
    public static List<NoteBo> queryDatasLimitByType(int offset, int limit, int type) {
        return GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().queryBuilder()
                .where(NoteBoDao.Properties.Sdtype.eq(type))
                .offset(offset).limit(limit)
                .orderDesc(NoteBoDao.Properties.Create_time)
                .build().list();
    }

    /** para offset is a page index, each page holds 500 notes **/
    public static List<NoteBo> queryDatasByType(int offset,  int type) {
        // Turns a page index into a row offset: page 2 begins at row 2*PAGE_SIZE and returns at
        // most PAGE_SIZE rows.
        return queryDatasLimitByType(offset * CommonConstants.PAGE_SIZE,CommonConstants.PAGE_SIZE,type);
    }


    /**
     * Returns every note of the type with no paging, newest first.
     */
    public static List<NoteBo> queryDatasByType(int type) {
        return GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().queryBuilder()
                .where(NoteBoDao.Properties.Sdtype.eq(type))
                .orderDesc(NoteBoDao.Properties.Create_time)
                .build().list();
    }

    public static List<NoteBo> queryAll() {
        return GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().loadAll();
    }

    public static List<Long> queryAllCreatTimes() {
        List<Long> creatTimes = new ArrayList<>();
        NoteBoDao dao = GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao();
        // Raw SQL reads only the create_time column instead of loading full entities; there is no
        // ORDER BY, so the list order is whatever SQLite returns.
        Cursor cursor =dao.getDatabase().rawQuery("select t.create_time from NOTE_BO t", null);
        try {
            while (cursor.moveToNext()) {
                long time = cursor.getLong(0);
                creatTimes.add(time);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return creatTimes;
    }

    public static List<String> queryAllLocalID() {
        List<String> ids = new ArrayList<>();
        // Loads every note into memory to pull out local ids.
        List<NoteBo> boList = GreenDaoHelper.getInstance().getDaoSession().getNoteBoDao().loadAll();
        for (NoteBo bo :boList) {
            // Notes whose local id is null or empty are skipped, so the list can be shorter than
            // the note count.
            if (!TextUtils.isEmpty(bo.getLocal_id())) {
                ids.add(bo.getLocal_id());
            }
        }
        return ids;
    }
}
