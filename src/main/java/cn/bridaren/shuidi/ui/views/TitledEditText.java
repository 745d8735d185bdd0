/*
 * Labeled text field row: it inflates a title and an EditText, takes the title and hint from XML
 * attributes, and listens to its own clicks. A tap anywhere on the row therefore focuses the field
 * and opens the soft keyboard.
 */
package cn.bridaren.shuidi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

@SuppressLint("NewApi")
public class TitledEditText extends LinearLayout implements android.view.View.OnClickListener {

	public TitledEditText(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public TitledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public TitledEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public EditText editText;
	public TextView titleView;
	
	private void initAttributes(Context context, AttributeSet attrs) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.titled_edittext, this, true);
		getViews();
		
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.titledView);
			// Index 2 is read as the title and index 1 as the hint. A null value means the
			// attribute was absent, and the layout's value stays.
			String title = ta.getString(2);
			if (title != null)
				titleView.setText(title);
			String hint = ta.getString(1);
			if (hint != null)
				editText.setHint(hint);
			ta.recycle();
		}
		
		// The row is its own click listener. A later setOnClickListener call replaces it and ends
		// the focus-on-tap behavior.
		setOnClickListener(this);
	}

	private void getViews() {
		editText = (EditText) findViewById(R.id.edittext);
		titleView = (TextView) findViewById(R.id.tvText);
	}

	@Override
	public void onClick(View v) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is moved to the field first. SHOW_FORCED then keeps the keyboard open until it is
		// hidden explicitly.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
}
