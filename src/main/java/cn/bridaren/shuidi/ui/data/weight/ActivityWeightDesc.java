/*
 * Shows the details of one weight record and lets the user edit or delete it. The record reaches
 * the activity through a static field that open sets and onCreate reads and clears; when none is
 * found, an alert is shown instead of the content. The edit sheet's edit item opens
 * ActivityWeightEdit for a result, and an OK result redraws the values. Removal deletes a
 * never-uploaded record straight from the table, or asks the server to remove an uploaded one and
 * records the outcome. In both cases the record is then dropped from its family's weight list, the
 * child's timeline is refreshed and the screen closes.
 */
package cn.bridaren.shuidi.ui.data.weight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.weight.FamilyWeightManager;
import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.data.weight.TableWeight;
import cn.bridaren.shuidi.background.data.weight.WeightManager;
import cn.bridaren.shuidi.background.data.weight.WeightOfMine;
import cn.bridaren.shuidi.background.data.weight.WeightRemoveUploader;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.util.List;

public class ActivityWeightDesc extends ActivityDataBase  implements View.OnClickListener {
    private static final int kEditWeight = 22;//修改体重

    /**
     * Handoff between open and onCreate; it holds the record only until the next onCreate takes
     * it.
     */
    private static IWeight destWeight;
    public static int kActivityWeightDescRequest = 1;

    public static void open(Context context, long serverId) {
        // The lookup by server id can give null, which makes onCreate show the alert.
        destWeight = ShuiDi.controller().getWeightManager().localWeightByServerId(serverId);
        Intent it = new Intent(context, ActivityWeightDesc.class);
        context.startActivity(it);
    }

    public static void open(Context context, IWeight weight) {
        destWeight = weight;
        Intent it = new Intent(context, ActivityWeightDesc.class);
        context.startActivity(it);
    }

    private WeightMetricView weightMetric;

    private IWeight weight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.weight = destWeight;
        // Cleared right after reading so each open call feeds exactly one creation, and a stale
        // record cannot reach a later instance.
        destWeight = null;
        src = weight;
        super.onCreate(savedInstanceState);
        if (weight == null) {
            showAlert();
        } else {
            updateViewByData();
            navigationBar.setTitle("体重详情");
        }
    }

    //this activity never export
    @Override
    protected boolean exportAble() {
        return false;
    }

    @Override
    protected long getTime() {
        return weight.age();
    }

    @Override
    protected View addMyViews() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.view_weight_desc, null, false);
        weightMetric = (WeightMetricView) rootView.findViewById(R.id.weightMetric);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        return rootView;
    }

    @Override
    protected void updateViewByData() {
        // Fills the weight value and creator name, then lets the base class draw its shared parts.
        weightMetric.setWeight(weight.weight());
        viewCommentsWithEditPraiseComment.setSHWName(weight.creator());
        super.updateViewByData();
    }

    @Override
    protected void showEditSheetForClickEditBn() {
        sdEditSheet.removeAllEditItem();

        // Each item carries a tag that onEditSheetItemSelected switches on; only kEditWeight and
        // 29 are handled there.
        sdEditSheet.addEditItem("修改", kEditWeight, SDEditSheet.EditType.kNone);
        sdEditSheet.addEditItem("删除", 23, SDEditSheet.EditType.kDestructAction);
        sdEditSheet.addEditItem("取消", 24, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }

    @Override
    protected void onEditSheetItemSelected(int editTag) {
        switch (editTag) {
            case kEditWeight:
                // The cast to WeightOfMine assumes the edit item is offered only for the user's
                // own records. The result code is checked in onActivityResult.
                ActivityWeightEdit.openForResult(this, (WeightOfMine) weight, kActivityWeightDescRequest);
                break;
            case 29:
                removeWeight();
                break;
            default:
                break;
        }
    }

    private void removeWeight() {
        if (weight instanceof WeightOfMine) {
            final WeightOfMine mine = (WeightOfMine) weight;
            final long sourceID = mine.sourceId();
            // A source id of 0 means the record has no server copy, so only the local row is
            // deleted, keyed by its database id.
            if (0 == sourceID) {
                TableWeight.removeByColID(ShuiDi.instance().getDB(), mine.dbID());
                removeWeightFormLocal();
            } else {
                // Server removal is asynchronous. On success the row is deleted by the first
                // server id returned. On failure the record keeps every field except its upload
                // status, which becomes kRemove, and is saved by database id. Either way the
                // in-memory copy is removed and the screen closes.
                WeightRemoveUploader wru = new WeightRemoveUploader();
                WeightRemoveUploader.WeightRemoveUploaderListener listener = new WeightRemoveUploader.WeightRemoveUploaderListener() {
                    @Override
                    public void onWeightRemoveUploadFinished(boolean res, String tips, List<Long> srcIds) {
                        if (res) {
                            TableWeight.removeByServerId(ShuiDi.instance().getDB(), srcIds.get(0));
                        } else {
                            mine.updateInfo(mine.dbID(), mine.sourceId(),
                                    mine.childId(), mine.createTime(),
                                    mine.weight(), mine.age(),
                                    WeightOfMine.UploadStatus.kRemove.toInt());
                            mine.updateByDBID();
                        }
                        removeWeightFormLocal();
                    }
                };
                wru.execute(listener, sourceID);
            }
        }
    }

    private void removeWeightFormLocal() {
        if (weight instanceof WeightOfMine) {
            WeightOfMine mine = (WeightOfMine) weight;
            // The family comes from the record's child, because weights are kept per family in the
            // WeightManager.
            ChildInfo ci = ShuiDi.instance().getChildManager().childWithId(mine.childId());
            long familyId = ci.familyId();
            WeightManager hm = ShuiDi.controller().getWeightManager();
            FamilyWeightManager fhm = hm.familyWeightManager(familyId);
            fhm.removeWeight(mine);
            ChildInfo child = ShuiDi.controller().getChildManager().childWithId(weight.childId());
            ShuiDi.instance().getTimeLineManager().onTimelineDataUpdate(child);
            finish();
        }
    }

    @Override
    protected boolean editAble() {
        // Without a record the base class gets false and offers no editing.
        if (weight == null) {
            return false;
        }
        return weight.canEditable();
    }

    @Override
    protected void doClearWorkBeforeFinish() {
        // do nothing
    }

    @Override
    protected void reload() {
        // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit request triggers a redraw, which reads the fields of the
        // held weight again.
        if (kActivityWeightDescRequest == requestCode) {
            if (RESULT_OK == resultCode) {
                updateViewByData();
            }
        }
    }
}
