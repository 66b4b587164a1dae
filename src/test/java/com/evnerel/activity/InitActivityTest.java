/*
 * Drives the start screen under Robolectric against the service that AppTest.service() returns
 * before each test. The first test follows a whole first launch: init creates the client database,
 * starts the help screen with the "isfirst" flag and finishes, the help button then opens the main
 * screen, and a second launch in the same test skips help and goes straight to main. The second
 * test removes the active network and expects the net error alert instead.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.evnerel.AppTest;
import com.evnerel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTest.service();
	}

	@Test
	public void firstLaunchOpensHelpThenMainAndLaterLaunchesOpenMain() {
		// setup() runs create, start and resume, so anything init starts during those steps is
		// already recorded on its shadow.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent help = AppTest.awaitStarted(init);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("isfirst", false));
		assertTrue(init.isFinishing());
		// The database file existing right after the first launch shows init creates it before
		// moving on.
		assertTrue(mContext.getDatabasePath("clientdata.db").exists());

		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		helpActivity.findViewById(R.id.button).performClick();
		assertEquals(EvneRelActivity.class.getName(),
				shadowOf(helpActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(helpActivity.isFinishing());

		// No reset happens between the steps of one test, so this launch sees what the first one
		// stored and must go to main, not help.
		InitActivity again = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals(EvneRelActivity.class.getName(), AppTest.awaitStarted(again).getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheErrNetAlertShows() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection at all.
		shadowOf(manager).setActiveNetworkInfo(null);
		Robolectric.buildActivity(InitActivity.class).setup();
		// The alert is posted to the main looper, so it only exists after the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mContext.getString(R.string.err_net), shadowOf(dialog).getMessage().toString());
	}
}
