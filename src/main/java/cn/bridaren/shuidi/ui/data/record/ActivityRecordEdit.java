/*
 * Runs the screen for writing a new diary record or editing an existing one: its text, up to nine
 * photos shown three to a row, a record date, and which of the family's children it is published
 * to. A caller passes a RecordEditor and a ChildInfo through open, which stores them in static
 * fields; onCreate takes them and clears them before building the views. The inner RecordPhotosMgr
 * owns the photo grid. It starts the three photo sources, compresses what they return and records
 * which photos were removed. The activity gives it the first chance at back presses and activity
 * results. trySubmit copies text, photos, removals, date and checked children into the editor and
 * commits it, while tryCancel either finishes at once or asks for confirmation.
 */
package cn.bridaren.shuidi.ui.data.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.file.FileEx;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.record.IRecord.RecordEditor;
import cn.bridaren.shuidi.background.data.record.IRecord.RecordEditor.RecordEditorPhoto;
import cn.bridaren.shuidi.background.data.record.RecordPhoto;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectBucketForSelect;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ActivityRecordEdit extends ActivityClearDrawables implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener {
    /**
     * Tags for the discard-confirmation sheet; only kTagConfirmCancel triggers any action in
     * onEditItemSelected.
     */
    private static final int kTagCancel = 28;
    private static final int kTagConfirmCancel = 27;
    private final static String kMessageForCreate = "编辑未保存，确认放弃编辑?";
    /**
     * Static hand-off slots written by open and consumed by onCreate. If open is called twice
     * before the activity is created, the second call's values win.
     */
    private static ChildInfo destChild;
    private static RecordEditor destEditor;
    private ChildInfo child;
    private EditText editText;
    private LinearLayout vgPhotos;
    private NavigationBar navbar;
    private RecordEditor editor;
    private LinearLayout vgChilds;
    private JumpBn bnRecordDate;
    private RecordPhotosMgr photosMgr;
    private HashMap<ChildInfo,CheckBox> childCheckBoxes;
    /**
     * Null means a new record is being created. Otherwise it is the record the editor was built
     * for, which is used for the title, the initial content and the unchanged-edit check in
     * tryCancel.
     */
    private IRecord record = null;
    private SDEditSheet cancelConfirm;
    private View publishTo;
    private SDDatePickerDlg datePicker;
    /**
     * Zero means the user has not picked a date. getRecordTime then falls back to the record's
     * creation time, or to the current time for a new record.
     */
    private long selectedDateTime;

    private static final int kReqPhotoShuidi = 28;
    private static final int kReqTakePhoto = 29;
    private static final int kReqPhotoFromSystem = 30;

    /**
     * A req of 0 starts the editor without expecting a result. Any other value is used as the
     * request code, and trySubmit answers it with RESULT_OK. The editor and child are not placed
     * in the Intent, so they travel only through the static fields.
     */
    public static void open(Activity context, RecordEditor editor, ChildInfo child, int req) {
        destEditor = editor;
        destChild = child;
        Intent intent = new Intent(context, ActivityRecordEdit.class);
        if (req == 0 ) {
            context.startActivity(intent);
        }
        else {
            context.startActivityForResult(intent, req);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hand-off fields are cleared right away so that a later open is not served a stale
        // editor. A null editor ends the screen with a toast before any layout is inflated.
        editor = destEditor;
        destEditor = null;
        if (editor == null) {
            Toast.makeText(this, "无法编辑一个错误的日记", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        record = editor.getRecord();
        // The child must be non-null, because initChildsView reads its family id and the family
        // photo picker uses it too.
        child = destChild;
        destChild = null;

        setContentView(R.layout.activity_record_edit);

        // Order matters here. Views must be found before initViews uses them, and initViews
        // creates photosMgr, which initViewByData and onBackPressed rely on. The confirmation
        // sheet is built last and is only shown later, from tryCancel.
        getViews();
        initViews();
        setListener();
        initViewByData();
        cancelConfirm = new SDEditSheet(this, this, null);
        cancelConfirm.updateMessage(kMessageForCreate);
        cancelConfirm.addEditItem("确认", kTagConfirmCancel, SDEditSheet.EditType.kDestructAction);
        cancelConfirm.addEditItem("取消", kTagCancel, SDEditSheet.EditType.kCancelAction);
    }

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        // The right-hand navbar button starts in the disabled colour. The watcher below switches
        // it to the clickable colour once any text exists.
        navbar.setRightTextColor(this.getResources().getColor(R.color.navbar_bn_disable_color));
        vgPhotos = (LinearLayout) findViewById(R.id.vgPhotos);
        editText = (EditText) findViewById(R.id.editText);
        bnRecordDate = (JumpBn) findViewById(R.id.bnRecordDate);
        publishTo = findViewById(R.id.publishTo);
        vgChilds = (LinearLayout) findViewById(R.id.vgChilds);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only the non-empty case changes the colour here. onClick checks the text length
                // again before it calls trySubmit.
                if (editText.getText().length() != 0) {
                    navbar.setRightTextColor(getResources().getColor(R.color.navbar_clickable_text_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText.addTextChangedListener(watcher);
    }

    private void initViews() {
        photosMgr = new RecordPhotosMgr(vgPhotos, this);
        IRecord record = editor.getRecord();
        if (record == null) {
            navbar.setTitle("发布日记");
        }
        else {
            navbar.setTitle("编辑日记");
        }
        bnRecordDate.setLeftTextColor(R.color.gray_80);
        updateRecordDate();
        initChildsView();
    }

    private void initChildsView() {
        // One checkbox is built for each child in the family. Each ChildCheckBox puts itself into
        // childCheckBoxes from its constructor, so the map has to exist before the loop runs.
        List<ChildInfo> childs = ShuiDi.controller().getChildManager().childForFamily(child.familyId());
        int height = getResources().getDimensionPixelSize(R.dimen.record_edit_child_content_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);

        childCheckBoxes = new HashMap<>();
        Collection<Long> selectedChilds = editor.childs();
        for (ChildInfo child : childs) {
            // A box starts checked when the editor's current child id collection contains that
            // child's id.
            boolean checked = selectedChilds.contains(child.childId());

            vgChilds.addView(new ChildCheckBox(this, child, checked), params);
        }
        // With fewer than two children there is nothing to choose, so the "publish to" section is
        // hidden. The single checkbox still exists and is still read by trySubmit.
        if (childs.size() < 2) {
            publishTo.setVisibility(View.GONE);
        }
    }

    /**
     * The priority is a date the user picked, then the existing record's creation time, then the
     * current time for a new record. For example, editing an old record without opening the picker
     * shows that record's own date.
     */
    private long getRecordTime() {
        long ret;
        if (selectedDateTime > 0) {
            ret = selectedDateTime;
        }
        else {
            IRecord record = editor.getRecord();
            if (record == null) {
                ret = System.currentTimeMillis();
            } else {
                ret = record.getCreateTime();
            }
        }
        return ret;
    }

    private void updateRecordDate() {
        // The "yyyy-M-d" pattern prints month and day without leading zeros.
        String date = DateFormat.format("yyyy-M-d", getRecordTime()).toString();
        bnRecordDate.setRightText(date);
    }

    private void setListener() {
        navbar.getLeftBn().setOnClickListener(this);
        navbar.getRightBn().setOnClickListener(this);
        bnRecordDate.setOnClickListener(this);
    }

    private void initViewByData() {
        photosMgr.initData(record);
        if (record != null) {
            editText.setText(record.getTextContent());
        }
    }

    @Override
    public void onBackPressed() {
        // Each open layer gets the back press first, in this order: the add-photo sheet, the
        // discard sheet, then the date picker. The || short-circuits, so only the first one that
        // reports handling it is asked. Only when none is open does back go through the same path
        // as the left navbar button.
        if (photosMgr.onBackPressed() || cancelConfirm.onBackPressed()
                || (datePicker != null && datePicker.onBackPressed())) {
            return;
        }
        tryCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo manager claims its three request codes even when the result was cancelled. Any
        // other code falls through to the superclass.
        if (photosMgr.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnRecordDate:
                toSelectDate();
                break;
            case R.id.bnNavbarLeft:
                tryCancel();
                break;
            case R.id.bnNavbarRight:
                // Submitting from this button needs non-empty text. trySubmit then runs its own
                // content and child checks.
                if (editText.getText().length() != 0) {
                    trySubmit();
                }
                break;
        }
    }

    private static final String kTag = "onRecordRemoveUploaded";

    /**
     * Set to true when a photo is removed or successfully compressed. tryCancel uses it to tell
     * whether an existing record was touched.
     */
    private boolean _picHasChange = false;

    private void tryCancel() {
        String text = editText.getText().toString().trim();
        // An existing record can be left without a prompt if no photo changed and the trimmed text
        // equals the stored text. Any text difference, including added trailing spaces being
        // trimmed away from an original that had them, leads to the checks below.
        if (record != null && !_picHasChange && text.equals(record.getTextContent())) {
            finish();
            return;
        }

        List<RecordEditorPhoto> photos = photosMgr.getPhotos();
        // A screen with no text and no photos has nothing to lose, so it closes without asking.
        // Otherwise the keyboard is hidden so that it does not cover the confirmation sheet.
        if (text.length() == 0 && (photos == null || photos.isEmpty())) {
            finish();
            return;
        }

        UiUtil.hideSoftInput(this);
        cancelConfirm.show();
    }

    private void trySubmit() {
        String text = editText.getText().toString().trim();
        List<RecordEditorPhoto> photos = photosMgr.getPhotos();
        if (text.length() == 0 && (photos == null || photos.isEmpty())) {
            Toast.makeText(this, "没有内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // Child ids are collected from the checked boxes. They come in the HashMap's iteration
        // order, not the on-screen order.
        ArrayList<Long> childs = new ArrayList<>();
        for (ChildInfo child : childCheckBoxes.keySet()) {
            if (childCheckBoxes.get(child).isChecked()) {
                childs.add(child.childId());
            }
        }
        if (childs.isEmpty()) {
            Toast.makeText(this, "请选择要发布的宝宝", Toast.LENGTH_SHORT).show();
            return;
        }

        // The record time is only overwritten when the user actually picked a date, so an
        // unchanged edit keeps whatever time the editor already holds.
        if (selectedDateTime > 0) {
            editor.setRecordTime(selectedDateTime);
        }
        // All edits are copied into the editor before commit. The removed photos include any
        // photos the user added and then removed during this session.
        editor.setChilds(childs);
        editor.setPhotos(photos);
        editor.setTextContent(text);
        editor.setRemovedPhotos(photosMgr.removedPhotos);
        editor.commit();

        UiUtil.hideSoftInput(this);

        setResult(RESULT_OK);
        finish();
    }

    private void toSelectDate() {
        // The picker is created once and reused. Its callback stores the picked day in
        // selectedDateTime, keeping the current time of day, because Calendar.getInstance starts
        // at now and set only replaces year, month and day.
        if (datePicker == null) {
            datePicker = new SDDatePickerDlg(this);
            datePicker.setDatePickerCallBack(new SDDatePickerDlg.DatePickerCallback() {
                @Override
                public void onCancelDatePicker(SDDatePickerDlg dlg) {

                }

                @Override
                public void onDatePicked(SDDatePickerDlg dlg) {
                    Calendar c = Calendar.getInstance();
                    c.set(dlg.getYear(), dlg.getMonth(), dlg.getDay());
                    selectedDateTime = c.getTimeInMillis();
                    updateRecordDate();
                }
            });
        }

        // Each time it is shown, the picker is seeded with the date currently displayed, so
        // reopening it starts from the last pick rather than today.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getRecordTime());
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    @Override
    public void onEditItemSelected(int tag) {
        // The cancel item needs no handling here. Picking the confirm item discards the edit by
        // finishing without calling setResult.
        switch (tag) {
            case kTagConfirmCancel:
                finish();
                break;
        }
    }

    /**
     * Builds and maintains the photo grid inside vgPhotos as a list of horizontal rows of up to
     * three cells. The add-photo button always sits right after the last photo, unless nine photos
     * are present, in which case it is detached. photoCount must match the number of PhotoView
     * cells, because it limits how many photos each picker may return.
     */
    private class RecordPhotosMgr implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener {
        private static final int kMaxPhotoCount = 9;
        private final static int kPhotoCountOneRow = 3;

        private int paddingLeft;
        private int paddingRight;
        private int photoSpaceHorizontal;
        private int photoSpaceVertical;
        private int bnRemoveSize;
        private int bnRemovePadding;
        private int photoViewSize;
        private int photoPaddingTopLeft;
        /**
         * Photos the user removed, handed to the editor on submit. They are kept here because a
         * removed cell no longer appears in getPhotos.
         */
        private ArrayList<RecordEditorPhoto> removedPhotos;
        private Context context;

        public RecordPhotosMgr(LinearLayout vg, Context context) {
            this.vg = vg;
            this.context = context;
            // Sizes are computed before any cell is created, because the add button's layout
            // params use photoViewSize.
            buildSize();
            rows = new ArrayList<>();
            removedPhotos = new ArrayList<>();
            bnAddPhoto = new BnAddPhoto(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoViewSize, photoViewSize);
            bnAddPhoto.setLayoutParams(params);
            bnAddPhoto.setOnClickListener(this);

            // This sheet uses its own tag constants, and its kTagCancel shadows the outer one
            // inside this class. The request codes stay those of the activity.
            sheetAddPhoto = new SDEditSheet(ActivityRecordEdit.this, this);
            sheetAddPhoto.addEditItem("从水滴相册选择", kTagSelectFromShuiDi, SDEditSheet.EditType.kNone);
            sheetAddPhoto.addEditItem("从手机相册选择", kTagSelectFromSystem, SDEditSheet.EditType.kNone);
            sheetAddPhoto.addEditItem("拍照", kTagTakePhoto, SDEditSheet.EditType.kNone);
            sheetAddPhoto.addEditItem("取消", kTagCancel, SDEditSheet.EditType.kCancelAction);
        }

        private LinearLayout vg;
        private ArrayList<LinearLayout> rows;
        private View bnAddPhoto;
        private SDEditSheet sheetAddPhoto;

        /**
         * Fills the grid from an existing record. Cells are appended row by row. A new row opens
         * after the third cell unless the ninth photo has just been placed. Every cell that is not
         * third in its row gets the horizontal gap as its right margin. For example, four photos
         * give the rows [p,p,p] and [p,add]. Three photos give [p,p,p] and a second row holding
         * only the add button.
         */
        private void initData(IRecord record) {
            if (record == null) {
                setAddBnToNewRow();
            }
            else {
                List<RecordPhoto> photos = record.getPhotos();
                if (photos == null || photos.isEmpty()) {
                    setAddBnToNewRow();
                }
                else {
                    int size = photos.size();
                    photoCount = size;

                    LinearLayout lastRow = createNewRow();

                    // Each RecordPhoto is wrapped in a RecordEditorPhoto, so PhotoView sees it
                    // through recordPhoto and loads its thumbnail through the download path.
                    for (int i = 0; i != size; ++i) {
                        PhotoView photoView = new PhotoView(context);
                        lastRow.addView(photoView);

                        RecordEditorPhoto photo = new RecordEditorPhoto(photos.get(i));
                        photoView.setPhoto(photo);

                        if (lastRow.getChildCount() == kPhotoCountOneRow && i + 1 < kMaxPhotoCount) {
                            lastRow = createNewRow();
                        }
                        else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
                            params.rightMargin = photoSpaceHorizontal;
                            photoView.setLayoutParams(params);
                        }
                    }
                    // With nine photos the add button is not placed, which matches the rule
                    // enforced by setAddBnToNewRow.
                    if (size < kMaxPhotoCount) {
                        lastRow.addView(bnAddPhoto);
                    }
                }
            }
        }

        private int photoCount = 0;

        /**
         * Detaches the add button from its current row and, unless nine photos are present, places
         * it alone in a freshly appended row. addPhoto calls this when the last row has just
         * filled up.
         */
        private void setAddBnToNewRow() {
            LinearLayout lastRow = (LinearLayout) bnAddPhoto.getParent();
            if (lastRow != null) {
                lastRow.removeView(bnAddPhoto);
            }
            if (photoCount != kMaxPhotoCount) {
                LinearLayout newRow = createNewRow();
                newRow.addView(bnAddPhoto);
            }
        }

        /**
         * New rows always go to the end of both rows and vg, which keeps the two lists in the same
         * order. fixRows and addPhoto depend on that.
         */
        private LinearLayout createNewRow() {
            LinearLayout newRow = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = photoSpaceVertical;
            newRow.setLayoutParams(params);
            newRow.setPadding(paddingLeft, 0, paddingRight, 0);
            newRow.setOrientation(LinearLayout.HORIZONTAL);
            rows.add(newRow);
            vg.addView(newRow);
            return newRow;
        }

        private static final int kTagSelectFromShuiDi = 27;
        private static final int kTagSelectFromSystem = 28;
        private static final int kTagTakePhoto = 29;

        @Override
        public void onEditItemSelected(int tag) {
            // Each source is limited to the free slots, kMaxPhotoCount minus photoCount. For
            // example, four existing photos allow five more.
            switch (tag) {
                case kTagSelectFromShuiDi:
                    ActivitySelectMediaFromFamily.open(ActivityRecordEdit.this,
                            child.familyId(), kMaxPhotoCount - photoCount, kReqPhotoShuidi, false);
                    break;
                case kTagSelectFromSystem:
                    //选择数量不超过剩余可添加的照片数
                    BucketLoadTask bucketLoadTask = ShuiDi.instance().getBucketLoadTask();
                    bucketLoadTask.setActivity(ActivityRecordEdit.this);
                    bucketLoadTask.regisiter(new BucketLoadTask.OnLoadFinishListener() {
                        @Override
                        public void notifyFinished() {
                            Intent intent = new Intent(ActivityRecordEdit.this, ActivitySelectBucketForSelect.class);

                            intent.putExtra("select_limit", kMaxPhotoCount - photoCount);
                            intent.putExtra("select_type", 1);
                            startActivityForResult(intent, kReqPhotoFromSystem);

                        }
                    });
                    bucketLoadTask.startLoad();
                    break;
                case kTagTakePhoto:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes into outputFile, which is kept in a field so that
                    // onTakePhotoSucced can read it when the result arrives.
                    outputFile = new File(IRecord.createRecordPicPath());
                    Uri outputFileUri = Uri.fromFile(outputFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    ActivityRecordEdit.this.startActivityForResult(intent, kReqTakePhoto);
                    break;
            }
        }

        private boolean onBackPressed() {
            return sheetAddPhoto.onBackPressed();
        }

        /**
         * Three cells fit across the screen width once the row padding on both sides and the two
         * gaps between cells are taken away. For example, a width of 1080 with 40 padding on each
         * side and gaps of 20 gives (1080 - 80 - 40) / 3 = 320 pixels per square cell.
         */
        private void buildSize() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            Resources r = getResources();
            paddingRight = r.getDimensionPixelSize(R.dimen.activity_content_left_right_space);
            photoSpaceHorizontal = r.getDimensionPixelSize(R.dimen.record_edit_photo_space_horizontal);
            photoSpaceVertical = r.getDimensionPixelSize(R.dimen.record_edit_photo_space_vertical);
            bnRemoveSize = r.getDimensionPixelSize(R.dimen.record_edit_photo_remove_bn_size);
            bnRemovePadding = r.getDimensionPixelSize(R.dimen.record_edit_remove_bn_padding);
            photoPaddingTopLeft = r.getDimensionPixelSize(R.dimen.activity_content_left_right_space);

            paddingLeft = paddingRight;
            int w = dm.widthPixels - paddingLeft - paddingRight - photoSpaceHorizontal * 2;
            photoViewSize = w / 3;
        }

        /**
         * A square cell holding one photo plus a remove button. The image is inset from the top
         * and left by photoPaddingTopLeft and anchored bottom-right, which leaves room for the
         * remove button to sit over the top-left corner.
         */
        private class PhotoView extends FrameLayout implements View.OnClickListener, IFile.FileDownloadListener, ViewClearable{
            private ImageView imagePhoto;
            private ImageView bnRemove;

            private RecordEditorPhoto photo;
            private SDBitmap bitmap;

            public PhotoView(Context context) {
                super(context);

                imagePhoto = new ImageView(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.leftMargin = photoPaddingTopLeft;
                params.topMargin = photoPaddingTopLeft;
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                addView(imagePhoto, params);

                bnRemove = new ImageView(context);
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(bnRemoveSize, bnRemoveSize);
                params1.gravity = Gravity.TOP | Gravity.LEFT;
                addView(bnRemove, params1);

                bnRemove.setPadding(bnRemovePadding, bnRemovePadding, bnRemovePadding, bnRemovePadding);
                bnRemove.setImageResource(R.drawable.icon_remove_item);

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(photoViewSize, photoViewSize);
                setLayoutParams(lParams);

                imagePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

                bnRemove.setOnClickListener(this);
            }

            @Override
            public void clear() {
                // Unregistering stops a later thumbnail download from calling back into a cell
                // that has been cleared or reused, and the SDBitmap is released.
                if (photo != null && photo.recordPhoto != null) {
                    photo.recordPhoto.getThumbnail().unregisterDownloadListener(this);
                }
                if (bitmap != null) {
                    bitmap.release();
                    bitmap = null;
                }
            }

            public void setPhoto(RecordEditorPhoto photo) {
                // Clearing first drops the listener and bitmap left over from any previous photo.
                // A photo backed by a stored record uses the cached thumbnail or starts a download
                // and waits for onFileDownloadFinish. A newly added photo decodes its local
                // thumbnail file directly.
                clear();

                this.photo = photo;
                if (photo.recordPhoto != null) {
                    photo.recordPhoto.getThumbnail().registerDownloadListener(this);
                    bitmap = photo.recordPhoto.getThumbnail().bitmap();
                    if (bitmap == null) {
                        photo.recordPhoto.getThumbnail().download();
                    }
                    else {
                        imagePhoto.setImageBitmap(bitmap.bitmap());
                    }
                }
                else {
                    imagePhoto.setImageBitmap(BitmapFactory.decodeFile(photo.thumbnailPath));
                }
            }

            @Override
            public void onClick(View view) {
                removePhoto(this);
            }

            @Override
            public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
                // A failed download leaves the image empty. On success the bitmap is taken from
                // the thumbnail again rather than from the callback arguments.
                if (succ) {
                    bitmap = photo.recordPhoto.getThumbnail().bitmap();
                    imagePhoto.setImageBitmap(bitmap.bitmap());
                }
            }
        }

        /**
         * Removing a cell keeps the grid packed. The cell leaves its row, later cells move up one
         * slot through fixRows, and the right margins are recomputed. The photo goes into
         * removedPhotos whether it came from the stored record or was added in this session.
         */
        private void removePhoto(PhotoView theView) {
            removedPhotos.add(theView.photo);
            --photoCount;

            LinearLayout row = (LinearLayout) theView.getParent();
            row.removeView(theView);
            fixRows(row);

            fixLayoutParams();

            _picHasChange = true;
        }

        /**
         * Every cell except the last in each row gets the horizontal gap as its right margin, and
         * the last gets 0. The params objects are changed in place.
         */
        private void fixLayoutParams() {
            for (LinearLayout ll : rows) {
                int childCount = ll.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View view = ll.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    if (i == childCount - 1) {
                        params.rightMargin = 0;
                    }
                    else {
                        params.rightMargin = photoSpaceHorizontal;
                    }
                }
            }
        }

        //把后面每一行的第一个视图依次前移到上一行，空行被移除
        private void fixRows(LinearLayout row) {
            // Traced with rows [p,p,p], [p,p,p] and [add] after a photo leaves the first row: the
            // first row takes a photo from the second, the second takes the add button from the
            // third, and the now-empty third row is removed, so the loop stops. When starting from
            // nine photos there is no add button, so it is appended to the last row afterwards.
            int index = rows.indexOf(row);
            LinearLayout curRow = rows.get(index);
            ++index;
            for (; index != rows.size(); ++index) {
                LinearLayout nextRow = rows.get(index);
                View v = nextRow.getChildAt(0);
                nextRow.removeView(v);
                curRow.addView(v);

                if (nextRow.getChildCount() == 0) {
                    vg.removeView(nextRow);
                    rows.remove(index);
                    break;
                }
                curRow = nextRow;
            }

            // The add button has no parent only when nine photos were present before this removal.
            // It then goes after the last photo.
            if (bnAddPhoto.getParent() == null) {
                curRow.addView(bnAddPhoto);
            }
        }

        /**
         * The last row must end with the add button, because the new cell is inserted just before
         * it at childCount - 1. This holds while fewer than nine photos exist, and the pickers'
         * limits keep it that way. Example: [p,p,add] gives childCount 3, which becomes
         * [p,p,p,add], so the button moves to a new row, or is dropped once the count reaches
         * nine.
         */
        private void addPhoto(RecordEditorPhoto photo) {
            ++photoCount;

            LinearLayout lastRow = rows.get(rows.size() - 1);
            PhotoView photoView = new PhotoView(context);

            int childCount = lastRow.getChildCount();
            photoView.setPhoto(photo);
            lastRow.addView(photoView, childCount - 1);

            if (childCount == kPhotoCountOneRow) {
                setAddBnToNewRow();
            }
            else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
                params.rightMargin = photoSpaceHorizontal;
                photoView.setLayoutParams(params);
            }
        }

        private static final int kBmpSize = 0;

        /**
         * The add button cell uses the same top-left inset and bottom-right anchoring as
         * PhotoView, so it lines up with the photo cells. The icon is stretched to fill the padded
         * inner frame.
         */
        private class BnAddPhoto extends FrameLayout {
            private FrameLayout frame;
            private ImageView content;

            public BnAddPhoto(Context context) {
                super(context);

                frame = new FrameLayout(context);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.leftMargin = photoPaddingTopLeft;
                params.topMargin = photoPaddingTopLeft;
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                frame.setLayoutParams(params);

                content = new ImageView(context);
                content.setImageResource(R.drawable.bn_record_edit_add_photo);
                content.setScaleType(ImageView.ScaleType.FIT_XY);

                int padding = getResources().getDimensionPixelSize(R.dimen.record_edit_bn_add_photo_padding);
                frame.setPadding(padding, padding, padding, padding);

                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params1.gravity = Gravity.CENTER;
                frame.addView(content, params1);

                addView(frame);
            }
        }

        private static final int kTagCancel = 30;
        private File outputFile;

        /**
         * Returns true for every request code owned by the photo manager, including cancelled
         * results, so the activity does not pass them on. Photos are only processed on RESULT_OK,
         * and the system picker also needs non-null data.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case kReqPhotoShuidi:
                    if (resultCode == RESULT_OK) {
                        onShuiDiPhotoSelected(data);
                    }
                    break;
                case kReqTakePhoto:
                    if (resultCode == RESULT_OK) {
                        onTakePhotoSucced(data);
                    }
                    break;
                case kReqPhotoFromSystem:
                    if (resultCode == RESULT_OK && data != null) {
                        onSelectFormSystem(data);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        private static final int kPhotoMaxSaveSideLen = 800;
        private static final int kPhotoPreviewWidth = 600;

        /**
         * Passes quality 80 and kPhotoMaxSaveSideLen to Util.compressPicture. A failure shows a
         * toast and returns false, and callers then stop processing further photos. Only success
         * marks the photos as changed.
         */
        private boolean compressPhoto(File srcFile, File dstFile) {
            Log.v(kTag, "compress photo, src:" + srcFile + ", dst:" + dstFile);
            boolean res = false;
            if (!Util.compressPicture(srcFile, dstFile, 80, kPhotoMaxSaveSideLen)) {
                Toast.makeText(ActivityRecordEdit.this, "保存照片失败", Toast.LENGTH_SHORT).show();
            }
            else {
                res = true;
                _picHasChange = true;
            }
            return res;
        }

        private void onShuiDiPhotoSelected(Intent data) {
            // The family picker returns its selection through a static field rather than the
            // Intent. It is read and cleared here so that a later result cannot reuse it.
            ArrayList<IMedia> medias = ActivitySelectMediaFromFamily.selectedMedias;
            ActivitySelectMediaFromFamily.selectedMedias = null;
            for (IMedia media : medias) {
                String path = IRecord.createRecordPicPath();
                String srcPath = media.image().path();
                // The first compression failure stops the loop. Photos already added stay in the
                // grid, and the remaining media are skipped.
                if (!compressPhoto(new File(srcPath), new File(path))) {
                    break;
                }

                String thumbnailPath = IRecord.createThumbnailPath();
                String thumbnailSrcPath = media.thumbnail().path();
                // The thumbnail is copied from the media's existing thumbnail instead of being
                // generated. The copy result is only logged, and the photo is added either way.
                boolean copyThumbnail = FileEx.CopyFile(new File(thumbnailSrcPath), new File(thumbnailPath));
                Log.v(kTag, "copy photo thumbnail, src:" + thumbnailSrcPath + ", toPath:" + thumbnailPath + ", res:" + copyThumbnail);

                RecordEditorPhoto photo = new RecordEditorPhoto(path, thumbnailPath);
                addPhoto(photo);
            }
        }

        private void onSelectFormSystem(Intent data) {
            // Paths come back in the "select_path" string array extra. Each one is compressed into
            // a new record picture path, and its thumbnail is generated from the compressed copy
            // at kPhotoPreviewWidth and saved as JPEG at quality 80.
            String[] paths = data.getStringArrayExtra("select_path");
            for (int i = 0; i != paths.length; ++i) {
                String srcPath = paths[i];
                String path = IRecord.createRecordPicPath();
                if (!compressPhoto(new File(srcPath), new File(path))) {
                    break;
                }

                String thumbnailPath = IRecord.createThumbnailPath();
                Bitmap thumbnail = Util.getPhotoFileRectangleThumbnail(path, kPhotoPreviewWidth);
                Util.saveBitmap2file(thumbnail, new File(thumbnailPath), Bitmap.CompressFormat.JPEG, 80);

                RecordEditorPhoto photo = new RecordEditorPhoto(path, thumbnailPath);
                addPhoto(photo);
            }

        }

        private void onTakePhotoSucced(Intent data) {
            // The camera output is compressed in place, using the same file as source and
            // destination. The thumbnail is then built from that compressed file, the same way as
            // for system-picked photos.
            if (compressPhoto(outputFile, outputFile)) {
                String thumbnailPath = IRecord.createThumbnailPath();
                Bitmap thumbnail = Util.getPhotoFileRectangleThumbnail(outputFile.getAbsolutePath(), kPhotoPreviewWidth);
                Util.saveBitmap2file(thumbnail, new File(thumbnailPath), Bitmap.CompressFormat.JPEG, 80);
                RecordEditorPhoto photo = new RecordEditorPhoto(outputFile.getAbsolutePath(), thumbnailPath);
                addPhoto(photo);
            }
        }

        /**
         * Collects photos in on-screen order, row by row and left to right, skipping the add
         * button. The result is a new list, empty when no photos exist.
         */
        public List<RecordEditorPhoto> getPhotos() {
            ArrayList<RecordEditorPhoto> photos = new ArrayList<>();
            for (LinearLayout row : rows) {
                int size = row.getChildCount();
                for (int i = 0; i != size; ++i) {
                    View v = row.getChildAt(i);
                    if (v instanceof PhotoView) {
                        photos.add(((PhotoView)v).photo);
                    }
                }
            }
            return photos;
        }

        @Override
        public void onClick(View view) {
            UiUtil.hideSoftInput(ActivityRecordEdit.this);
            sheetAddPhoto.show();
        }
    }

    /**
     * A checkbox whose custom selector drawable, sized to record_edit_check_box_size, sits to the
     * left of the child's name. The default button drawable is replaced by a transparent one. The
     * constructor registers the box in childCheckBoxes under its ChildInfo, which is how trySubmit
     * finds the checked children.
     */
    private class ChildCheckBox extends CheckBox {
        public ChildCheckBox(Context context, ChildInfo child, boolean checked) {
            super(context);
            int padding = getResources().getDimensionPixelSize(R.dimen.record_edit_child_padding);
            setPadding(padding, padding, padding, padding);
            setCompoundDrawablePadding(padding);

            Drawable drawable = getResources().getDrawable(R.drawable.check_box_selector);
            int size = getResources().getDimensionPixelSize(R.dimen.record_edit_check_box_size);
            drawable.setBounds(0,0,size, size);
            setCompoundDrawables(drawable, null, null, null);
            setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            setText(child.name());
            setTextColor(getResources().getColor(R.color.gray_80));
            setSingleLine();
            setGravity(Gravity.CENTER);
            setChecked(checked);

            childCheckBoxes.put(child, this);
        }
    }
}
