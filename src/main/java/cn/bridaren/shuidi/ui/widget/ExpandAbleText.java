/*
 * Shows a block of text that folds to collapsedLines lines and opens fully through a checkbox,
 * which appears only when the text is longer than that. setContent and onSizeChanged run the same
 * steps: lift the line limit, count the lines, show or hide the checkbox, and clamp again while it
 * is unchecked. layoutPending carries a recount request from setContent, or from a width change,
 * to the next size change. ignoreCheckChange lets setContent set the checkbox without
 * onCheckedChanged also changing the line limit.
 */
package cn.bridaren.shuidi.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

@SuppressLint("NewApi")
public class ExpandAbleText extends LinearLayout implements
		OnCheckedChangeListener {
public	CheckBox expandCheckBox;
private	TextView contentView;
/**
 * Compared with getLineCount using '>', so text of exactly 4 lines keeps the checkbox hidden and
 * is never clamped.
 */
public	int collapsedLines = 4;
private	int expandedLines = Integer.MAX_VALUE;
/**
 * Set by setContent or by a width change; onSizeChanged recounts only while it is true, then
 * clears it.
 */
private	boolean layoutPending = false;
/**
 * True only around setChecked in setContent, so the listener updates the label but leaves the line
 * limit to setContent.
 */
private boolean ignoreCheckChange = false;
	
	public ExpandAbleText(Context context) {
		super(context);
		initView(context);
	}

	public ExpandAbleText (Context context, AttributeSet attrs) {
		super (context, attrs);
		initView(context);
	}

	public ExpandAbleText (Context context, AttributeSet attrs, int defStyleAttr) {
		super (context, attrs, defStyleAttr);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated layout must contain cb_expand and content_text, or the findViewById casts
		// below yield null.
		inflater.inflate(2130903153, this, true);
		
		expandCheckBox = (CheckBox)findViewById(R.id.cb_expand);
		contentView = (TextView)findViewById(R.id.content_text);
		
		expandCheckBox.setOnCheckedChangeListener(this);
	}
	
	public void setContent(String content, boolean isExpand) {
		layoutPending = true;
		ignoreCheckChange = true;
		expandCheckBox.setChecked(isExpand);
		ignoreCheckChange = false;
		contentView.setText(content);
		// Lifting the limit first makes getLineCount report the full text rather than the clamped
		// count.
		contentView.setMaxLines(expandedLines);
		// Example: 6 lines with collapsedLines 4 shows the checkbox, and an unchecked box clamps
		// the text to 4 lines.
		if (contentView.getLineCount() > collapsedLines) {	//need expand button
			expandCheckBox.setVisibility(View.VISIBLE);
			if(! expandCheckBox.isChecked()) {
				contentView.setMaxLines(collapsedLines);
			}
		} else {	//hide expand button
			expandCheckBox.setVisibility(View.GONE);
		}
		requestLayout();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The label switches between two fixed texts even when ignoreCheckChange is set, so it
		// always matches the checked state.
		if (isChecked) {
			expandCheckBox.setText("\u6536\u8d77");
		} else {
			expandCheckBox.setText("\u5c55\u5f00");
		}
		if (! ignoreCheckChange) {
			if (isChecked) {
				contentView.setMaxLines(expandedLines);
			} else {
				contentView.setMaxLines(collapsedLines);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width rewraps the text, which can change the line count, so a recount is forced.
		if (w != oldw) {
			layoutPending = true;
		}
		if (layoutPending) {
			contentView.setMaxLines(expandedLines);
			if (contentView.getLineCount() > collapsedLines) {	//need expand button
				expandCheckBox.setVisibility(View.VISIBLE);
				if(! expandCheckBox.isChecked()) {
					contentView.setMaxLines(collapsedLines);
				}
			} else {	//hide expand button
				expandCheckBox.setVisibility(View.GONE);
			}
			requestLayout();
			layoutPending = false;
		}
	}
}
