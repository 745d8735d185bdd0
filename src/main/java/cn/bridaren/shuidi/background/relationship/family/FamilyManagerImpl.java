/*
 * Keeps the followed families parsed from the server's "follow_familys" array. The array is also
 * cached as a string in shared preferences, so the constructor rebuilds the list before any server
 * update arrives. updateInfo passes the whole payload to the own-family object, replaces the
 * followed list, saves the raw array and then notifies the update listener. Index 0 of the
 * combined list is the user's own family once it has been created, followed by the followed
 * families. Visitor lists are fetched per family into one shared list that getVisitors returns
 * directly.
 */
package cn.bridaren.shuidi.background.relationship.family;

import android.content.SharedPreferences;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyManagerImpl implements FamilyManager {
    private static final String kKeyAttentionFamilys = "attentionFamilys";

    private FamilysUpdateListener _updateListener;

    private final ArrayList<FamilyImpl> _attentionFamilys = new ArrayList<FamilyImpl>();
    private ArrayList<FamilyVisitor> visitors = new ArrayList<FamilyVisitor>();

    public FamilyManagerImpl() {
        loadFormPreference();
    }

    private void loadFormPreference() {
        String strJson = UserPerferences.perference().getString(kKeyAttentionFamilys, null);
        // With no stored string nothing is loaded; a corrupt string throws JSONException, which is
        // ignored and leaves the list empty.
        if (null != strJson) {
            try {
                JSONArray jsonData = new JSONArray(strJson);
                parseInfo(jsonData);
            } catch (JSONException e) {
            }
        }
    }

    private void saveToPreference(JSONArray jsonData) {
        SharedPreferences.Editor editor = UserPerferences.perference().edit();
        editor.putString(kKeyAttentionFamilys, jsonData.toString());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    @Override
    public int familyCount() {
        int c = _attentionFamilys.size();
        // Adds one for the own family only once it has been created, e.g. 2 followed families plus
        // a created own family give 3.
        return c + (ShuiDi.instance().getMyFamily().familyCreated() ? 1 : 0);
    }

    @Override
    public Family familyWithIndex(int i) {
        // Shifts the index past the own-family slot: with an own family, i = 2 reads
        // _attentionFamilys.get(1). An index outside the range throws from ArrayList.get.
        if (ShuiDi.instance().getMyFamily().familyCreated()) {
            if (i == 0) {
                return ShuiDi.instance().getMyFamily();
            }
            --i;
        }
        return _attentionFamilys.get(i);
    }

    @Override
    public void getVisitInfo(long fid, OnGetVisitInfoListener listener) {
        // Clears the shared list before sending, so getVisitors is empty until the response
        // arrives, and overlapping calls append to the same list.
        visitors.clear();
        new FamilyManagerImpl.GetVisitInfo(fid, listener).execute();
    }

    public class GetVisitInfo {
        private OnGetVisitInfoListener listener;
        private long fid;

        public GetVisitInfo(long fid, OnGetVisitInfoListener listener) {
            this.listener = listener;
            this.fid = fid;
        }

        public void execute() {
            JSONObject jBody = new JSONObject();
            try {
                jBody.put("fid", fid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(jBody);

            String url = ServerConfig.urlWithSuffix("get_family_visit_list.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            PostTask task = new PostTask(url, engine, false, jBody, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    if (task.m_result._succ) {
                        prase(task.m_result._obj);
                    }

                    notifyResult(task.m_result._succ, task.m_result.errMsg());
                }
            });
            task.execute();
        }

        private void notifyResult(boolean res, String tips) {
            if (listener != null) {
                listener.notifyResult(res, tips);
            }
        }

        /**
         * Adds one FamilyVisitor per item. If "items" is missing the list stays empty, while the
         * listener still reports success.
         */
        private void prase(JSONObject jsonObject) {
            JSONArray items = jsonObject.optJSONArray("items");
            if (items == null) {
                return;
            }
            for (int i = 0; i < items.length(); i++) {
                FamilyVisitor visitor = new FamilyVisitor(items.optJSONObject(i));
                visitors.add(visitor);
            }
        }
    }

    @Override
    public ArrayList<FamilyVisitor> getVisitors() {
        // Returns the live list, not a copy; the next getVisitInfo call clears it.
        return visitors;
    }

    @Override
    public void setFamilyUpdateListener(FamilysUpdateListener listener) {
        _updateListener = listener;
    }

    public void updateInfo(JSONObject jData) {
        // The own family is updated from the whole payload before the followed list, so the
        // listener sees both refreshed.
        ShuiDi.instance().getMyFamilyImp().updateInfo(jData);

        JSONArray familys = jData.optJSONArray("follow_familys");
        // Without "follow_familys" in the payload, the current list and the cached copy stay
        // unchanged.
        if (familys != null) {
            parseInfo(familys);
            saveToPreference(familys);
        }

        if (_updateListener != null) {
            _updateListener.onFamilysUpdate();
        }
    }

    private void parseInfo(JSONArray familys) {
        // Followed families are rebuilt as new FamilyImpl objects each time, so references held
        // from an earlier parse are not updated.
        _attentionFamilys.clear();
        for (int i = 0; i < familys.length(); i++) {
            JSONObject jFamilyInfo = familys.optJSONObject(i);
            if (jFamilyInfo != null) {
                FamilyImpl family = new FamilyImpl();
                family.parseInfo(jFamilyInfo);
                _attentionFamilys.add(family);
            }
        }
    }
}
