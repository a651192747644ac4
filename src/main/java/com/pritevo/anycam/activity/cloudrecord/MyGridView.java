/*
 * A GridView that measures tall enough to show all of its rows at once, by replacing the height
 * spec it receives before GridView's own measuring runs.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
 
	public MyGridView(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	public MyGridView(final Context context, final AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public MyGridView(final Context context) {
	    super(context);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
	    // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
	    // bits carry the mode. With AT_MOST, the grid takes the full height of every row.
	    final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	            MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
