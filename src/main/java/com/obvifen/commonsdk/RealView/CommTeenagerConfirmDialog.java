/*
 * Confirmation dialog built through its nested Builder. create() inflates a named layout, sets a
 * fixed HTML warning with a red clause, makes the dialog non-cancelable, and binds the yes and no
 * views to the listeners. Listeners must be set before create(), because they are only read there.
 */
package com.obvifen.commonsdk.RealView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvifen.commonsdk.util.ResUtil;

public class CommTeenagerConfirmDialog extends Dialog {

	public CommTeenagerConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public CommTeenagerConfirmDialog(Context context) {
		super(context);
	}

	/**
	 * 这是个Dailog builder, 主要用来创建默认样式的弹出框
	 */
	public static class Builder {
		private Context context;
		/**
		 * A listener left null means its button gets no click handler, so tapping it does nothing.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置Positive按钮
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置negative按钮
		 */
		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CommTeenagerConfirmDialog create() {
			// The style, layout and view IDs are all looked up by name through ResUtil, so these
			// resources must exist in the host app.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 指定自定义样式
			final CommTeenagerConfirmDialog dialog = new CommTeenagerConfirmDialog(context,
					ResUtil.getStyleId(context, "CommTeenagerConfirmDialog"));
			View layout = inflater.inflate(ResUtil.getLayoutId(context, "comm_teenager_confirm_layout"), null);
			TextView message = layout.findViewById(ResUtil.getId(context, "comm_teenager_confirm_message"));
			// Html.fromHtml is needed so the font tag renders that clause in red instead of
			// showing literal markup.
			message.setText(Html.fromHtml("您填写的身份证号为未成年，根据文化部门规定将受到防沉迷保护限制，<font color='#FF0000'>游戏收益和充值金额将受到限制</font>，是否确认提交？"));
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// 不允许返回键取消
			dialog.setCancelable(false);

			// A click only forwards the dialog and BUTTON_POSITIVE to the listener. It does not
			// dismiss the dialog, so the listener must call dismiss itself, as the activity's
			// listeners do.
			if (positiveButtonClickListener != null) {
				layout.findViewById(ResUtil.getId(context, "comm_teenager_confirm_yes"))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveButtonClickListener.onClick(dialog,
										BUTTON_POSITIVE);
							}
						});
			}

			if (negativeButtonClickListener != null) {
				layout.findViewById(ResUtil.getId(context, "comm_teenager_confirm_no"))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog,
										BUTTON_NEGATIVE);
							}
						});
			}
			// The dialog is returned unshown; the caller must call show().
			return dialog;
		}
	}

}
