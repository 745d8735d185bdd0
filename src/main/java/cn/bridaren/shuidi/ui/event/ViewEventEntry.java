/*
 * Compound view that inflates a layout with a title, a body text and a link label, and fills them
 * through setEventMessage. Each of the three constructors runs the same inflation and lookup, so
 * the text views exist before any setter is called.
 */
package cn.bridaren.shuidi.ui.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class ViewEventEntry extends FrameLayout {

    private TextView linkText;
    private TextView eventTitle, eventText;
    private String mLink, mText, mTitle;

    public ViewEventEntry(Context context) {
        super(context);
        initView(context);
    }

    public ViewEventEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewEventEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root and attach set to true puts the layout's children inside
        // this view, which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_event_entry, this, true);
        this.eventText = (TextView) findViewById(R.id.eventText);
        this.eventTitle = (TextView) findViewById(R.id.eventTitle);
        this.linkText = (TextView) findViewById(R.id.linkText);
    }

    public void setEventMessage(String title, String text, String link) {

        // The literal "nothing" hides the title instead of showing it, and title must be non-null
        // because equals is called on it.
        if (title.equals("nothing")) {
            this.eventTitle.setVisibility(View.GONE);
        } else {
            this.eventTitle.setVisibility(View.VISIBLE);
            this.eventTitle.setText(title);
        }
        this.eventText.setText(text);
        // The link label always gets " >>" appended, for example "more" shows as "more >>".
        this.linkText.setText(link + " >>");
    }

}
