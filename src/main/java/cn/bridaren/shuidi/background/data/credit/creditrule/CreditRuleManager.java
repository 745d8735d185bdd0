/*
 * Loads credit rules from the local credit_rule table when constructed and parses them into three
 * in-memory maps: display label to points for ways to earn, display label to points for ways to
 * spend, and rule type to points. update() asks CreditRuleUpdater to fetch the rules from the
 * server. This object is the updater's callback: on success it stores the response in the table,
 * re-parses it into the same maps and tells the optional listener. The maps are LinkedHashMaps, so
 * labels come back in the order parseJSONObject inserts them.
 */
package cn.bridaren.shuidi.background.data.credit.creditrule;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.db.TableCreditRule;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护gainRules和consumeRules；
 * 提供update方法以更新这两个成员
 */

public class CreditRuleManager implements CreditRuleUpdater.onCreditRuleUpdateListener {
    public interface onCreditRuleUpdateFinishedListener {
        void onCreditRuleUpdateFinished();
    }

    /**
     * Keys of rules. kUpload_50_100 and kUpload_above_100 are never filled by parseJSONObject, so
     * getCreditRuleByType returns 0 for them.
     */
    public static enum KCreditRuleType {
        kInviteFamilyer,                // 添加家人成功
        kInviteFriend,                  // 添加亲友成功
        kBindPhone,                     // 绑定手机
        kShareDailyMediagroup,          //日常相册分享成功
        kShareAlbum,                    // 有声影集分享成功
        kShareSticker,                  // 大头贴分享成功
        kInviteBySMS,                   // 短信邀请
        kShareSinglePhoto,              //分享照片
        kUpload_50_100,                  // 上传 50-100
        kUpload_above_100,              // 上传 100以上
        kDl_album_tpl,                   // 部分相册模板
        kDl_sticker_tpl,                // 部分大头贴模板
        kSkin_change,                   // 某些成长相册背景
    }

    private onCreditRuleUpdateFinishedListener listener;


    // 获取积分渠道
    private HashMap<String, Integer> gainRules = new LinkedHashMap<String, Integer>();

    // 积分用途
    private HashMap<String, Integer> consumeRules = new LinkedHashMap<String, Integer>();

    private CreditRuleUpdater updater = new CreditRuleUpdater();

    /**
     * Filled alongside gainRules and consumeRules; read through getCreditRuleByType.
     */
    private HashMap<KCreditRuleType, Integer> rules = new LinkedHashMap<KCreditRuleType, Integer>();

    public CreditRuleManager() {
        // The table must exist before getDataFromDB queries it.
        createRuleTableIfNotExist();
        getDataFromDB();
    }

    /**
     * db中如果没有积分规则表，则创建之
     */
    private void createRuleTableIfNotExist() {
        SQLiteDatabase db = ShuiDi.instance().getDB();
        TableCreditRule.create(db);
    }

