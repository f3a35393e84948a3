/*
 * Edit field that regroups its text into blocks of four characters separated by single spaces as
 * the user types, then puts the cursor back near where it was. Only the constructor taking context
 * and attributes installs the watcher. The watcher rewrites the text from inside onTextChanged
 * with setText, which fires onTextChanged again; suppressChange makes that nested call return at
 * once and clears itself for the next real edit.
 */
package com.talsafen.sfly.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardEditText extends EditText {

	private String formattedText;// 格式化的文本
	private boolean suppressChange;// 是否忽略文本改变

	public CardEditText(Context context) {
		super(context);
		suppressChange = false;
		formattedText = "";
	}

	public CardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBankCardTypeOn();
	}

	public CardEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param et
	 * @return 获取editText输入的字符串的长度
	 */
	private int getTextLength(EditText et) {
		return et.getText().toString().length();
	}

	/**
	 * 设置银行卡格式
	 */
	public void setBankCardTypeOn() {
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (suppressChange) {
					suppressChange = false;
					return;
				}
				// 内容改变之后重置为true
				suppressChange = true;

				formattedText = "";
				String text = s.toString().replace(" ", "");

				int k = 0;
				// Stopping while k + 4 is below the length leaves the last group of one to four
				// characters without a trailing space: "123456789" becomes "1234 5678 9" and
				// "12345678" becomes "1234 5678".
				while (k + 4 < text.length()) {
					String str = text.substring(k, k + 4);
					formattedText += str + " ";
					k += 4;
				}
				// 截取4位之后的字符串，即最后一个4字符串
				String text1 = text.substring(k, text.length());
				formattedText += text1;

				// 获取editText中的字符串长度，对于光标的位置依赖于字符串的长度
				// 字符串的长度随着我们在字符串中增加空格在改变
				// 所以在此记录下增加空格前的字符串长度，来确保光标的正常移动
				int j = getTextLength((EditText) CardEditText.this);
				setText(formattedText);
				try {
					//在4，9，14等位置增加空格，所以将光标后移一位，
					if (j % 5 == 0 && before == 0) {
						int temp = j + 1;
						if (temp <= formattedText.length()) {
							setSelection(temp);
						} else {
							setSelection(formattedText.length());
						}
					} else if (before == 1 && j < formattedText.length()) {
						setSelection(j);
					} else if (before == 0 && j < formattedText.length()) {
						setSelection(j);
					} else {
						setSelection(formattedText.length());
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

}
