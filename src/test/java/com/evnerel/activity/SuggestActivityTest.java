/*
 * Tests the feedback screen: submit() types text, presses the button and idles the main looper so
 * the counter and toasts are updated before the checks. Text of 141 characters turns the counter
 * red and is refused, blank text is refused while the counter still counts its spaces, and valid
 * text is posted to the service with every space removed, followed by a success toast and the
 * screen closing.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evnerel.AppTest;
import com.evnerel.R;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the feedback screen counts, refuses empty and too long text, posts the rest. */
@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	private SuggestActivity mSuggest;

	@Before
	public void setUp() {
		AppTest.service();
		mSuggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
	}

	private void submit(String text) {
		((EditText) mSuggest.findViewById(R.id.editText)).setText(text);
		mSuggest.findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tooLongTextTurnsTheCounterRedAndEmptyTextIsRefused() {
		// 141 characters is one over the limit of 140, the smallest length that must be refused.
		submit("好".repeat(141));
		TextView counter = mSuggest.findViewById(R.id.textView);
		assertEquals("141/140", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		assertEquals(mContext.getString(R.string.suggest_long), ShadowToast.getTextOfLatestToast());

		submit("   ");
		// The counter shows the 3 spaces even though the text is refused as empty.
		assertEquals("3/140", counter.getText().toString());
		assertEquals(mContext.getString(R.string.suggest_not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(mSuggest.isFinishing());
	}

	@Test
	public void textIsPostedWithoutSpacesThenTheScreenCloses() {
		// The service records each posted feedback in this list, so its size before the post marks
		// where the new entry will be.
		List<Map<String, String>> feedbacks = AppTest.service().feedbacks();
		int before = feedbacks.size();
		// With spaces this text is 143 characters, and without them it is 5 + 135 = 140, so its
		// being posted shows the limit is checked after the spaces are removed.
		submit(" 车 来得太慢 " + "好".repeat(135));
		AppTest.await("the feedback", () -> feedbacks.size() > before);
		assertEquals("车来得太慢" + "好".repeat(135), feedbacks.get(before).get("content"));
		assertEquals("330100", feedbacks.get(before).get("admincode"));
		AppTest.await("the success toast", () -> ShadowToast.showedToast(mContext.getString(R.string.suggest_submit_success)));
		// Posting is asynchronous, so the toast and the finish are both awaited.
		AppTest.await("the screen to close", mSuggest::isFinishing);
	}
}
