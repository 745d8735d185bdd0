/*
 * Declares the user credit service. It refreshes and reads the balance, reports share or invite
 * events that earn credit, and asks to spend credit on an item. Callbacks fire when a refresh or a
 * spend request finishes.
 */
package cn.bridaren.shuidi.background.data.credit;

public interface CreditManager {
    
	public interface onCreditUpdateFinishedListener   //提供用户积分更新监听功能
	{
		void onCreditUpdateFinished();
	}

    public interface onConsumeCreditRequestListener   //提供积分使用回调功能
    {
        void onRequestFinished(boolean finished);
    }

    public enum KConsumeCreditType{     //积分消耗事件类型
        kUploadAbove10Mins,
        kDlAlbumTpl,
        kStickerTpl,
        kSkinChange,
        kVideoUploadUpLimit150M
}

    public enum KGainCreditType{  //积分赚取事件类型
        kShareDailyMediagroup,
        kShareAlbum,
        kShareSticker,
        kShareSinglePhoto,
        kInviteBySms
    }

    public void update();
	public long getCreditValue();
    public void setCreditUpdateFinishedListener(onCreditUpdateFinishedListener l);
    public void submitGainCreditEventToServer(KGainCreditType eventType, int id);
    /**
     * Sends the same event report as the int overload, for ids that need a long.
     */
    public void  submitGainCreditEventToServer(KGainCreditType eventType, long id);
    /**
     * The listener receives whether the spend request succeeded.
     */
    public void requestConsumeEvent(KConsumeCreditType consumeCreditType, int id, onConsumeCreditRequestListener l);
}
