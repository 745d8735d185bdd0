/*
 * Keeps one family's weight records in memory and synchronizes them with the server, starting from
 * what the local table holds. A refresh runs a chain of asynchronous steps, each started from the
 * previous step's callback. The chain reloads the list from the table, then uploads records not
 * yet uploaded one at a time. Next it deletes records marked for removal, and finally it pulls
 * server changes page by page and merges them into the table and the list. The isRefreshing flag
 * stops a second chain from starting while one runs, and both listeners are told when the pull
 * ends.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyWeightManager {
	public interface WeightsRefreshListener {
		void onWeightsRefreshFinished(boolean succ, String msg);
	}
	
	public  interface WeightUpdateListener {
		void onWeightUpdateFinished();
	}
	
	private long familyId;
	private WeightUpdateListener updateListener;
	private WeightsRefreshListener weightsRefreshListener;
	/**
	 * Holds every loaded record, including ones marked kRemove; those are hidden from
	 * getOneChildWeights and leave the list only during removeWeights.
	 */
	private List<WeightOfMine> weightOfMines;
	private List<WeightOfMine> needUploadWeights  = new ArrayList<WeightOfMine>();
	private List<WeightOfMine> needRemoveWeights = new ArrayList<WeightOfMine>();
	/**
	 * Position in needUploadWeights of the record being uploaded; it is reset to 0 by
	 * clearWeightStates at the start of each refresh.
	 */
	private int needUploadWeightIndex = 0;
	
	/**
	 * Set at the start of refresh and cleared only at the end of the pull callback, whether the
	 * pull succeeded or failed.
	 */
	private boolean isRefreshing = false;
	
	public FamilyWeightManager(long fid) {
		familyId = fid;
		weightOfMines = TableWeight.familyWeights(ShuiDi.instance().getDB(), familyId);
	}
	
	public void setWeightUpdateListener(WeightUpdateListener listener) {
		updateListener = listener;
	}
	
	
	private void clearWeightStates() {
		weightOfMines.clear();
		needUploadWeightIndex = 0;
		needUploadWeights.clear();
		needRemoveWeights.clear();
	}
	
	/**
	 * Changes only the in-memory list; nothing is written to the table here.
	 */
	public void addNewWeight(WeightOfMine weight) {
		weightOfMines.add(weight);
	}
	
	/**
	 * Drops the record from memory at once and leaves the table row as it is, unlike a kRemove
	 * mark, which waits for the next refresh.
	 */
	public void removeWeight(WeightOfMine weight) {
		weightOfMines.remove(weight);
	}
	
	/**
	 * Builds a new list on each call, skipping records marked kRemove so pending deletions are not
	 * shown.
	 */
	public List<IWeight> getOneChildWeights(long childId) {
		List<IWeight> list = new ArrayList<IWeight>();
		for (int i = 0; i < weightOfMines.size(); i++) {
			if (childId == weightOfMines.get(i).childId() && weightOfMines.get(i).uploadStatus() != WeightOfMine.UploadStatus.kRemove) {
				list.add(weightOfMines.get(i));
			}
		}
		return list;
	}
	
	/**
	 * A non-null listener replaces the stored one even when a refresh is already running, so the
	 * running chain reports to the newest listener; a null listener keeps the previous one.
	 */
	public void refresh(WeightsRefreshListener listener) {
		if (listener != null) {
			weightsRefreshListener = listener;
		}
		if (isRefreshing){
			return;
		}
		isRefreshing = true;
		// The list is rebuilt from the table, so records left over from an earlier run come back
		// from their rows, such as kRemove records whose server delete failed.
		clearWeightStates();
		weightOfMines = TableWeight.familyWeights(ShuiDi.instance().getDB(), familyId);
		
		needUploadWeights();
		// With nothing to upload, the chain goes straight to the removal step.
		if (needUploadWeights.size() != 0) {
			uploadOneWeight();
		}
		else {
			removeWeights();
		}
	}
	
	private void needUploadWeights() {
		for (int i = 0; i < weightOfMines.size(); i++) {
			if (WeightOfMine.UploadStatus.kNo == weightOfMines.get(i).uploadStatus()) {
				needUploadWeights.add(weightOfMines.get(i));
			}
		}
	}
	
	/**
	 * Requires needUploadWeightIndex to be a valid index. A server id of 0 means the record was
	 * never published, so it is created; otherwise the server copy is modified.
	 */
	private void uploadOneWeight() {
		final WeightOfMine weightOfMine = needUploadWeights.get(needUploadWeightIndex);
		if (0 == weightOfMine.srcId()) {
			WeightPublisher publisher = new WeightPublisher();
			// Sends the seconds elapsed since creation and the age in seconds; for example, a
			// record created 10000 ms ago with age 86400000 ms sends 10 and 86400.
			publisher.execute(weightOfMine.childId(),
					(System.currentTimeMillis() - weightOfMine.createTime()) / 1000, weightOfMine.weight(),
					weightOfMine.age() / 1000,
					new WeightPublisher.WeightPublisherListener() {
						@Override
						public void onWeightPublishFinished(JSONObject obj,
								boolean succ, String msg) {
							if (succ) {
								// The server's id and its create time, converted from seconds to
								// milliseconds, replace the local values before the row is
								// rewritten.
								long srcID = obj.optLong("id");
								long serverCreateTime = obj.optLong("ct") * 1000; 
								weightOfMine.updateInfo(weightOfMine.dbID(),
										srcID, weightOfMine.childId(), serverCreateTime,
										weightOfMine.weight(), weightOfMine.age(), 0);
								weightOfMine.updateByDBID();
								// After the last item the chain moves on to removal. A failed
								// upload also skips the remaining items; they keep their stored
								// status and are picked up by the next refresh.
								if (needUploadWeightIndex < needUploadWeights.size() - 1) {
									needUploadWeightIndex++;
									uploadOneWeight();
								}
								else {
									removeWeights();
								}
							} 
							else {
								removeWeights();
							}
						}
					});
		} 
		else {
			WeightModifier modifier = new WeightModifier();
			modifier.execute(weightOfMine.srcId(),
					weightOfMine.childId(),
					weightOfMine.weight(),
					weightOfMine.age() / 1000,
					new WeightModifier.WeightModifierListener() {
						@Override
						public void onWeightModifierFinished(boolean succ,
								String msg) {
							if (succ) {
								weightOfMine.updateInfo(weightOfMine.dbID(),
										weightOfMine.srcId(), weightOfMine.childId(), weightOfMine
												.createTime(), weightOfMine.weight(), weightOfMine
												.age(), WeightOfMine.UploadStatus.kYes.toInt());
								weightOfMine.updateByDBID();
								if (needUploadWeightIndex < needUploadWeights.size() - 1) {
									needUploadWeightIndex++;
									uploadOneWeight();
								}
								else {
									removeWeights();
								}
							} 
							else {
								removeWeights();
							}	
						}
					});
		}
	}
	
	/**
	 * Records marked kRemove that have no server id are deleted from the table right away. Those
	 * with a server id are sent in one delete request, and their rows are deleted only when that
	 * request succeeds.
	 */
	private void removeWeights() {
		List<WeightOfMine> localRemove = new ArrayList<WeightOfMine>();
		List<Long> srcIDs = new ArrayList<Long>();
		for (int i = 0; i != weightOfMines.size(); ++i) {
			WeightOfMine weight = weightOfMines.get(i);
			if (WeightOfMine.UploadStatus.kRemove == weight.uploadStatus()) {
				if (0 == weight.srcId()) {
					TableWeight.removeByColID(ShuiDi.instance().getDB(), weight.dbID());
					localRemove.add(weight);
				}
				else {
					srcIDs.add(weight.srcId());
					needRemoveWeights.add(weight);
				}
			} 
		}
		
		// Removed only after the loop, because removing inside the index loop would skip the next
		// element.
		weightOfMines.removeAll(localRemove);
		if (srcIDs.size() > 0) {
			WeightRemoveUploader deleter = new WeightRemoveUploader();
			deleter.execute(new WeightRemoveUploader.WeightRemoveUploaderListener() {
				@Override
				public void onWeightRemoveUploadFinished(boolean succ,
						String msg, List<Long> srcIds) {
					// Table rows go only on success, but the in-memory records are dropped either
					// way; after a failure the rows are reloaded by the next refresh and retried.
					if (succ) {
						for (int i = 0; i != srcIds.size(); ++i) {
							TableWeight.removeByServerId(ShuiDi.instance().getDB(), srcIds.get(i));
						}
					}
					weightOfMines.removeAll(needRemoveWeights);
					pullWeights();
				}
			}, srcIDs);
		}
		else {
			weightOfMines.removeAll(needRemoveWeights);
			pullWeights();
		}
	}
	
	private void pullWeights() {
		MineWeightPuller weightPuller = new MineWeightPuller();
		weightPuller.execute(familyId,
				new MineWeightPuller.MineWeightPullListener() {
					@Override
					public void onMineWeightPullFinished(boolean succ,
							String msg, JSONObject obj) {
						if (succ) {
							// The new update time is saved even when no items came back, so the
							// next pull asks only for later changes. While has_more is 1 the next
							// page is pulled before the listeners run.
							long newUpdateT = obj.optLong("update_t", 0);
							boolean hasMore = obj.optInt("has_more", 0) == 1;
							JSONArray array = obj.optJSONArray("items");
							boolean weightChanged = array != null && array.length() != 0;
							UpdateTPerference.saveUpdateT(familyId,
									"weight_1",
									newUpdateT);
							if (weightChanged) {
								saveJsonWeightsToDb(array);
							}
							// MineWeightPuller reads the update time from preferences, so it must
							// be saved above before the next page is requested.
							if (hasMore) {
								pullWeights();
								return;
							}
						}
						// Reached on success after the last page and on any failure, with
						// isRefreshing cleared only after both listeners have run.
						if (weightsRefreshListener != null) {
						    weightsRefreshListener.onWeightsRefreshFinished(succ, msg);
						}
						if (updateListener != null) {
							updateListener.onWeightUpdateFinished();
						}
						
						isRefreshing = false;
					}
				});
	}
	
	/**
	 * Merges one page of server items into the table and the list; an item that fails to parse is
	 * skipped silently.
	 */
	private void saveJsonWeightsToDb(JSONArray array) {
		int len = array.length();
		for (int i = 0; i != len; ++i){
			try {
				JSONObject obj = array.getJSONObject(i);
				long sid = obj.optLong("id");
				// An item with a del key removes the row and the in-memory record that carry its
				// server id, and nothing else is read from it.
				if (obj.has("del")) {
					TableWeight.removeByServerId(ShuiDi.instance().getDB(), sid);
					WeightOfMine tmpWeight = containsServerId(sid);
					if (tmpWeight != null) {
						weightOfMines.remove(tmpWeight);
					}
					continue;
				}
				
				// Server times and ages come in seconds and are stored in milliseconds, so ct 1500
				// becomes 1500000.
				long ct = obj.optLong("ct") * 1000;
				long childId = obj.optLong("mid");
				long createrId = obj.optLong("cid");
				String creator = obj.optString("cn");
				float weight = (float)obj.optDouble("weight");
				long age = obj.optLong("age") * 1000;
				
				WeightOfMine tmpWeight = containsServerId(sid);
				// If the server id is known and the record is already uploaded, the server values
				// overwrite it. An unknown id is inserted as uploaded, with creator details. A
				// known record with local changes still pending is left untouched, so the pending
				// change wins.
				if (tmpWeight != null && tmpWeight.uploadStatus() == WeightOfMine.UploadStatus.kYes) {
					TableWeight.updateByServerID(ShuiDi.instance().getDB(), sid, childId,
							ct, weight, age, WeightOfMine.UploadStatus.kYes.toInt());
					tmpWeight.updateInfo(tmpWeight.dbID(), sid, childId, ct, weight, age, WeightOfMine.UploadStatus.kYes.toInt());
				} 
				else if (tmpWeight == null) {
					long dbId = TableWeight.insert(ShuiDi.instance().getDB(), sid, childId,
							ct, weight, age, WeightOfMine.UploadStatus.kYes.toInt(), creator, createrId);
					weightOfMines.add(new WeightOfMine(dbId, sid, childId, ct, weight,
							age, WeightOfMine.UploadStatus.kYes.toInt(), creator, createrId));
				}
			}
			catch (JSONException e) {
		
			}
		}
	}	
	
	/**
	 * Linear scan that returns the first record with this server id, or null when none has it.
	 */
	private WeightOfMine containsServerId(long srcID) {
		for (int i = 0; i < weightOfMines.size(); ++i) {
			if (srcID == weightOfMines.get(i).srcId()) {
				return weightOfMines.get(i);
			}
		}
		return null;
	}
}
