/*
 * Builds a themed dialog from a fixed frame layout. The Builder setters only record a title,
 * message, icon, button texts with their listeners, and a custom body view, and create reads all
 * of them at once to fill the frame. How many button texts are set decides between the two-button
 * row, the single-button row or no buttons. A set message takes the body in place of a custom
 * view, and show is create followed by showing the dialog.
 */
package com.dradevik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevik.R;

public class DradeVikDialog extends Dialog {

	public DradeVikDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public DradeVikDialog(Context context, int theme) {
		super(context, theme);
	}

	public DradeVikDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle, mMessage;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		/**
		 * Boxed so that null means no icon was set, and create reveals the icon view only when it
		 * is non-null.
		 */
		private Integer mIconId;
		/**
		 * Passed to the dialog's setCancelable at the end of create, and defaults to true.
		 */
		private boolean mCancelable = true;

		/**
		 * Called with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The click handlers never
		 * dismiss the dialog themselves, so a listener must do that if needed.
		 */
		OnClickListener mPositiveButtonListener;
		OnClickListener mNegativeButtonListener;
		/**
		 * Shown only when no message is set.
		 */
		private View mContentView;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * 返回键能否取消
		 */
		public void setCancelable(boolean cancelable) {
			// Returns nothing, unlike the other setters, so it can't sit inside a call chain.
			this.mCancelable = cancelable;
		}

		/**
		 * 设置对话框标题
		 * 
		 * @param titleId
		 *            标题内容
		 */
		public Builder setTitle(int titleId) {
			this.mTitle = (String) mContext.getText(titleId);
			return this;
		}

		/**
		 * 设置对话框标题
		 * 
		 * @param title
		 *            标题内容
		 */
		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		/**
		 * 设置对话框提示信息
		 * 
		 * @param messageId
		 *            提示信息
		 */
		public Builder setMessage(int messageId) {
			this.mMessage = (String) mContext.getText(messageId);
			return this;
		}

		/**
		 * 设置对话框提示信息
		 * 
		 * @param message
		 *            提示信息
		 */
		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * 设置对话框Icon
		 */
		public Builder setIcon(int iconId) {
			this.mIconId = iconId;
			return this;
		}

		/**
		 * 设置对话框显示内容
		 * */
		public Builder setContentView(View v) {
			this.mContentView = v;
			return this;
		}

		/**
		 * 设置对话框显示内容
		 * */
		public Builder setContentView(int contentViewId) {
			// Inflated with no parent, so the layout's own root layout params are dropped, and
			// create later gives it wrap-content params with a top margin.
			this.mContentView = LayoutInflater.from(mContext).inflate(
					contentViewId, null);
			return this;
		}

