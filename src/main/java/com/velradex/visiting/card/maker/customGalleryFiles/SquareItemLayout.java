/*
 * Layout that measures itself and its children as a square whose side equals the width it is
 * given.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {
    public SquareItemLayout(Context context) {
        super(context);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            int childWidthSize = this.getMeasuredWidth();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
            // The exact width spec is passed as both width and height, so children are measured in
            // a square; a 120 px wide cell becomes 120 by 120. Errors are printed and the measured
            // size set above is kept.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
