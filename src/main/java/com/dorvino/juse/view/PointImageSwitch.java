/*
 * An ImageSwitcher used as a two-state indicator. Each constructor registers the view as its own
 * factory, so the switcher builds plain ImageViews, and setChecked swaps between the two drawables
 * held in bgs.
 */
package com.dorvino.juse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.dorvino.juse.R;

public class PointImageSwitch extends ImageSwitcher  implements ViewSwitcher.ViewFactory{
    
	private final Context context;
	/**
	 * Index 0 is the unchecked image and index 1 the checked one; setImageIds overwrites both.
	 */
	public int[] bgs = {R.drawable.indicator_normal,R.drawable.indicator_select};
	
	public PointImageSwitch(Context context) {
		 super(context);
		 this.context = context;
		 this.setFactory(this);
	}
	
	public PointImageSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setFactory(this);
	}
	
	public void setImageIds(int normalId, int checkedId) {
		bgs[0] = normalId;
		bgs[1] = checkedId;
	}
    
	public void setChecked(boolean isChecked) {
		if(!isChecked) {
			this.setImageResource(bgs[0]);
		}else {
			this.setImageResource(bgs[1]);
		}
	}
	
	@Override
	public View makeView() {
				ImageView imageView = new ImageView(context);
				return imageView;
	}




}
