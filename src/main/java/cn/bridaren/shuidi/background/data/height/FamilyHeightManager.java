/*
 * Keeps the current user's height entries for one family and synchronises them with the server.
 * The in-memory list is loaded from the local height table, and each entry carries an upload
 * status: kNo entries are uploaded, kRemove entries are deleted. refresh runs a callback chain:
 * reload from the table, upload each pending entry one at a time, send deletions, then pull server
 * changes page by page and merge them into the table and the list, finally notifying the
 * listeners. Only one refresh runs at a time, and the listeners are told only once the pull ends,
 * whether or not earlier steps failed.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyHeightManager {
    private List<HeightOfMine> heightOfMines;//身高数据
    /**
     * Position in needUploadHeights of the entry being uploaded; advanced only after that entry
     * succeeds.
     */
    private int needUploadHeightIndex;//当前上传的身高在上传列表里的索引
    private List<HeightOfMine> needUploadHeights;//需要上传的身高
    /**
     * Entries with a server id that were sent for deletion; dropped from the in-memory list when
     * the delete request returns, whether it succeeded or not.
     */
    private List<HeightOfMine> needRemoveHeights; //需要删除的成功上传的本地身高列表，删除的时候用
    private long familyId;
    /**
     * Set by each refresh call and may be null (HeightManager passes null); updateListener below
     * stays across refreshes.
     */
    private HeightsRefreshListener heightsRefreshListener;
    private HeightUpdateListener updateListener;
    /**
     * Set by refresh and cleared only at the end of pullHeights, so refresh calls made before the
     * chain ends return at once and their listener is never stored.
     */
    private boolean isRefreshing;

    public FamilyHeightManager(long familyId) {
        needUploadHeightIndex = 0;
        needUploadHeights = new ArrayList<HeightOfMine>();
        needRemoveHeights = new ArrayList<HeightOfMine>();
        this.familyId = familyId;
        isRefreshing = false;
        // The list is read at construction so getOneChildHeights works before any refresh; refresh
        // replaces it with a fresh read.
        heightOfMines = TableHeight.familyHeights(ShuiDi.instance().getDB(),
                familyId);
    }

    public void setHeightUpdateListener(HeightUpdateListener listener) {
        this.updateListener = listener;
    }

    private void clearHeightStates() {
        heightOfMines.clear();
        needUploadHeightIndex = 0;
        needUploadHeights.clear();
        needRemoveHeights.clear();
    }

    public void addNewHeight(HeightOfMine heightOfMine) {
        heightOfMines.add(heightOfMine);
    }

    public void removeHeight(HeightOfMine heightOfMine) {
        heightOfMines.remove(heightOfMine);
    }


    /**
     * Entries marked kRemove are hidden here even though they stay in the list until their
     * deletion is processed.
     */
    public List<IHeight> getOneChildHeights(long childId) {
        List<IHeight> subHeights = new ArrayList<IHeight>();
        for (int i = 0; i < heightOfMines.size(); i++) {
            if (childId == heightOfMines.get(i).childId()) {
                if (heightOfMines.get(i).uploadStatus() == HeightOfMine.UploadStatus.kRemove) {
                    continue;
                }

                subHeights.add(heightOfMines.get(i));
            }
        }
        return subHeights;
    }

    //上传身高并从数据库中删除数据
    public void refresh(HeightsRefreshListener listener) {
        if (isRefreshing) return;

        isRefreshing = true;
        heightsRefreshListener = listener;

        // Clearing drops the index and the pending and removal lists left by any earlier refresh;
        // the list is then replaced by a new read from the table, so rows written since
        // construction are picked up.
        clearHeightStates();

        heightOfMines =
                TableHeight.familyHeights(ShuiDi.instance().getDB(),
                        familyId);
        needUploadHeights();

        // With nothing to upload the chain skips straight to deletions.
        if (needUploadHeights.size() != 0) {
            uploadOneHeight();
        } else {
            removeHeights();
        }
    }

    //将需要上传的身高放入上传数组
    private void needUploadHeights() {
        // Only kNo entries are queued; kRemove entries go through removeHeights instead.
        for (int i = 0; i < heightOfMines.size(); i++) {
            if (HeightOfMine.UploadStatus.kNo == heightOfMines.get(i)
                    .uploadStatus()) {
                needUploadHeights.add(heightOfMines.get(i));
            }
        }
    }

    private void uploadOneHeight() {
        final HeightOfMine mine = needUploadHeights.get(needUploadHeightIndex);
        // A server id of 0 means the entry has never reached the server, so it is published as
        // new; otherwise the existing server copy is modified.
        if (0 == mine.srcId()) {
            HeightPublisher heightPublisher = new HeightPublisher();
            // The second argument is seconds elapsed since the entry was created, e.g. created
            // 90,000 ms ago gives 90; age is kept in milliseconds locally and sent in seconds, so
            // 86,400,000 becomes 86,400.
            heightPublisher.execute(mine.childId(), (System
                    .currentTimeMillis() - mine.createTime()) / 1000, mine
                    .height(), mine.age() / 1000,
                    new HeightPublisher.HeightPublisherListener() {
                        @Override
                        public void onHeightPublishFinished(JSONObject result,
                                                            boolean succ, String tips) {
                            if (succ) {
                                // The server returns the new id and its creation time in seconds,
                                // which is stored in milliseconds like the other times here.
                                long srcId = result.optLong("id");
                                long createTime = result.optLong("ct") * 1000;

                                mine.updateInfo(mine.dbID(), srcId,
                                        mine.childId(), createTime, mine.height(),
                                        mine.age(),
                                        0);
                                mine.updateByDBID();


                                // Entries are uploaded strictly one after another from the
                                // callback; with three pending entries the index goes 0, 1, 2, and
                                // when it equals size - 1 = 2 the chain moves on to deletions.
                                if (needUploadHeightIndex < needUploadHeights.size() - 1) {
                                    needUploadHeightIndex++; //开始更新下一个身高
                                    uploadOneHeight();
                                } else {
                                    removeHeights();   //身高全部上传完之后开始删除身高
                                }
                            } else {
                                // A failed upload stops the remaining uploads for this refresh;
                                // their status is left unchanged, so the next refresh, which
                                // rereads the table, queues them again.
                                removeHeights();
                            }
                        }
                    });
        } else {
            // The modify request sends the server id and the current values but no creation time.
            HeightModifier modifier = new HeightModifier();
            modifier.execute(mine.srcId(), mine.childId(), mine.height(),
                    mine.age() / 1000, new HeightModifier.HeightModifierListener() {
                        public void onHeightModifierFinished(boolean succ, String tips) {
                            if (succ) {
                                mine.updateInfo(mine.dbID(), mine.srcId(),
                                        mine.childId(), mine.createTime(), mine.height(),
                                        mine.age(),
                                        HeightOfMine.UploadStatus.kYes.toInt());
                                mine.updateByDBID();

                                if (needUploadHeightIndex < needUploadHeights.size() - 1) {
                                    needUploadHeightIndex++; //开始更新下一个身高
                                    uploadOneHeight();
                                } else {
                                    removeHeights();  //身高全部上传完之后开始删除身高
                                }
                            } else {
                                removeHeights();
                            }
                        }
                    });
        }
    }

    //开始删除标记为删除的身高
    private void removeHeights() {
        // Entries never sent to the server are deleted locally at once; those with a server id
        // need a server call first.
        final List<HeightOfMine> toBeDeleted = new ArrayList<HeightOfMine>();
        final List<Long> srcIds = new ArrayList<Long>();
        for (int i = 0; i != heightOfMines.size(); ++i) {
            final HeightOfMine heightOfMine = heightOfMines.get(i);
            if (HeightOfMine.UploadStatus.kRemove == heightOfMine
                    .uploadStatus()) {
                if (0 == heightOfMine.srcId()) {
                    TableHeight.removeByColID(ShuiDi.instance().getDB(),
                            heightOfMine.dbID());
                    toBeDeleted.add(heightOfMine);
                } else {
                    srcIds.add(heightOfMine.srcId());
                    needRemoveHeights.add(heightOfMine);
                }
            }
        }

        // Local-only entries leave the in-memory list only after the loop, so the indexed loop is
        // not disturbed.
        heightOfMines.removeAll(toBeDeleted);
        //上传删除ID
        if (srcIds.size() > 0) {
            HeightRemoveUploader uploader = new HeightRemoveUploader();
            uploader.execute(
                    new HeightRemoveUploader.HeightRemoveUploaderListener() {
                        @Override
                        public void onHeightRemoveUploadFinished(boolean isSuc,
                                                                 String tips, List<Long> srcIDs) {
                            // Table rows are deleted only for the ids the server confirms; on
                            // failure the kRemove rows stay in the table and are found again by
                            // the next refresh.
                            if (isSuc) { //删除服务器成功
                                for (int i = 0; i != srcIDs.size(); ++i) {
                                    TableHeight.removeByServerId(ShuiDi.instance().getDB(), srcIDs.get(i));
                                }
                            }
                            //身高删除完成
                            heightOfMines.removeAll(needRemoveHeights);
                            // Whatever the delete result, the in-memory copies have been dropped
                            // and the pull runs next.
                            pullHeights();
                        }
                    }, srcIds);
        } else {
            heightOfMines.removeAll(needRemoveHeights);     //如果上次删除之后到现在没有删除过身高，则其实不用上传， 以上仅仅是为了清除本地数据库
            pullHeights();
        }

    }

    //开始拉取最新的身高
    private void pullHeights() {
        MineHeightPuller puller = new MineHeightPuller();
        puller.execute(familyId,
                new MineHeightPuller.MineHeightPullListener() {
                    @Override
                    public void onMineHeightPullFinished(boolean succ, String tips, JSONObject object) {
                        if (succ) {
                            // update_t is saved even when items are empty so the next pull asks
                            // only for later changes; while has_more is 1 the next page is pulled
                            // before the listeners run.
                            long newUpdateT = object.optLong("update_t", 0);
                            boolean hasMore = (object.optInt("has_more", 0) == 1);
                            JSONArray heightsJSON = object.optJSONArray("items");
                            boolean hasItems = ((heightsJSON != null) && (heightsJSON.length() != 0));

                            // The update_t is stored per family under the key height_1.
                            UpdateTPerference.saveUpdateT(familyId, "height_1", newUpdateT);
                            if (hasItems) {
                                saveJsonHeightsToDb(heightsJSON);
                            }
                            if (hasMore) {
                                pullHeights();
                                return;
                            }
                        }

                        // Reached on failure or after the last page; a failed pull still reports
                        // to both listeners.
                        if (heightsRefreshListener != null) {
                            heightsRefreshListener.onHeightsRefreshFinished(
                                    succ, tips);
                        }

                        if (updateListener != null) {
                            updateListener.onHeightUpdateFinished();
                        }

                        // Cleared last, after the listeners run, so a refresh started from inside
                        // a listener callback is ignored.
                        isRefreshing = false;
                    }


                });
    }

    //保存从服务器拉取下来的身高数据到数据库
    private void saveJsonHeightsToDb(JSONArray heightsJSON) {
        // Merges one page of server items into both the table and the in-memory list, matching
        // entries on server id.
        int size = heightsJSON.length();
        for (int i = 0; i != size; ++i) {
            // A JSONException on one item skips only that item; the rest of the page is still
            // merged.
            try {
                JSONObject heightJSON = heightsJSON.getJSONObject(i);
                long srcId = heightJSON.optLong("id");

                // An item with a del key is a server-side deletion: its row and any in-memory copy
                // are removed.
                if (heightJSON.has("del")) {
                    TableHeight.removeByServerId(ShuiDi.instance().getDB(),
                            srcId);

                    HeightOfMine heightofmine = containsServerId(srcId);
                    if (heightofmine != null) {
                        heightOfMines.remove(heightofmine);
                    }
                } else {
                    // Server times and ages come in seconds and are stored in milliseconds, e.g.
                    // ct 1500 becomes 1,500,000.
                    long createTime = heightJSON.optLong("ct") * 1000;
                    long childId = heightJSON.optLong("mid");
                    long creatorId = heightJSON.optLong("cid");
                    String creator = heightJSON.optString("cn");
                    float height = (float) heightJSON.optDouble("height");
                    long age = heightJSON.optLong("age") * 1000;

                    HeightOfMine heightOfMine = containsServerId(srcId);
                    // Only entries already in sync (kYes) are overwritten; one with a pending
                    // local change or removal keeps its local values so that change can still be
                    // sent.
                    if (heightOfMine != null
                            && heightOfMine.uploadStatus() == HeightOfMine.UploadStatus.kYes) {
                        TableHeight.updateByServerID(
                                ShuiDi.instance().getDB(), srcId,
                                childId, createTime, height,
                                age, HeightOfMine.UploadStatus.kYes.toInt());

                        heightOfMine.updateInfo(heightOfMine.dbID(), srcId,
                                childId, createTime, height, age,
                                HeightOfMine.UploadStatus.kYes.toInt());
                    } else if (heightOfMine == null) {
                        long dbId = TableHeight.insert(
                                ShuiDi.instance().getDB(), srcId,
                                childId, createTime, height,
                                age, HeightOfMine.UploadStatus.kYes.toInt(),
                                creator, creatorId);
                        heightOfMines.add(new HeightOfMine(dbId,
                                srcId, childId, createTime, height,
                                age, HeightOfMine.UploadStatus.kYes.toInt(),
                                creator, creatorId));
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Linear scan returning the first entry with that server id, or null.
     */
    private HeightOfMine containsServerId(long srcID) {
        for (int i = 0; i < heightOfMines.size(); i++) {
            if (srcID == heightOfMines.get(i).srcId()) {
                return heightOfMines.get(i);
            }
        }
        return null;
    }

    public interface HeightsRefreshListener {
        public void onHeightsRefreshFinished(boolean succ, String tips);
    }

    public interface HeightUpdateListener {
        public void onHeightUpdateFinished();
    }

}
