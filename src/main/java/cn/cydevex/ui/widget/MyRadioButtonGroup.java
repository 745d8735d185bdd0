/*
 * Tracks one checked CompoundButton among the buttons added to a HashSet, acting as each button's
 * change listener. When a button turns checked, the previous current one is unchecked and the
 * group listener receives the new button itself. check selects a button by id, while clean
 * unchecks the current one and forgets it.
 */
package cn.cydevex.ui.widget;

import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.Iterator;

public class MyRadioButtonGroup implements CompoundButton.OnCheckedChangeListener {
	
	//用于确定回调
	public static interface OnCheckChangedListener{
		void onChechChanged(MyRadioButtonGroup group,CompoundButton checkedBtn);
	}
	
	private CompoundButton currentCheckedButton = null;
	private OnCheckChangedListener listener;
	private HashSet<CompoundButton> buttons;
	public MyRadioButtonGroup() {
		buttons = new HashSet<CompoundButton>();
	}
	
	/**
	 * Scans the set for the first button with the given id. If several buttons share that id,
	 * which one is found depends on HashSet iteration order. Returns false without changing
	 * anything when no button matches or the match is already current.
	 */
	public boolean check(int id){
		boolean result = true;
		CompoundButton theButton = null;
		Iterator<CompoundButton> it = buttons.iterator();
		while(it.hasNext()){
			CompoundButton btn = it.next();
			if(id == btn.getId()){
				theButton = btn;
				break;
			}
		}
		if(theButton != null && theButton != currentCheckedButton){
			if(currentCheckedButton != null){
				currentCheckedButton.setChecked(false);
			}
			currentCheckedButton = theButton;
			currentCheckedButton.setChecked(true);
		}else{
			result = false;
		}
		return result;
	}
	
	
	public boolean hasChecked(){
		return currentCheckedButton != null;
	}
	
	/**
	 * Null when nothing is checked.
	 */
	public CompoundButton getCheck(){
		return currentCheckedButton;
	}
	
	public void clean(){
		if(currentCheckedButton != null){
			currentCheckedButton.setChecked(false);
			currentCheckedButton = null;
		}
	}
	
	public void setOnCheckedChangeListener(OnCheckChangedListener listener){
		this.listener = listener;
	}
	
	/**
	 * Duplicates are judged by the button object, not by its id, so two buttons with the same id
	 * can both be added.
	 */
	public boolean addButton(CompoundButton button){
		boolean result = false;
		if(!buttons.contains(button)){
			buttons.add(button);
			button.setOnCheckedChangeListener(this);
			if(button.isChecked()){
				if(currentCheckedButton != null){
					button.setChecked(false);
				}else{
					currentCheckedButton = button;
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if(isChecked){
			// The reference comparison avoids unchecking the button that has just reported itself
			// checked.
			if(currentCheckedButton != null && currentCheckedButton != button){
				currentCheckedButton.setChecked(false);
			}
			currentCheckedButton = button;
			if(listener != null){
				listener.onChechChanged(this, button);
			}
		}
	}

}
