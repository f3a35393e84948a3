/*
 * Toggle button for a password field: setState shows the given field's text in plain form or
 * masked, and swaps the button's own background to match. Both constructors start with the display
 * background without touching any field, so the first setState call is what brings the field and
 * icon into step.
 */
package com.talsafen.sfly.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talsafen.sfly.R;

@SuppressLint("AppCompatCustomView")
public class MyImageButton extends ImageButton {
	public void setState(boolean isDisplay, EditText view) {
		if (isDisplay) {
			setBackgroundResource(R.drawable.login_ic_displaypassword);
			view.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());

		} else {
			view.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

			setBackgroundResource(R.drawable.login_ic_hidepassword);
		}

	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	private void initBackground() {
		setBackgroundResource(R.drawable.login_ic_displaypassword);

	}


	public MyImageButton(Context context) {
		super(context);
		initBackground();
	}
}
