/*
 * Tracks one checked ImageViewWithCheck among buttons registered by id in a TreeMap. The group is
 * the change listener of each added button. When a button reports checked, the previously current
 * one is unchecked and the group listener receives the new id. check and clean change the same
 * state from outside.
 */
package cn.cydevex.ui.widget;

import java.util.TreeMap;

public class ImageViewWithCheckGroup implements ImageViewWithCheck.OnCheckedChangeListener {
	
	//用于确定回调
	public static interface CheckChangedListener{
		void onCheckChanged(ImageViewWithCheckGroup group,int checkId);
	}
	
	private ImageViewWithCheck currentCheckedButton = null;
	private CheckChangedListener listener;
	private TreeMap<Integer, ImageViewWithCheck> buttons;
	public ImageViewWithCheckGroup() {
		buttons = new TreeMap<Integer, ImageViewWithCheck>();
	}
	
	/**
	 * An unknown id returns false and changes nothing. Checking the current id again unchecks it
	 * and then checks it once more.
	 */
	public boolean check(int id){
		boolean result = false;
		if(buttons.containsKey(id)){
			if(currentCheckedButton != null){
				currentCheckedButton.setChecked(false);
			}
			currentCheckedButton = buttons.get(id);
			currentCheckedButton.setChecked(true);
			result = true;
		}
		return result;
	}
	
	
	public boolean hasChecked(){
		return currentCheckedButton != null;
	}
	
	/**
	 * Throws NullPointerException when nothing is checked, so test hasChecked first.
	 */
	public int getCheck(){
		return currentCheckedButton.getId();
	}
	
	public void clean(){
		if(currentCheckedButton != null){
			currentCheckedButton.setChecked(false);
			currentCheckedButton = null;
		}
	}
	
	public void setOnCheckedChangeListener(CheckChangedListener listener){
		this.listener = listener;
	}
	
	/**
	 * A button whose id is already registered is rejected. A button added while checked becomes
	 * current only if none is current yet; otherwise it is unchecked.
	 */
	public boolean addButton(ImageViewWithCheck button){
		boolean result = false;
		if(!buttons.containsKey(button.getId())){
			buttons.put(button.getId(), button);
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
	public void onCheckedChanged(ImageViewWithCheck button, boolean isChecked) {
		// Only checks are handled. An uncheck leaves currentCheckedButton as it was.
		if(isChecked){
			if(currentCheckedButton != null && currentCheckedButton != button){
				currentCheckedButton.setChecked(false);
			}
			currentCheckedButton = button;
			if(listener != null){
				listener.onCheckChanged(this, button.getId());
			}
		}
	}

}
