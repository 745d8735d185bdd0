/*
 * Loads a friend child's records from the server into the inherited records list, posting one page
 * request after another with a growing offset until the loaded count reaches the reported total.
 * The records are read-only here, since addAble returns false. Only one request is in flight at a
 * time; a query made meanwhile only replaces the listener.
 */
package cn.bridaren.shuidi.background.data.record;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRecordQuerier extends RecordQuerier {
	private ChildInfo child;
	private FriendRecordQuerierImp querierImp;
	private RecordQuerierListener l;
	/**
	 * When false, the next request starts at offset 0 and the response clears the list first.
	 */
	private Boolean queryMore = false;

	public FriendRecordQuerier(ChildInfo child) {
		this.child = child;
		querierImp = new FriendRecordQuerierImp();
	}

	@Override
	public void query(RecordQuerierListener l) {
		this.l = l;
		// A task that is still set means a request is in flight.
		if (!querierImp.isQuerying()) {
			queryMore = false;
			querierImp.execute();
		}
	}

	@Override
	public boolean addAble() {
		return false;
	}

	private class FriendRecordQuerierImp implements HttpTask.Listener {
		private HttpTask task;

		public boolean isQuerying() {
			return task != null;
		}

		private void execute() {
			JSONObject postData = new JSONObject();
			try {
				postData.put("mid", child.childId());
				// Only follow-up pages send itemCount() as the offset, and the first page always
				// sends 0.
				postData.put("offset", queryMore ? itemCount() : 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ServerConfig.fillHeaderInfo(postData);
			HttpEngine engine = ShuiDi.instance().getHttpEngine();
			String url = ServerConfig.urlWithSuffix("query_friend_records.php");
			task = new PostTask(url, engine, false, postData, this);
			task.execute();
		}

		@Override
		public void onTaskFinish(HttpTask task) {
			// The task is cleared first, so a query called from the listener can start a new
			// request.
			this.task = null;
			if (task.m_result._succ) {
				JSONObject resObject = task.m_result._obj;
				int total = resObject.optInt("total");
				JSONArray jsonRecords = resObject.optJSONArray("items");
				int size = jsonRecords.length();
				if(!queryMore){
					records.clear();
				}
				// Stores the count before this page, used by the stop rule below.
				int loadedBefore = records.size();
				for (int i = 0; i != size; ++i) {
					JSONObject jsonRecord = jsonRecords.optJSONObject(i);
					IRecord data = IRecord.parseRecordFromServerInfo(jsonRecord);
					// Items the parser rejects are skipped and don't count toward the total.
					if (data != null) {
						data.child = child;
						records.add(data);
					}
				}
				// Paging continues until the loaded count reaches total or a page adds nothing; for
				// example, with total 25 and 20 loaded, the next offset is 20.
				if(total <= records.size() || records.size() == loadedBefore){
					if(l != null){
						l.onRecordQueryFinished(true, null);
					}
				} else{
					queryMore = true;
					execute();
				}
			} else {
				// Failure reports the server's error message.
				l.onRecordQueryFinished(false, task.m_result.errMsg());
			}
		}
	}
}
