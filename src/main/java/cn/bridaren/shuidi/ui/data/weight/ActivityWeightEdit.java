/*
 * Screen for entering a new weight record for a child or editing an existing one. The static open
 * methods start it, and openForResult hands over the record through a static field. onCreate
 * builds one radio button per child of the selected child's family and pre-fills the unit, date
 * and weight. Back and the left button compare the current input with the starting values and ask
 * before discarding changes. Publishing converts the input to kg, writes it to the local record
 * and uploads it, marks the record uploaded when the server call succeeds, and notifies the
 * timeline.
 */
package cn.bridaren.shuidi.ui.data.weight;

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
import cn.bridaren.shuidi.background.data.weight.FamilyWeightManager;
import cn.bridaren.shuidi.background.data.weight.WeightModifier;
import cn.bridaren.shuidi.background.data.weight.WeightOfMine;
import cn.bridaren.shuidi.background.data.weight.WeightPublisher;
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
 * Handles clicks for the navigation bar's left and right buttons and for the date row.
 */
public class ActivityWeightEdit extends ActivityClearDrawables implements View.OnClickListener {
	private NavigationBar navigationBar;
	private View publishTo;
	private RadioGroup vgChilds;
	private EditText weightText;
	private TextView dateTextView, weightCompany;
	private LinearLayout bnDate;
	/**
	 * weight holds the value parsed from the field, in the unit being shown, until publishWeight
	 * halves it for 斤; oldWeight stays 0 for a new record.
	 */
	private float weight, oldWeight;

	/**
	 * Date of the record; starts at the current time and is replaced by the record's stored date
	 * or by the picked date.
	 */
	private Calendar calendar = Calendar.getInstance();
	private ChildInfo oldChildInfo, newChildInfo;
	private boolean isChanged = false;
	/**
	 * Maps each child to its radio button so the starting child can be checked and the chosen
	 * child can be read back.
	 */
	private HashMap<ChildInfo, MyRadioButton> childRadioButtons;
	/**
	 * Hand-off slot for openForResult. onCreate copies it into mine; open() and a finishing
	 * editor clear it, so a recreated instance still gets the same record.
	 */
	private static WeightOfMine destMine;

	private WeightOfMine mine;
	private SDEditSheet cancelConfirm;

	/**
	 * Clears the static slot so the new screen starts with an empty record.
	 */
	public static void open(Activity activity) {
		destMine = null;
		Intent intent = new Intent(activity, ActivityWeightEdit.class);
		activity.startActivity(intent);
	}

	public static void openForResult(Activity activity, WeightOfMine mine, int requestCode) {
		destMine = mine;
		Intent intent = new Intent(activity, ActivityWeightEdit.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_edit);

		// Take the pending record. It stays in the static so a recreated instance keeps editing it;
		// onDestroy of a finishing editor or a later plain open() clears it.
		mine = destMine;
		getViews();
		setListeners();
		initViews();
	}

	/**
	 * Tags that tell the two discard-sheet items apart; only the confirm tag closes the screen.
	 */
	private static final int kTagEditConfirmCancel = 40;
	private static final int kTagEditCancel = kTagEditConfirmCancel + 1;
	private static final String kMessageForCreate = "编辑未保存，确认放弃编辑?";

