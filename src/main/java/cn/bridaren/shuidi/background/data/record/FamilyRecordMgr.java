/*
 * Keeps one family's records in memory, loaded from the local SQLite table and split into records
 * keyed by server id and a list of records the server has not numbered yet. A refresh first
 * uploads pending server-side deletions, then pulls changes since a saved update time page by page
 * and writes each page in one transaction. It then uploads new or modified records one at a time.
 * Per-child queriers are filled from both collections and rebuilt or notified after pulls and
 * local additions. The fields refreshImp and _removeUpload each stay non-null while their step
 * runs, and refresh starts nothing while either is set.
 */
package cn.bridaren.shuidi.background.data.record;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRecordMgr implements RecordRemoveUploader.OnRecordRemoveUploadListener {
	/**
	 * Called once, when a pull chain ends, whether it succeeded or failed.
	 */
	public interface RecordPullListener {
		void onRecordPulled(boolean res, boolean hasUpdate, boolean hasMore);
	};
	
	/**
	 * Runs one pull chain, re-posting with the same listener while the server reports has_more.
	 */
	private class FamilyRecordPullImp implements HttpTask.Listener {
		private  static final String TAG = "RecordPullimp";
		private RecordPullListener l;
		private HttpTask task;

		public void doPull(RecordPullListener l) {
			Log.v(TAG, "try pull record");
			this.l = l;
			// The stored update time is keyed by family id and MAGER_NAME, so this manager's pull
			// position is kept apart from other users of UpdateTPerference.
			long updateT = UpdateTPerference.getUpdateT(
					familyId, MAGER_NAME);
			JSONObject object = new JSONObject();
			try {
				object.put("fid", familyId);
				object.put("update_t", updateT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ServerConfig.fillHeaderInfo(object);
			HttpEngine engine = ShuiDi.instance().getHttpEngine();
			String url = ServerConfig
					.urlWithSuffix("update_records.php");
			// The request runs through the shared HttpEngine and its result arrives in
			// onTaskFinish below.
			task = new PostTask(url, engine, false, object, this);
			task.execute();
		}

		@Override
		public void onTaskFinish(HttpTask task) {
			boolean res = task.m_result._succ;
			Log.v(TAG, "record pulled");
			if (res) {
				JSONObject jsonRes = task.m_result._obj;
				// A missing update_t is saved as 0, and it is saved even when items is empty.
				long newUpdateT = jsonRes.optLong("update_t", 0);
				boolean hasMore = jsonRes.optInt("has_more", 0) == 1;
				JSONArray jsonRecords = jsonRes.optJSONArray("items");
				boolean hasUpdate = jsonRecords == null || jsonRecords.length() == 0?false:true;
				// Saving before the next doPull makes each follow-up page request start from the
				// new update time, for example 100 then 250 rather than 100 again.
				UpdateTPerference.saveUpdateT(familyId, MAGER_NAME,
						newUpdateT);

				if (hasUpdate) {
					Log.v(TAG, "has update");
					saveJsonRecordsToDb(jsonRecords);
				}
				Log.v(TAG, "record pull succ");
				if (hasMore) {
					doPull(l);
				}else{
					// The final callback always passes hasUpdate true, so RefreshImp notifies
					// every querier even when no page carried items.
					l.onRecordPulled(true, true, false);
				}
			} else {
				Log.v(TAG, "record pull fail," + task.m_result._errorCode
						+ task.m_result.errMsg());
				l.onRecordPulled(false, false, false);
			}
		}

		private void saveJsonRecordsToDb(JSONArray jsonRecords) {
			SQLiteDatabase db = ShuiDi.instance().getDB();
			// All rows share one transaction, and a row that throws JSONException is logged and
			// skipped while the rest still commit.
			db.beginTransaction();
			int size = jsonRecords.length();
			for (int i = 0; i != size; ++i) {
				JSONObject jsonRecord = jsonRecords.optJSONObject(i);
				if (jsonRecord != null)
					try {
						saveJsonRecordToDb(jsonRecord);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			// Runs after the commit, so each querier's list is rebuilt from the updated in-memory
			// map.
			updateChildRecordQueriers();
		}

		private void saveJsonRecordToDb(JSONObject jsonRecord)
				throws JSONException {
			long id = jsonRecord.optLong("id");
			// A del value of 1 removes the record from both the map and the table, and any other
			// value updates an existing record or adds a new one.
			boolean deleted = 1 == jsonRecord.optInt("del");
			if (deleted) {
				records.remove(id);
				TableRecord.remove(ShuiDi.instance().getDB(), id);
			} else {
				Record r = records.get(id);
				if (r != null) {
					r.updateByServerInfo(jsonRecord);
				} else {
					r = IRecord.parseRecordFromServerInfo(jsonRecord);
					records.put(id, r);
					r.recordData.saveToDb();
				}
			}
		}
	};
	
	public interface RecordRefreshListener{
		void onRecordRefreshFinished(boolean res, String tips);
	};
	
	/**
	 * Drives the pull and then the upload chain, and reports through onRes exactly once per run.
	 */
	private class RefreshImp implements RecordPullListener, Record.uploadFinishedListener{
		FamilyRecordPullImp pullImp;
		Record uploadingRecord;
		
		void execute(){
			pullImp = new FamilyRecordPullImp();
			pullImp.doPull(this);
		}
		
		/**
		 * Records without a server id always go first, taking the head of the list, and the map is
		 * scanned for needUpload only once that list is empty. Each upload callback calls back in
		 * here, so the chain ends with onRes(true) when nothing is left.
		 */
		void tryUploadOneNote(){
			if(noServerIdRecords.isEmpty()){
				Collection<Record> rs = records.values();
				for (Record record : rs) {
					if (record.needUpload()) {
						uploadingRecord = record;
						record.upload(this);
						return;
					}
				}
				Log.d("record", "not find modify record");
				onRes(true, null);
			} else{
				uploadingRecord = noServerIdRecords.get(0);
				uploadingRecord.upload(this);
			}
		}
		
		@Override
		public void onRecordPulled(boolean res, boolean hasUpdate, boolean hasMore) {
			if(hasUpdate){
				for (MyRecordQuerier mrq : childRecords) {
					mrq.notifyUpdate();
				}
			}
			if(res){
				tryUploadOneNote();
			} else{
				onRes(false, "\u5931\u8d25");
			}
		}

		@Override
		public void onRecordUploadFinished(boolean res, String tips) {
			if(res){
				// After a successful upload, a record that had no server id moves into the map
				// under the id getRecordId now returns.
				if(noServerIdRecords.contains(uploadingRecord)){
					noServerIdRecords.remove(uploadingRecord);
					records.put(uploadingRecord.getRecordId(), uploadingRecord);
				}
				uploadingRecord = null;
				tryUploadOneNote();
			} else {
				// The first failed upload stops the chain, and later records wait for the next
				// refresh.
				onRes(false, tips);
			}
		}
		
		/**
		 * Clearing refreshImp lets the next refresh start, and clearing the listener makes the
		 * result reach it only once.
		 */
		private void onRes(boolean res, String tips){
			refreshImp = null;
			if (refreshListener != null) {
				refreshListener.onRecordRefreshFinished(res, tips);
			}
			refreshListener = null;
		}
	};
	
	private static final String MAGER_NAME = "record_mgr";
	private long familyId;
	/**
	 * Keyed by server id, and holds only records whose serverId is non-zero.
	 */
	HashMap<Long, Record> records;
	ArrayList<Record> noServerIdRecords;
	/**
	 * One querier per child, created on first request in childRecords(ChildInfo).
	 */
	private ArrayList<MyRecordQuerier> childRecords;
	RecordRefreshListener refreshListener;
	
	RefreshImp refreshImp;
	RecordRemoveUploader _removeUpload;

	FamilyRecordMgr(long familyId) {
		this.familyId = familyId;
		childRecords = new ArrayList<MyRecordQuerier>();
		records = new HashMap<Long, Record>();
		noServerIdRecords = new ArrayList<Record>();
		// Loading runs synchronously, so the maps are filled before the constructor returns.
		loadRecords();
	}

	private void loadRecords(){
		List<ChildInfo> childs = ShuiDi.instance().getChildManagerImp().childForFamily(familyId);
		HashSet<Long> cids = new HashSet<Long>();
		for (ChildInfo childInfo : childs) {
			cids.add(childInfo.childId());
		}
		SQLiteDatabase db = ShuiDi.instance().getDB();
		List<RecordData> recordDatas = TableRecord.queryRecords(db);
		ChildManager childManager = ShuiDi.controller().getChildManager();
		for (RecordData recordData : recordDatas) {
			// A record is kept when any one of its children belongs to this family.
			boolean self = false;
			for (Long cid : recordData.childs) {
				if(cids.contains(cid)){
					self = true;
					break;
				}
			}
			if(!self){
				continue;
			}
			Record record = new Record(recordData);
			ChildInfo child = childManager.childWithId(recordData.firstChildId());
			record.child = child;
			// A serverId of 0 marks a record the server has not numbered yet.
			if(recordData.serverId != 0){
				records.put(recordData.serverId, record);
			} else{
				noServerIdRecords.add(record);
			}
		}
	}
	
	void updateChildRecord(MyRecordQuerier rq) {
		// The list is cleared and refilled, with server records first and then unsent ones.
		rq.records.clear();

		Collection<Record> serverRecords = records.values();
		for (Record record : serverRecords) {
			if (record.recordData.childs.contains(rq.childId)) {
				rq.records.add(record);
			}
		}
		for (Record record : noServerIdRecords) {
			if (record.recordData.childs.contains(rq.childId)) {
				rq.records.add(record);
			}
		}
	}

	void updateChildRecordQueriers() {
		for (MyRecordQuerier rq : childRecords) {
			updateChildRecord(rq);
			rq.notifyUpdate();
		}
	}
	
	public void addNewCreatedRecord(RecordData recordData) {
		Record newRecord = new Record(recordData);
		ChildManager childManager = ShuiDi.controller().getChildManager();
		newRecord.child = childManager.childWithId(recordData.firstChildId());
		// The new record goes into the unsent list, so the next refresh uploads it.
		noServerIdRecords.add(newRecord);
		updateChildRecordQueriers();
	}
	
	/**
	 * Returns the cached querier, or creates one only if the child belongs to this family, and
	 * otherwise returns null.
	 */
	public RecordQuerier childRecords(ChildInfo child) {
		for (MyRecordQuerier rq : childRecords) {
			if(rq.childId == child.childId()){
				return rq;
			}
		}
		List<ChildInfo> childs = ShuiDi.instance().getChildManagerImp().childForFamily(familyId);
		for (ChildInfo _child : childs) {
			if(_child.childId() == child.childId()){
				MyRecordQuerier rq = new MyRecordQuerier(_child.childId(), this);
				childRecords.add(rq);
				return rq;
			}
		}
		return null;
	}

	@Override
	public void onRecordRemoveUploaded(boolean res) {
		// When deletions succeed, the refresh goes on to the pull and uploads; on failure the
		// listener gets a fixed deletion-failure tip but is left set.
		_removeUpload = null;
		if(res){
			refreshImp = new RefreshImp();
			refreshImp.execute();
		} else{
			if (refreshListener != null) {
				refreshListener.onRecordRefreshFinished(res, "\u5220\u9664\u5931\u8d25");
			}
		}
	}
	
	public void refresh(RecordRefreshListener l){
		// A null listener keeps the earlier one, and a call made while a refresh is running only
		// replaces the listener.
		if(l != null){
			refreshListener = l;
		}
		if (_removeUpload == null && refreshImp == null) {
			ArrayList<Long> needDeleteServerIDs = TableRecord
					.queryNeedRemoveServerIds(ShuiDi.instance().getDB());
			// Pending deletions are sent first, and the pull starts from onRecordRemoveUploaded.
			if (needDeleteServerIDs.isEmpty()) {
				refreshImp = new RefreshImp();
				refreshImp.execute();
			} else {
				_removeUpload = new RecordRemoveUploader(this);
				_removeUpload.execute(needDeleteServerIDs);
			}
		}
	}
	
	/**
	 * The refresh in progress keeps running, but its result is then dropped.
	 */
	public void clearRefreshCallback(){
		refreshListener = null;
	}

	/**
	 * Looks only in the server-id map, so records not yet uploaded give null.
	 */
	Record recordForId(long recordId) {
		return records.get(recordId);
	}
}
