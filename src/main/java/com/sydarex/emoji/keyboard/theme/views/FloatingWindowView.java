/*
 * A LinearLayout that remembers the key listener set on it. In dispatchKeyEvent it hands Back and
 * Settings keys straight to that listener and consumes them, and all other keys take the normal
 * dispatch path.
 */
package com.sydarex.emoji.keyboard.theme.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingWindowView extends LinearLayout {

	public FloatingWindowView(Context context) {
		super(context);
	}

	public FloatingWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	View.OnKeyListener keyListener = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Down and up events both match, so the listener runs twice per press; keyCode is always
		// KEYCODE_BACK, even for Settings.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) && keyListener != null) {
			keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
		// The listener is kept locally for dispatchKeyEvent and also registered with View for the
		// normal focused-key path.
		keyListener = l;
		super.setOnKeyListener(l);
	}
}
