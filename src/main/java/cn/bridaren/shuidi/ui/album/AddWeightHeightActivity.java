/*
 * Lets the user enter a height (type 0) or a weight (any other type) for the current child, pick a
 * date, and send it to the server as a new record or as an update of an existing NoteBo. The text
 * field and the seek bar mirror each other: progress is the value times 100, and each listener
 * skips updates that would only echo back. initViews reads the injected extras, the unit settings
 * and the current child, then initDatas sets the unit label and seek range and pre-fills an edited
 * record. commit checks the text and picks one of four request methods. Each converts the value to
 * kilograms or centimetres, posts JSON, and on success broadcasts a timeline refresh and closes.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.BabyTimeUtils;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/album/add_wh_activity")
public class AddWeightHeightActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, TextWatcher, DatePickerDialog.OnDateSetListener {
	/**
	 * 0 selects height; every other value selects weight, in initDatas, commit and the error
	 * messages alike.
	 */
	@Autowired( name = "int1")
	int type;

	/**
	 * When true, bundle must hold the NoteBo being edited under "object", and commit sends update
	 * requests instead of add requests.
	 */
	@Autowired( name = "boolean1")
	boolean modify = false;

	@Autowired(name = "object")
	Bundle bundle;

	/**
	 * When false, the shown weight is twice the kilogram value, so requests halve it and edits
	 * double it.
	 */
	private boolean isKgWeightUnit;
	/**
	 * When false, the shown height is the centimetre value divided by 100, so requests multiply it
	 * by 100.
	 */
	private boolean isCmHeightUnit;
	private MBo child;
	private NoteBo modifyNoteBo;
	/**
	 * The record date: it starts at now, is replaced by an edited record's time, and is changed by
	 * the date picker; its milliseconds divided by 1000 become "age" in every request.
	 */
	private Calendar selectCalendar;

	@BindView(R.id.headview_nomal_back)
	ImageView back;
	@BindView(R.id.headview_nomal_title)
	TextView title;
	@BindView(R.id.headview_nomal_edit)
	TextView edit;
	@BindView(R.id.calendar)
	TextView calendar;
	@BindView(R.id.age)
	TextView age;
	@BindView(R.id.value)
	EditText wh_value;
	@BindView(R.id.type)
	TextView wh_type;
	@BindView(R.id.seekBar)
	SeekBar wh_seekbar;
	private DatePickerDialog timePickerDialog;

	@Override
	public int getContentView() {
		return R.layout.activity_add_weight_height;
	}

	@Override
	protected void initViews() {
		edit.setVisibility(View.VISIBLE);
		edit.setText(R.string.submit);

		if (modify) {
			// finish() does not stop this method, so the rest of setup still runs; initDatas
			// checks modifyNoteBo for null before using it.
			modifyNoteBo = (NoteBo) bundle.getSerializable("object");
			if (modifyNoteBo == null) {
				finish();
			}
		}

		isKgWeightUnit = SPUtils.isKgWeightUnit(this);
		isCmHeightUnit = SPUtils.isCmHeightUnit(this);

		FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(this);
		// The child is found in the cached family info by the application's current child id; its
		// getI() value is the "mid" of every request.
		child = FamilyInfoManager.getMById(familyInfoBo.getM(), BaseApplication.getInstances().getCurrentChildId());
		title.setText(child.getN());

		selectCalendar = Calendar.getInstance();
		selectCalendar.setTimeInMillis(System.currentTimeMillis());
		String date = TimeUtil.formatDate(selectCalendar.getTimeInMillis(), "yyyy-MM-dd");
		calendar.setText(date);
		// BabyTimeUtils.getTime takes the date in seconds, hence the division by 1000.
		String age_text = BabyTimeUtils.getTime(selectCalendar.getTimeInMillis() / 1000, child.getB());
		age.setText(age_text);

		wh_seekbar.setOnSeekBarChangeListener(this);
		wh_value.addTextChangedListener(this);

	}

	@Override
	protected void initDatas() {
		CommonUtils.hideInputMethod(this);

		// The seek maximum is the largest value times 100: 25000 allows 250.00 cm, 250 allows
		// 2.50, 8500 allows 85.00 kg, and 17000 allows 170.00, which halves to 85 kg.
		if (type == 0) {
			if (isCmHeightUnit) {
				wh_type.setText(R.string.height_cm);
				wh_seekbar.setMax(25000);
			} else {
				wh_type.setText(R.string.height_m);
				wh_seekbar.setMax(250);
			}
		} else {
			if (isKgWeightUnit) {
				wh_type.setText(R.string.weight_kg);
				wh_seekbar.setMax(8500);
			} else {
				wh_type.setText(R.string.weight_jin);
				wh_seekbar.setMax(17000);
			}
		}
		// Setting the text calls onTextChanged, which leaves the bar at 0 because progress already
		// equals 0.
		wh_value.setText("0");

		if (modify && modifyNoteBo != null) {
			// The stored height and weight are turned into display units: a stored 75 cm height
			// shows as 0.75, and a stored 10 kg weight shows as 20.0 when kilograms are off.
			float h;
			if (isCmHeightUnit) {
				h = modifyNoteBo.getHeight();
			} else {
				h = modifyNoteBo.getHeight() / 100.0F;
			}
			float w;
			if (isKgWeightUnit) {
				w = modifyNoteBo.getWeight();
			} else {
				w = modifyNoteBo.getWeight() * 2.0F;
			}
			wh_value.setText(String.valueOf((type == 0) ? h : w));

			String create_time_real = TimeUtil.formatDate(modifyNoteBo.getCreate_time() * 1000L, "yyyy-MM-dd");
			calendar.setText(create_time_real);
			// create_time is in seconds, so it is scaled to milliseconds here but passed unscaled
			// to getTime below.
			selectCalendar.setTimeInMillis(modifyNoteBo.getCreate_time() * 1000L);
			String age_text = BabyTimeUtils.getTime(modifyNoteBo.getCreate_time(), child.getB());
			age.setText(age_text);
		}

		wh_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focus puts the cursor after the last character so typing extends the value.
					wh_value.setSelection(wh_value.getText().length());
				}
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 1234 gives 12.34.
		double val = progress / 100.0;
		if (wh_value.getText().toString().length() != 0) {
			double v;
			try {
				// Text that does not parse gives -1, which never equals val, so the bar's value
				// replaces it.
				v = Double.parseDouble(wh_value.getText().toString());
			} catch (NumberFormatException e) {
				v = -1;
			}
			// The text stays when it already equals val, which stops the loop with onTextChanged.
			// It also stays when the bar is at its maximum and the typed value is larger, so
			// typing 300 with a maximum of 25000 keeps 300 and does not replace it with 250.0.
			if (val == v || (progress == seekBar.getMax() && v * 100 > progress)) {
				return;
			}
		} else {
			// An empty field is left empty while the bar sits at 0.
			if (val == 0) {
				return;
			}
		}
		wh_value.setText("" + val);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Moves the seek bar to the typed value times 100, rounded and clamped to the maximum. A
	 * negative value resets both the text and the bar to zero.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String val = s.toString();
		if (val.length() != 0) {
			double value;
			try {
				// Text such as "-" or "." fails to parse and leaves the bar unchanged.
				value = Math.round(Double.parseDouble(val) * 100);
			} catch (NumberFormatException e) {
				return;
			}
			// An equal value returns at once, which stops the loop when onProgressChanged has just
			// written this text.
			if (value != wh_seekbar.getProgress()) {
				if (value > wh_seekbar.getMax()) {
					wh_seekbar.setProgress(wh_seekbar.getMax());
				} else if (value < 0) {
					// Setting "0" calls this method again with value 0, which leaves the bar at 0.
					wh_value.setText("0");
					wh_seekbar.setProgress(0);
				} else {
					wh_seekbar.setProgress((int) value);
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}


	@OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit, R.id.calendar})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.calendar:
				// The picker opens on the current record date; Calendar.MONTH is zero-based, as
				// onDateSet expects.
				timePickerDialog = new DatePickerDialog(this, this, selectCalendar.get(Calendar.YEAR), selectCalendar.get(Calendar.MONTH), selectCalendar.get(Calendar.DAY_OF_MONTH));
				timePickerDialog.show();
				break;
			case R.id.headview_nomal_back:
				finish();
				break;
			case R.id.headview_nomal_edit:
				commit();
				break;
			default:
				break;
		}
	}

	private void commit() {
		try {
			// Empty or non-numeric text fails here and shows the height or weight message before
			// any request.
			Float.parseFloat(wh_value.getText().toString());
		} catch (NumberFormatException e) {
			ToastUtils.showToast(this, type == 0 ? R.string.height_is_null : R.string.weight_is_null);
			return;
		}
		if (type == 0) {
			if (modify) {
				updateHeight();
			} else {
				addHeight();
			}
		} else {
			if (modify) {
				updateWeight();
			} else {
				addWeight();
			}
		}
	}

	private void addWeight() {
		if (wh_value.getText().toString().length() == 0) {
			ToastUtils.showToast(this, R.string.weight_is_null);
			return;
		}
		Float value = Float.parseFloat(wh_value.getText().toString());
		// A displayed 20 becomes 10 kg.
		if(!isKgWeightUnit) {
			value = value / 2;
		}
		// The zero check runs after unit conversion, so 0 in either unit is refused.
		if(value==0){
			ToastUtils.showToast(this, R.string.weight_is_zero);
			return;
		}

		final long creatTime = selectCalendar.getTimeInMillis();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mid", child.getI());
			// interval is the number of whole seconds between now and the chosen date; age is the
			// chosen date in epoch seconds.
			jsonObject.put("interval", (System.currentTimeMillis() - creatTime) / 1000);
			jsonObject.put("weight", value);
			jsonObject.put("age", creatTime / 1000);
		} catch (JSONException e) {
		}
		// The progress indicator shows on start and hides on finish; on failure the server message
		// is toasted and the screen stays open for another try.
		HttpUtils.postJson("add_weight.php",jsonObject,new OnHttpListener(){
			@Override
			public void onStart(String s, JSONObject jsonObject) {
				showProgress();
			}

			@Override
			public void onSuccess(String s, String s1) {
				EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
				finish();
			}

			@Override
			public void onFail(int i, String s) {
				ToastUtils.showToast(AddWeightHeightActivity.this, s);
			}

			@Override
			public void onFinish() {
				hideProgress();
			}
		});
	}

	private void updateWeight() {
		if (wh_value.getText().toString().length() == 0) {
			ToastUtils.showToast(this, R.string.weight_is_null);
			return;
		}

		Float value = Float.parseFloat(wh_value.getText().toString());
		if(!isKgWeightUnit) {
			value = value / 2;
		}
		if(value==0){
			ToastUtils.showToast(this, R.string.weight_is_zero);
			return;
		}

		final long creatTime = selectCalendar.getTimeInMillis();
		JSONObject jsonObject = new JSONObject();
		try {
			// Updates name the edited record by id and send no interval.
			jsonObject.put("id", modifyNoteBo.getId());
			jsonObject.put("mid", child.getI());
			jsonObject.put("weight", value);
			jsonObject.put("age", creatTime / 1000);
		} catch (JSONException e) {
		}
		HttpUtils.postJson("weight/update_weight.php",jsonObject,new OnHttpListener(){
			@Override
			public void onStart(String s, JSONObject jsonObject) {
				showProgress();

			}

			@Override
			public void onSuccess(String s, String s1) {
				EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
				finish();
			}

			@Override
			public void onFail(int i, String s) {
				ToastUtils.showToast(AddWeightHeightActivity.this, s);
			}

			@Override
			public void onFinish() {
				hideProgress();
			}
		});
	}

	private void addHeight() {
		if (wh_value.getText().toString().length() == 0) {
			ToastUtils.showToast(this, R.string.height_is_null);
			return;
		}
		Float value = Float.parseFloat(wh_value.getText().toString());
		// A displayed 0.75 becomes 75 cm.
		if(!isCmHeightUnit) {
			value = value * 100;
		}
		if(value==0){
			ToastUtils.showToast(this, R.string.height_is_zero);
			return;
		}

		final long creatTime = selectCalendar.getTimeInMillis();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mid", child.getI());
			jsonObject.put("interval", (System.currentTimeMillis() - creatTime) / 1000);
			jsonObject.put("height", value);
			jsonObject.put("age", creatTime / 1000);
		} catch (JSONException e) {
		}
		HttpUtils.postJson("add_height.php",jsonObject,new OnHttpListener(){
			@Override
			public void onStart(String s, JSONObject jsonObject) {
				showProgress();
			}

			@Override
			public void onSuccess(String s, String s1) {
				EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
				finish();
			}

			@Override
			public void onFail(int i, String s) {
				ToastUtils.showToast(AddWeightHeightActivity.this, s);
			}

			@Override
			public void onFinish() {
				hideProgress();
			}
		});
	}

	private void updateHeight() {
		if (wh_value.getText().toString().length() == 0) {
			ToastUtils.showToast(this, R.string.height_is_null);
			return;
		}

		Float value = Float.parseFloat(wh_value.getText().toString());
		if(!isCmHeightUnit) {
			value = value * 100;
		}
		if(value==0){
			ToastUtils.showToast(this, R.string.height_is_zero);
			return;
		}

		final long creatTime = selectCalendar.getTimeInMillis();
		JSONObject jsonObject = new JSONObject();
		try {
			// The height update request has the same shape as the weight update, with "height" in
			// place of "weight".
			jsonObject.put("id", modifyNoteBo.getId());
			jsonObject.put("mid", child.getI());
			jsonObject.put("height", value);
			jsonObject.put("age", creatTime / 1000);
		} catch (JSONException e) {
		}
		HttpUtils.postJson("height/update_height.php",jsonObject,new OnHttpListener(){
			@Override
			public void onStart(String s, JSONObject jsonObject) {
				showProgress();
			}

			@Override
			public void onSuccess(String s, String s1) {
				EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
				finish();
			}

			@Override
			public void onFail(int i, String s) {
				ToastUtils.showToast(AddWeightHeightActivity.this, s);
			}

			@Override
			public void onFinish() {
				hideProgress();
			}
		});
	}


	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// The month is shifted back to 1-based, and the label is not zero-padded like the
		// yyyy-MM-dd text set earlier.
		calendar.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
		// Only the date changes; the time of day set earlier is kept, so the "age" sent stays on
		// the same clock time.
		selectCalendar.set(year, month, dayOfMonth);

		String age_text = BabyTimeUtils.getTime(selectCalendar.getTimeInMillis() / 1000, child.getB());
		age.setText(age_text);
	}
}
