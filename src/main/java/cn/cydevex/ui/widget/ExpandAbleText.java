/*
 * Shows text in a TextView limited to collapsedLines lines, with a check box that lifts the limit
 * when checked. The box appears only when the full text runs past collapsedLines. setText and
 * onSizeChanged both count the full lines by first lifting the limit, then set the box's
 * visibility and reapply the limit unless the box is checked. The updatingText flag keeps
 * onCheckedChanged from changing the limit while setText sets the box state itself.
 */
package cn.cydevex.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.common_lib.R;

@SuppressLint("NewApi")
public class ExpandAbleText extends LinearLayout implements CompoundButton.OnCheckedChangeListener{

    public CheckBox expandCheck;
    private TextView contentView; // 文本内容


    public int collapsedLines = 4;
    private int expandedLines = Integer.MAX_VALUE;

    private boolean pendingLayout = false;
    private boolean updatingText = false;

    public ExpandAbleText(Context context) {
        super(context);
        init(context);
    }

    public ExpandAbleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandAbleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_expand_able_text, this, true);
        expandCheck = (CheckBox) findViewById(R.id.bnExpandPicUp);
        contentView = (TextView) findViewById(R.id.textExpandContent);
        expandCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label follows the check state even during setText, so it always matches the box.
        if (isChecked) {
            expandCheck.setText("收起");
        }
        else {
            expandCheck.setText("展开");
        }
        // setText sets the line limit itself after counting lines, so a check change it makes must
        // not set the limit here.
        if (updatingText) { // 正在设置UI
            return;
        }
        if (isChecked) { // 展开
            contentView.setMaxLines(expandedLines);
        }
        else { // 合上
            contentView.setMaxLines(collapsedLines);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change reflows the text and changes its line count, so visibility and the limit
        // must be worked out again.
        if (w != oldw) { // 宽度变化, 需重新计算行数
            pendingLayout = true;
        }
        if (pendingLayout) { // 重新决定是否显示展开按钮
            // The limit is lifted first so getLineCount reports every line, not just the shown
            // ones. For example, six lines with collapsedLines 4 show the box and clamp back to
            // four unless it is checked, while three lines hide the box.
            contentView.setMaxLines(expandedLines);
            if (contentView.getLineCount() > collapsedLines) {
                expandCheck.setVisibility(View.VISIBLE);
                if (!expandCheck.isChecked()) {
                    contentView.setMaxLines(collapsedLines);
                }
            } else {
                expandCheck.setVisibility(View.GONE);
            }

            requestLayout();
            pendingLayout = false;
        }
    }

    public void setText(String text, boolean checked) {
        // Marks the layout as pending so the next onSizeChanged call redoes the line check even
        // when the width has not changed.
        pendingLayout = true;
        updatingText = true;
        expandCheck.setChecked(checked);
        updatingText = false;
        contentView.setText(text);

        contentView.setMaxLines(expandedLines);

        if (contentView.getLineCount() > collapsedLines) {
            expandCheck.setVisibility(View.VISIBLE);
            if (!expandCheck.isChecked()) {
                contentView.setMaxLines(collapsedLines);
            }
        } else {
            expandCheck.setVisibility(View.GONE);
        }

        requestLayout();
    }


}
