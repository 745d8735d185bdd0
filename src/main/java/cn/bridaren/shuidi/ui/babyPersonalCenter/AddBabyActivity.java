/*
 * Form for adding a baby, with a name, a birthday chosen through a date picker, a sex from a radio
 * group and, for users who are not already father or mother in the family, a chosen relation.
 * submitBaby validates these in order and reopens the picker or the relation dialog when something
 * is missing. It then starts a BabyCreateTask with the parsed birthday. onBabyAdded hides the
 * progress indicator and either posts a refresh event and closes or shows the error. The birthday
 * is kept in its text view as year-month-day with a 1-based month, and both the picker and
 * submitBaby parse it back from that text.
 */
package cn.bridaren.shuidi.ui.babyPersonalCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.mgr.baby.BabyCreateTask;
import cn.bridaren.shuidi.mgr.member.MemberBase;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddBabyActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, BabyCreateTask.BabyCreateListener {
    /**
     * Relation picked in the dialog; kNone means nothing has been chosen yet.
     */
    private enum RelationShip {
        kFather, kMother, kNone
    }

    private RelationShip relationShip = RelationShip.kNone;
    /**
     * True when the logged-in user is neither father nor mother in the family info; set in
     * initDatas.
     */
    private boolean needRelation;
    private DatePickerDialog datePicker;

    public static void startAddBaby(Activity activity) {
        activity.startActivity(new Intent(activity, AddBabyActivity.class));
    }

    /**
     * Indices 0 to 11 map to sign names read from resources during class initialization, so the
     * application instance must already exist by then.
     */
    private static Map<Integer, String> zodiacNames = new HashMap<Integer, String>();
    private static int[] zodiacEndDays = {19, 18, 20, 19, 20, 21, 22, 22, 22, 23, 22, 21};

    static {
        zodiacNames.put(0, BaseApplication.getInstances().getString(R.string.aquarius));
        zodiacNames.put(1, BaseApplication.getInstances().getString(R.string.pisces));
        zodiacNames.put(2, BaseApplication.getInstances().getString(R.string.aries));
        zodiacNames.put(3, BaseApplication.getInstances().getString(R.string.taurus));
        zodiacNames.put(4, BaseApplication.getInstances().getString(R.string.gemini));
        zodiacNames.put(5, BaseApplication.getInstances().getString(R.string.cancer));
        zodiacNames.put(6, BaseApplication.getInstances().getString(R.string.leo));
        zodiacNames.put(7, BaseApplication.getInstances().getString(R.string.virgo));
        zodiacNames.put(8, BaseApplication.getInstances().getString(R.string.libra));
        zodiacNames.put(9, BaseApplication.getInstances().getString(R.string.scorpio));
        zodiacNames.put(10, BaseApplication.getInstances().getString(R.string.sagittarius));
        zodiacNames.put(11, BaseApplication.getInstances().getString(R.string.capricornus));

    }

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.avator)
    CircleImageView avator;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.birthday)
    TextView birthday;
    @BindView(R.id.boy)
    RadioButton boy;
    @BindView(R.id.girl)
    RadioButton girl;
    @BindView(R.id.sexGroup)
    RadioGroup sexGroup;
    @BindView(R.id.add)
    Button add;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    protected void updateNeedRelation() {
        // Looks up the member type of the logged-in user among the family's members; any type
        // other than father or mother makes the relation dialog necessary.
        int mt = FamilyInfoManager.getMMtById(FamilyInfoManager.getFamilyInfo(this).getM(), UserInfoManager.getLoginedUserId(this));
        needRelation = !(mt == MemberBase.FamilyMemberType.kFather.toInt() || mt == MemberBase.FamilyMemberType.kMother.toInt());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_baby;
    }

    @Override
    protected void initViews() {
        title.setText("添加宝宝");
        edit.setVisibility(View.GONE);
        // An empty birthday text is what submitBaby treats as not set.
        birthday.setText("");
    }

    @Override
    protected void initDatas() {
        updateNeedRelation();
    }

    private void submitBaby() {
        // Checks run in order and stop at the first failure: empty name, empty birthday, no sex
        // chosen, then a missing relation.
        String b_name = name.getText().toString().trim();
        if (b_name.length() == 0) {
            ToastUtils.showToast(this, "宝宝名字不能为空~");
            name.performClick();
            return;
        }

        String b_birthday = birthday.getText().toString().trim();
        if (b_birthday.length() == 0) {
            ToastUtils.showToast(this, "需要设置宝宝生日哦~");
            showBirthdayPicker();
            return;
        }
        if (-1 == sexGroup.getCheckedRadioButtonId()) {
            ToastUtils.showToast(this, "需要选择宝宝性别哦~");
            return;
        }
        // The relation dialog calls submitBaby again after a choice, so every check re-runs with
        // relationShip set.
        if (needRelation && RelationShip.kNone == relationShip) {
            showRelationDialog();
        } else {
            // Text that does not split into exactly three parts reopens the picker.
            String[] d = b_birthday.split("-");
            if (d.length != 3) {
                ToastUtils.showToast(this, "需要设置宝宝生日哦~");
                showBirthdayPicker();
                return;
            }
            showProgress(false);

            Calendar brd = Calendar.getInstance();
            // The month goes back to 0-based for Calendar, so text month 3 becomes 2. Fields other
            // than the date keep the current time's values from getInstance.
            brd.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
            boolean assignRelation;
            MemberBase.FamilyMemberType fmt = MemberBase.FamilyMemberType.kMother;
            // Users who need no relation send null, so the kMother default matters only if
            // relationShip did not overwrite it.
            if (needRelation) {
                assignRelation = true;
                fmt = relationShip == RelationShip.kFather ? MemberBase.FamilyMemberType.kFather : MemberBase.FamilyMemberType.kMother;
            }else assignRelation=false;
            // Sex is sent as a boolean that is true only when the girl button is checked, and this
            // activity receives the result.
            new BabyCreateTask(assignRelation ? fmt: null, b_name, sexGroup.getCheckedRadioButtonId() == R.id.girl, brd, this).execute();
        }
    }

    private void showRelationDialog() {
        new AlertDialog.Builder(this).setTitle("选择与宝宝关系").
                setSingleChoiceItems(relationNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) relationShip = RelationShip.kFather;
                        else
                            relationShip = RelationShip.kMother;
                        submitBaby();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Built from resources at class initialization, in the same order the dialog's which index is
     * mapped to relations.
     */
    private static final CharSequence[] relationNames = new CharSequence[]{BaseApplication.getInstances().getString(R.string.dad), BaseApplication.getInstances().getString(R.string.mom)};

    private void showBirthdayPicker() {
        String str = birthday.getText().toString();
        String[] tm = str.split("-");
        // The picker opens at the date already shown when the text has three parts, and at today
        // otherwise.
        if (tm.length == 3) {
            int y = Integer.parseInt(tm[0]);
            // the text holds a 1-based month, the picker wants a 0-based one
            int m = Integer.parseInt(tm[1]) - 1;
            int d = Integer.parseInt(tm[2]);
            datePicker = new DatePickerDialog(this, this, y, m, d);
        } else {
            long now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            datePicker = new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        datePicker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Stores the month 1-based with no zero padding, so picker month 0 and day 5 give
        // year-1-5.
        birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    private void onAvatarClicked() {

    }

    @Override
    public void onBabyAdded(boolean success, String errMsg, long babyId) {
        hideProgress();
        if (success) {
            // Screens listening for REQUEST_REFRESH_CHILD are told to reload before this one
            // closes.
            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_CHILD));
            finish();
        } else ToastUtils.showToast(this, errMsg);
    }

    /**
     * The generated binding routes all four ids here, and the switch on the view id dispatches
     * them.
     */
    @OnClick({R.id.back, R.id.avator, R.id.birthday, R.id.add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.avator:
                onAvatarClicked();
                break;
            case R.id.birthday:
                showBirthdayPicker();
                break;
            case R.id.add:
                submitBaby();
                break;
        }
    }
}
