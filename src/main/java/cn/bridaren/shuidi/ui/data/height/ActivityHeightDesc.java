package cn.bridaren.shuidi.ui.data.height;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.height.FamilyHeightManager;
import cn.bridaren.shuidi.background.data.height.IHeight;
import cn.bridaren.shuidi.background.data.height.TableHeight;
import cn.bridaren.shuidi.background.data.height.HeightManager;
import cn.bridaren.shuidi.background.data.height.HeightOfMine;
import cn.bridaren.shuidi.background.data.height.HeightRemoveUploader;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.util.List;

/**
 * Height detail screen. The record to show is passed through the static destHeight, because
 * Intents cannot carry an IHeight.
 */
public class ActivityHeightDesc extends ActivityDataBase  implements View.OnClickListener {
    /**
     * The tags must stay distinct from the delete (23) and cancel (24) tags in the edit sheet.
     */
    private static final int kEditHeight = 22;//修改身高

    private static IHeight destHeight;
    public static int kActivityHeightDescRequest = 1;

    /**
     * Looks up the local height by server id. When the lookup gives null, onCreate shows an alert
     * instead of the details.
     */
    public static void open(Context context, long serverId) {
        // destHeight is one shared slot; opening twice before the first screen is created keeps
        // only the last record.
        destHeight = ShuiDi.controller().getHeightManager().localHeightByServerId(serverId);
        Intent it = new Intent(context, ActivityHeightDesc.class);
        context.startActivity(it);
    }

    public static void open(Context context, IHeight height) {
        destHeight = height;
        Intent it = new Intent(context, ActivityHeightDesc.class);
        context.startActivity(it);
    }

    private HeightView heightView;

    private IHeight height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static field is cleared right after it is read, so a later open cannot pick up a
        // stale record. Because of this, an Activity re-created from saved state starts with a
        // null height.
        this.height = destHeight;
        destHeight = null;
        // src and height are set before super.onCreate, which may read them while building the
        // base views.
        src = height;
        super.onCreate(savedInstanceState);
        if (height == null) {
            showAlert();
        } else {
            updateViewByData();
            navigationBar.setTitle("身高详情");
        }
    }

    //this activity never export
    @Override
    protected boolean exportAble() {
        return false;
    }

    @Override
    protected long getTime() {
        // Called only when height is not null; onCreate handles the null case through showAlert.
        return height.age();
    }

    @Override
    protected View addMyViews() {
        // heightView stays null until this runs, and updateViewByData depends on it.
        heightView = new HeightView(this);
        return heightView;
    }

    @Override
    protected void updateViewByData() {
        // The cast to int truncates, so a height of 75.9 is shown as 75.
        heightView.setHeight((int) height.height());
        viewCommentsWithEditPraiseComment.setSHWName(height.creator());
        // The height view is filled before the base class updates its own views.
        super.updateViewByData();
    }

    @Override
    protected void showEditSheetForClickEditBn() {
        sdEditSheet.removeAllEditItem();

        sdEditSheet.addEditItem("修改", kEditHeight, SDEditSheet.EditType.kNone);
        // Tag 23 is given to delete, but onEditSheetItemSelected handles tag 29 for removal.
        sdEditSheet.addEditItem("删除", 23, SDEditSheet.EditType.kDestructAction);
        sdEditSheet.addEditItem("取消", 24, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }

    @Override
    protected void onEditSheetItemSelected(int editTag) {
        switch (editTag) {
            case kEditHeight:
                // Casts to HeightOfMine, so this choice expects the shown height to be one of the
                // user's own.
                ActivityHeightEdit.openForResult(this, (HeightOfMine) height, kActivityHeightDescRequest);
                break;
            case 29:
                removeHeight();
                break;
            default:
                break;
        }
    }

    private void removeHeight() {
        // Heights that are not the user's own are left untouched, and the screen stays open.
        if (height instanceof HeightOfMine) {
            final HeightOfMine mine = (HeightOfMine) height;
            final long sourceID = mine.sourceId();
            // A source id of 0 means the record has never reached the server, so deleting the
            // database row is enough.
            if (0 == sourceID) {
                TableHeight.removeByColID(ShuiDi.instance().getDB(), mine.dbID());
                removeHeightFormLocal();
            } else {
                // A new uploader is made for each delete; the reply arrives later through the
                // listener.
                HeightRemoveUploader wru = new HeightRemoveUploader();
                HeightRemoveUploader.HeightRemoveUploaderListener listener = new HeightRemoveUploader.HeightRemoveUploaderListener() {
                    @Override
                    public void onHeightRemoveUploadFinished(boolean res, String tips, List<Long> srcIds) {
                        if (res) {
                            // The server confirmed the delete, so the row is dropped by the first
                            // returned server id. That requires srcIds to hold at least one entry.
                            TableHeight.removeByServerId(ShuiDi.instance().getDB(), srcIds.get(0));
                        } else {
                            // The server delete failed, so the row is kept with status kRemove and
                            // the other fields left unchanged.
                            mine.updateInfo(mine.dbID(), mine.sourceId(),
                                    mine.childId(), mine.createTime(),
                                    mine.height(), mine.age(),
                                    HeightOfMine.UploadStatus.kRemove.toInt());
                            mine.updateByDBID();
                        }
                        // Runs on success and on failure alike, so the screen always leaves the
                        // height and closes once the server replies.
                        removeHeightFormLocal();
                    }
                };
                // Only this one server id is sent, so the reply's srcIds refer to this record.
                wru.execute(listener, sourceID);
            }
        }
    }

    private void removeHeightFormLocal() {
        if (height instanceof HeightOfMine) {
            HeightOfMine mine = (HeightOfMine) height;
            // Looks up the owning child to find its family, since heights are held per family.
            // This assumes the child is still known to the child manager.
            ChildInfo ci = ShuiDi.instance().getChildManager().childWithId(mine.childId());
            long familyId = ci.familyId();
            HeightManager hm = ShuiDi.controller().getHeightManager();
            FamilyHeightManager fhm = hm.familyHeightManager(familyId);
            fhm.removeHeight(mine);
            ChildInfo child = ShuiDi.controller().getChildManager().childWithId(height.childId());
            // The timeline is refreshed so it no longer shows the removed height before the screen
            // closes.
            ShuiDi.instance().getTimeLineManager().onTimelineDataUpdate(child);
            finish();
        }
    }

    @Override
    protected boolean editAble() {
        // A null height is never editable, so a screen showing the alert offers no edit.
        if (height == null) {
            return false;
        }
        return height.canEditable();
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
        // The edit screen changes the same height object, so a successful result only needs the
        // views redrawn.
        if (kActivityHeightDescRequest == requestCode) {
            if (RESULT_OK == resultCode) {
                updateViewByData();
            }
        }
    }
}
