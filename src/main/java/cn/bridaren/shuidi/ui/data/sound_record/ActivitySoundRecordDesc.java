/*
 * Shows the details of one sound record and lets its owner edit or delete it. open() puts the
 * record in a static slot, and onCreate takes it from there before the base activity initialises.
 * If no record is found, an alert is shown instead. Playback in the record view follows the
 * activity lifecycle. Editing opens the edit screen for a result and refreshes the views on
 * RESULT_OK. Deleting drops the local row and files, then removes the record from its family's
 * list, refreshes the child's timeline and closes.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.sound_record.FamilySoundRecordManager;
import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordManager;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordOfMine;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordRemoveUploader;
import cn.bridaren.shuidi.background.data.sound_record.TableSoundRecord;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.util.List;

public class ActivitySoundRecordDesc extends ActivityDataBase implements View.OnClickListener {
	private static final int KEditSoundRecord = 22;
	/**
	 * Carries the record from open() to onCreate because it is not put in the Intent; it holds one
	 * record only, so a second open before onCreate replaces the first.
	 */
	private static ISoundRecord destSoundRecord;
	public static int  kActivitySoundRecordDescRequest = 1;
	public static void open(Context c, ISoundRecord soundReocrd) {
		destSoundRecord = soundReocrd;
		Intent i = new Intent(c, ActivitySoundRecordDesc.class);
		c.startActivity(i);
	}
	public static void open(Context c, long srcid) {
		// If this lookup gives null, onCreate shows an alert rather than the details.
		destSoundRecord = ShuiDi.controller().getSoundRecordManager().localSoundRecordByServerId(srcid);
		Intent i = new Intent(c, ActivitySoundRecordDesc.class);
		c.startActivity(i);
	}
	//views
	private TextView describe;
	private SoundRecordView sRView;
	//datas
	private ISoundRecord soundRecord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The record is taken and the slot cleared before super.onCreate, so the base class
		// already sees it through src, and no stale record is left for a later open.
		soundRecord = destSoundRecord;
		destSoundRecord = null;
		src = soundRecord;
		super.onCreate(savedInstanceState);

		if(soundRecord==null){
			showAlert();
		}else {
			updateViewByData();
			navigationBar.setTitle("录音详情");
		}
	}



	@Override
	protected long getTime(){
		return soundRecord.createTime();
	}
	@Override
	protected void onResume() {
		// Playback resumes and pauses with the activity's visibility, and is stopped for good in
		// onDestroy.
		sRView.continuePlay();
		super.onResume();
	}
	@Override
	protected void onPause() {
		sRView.pauseVoice();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		sRView.stopVoice();
		super.onDestroy();
	}
	@Override
	protected boolean exportAble(){
		return false;
	}
	@Override
	protected View addMyViews() {
		// Inflated without a parent; the base activity places the returned view.
		View contextContainer = LayoutInflater.from(this).inflate(R.layout.view_sound_record_desc, null, false);
		describe = (TextView) contextContainer.findViewById(R.id.describe);
		sRView = (SoundRecordView) contextContainer.findViewById(R.id.sRView);
		return contextContainer;
	}
	@Override
	protected void updateViewByData() {
		// A null, empty or whitespace-only description hides the text view entirely.
		if(soundRecord.getDescribe() == null || soundRecord.getDescribe().trim().equals("")){
			describe.setVisibility(View.GONE);
		}else{
			describe.setVisibility(View.VISIBLE);
			describe.setText(soundRecord.getDescribe());
		}

		sRView.setSoundRecord(soundRecord);
		viewCommentsWithEditPraiseComment.setSHWName(soundRecord.creatorName());
		super.updateViewByData();
	}
	@Override
	protected void showEditSheetForClickEditBn() {
		sdEditSheet.removeAllEditItem();
		// The tags passed here are the values that onEditSheetItemSelected switches on, for
		// example 22 for the modify item.
		sdEditSheet.addEditItem("修改", KEditSoundRecord, SDEditSheet.EditType.kNone);
		sdEditSheet.addEditItem("删除", 23, SDEditSheet.EditType.kDestructAction);
		sdEditSheet.addEditItem("取消", 24, SDEditSheet.EditType.kCancelAction);
		sdEditSheet.show();
	}
	@Override
	protected void onEditSheetItemSelected(int tag) {
		switch (tag) {
			case KEditSoundRecord:
				// Uses kActivitySoundRecordDescRequest as the request code, so onActivityResult
				// can tell this reply apart and refresh the views.
				ActivitySoundRecordEdit.openForResult(this, (SoundRecordOfMine) soundRecord, kActivitySoundRecordDescRequest);
				break;
			case 29:
				removeSoundRecord();
				break;
			default:
				break;
		}
	}
	private void removeSoundRecord(){
		// Only SoundRecordOfMine records are removed; for any other kind the call does nothing.
		if (soundRecord instanceof SoundRecordOfMine){
			final SoundRecordOfMine mine = (SoundRecordOfMine) soundRecord;
			long serverId = soundRecord.sourceId();
			// A server id of 0 means the record never reached the server, so deleting the row by
			// its database id and removing the files is enough.
			if(0l == serverId){
				//该对象初始化还未完成
				TableSoundRecord.removeByColID(ShuiDi.instance().getDB(), mine.dbID());
				mine.removeFiles();
				removeSoundRecordFromLocal();
			}else{
				// Otherwise the server removal runs first; srcIds.get(0) in the callback is the
				// single id passed here.
				SoundRecordRemoveUploader removeUploader = new SoundRecordRemoveUploader();
				removeUploader.execute(new SoundRecordRemoveUploader.SoundRecordsRemoveListener() {
					@Override
					public void onSoundRecordsRemoveFinished(boolean res, String tips, List<Long> srcIds) {
						if (res){
							TableSoundRecord.removeByServerId(ShuiDi.instance().getDB(), srcIds.get(0));
						}else{
							// If the server removal fails, the row is kept and marked as needing
							// removal; the files and the in-memory entry are removed either way.
							mine.setNeedRemoveState();
							mine.updateByDBID();
						}
						mine.removeFiles();
						removeSoundRecordFromLocal();
					}
				},serverId);
			}
		}
	}

	private void removeSoundRecordFromLocal(){
		if (soundRecord instanceof SoundRecordOfMine){
			SoundRecordOfMine mine = (SoundRecordOfMine) soundRecord;
			// The family id comes from the record's child, and the record is removed from that
			// family's manager; the timeline is then refreshed for the child before the screen
			// closes.
			long fId = ShuiDi.instance().getChildManager().childWithId(mine.childId()).familyId();
			SoundRecordManager srm = ShuiDi.controller().getSoundRecordManager();
			FamilySoundRecordManager fsrm = srm.familySoundRecordManager(fId);
			fsrm.removeSoundRecord(mine);
			ChildInfo childInfo = ShuiDi.controller().getChildManager().childWithId(soundRecord.childId());
			ShuiDi.instance().getTimeLineManager().onTimelineDataUpdate(childInfo);
			finish();
		}

	}
	@Override
	protected boolean editAble() {
		// With no record loaded, editing is off.
		return soundRecord == null ? false : soundRecord.canEditable();
	}
	@Override
	protected void doClearWorkBeforeFinish() {
		
	}
	@Override
	protected void reload() {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply to the edit request re-reads the same soundRecord object into the
		// views.
		if(kActivitySoundRecordDescRequest == requestCode && RESULT_OK == resultCode){
			updateViewByData();
		}
	}
}
