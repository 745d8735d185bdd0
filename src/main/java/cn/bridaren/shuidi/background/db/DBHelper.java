/*
 * Opens the app's SQLite database at schema version 27 and builds its tables through each table
 * class's create method. onCreate runs on a fresh file. onUpgrade drops selected tables, runs the
 * older-version migrations when they apply, and then calls onCreate again to add any missing
 * tables. onDowngrade is overridden with an empty body.
 */
package cn.bridaren.shuidi.background.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.bridaren.shuidi.background.data.height.TableHeight;
import cn.bridaren.shuidi.background.data.media.manager.MediaManager;
import cn.bridaren.shuidi.background.data.record.TableRecord;
import cn.bridaren.shuidi.background.data.sound_record.TableSoundRecord;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.TableMySticker;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.TableStickerTemplate;
import cn.bridaren.shuidi.background.data.theme_album.TableThemeAlbum;
import cn.bridaren.shuidi.background.data.theme_album.TableThemeAlbumPage;
import cn.bridaren.shuidi.background.data.weight.TableWeight;

public class DBHelper extends SQLiteOpenHelper {

    private static final int kSD1MaxDbVersion = 19;

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, with the old and new versions, the
     * next time the database opens.
     */
    private static final int DB_VERSION = 27;

    public DBHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableMedia.create(db);
        TableAlbum.create(db);
        TableAlbumMusic.create(db);
        TableMessage.create(db);
        TableRecord.create(db);
        TableSoundRecord.create(db);
        TableHeight.create(db);
        TableWeight.create(db);
        TableStickerTemplate.create(db);
        TableMySticker.create(db);
        TableThemeAlbum.create(db);
        TableThemeAlbumPage.create(db);
        TableDAlbumTemplate.create(db);
        TableMediaGroup.create(db);
        TableCommentsAndLike.create(db);
        TableCreditRule.create(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 19) { //由水滴旧版本升级上来的用户，清除服务器数据。
            db.execSQL("drop table if exists message");
            db.execSQL("drop table if exists comment");
            db.execSQL("drop table if exists friend");

            db.execSQL("drop table if exists record_comment");
            db.execSQL("drop table if exists theme_album");
            db.execSQL("drop table if exists theme_album_page");
            db.execSQL("drop table if exists theme_album_template");

            // Runs before the closing onCreate, so these migrations act on the existing record and
            // media tables.
            TableRecord.onUpgrade(db, oldVersion, newVersion);
            TableMedia.upGradeFromVersion1(db);
            MediaManager.setNeedGroupedLocolMedias(true);
        }
        // Done on every upgrade, whatever the starting version, not only for old versions.
        db.execSQL("drop table if exists album_share");
        db.execSQL("drop table if exists media_desc");

        // Tables such as album, credit_rule and src_comments are created with "if not exists", so
        // existing tables keep their rows while dropped ones are rebuilt empty.
        onCreate(db);
    }
}
