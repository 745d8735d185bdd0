package cn.bridaren.shuidi.ui.main;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.Toast;

import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.widget.DatePicker2;
import cn.bridaren.shuidi.ui.widget.DatePickerCallback;

import java.util.Calendar;

/**
 * Sets one shared date on all selected media, through either the custom picker or the platform
 * dialog.
 */
public class ActivityBatchModifyMediaDate extends MediaListActivity implements
		DatePickerDialog.OnDateSetListener, DatePickerCallback{

	private DatePicker2 datePicker;
	private Calendar calendar;
	
	
	@Override
	public void onRightBnClick() {

		if (selectedMedias.isEmpty()) {
			Toast.makeText(this, "请选择需要修改时间的照片", Toast.LENGTH_SHORT).show();
		}
		else {
			datePicker.show();
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;//no menu item.
	}
	
	@Override
	public void onPickerCancelled(DatePicker2 picker) {
		
	}

	@Override
	public void onDatePicked(DatePicker2 picker) {
		// Only year, month and day are replaced; the time of day is kept from the calendar's
		// earlier value. Month is zero-based, as Calendar expects.
		calendar.set(picker.getYear(), picker.getMonth(), picker.getDay());
		long time = calendar.getTimeInMillis();
		ShuiDi.getInstance().getMediaManager().modifyDate(selectedMedias, time);
		// Clearing after the change makes the next pick start with an empty selection.
		selectedMedias.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open picker, and leaves the screen only when none was showing.
		if (!datePicker.hideIfShowing())
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		datePicker = new DatePicker2(this);
		calendar = Calendar.getInstance();
		// The picker opens on today's date.
		datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		
		datePicker.setDatePickerCallBack(this);
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(year, monthOfYear, dayOfMonth);
		long time = calendar.getTimeInMillis();
		ShuiDi.getInstance().getMediaManager().modifyDate(selectedMedias, time);
		
		selectedMedias.clear();
		adapter.notifyDataSetChanged();
	}
}
