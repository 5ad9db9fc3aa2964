/*
 * Lays children out left to right and wraps to a new row whenever the next child would pass the
 * group's measured width. Every row is as tall as the first child's measured height plus 20, so
 * onMeasure counts rows with the same wrapping rule that onLayout uses to place them.
 */
package ad.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class bqViewGroup extends ViewGroup{


	public void addView(View child){
		super.addView(child);
	}
	@Override
	protected void onLayout(boolean p1, int p2, int p3, int p4, int p5){
		if (getChildAt(0) == null) {
			return;
		}
		int rui = getMeasuredWidth();
		int nei = getChildAt(0).getMeasuredHeight()+20;
		int childCount = getChildCount();
		int childLeft = 0;
		// The first row starts 10 pixels down, and each wrap moves down by the fixed row pitch
		// nei.
		int childTop =10;
		for (int i=0; i < childCount; i++) {
			View childView = getChildAt(i);
			int width = childView.getMeasuredWidth();
			int height = childView.getMeasuredHeight();
			if(childLeft+width > rui){
				childTop += nei;
				childLeft = 0;
			}
			childView.layout(childLeft, childTop, childLeft + width, childTop + height);
			childLeft += width;
		}
	}



	public bqViewGroup(Context context, AttributeSet attrs){
		super(context, attrs);
		
	}
	protected void onMeasure(int p1, int p2) {
		super.onMeasure(p1, p2);
		if (getChildAt(0) == null) {
			return;
		}
		measureChildren(p1, p2);
		int rui = getMeasuredWidth();
		int nei = getChildAt(0).getMeasuredHeight()+20;
		int childCount = getChildCount();
		// Starts at one row. For example, width 300 with children 120 wide and 40 high gives rows
		// holding 240 then 120, so the height is 2 × 60 = 120.
		int currentHeight = 1;
		int currentLineWidth = 0;
		for (int i=0; i < childCount; i++) {
			View childView = getChildAt(i);
			int width = childView.getMeasuredWidth();
			if(currentLineWidth+width > rui){//当前这行空间已不够，
				currentHeight++;//行数增加
				currentLineWidth = 0;
			}
			currentLineWidth += width;
		}
		int height = nei * currentHeight;
		setMeasuredDimension(rui,height);
	}
	


}
