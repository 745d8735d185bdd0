/*
 * Action bar holding name, shwName and publish time labels plus export, praise and comment buttons
 * over a tiled bitmap background. Each text setter hides its label on null and shows the text
 * otherwise. The buttons are looked up by id on each call, and one click listener serves all
 * three, so the caller has to tell them apart by view id.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.darwable.XRepeatFillDrawable;
import cn.bridaren.shuidi.R;

public class ViewWithEditPraiseComment extends LinearLayout {
    private TextView nameView;
    private TextView shwNameView;
    private TextView publishTimeView;
    private View background;
    private XRepeatFillDrawable backgroundDrawable;

    public ViewWithEditPraiseComment(Context context) {
        super(context);
        initView(context);
    }

    public ViewWithEditPraiseComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewWithEditPraiseComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_with_edit_praise_comment, this, true);
        getViews();
    }

    private void getViews() {
        background = findViewById(R.id.backGround);
        backgroundDrawable = new XRepeatFillDrawable();
        // The resource bitmap is decoded once per view and given to an XRepeatFillDrawable with
        // top gravity. That drawable becomes the background of the backGround child, not of this
        // layout.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.view_comments_praise_item_background);
        backgroundDrawable.setRepeatParams(bitmap, 0, 0, false, XRepeatFillDrawable.Gravity.kTop);
        background.setBackgroundDrawable(backgroundDrawable);

        publishTimeView = (TextView) findViewById(R.id.publishTime);
        nameView = (TextView) findViewById(R.id.textName);
        shwNameView = (TextView) findViewById(R.id.shwName);
    }

    public void hideActions() {
        // Export is left as it is here; its visibility changes only through setExportAble.
        findViewById(R.id.bnPraise).setVisibility(View.GONE);
        findViewById(R.id.bnComment).setVisibility(View.GONE);
    }

    public void setExportAble(boolean exportAble) {
        if (exportAble)
            findViewById(R.id.bnExport).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.bnExport).setVisibility(View.GONE);
    }

    /**
     * The same listener goes on all three buttons; ViewCommentsWithEditPraiseComment.onClick
     * switches on their ids.
     */
    public void setListeners(OnClickListener listener) {
        findViewById(R.id.bnExport).setOnClickListener(listener);
        findViewById(R.id.bnPraise).setOnClickListener(listener);
        findViewById(R.id.bnComment).setOnClickListener(listener);
    }

    public void setName(String name) {
        // An empty string is not null, so it shows an empty label rather than hiding it.
        if (name != null) {
            nameView.setText(name);
            nameView.setVisibility(View.VISIBLE);
        } else
            nameView.setVisibility(View.GONE);
    }

    public void setPublishTime(String publishTime) {
        if (publishTime == null)
            publishTimeView.setVisibility(View.GONE);
        else {
            publishTimeView.setVisibility(View.VISIBLE);
            publishTimeView.setText(publishTime);
        }
    }

    public void setSHWName(String text) {
        if (text == null)
            shwNameView.setVisibility(View.GONE);
        else {
            shwNameView.setVisibility(View.VISIBLE);
            shwNameView.setText(text);
        }
    }
}
