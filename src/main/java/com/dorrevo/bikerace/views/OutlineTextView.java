/*
 * Draws text with a stroked outline. readAttributes fills the outline width, color, join and miter
 * from XML or from defaults. onDraw paints the normal text, then repaints it with the paint set to
 * STROKE in the outline color. Light text is drawn plainly, and before Lollipop a thin outline
 * becomes a drop shadow. The color changes inside onDraw would otherwise request layout and
 * redraw, so freezePadding snapshots the compound padding and blocks those requests until
 * unfreezePadding.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrevo.ui.AttrHolder;

public class OutlineTextView extends TextView
{
    private float outlineWidth;
    private Integer outlineColor;
    private Join outlineJoin;
    private float outlineMiter;

    public OutlineTextView(final Context context)
    {
        super(context);

        readAttributes(null);
    }

    public OutlineTextView(final Context context, final AttributeSet attributes)
    {
        super(context, attributes);

        readAttributes(attributes);
    }

    public OutlineTextView(final Context context, final AttributeSet attributes, final int defStyle)
    {
        super(context, attributes, defStyle);

        readAttributes(attributes);
    }

    public void readAttributes(final AttributeSet attributes)
    {
        // The default width follows text size in sp and is capped at 1.5: 48px text at
        // scaledDensity 2 is 24sp, and 24/15 = 1.6, so the width is 1.5; 18px text gives 9/15 =
        // 0.6.
        float outlineWidth = Math.min(1.5f, this.getTextSize() / getResources().getDisplayMetrics().scaledDensity / 15);
        Integer outlineColor = Color.BLACK;
        Join outlineJoin = Join.MITER;
        float outlineMiter = 10;

        if (attributes != null)
        {
            final TypedArray values = this.getContext().obtainStyledAttributes(attributes, AttrHolder.Styleables.OutlineTextView);

            // Index 0 is the color attribute. When it is absent, the width, join and miter
            // attributes are ignored as well and the defaults apply.
            if (!values.hasValue(0))
            {
                // No outline attributes, so no point processing further
                values.recycle();
                setOutline(outlineWidth, outlineColor, outlineJoin, outlineMiter);
                return;
            }

            // Width and miter are read as whole pixel sizes. When an attribute is missing, the
            // default is used after truncation to int, so a default width of 0.6 becomes 0.
            outlineWidth = (float)values.getDimensionPixelSize(0x3, (int)outlineWidth);
            outlineColor = values.getColor(0, Color.BLACK);
            outlineMiter = values.getDimensionPixelSize(0x2, (int)outlineMiter);

            outlineJoin = null;
            // Attribute index 1 maps 0, 1 and 2 to MITER, BEVEL and ROUND.
            switch (values.getInt(1, 0))
            {
                case 2:
                    outlineJoin = Join.ROUND;
                    break;
                case 1:
                    outlineJoin = Join.BEVEL;
                    break;
                case 0:
                    outlineJoin = Join.MITER;
                    break;
            }

            values.recycle();
        }

        setOutline(outlineWidth, outlineColor, outlineJoin, outlineMiter);
    }

    /**
     * Only stores the values and does not request a redraw, so the change appears on the next
     * draw.
     */
    public void setOutline(final float width, final int color, final Join join, final float miter)
    {
        outlineWidth = width;
        outlineColor = color;
        outlineJoin = join;
        outlineMiter = miter;
    }

    public void setOutline(final float width, final int color)
    {
        setOutline(width, color, Join.MITER, 10);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        final int currentTextColor = this.getCurrentTextColor();
        final boolean IS_LOLLIPOP = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        // isDarkColor returns true when luma is at least 40% of full. Pure red has luma 0.299 and
        // darkness 0.701, so it fails the test and is drawn plainly, as is text already in the
        // outline color.
        if (currentTextColor == this.outlineColor || !isDarkColor(currentTextColor))
        {
            // Just a simple text render
            super.onDraw(canvas);
            return;
        }

        // Before Lollipop, a width of 1 or less becomes a shadow with radius 0.5, offset 1.5px
        // right and down. The shadow is set on the view, so it stays for later draws.
        if (!IS_LOLLIPOP && !(this.outlineWidth > 1))
        {
            // A simple drop shadow
            if (!isInEditMode())
            {
                this.setShadowLayer(.5f, 1.5f, 1.5f, this.outlineColor);
            }
            super.onDraw(canvas);
            return;
        }

        // Outline
        super.onDraw(canvas);

        // Freezing first keeps the setCompoundDrawables, setShadowLayer and setTextColor calls
        // below from triggering layout or invalidation. It also keeps the text placed with the
        // padding measured before the drawables are removed.
        final Drawable[] compoundDrawables = this.getCompoundDrawables();
        freezePadding();
        this.setCompoundDrawables(null, null, null, null);

        if (!isInEditMode())
        {
            this.setShadowLayer(0, 0, 0, 0);
        }

        this.setTextColor(currentTextColor);

        // This second pass strokes the same glyphs over the fill in the outline color. It then
        // restores FILL and the original text color so the next draw starts from the normal state.
        if (this.outlineColor != null)
        {
            final TextPaint textPaint = this.getPaint();
            textPaint.setStyle(Style.STROKE);
            textPaint.setStrokeJoin(this.outlineJoin);
            textPaint.setStrokeMiter(this.outlineMiter);
            textPaint.setAntiAlias(true);

            this.setTextColor(this.outlineColor);
            textPaint.setStrokeWidth(this.outlineWidth);

            super.onDraw(canvas);
            textPaint.setStyle(Style.FILL);

            this.setTextColor(currentTextColor);
        }

        this.setTextColor(currentTextColor);

        this.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);

        unfreezePadding();
    }

    /***********************************************************************************************
    * Freeze Padding
    **********************************************************************************************/

    private int[] savedPadding;
    /**
     * While this is true, every requestLayout and invalidate variant below is dropped, and the
     * compound padding getters return savedPadding, which freezePadding must have filled first.
     */
    private boolean paddingFrozen = false;

    public void freezePadding()
    {
        this.savedPadding = new int[]
        {
            this.getCompoundPaddingLeft(),
            this.getCompoundPaddingRight(),
            this.getCompoundPaddingTop(),
            this.getCompoundPaddingBottom()
        };

        this.paddingFrozen = true;
    }

    public void unfreezePadding()
    {
        this.paddingFrozen = false;
    }

    @Override
    public void requestLayout()
    {
        if (!this.paddingFrozen)
        {
            super.requestLayout();
        }
    }

    @Override
    public void postInvalidate()
    {
        if (!this.paddingFrozen)
        {
            super.postInvalidate();
        }
    }

    @Override
    public void postInvalidate(final int left, final int top, final int right, final int bottom)
    {
        if (!this.paddingFrozen)
        {
            super.postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    public void invalidate()
    {
        if (!this.paddingFrozen)
        {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(final Rect dirty)
    {
        if (!this.paddingFrozen)
        {
            super.invalidate(dirty);
        }
    }

    @Override
    public void invalidate(final int left, final int top, final int right, final int bottom)
    {
        if (!this.paddingFrozen)
        {
            super.invalidate(left, top, right, bottom);
        }
    }

    @Override
    public int getCompoundPaddingLeft()
    {
        // The savedPadding order is left, right, top, bottom, as freezePadding fills it.
        return !this.paddingFrozen ? super.getCompoundPaddingLeft() : this.savedPadding[0];
    }

    @Override
    public int getCompoundPaddingRight()
    {
        return !this.paddingFrozen ? super.getCompoundPaddingRight() : this.savedPadding[1];
    }

    @Override
    public int getCompoundPaddingTop()
    {
        return !this.paddingFrozen ? super.getCompoundPaddingTop() : this.savedPadding[2];
    }

    @Override
    public int getCompoundPaddingBottom()
    {
        return !this.paddingFrozen ? super.getCompoundPaddingBottom() : this.savedPadding[3];
    }

    private static boolean isDarkColor(final int color)
    {
        // Channels are weighted 0.299, 0.587 and 0.114. White gives darkness 0 and returns true;
        // black gives darkness 1 and returns false.
        double darkness = 1 - ((0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255);
        return darkness <= (0.6f);
    }
}
