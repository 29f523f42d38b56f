/*
 * Modal loading dialog whose content is a plain ProgressBar in a horizontal row at least 40 pixels
 * high. setCancelable(false) blocks normal cancelling, but onKeyDown still dismisses it on the
 * back key.
 */
package com.leaf.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.leaf.library.R;

/**
 * 自定义的显示正在加载编辑的进度条
 * 
 */
public class HKDialogLoading extends Dialog {
	Context context;

	public HKDialogLoading(Context context, int theme) {
		super(context, theme);
		this.setCancelable(false);
		// context must be stored before ini runs, because ini builds its views from this field.
		this.context = context;
		ini();
	}

	public HKDialogLoading(Context context) {
		super(context, R.style.HKDialog);
		this.context = context;
		ini();
	}

	void ini() {
		this.setCancelable(false);
		LinearLayout ll = new LinearLayout(context);
		ll.setMinimumHeight(40);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		ImageView img = new ImageView(context);
		img.setImageResource(android.R.drawable.progress_horizontal);
		Animation anim = AnimationUtils.loadAnimation(context,R.anim.rotate_repeat);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		img.setAnimation(anim);

		ProgressBar pBar = new ProgressBar(context);
		ll.addView(pBar);
		this.setContentView(ll);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
		}
		// Every key is reported as handled, so no key reaches the dialog's default handling.
		return true;
	}

}
