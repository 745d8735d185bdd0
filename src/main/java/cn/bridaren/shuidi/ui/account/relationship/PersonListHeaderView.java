package cn.bridaren.shuidi.ui.account.relationship;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * The list's header: the line (R.id.prompt) telling how many people can see the album; a tap on
 * it goes to the listener.
 */
class PersonListHeaderView extends LinearLayout {

	PersonListHeaderView(Context context, View.OnClickListener listener) {
		super(context);
		TextView prompt = new TextView(context);
		// The id lets the screen find the prompt later to fill in the count.
		prompt.setId(R.id.prompt);
		addView(prompt);
		// The whole header is the tap target, not just the prompt line.
		setOnClickListener(listener);
	}
}
