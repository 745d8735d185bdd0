/*
 * Lets the user enter or edit one height record for a child, with a measurement date, and saves it
 * locally before sending it to the server. A record passed through the static destMine field puts
 * the screen in edit mode; without one it creates a new record. onCreate reads that field, then
 * getViews, setListeners and initViews build the screen in that order. The height is typed and
 * shown in centimetres or metres according to the height_company_index preference, and is
 * converted to centimetres only when saved. heightChanged compares the text and the checked child
 * with the loaded values and sets a flag that the back button and the left bar button use to ask
 * before discarding. publishHeight writes the record to the database as not uploaded, starts a
 * publish or modify request whose success callback marks it uploaded, then finishes and refreshes
 * the timeline.
 */
package cn.bridaren.shuidi.ui.data.height;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.data.height.FamilyHeightManager;
import cn.bridaren.shuidi.background.data.height.HeightModifier;
import cn.bridaren.shuidi.background.data.height.HeightOfMine;
import cn.bridaren.shuidi.background.data.height.HeightPublisher;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles clicks from the date row and both navigation bar buttons, dispatching on the view id in
 * onClick.
 */
public class ActivityHeightEdit extends ActivityClearDrawables implements View.OnClickListener{
    private NavigationBar navigationBar;
    private EditText heightText;
    private TextView heightCompany;
    private LinearLayout bnDate;
    private TextView dateTextView;
    private View publishTo;
    private RadioGroup vgChilds;

    /**
     * Record being edited, or null when creating; in edit mode it is the same object the caller
     * passed to openForResult and is updated in place.
     */
    private HeightOfMine mine;
    /**
     * Measurement date, starting at the current time; initViews moves it to the record's date in
     * edit mode, and the server receives it in seconds (milliseconds / 1000).
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Hands the record from openForResult to onCreate, since it is not put in the Intent; open()
     * and a finishing editor clear it, so a recreated instance still gets the same record.
     */
    private static HeightOfMine destMine;

    /**
     * Tags of the discard sheet's items; only kTagEditConfirmCancel is acted on, by finishing the
     * activity.
     */
    private static final int kTagEditConfirmCancel = 40;
    private static final int kTagEditCancel = 41;
    private static final String kMessageForCreate = "编辑未保存，确认放弃编辑?";

    private SDEditSheet cancelConfirm;
    private SDDatePickerDlg datePicker;

    /**
     * Last parsed entry in the displayed unit (cm or metres); publishHeight multiplies it by 100
     * in metre mode just before saving, and it keeps its previous value while the box is empty.
     */
    private float height;
    /**
     * Height shown when editing began, parsed from the displayed text so comparisons use the same
     * unit and rounding; stays 0 for a new record.
     */
    private float oldHeight;
    /**
     * Set by heightChanged or by a picked date and never set back to false within this activity.
     */
    private boolean isChanged=false;
    /**
     * Child checked when the screen opened; heightChanged compares it by reference with
     * newChildInfo, the child checked at its last call.
     */
    private ChildInfo oldChildInfo;
    private ChildInfo newChildInfo;
    /**
     * Filled in initChildsView; the lookups there need the manager's ChildInfo for the chosen
     * child to match a key, or get returns null.
     */
    private HashMap<ChildInfo, MyRadioButton> childRadioButtons;

