/*
 * Lets the user drag this layout vertically by its first child, which acts as a tab. After the
 * first layout pass, the tab, heights and travel limit are captured once. Each move event then
 * shifts this layout's top margin by the finger's vertical travel, clamped between zero and that
 * limit.
 */
package com.drarevan.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingLayout extends LinearLayout implements View.OnTouchListener {
	protected View slidingTab;
	protected int layoutHeight;
	protected int tabHeight;
	/**
	 * Largest allowed top margin, the layout height minus the tab height, e.g. 300 - 50 = 250.
	 */
	protected int maxY;
	protected float currentTouchY = 0;
	
	public SlidingLayout(Context context) {
		super(context);
	}
	
	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(11)
	public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void baseInit() {
		// Runs after every layout but captures values only the first time, since slidingTab is
		// non-null afterwards.
		if(slidingTab == null) {
			slidingTab = getChildAt(0);
			slidingTab.setOnTouchListener(this);
			layoutHeight = getHeight();
			tabHeight = slidingTab.getHeight();
			maxY = layoutHeight - tabHeight;
		}
	}
	
	public int getLayoutHeight() {
		return layoutHeight;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		baseInit();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Screen Y is used because the tab moves with the layout, so its local coordinates would
		// shift during the drag.
		int eventY = (int)event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				currentTouchY = eventY;
			break;
			
			case MotionEvent.ACTION_MOVE:
				float deltaY = eventY - currentTouchY;
				currentTouchY = eventY;
				
				// Update the margin of the tab
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
				// The cast requires the parent to be a RelativeLayout. For example, a margin of
				// 240 dragged 30 px down becomes 270 and is clamped to 250.
				params.topMargin += Math.round(deltaY);
				
				// Check bounds
				if(params.topMargin < 0) {
					params.topMargin = 0;
				}
				else if(params.topMargin > maxY) {
					params.topMargin = maxY;
				}
				
				this.setLayoutParams(params);
			break;
		}
		// Every event on the tab is consumed here, so the tab's own touch handling does not run.
		return true;
	}
}
