/*
 * Edits one height or weight record of a child and sends the change to the server. startForHeight
 * or startForWeight sets the static mode (0 for height, 1 for weight) and passes the record as the
 * "data" extra. initData reads that extra by mode, and initViews fills the title, date, age text,
 * seek bar and text field from it. The seek bar and text field mirror each other in hundredths
 * through onProgressChanged and onTextChanged. Commit opens a child picker whose submit button
 * calls submitHeight or submitWeight; these validate the typed value, post a signed JSON request
 * and, on success, save the record locally and close.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.StringCallback;
import cn.bridaren.shuidi.bean.resource.HeightInfo;
import cn.bridaren.shuidi.bean.resource.WeightInfo;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.member.Member;
import cn.bridaren.shuidi.net.request.FavorRequest;
import cn.bridaren.shuidi.ui.fragment.GrowingAlbumFragment;
import cn.bridaren.shuidi.util.AgeFormatter;
import cn.bridaren.shuidi.util.DateUtil;

import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyHeightWeightActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TextWatcher, SeekBar.OnSeekBarChangeListener {


    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.age)
    TextView age;

    @BindView(R.id.cancel)
    ImageView cancel;
    @BindView(R.id.commit)
    ImageView commit;
    @BindView(R.id.calendar)
    TextView calendar;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.value)
    EditText value;

    /**
     * Static, so the start method sets it from the launching activity and this instance reads it.
     * -1 and 2 make initData finish, and 2 leads only to toasts in the picker and in submit.
     */
    private static int mode = -1;
    private HeightInfo heightInfo;
    private WeightInfo weightInfo;

    /**
     * Date of the measurement: set from the record's age millis, changed by the date picker, and
     * sent as age in seconds.
     */
    private Calendar ageCalendar;
    /**
     * Parsed from the text at submit time and kept in a field so the success callback can write it
     * into the record.
     */
    private double height;
    private double weight;

    /**
     * Child the record is assigned to. The picker replaces it, and its id is sent as mid.
     */
    private Member childMember;

    public static void startForHeight(Activity activity, HeightInfo heightInfo) {
        // mode must be set before startActivity, because initData reads it rather than an extra.
        mode = 0;
        Intent intent = new Intent(activity, ModifyHeightWeightActivity.class);
        intent.putExtra("data",heightInfo);
        activity.startActivity(intent);
    }
    public static void startForWeight(Activity activity, WeightInfo weightInfo) {
        mode = 1;
        Intent intent = new Intent(activity, ModifyHeightWeightActivity.class);
        intent.putExtra("data",weightInfo);
        activity.startActivity(intent);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_height_weight;
    }

    @Override
    protected void initViews() {

        // The screen starts on the child GrowingAlbumFragment currently shows, and the title is
        // that child's name.
        childMember = ShuiDi.getManager().getFamilyManager().getMemberManager().getMember(GrowingAlbumFragment.currentBabyId);
        title.setText(ShuiDi.getManager().getFamilyManager().getMemberManager().getMember(GrowingAlbumFragment.currentBabyId).getName());
        long timestamp = 0;
        // Progress is the value times 100. Height max 25000 allows up to 250.00 cm, and a 72.5 cm
        // record starts at progress 7250; weight max 8500 allows up to 85.00 kg.
        if (mode == 0) {
            timestamp = heightInfo.getAge();
            seekBar.setMax(25000);
            seekBar.setProgress((int) (heightInfo.getHeight() * 100));
            type.setText("cm");
            value.setText(heightInfo.getHeight()+"");
        }else if (mode == 1) {
            timestamp = weightInfo.getAge();
            seekBar.setMax(8500);
            seekBar.setProgress((int) (weightInfo.getWeight() * 100));
            type.setText("Kg");
            value.setText(weightInfo.getWeight()+"");
        }

        // If mode is neither 0 nor 1, timestamp stays 0.
        ageCalendar = Calendar.getInstance();
        ageCalendar.setTimeInMillis(timestamp);
        String time =  DateUtil.format(ageCalendar.getTimeInMillis(), "yyyy-MM-dd");
        calendar.setText(time);
        String ageText = AgeFormatter.formatAge(ageCalendar.getTimeInMillis(), childMember.getBirthday());
        age.setText(ageText);

        value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, the cursor moves to the end of the text.
                if (b) {
                    value.setSelection(value.getText().length());
                }
            }
        });
        // Listeners are attached only after the initial setProgress and setText, so filling the
        // fields does not fire the sync callbacks.
        seekBar.setOnSeekBarChangeListener(this);
        value.addTextChangedListener(this);

    }

    @Override
    protected void initData() {
        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        // Reads the record that matches mode and closes the screen if it is missing.
        switch (mode) {
            case -1: {
                finish();
                break;
            }
            case 0: {
                heightInfo = (HeightInfo) intent.getSerializableExtra("data");
                if (heightInfo == null)
                    finish();
                break;
            }
            case 1: {
                weightInfo = (WeightInfo) intent.getSerializableExtra("data");
                if (weightInfo == null)
                    finish();
                break;
            }
            case 2: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    private DatePickerDialog datePickerDialog;

    @OnClick({R.id.calendar, R.id.cancel, R.id.commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.calendar:
                // The picker opens on the current ageCalendar date, and this activity receives
                // onDateSet.
                datePickerDialog = new DatePickerDialog(getContext(), this,ageCalendar.get(Calendar.YEAR),ageCalendar.get(Calendar.MONTH),ageCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.commit:
                showChildPicker();
                break;
        }

    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        // The picker's month is zero-based, hence +1. The text is not zero-padded, unlike the
        // yyyy-MM-dd format used in initViews: month index 2, day 5 shows "-3-5".
        calendar.setText(i +"-"+ (i1+1) + "-" + i2);
        // set changes only year, month and day, so the time of day from the original timestamp is
        // kept. The age text is then recomputed against the birthday.
        ageCalendar.set(i,i1,i2);
        String ageText = AgeFormatter.formatAge(ageCalendar.getTimeInMillis(), childMember.getBirthday());
        age.setText(ageText);
    }


    // Text that is no number (e.g. only ".") counts as -1.
    private double typedValue() {
        try {
            return Double.parseDouble(value.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean progressByUser) {
        // Progress 7255 becomes 72.55.
        double v = i / 100.0;
        if (value.getText().toString().length() != 0) {
            // Equal values are skipped so the two listeners do not rewrite each other: a
            // setProgress made by onTextChanged comes back here with the same value and leaves the
            // typed text alone.
            if (v != typedValue()) {
                // At max, a larger typed value is kept. Typing 300 cm gives 30000 > 25000, so the
                // bar pins at 25000 while the text still reads 300.
                if (i == seekBar.getMax() && typedValue() * 100 > i) {

                } else
                    value.setText(v+"");
            }
        }else {
            // If the field is empty and the bar is dragged to 0, the field stays empty; any other
            // position fills it.
            if (v != 0) {
                value.setText(v+"");
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Empty text leaves the bar where it is.
        String string = charSequence.toString();
        if (string.length() != 0) {
            // Text is scaled to hundredths to compare it with progress. Input that is not a number
            // (e.g. only ".") is ignored until it parses.
            double d;
            try {
                // Rounding to hundredths means "72.555" becomes 7256. onProgressChanged then sees
                // 72.56 != 72.555 and writes "72.56" back, so a third decimal is replaced.
                d = Math.round(Double.parseDouble(string) * 100);
            } catch (NumberFormatException e) {
                return;
            }
            if (d != seekBar.getProgress()) {
                // Above max, the bar pins at max and the text is kept. Below 0, for example "-5"
                // giving -500, the text is forced to "0" and the bar to 0.
                if (d > seekBar.getMax())
                    seekBar.setProgress(seekBar.getMax());
                else if (d < 0) {
                    value.setText("0");
                    seekBar.setProgress(0);
                } else
                    seekBar.setProgress((int) d);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void showChildPicker() {
        // currentCheck becomes the index of the child whose id matches the record's childId; -1
        // means no row is preselected.
        final List<Member> datas = ShuiDi.getManager().getFamilyManager().getMemberManager().getChildList();
        String chilNames[] = new String[datas.size()];
        int currentCheck = -1;
        for (int i = 0 ; i < datas.size(); i++) {
            chilNames[i] = datas.get(i).getName();
            switch (mode) {
                case 0: {
                    if (heightInfo.getChildId() == datas.get(i).getId())
                        currentCheck = i;
                    break;
                }
                case 1: {
                    if (weightInfo.getChildId() == datas.get(i).getId())
                        currentCheck = i;
                    break;
                }
                case 2: {

                    showToast("功能未开放");
                    break;
                }
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle("选择宝宝(可多选)")
                .setSingleChoiceItems(chilNames, currentCheck, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        childMember = ShuiDi.getManager().getFamilyManager().getMemberManager().getMember(datas.get(i).getId());

                    }
                })
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // If no row was tapped, childMember is still the child set in initViews.
                        submit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //修改body_info方法
    private void submit() {
        switch (mode) {
            case 0: {
                submitHeight();
                break;
            }
            case 1: {
                submitWeight();
                break;
            }
            case 2: {

                showToast("该功能还未开放");
                break;
            }
        }
    }

    private void submitHeight() {
        // Empty text and text that does not parse (typedValue gives -1) are rejected here, and 0
        // is rejected below. Negative input has already been forced to "0" by onTextChanged.
        if (value.getText().toString().length() == 0 || typedValue() < 0) {
            showToast("身高值不能为空");
        }else {
            height = Double.parseDouble(value.getText().toString());
            if (height == 0) {
                showToast("身高值不能为0");

            }else {
                // The loading indicator is hidden again in both callbacks.
                showLoading(false,"正在提交");
                long ageMillis = ageCalendar.getTimeInMillis();
                JSONObject jo = new JSONObject();
                try {
                    // The body holds the child id as mid, the record's server id, the value as a
                    // float, the date in whole seconds (1,234,567,890,123 ms becomes
                    // 1,234,567,890) and the account token.
                    jo.put("mid", childMember.getId());
                    jo.put("id", heightInfo.getServerId());
                    jo.put("height", (float) height);
                    jo.put("age", ageMillis / 1000);
                    jo.put("token", ShuiDi.getManager().getAccountManager().getToken());
                } catch (JSONException ignored) {
                }
                // Signing runs once every field is in jo.
                RequestSigner.sign(jo);
                String url = ApiUrl.getUrl("modify_height.php");
                FavorRequest r = new FavorRequest(url, jo, new StringCallback() {
                    @Override
                    public void onResponse(String raw, int tag) {
                        // On success, the local record takes the same values that were sent, is
                        // saved, GrowingAlbumFragment is flagged to refresh, and the screen
                        // closes. On error, the screen stays open with the message so the user can
                        // retry.
                        heightInfo.setAge(ageCalendar.getTimeInMillis());
                        heightInfo.setChildId(childMember.getId());
                        heightInfo.setHeight((float) height);
                        ShuiDi.getManager().getResourceManager().saveHeight(heightInfo);
                        hideLoading();
                        GrowingAlbumFragment.setNeedRefresh(true);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int tag) {
                        hideLoading();
                        showToast("提交失败！ " + e.getMessage());
                    }
                });
                r.execute();
            }
        }

    }

    private void submitWeight() {
        // Same checks as submitHeight: empty or unparseable text first, then 0.
        if (value.getText().toString().length() == 0 || typedValue() < 0) {
            showToast("体重值不能为空");
        }else {
            weight = Double.parseDouble(value.getText().toString());
            if (weight == 0) {
                showToast("体重值不能为0");

            }else {
                showLoading(false,"正在提交");
                long ageMillis = ageCalendar.getTimeInMillis();
                JSONObject jo = new JSONObject();
                try {
                    // Same body layout as the height request, with weight in place of height.
                    jo.put("mid", childMember.getId());
                    jo.put("id", weightInfo.getServerId());
                    jo.put("weight", (float) weight);
                    jo.put("age", ageMillis / 1000);
                    jo.put("token", ShuiDi.getManager().getAccountManager().getToken());
                } catch (JSONException ignored) {
                }
                RequestSigner.sign(jo);
                String url = ApiUrl.getUrl("modify_weight.php");
                FavorRequest r = new FavorRequest(url, jo, new StringCallback() {
                    @Override
                    public void onResponse(String raw, int tag) {
                        // Same success path as the height request, except the loading indicator is
                        // hidden before the record is updated.
                        hideLoading();
                        weightInfo.setAge(ageCalendar.getTimeInMillis());
                        weightInfo.setChildId(childMember.getId());
                        weightInfo.setWeight((float) weight);
                        ShuiDi.getManager().getResourceManager().saveWeight(weightInfo);

                        GrowingAlbumFragment.setNeedRefresh(true);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int tag) {

                        hideLoading();
                        showToast("提交失败！ " + e.getMessage());
                    }
                });
                r.execute();

            }
        }
    }

}
