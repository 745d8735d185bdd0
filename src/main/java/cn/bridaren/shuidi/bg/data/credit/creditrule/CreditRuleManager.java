/*
 * Keeps the credit earning and spending rules for display and lookup. The constructor creates the
 * rule table and loads the first stored rule JSON; requestRules asks CreditRuleFetcher for fresh
 * rules, and onRulesFetched saves the response, parses it into the same maps and notifies the
 * listener. parseRules fills three insertion-ordered maps: gain and consume rules keyed by
 * localized label, and every value keyed by KCreditRuleType.
 */
package cn.bridaren.shuidi.bg.data.credit.creditrule;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.db.CreditRuleStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRuleManager implements CreditRuleFetcher.RulesCallback{
    public interface RuleChangeListener {
        public void onChanged();
    }

    public static enum KCreditRuleType {
        kInviteFamilyer, kInviteFriend, kAddGizmo, kBindPhone, kShareDailyMediagroup, kShareAlbum, kShareSticker, kInviteBySMS,
        kShareSinglePhoto, kUpload_50_100, kUpload_above_100, kDl_album_tpl, kDl_sticker_tpl, kSkin_change, kVideo_upload_up_limit_150
    }
    private RuleChangeListener listener;
    /**
     * LinkedHashMap keeps the order in which parseRules inserts labels, so the order of rules
     * shown to the user follows the parse order.
     */
    private HashMap<String, Integer> gainRules = new LinkedHashMap<String, Integer>();
    private HashMap<String, Integer> consumeRules = new LinkedHashMap<String, Integer>();
    private HashMap<KCreditRuleType, Integer> ruleValues = new LinkedHashMap<CreditRuleManager.KCreditRuleType, Integer>();
    private CreditRuleFetcher fetcher;

    public CreditRuleManager() {
        fetcher = new CreditRuleFetcher();
        // The table must exist before loadRules queries it, so initDb runs first.
        initDb();
        loadRules();
    }

    /**
     * Writes the JSON text under the given id through CreditRuleStore.
     */
    private void saveRuleJson(int id, JSONObject jsonObject) {
        CreditRuleStore.saveRule(ShuiDi.getApplication().getDatabase(), id, jsonObject.toString());
    }

    /**
     * Missing keys give 0 from optInt, so an absent rule is stored as a value of 0. Text that is
     * not valid JSON is caught and printed, leaving the maps as they were.
     */
    private void parseRules(String rulesJson) {
        try {
            JSONObject mainObj = new JSONObject(rulesJson);

            // optJSONObject returns null when the section is absent, and the following optInt call
            // would then throw NullPointerException, which the JSONException handler does not
            // catch.
            JSONObject gainObj = mainObj.optJSONObject("gain_credit");
            int addFamilyNum = gainObj.optInt("invite_family");
            ruleValues.put(KCreditRuleType.kInviteFamilyer, addFamilyNum);
            // The label string is the map key, so two rules with the same localized label would
            // share one entry, and the later value wins.
            gainRules.put(ShuiDi.getApplication().getString(R.string.invite_family_success) ,  addFamilyNum);
            int addFriendNum = gainObj.optInt("invite_friend");
            ruleValues.put(KCreditRuleType.kInviteFriend, addFriendNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.invite_friend_success) ,  addFriendNum);
            int addGizmoNum = gainObj.optInt("bind_squirrel_album");
            ruleValues.put(KCreditRuleType.kAddGizmo, addGizmoNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.add_gizmo_success) ,  addGizmoNum);
            int addPhoneNum = gainObj.optInt("bind_phone");
            ruleValues.put(KCreditRuleType.kBindPhone, addPhoneNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.bind_mobile_phone) ,  addPhoneNum);
            int sharePicNum = gainObj.optInt("share_daily_mediagroup");
            ruleValues.put(KCreditRuleType.kShareDailyMediagroup, sharePicNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.share_grow_up_album) ,  sharePicNum);
            int shareAlbumdNum = gainObj.optInt("share_album");
            ruleValues.put(KCreditRuleType.kShareAlbum, shareAlbumdNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.share_music_album) ,  shareAlbumdNum);
            int shareStickerNum = gainObj.optInt("share_sticker");
            ruleValues.put(KCreditRuleType.kShareSticker, shareStickerNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.share_sticker) ,  shareStickerNum);
            int inviteSMSNum = gainObj.optInt("invite_by_sms");
            ruleValues.put(KCreditRuleType.kInviteBySMS, inviteSMSNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.invite_by_short_message) ,  inviteSMSNum);
            int shareSinglePicNum = gainObj.optInt("share_pic");
            ruleValues.put(KCreditRuleType.kShareSinglePhoto, shareSinglePicNum);
            gainRules.put(ShuiDi.getApplication().getString(R.string.share_single_photo) ,  shareSinglePicNum);

            JSONObject consuObj = mainObj.optJSONObject("consume_credit");
            int dlAlbumTplNum = consuObj.optInt("dl_album_tpl");
            ruleValues.put(KCreditRuleType.kDl_album_tpl, dlAlbumTplNum);
            consumeRules.put(ShuiDi.getApplication().getString(R.string.part_of_music_album_template), dlAlbumTplNum);
            int dlStickerTplNum = consuObj.optInt("dl_sticker_tpl");
            ruleValues.put(KCreditRuleType.kDl_sticker_tpl, dlStickerTplNum);
            consumeRules.put(ShuiDi.getApplication().getString(R.string.part_of_sticker_template), dlStickerTplNum);
            int skinNum = consuObj.optInt("skin_change");
            ruleValues.put(KCreditRuleType.kSkin_change, skinNum);
            consumeRules.put(ShuiDi.getApplication().getString(R.string.some_grow_album_background), skinNum);
            int uploadLimitNum = consuObj.optInt("upload_to_150");
            // Unlike the other rules, a 0 or absent value is not stored, so a rule parsed earlier
            // keeps its old value.
            if (uploadLimitNum != 0) {
                ruleValues.put(KCreditRuleType.kVideo_upload_up_limit_150, uploadLimitNum);
                consumeRules.put(ShuiDi.getApplication().getString(R.string.video_upload_up_limit_150), uploadLimitNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initDb() {
        CreditRuleStore.createTable(ShuiDi.getApplication().getDatabase());
    }

    private void loadRules() {
        SQLiteDatabase db = ShuiDi.getApplication().getDatabase();
        String[] columns = { "_id", "info" };
        // Reads every row, but the loop stops at the first non-null info column. With no rows, the
        // maps stay empty.
        Cursor ret = db.query("credit_rule", columns, null, null, null, null, null);

        while (ret.moveToNext()) {
            String ruleJson = ret.getString(1);
            if (ruleJson != null) {
                parseRules(ruleJson);
                break;
            }
        }
        // Closed after the loop, including when the loop breaks early.
        ret.close();
    }

    /**
     * Returns the live map field, so callers see later updates from onRulesFetched.
     */
    public HashMap<String, Integer> getGainRules() {
        return gainRules;
    }
    public HashMap<String, Integer> getConsumeRules() {
        return consumeRules;
    }

    public void requestRules(){
        // Passes this manager as the callback, so the results arrive in onRulesFetched.
        fetcher.fetch(this);
    }

    @Override
    public void onRulesFetched(boolean result, String reason, JSONObject response) {
        // On failure nothing is saved and the current rules stay in effect.
        if(result){
            // Saves under the response's "id" field, which is 0 when absent, then parses the same
            // object, so the stored copy and the in-memory maps match.
            saveRuleJson(response.optInt("id"), response);
            parseRules(response.toString());
            if(listener!=null){
                listener.onChanged();
            }
        }
    }
}
