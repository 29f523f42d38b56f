/*
 * Draws 28 labels, two headings and then A to Z, in equal rows down its height, and maps the
 * touch's vertical position to a row index. The listener hears only changes of that index. Lifting
 * or cancelling the touch resets it, so the next touch reports again.
 */
package com.pelbetec.yintao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of letters; touching or dragging over it reports the letter position beneath.
 */
public class MySideBar extends View {
	private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnTouchingLetterChangedListener listener;
	private int touchedPos = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(int pos);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public String getLetterByPos(int pos) {
		return (pos >= 0 && pos < LETTERS.length) ? LETTERS[pos] : null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label's baseline sits at the bottom of its row: with a height of 560, each row is
		// 20 and label 2, A, is drawn at y 60.
		float itemHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touchedPos = -1;
			return true;
		}
		// y 45 of height 560 gives floor(2.25) = 2, which is A. A drag above or below the view
		// gives -1, or 28 and up, which getLetterByPos maps to null.
		int pos = (int) Math.floor(event.getY() / getHeight() * LETTERS.length);
		if (pos != touchedPos) {
			touchedPos = pos;
			if (listener != null) {
				listener.onTouchingLetterChanged(pos);
			}
		}
		// Returning true for every event keeps the moves of a drag arriving.
		return true;
	}
}
