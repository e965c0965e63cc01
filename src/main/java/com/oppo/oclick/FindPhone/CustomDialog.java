/*
 * Builds an alert dialog from an inflated layout with a title, a message and one positive button,
 * and can turn any touch release into a dismiss. Builder.alerts_dialog_create makes the dialog,
 * inflates the layout and stores its title and message views in static fields. The Builder setters
 * and CustomDialog.setTitle write into those views, so creation must come first. Because the
 * fields are static, they point at the views of whichever dialog was created last and are shared
 * by every instance and builder. Button clicks go to a DialogInterface.OnClickListener, with the
 * builder's dialog passed as the source.
 */
package com.oppo.oclick.FindPhone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oppo.wearable.R;

@SuppressLint("NewApi")
public class CustomDialog extends Dialog {
	/**
	 * Static, and each alerts_dialog_create overwrites them, so any setter that writes to them
	 * works only after a create has run.
	 */
	static TextView mTitleView = null;
	static TextView mMessageView = null;
	static ImageView mDialogPic = null;
	/**
	 * When true, onTouchEvent dismisses on a finger lift or a cancelled gesture; false keeps the
	 * default touch handling.
	 */
	private boolean mCanCanceledOnTouchOutSide = false;
	protected void setCanCanceledOnTouchOutSide(boolean can) {
		mCanCanceledOnTouchOutSide = can;
	}
	public static final boolean ONLY_AVOID_LOST = true; // 只显示避免丢失开关
	public static final int AVOID_LOST_SENSITIVE = 0; // 灵敏
	public static final int AVOID_LOST_NORMAL = 1; // 普通

	static LinearLayout mRadioGroupLayout;
	static RadioGroup mRadioGroup;

	static OnAvoidLostModeChangedListener mModeChangedListener;
	
	/**
	 * The mode doubles as the child index in the radio group: AVOID_LOST_NORMAL selects child 1,
	 * and every other value, including unknown ones, selects child 0; a missing child is ignored.
	 */
	public void setAvoidLostMode(int mode) {
		if(mode == AVOID_LOST_NORMAL){			
			RadioButton rb = (RadioButton) (mRadioGroup).getChildAt(AVOID_LOST_NORMAL);
			if(rb != null){
				rb.setChecked(true);
			}
		}else	{
			RadioButton rb = (RadioButton) (mRadioGroup).getChildAt(AVOID_LOST_SENSITIVE);
			if(rb != null){
				rb.setChecked(true);
			}
		}
	}
	
	public void setOnAvoidLostModeChangedListener(OnAvoidLostModeChangedListener listener) {
		mModeChangedListener = listener;
	}
	public interface OnAvoidLostModeChangedListener{
		void onAvoidLostModeChanged(int newMode);
	}
	
	/**
	 * Dialog.onTouchEvent only sees touches that no view in the window consumed. With the flag
	 * set, ACTION_UP or ACTION_CANCEL dismisses the dialog and reports the event as handled, while
	 * other actions still fall through to the default.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanCanceledOnTouchOutSide) {
			return super.onTouchEvent(event);
		} else {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.dismiss();
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}
	}
	private final String TAG = "CustomDialog"; 

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Sets the window title and also the inflated layout's title view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitleView.setText(title);
	}

	/**
	 * The setters return the builder so calls can be chained, but they must come after
	 * alerts_dialog_create, which finds the views they write to.
	 */
	public static class Builder {
		private Context mContext;

		private String mMessage;
		private View mContentView;
		private ImageView mDialogPic;
		private String mTitle;
		private Button mBtnPositive;
		private Button mBtnNegative;
		private final int AVOID_LOST_ITEM = 2;
		
		/**
		 * Assigned by alerts_dialog_create and read when a button is clicked, so listeners receive
		 * the dialog held at click time.
		 */
		CustomDialog dialog;

		public Builder(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		public Builder setMessage(String message) {
			mMessage = message;
			mMessageView.setText(mMessage);

			return this;
		}

		@SuppressLint("NewApi")
		public Builder setMessage(int message) {
			mMessage = (String) mContext.getText(message);
			mMessageView.setText(mMessage);
			return this;
		}

		@SuppressLint("NewApi")
		public Builder setDialogPic(int dialogPic) {
			mDialogPic.setImageDrawable(mContext.getResources().getDrawable(dialogPic));

			return this;
		}

		@SuppressLint("NewApi")
		public Builder setTitle(int title) {
			mTitle = (String) mContext.getText(title);
			mTitleView.setText(mTitle);
			return this;
		}

		@SuppressLint("NewApi")
		public Builder setTitle(String title) {
			mTitle = title;
			mTitleView.setText(mTitle);
			return this;
		}

		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}

		/**
		 * Replaces any earlier click handler on the positive button; the wrapper forwards each
		 * click as BUTTON_POSITIVE along with the builder's dialog, so the listener can dismiss
		 * it.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				final DialogInterface.OnClickListener listener) {
			mBtnPositive.setText(positiveButtonText);
			mBtnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				final DialogInterface.OnClickListener listener) {
			mBtnPositive.setText(positiveButtonText);
			mBtnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			mBtnNegative.setText(negativeButtonText);
			mBtnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			mBtnNegative.setText(negativeButtonText);
			mBtnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			return this;
		}
		@SuppressLint("NewApi")
		public CustomDialog alerts_dialog_create() {

			LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			dialog = new CustomDialog(mContext, R.style.Widget_OPPO_Dialog);
			// The layout is inflated with no parent and becomes the dialog's whole content; the
			// findViewById results fill the fields the setters depend on.
			View layout = inflater.inflate(R.layout.oppo_dialog_alert,null);
			mTitleView = (TextView) layout.findViewById(R.id.title);
			mBtnPositive = (Button) layout.findViewById(R.id.positiveButton);
			mMessageView = (TextView) layout.findViewById(R.id.message);
			dialog.setContentView(layout);
			dialog.setCanCanceledOnTouchOutSide(false);
			return dialog;
		}		
	}

}
