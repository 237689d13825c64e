/*
 * Setup activity: it shows a notice on small screens and offers two buttons, one opening the
 * system input method settings and one opening the input method picker.
 */
package com.priveno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solnora.ime.zangwen.R;

public class UyghurMainWindow extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.uyghur_main_window);

        // Hide the text if the screen is large
        TextView useOnlyBigScreen = (TextView) findViewById(R.id.useonlybigscreen_id);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A screen counts as small only if both sides are under 1280 pixels, so 720x1280 counts as
        // large and hides the notice.
        if (dm.widthPixels < 1280 && dm.heightPixels < 1280) {
        	// Small screen
        	useOnlyBigScreen.setVisibility(View.VISIBLE);
        } else {
        	useOnlyBigScreen.setVisibility(View.GONE);
        }
        
		Button buttonActivate = (Button) findViewById(R.id.uyghur_activate_btn_id);
		buttonActivate.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Context ctx = getApplicationContext();
				Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		});

		Button buttonSelect = (Button) findViewById(R.id.uyghur_select_btn_id);
		final Context ctx = getApplicationContext();
		buttonSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UyghurMainWindow.selectInputMethod(ctx);
			}
		});		
	}

	@Override 
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Static so it can be called with any context; if no input method manager is returned, a toast
	 * is shown instead of the picker.
	 */
	static public void selectInputMethod(Context ctx) {
        InputMethodManager imMgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imMgr != null) {
            imMgr.showInputMethodPicker();
        } else {
            Toast.makeText(ctx, R.string.not_possible_im_picker, Toast.LENGTH_LONG).show();
        }
	}

}
