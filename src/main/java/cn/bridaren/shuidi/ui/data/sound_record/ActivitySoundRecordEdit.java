/*
 * A screen for publishing a new sound recording or editing an existing one. A caller enters
 * through one of two static methods. open passes the audio path and length as Intent extras and
 * stores the launching activity so onCreate can finish it. openForResult parks the record in a
 * static field that onCreate takes and clears. The screen shows a playback view, a date button, a
 * description box and one checkable row per child of the selected child's family. Publishing
 * either builds and uploads a new record or rewrites the existing one. Cancel and back compare
 * current inputs with baselines saved at startup and ask for confirmation when something differs.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.data.sound_record.FamilySoundRecordManager;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordOfMine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ActivitySoundRecordEdit extends ActivityClearDrawables implements View.OnClickListener {
    public static final int kPhotoMaxSaveSideLen = 800;
    /**
     * Intent extra keys that open writes and onCreate reads when no record is being edited.
     */
    public static String kSoundPath = "sound_path";
    public static String kVoiceTimeLength = "voice_time_length";

    /**
     * Handoff slot filled by openForResult and emptied by onCreate, so each stored record is used
     * by one screen only.
     */
    static private SoundRecordOfMine destSoundRecord;

    /**
     * Because destActivity is static, a second call before the editor starts replaces the first
     * launcher, and only that one gets finished.
     */
    public static void open(Activity context, String soundPath, int voiceTimeLength) {
        destActivity = context;
        Intent i = new Intent(context, ActivitySoundRecordEdit.class);
        i.putExtra(kSoundPath, soundPath);
        i.putExtra(kVoiceTimeLength, voiceTimeLength);
        context.startActivity(i);
    }

    static private Activity destActivity = null;

    /**
     * No extras are sent; the record travels through destSoundRecord. The result is RESULT_OK when
     * the record was rewritten and RESULT_CANCELED when nothing changed.
     */
    public static void openForResult(Activity activity, SoundRecordOfMine sr, int tag) {
        destSoundRecord = sr;
        Intent i = new Intent(activity, ActivitySoundRecordEdit.class);
        activity.startActivityForResult(i, tag);
    }

    private String soundPath;
    private SoundRecordOfMine soundRecord;
    private int voiceTimeLength;
    private String picPath = null;
    /**
     * Stays 0 until a date is picked; a value above 0 both overrides the record time and counts as
     * an unsaved change.
     */
    private long selectedDateTime;

    private EditText descEditText;
    private LinearLayout vgChilds;
    private JumpBn bnRecordDate;
    private View publishTo;
    private NavigationBar navigationBar;
    private SDEditSheet cancelConfirm;

    private SDDatePickerDlg datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record_edit);

        // Taking and clearing the static in one step keeps a later open() launch from seeing a
        // stale record.
        soundRecord = destSoundRecord;
        destSoundRecord = null;

        Intent intent = getIntent();
        // A new recording cannot continue without a sound path, so the screen closes before any
        // view is looked up.
        if (soundRecord == null) {
            if (intent != null) {
                soundPath = intent.getStringExtra(kSoundPath);
                voiceTimeLength = intent.getIntExtra(kVoiceTimeLength, 0);
                if (soundPath == null) {
                    finish();
                    return;
                }
            }
        } else {
            soundPath = soundRecord.soundPath();
            voiceTimeLength = soundRecord.voiceTime();
        }

        // Order matters: setListeners and initViews use the fields that getViews fills.
        getViews();
        setListeners();
        initViews();

        // Close the activity that launched this editor via open()
        if (destActivity != null) {
            destActivity.finish();
            destActivity = null;
        }
    }

    private void getViews() {
        navigationBar =(NavigationBar) this.findViewById(R.id.navBar);

        descEditText =(EditText) this.findViewById(R.id.descEditText);

        publishTo=this.findViewById(R.id.publishTo);

        vgChilds=(LinearLayout) this.findViewById(R.id.vgChilds);

        bnRecordDate=(JumpBn) this.findViewById(R.id.bnRecordDate);
        sRView = (SoundRecordView) this.findViewById(R.id.sRView);
        // Only the confirm item finishes the screen; the cancel item is ignored by the listener
        // and just closes the sheet.
        cancelConfirm =new SDEditSheet(this,new SDEditSheet.OnEditItemSelectedListener() {

            @Override
            public void onEditItemSelected(int tag) {
                if(tag==kTagEditConfirmCancel){
                    finish();
                }
            }
        },null);
        cancelConfirm.updateMessage(kMessageForCreate);

        cancelConfirm.addEditItem("确认", kTagEditConfirmCancel, SDEditSheet.EditType.kDestructAction);
        cancelConfirm.addEditItem("取消", kTagEditCancel, SDEditSheet.EditType.kCancelAction);
    }

    private final static String kMessageForCreate="编辑未保存，确认放弃编辑?";

    private void setListeners(){
        navigationBar.getLeftBn().setOnClickListener(this);
        navigationBar.getRightBn().setOnClickListener(this);

        bnRecordDate.setOnClickListener(this);
    }

    /**
     * Baseline description for change checks. Being static, it is shared by all instances of the
     * screen, and initViews assigns it only when editing an existing record.
     */
    private static String oldDesc="";
    private void initViews(){
        bnRecordDate.setDividerLineVisibility(false);

        if(soundRecord==null) {
            // A temporary record with id 0 and no description, picture or children lets the view
            // play the new file before anything is saved.
            SoundRecordOfMine tempMine = new SoundRecordOfMine(0, getSoundRecordTime(), null, null, soundPath,
                    voiceTimeLength, null, null, 0);
            sRView.setSoundRecord(tempMine);
        }else{
            sRView.setSoundRecord(soundRecord);
        }

        bnRecordDate.setLeftTextColor(R.color.gray_80);
        // Format with unpadded month and day, used again when a date is picked.
        String date = DateFormat.format("yyyy-M-d", getSoundRecordTime()).toString();
        bnRecordDate.setRightText(date);

        if(soundRecord==null){
            navigationBar.setTitle("发布录音");
            navigationBar.setRightBn(0,"发布");
        }else{
            navigationBar.setTitle("编辑录音");
            navigationBar.setRightBn(0,"完成");
        }

        if(soundRecord !=null){
            // A description that is only whitespace counts as empty: the hint is shown and the
            // baseline becomes "".
            if(soundRecord.getDescribe()!=null && !soundRecord.getDescribe().trim().equals("")){
                oldDesc=soundRecord.getDescribe();
                descEditText.setText(soundRecord.getDescribe());
            }else{
                oldDesc="";
                descEditText.setHint("添加描述...");
            }

        }

        initChildsView();
    }

    /**
     * One row per family child; publishing and change checks read each row's isChecked flag
     * through this map.
     */
    private HashMap<ChildInfo,MyJumpBn> childCheckBoxes;

    private void initChildsView(){
        // Rows are built for every child in the family of the currently selected child.
        long familyId = ShuiDi.instance().getChildManager().getSelectedChild().familyId();
        List<ChildInfo> cs = ShuiDi.controller().getChildManager().childForFamily(familyId);

        childCheckBoxes = new HashMap<>();
        for (ChildInfo c : cs) {
            MyJumpBn jBtn = new MyJumpBn(this);
            jBtn.setChildInfo(c);
            jBtn.setShowFullSeparate(false);
            jBtn.setRightArrowInvisible();
            vgChilds.addView(jBtn);
            childCheckBoxes.put(c, jBtn);
        }
        // For a new recording the selected child is pre-checked and also becomes the baseline, so
        // leaving right away is not seen as a change.
        if (soundRecord == null) {
            ChildInfo c = ShuiDi.instance().getChildManager().getSelectedChild();
            childCheckBoxes.get(c).setChecked(true);
            oldChildIds.add(c.childId());
        } else {
            // For an edit the baseline is the list from childIds(). Checking a row depends on
            // childWithId returning a ChildInfo that matches a key of the map.
            List<Long> l = soundRecord.childIds();
            oldChildIds = l;
            for(int i=0;i<l.size();i++){
                ChildInfo c=ShuiDi.instance().getChildManager().childWithId(l.get(i));
                childCheckBoxes.get(c).setChecked(true);
            }
        }
    }

    /**
     * Row that flips its own check flag and icon on each click; the outer class reads isChecked
     * directly.
     */
    private class MyJumpBn extends JumpBn {
        private ChildInfo childInfo;
        private boolean isChecked;

        public MyJumpBn(Context context) {
            super(context);
        }

        public void setChildInfo(ChildInfo c) {
            this.childInfo = c;
            setTitle(childInfo.name());
            setRightIconRes(R.drawable.check_box_uncheck);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isChecked){
                        isChecked=false;
                        setRightIconRes(R.drawable.check_box_uncheck);
                    }else{
                        isChecked=true;
                        setRightIconRes(R.drawable.check_box_checked);
                    }
                }
            });
        }

        public ChildInfo getChildInfo() {
            return childInfo;
        }

        /**
         * Sets the flag and icon without a click, used to apply the initial selection.
         */
        public void setChecked(boolean b){
            isChecked=b;
            if(isChecked){
                setRightIconRes(R.drawable.check_box_checked);
            }else{
                setRightIconRes(R.drawable.check_box_uncheck);
            }
        }
    }

    /**
     * Renders the length in seconds as minutes and zero-padded seconds, e.g. 75 gives "1'15＂", 5
     * gives "05＂", 60 gives "1'00＂" and 0 gives "00＂".
     */
    public String voiceTimeStr(){
        int min = voiceTimeLength/60;
        int second=voiceTimeLength%60;
        StringBuilder sb=new StringBuilder();
        if(min >0){
            sb.append(min);
            sb.append("'");
        }
        if(second >0){
            if(second<10){
                sb.append("0");
            }
            sb.append(second);
            sb.append("＂");
        }else{
            sb.append("00＂");
        }
        return sb.toString();
    }

    private SoundRecordView sRView;

    @Override
    protected void onPause() {
        // Playback pauses when the screen leaves the foreground, and onResume continues it.
        sRView.pauseVoice();
        super.onPause();

    }

    @Override
    protected void onResume() {
        sRView.continuePlay();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // If onCreate finished early for a missing path, sRView was never assigned, yet onDestroy
        // still runs.
        if (sRView != null) {
            sRView.stopVoice();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The left and right navigation buttons are handled here by their ids, next to the date
        // button.
        switch (v.getId()) {
            case R.id.bnRecordDate:
                toSelectDate();
                break;
            case R.id.bnNavbarLeft:
                tryCancel();
                break;
            case R.id.bnNavbarRight:
                publishSoundRecord();
                break;
            default:
                break;
        }
    }

    private void toSelectDate() {
        // The dialog and its callback are created once and reused on later taps.
        if (datePicker == null) {
            datePicker = new SDDatePickerDlg(this);
            datePicker.setDatePickerCallBack(new SDDatePickerDlg.DatePickerCallback() {
                @Override
                public void onDatePicked(SDDatePickerDlg d) {
                    Calendar c = Calendar.getInstance();
                    // The month is zero-based, matching Calendar.MONTH used to prefill the dialog;
                    // the time of day comes from the current moment.
                    c.set(d.getYear(), d.getMonth(), d.getDay());
                    selectedDateTime = c.getTimeInMillis();

                    String date = DateFormat.format("yyyy-M-d", getSoundRecordTime()).toString();
                    bnRecordDate.setRightText(date);
                }

                @Override
                public void onCancelDatePicker(SDDatePickerDlg d) {
                }
            });

        }
        // Prefills the dialog with the effective date, so it opens on the picked, current or
        // record date.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getSoundRecordTime());
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        datePicker.show();
    }

    /**
     * Precedence: a picked date, then now for a new recording, then the record's createTime.
     */
    private long getSoundRecordTime() {
        return selectedDateTime > 0 ? selectedDateTime : (soundRecord == null ? System.currentTimeMillis() : soundRecord
                .createTime());
    }

    public boolean isShowSoft(){
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /**
     * Tags of the two confirmation sheet items; only the first leads to finish().
     */
    final private static int kTagEditConfirmCancel = 40;
    final private static int kTagEditCancel = 41;
    /**
     * These flags are only ever set to true, so a change seen once keeps counting even if the user
     * reverts it.
     */
    private boolean isDescChanged=false;
    private boolean isPicChanged=false;
    private boolean isChildsChanged=false;
    private void tryCancel(){
        // Trimming means edits that only add surrounding whitespace do not count as a change.
        if(!oldDesc.equals(descEditText.getText().toString().trim())){
            isDescChanged=true;
        }
        isChildsChanged();

        // Any picked date counts as a change, even if it equals the original date.
        if(!isDescChanged && !isPicChanged && !isChildsChanged && selectedDateTime<=0){
            finish();
        }else{
            cancelConfirm.show();
        }
    }

    private List<Long> oldChildIds = new ArrayList<>();
    /**
     * Collects checked ids, then compares with the baseline by size and, if sizes match, element
     * by element after sorting both in place. HashMap order is unspecified, so sorting is needed:
     * baseline [3, 1] and checked [1, 3] both become [1, 3] and give no change.
     */
    private void isChildsChanged() {
        ArrayList<Long> childs = new ArrayList<>();
        for(ChildInfo child:childCheckBoxes.keySet()) {
            if (childCheckBoxes.get(child).isChecked) {
                childs.add(child.childId());
            }
        }
        if(childs.size()!=oldChildIds.size()){
            isChildsChanged=true;
        }else{
            Collections.sort(childs);
            Collections.sort(oldChildIds);
            for(int i=0;i<oldChildIds.size();i++) {
                if (!oldChildIds.get(i).equals(childs.get(i))) {
                    isChildsChanged = true;
                }
            }
        }

    }

    private void publishSoundRecord() {
        if(!oldDesc.equals(descEditText.getText().toString().trim())){
            isDescChanged=true;
        }
        isChildsChanged();

        // Same checked-id collection as isChildsChanged; this list feeds the JSON array and the
        // main child.
        ArrayList<Long> childs = new ArrayList<>();
        for (ChildInfo child : childCheckBoxes.keySet()) {
            if (childCheckBoxes.get(child).isChecked) {
                childs.add(child.childId());
            }
        }

        // At least one child must be checked; otherwise only a toast appears and the screen stays
        // open.
        if (childs.isEmpty()) {
            Toast.makeText(this, "请选择要发布的宝宝", Toast.LENGTH_SHORT).show();
        } else {
            JSONArray array = new JSONArray();
            for (int i = 0; i < childs.size(); i++) {
                array.put(childs.get(i));
            }

            // The first checked id becomes the record's main child and picks the family. It
            // follows HashMap iteration order, not the order of the rows.
            ChildInfo info = ShuiDi.instance().getChildManager().childWithId(childs.get(0));
            long childId = info.childId();

            if (soundRecord == null) {
                Account account = ShuiDi.instance().getAccount();
                SoundRecordOfMine sr;
                // An empty description is stored as null; an untrimmed whitespace-only one is kept
                // as typed.
                if (TextUtils.isEmpty(descEditText.getText().toString())) {
                    sr = new SoundRecordOfMine(childId, getSoundRecordTime(), null, picPath, soundPath,
                            voiceTimeLength,array,account.getNickname(),account.getShuidiNum());
                } else {
                    sr = new SoundRecordOfMine(childId, getSoundRecordTime(), descEditText.getText().toString(),
                            picPath, soundPath, voiceTimeLength,array,account.getNickname(),account.getShuidiNum());
                }

                // The upload variant depends on whether a picture path is set.
                if (picPath != null) {
                    sr.uploadSoundRecord();
                } else {
                    sr.uploadSoundRecordWithOutPicId();
                }
                // The new record is added to the manager of the first checked child's family.
                FamilySoundRecordManager fsrm = ShuiDi.controller().getSoundRecordManager()
                        .familySoundRecordManager(info.familyId());
                fsrm.addNewSoundRecord(sr);

                finish();
            } else if(!isDescChanged && !isPicChanged && !isChildsChanged && selectedDateTime<=0){
                setResult(RESULT_CANCELED);
                finish();
            } else {
                modifySoundRecord(array);
                setResult(RESULT_OK);
                finish();
            }

            // finish() does not stop this method, so the timeline for the selected child is
            // refreshed after every publish path.
            ChildInfo currentChild = ShuiDi.instance().getChildManagerImp().getSelectedChild();
            ShuiDi.instance().getTimeLineManager().onTimelineDataUpdate(currentChild);
        }
    }

    /**
     * Writes the edit into the selected child's family manager with upload status kNo. The picture
     * branch also passes picPath and a 0 before the description. Afterwards the in-memory record
     * is refreshed by its database id and then modifyMySelf is called on it.
     */
    private void modifySoundRecord(JSONArray array) {
        long familyId = ShuiDi.instance().getChildManager().getSelectedChild().familyId();
        FamilySoundRecordManager familySoundRecordManager = ShuiDi.instance().getSoundRecordManager()
                .familySoundRecordManager(familyId);

        if (isPicChanged) {
            familySoundRecordManager.modifySoundRecord(soundRecord.dbID(), getSoundRecordTime(),
                    0,descEditText.getText().toString(),
                    picPath,
                    SoundRecordOfMine.UploadStatus.kNo.toInt(),
                    array);
        } else {
            familySoundRecordManager.modifySoundRecord(soundRecord.dbID(), getSoundRecordTime(),
                    descEditText.getText().toString(),
                    SoundRecordOfMine.UploadStatus.kNo.toInt(),
                    array);
        }

        soundRecord.updateByDBID();
        soundRecord.modifyMySelf();

    }

    @Override
    public void onBackPressed() {
        // Unlike tryCancel this compares without trimming, so added spaces alone trigger the
        // confirmation on back.
        if(!oldDesc.equals(descEditText.getText().toString())){
            isDescChanged=true;
        }
        isChildsChanged();
        if(isDescChanged || isPicChanged || isChildsChanged ||  selectedDateTime>0) {
            cancelConfirm.show();
        }else {
            // Only when nothing changed does the date dialog get the first chance to handle back;
            // a true return means it consumed the press.
            if (datePicker == null || !datePicker.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }
}
