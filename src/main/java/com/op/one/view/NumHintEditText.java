/*
 * EditText that reports its character count to an optional listener after every text change and
 * keeps a running count of line breaks. The editor-action listener uses that count to swallow the
 * Enter key once the text holds too many breaks. Both listeners are installed by initEditText from
 * every constructor.
 */
package com.op.one.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class NumHintEditText extends EditText {

	private Context mContext;

	public NumHintEditText(Context context) {
		super(context);
		mContext = context;
		initEditText();
	}

	public NumHintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initEditText();
	}

	public NumHintEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initEditText();
	}

	private onChangeTextNumListener listener;
	private int numEnter;
	private String inputAfterText;
	private boolean resetText;
	private int cursorPos;

	private void initEditText() {
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The listener gets the full text length, not the size of the edit; it stays null
				// until setOnChangeTextNumListener is called.
				if (listener != null) {
					listener.change(getText().length());
				}
				// Recounted from scratch on each change, so deleting a line break lowers the count
				// again.
				numEnter = 0;
				for (int i = 0; i < getText().length(); i++) {
					if (getText().charAt(i) == '\n') {
						numEnter++;
					}
				}
			}
		});

		this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// With 5 breaks, Enter still passes and can make a sixth; from then on numEnter is 6
			// and Enter is consumed. A null event is never consumed.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Swallow the Enter key once more than 5 line breaks have been entered
				return event != null && event.getKeyCode() == 66 && numEnter > 5;
			}
		});
	}

	public interface onChangeTextNumListener {
		void change(int num);
	}

	public void setOnChangeTextNumListener(onChangeTextNumListener listener) {
		this.listener = listener;
	}
}
