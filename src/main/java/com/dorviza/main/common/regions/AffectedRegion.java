/*
 * Holds one selectable region: its id, display name, fractional positions for a text label and a
 * target marker, fractional label size, and a selected flag. Once the container has been measured,
 * createButtonWithImageViewSize turns the fractions into pixel offsets, builds the CreationLabel,
 * and wires a click on the label to flip the flag and refresh the label's look.
 */
package com.dorviza.main.common.regions;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.io.Serializable;

public class AffectedRegion implements Serializable {

    public final int id;
    private final String name;
    /**
     * Positions and sizes below are fractions of the container's measured width or height, not
     * pixels.
     */
    private final double leftText;
    private final double topText;
    private final double leftTarget;
    private final double topTarget;
    private final double multiWidth;
    private final double multiHeight;
    private boolean selected;
    private CreationLabel button;

    public AffectedRegion(int id, String name, double leftText, double topText, double multiWidth, double multiHeight,
                          boolean selected, double leftTarget, double topTarget) {
        this.id = id;
        this.name = name;
        this.leftText = leftText;
        this.topText = topText;
        this.leftTarget = leftTarget;
        this.topTarget = topTarget;
        this.selected = selected;
        this.multiWidth = multiWidth;
        this.multiHeight = multiHeight;
    }

    /**
     * Needs the container already measured, because before layout both measured sizes are 0 and
     * every margin and size becomes 0. With a 1000 px wide container, leftText 0.02 gives a left
     * margin of 20 px.
     */
    public void createButtonWithImageViewSize(Context context, FrameLayout container, Integer textColor) {
        button = new CreationLabel(context, container);
        button.setButton(leftText, (int) (leftText * container.getMeasuredWidth()),
                (int) (topText * container.getMeasuredHeight()), id, name, multiWidth, multiHeight, textColor);
        button.setTarget((int) (leftTarget * container.getMeasuredWidth()), (int) (topTarget * container.getMeasuredHeight()), id);
        updateButton();
        button.label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setSelected(!selected);
                updateButton();
            }
        });

    }

    public void updateButton() {
        if (button != null) button.setSelected(selected);
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CreationLabel getButton() {
        return this.button;
    }

    public String getName() {
        return name;
    }

}
