/*
 * A Button that shows a waiting text while progress is 1 to 99 and otherwise shows the label it
 * captured when progress last left 0. The colour setters style one GradientDrawable that serves as
 * the background.
 */
package com.dorrorel.sc.common.view.buttonanim;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带进度状态的按钮: progress 0 为空闲 (显示原文字)，1-99 为进行中 (显示"请稍候...")。
 */
public class CircularProgressButton extends Button {
	/**
	 * One drawable instance: setStrokeColor changes it in place, so the stroke shows only once
	 * setBackgroundColor has installed it.
	 */
	private final GradientDrawable background = new GradientDrawable();
	private boolean indeterminateProgressMode;
	private CharSequence idleText;
	private int progress;

	public CircularProgressButton(Context context) {
		super(context);
	}

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIndeterminateProgressMode(boolean mode) {
		indeterminateProgressMode = mode;
	}

	public void setBackgroundColor(int color, ColorStateList colors) {
		background.setColor(colors);
		setBackground(background);
	}

	public void setStrokeColor(int color) {
		background.setStroke(2, color);
	}

	public void setProgress(int progress) {
		// The label is captured only when leaving 0: setProgress(50) then setProgress(60) keeps
		// the original text, not the waiting one.
		if (this.progress == 0) {
			idleText = getText();
		}
		this.progress = progress;
		// 0, negatives and values of 100 or more restore idleText; the first call always captures
		// it because progress starts at 0.
		setText(progress > 0 && progress < 100 ? "请稍候..." : idleText);
	}
}
