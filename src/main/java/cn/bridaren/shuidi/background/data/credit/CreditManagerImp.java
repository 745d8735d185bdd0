/*
 * Keeps the user's credit balance in memory and in shared preferences, loading the stored value at
 * construction. Refreshes go through CreditUpdater, which calls back onCreditUpdateFinished. Share
 * reports and spend requests are POSTed here with this object as the task listener, and
 * onTaskFinish routes each result by comparing the task with the pending spend task. Each
 * successful reply carries the new balance under "credit", which changeCreditValue writes to both
 * places.
 */
package cn.bridaren.shuidi.background.data.credit;

import android.content.SharedPreferences;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditManagerImp implements CreditManager, CreditUpdater.onCreditUpdateListener, HttpTask.Listener {

	/**
	 * Preference key under which the balance persists across launches.
	 */
	private static final String kCreditValue = "credit";
	private long credit = 0;  //保存缓存中的用户积分值
	private CreditUpdater updater;
	private onCreditUpdateFinishedListener listener;
	
	/**
	 * Non-null only while a spend request is pending; onTaskFinish also uses it to recognise that
	 * request's result.
	 */
	private HttpTask  requestConsumeEventTask;
    private onConsumeCreditRequestListener consumeCreditRequestListener;
	
	public CreditManagerImp()
	{
		updater = new CreditUpdater();
		// Starts from the last saved balance, or 0 if none was saved, until a refresh arrives.
		getDataFromPreference();
	}
	
	private void getDataFromPreference()
	{
	   SharedPreferences prefs = UserPerferences.perference();
	   credit = prefs.getLong(kCreditValue, 0);
	}
	
	@Override
	public void update() {
		// Passes this object as the listener, so the reply lands in onCreditUpdateFinished.
		updater.execute(this);
	}

	@Override
	public void setCreditUpdateFinishedListener(onCreditUpdateFinishedListener l) {
		listener = l;		
	}

	@Override
	public void onCreditUpdateFinished(boolean res,String tips, JSONObject object) {
		// On failure the balance stays unchanged and the finished listener is not notified. A
		// successful reply without "credit" reads as 0 and sets the balance to 0.
		if(res)
		{
			int creditValue = object.optInt("credit");
			changeCreditValue(creditValue);
			if(listener != null)
				listener.onCreditUpdateFinished();
		}
	}

    @Override
    public void submitGainCreditEventToServer(KGainCreditType eventType, int id) {
        // The int and long overloads build identical requests and differ only in the JSON type of
        // "id". Share tasks are not kept in fields.
        HttpTask submitShareEventTask;
        try {
            JSONObject object = new JSONObject();
            ServerConfig.fillHeaderInfo(object);
            setShareEventJSONObjectType(object, eventType);
            object.put("id", id);
            String url = ServerConfig.urlWithSuffix("shared_success.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            submitShareEventTask = new PostTask(url, engine, false, object, this);
            submitShareEventTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void  submitGainCreditEventToServer(KGainCreditType eventType, long id) {
        HttpTask submitShareEventTask;
        try {
            JSONObject object = new JSONObject();
            ServerConfig.fillHeaderInfo(object);
            setShareEventJSONObjectType(object, eventType);
            object.put("id", id);
            String url = ServerConfig.urlWithSuffix("shared_success.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            submitShareEventTask = new PostTask(url, engine, false, object, this);
            submitShareEventTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An event type with no matching branch leaves "type" unset, and the request is still sent.
     */
    private void setShareEventJSONObjectType(JSONObject object, KGainCreditType shareEventType){
        try {
            if (shareEventType == KGainCreditType.kShareAlbum) {
                object.put("type", "share_album");
            } else if (shareEventType == KGainCreditType.kShareDailyMediagroup) {
                object.put("type", "share_daily_mediagroup");
            } else if (shareEventType == KGainCreditType.kShareSticker) {
                object.put("type", "share_sticker");
            } else if (shareEventType == KGainCreditType.kShareSinglePhoto) {
                object.put("type", "share_pic");
            } else if (shareEventType == KGainCreditType.kInviteBySms) {
                object.put("type", "invite_by_sms");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestConsumeEvent(KConsumeCreditType consumeCreditType , int id, onConsumeCreditRequestListener l) {
        // A call made while another spend request is pending is ignored, and its listener is never
        // called.
        if (requestConsumeEventTask == null) {
            try {
                consumeCreditRequestListener = l;
                JSONObject object = new JSONObject();
                ServerConfig.fillHeaderInfo(object);
                setConsumeEventJSONObjectType(object, consumeCreditType);
                object.put("tpl_id", id);
                String url = ServerConfig.urlWithSuffix("consume_credit.php");
                HttpEngine engine = ShuiDi.instance().getHttpEngine();
                requestConsumeEventTask = new PostTask(url, engine, false, object, this);
                requestConsumeEventTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setConsumeEventJSONObjectType(JSONObject object, KConsumeCreditType consumeCreditType){
        try {
            if(consumeCreditType == KConsumeCreditType.kUploadAbove10Mins){
                object.put("type", "upload_above_100");
            }else if(consumeCreditType == KConsumeCreditType.kDlAlbumTpl){
                object.put("type", "dl_album_tpl");
            }else if(consumeCreditType == KConsumeCreditType.kStickerTpl){
                object.put("type", "dl_sticker_tpl");
            }else if(consumeCreditType == KConsumeCreditType.kSkinChange){
                object.put("type", "skin_change");
            }else if(consumeCreditType == KConsumeCreditType.kVideoUploadUpLimit150M){
                object.put("type", "upload_to_150");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	public long getCreditValue() {
		return credit;
	}

	@Override
	public void onTaskFinish(cn.cydevex.netlib.HttpTask task) {
        HttpEngine.Result result = task.m_result;
        // Any task other than the pending spend task is handled as a share report.
        if (task.equals(requestConsumeEventTask)) {
            dealRequestConsumeTask(result);
        }
        else {  //submitShareEventTask
            dealSubmitShareTask(result);
        }
	}

    private void dealRequestConsumeTask(HttpEngine.Result result){
        if (result._succ) {
            long creditValue = result._obj.optLong("credit");
            changeCreditValue(creditValue);
        }
        // The listener and task are cleared after notifying, which lets requestConsumeEvent accept
        // the next call.
        if (consumeCreditRequestListener != null) {
            consumeCreditRequestListener.onRequestFinished(result._succ);
            consumeCreditRequestListener = null;
        }
        requestConsumeEventTask = null;
    }

    private void dealSubmitShareTask(HttpEngine.Result result){
        if (result._succ) {
            long creditValue = result._obj.optLong("credit");
            changeCreditValue(creditValue);
        }
    }

	private void changeCreditValue(long theValue){
        credit = theValue;
        // commit writes synchronously, so the stored value matches the field before the method
        // returns.
        UserPerferences.perference().edit().putLong(kCreditValue, theValue).commit();
    }
}
