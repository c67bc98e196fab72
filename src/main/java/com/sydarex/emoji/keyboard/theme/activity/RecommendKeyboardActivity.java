/*
 * Shows one of three keyboard-setup dialog screens, chosen by the int "step" extra (default 1),
 * and acts on a tap anywhere on the root view. onCreate fills the image and text views for that
 * step, logs a show event and reads an optional "package" extra. onClick then uses the same step
 * field to pick the action and log a click event, and finishes the activity in every case. Step 1
 * opens a store page for targetPackage, step 2 opens input method settings and step 3 opens the
 * keyboard picker; steps 2 and 3 also show a guide overlay.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.analytics.AnalyticsLogger;
import com.sydarex.emoji.keyboard.theme.utils.GuideWindow;
import com.sydarex.emoji.keyboard.theme.utils.StoreLauncher;

public class RecommendKeyboardActivity extends AppCompatActivity implements View.OnClickListener {

  private static final String TAG = RecommendKeyboardActivity.class.getSimpleName();

  private ImageView topImage;
  private ImageView stepImage;
  private TextView titleText;
  private TextView descText;
  private TextView stepText;
  /**
   * Expected to be 1, 2 or 3; any other value from the extra leaves the layout's own views in
   * place and makes onClick only finish.
   */
  private int step = 1;
  /**
   * Store package id used to build the step 1 link.
   */
  private String targetPackage = "emoji.keyboard.emoticonkeyboard";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recommend_keyboard);

    topImage = (ImageView) findViewById(R.id.top_img);
    titleText = (TextView) findViewById(R.id.title);
    descText = (TextView) findViewById(R.id.desc);
    stepImage = (ImageView) findViewById(R.id.step_img);
    // The whole root layout is the click target, so a tap anywhere triggers onClick.
    findViewById(R.id.activity_recommend_keyboard).setOnClickListener(this);
    stepText = (TextView) findViewById(R.id.step_tv);
    step = getIntent().getIntExtra("step", 1);
    // Set before the switch, so the step number appears even when the step has no case below.
    stepText.setText(getString(R.string.recommend_keyboard_dialog_step, String.valueOf(step)));

    switch (step) {
      case 1:
        topImage.setImageResource(R.drawable.img_cute_bg);
        stepImage.setImageResource(R.drawable.btn_dialog_step1);
        titleText.setText(R.string.recommend_keyboard_dialog_step1_title);
        descText.setText(R.string.recommend_keyboard_dialog_step1_desc);

        AnalyticsLogger.logEvent(this, "show_keyboard_dialog_step1");
        break;
      case 2:
        topImage.setImageResource(R.drawable.img_set_step2);
        stepImage.setImageResource(R.drawable.btn_dialog_step2);
        titleText.setText(R.string.recommend_keyboard_dialog_step2_title);
        descText.setText(R.string.recommend_keyboard_dialog_step2_desc);

        AnalyticsLogger.logEvent(this, "show_keyboard_dialog_step2");
        break;
      case 3:
        topImage.setImageResource(R.drawable.img_set_step3);
        stepImage.setImageResource(R.drawable.btn_dialog_step3);
        titleText.setText(R.string.recommend_keyboard_dialog_step3_title);
        descText.setText(R.string.recommend_keyboard_dialog_step3_desc);

        AnalyticsLogger.logEvent(this, "show_keyboard_dialog_step3");
        break;
    }
    // The "package" extra replaces the field's initial value; without it the default stays.
    if (getIntent().hasExtra("package")) {
      targetPackage = getIntent().getStringExtra("package");
    }
  }

  @Override
  public void onClick(View view) {
    switch (step) {
      case 1:
        // With the default package, id= gets emoji.keyboard.emoticonkeyboard, and the referrer
        // value writes = and & as %3D and %26 so they stay inside the one referrer parameter.
        StoreLauncher.launchStore(this,
                "market://details?id=" + targetPackage
                        + "&referrer=utm_source%3D" + getPackageName() + "%26utm_medium%3Dcpc");
        AnalyticsLogger.logEvent(this, "click_keyboard_dialog_step1");
        break;
      case 2:
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        // The overlay is shown after the settings intent is started, using the enable prompt
        // image.
        GuideWindow guideWindow = GuideWindow.getInstance(this);
        guideWindow.guideImage.setImageResource(R.drawable.keyboard_enable_prompt);
        guideWindow.show();

        AnalyticsLogger.logEvent(this, "click_keyboard_dialog_step2");
        break;
      case 3:
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();

        // Same overlay instance as step 2, now with the select prompt image over the picker.
        guideWindow = GuideWindow.getInstance(this);
        guideWindow.guideImage.setImageResource(R.drawable.keyboard_select_prompt);
        guideWindow.show();

        AnalyticsLogger.logEvent(this, "click_keyboard_dialog_step3");
        break;
    }
    // Runs for every step, including ones with no case, so the dialog closes after any tap.
    finish();
  }
}