    /**
     * Opens the editor to create a new record; clearing destMine keeps an earlier record from
     * putting it in edit mode.
     */
    public static void open(Activity activity) {
        destMine = null;
        Intent intent = new Intent(activity, ActivityHeightEdit.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the editor on an existing record; the caller gets RESULT_OK only after a changed save
     * is published.
     */
    public static void openForResult(Activity activity, HeightOfMine mine, int requestCode) {
        destMine = mine;
        Intent intent = new Intent(activity, ActivityHeightEdit.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height_edit);
        // Read the static hand-off before anything else, so a null here means "create new".
        mine = ActivityHeightEdit.destMine;
        getViews();
        setListeners();
        initViews();
    }

    /**
     * The identity check leaves destMine alone when it already holds a record handed to a newer
     * editor.
     */
    @Override
    protected void onDestroy() {
        // A finishing editor drops its hand-off record; a recreated one still reads it.
        if (isFinishing() && destMine == mine)
            destMine = null;
        super.onDestroy();
    }

    private void getViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        // The right button starts in the disabled color; the text watcher switches it to the
        // clickable color once text is entered and never back, while onClick checks the text
        // length itself.
        navigationBar.setRightTextColor(getResources().getColor(R.color.navbar_bn_disable_color));

        heightText=(EditText)findViewById(R.id.heightText);
        heightCompany = (TextView) findViewById(R.id.heightCompany);

        bnDate = (LinearLayout)findViewById(R.id.bnDate);
        dateTextView = (TextView) findViewById(R.id.dateTextView);

        publishTo = findViewById(R.id.publishTo);
        vgChilds = (RadioGroup) findViewById(R.id.vgChilds);

        // Discard prompt shown when leaving with changes; the confirm item finishes the activity,
        // and the cancel item has no handler here.
        cancelConfirm = new SDEditSheet(this, new SDEditSheet.OnEditItemSelectedListener() {
            @Override public void onEditItemSelected(int tag) {
                if (tag == ActivityHeightEdit.kTagEditConfirmCancel)
                    ActivityHeightEdit.this.finish();
            }
        },null);
        cancelConfirm.updateMessage(ActivityHeightEdit.kMessageForCreate);
        cancelConfirm.addEditItem("确认", ActivityHeightEdit.kTagEditConfirmCancel, SDEditSheet.EditType.kDestructAction);
        cancelConfirm.addEditItem("取消", ActivityHeightEdit.kTagEditCancel, SDEditSheet.EditType.kCancelAction);

        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(heightText.getText().length()!=0){
                    navigationBar.setRightTextColor(getResources().getColor(R.color.navbar_clickable_text_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        heightText.addTextChangedListener(watcher);
    }

    private void setListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        navigationBar.getRightBn().setOnClickListener(this);
        bnDate.setOnClickListener(this);
    }

    private void initChildsView() {
        // Only children in the same family as the globally selected child are offered, one radio
        // button each.
        long familyId=ShuiDi.instance().getChildManager().getSelectedChild().familyId();
        List<ChildInfo> childs = ShuiDi.controller().getChildManager().childForFamily(familyId);
        childRadioButtons = new HashMap<ChildInfo, MyRadioButton>();
        for (ChildInfo childInfo : childs) {
            MyRadioButton btn = new MyRadioButton(this, childInfo);
            childRadioButtons.put(childInfo, btn);
            vgChilds.addView(btn);
        }
        //初始化儿童单选的radiobutton 的选中状态
        //如果是新建的身高
        if(mine==null){
            // A new record defaults to the globally selected child.
            oldChildInfo=ShuiDi.instance().getChildManager().getSelectedChild();
            MyRadioButton radioButton=childRadioButtons.get(oldChildInfo);
            radioButton.setChecked(true);
        }else{
            // In edit mode the record's child is looked up by id and checked.
            ChildInfo result=ShuiDi.instance().getChildManager().childWithId(mine.childId());
            oldChildInfo=result;
            MyRadioButton radioButton=childRadioButtons.get(oldChildInfo);
            radioButton.setChecked(true);
        }
    }

    private void initViews(){
        initChildsView();
        //初始化单位是否是cm
        if(UserPerferences.perference().getInt("height_company_index",0)==0){
            heightCompany.setText("cm");
        }else{
            heightCompany.setText("米");
        }

        //初始化身高等信息
        if(mine!=null) {
            navigationBar.setTitle("编辑身高");
            navigationBar.setRightBn(0, "完成");
            // The record's age field holds the measurement date in milliseconds.
            calendar.setTimeInMillis(mine.age());
            dateTextView.setText(TimeUtil.formateDate(calendar));
            String heightStr;
            if(UserPerferences.perference().getInt("height_company_index",0)==0){
                // US symbols force '.' as the decimal separator so Float.valueOf can parse the
                // result on any device locale; the pattern keeps one decimal place.
                DecimalFormat df=new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
                String hStr=df.format(mine.height());
                // Whole centimetres drop the decimal: 95.0 formats as "95.0", ends with 0 and
                // shows "95"; 95.3 formats as "95.3" and shows the float's own text "95.3".
                if(hStr.endsWith("0")) {
                    float fw=Float.valueOf(hStr);
                    int iw=(int)fw;
                    heightStr=iw+"";
                }else{
                    heightStr=mine.height()+"";
                }
            }else{
                // Metre mode divides by 100, so 95 cm shows as "0.95".
                heightStr=(mine.height()/100.0f)+"";
            }
            heightText.setText(heightStr);
            // Puts the cursor after the loaded text.
            heightText.setSelection(heightText.getText().length());
            oldHeight=Float.parseFloat(heightStr);
        }else{
            dateTextView.setText(TimeUtil.formateDate(calendar));
            navigationBar.setTitle("宝宝身高");
            heightText.setHint("请输入身高");
            navigationBar.setRightBn(0,"发布");
        }
    }

    @Override public void onBackPressed() {
        // The date picker gets the back press first; the change check runs only when it returns
        // false.
        if ((datePicker == null || !datePicker.onBackPressed())) {
            heightChanged();
            if(isChanged){
                cancelConfirm.show();
            }else {
                super.onBackPressed();
            }
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnDate:
                // Hides the keyboard before the date dialog appears.
                if (isShowSoft()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
                tryModifyBirthday();
                break;
            case R.id.bnNavbarLeft:
                heightChanged();
                // Same rule as the back button: ask before discarding changes, otherwise just
                // finish.
                if(isChanged){
                    if (isShowSoft()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                    }
                    cancelConfirm.show();
                }else{
                    finish();
                }
                break;
            case R.id.bnNavbarRight:
                // An empty box makes the button do nothing; zero or unparseable text is caught
                // later in publishHeight.
                if(heightText.getText().length()!=0){
                    publishHeight();
                }
                break;

        }
    }

    /**
     * Returns InputMethodManager.isActive(), whether any view is active for the input method, used
     * here as a keyboard-shown check.
     */
    public boolean isShowSoft(){  
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        return imm.isActive();  
    }

    private void heightChanged() {
        // An empty box skips parsing and leaves height at its previous value, 0 if nothing was
        // parsed yet.
        if(!TextUtils.isEmpty(heightText.getText().toString().trim())){
            // Text that is not numeric, such as a lone ".", counts as a zero height.
            try {
                height=Float.parseFloat(heightText.getText().toString().trim());
            } catch (NumberFormatException e) {
                height=0;
            }
        }
        //身高比较
        if(height!=oldHeight){
            isChanged=true;
        }
        // RadioGroup keeps at most one of its buttons checked, so the first checked one found is
        // the chosen child.
        Collection<MyRadioButton> radios=childRadioButtons.values();
        for(MyRadioButton radioButton:radios){
            if(radioButton.isChecked()){
                newChildInfo=radioButton.childInfo();
                break;
            }
        }
        if(newChildInfo!=oldChildInfo){
            isChanged=true;
        }
    }

    private void publishHeight() {
        heightChanged();
        // Zero covers both a typed 0 and text that failed to parse; childId below comes from
        // newChildInfo, just refreshed by heightChanged.
        if(0.0f==height){
          Toast.makeText(this,"请输入宝宝身高~",Toast.LENGTH_LONG).show();
        }else {
            //如果是新建的身高
            final long childId = newChildInfo.childId();
            if(UserPerferences.perference().getInt("height_company_index",0)!=0){
                // Stored heights are in centimetres: an entry of 0.95 metres becomes 95.
                height*=100;
            }
            if (mine == null) {
                Account account = ShuiDi.instance().getAccount();
                // This local shadows the null field so the publish callback can capture the new
                // record, which is saved before the request so it stays stored if the upload
                // fails.
                final HeightOfMine mine = new HeightOfMine(-1L, 0L, childId, System.currentTimeMillis(),
                        height, calendar.getTimeInMillis(), HeightOfMine.UploadStatus.kNo.toInt(), account.getNickname(), account.getShuidiNum());
                mine.saveToDB(); //持久化到数据库中，方便查询和上传服务器
                //publish到服务器，成功后更新数据库中数据
                HeightPublisher heightPublisher = new HeightPublisher();
                // The measurement date is sent in seconds.
                heightPublisher.execute(childId, 0L,
                        height, calendar.getTimeInMillis() / 1000,
                        new HeightPublisher.HeightPublisherListener() {
                    @Override public void onHeightPublishFinished(JSONObject jsonObject, boolean success,
                            String tips) {
                        if (success) {
                            // On success the server id and creation time are stored and the record
                            // marked uploaded; ct arrives in seconds, so 1,500,000,000 becomes
                            // 1,500,000,000,000 ms.
                            long id = jsonObject.optLong("id");
                            long createTime = jsonObject.optLong("ct") * 1000L;
                            mine.updateInfo(mine.dbID(), id, mine.childId(), createTime, mine.height(), mine.age(),
                                    HeightOfMine.UploadStatus.kYes.toInt());
                            mine.updateByDBID();
                        }
                    }
                });

                //这里跳过绕一大圈，直接通知家庭身高变更
                FamilyHeightManager fhm = ShuiDi.controller().getHeightManager().familyHeightManager(newChildInfo.familyId());
                fhm.addNewHeight(mine);

                finish();
            } else {
                //更新信息到数据库中
                if(!isChanged){
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // The local row is rewritten first and marked not uploaded, so it stays flagged
                // until a server call succeeds.
                mine.updateInfo(mine.dbID(), mine.sourceId(), childId, mine.createTime(), height, calendar.getTimeInMillis(),
                        HeightOfMine.UploadStatus.kNo.toInt());
                mine.updateByDBID();
                // A sourceId of 0 means the record never received a server id, so it is published
                // as new rather than modified.
                if (0L != mine.sourceId()) {
                    //upload to server
                    HeightModifier modifier = new HeightModifier();
                    modifier.execute(mine.sourceId(), mine.childId(), height, calendar.getTimeInMillis() / 1000,
                            new HeightModifier.HeightModifierListener() {
                        @Override public void onHeightModifierFinished(boolean success, String tips) {
                            // Success only flips the upload status; the values already written
                            // locally stay as they are.
                            if (success) {
                                mine.updateInfo(mine.dbID(), mine.sourceId(), mine.childId(), mine.createTime(),
                                        mine.height(), mine.age(),
                                        HeightOfMine.UploadStatus.kYes.toInt());
                                mine.updateByDBID();
                            }
                        }
                    });
                } else {
                    HeightPublisher heightPublisher = new HeightPublisher();
                    heightPublisher.execute(childId, 0L,
                            height, calendar.getTimeInMillis() / 1000,
                            new HeightPublisher.HeightPublisherListener() {
                        @Override public void onHeightPublishFinished(JSONObject jsonObject, boolean success,
                                String tips) {
                            if (success) {
                                long id = jsonObject.optLong("id");
                                long createTime = jsonObject.optLong("ct") * 1000L;
                                mine.updateInfo(mine.dbID(), id, mine.childId(), createTime, mine.height(), mine.age(),
                                        HeightOfMine.UploadStatus.kYes.toInt());
                                mine.updateByDBID();
                            }
                        }
                    });
                }
                setResult(RESULT_OK);
                finish();
            }
            // Reached after the create path and after a changed edit; the timeline is refreshed
            // for the chosen child, which may differ from the record's original child.
            ChildInfo childInfo = ShuiDi.controller().getChildManager().childWithId(childId);
            ShuiDi.instance().getTimeLineManager().onTimelineDataUpdate(childInfo);
        }
    }

    private void tryModifyBirthday() {
        // The dialog is built once and reused for later taps.
        if (datePicker == null) {
            datePicker = new SDDatePickerDlg(this);
            datePicker.setDatePickerCallBack(new SDDatePickerDlg.DatePickerCallback() {
                @Override
                public void onCancelDatePicker(SDDatePickerDlg dlg) {
                }
                // calendar.set changes only year, month and day and keeps the time of day; picking
                // any date, even the same one, marks the screen changed.
                @Override
                public void onDatePicked(SDDatePickerDlg dlg) {
                    //更新选中的日期
                    calendar.set(dlg.getYear(), dlg.getMonth(), dlg.getDay());
                    dateTextView.setText(TimeUtil.formateDate(calendar));
                    //年龄变更
                    isChanged=true;
                }
            });
        }
        // The dialog opens on the record's stored date, or today for a new record, not on a date
        // picked earlier on this screen.
        Calendar c = Calendar.getInstance();
        if (mine != null) c.setTimeInMillis(mine.age());

        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        datePicker.show();
    }

    /**
     * Radio button that carries its ChildInfo, so heightChanged can read the chosen child from the
     * checked button.
     */
    private class MyRadioButton extends RadioButton {
        private ChildInfo childInfo;

        public MyRadioButton(Context context, ChildInfo childInfo) {
            super(context);
            this.childInfo = childInfo;
            int padding = getResources().getDimensionPixelSize(R.dimen.child_item_padding);
            setPadding(padding, padding, padding, padding);
            setCompoundDrawablePadding(padding);
            // The selector is drawn as a fixed-size left compound drawable, and the default button
            // drawable is replaced by a transparent one so only the selector shows.
            Drawable drawable = getResources().getDrawable(R.drawable.radio_group_selector);
            int size = getResources().getDimensionPixelSize(R.dimen.radio_button_size);
            drawable.setBounds(0, 0, size, size);
            setCompoundDrawables(drawable, null, null, null);
            setButtonDrawable(getResources().getDrawable(android.R.color.transparent));

            setText(childInfo.name());
            setTextColor(getResources().getColor(R.color.gray_80));
            setSingleLine();
            setGravity(Gravity.CENTER);
        }

        public ChildInfo childInfo() {
            return childInfo;
        }
    }
}
