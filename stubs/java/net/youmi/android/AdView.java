/*
 * Stand-in for the ad service's banner (Youmi AdView): a plain grey bar of a banner's height
 * that shows no ad.
 */
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF444444);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