    /**
     * 设置数据更新成功的接口
     */
    public void setCreditRuleUpdateFinishedListener(onCreditRuleUpdateFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * 如果db中有保存的数据，则解析出来保存在内存中.
     * 只从数据库中取一条记录
     */
    private void getDataFromDB() {

        String[] columns = new String[]{"_id", "info"};
        // No ordering is requested, so the loop below takes whichever row SQLite returns first
        // that has non-null info. With an empty table the maps stay empty and every lookup gives
        // 0.
        Cursor c = ShuiDi.instance().getDB().query("credit_rule", columns, null, null, null,
                null, null);

        while (c.moveToNext()) {
            String info = c.getString(1);
            if (info != null) {
                parseJSONObject(info);
                break;
            }
        }
        c.close();
    }

    /**
     * optInt yields 0 for an absent key, so a missing rule is stored as 0 points. A re-parse
     * overwrites the same keys, so values are replaced rather than duplicated. A JSONException can
     * only come from parsing the text itself, and then the maps keep their previous contents.
     */
    private void parseJSONObject(String info) {
        try {
            JSONObject jobject = new JSONObject(info);

            JSONObject gainObject = jobject.optJSONObject("gain_credit");
            int inviteFamilyer = gainObject.optInt("invite_family");
            rules.put(KCreditRuleType.kInviteFamilyer, inviteFamilyer);
            gainRules.put("添加家人成功", inviteFamilyer);

            int inviteFriend = gainObject.optInt("invite_friend");
            rules.put(KCreditRuleType.kInviteFriend, inviteFriend);
            gainRules.put("添加亲友成功", inviteFriend);

            int bindPhone = gainObject.optInt("bind_phone");
            rules.put(KCreditRuleType.kBindPhone, bindPhone);
            gainRules.put("绑定手机号", bindPhone);

            int shareDailyMediagroup = gainObject.optInt("share_daily_mediagroup");
            rules.put(KCreditRuleType.kShareDailyMediagroup, shareDailyMediagroup);
            gainRules.put("分享整日成长相册", shareDailyMediagroup);

            int shareAlbum = gainObject.optInt("share_album");
            rules.put(KCreditRuleType.kShareAlbum, shareAlbum);
            gainRules.put("分享有声影集", shareAlbum);

            int shareSticker = gainObject.optInt("share_sticker");
            rules.put(KCreditRuleType.kShareSticker, shareSticker);
            gainRules.put("分享大头贴", shareSticker);

            int inviteBySMS = gainObject.optInt("invite_by_sms");
            rules.put(KCreditRuleType.kInviteBySMS, inviteBySMS);
            gainRules.put("通过短信邀请", inviteBySMS);

            int sharePic = gainObject.optInt("share_pic");
            rules.put(KCreditRuleType.kShareSinglePhoto, sharePic);
            gainRules.put("分享单张照片", sharePic);

            JSONObject consumeObject = jobject.optJSONObject("consume_credit");
            int dl_album_tpl = consumeObject.optInt("dl_album_tpl");
            rules.put(KCreditRuleType.kDl_album_tpl, dl_album_tpl);
            consumeRules.put("部分有声影集模板", dl_album_tpl);

            int dl_sticker_tpl = consumeObject.optInt("dl_sticker_tpl");
            rules.put(KCreditRuleType.kDl_sticker_tpl, dl_sticker_tpl);
            consumeRules.put("部分大头贴模板", dl_sticker_tpl);

            int skin_change = consumeObject.optInt("skin_change");
            rules.put(KCreditRuleType.kSkin_change, skin_change);
            consumeRules.put("某些成长相册背景", skin_change);

            int upload_to_150 = consumeObject.optInt("upload_to_150");
            // The 150 upload entry is added only when non-zero, so a later parse with 0 leaves an
            // earlier value in place; its label comes from a string resource.
            if (upload_to_150 != 0)
                consumeRules.put(ShuiDi.instance().getString(R.string.video_upload_up_limit_150), upload_to_150);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Integer> getGainRules() {
        // Returns the live map, so changes by a caller also change this manager's data.
        return gainRules;
    }

    public HashMap<String, Integer> getConsumeRules() {
        return consumeRules;
    }

    public void update() {
        updater.execute(this);
    }

    @Override
    public void onCreditRuleUpdateFinished(boolean res, String tips, JSONObject object) {
        // id 最新规则id，info 获取积分渠道以及积分用途
        if (res) {
            int id = object.optInt("id");
            saveToDB(id, object);
            parseJSONObject(object.toString());

            if (listener != null)
                listener.onCreditRuleUpdateFinished();
        }
    }

    /**
     * 积分规则有所更新，则将其放入db中
     *
     * @param id      积分规则id
     * @param jObject 从服务器获得的json包
     */
    private void saveToDB(int id, JSONObject jObject) {
        SQLiteDatabase db = ShuiDi.instance().getDB();
        // Replaces the row keyed by the rule id with the full response text, which getDataFromDB
        // later parses.
        TableCreditRule.replace(db, id, jObject.toString());
    }

    public int getCreditRuleByType(KCreditRuleType type) {

        // Gives 0 for a type that has not been parsed yet.
        return rules.containsKey(type) ?
                rules.get(type).intValue() : 0;
    }
}
