/*
 * Displays a title-less dialog with a message, an image, a cancel image and a download button. The
 * constructor stores the message and image id, and onCreate applies them when the layout is built.
 * Clicks on the buttons and system cancellation (Back or an outside touch) are forwarded to the
 * ConfirmCallback in listener.
 */
package com.sydarex.emoji.keyboard.theme.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarex.emoji.keyboard.theme.R;

public final class ConfirmDialog extends Dialog implements DialogInterface.OnCancelListener {
	/**
	 * Passed unchanged to onCancel on both cancel paths; it stays 0 unless a caller assigns it.
	 */
	public int resultCode = 0;
	public Context context;
	public CharSequence title;
	public CharSequence message;
	public String downloadUrl;
	public int imageResId;
	public TextView contentText;
	public ImageView contentImage;
	private ImageView cancelButton;
	private Button downloadButton;
	
	public interface ConfirmCallback {
		public void onDownload();
		public void onCancel(int resultCode);
	}
	
	/**
	 * Must be non-null before either button is clicked, because ButtonListener calls it without a
	 * check; onCancel tolerates null.
	 */
	public ConfirmCallback listener;
	
	public ConfirmDialog(Context context, String title, String content, int imageResId) {
		super(context);
		this.context = context;
		this.title = title;
		this.message = content;
		this.imageResId = imageResId;
		
		// Embeds this app's package name as utm_source inside a URL-encoded referrer (%3D is '=',
		// %26 is '&').
		downloadUrl = "market://details?id=emoji.keyboard.emoticonkeyboard&referrer=utm_source%3D" + context.getPackageName() + "%26utm_medium%3Dcpc";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // requestWindowFeature has to run before setContentView, otherwise the window rejects the
		 // feature request.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.confirm_dialog);
		 contentText = (TextView) findViewById(R.id.content_text);
		 cancelButton = (ImageView) findViewById(R.id.dialog_cancel);
		 downloadButton = (Button) findViewById(R.id.dialog_download);
		 contentImage = (ImageView) findViewById(R.id.content_image);
		 
		 contentText.setText(message);
		 contentImage.setImageResource(imageResId);
		 downloadButton.setOnClickListener(new ButtonListener());
		 cancelButton.setOnClickListener(new ButtonListener());
		 
		 // Covers Back and outside-touch cancellation. The cancel button reports through
		 // ButtonListener instead, and neither button dismisses the dialog itself.
		 setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onCancel(resultCode);
		}
	}
	
	private final class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_cancel:
				listener.onCancel(resultCode);
				break;
			case R.id.dialog_download:
				listener.onDownload();
				break;
			}
		}
	}

}
