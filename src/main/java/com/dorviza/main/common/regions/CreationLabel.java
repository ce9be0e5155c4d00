/*
 * Builds the two views for one region in a FrameLayout: a TextView label placed by pixel margins
 * and an ImageView target centred on a point. setSelected switches between bold text with a
 * visible target and normal text with a hidden one, and the transient views are not kept when the
 * object is serialized.
 */
package com.dorviza.main.common.regions;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.misc.ConvertDpPX;

import java.io.Serializable;

public class CreationLabel implements Serializable {

    private final transient FrameLayout mParent;
    private final transient Context mContext;
    public final transient TextView label;
    private final transient ImageView target;

    public CreationLabel(Context context, FrameLayout parent) {
        mParent = parent;
        label = new TextView(parent.getContext());
        mContext = context;
        target = new ImageView(parent.getContext());
        target.setImageResource(R.drawable.target);
    }

    public void setButton(double xDouble, int x, int y, int id, String name, double multiWidth,
                          double multiHeight, Integer textColor) {
        // Label size is a fraction of the parent's measured size, so multiWidth 0.18 on a 1000 px
        // wide parent gives a 180 px wide label.
        int width = (int) (mParent.getMeasuredWidth() * multiWidth);
        int height = (int) (mParent.getMeasuredHeight() * multiHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;

        label.setLayoutParams(layoutParams);
        // Text size scales with the parent's height: if convertPixelsToDp returns 451 the size is
        // 12, and if it returns 902 the size is 24.
        label.setTextSize(12 * ConvertDpPX.convertPixelsToDp(mParent.getMeasuredHeight(), mContext) / 451f);
        label.setText(name);
        label.setTextColor(ContextCompat.getColor(mContext, textColor));
        label.setId(id);
        // Labels starting in the left half get end-aligned text.
        if (xDouble < 0.5) {
            label.setGravity(Gravity.END);
        }
        mParent.addView(label);
    }

    public void setTarget(int x, int y, int id) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        target.setLayoutParams(layoutParams);

        // Subtracting half the drawable's intrinsic size centres the image on (x, y); a 40 px wide
        // drawable at x 300 gets a left margin of 280.
        layoutParams.leftMargin = x - target.getDrawable().getIntrinsicWidth() / 2;
        layoutParams.topMargin = y - target.getDrawable().getIntrinsicHeight() / 2;
        target.setId(id);
        mParent.addView(target);
    }

    public void setSelected(boolean selected) {
        label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        target.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