	private void getViews() {
		navigationBar = (NavigationBar) findViewById(R.id.navBar);
		// The right button starts in the disabled colour until the field gets text.
		navigationBar.setRightTextColor(getResources().getColor(R.color.navbar_bn_disable_color));

		weightText = (EditText) findViewById(R.id.weightText);
		weightCompany = (TextView) findViewById(R.id.weightCompany);
		bnDate = (LinearLayout) findViewById(R.id.bnDate);
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		publishTo = findViewById(R.id.publishTo);
		vgChilds = (RadioGroup) findViewById(R.id.vgChilds);

		cancelConfirm = new SDEditSheet(this, new SDEditSheet.OnEditItemSelectedListener() {
			@Override
			public void onEditItemSelected(int tag) {
				if (tag == kTagEditConfirmCancel) {
					finish();
				}
			}
		}, null);
		cancelConfirm.updateMessage(kMessageForCreate);
		cancelConfirm.addEditItem("确认", kTagEditConfirmCancel, SDEditSheet.EditType.kDestructAction);
		cancelConfirm.addEditItem("取消", kTagEditCancel, SDEditSheet.EditType.kCancelAction);

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Switches the publish button to the clickable colour once the field has text;
				// onClick checks the same emptiness before publishing.
				if (weightText.getText().length() != 0) {
					navigationBar.setRightTextColor(getResources().getColor(R.color.navbar_clickable_text_color));
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		weightText.addTextChangedListener(watcher);
	}

	private void setListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);
		navigationBar.getRightBn().setOnClickListener(this);
		bnDate.setOnClickListener(this);
	}

	private void initChildsView() {
		// The choices are all children in the family of the child currently selected in the app.
		long familyId = ShuiDi.instance().getChildManager().getSelectedChild().familyId();
		List<ChildInfo> childs = ShuiDi.controller().getChildManager().childForFamily(familyId);
		childRadioButtons = new HashMap<ChildInfo, MyRadioButton>();
		for (ChildInfo c : childs) {
			MyRadioButton r = new MyRadioButton(this, c);
			childRadioButtons.put(c, r);
			vgChilds.addView(r);
		}
		// A new record starts on the selected child, while an edited one starts on the record's
		// child; that child becomes the baseline for weightChanged.
		if (mine == null) {
			oldChildInfo =  ShuiDi.instance().getChildManager().getSelectedChild();
			MyRadioButton r = childRadioButtons.get(oldChildInfo);
			r.setChecked(true);
		} else {
			ChildInfo currentChild = ShuiDi.instance().getChildManager().childWithId(mine.childId());
			oldChildInfo = currentChild;
			MyRadioButton r = childRadioButtons.get(oldChildInfo);
			r.setChecked(true);
		}
	}

	private void initViews() {
		initChildsView();

		// Unit index 0 means kg; any other value means 斤, which the code treats as half a kilogram
		// throughout.
		if (UserPerferences.perference().getInt("weight_company_index",0)==0){
			weightCompany.setText("kg");
		}else{
			weightCompany.setText("斤");
		}
		if (mine != null) {
			navigationBar.setTitle("编辑体重");
			navigationBar.setRightBn(0, "完成");
			// The record's age() is used as the date in milliseconds.
			calendar.setTimeInMillis(mine.age());
			dateTextView.setText(TimeUtil.formateDate(calendar));
			String weight;
			if (UserPerferences.perference().getInt("weight_company_index",0)==0){
				// Formats to one decimal and drops a trailing ".0". For example, 3.0 kg becomes
				// "3.0" and then "3", while 3.5 stays as the raw "3.5".
				DecimalFormat fnum = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
				String dd = fnum.format(mine.weight());
				if (dd.endsWith("0")){
					float aa = Float.valueOf(dd);
					int a = (int)aa;
					 weight = a +"";
				}
				else {
					weight = mine.weight() +"";
				}


			}else{
				DecimalFormat fnum = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
				// Same formatting, but in 斤 (kg × 2). For example, 3.5 kg gives "7.0" and is shown
				// as "7".
				String dd = fnum.format(mine.weight()*2);
				if (dd.endsWith("0")){
					float aa = Float.valueOf(dd);
					int a = (int)aa;
					weight = a +"";
				}
				else {
					weight = mine.weight()*2 +"";
				}

			}

			weightText.setText(weight);
			weightText.setSelection(weight.length());
			// oldWeight holds the shown field value, in the active unit. weightChanged compares it
			// with the raw field value.
			oldWeight = Float.parseFloat(weight);
		} else {
			dateTextView.setText(TimeUtil.formateDate(calendar));
			navigationBar.setTitle("宝宝体重");
			weightText.setHint("请输入体重");
			navigationBar.setRightBn(0, "发布");
		}
	}

	@Override
	protected void onDestroy() {
		// A finishing editor drops its hand-off record; a recreated one still reads it.
		if (isFinishing() && destMine == mine)
			destMine = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is left to the date picker first; if it returns true, nothing else happens.
		if (!(datePicker != null && datePicker.onBackPressed())) {
			weightChanged();
			if (isChanged) {
				cancelConfirm.show();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bnNavbarLeft:
				weightChanged();
				if (isChanged) {
					// Hides the keyboard before showing the discard sheet.
					if(isShowSoft()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					cancelConfirm.show();
				} else {
					finish();
				}
				break;
			case R.id.bnNavbarRight:
				// Publishing only happens when the field is not empty.
				if (weightText.getText().length() != 0) {
					publishWeight();
				}
				break;
			case R.id.bnDate:
				if (isShowSoft()){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// Hides the keyboard before opening the date picker.
				tryModifyBirthday();
				break;
			default:
				break;
		}
	}

	/**
	 *  判断软键盘是否显示
	 * */
	public boolean isShowSoft() {
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// InputMethodManager.isActive() reports whether any view is currently active in the input
		// method.
		return imm.isActive();
	}

	/**
	 * Sets isChanged when the parsed weight differs from oldWeight or the checked child differs
	 * from oldChildInfo, and records both in weight and newChildInfo. isChanged is only ever set
	 * to true here. An empty field leaves weight as it was, and text that can't be parsed sets it
	 * to 0.
	 */
	private void weightChanged() {
		//weight
		if (!TextUtils.isEmpty(weightText.getText().toString().trim())) {
			try {
				weight = Float.parseFloat(weightText.getText().toString().trim());
			} catch (NumberFormatException e) {
				weight = 0;
			}
		}
		if (weight != oldWeight) {
			isChanged = true;
		}

		//caculate child
		Collection<MyRadioButton> radioButtons = childRadioButtons.values();
		for (MyRadioButton radioButton : radioButtons) {
			if (radioButton.isChecked()) {
				newChildInfo = radioButton.childInfo();
				break;
			}
		}
		// Children are compared by reference, matching the keys taken from childRadioButtons.
		if (newChildInfo != oldChildInfo) {
			isChanged = true;
		}
	}

	private void publishWeight() {
		// Must run first so that weight and newChildInfo reflect the current input.
		weightChanged();

		// A weight of 0, whether entered or from text that failed to parse, is rejected with a
		// toast.
		if (0 == weight) {//没有设置体重
			Toast.makeText(this, "请输入宝宝体重~", Toast.LENGTH_LONG).show();
		} else { //体重合法
			long childId = newChildInfo.childId();
			// Stored weights are in kg. For example, 7 entered in 斤 is saved as 3.5.
			if (UserPerferences.perference().getInt("weight_company_index",0)!=0) {
				weight = weight / 2;
			}
			if (null == mine) {
				Account a = ShuiDi.instance().getAccount();
				// A new local record uses -1 as its id and 0 as its server id, and is marked not
				// uploaded until the server answers.
				final WeightOfMine heightOfMine = new WeightOfMine(-1L,
						0,
						childId,
						System.currentTimeMillis(),
						weight,
						calendar.getTimeInMillis(),
						WeightOfMine.UploadStatus.kNo.toInt(),
						a.getNickname(),
						a.getShuidiNum()
                        );
                heightOfMine.saveToDB();
				// The server takes the date in seconds and returns "id" and "ct", also in seconds.
				// On success, the callback stores the id and ct × 1000 into the same object and
				// marks it uploaded.
				new WeightPublisher().execute(childId, 0, weight,
						calendar.getTimeInMillis() / 1000,
						new WeightPublisher.WeightPublisherListener() {
							@Override
							public void onWeightPublishFinished(JSONObject weightObj, boolean ok, String tips) {
								if (ok) {
									long sourceId = weightObj.optLong("id");
									long originCDate = weightObj.optLong("ct");
									heightOfMine.updateInfo(heightOfMine.dbID(),
											sourceId,
											heightOfMine.childId(),
											originCDate * 1000,
											heightOfMine.weight(),
											heightOfMine.age(),
											WeightOfMine.UploadStatus.kYes.toInt());
									heightOfMine.updateByDBID();
								}
							}
						}
				);
				// The new record is added to the manager of the chosen child's family.
				FamilyWeightManager fhm = ShuiDi.controller().getWeightManager()
						.familyWeightManager(newChildInfo.familyId());
				fhm.addNewWeight(heightOfMine);
				finish();
			} else {
				// In edit mode with nothing changed, the caller receives RESULT_CANCELED and
				// nothing is written.
				if (!isChanged) {
					setResult(android.app.Activity.RESULT_CANCELED);
					finish();
					return;
				}

				// Saves the edit locally as not uploaded before any network call, so the local
				// copy holds the new values even if the upload fails.
				mine.updateInfo(mine.dbID(),
						mine.sourceId(),
						childId,
						mine.createTime(),
						weight,
						calendar.getTimeInMillis(),
						WeightOfMine.UploadStatus.kNo.toInt());
				mine.updateByDBID();
				//修改
				if (0 != mine.sourceId()) {
					new WeightModifier().execute(mine.sourceId(),
							mine.childId(),
							weight,
							calendar.getTimeInMillis() / 1000,
							new WeightModifier.WeightModifierListener() {
								@Override
								public void onWeightModifierFinished(boolean ok, String tips) {
									if (ok) {
										mine.updateInfo(mine.dbID(),
												mine.sourceId(),
												mine.childId(),
												mine.createTime(),
												mine.weight(),
												mine.age(),
												WeightOfMine.UploadStatus.kYes.toInt());
										mine.updateByDBID();
									}
								}
							}
					);
				} else { //还没发布出去？那就是没上传成功
					new WeightPublisher().execute(childId, 0, weight,
							calendar.getTimeInMillis() / 1000,
							new WeightPublisher.WeightPublisherListener() {
								@Override
								public void onWeightPublishFinished(JSONObject heightObj, boolean ok, String tips) {
									if (ok) {
										long sourceId = heightObj.optLong("id");
										long originCDate = heightObj.optLong("ct");
										mine.updateInfo(mine.dbID(),
												sourceId,
												mine.childId(),
												originCDate * 1000,
												mine.weight(),
												mine.age(),
												WeightOfMine.UploadStatus.kYes.toInt());
										mine.updateByDBID();
									}
								}
							}
					);
				}
				setResult(android.app.Activity.RESULT_OK);
				finish();
			}
			// Runs for both new and edited records once the weight is non-zero.
			ChildInfo c = ShuiDi.controller().getChildManager().
					childWithId(childId);
			ShuiDi.instance().getTimeLineManager().onTimelineDataUpdate(c);
		}
	}

	private SDDatePickerDlg datePicker;

	/**
	 * Lazily creates one date picker and reuses it. The picker is preset from the record's stored
	 * date, or to today for a new record, rather than from calendar.
	 */
	private void tryModifyBirthday() {

		if (null == datePicker) {
			datePicker = new SDDatePickerDlg(this);
			datePicker.setDatePickerCallBack(new SDDatePickerDlg.DatePickerCallback() {
				@Override
				public void onCancelDatePicker(SDDatePickerDlg dlg) {
				}

				@Override
				public void onDatePicked(SDDatePickerDlg dlg) {
					// Only year, month and day are replaced, so the time of day already in
					// calendar is kept.
					calendar.set(dlg.getYear(), dlg.getMonth(), dlg.getDay());
					dateTextView.setText(TimeUtil.formateDate(calendar));
					isChanged = true;
				}
			});
		}
		Calendar birthDay = Calendar.getInstance();
		if (null != mine) {
			birthDay.setTimeInMillis(mine.age());
		}

		datePicker.updateDate(
				birthDay.get(Calendar.YEAR),
				birthDay.get(Calendar.MONTH),
				birthDay.get(Calendar.DAY_OF_MONTH)
		);
		datePicker.show();
	}

	/**
	 * Radio button tied to one child. It draws the selector as a left compound drawable and makes
	 * the standard button graphic transparent.
	 */
	private class MyRadioButton extends RadioButton {
		private ChildInfo childInfo;

		public MyRadioButton(Context context, ChildInfo childInfo) {
			super(context);
			this.childInfo = childInfo;
			int padding = getResources().getDimensionPixelSize(R.dimen.child_item_padding);
			this.setPadding(padding, padding, padding, padding);
			this.setCompoundDrawablePadding(padding);
			Drawable drawable = getResources().getDrawable(R.drawable.radio_group_selector);
			int size = getResources().getDimensionPixelSize(R.dimen.radio_button_size);
			drawable.setBounds(0, 0, size, size);
			this.setCompoundDrawables(drawable, null, null, null);
			this.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			this.setText(childInfo.name());
			this.setTextColor(getResources().getColor(R.color.gray_80));
			this.setSingleLine();
			this.setGravity(Gravity.CENTER);
		}

		public ChildInfo childInfo() {
			return childInfo;
		}
	}

}
