/*
 * Declares the application controller contract: lifecycle calls, storage and preference access,
 * toast display, and a getter for each account, relationship, media, album, sticker, record,
 * credit, config and message service. Callers reach the feature managers through this one type.
 */
package cn.bridaren.shuidi.background;

import android.content.SharedPreferences;

import cn.cydevex.util.image.AsyncImageLoader;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.base.file.IUploadManager;
import cn.bridaren.shuidi.background.config.IOnlineConfig;
import cn.bridaren.shuidi.background.data.album.IAlbumManager;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.background.data.album_template.autoplayer_template.AutoDAlbumsTemplateManager;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateManager;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.credit.creditrule.CreditRuleManager;
import cn.bridaren.shuidi.background.data.height.HeightController;
import cn.bridaren.shuidi.background.data.height.HeightManager;
import cn.bridaren.shuidi.background.data.media.manager.IMediaManager;
import cn.bridaren.shuidi.background.data.media.manager.MediaAll;
import cn.bridaren.shuidi.background.data.media.other.IMediaScanner;
import cn.bridaren.shuidi.background.data.news.NewsFeedOberver;
import cn.bridaren.shuidi.background.data.record.RecordManager;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordManager;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordsController;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.MyStickerManager;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplateManager;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbumManager;
import cn.bridaren.shuidi.background.data.time_line.TimeLineManager;
import cn.bridaren.shuidi.background.data.weight.WeightController;
import cn.bridaren.shuidi.background.data.weight.WeightManager;
import cn.bridaren.shuidi.background.messageCenter.IMessageCenter;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.background.relationship.family.FamilyManager;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;

public interface IController {
    /**
     * Lifecycle calls, whose order the interface itself does not enforce.
     */
    void init();
    public void preLoadData();
    void close();
    /**
     * Shared image loader handed out to callers.
     */
    AsyncImageLoader asyncImageLoader();
    HeightController getHeightController();
    /**
     * Height data is exposed both as a controller and as a manager, and weight follows the same
     * pairing below.
     */
    HeightManager getHeightManager();

    /**
     * Returns a boolean so callers can tell whether storage could be set up.
     */
    boolean initStorage();
    /**
     * Preferences shared across the app rather than owned by one feature.
     */
    SharedPreferences getCommonPreference();
    void showToast(CharSequence msg, int duration);
    IUploadManager getIUploadManager();

    Account getAccount();
    MyFamily getMyFamily();
    FriendManager getFriendManager();
    InviteManager getInviteManager();
    ChildManager getChildManager();
    FamilyManager getFamilyManager();
    /**
     * Sound records are exposed both as this SoundRecordsController and as the SoundRecordManager
     * below.
     */
    SoundRecordsController getSoundRecordsController();

    WeightController getWeightController();
    WeightManager getWeightManager();
    IMessageCenter getIMessageCenter();
    IAlbumManager getIAlbumManager();
    IAlbumMusicManager getIAlbumMusicManager();
    MediaAll getMediaAll();
    IMediaScanner getIMediaScanner();
    /**
     * The only getter taking an argument, which selects the media manager by serverId.
     */
    IMediaManager getIMediaManager(long serverId);
    TimeLineManager getTimeLineManager();
    RecordManager getRecordManager();
    SoundRecordManager getSoundRecordManager();
    StickerTemplateManager getStickerTemplateManager();
    DAlbumsTemplateManager getDAlbumsTemplateManager();
    ThemeAlbumManager getThemeAlbumManager();
    AutoDAlbumsTemplateManager getAutoDAlbumsTemplateManager();
    MyStickerManager getMyStickerManager();
    CreditManager getCreditManager();
    IOnlineConfig getIOnlineConfig();
    NewsFeedOberver getNewsFeedOberver();
    CreditRuleManager getCreditRuleManager();
}
