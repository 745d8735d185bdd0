/*
 * Shows one diary record in full, with its text, its photo grid and the comment area from the base
 * class, and offers edit and delete actions. The open methods put the record, or a pending server
 * query, in static fields because the Intent carries no data. onCreate then takes them over and
 * clears them. When a query is pending, the view is filled only after the query's finish callback
 * arrives. Otherwise it is filled at once. Tapping a photo passes the record and the tapped index
 * on to ActivityRecordPhotosBrowser.
 */
package cn.bridaren.shuidi.ui.data.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.record.RecordNeedQuery;
import cn.bridaren.shuidi.background.data.record.RecordPhoto;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDRemindAlertDlg;
import cn.bridaren.shuidi.ui.widget.ViewGroupPhotos;

public class ActivityRecordDesc extends ActivityDataBase
        implements ViewGroupPhotos.DataSource, RecordNeedQuery.FriendSignalRecordQuerierListener,
        ViewGroupPhotos.OnPhotoClickedListener, SDRemindAlertDlg.ConfirmListener {

    private ViewGroupPhotos viewGroupPhotos;
    private IRecord record;
    private RecordNeedQuery queryRecord;

    private static final int KEditRecord = 22;

    private SDRemindAlertDlg remindAlertDlg;

    private TextView recordDesc;
    /**
     * Static hand-off slots written by open() and read once in onCreate; the next created instance
     * picks up whatever is left here.
     */
    private static IRecord destRecord;
    private static RecordNeedQuery destQueryRecord;



    public static void open(Context context, IRecord record)
    {
        destRecord = record;
        Intent intent = new Intent(context, ActivityRecordDesc.class);
        context.startActivity(intent);
    }
    public static void open(Context context, long recordServerId)
    {
        // When no local copy exists, a RecordNeedQuery is set up to fetch the record by server id
        // instead, and the screen loads it after opening.
        destRecord = ShuiDi.controller().getRecordManager().localRecordByServerId(recordServerId);

        if (destRecord == null ) {
            destQueryRecord = new RecordNeedQuery(recordServerId);
        }

        Intent intent = new Intent(context, ActivityRecordDesc.class);
        context.startActivity(intent);
    }
    public static void open(Context context, RecordNeedQuery query)
    {
        destQueryRecord = query;
        Intent intent = new Intent(context, ActivityRecordDesc.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A pending query takes priority over a plain record, and the query object also serves as
        // the displayed record. Each slot is cleared after use so a later launch does not pick up
        // a stale record.
        if (destQueryRecord != null) {
            queryRecord = destQueryRecord;
            record = destQueryRecord;
            destQueryRecord = null;
        } else {
            record = destRecord;
            destRecord = null;
        }
        // src is assigned before super.onCreate, so it is already set during the base class's
        // creation.
        this.src = record;

        super.onCreate(savedInstanceState);

        // Nothing was handed over (for example, the activity was recreated after the static fields
        // were cleared), so the screen closes immediately.
        if (record == null) {
            finish();
            return;
        }

        if (queryRecord != null) {
            // The view is filled in onFriendSignalRecordQuerierFinish once the asynchronous query
            // reports back.
            showLoading();
            queryRecord.query(this);
        } else {
            updateViewByData();
        }

        navigationBar.setTitle("日记详情");
    }
    protected long getTime() {
        return record.getCreateTime();
    }
    protected String getTimeStr() {
        // For example, a record created on March 5 at 14:07 displays as "3月5日 14:07".
        return DateFormat.format("M月d日 kk:mm", getTime()).toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean exportAble() {
        return false;
    }

    @Override
    protected void updateViewByData() {
        // Empty or null text hides the text view entirely rather than leaving a blank line.
        if (TextUtils.isEmpty(record.getTextContent())) {
            recordDesc.setVisibility(View.GONE);
        } else {
            recordDesc.setVisibility(View.VISIBLE);
            recordDesc.setText(record.getTextContent());
        }

        // Only a null list hides the grid; an empty list keeps it visible, and photoCount then
        // reports 0.
        if (record.getPhotos() == null) {
            viewGroupPhotos.setVisibility(View.GONE);
        } else {
            viewGroupPhotos.setVisibility(View.VISIBLE);

            viewGroupPhotos.setMaxRow(0);
            // The grid pulls its items back through photoCount, getThumbnail and getFile below.
            viewGroupPhotos.setDataSource(this);
        }

        viewCommentsWithEditPraiseComment.setSHWName(record.getCreator());

        super.updateViewByData();
    }
    protected View addMyViews() {
        View cont = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.view_record_desc, null, false);
        viewGroupPhotos = (ViewGroupPhotos) cont.findViewById(R.id.viewGroupPhotos);
        viewGroupPhotos.setOnPhotoClickedListener(this);
        recordDesc = (TextView) cont.findViewById(R.id.recordDesc);
        return cont;
    }
    @Override
    protected void showEditSheetForClickEditBn() {
        sdEditSheet.removeAllEditItem();
        sdEditSheet.addEditItem("修改", KEditRecord, SDEditSheet.EditType.kNone);
        // Tag 23 deletes the record, and tag 24 (cancel) has no case in onEditSheetItemSelected,
        // so choosing it does nothing.
        sdEditSheet.addEditItem("删除", 23, SDEditSheet.EditType.kDestructAction);
        sdEditSheet.addEditItem("取消", 24, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }
    public void onEditSheetItemSelected(int tag)
    {
        switch (tag) {
            case KEditRecord:
                ActivityRecordEdit.open(
                        this,
                        record.editor(),
                        ShuiDi.controller().getChildManager().getSelectedChild(),
                        kReqEditRecord);
                break;
            case 23:
                // The removal takes effect only once commit runs, and the screen closes because
                // the record no longer exists.
                IRecord.RecordEditor e = record.editor();
                e.removeRecord();
                e.commit();
                finish();
                break;
        }
    }

    private static final int kReqEditRecord = 27;
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        switch (requestCode) {
            case kReqEditRecord:
                if (resultCode == Activity.RESULT_OK) {
                    // The edit screen may have changed the record, so the view is refilled only on
                    // a successful result.
                    updateViewByData();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean editAble() {
        return record == null ? false : record.editAble();
    }
    protected void doClearWorkBeforeFinish() {
    }

    ///////// ViewGroupPhotos.DataSource

    @Override
    public int photoCount() {
        // A null photo list counts as zero photos, so the grid shows no items.
        return record.getPhotos() == null ? 0 : record.getPhotos().size();
    }

    @Override
    public IThumbnail getThumbnail(int index) {
        // These lookups assume a non-null list and an index below photoCount().
        return record.getPhotos().get(index).getThumbnail();
    }

    @Override
    public IFile getFile(int index) {
        return record.getPhotos().get(index).getPhoto();
    }

    @Override
    public boolean isVideo(int index) {
        return false;
    }

    public void onFriendSignalRecordQuerierFinish(boolean succ, String errorDesc, int errorCode) {
        stopLoading();
        if (succ) {
            updateViewByData();
        } else {
            // Error code -1 shows the server's error text in an alert; any other failure goes to
            // the base class's load-failure handling.
            if (errorCode == -1) {
                showErrorDesc(errorDesc);
                showAlert();
            } else {
                onLoadFail();
            }
        }
    }
    protected void reload()
    {
        // Runs the query again with this activity as the listener; it depends on queryRecord
        // having been set in onCreate.
        queryRecord.query(this);
    }

    ///////// ViewGroupPhotos.OnPhotoClickedListener

    @Override
    public void onPhotoClicked(View v, int index) {
        ActivityRecordPhotosBrowser.openMyRecordPhoto(this, index, record);
    }
}
