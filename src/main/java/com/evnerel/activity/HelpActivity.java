/*
 * Shows the help layout, whose button closes the screen. When started with EXTRA_ISFIRST true, the
 * button first starts the main screen so that closing help leads there.
 */
package com.evnerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evnerel.R;
import com.evnerel.base.BaseActivity;
import com.evnerel.utils.Constants;

/**
 * 使用帮助: on the first launch its button leads into the main screen, later it just closes.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.items_help);

		// A missing extra reads as false, as on the intent from the main screen's list.
		final boolean isFirst = getIntent().getBooleanExtra(Constants.EXTRA_ISFIRST, false);
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFirst) {
					startActivity(new Intent(HelpActivity.this, EvneRelActivity.class));
				}
				// Runs on both paths, so help never stays under the main screen.
				finish();
			}
		});
	}
}
