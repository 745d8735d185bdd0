/*
 * Adapts the activity's persons list for a list view, reading the activity's field on every call,
 * so a changed list shows once the adapter is notified. Each row is a plain TextView with the
 * person's name.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bridaren.shuidi.background.relationship.family.FamilyVisitor;

/**
 * One row per person of the page's list, showing the person's name.
 */
class PersonListAdapter extends BaseAdapter {
	private final ActivityAllWhoCanSee activity;

	PersonListAdapter(ActivityAllWhoCanSee activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows show before persons is set.
		return activity.persons == null ? 0 : activity.persons.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is a TextView; otherwise a new one is created.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		// Items are cast to FamilyVisitor, so persons must hold only that type.
		row.setText(((FamilyVisitor) getItem(position)).getName());
		return row;
	}
}
