/*
 * Builds and shows a prompt without a title from a layout. The Builder collects the text, the
 * cancel flag and up to two button labels with callbacks, and show wires them into a new dialog. A
 * button whose label was never set is hidden. A click calls only that button's callback, which
 * receives the dialog so it can dismiss it.
 */
package com.pelbetec.yintao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbetec.yintao.R;

/**
 * A prompt with a text and up to two buttons; a button that the Builder was not given is not shown.
 */
public class AlertDialogImpl extends Dialog {

	public AlertDialogImpl(Context context) {
		super(context);
	}

	public interface DialogBtnClick {
		void onClick(AlertDialogImpl dialog);
	}

	public static class Builder {
		private final Context context;
		private final boolean cancelable;
		private String content;
		private String positiveText;
		private String negativeText;
		private DialogBtnClick positiveClick;
		private DialogBtnClick negativeClick;

		public Builder(Context context, boolean cancelable) {
			this.context = context;
			this.cancelable = cancelable;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setPositive(String text, DialogBtnClick click) {
			this.positiveText = text;
			this.positiveClick = click;
			return this;
		}

		public Builder setNegative(String text, DialogBtnClick click) {
			this.negativeText = text;
			this.negativeClick = click;
			return this;
		}

		public AlertDialogImpl show() {
			AlertDialogImpl dialog = new AlertDialogImpl(context);
			// Must come before setContentView, because window features cannot be requested once
			// content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert);
			dialog.setCancelable(cancelable);
			((TextView) dialog.findViewById(R.id.dialogContent)).setText(content);
			bindButton(dialog, R.id.dialogPositive, positiveText, positiveClick);
			bindButton(dialog, R.id.dialogNegative, negativeText, negativeClick);
			dialog.show();
			return dialog;
		}

		private void bindButton(final AlertDialogImpl dialog, int id, String text, final DialogBtnClick click) {
			Button button = (Button) dialog.findViewById(id);
			// A null label hides the button, so a Builder given only setPositive shows one button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null callback the button does nothing; it never dismisses the dialog
					// by itself.
					if (click != null) {
						click.onClick(dialog);
					}
				}
			});
		}
	}
}
