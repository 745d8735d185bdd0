/*
 * Screen for writing a new growth record or editing an existing one, made of text plus photos
 * handled by a RecordPhotoPicker. onCreate chooses the editor: the record's own editor when a
 * "record_id" extra is present, otherwise a fresh one. It then sets the layout and runs findViews,
 * initPhotoPicker, bindListeners and fillFields in that order, because each step uses views
 * fetched by the one before. The left navigation button and back both go through confirmExit,
 * which may show a discard sheet. The right button saves the text, photos and date through the
 * editor and commits them.
 */
package cn.bridaren.shuidi.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.data.record.GrowthRecord;
import cn.bridaren.shuidi.data.record.RecordEditor;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.List;

public class ActivityRecordEdit extends BaseActivity implements OnClickListener, SDEditSheet.OnEditItemSelectedListener {

    static int maxLength = 800;

    private SDNavigationBar navBar;
    private EditText editText;
    private LinearLayout photoContainer;

    private RecordPhotoPicker photoPicker;

    private GrowthRecord record = null;
    private RecordEditor editor;
    /**
     * While still false for an existing record, confirmExit treats unchanged text as nothing to
     * discard.
     */
    boolean contentChanged = false;

    private SDEditSheet discardDialog;

    private void findViews() {
        navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
        photoContainer = (LinearLayout) findViewById(R.id.recordPhotoContainer);
        editText = (EditText) findViewById(R.id.edt_text);
    }

    private void initPhotoPicker() {
        // Needs photoContainer, so findViews has to run first.
        photoPicker = new RecordPhotoPicker(this, photoContainer, this);
    }

    private void bindListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
    }

    private void fillFields() {
        // The picker is filled even for a new record, in which case it receives null.
        photoPicker.fill(record);
        if (record != null) {
            editText.setText(record.getText());
        }
    }

    /**
     * An existing record leaves at once if contentChanged is false and the trimmed text still
     * equals its text. Otherwise, empty text with no photos leaves at once, and anything else
     * hides the keyboard and asks before discarding.
     */
    private void confirmExit() {
        String content = editText.getText().toString().trim();

        if (record != null && !contentChanged) {
            if (content.equals(record.getText())) {
                finish();
                return;
            }
        }
        // A null photo list counts as having no photos, the same as an empty one.
        List photos = photoPicker.getPhotos();
        if (content.length() == 0 && (photos == null || photos.isEmpty())) {
            finish();
        } else {
            UiUtil.hideSoftInput(this);
            discardDialog.show();
        }
    }

    private void saveRecord() {
        String content = editText.getText().toString().trim();
        List photos = photoPicker.getPhotos();

        // Nothing is committed when there is neither text nor a photo; a toast is shown and the
        // screen stays open.
        if (content.length() == 0 && (photos == null || photos.isEmpty())) {
            Toast.makeText(this, "没有内容", Toast.LENGTH_SHORT).show();
        } else {
            editor.setPhotos(photos);
            editor.setText(content);
            // The record date comes from the photo picker, not from the editor's existing value.
            editor.setDate(photoPicker.recordDate);
            editor.commit();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The 0 default below is never used, because the extra is checked first. The record is
        // looked up in the current child's manager.
        if (intent.hasExtra("record_id")) {
            int recordId = intent.getIntExtra("record_id", 0);
            record = ShuiDi.getInstance().getRecordCenter().getManager(ShuiDi.getInstance().getChildCenter().getCurrentChild().id).getRecord(recordId);
            editor = record.edit();
        } else {
            editor = GrowthRecord.newEditor();
        }

        // Must come before findViews, which looks up views in this layout.
        setContentView(2130903098);

        findViews();
        initPhotoPicker();
        bindListeners();

        fillFields();

        // Actions 27 and 28 are sent to onEditItemSelected; only 27 has any effect.
        discardDialog = new SDEditSheet(this, this, "编辑未保存，确认放弃编辑?");
        discardDialog.addEditItem("确认", 27, SDEditSheet.EditType.kDestructAction);
        discardDialog.addEditItem("取消", 28, SDEditSheet.EditType.kCancelAction);
    }

    @Override
    public void onEditItemSelected(int i) {
        // 27 is the "confirm discard" action
        if (i == 27) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the first chance, and only results it does not handle reach the
        // superclass.
        if (!photoPicker.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Short-circuits in order: picker first, then the discard sheet, and confirmExit runs only
        // when neither consumes the back press.
        if (photoPicker.handleBackPressed() == false && discardDialog.onBackPressed() == false) {
            confirmExit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBn:
                confirmExit();
                break;
            case R.id.rightBn:
                saveRecord();
                break;
        }
    }
}
