/*
 * Draws a circular avatar: a filled oval in the current colour with a white outline, an optional
 * centred initial in white, and the image drawn on top by the parent ImageView. Each constructor
 * calls initPaints to build the paints, onMeasure sizes the oval to the view, and the setters
 * change the colour, initial or image and then invalidate to redraw.
 */
package com.dalsanix.anywhereworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util2.ChatUtils;

public class AvatarView extends AppCompatImageView
{

    /**
     * Null until setInitialAndColor runs; while it is null, onDraw draws no text.
     */
    private Rect textBounds = null;
    private int color = Color.WHITE;

    public AvatarView(Context context)
    {
        super(context);
        initPaints();
    }

    Paint strokePaint;
    Paint fillPaint;
    Paint textPaint;

    String initial;

    public final void initPaints(){
        bounds = new RectF();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        new ChatUtils();
        // The initial is drawn at 22dp, converted to pixels by ChatUtils.dpToPx.
        textPaint.setTextSize(ChatUtils.dpToPx(22));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * initPaints replaces this in each constructor, and onMeasure sets its size.
     */
    RectF bounds = new RectF() ;

    @Override
    protected final void onDraw(Canvas canvas)
    {
        canvas.drawOval(bounds,fillPaint);
        canvas.drawOval(bounds,strokePaint);
        if (textBounds != null) {
            float bound_cy = bounds.height() / 2.0F;
            float text_cy = (textBounds.height() / 2.0F);
            // The baseline is the oval's vertical centre plus half the glyph height, which centres
            // the glyph; for example, a 100px tall view with a 30px glyph gets a baseline of 50 +
            // 15 = 65.
            float text_center = bound_cy + text_cy;
            canvas.drawText(this.initial, getWidth() / 2.0F, Math.round(text_center), this.textPaint );
        }
        // The parent draws the image last, so any opaque part of the image covers the oval and the
        // initial.
        super.onDraw(canvas);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The fill colour reaches the paint here and in the setters.
        fillPaint.setColor(color);
    }

    public void setColor(int color)
    {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setImageAndColor(int id, int color)
    {
        // Any earlier initial stays set and is still drawn under the new image.
        setImageResource(id);
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Measures the glyph once for onDraw's centring, and clears the image with setImageResource(0)
     * so that the image does not cover the letter.
     */
    public void setInitialAndColor(char name, int color)
    {
        this.initial = String.valueOf(name);
        this.textBounds = new Rect();
        this.textPaint.getTextBounds(this.initial, 0, this.initial.length(), this.textBounds);
        this.color = color;
        fillPaint.setColor(color);
        setImageResource(0);
        invalidate();
    }

    public AvatarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints();
    }

}