		/**
		 * 设置按钮文字、点击事件
		 * 
		 * @param textId
		 *            按钮文字
		 * @param listener
		 *            点击事件
		 */
		public Builder setPositiveButton(int textId, OnClickListener listener) {
			// Setting the text is what makes create show a button. A null listener leaves the
			// button visible but doing nothing when tapped.
			this.mPositiveButtonText = (String) mContext.getText(textId);
			this.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * 设置按钮文字、点击事件
		 * 
		 * @param text
		 *            按钮文字
		 * @param listener
		 *            点击事件
		 */
		public Builder setPositiveButton(String text, OnClickListener listener) {
			this.mPositiveButtonText = text;
			this.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * 设置按钮文字、点击事件
		 * 
		 * @param textId
		 *            按钮文字
		 * @param listener
		 *            点击事件
		 */
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			this.mNegativeButtonText = (String) mContext.getText(textId);
			this.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * 设置按钮文字、点击事件
		 * 
		 * @param text
		 *            按钮文字
		 * @param listener
		 *            点击事件
		 */
		public Builder setNegativeButton(String text, OnClickListener listener) {
			this.mNegativeButtonText = text;
			this.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * 创建对话框
		 * 
		 * @return 对话框
		 */
		public DradeVikDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 带默认样式的dialog
			final DradeVikDialog dialog = new DradeVikDialog(mContext,
					R.style.Theme_Light_Dialog);
			// 加载框架的视图布局
			View layout = inflater.inflate(R.layout.dialog_frame, null);

			// Attaches the frame with full width and wrapped height before the views inside it are
			// filled in.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			ImageView iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
			if (mIconId != null) {// 判断设置了图像
				iv_icon.setImageResource(mIconId);
				iv_icon.setVisibility(View.VISIBLE);
			}

			((TextView) (layout.findViewById(R.id.tv_title))).setText(mTitle);

			ViewGroup bottom = (ViewGroup) layout
					.findViewById(R.id.ll_viewgroup);

			// The standard content layout is added into ll_viewgroup every time, whether or not a
			// message or custom view is used.
			View contentView = inflater.inflate(R.layout.dialog_content, null);

			// 将我们的dialog_content 布局设置到我们框架大布局的ll_viewgroup空间里面去
			bottom.addView(contentView);

			// 两个按钮都设置了文字时，展示底部默认的两个按钮
			if (mPositiveButtonText != null && mNegativeButtonText != null) {
				// Both texts set: the two-button row is used as laid out, and each button gets a
				// click handler only if its listener is non-null.
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setText(mPositiveButtonText);
				if (mPositiveButtonListener != null) {
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}

				Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
				btn_cancel.setText(mNegativeButtonText);
				if (mNegativeButtonListener != null) {
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else if (mPositiveButtonText != null
					|| mNegativeButtonText != null) {

				// Exactly one text set: the one-button row replaces the two-button row.
				layout.findViewById(R.id.ll_two_button).setVisibility(
						View.GONE);// 将两个按钮的布局隐藏
				layout.findViewById(R.id.ll_one_button).setVisibility(
						View.VISIBLE);

				Button btn_one = (Button) layout.findViewById(R.id.btn_one);
				// Positive text wins over negative. For example, calling setNegativeButton alone
				// labels the single button with the negative text and, given a listener, reports
				// BUTTON_NEGATIVE.
				if (mPositiveButtonText != null) {
					btn_one.setText(mPositiveButtonText);
				} else if (mNegativeButtonText != null) {
					btn_one.setText(mNegativeButtonText);
				}

				// The listener is chosen separately from the text, so a non-null positive listener
				// is preferred here.
				if (mPositiveButtonListener != null) {
					btn_one.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else if (mNegativeButtonListener != null) {
					btn_one.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// No texts set: both button rows are hidden.
				layout.findViewById(R.id.ll_two_button).setVisibility(
						View.GONE);// 将两个按钮的布局隐藏
				layout.findViewById(R.id.ll_one_button).setVisibility(
						View.GONE);// 隐藏单独的一个按钮
			}

			// A message wins, so when one is set the custom content view is ignored.
			if (mMessage != null) { // 如果使用默认的文字body
				((TextView) layout.findViewById(R.id.tv_message))
						.setText(mMessage);
			} else if (mContentView != null) {// 如果使用自定义的View
				LinearLayout bodyView = (LinearLayout) layout
						.findViewById(R.id.ll_body);
				// Clearing ll_body first removes whatever the frame put there, so the custom view
				// is its only child.
				bodyView.removeAllViews(); // 先清空再添加

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The 10 is in pixels, since setMargins takes raw pixel values.
				layoutParams.setMargins(0, 10, 0, 0); // 设置Body的距上方10的距离
				bodyView.addView(mContentView, layoutParams);
			}

			dialog.setContentView(layout);

			// With false, the back key can't cancel the dialog.
			dialog.setCancelable(mCancelable);

			return dialog;

		}

		/**
		 * 创建并显示对话框
		 * 
		 * @return 对话框
		 */
		public DradeVikDialog show() {
			// Any exception thrown while showing is discarded, and the created dialog is returned
			// either way.
			DradeVikDialog dialog = create();
			try {
				dialog.show();
			} catch (Exception e) {
			}
			return dialog;
		}
	}

}
