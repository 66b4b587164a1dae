/*
 * Collects feedback text, cuts it to 200 characters while typing, and shows a live count against
 * 140. On submit, it removes every space, rejects empty or over-140 text with a toast, and sends
 * the rest as a SuggestRequest. A successful response shows a toast and closes the screen one
 * second later. All toasts and alerts go through mHandler.
 */
package com.evnerel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cm.framework.net.ClientSession;
import cm.framework.net.ControlRunnable;
import cm.framework.net.IResponseListener;
import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

import com.evnerel.R;
import com.evnerel.base.BaseActivity;
import com.evnerel.protocol.SuggestRequest;
import com.evnerel.utils.Constants;

/**
 * @职能描述：建议和意见的反馈页面
 */
public class SuggestActivity extends BaseActivity {

	private EditText mEditText;
	private Button mButton;
	private TextView mTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggest);

		mEditText = (EditText) findViewById(R.id.editText);
		mButton = (Button) findViewById(R.id.button);
		mTextView = (TextView) findViewById(R.id.textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Pasting 250 characters cuts the text to 200 and shows a toast. The delete fires
				// this watcher again, which now sees 200 and only updates the counter.
				int textLength = mEditText.length();
				if (textLength > 200) {
					s.delete(200, s.length());
					Message msg = new Message();
					msg.obj = getResString(R.string.suggest_long);
					msg.what = Constants.ALERT_TOAST;
					mHandler.sendMessage(msg);
				}
					// Recounted after the cut so the counter matches the shortened text, such as
					// "200/140" in red.
					textLength = mEditText.length();
					mTextView.setText(textLength + "/140");
					if (textLength > 140) {
						mTextView.setTextColor(Color.RED);
					} else {
						mTextView.setTextColor(Color.GRAY);
					}
			}
		});

		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every space is removed, including inner ones, so "a b" is sent as "ab". The 140
				// limit applies to this stripped length, which can be shorter than the counter
				// shows.
				String str = mEditText.getText().toString().replaceAll(" ", "").trim();//过滤所有空格
				if (str != null && !str.equals("")) {
					if (str.length() > 140) {
						Message msg = new Message();
						msg.obj = getResString(R.string.suggest_long);
						msg.what = Constants.ALERT_TOAST;
						mHandler.sendMessage(msg);
					} else {
						submit(str);
					}
				} else {
					Message msg = new Message();
					msg.obj = getResString(R.string.suggest_not_empty);
					msg.what = Constants.ALERT_TOAST;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	private void submit(String content) {
		ClientSession.getInstance().asynGetResponse(new SuggestRequest(content, Constants.CITYCODE, Constants.SOURCE),
				new IResponseListener() {
					@Override
					public void onResponse(BaseHttpResponse response, BaseHttpRequest request, ControlRunnable runnable) {
						Message msg = new Message();
						msg.obj = getResString(R.string.suggest_submit_success);
						msg.what = Constants.ALERT_TOAST;
						mHandler.sendMessage(msg);
						// The one-second wait gives the success toast time to appear before the
						// screen closes.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
									finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
	}

	/**
	 * Created on the main thread, so feedback posted from any listener is shown there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.ALERT_TOAST://toast
				showToast(msg.obj.toString());
				break;
			case Constants.ALERT_DIALOG://对话框
				mStateAlert.showAlert(msg.obj+"");
				break;
			}
		}
	};
}
