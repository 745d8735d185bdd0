/*
 * Collects a new child's name, birthday, sex and, when the user has no family yet, the user's
 * relationship to the child. It validates these in trySubmit and then asks MyFamily to add the
 * child. Before submitting, the user may pick an avatar by camera or gallery. The image is
 * compressed, cropped to a square by the system crop intent, shown in photoView and saved to
 * Avatar.tempPath(), the one temp file every image step reuses. After onAddChildFinish reports the
 * new id in cid, the avatar is uploaded if one was chosen, then onSetAvatarFinish selects the
 * child. Either path ends with RESULT_OK and finish.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.avatar.AvatarManager;
import cn.bridaren.shuidi.background.avatar.DefaultAvatar;
import cn.bridaren.shuidi.background.data.media.BucketLoadTask;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectBucketForSelect;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ActivityInputBabyInfo extends ActivityClearDrawables implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        RadioGroup.OnCheckedChangeListener, MyFamily.AddChildListener, SDEditSheet.OnEditItemSelectedListener, Account.OnSetAvatarFinishListener {

    private NavigationBar navbar;
    private EditText editBabyName;
    private TextView textBabyBirthday;
    private RadioGroup rgBoyGirl;
    private JumpBn vgBabyRelationship;
    private SDImageView photoView;

    /**
     * Bottom sheet with camera, gallery and cancel items; the tag of the item the user picks comes
     * back through onEditItemSelected.
     */
    private SDEditSheet actionSheet;

    /**
     * Tags for the sheet items only; they are separate from the request codes kSelectAvatar,
     * kTakeAvatar and kStartPhotoZoom used with onActivityResult.
     */
    private static final int kTakePhoto = 41;
    private static final int kSelectPhoto = 43;
    private static final int kCancelAddPhoto = 44;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ActivityInputBabyInfo.class);
        activity.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK when this screen finishes after creating a child, and also when
     * the navbar back button is used.
     */
    public static void openForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityInputBabyInfo.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_baby_info);

        // The relationship row only matters when no family exists yet; this flag also chooses
        // which addChild overload trySubmit calls.
        showShowRelationship = !ShuiDi.controller().getMyFamily().familyCreated();

        getViews();
        initViews();
        setListeners();

        // Today's date only seeds the date picker; DateData starts with isValidate false, so
        // submit still requires the user to choose a date.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        babyBirthday = new DateData(year, month, day);

        actionSheet = new SDEditSheet(this, this);
        actionSheet.addEditItem("拍照", kTakePhoto, SDEditSheet.EditType.kNone);
        actionSheet.addEditItem("从手机相册中选择", kSelectPhoto, SDEditSheet.EditType.kNone);
        actionSheet.addEditItem("取消", kCancelAddPhoto, SDEditSheet.EditType.kCancelAction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the sheet if it is open, and is ignored while the progress HUD
        // is up during an add or upload.
        if (!actionSheet.onBackPressed() && !SDProgressHUD.isShowing(this)) {
            super.onBackPressed();
        }
    }

    private void getViews() {
        editBabyName = (EditText) findViewById(R.id.editBabyname);
        textBabyBirthday = (TextView) findViewById(R.id.textBabyBirthday);
        vgBabyRelationship = (JumpBn) findViewById(R.id.vgBabyRelationShip);
        rgBoyGirl = (RadioGroup) findViewById(R.id.rgBoyOrGirl);
        navbar = (NavigationBar) findViewById(R.id.navBar);
        photoView = (SDImageView) findViewById(R.id.photoView);
    }

    private void initViews() {
        editBabyName.setInputType(InputType.TYPE_CLASS_TEXT);
        editBabyName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editBabyName.setFocusable(true);
        editBabyName.setFocusableInTouchMode(true);
        editBabyName.requestFocus();

        if (!showShowRelationship) {
            vgBabyRelationship.setVisibility(View.GONE);
        }
        // Generic placeholder shown until a cropped bitmap replaces it in showAvatarAndUpload.
        photoView.setSdBitmap(AvatarManager.getDefaultAvatar(DefaultAvatar.Type.kCommon).getBitmap());
    }

    private void setListeners() {
        findViewById(R.id.vgBabyBirthday).setOnClickListener(this);
        findViewById(R.id.bnSubmit).setOnClickListener(this);
        vgBabyRelationship.setOnClickListener(this);
        rgBoyGirl.setOnCheckedChangeListener(this);
        navbar.getLeftBn().setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.hideSoftInput(this);

        switch (v.getId()) {
            case R.id.bnSubmit:
                trySubmit();
                break;
            case R.id.photoView:
                actionSheet.show();
                break;
            case R.id.vgBabyBirthday:
                showDatePicker();
                break;
            case R.id.vgBabyRelationShip:
                showDialog(kDlgRelationship);
                break;
            // Leaves with RESULT_OK even if no child was created.
            case R.id.bnNavbarLeft:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Checks run in a fixed order: name, birthday, sex, then relationship; the first failing check
     * shows a toast and nothing is sent. For example, a name of only spaces trims to length 0 and
     * stops at the first check.
     */
    private void trySubmit() {
        String babyName = editBabyName.getText().toString().trim();
        if (babyName.length() == 0) {
            Toast.makeText(this, R.string.toast_baby_name_empty, Toast.LENGTH_SHORT).show();
            editBabyName.performClick();
        } else if (!babyBirthday.isValidate) {
            Toast.makeText(this, R.string.toast_baby_birthday_empty, Toast.LENGTH_SHORT).show();
            showDatePicker();
        } else if (-1 == rgBoyGirl.getCheckedRadioButtonId()) {
            Toast.makeText(this, R.string.toast_baby_boy_girl_unchecked, Toast.LENGTH_SHORT).show();
        } else if (showShowRelationship && RelationShip.kNone == relationship) {
            Toast.makeText(this, R.string.toast_father_mother_unselected, Toast.LENGTH_SHORT).show();
        } else {
            // The calendar starts at the current time, and set changes only year, month (0-based)
            // and day, so the time-of-day fields keep the moment of submission.
            Calendar c = new GregorianCalendar();
            c.set(babyBirthday.year, babyBirthday.month, babyBirthday.day);

            // When a family already exists, a name exactly equal (case-sensitive, after trim) to
            // an existing child's name is rejected before any request is made.
            if (!showShowRelationship) {
                MyFamily family = ShuiDi.controller().getMyFamily();
                int count = family.myChildCount();
                for (int i = 0; i < count; ++i) {
                    if (babyName.equals(family.myChildAt(i).name())) {
                        Toast.makeText(this, "已经创建过同名宝宝了", Toast.LENGTH_SHORT).show();

                        return;
                    }
                }
                SDProgressHUD.showProgressHUB(this, "创建中...");
                // The sex is sent as a boolean that is true only when the girl button is checked.
                family.addChild(babyName, rgBoyGirl.getCheckedRadioButtonId() == R.id.rbGirl, c, this);
            } else {
                SDProgressHUD.showProgressHUB(this, "创建中...");
                // The relationship is sent as a boolean that is true for father; kNone cannot
                // reach here because the check above rejects it.
                ShuiDi.controller().getMyFamily().addChild(babyName, rgBoyGirl.getCheckedRadioButtonId() == R.id.rbGirl, c, relationship == RelationShip.kFather, this);
            }
        }
    }

    private void showDatePicker() {
        showDialog(kDlgDatePicker);
    }

    /**
     * Ids for the managed dialogs opened with showDialog; the index into kRelationship maps 0 to
     * father and 1 to mother.
     */
    private static final int kDlgDatePicker = 27;
    private static final int kDlgRelationship = 28;
    private static final CharSequence[] kRelationship = {"爸爸", "妈妈"};

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (kDlgDatePicker == id) {
            dialog = new DatePickerDialog(this, this, babyBirthday.year, babyBirthday.month, babyBirthday.day);
        } else if (kDlgRelationship == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("您是宝宝的");
            // -1 leaves no item preselected; tapping an item stores the choice, shows it on the
            // row and closes the dialog.
            builder.setSingleChoiceItems(kRelationship, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vgBabyRelationship.setRightText(kRelationship[which]);
                    if (which == 0) {
                        relationship = RelationShip.kFather;
                    } else {
                        relationship = RelationShip.kMother;
                    }
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only when the user taps one of the two choices.
            builder.setCancelable(false);
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        babyBirthday.updateDate(year, monthOfYear, dayOfMonth);
        textBabyBirthday.setText(babyBirthday.toString());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * On success the new id is kept in cid. If an avatar was cropped, the temp file is uploaded
     * and finishing waits for onSetAvatarFinish. Otherwise the child is selected and the screen
     * closes right away.
     */
    @Override
    public void onAddChildFinish(boolean res, String tips, long childID) {
        SDProgressHUD.dismiss(this);
        if (res) {
            cid = childID;
            if (isSelectedHead) {
                SDProgressHUD.showProgressHUB(this);
                ShuiDi.controller().getChildManager().childWithId(childID).setBabyAvatar(Avatar.tempPath(), this);
            } else {
                ChildInfo child = ShuiDi.controller().getChildManager().childWithId(childID);
                ShuiDi.controller().getChildManager().selectChild(child);//在这里选中child
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // On failure the screen stays open so the user can resubmit; a null tips shows
            // nothing.
            if (tips != null) {
                Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onEditItemSelected(int tag) {
        switch (tag) {
            case kTakePhoto:
                Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                outputFile = new File(Avatar.tempPath());
                Uri outputFileUri = Uri.fromFile(outputFile);
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(mIntent, kTakeAvatar);
                return;
            case kSelectPhoto:
                final BucketLoadTask bucketLoadTask = ShuiDi.instance().getBucketLoadTask();
                bucketLoadTask.setActivity(this);
                bucketLoadTask.regisiter(new BucketLoadTask.OnLoadFinishListener() {
                    @Override
                    public void notifyFinished() {
                        Intent intent = new Intent(ActivityInputBabyInfo.this, ActivitySelectBucketForSelect.class);
                        // A limit of one matches onSelectFormSystem, which reads only the first
                        // returned path.
                        intent.putExtra("select_limit", 1);
                        intent.putExtra("select_type", 1);
                        startActivityForResult(intent, kSelectAvatar);
                    }
                });
                bucketLoadTask.startLoad();
                return;
            default:
                return;
        }
    }

    @Override
    public void onSetAvatarFinish(boolean res, String tips) {
        SDProgressHUD.dismiss(this);
        if (!res) {
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }

        ChildInfo child = ShuiDi.controller().getChildManager().childWithId(cid);
        ShuiDi.controller().getChildManager().selectChild(child);
        setResult(RESULT_OK);
        finish();
    }

    ////////////////////////////设置头像//////////////////

    private class DateData {
        /**
         * Month is 0-based as in Calendar, and the fields are passed to DatePickerDialog and
         * Calendar.set unchanged.
         */
        private int year;
        private int month;
        private int day;

        /**
         * False until the user picks a date in the picker; trySubmit requires it to be true.
         */
        private boolean isValidate;

        private DateData(int year, int month, int day) {
            isValidate = false;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        private void updateDate(int year, int month, int day) {
            isValidate = true;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Adds 1 to the month for display, so a stored month of 0 prints as 1; a unit character
         * follows each number.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(year);
            sb.append("年");
            sb.append(month + 1);
            sb.append("月");
            sb.append(day);
            sb.append("日");

            return sb.toString();
        }
    }

    /**
     * Request codes for the avatar chain: pick or take a photo, then crop.
     */
    private final int kSelectAvatar = 1;
    private final int kTakeAvatar = 2;
    private final int kStartPhotoZoom = 4;
    /**
     * Set only when the crop result carried a bitmap; it decides whether onAddChildFinish uploads
     * an avatar.
     */
    private boolean isSelectedHead = false;//用于判断用户是否选择了头像

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case kSelectAvatar:
                    onSelectFormSystem(data);
                    break;
                case kTakeAvatar:
                    onTakePhotoSucced(data);
                    break;
                case kStartPhotoZoom:
                    showAvatarAndUpload(data);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes quality 80 and kPhotoMaxSaveSideLen to Util.compressPicture; on failure it shows a
     * toast and returns false, so the caller skips the crop.
     */
    private boolean compressPhoto(File srcFile, File dstFile) {
        if (!Util.compressPicture(srcFile, dstFile, 80, kPhotoMaxSaveSideLen)) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * Needs return-data true from startPhotoZoom, because the cropped bitmap arrives in the "data"
     * extra. It overwrites the temp file that onAddChildFinish later uploads. No upload happens
     * here.
     */
    private void showAvatarAndUpload(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap photo = null;
        if (extras != null) {
            photo = extras.getParcelable("data");
        }
        if (photo != null) {
            File dstFile = new File(Avatar.tempPath());
            Util.saveBitmap2file(photo, dstFile, Bitmap.CompressFormat.JPEG, 80);
            photoView.setImageBitmap(photo);
            isSelectedHead = true;
        }
    }

    /**
     * Camera target, set just before the camera starts; onTakePhotoSucced depends on it still
     * being set when the result arrives.
     */
    private File outputFile;
    private File avatarFile;

    /**
     * Only the first selected path is used; it is compressed into the temp file, which then goes
     * to the crop step.
     */
    private void onSelectFormSystem(Intent data) {
        String[] paths = data.getStringArrayExtra("select_path");
        String srcPath = paths[0];

        avatarFile = new File(Avatar.tempPath());
        if (compressPhoto(new File(srcPath), avatarFile)) {
            startPhotoZoom(Uri.fromFile(avatarFile));
        }
    }

    private void onTakePhotoSucced(Intent data) {
        // The photo is compressed in place, so source and destination are the same file.
        if (compressPhoto(outputFile, outputFile)) {
            startPhotoZoom(Uri.fromFile(outputFile));
        }
    }

    /**
     * Asks for a 1:1 crop at 200 by 200 pixels, returned inline as a bitmap rather than as a file.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, kStartPhotoZoom);
    }

    /**
     * kNone means no choice has been made yet.
     */
    private enum RelationShip {
        kFather,
        kMother,
        kNone,
    }

    private RelationShip relationship = RelationShip.kNone;
    private DateData babyBirthday;
    private boolean showShowRelationship = true;

    public static final int kPhotoMaxSaveSideLen = 800;

    /**
     * Child id saved by onAddChildFinish so onSetAvatarFinish can select the same child after the
     * upload.
     */
    private long cid;
}
