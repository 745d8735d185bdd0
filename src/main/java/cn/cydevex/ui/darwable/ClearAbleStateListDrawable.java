/*
 * Records every added state and drawable in parallel lists alongside the StateListDrawable.
 * clear() can then call clear() on each XRepeatFillDrawable it holds before dropping the drawable
 * list.
 */
package cn.cydevex.ui.darwable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class ClearAbleStateListDrawable extends StateListDrawable{
	ArrayList<Drawable> draws;
	ArrayList<int[]> states;
	@Override
	public void addState(int[] stateSet, Drawable drawable) {
		if(draws == null){
			draws = new ArrayList<Drawable>();
			states = new ArrayList<int[]>();
		}
		states.add(stateSet);
		draws.add(drawable);
		super.addState(stateSet, drawable);
	}
	/**
	 * Leaves the states list and the drawables held by the superclass as they are.
	 */
	public void clear(){
		if(draws != null){
			for(Drawable d:draws){
				if(d instanceof XRepeatFillDrawable){
					((XRepeatFillDrawable) d).clear();
				}
			}
			draws.clear();
			draws = null;
		}
		
		
	}
}
