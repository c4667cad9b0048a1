/*
 * Paints a band in the theme's colorPrimary across the top of the layout, as tall as the system
 * status bar and drawn beneath the children. Every constructor runs init, which builds the paint
 * and reads the bar height once. dispatchDraw then combines that height with the current width on
 * each draw.
 */
package com.dorrorel.sc.common.view.toolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.dorrorel.sc.R;

import java.lang.reflect.Field;

public class StatusBarColorLayout extends FrameLayout {

    private Paint mStatusBarColorPaint;
    private Rect mStatusBarRect;
    private int mStatusBarHeight;

    public StatusBarColorLayout(Context context) {
        super(context);
        init(context);
    }

    public StatusBarColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusBarColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusBarColorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Fitting system windows pads the content by the window insets, so the children start
        // below the band.
        setFitsSystemWindows(true);
        mStatusBarColorPaint = new Paint();
        mStatusBarColorPaint.setColor(getThemeColor(context, R.attr.colorPrimary));
        mStatusBarColorPaint.setAntiAlias(true);
        mStatusBarColorPaint.setStyle(Style.FILL);
        mStatusBarRect = new Rect();
        mStatusBarHeight = getStatusBarHeight(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rebuilt on every draw so the band follows the current width: 1080 wide with a 63 px bar
        // gives (0,0,1080,63), and a height of 0 draws nothing.
        mStatusBarRect.set(0, 0, getWidth(), mStatusBarHeight);
        canvas.drawRect(mStatusBarRect, mStatusBarColorPaint);
        // The band is drawn first and the children after it, so any child reaching the top covers
        // the band.
        super.dispatchDraw(canvas);
    }

    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Looks up the bar height resource id by reflection; any exception along the way is
            // printed and the method returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public int getThemeColor(Context context, int colorId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference to a color resource is followed to its final value;
        // data is returned whether or not the attribute resolved.
        context.getTheme().resolveAttribute(colorId, typedValue, true);
        return typedValue.data;
    }
}
