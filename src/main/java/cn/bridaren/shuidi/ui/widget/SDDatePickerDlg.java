/*
 * Builds a bottom-anchored date sheet over a half-transparent backdrop and attaches it straight
 * into the activity's rootView frame, so the caller never adds it to a layout. show raises and
 * reveals it. OK drops picker focus, hides the sheet, then calls onDatePicked, where the callback
 * reads the date through getYear, getMonth and getDay. Back and the cancel button hide it and call
 * onCancelDatePicker, while dismiss hides it silently.
 */
package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;

/**
 * Date picker overlay in the activity's R.id.rootView. It is added hidden when built; show()
 * brings it up, and OK or cancel hides it again before telling the callback.
 */
public class SDDatePickerDlg extends FrameLayout implements View.OnClickListener {

    public interface DatePickerCallback {
        void onDatePicked(SDDatePickerDlg dlg);

        void onCancelDatePicker(SDDatePickerDlg dlg);
    }

    private DatePicker datePicker;
    private Button bnOk;
    private Button bnCancel;
    private DatePickerCallback callback;

    /**
     * The activity must already hold a FrameLayout with id rootView, and each new instance adds
     * one more overlay to it.
     */
    public SDDatePickerDlg(Activity activity) {
        super(activity);
        setId(R.id.view_date_picker_dlg);
        setBackgroundColor(0x80000000);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setClickable(true);

        LinearLayout buttons = new LinearLayout(activity);
        bnCancel = new Button(activity);
        bnCancel.setText("取消");
        bnCancel.setOnClickListener(this);
        bnOk = new Button(activity);
        bnOk.setText("确定");
        bnOk.setOnClickListener(this);
        buttons.addView(bnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(bnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        box.addView(buttons);

        datePicker = new DatePicker(activity);
        box.addView(datePicker);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        addView(box, lp);

        // Hidden before it is attached, so building it never shows the sheet.
        setVisibility(GONE);
        ((FrameLayout) activity.findViewById(R.id.rootView)).addView(this,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDatePickerCallBack(DatePickerCallback callback) {
        this.callback = callback;
    }

    /**
     * month counts from 0, as in Calendar.
     */
    public void updateDate(int year, int month, int day) {
        datePicker.updateDate(year, month, day);
    }

    public int getYear() {
        return datePicker.getYear();
    }

    public int getMonth() {
        return datePicker.getMonth();
    }

    public int getDay() {
        return datePicker.getDayOfMonth();
    }

    public void show() {
        // Raised so that views added to rootView after this one do not cover it.
        bringToFront();
        setVisibility(VISIBLE);
    }

    /**
     * Back closes a shown picker as a cancel and returns true; returns false when it is hidden.
     */
    public boolean onBackPressed() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        cancel();
        return true;
    }

    /**
     * Hides without calling the callback, unlike the back press and the buttons.
     */
    public void dismiss() {
        setVisibility(GONE);
    }

    private void cancel() {
        setVisibility(GONE);
        if (callback != null) {
            callback.onCancelDatePicker(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == bnOk) {
            // Dropping focus makes the picker take in a value still being typed into one of its
            // fields before the callback reads it.
            datePicker.clearFocus();
            // Hidden before the callback runs, so the callback may show it again.
            setVisibility(GONE);
            if (callback != null) {
                callback.onDatePicked(this);
            }
        } else {
            // Only the two buttons have this listener, so anything but OK is a cancel.
            cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the picker are eaten.
        return true;
    }
}
