/*
 * A Robolectric test of the main screen. It clicks the search text and each of the four list rows
 * and checks the class each one starts, in order. It then opens help with the intent from its row,
 * checks that the button only closes help, and opens the about screen to check the version text.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evnerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the main screen's entries; the help (job 3) and about (job 11) screens reached from it. */
@RunWith(RobolectricTestRunner.class)
public class EvneRelActivityTest {

	@Test
	public void entriesOpenTheirScreensHelpJustClosesAboutShowsTheVersion() {
		EvneRelActivity main = Robolectric.buildActivity(EvneRelActivity.class).setup().get();
		main.findViewById(R.id.TextViewSearch).performClick();
		// getNextStartedActivity consumes the intent, so each later check sees the next start.
		assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());
		ListView more = main.findViewById(R.id.lv_set);
		Class<?>[] screens = { FavoriteActivity.class, HelpActivity.class, SuggestActivity.class, AboutActivity.class };
		Intent[] intents = new Intent[screens.length];
		for (int i = 0; i < screens.length; i++) {
			// Rows are clicked in list order, which must match mMoreActivities.
			shadowOf(more).performItemClick(i);
			intents[i] = started(main);
			assertEquals(screens[i].getName(), intents[i].getComponent().getClassName());
		}

		// The row's intent carries no true first-launch flag, so help takes its plain closing
		// path.
		assertFalse(intents[1].getBooleanExtra("isfirst", false));
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intents[1]).setup().get();
		help.findViewById(R.id.button).performClick();
		assertTrue(help.isFinishing());
		// No main screen is started on the non-first path.
		assertNull(shadowOf(help).getNextStartedActivity());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intents[3]).setup().get();
		// The version text must read exactly this string.
		assertEquals("1.0.7.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	private static Intent started(EvneRelActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}
}
