/*
 * Shows a full-screen translucent overlay, inflated from the activation guide layout, above other
 * apps through the system WindowManager, and removes it on the first touch, on a Back or Settings
 * key, or five seconds after show(), whichever comes first. One lazily created instance holds the
 * view, the layout parameters and a showing flag. Each of the three removal paths checks and
 * clears that flag and cancels pending handler messages, so the view is removed once per show.
 * guideImage is public, so its picture can be changed before show().
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.views.FloatingWindowView;

public class GuideWindow {
	private static GuideWindow instance = null;
	private View view = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;
	private Boolean showing = false;
	private Handler handler;
	
	public ImageView guideImage;

	private GuideWindow(Context context) {
		// The application context is kept instead of the caller's, so the long-lived singleton
		// does not pin an activity.
		Context applicationContext = context.getApplicationContext();
		windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT puts the overlay above other apps' windows rather than inside an
		// activity.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.CENTER;

		LayoutInflater inflater = LayoutInflater.from(applicationContext);
		FloatingWindowView v = (FloatingWindowView) inflater.inflate(R.layout.activate_guide, null);

		v.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (showing) {
                	windowManager.removeView(view);
                	showing = false;
                	// Cancels the pending five-second timeout so it cannot run after this removal.
                	handler.removeCallbacksAndMessages(null);
                }
                // Returning false leaves the touch unconsumed, so the view still receives the
                // event after the overlay is removed.
                return false;
            }

        });
		
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// FloatingWindowView always passes KEYCODE_BACK as keyCode, even for Settings, so
				// the key is read from the event itself. The key is dispatched for both press and
				// release, and the showing flag turns the second call into a no-op.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) {
	                if (showing) {
	                	windowManager.removeView(view);
	                	showing = false;
	                	handler.removeCallbacksAndMessages(null);
	                }
	            }
				return false;
			}
		});
		
		this.view = v;
		guideImage = (ImageView) view.findViewById(R.id.guide_img);
		
		// The handler is bound to the looper of the thread that first creates the instance, and
		// the timeout runs on that thread.
		handler = new Handler();
	}
	
	
	public static GuideWindow getInstance(Context context) {
		synchronized (GuideWindow.class) {
			if (instance == null) {
				instance = new GuideWindow(context);
			}
			return instance;
		}
	}

	public final void show() {
		// A repeated show() while visible does nothing, so no second view is added and no second
		// timer is posted.
		if (!showing) {
			windowManager.addView(view, layoutParams);
		
			showing = true;
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If a touch or key already removed the window, showing is false and the
					// removal is skipped.
					if (showing) {
						windowManager.removeView(view);
						showing = false;
						handler.removeCallbacksAndMessages(null);
					}
				}
			}, 5000);
		}
	}
}
