/*
 * Contract for a user's credit balance: reading, setting and reloading it, earning credit for
 * sharing or inviting, and spending it on paid features.
 */
package cn.bridaren.shuidi.bg.data.credit;

public interface CreditManager {

	public static enum KGainCreditType {	
		kShareDailyMediagroup, kShareAlbum, kShareSticker, kShareSinglePhoto, kInviteBySms,
	}
	public static enum KConsumeCreditType {
		kVideoUploadUpLimit150M, kUploadAbove10Mins, kDlAlbumTpl, kStickerTpl, kSkinChange, 
	}

	public interface ResultCallback {
		public void onResult(boolean result);
	}
	
	public interface DoneCallback {
		public void onDone();
	}
	
	public void reload();
	
	public long getCredit();

	public void setCredit(long value);

	/**
	 * Reports the outcome through callback, while gainCredit returns nothing and gives no result.
	 */
	public void consumeCredit(KConsumeCreditType consumeCredict, int creditValue, ResultCallback callback);

	public void gainCredit(KGainCreditType gainCreditType, int creditValue);

	public long getPendingCredit();	
}
