package com.evnerel.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.evnerel.R;
import com.evnerel.base.BaseActivity;

/**
 * 关于
 * 
 * 
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		((TextView) findViewById(R.id.version)).setText("1.0.7.0");
	}
	
}
