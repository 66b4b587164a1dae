/*
 * Tests the update offer at start-up: setUp puts a newer version into the service's update data so
 * init shows the update dialog, and tearDown puts back the old version and enforce 0 so later
 * tests see the values they expect. Later and back both go on to the help screen, back only once;
 * a forced update hides later, and now opens the download screen, which fetches the file and
 * starts the installer on it. A download with the service down shows the net error alert instead.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evnerel.AppTest;
import com.evnerel.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the start offers a newer version; later goes on, now downloads it for the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdataActivityTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	private JSONObject mUpdate;

	@Before
	public void setUp() throws Exception {
		mUpdate = AppTest.service().data().getJSONObject("update");
		mUpdate.put("version", "1.0.8.0");
	}

	@After
	public void tearDown() throws Exception {
		// The update data lives in the service and outlives the test, so both fields are reset
		// here.
		mUpdate.put("version", "1.0.7.0").put("enforce", 0);
	}

	/** The update dialog of the start screen. */
	private AlertDialog updateDialog() {
		// The dialog appears only after the check answers, so the test waits for it.
		AppTest.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mContext.getString(R.string.app_update), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void laterGoesOnIntoTheApp() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Every test starts with no stored state, so going on leads to the help screen of a first
		// launch.
		assertEquals(HelpActivity.class.getName(), AppTest.awaitStarted(init).getComponent().getClassName());
	}

	@Test
	public void backOnTheOfferGoesOnIntoTheAppOnce() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog dialog = updateDialog();
		// Both the down and the up event are sent, as a real back press on the dialog would.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(HelpActivity.class.getName(), AppTest.awaitStarted(init).getComponent().getClassName());
		// A second started activity would mean the back press led on into the app twice.
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateOffersOnlyNowWhichDownloadsTheFileForTheInstaller() throws Exception {
		mUpdate.put("enforce", 1);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog dialog = updateDialog();
		// When the update is forced, the later button is hidden so the user can only update.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent intent = AppTest.awaitStarted(init);
		assertEquals(UpdataActivity.class.getName(), intent.getComponent().getClassName());

		UpdataActivity updata = Robolectric.buildActivity(UpdataActivity.class, intent).setup().get();
		Intent install = AppTest.awaitStarted(updata);
		// The download is a file on disk named by the install intent's data; the finally block
		// deletes it.
		File file = new File(install.getData().getPath());
		try {
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("file", install.getData().getScheme());
			// The downloaded bytes must match the apk the service serves, read from the path
			// relative to the working directory.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/bussvc/EvneRel.apk")), Files.readAllBytes(file.toPath()));
		} finally {
			file.delete();
		}
	}

	@Test
	public void aDownloadThatFailsShowsErrNet() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent intent = AppTest.awaitStarted(init);
		// The service is stopped after the offer is accepted but before the download screen
		// starts, so only the download fails; the finally block starts it again.
		AppTest.service().stop();
		try {
			UpdataActivity updata = Robolectric.buildActivity(UpdataActivity.class, intent).setup().get();
			String errNet = mContext.getString(R.string.err_net);
			AppTest.await("the err_net alert", () -> errNet.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			// A failed download must not start the installer.
			assertNull(shadowOf(updata).getNextStartedActivity());
		} finally {
			AppTest.service();
		}
	}
}
