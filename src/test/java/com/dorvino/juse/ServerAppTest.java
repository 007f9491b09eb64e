/*
 * Robolectric tests that drive MainActivity against a server. On a launch that finds a newer
 * version, the update is offered, downloaded and handed to the installer. A manual check when the
 * installed version is already the latest says so. The launch event keeps the activate flag set
 * until the server acknowledges it, and after that a further send adds nothing. Each test waits on
 * dialogs, preferences or counted serverOut lines rather than on fixed delays.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorvino.android.analytics.AnalyticsInfo;
import com.dorvino.android.update.UpdateWorker;
import com.dorvino.android.utils.PreferencesUtil;
import com.dorvino.juse.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check and download, and the analytics events. */
public class ServerAppTest extends AppTest {

	/**
	 * Gives an empty string for a dialog with no message, so the conditions passed to waitFor can
	 * call startsWith or equals without a null check.
	 */
	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void launchOffersUpdateDownloadsAndInstalls() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("新版本 2.0"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即升级
		waitFor("download done", () -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("下载完成，立即安装？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 安装
		// Runs the main looper's pending tasks so the install click has started its activity
		// before getNextStartedActivity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString().endsWith("/.winphone/update/juse-2.apk"));
		// The downloaded file must have exactly the expected byte length, which shows the whole
		// package body was written to disk.
		assertEquals(204800, new java.io.File(install.getData().getPath()).length());
	}

	@Test
	public void manualCheckWithNoNewerVersionSaysSo() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo installed = pm.getPackageInfo("com.dorvino.juse", 0);
		installed.versionCode = 2; // the latest the server offers
		// Registers the changed PackageInfo with the shadow package manager, so the app sees the
		// raised version code when it compares it with the server's version.
		shadowOf(pm).installPackage(installed);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateWorker.updateManual(main, null);
		waitFor("no update", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message(ShadowAlertDialog.getLatestAlertDialog()).equals("您的软件为最新版本，无需升级。"));
	}

	@Test
	public void launchEventIsSentUntilAcknowledged() throws Exception {
		int before = -1; // launch events of earlier tests may still be on their way
		// Polls until two reads taken 500 ms apart give the same count, so the assertions below
		// measure only this test's launch.
		while (before != count("account ")) {
			before = count("account ");
			Thread.sleep(500);
		}
		assertTrue(PreferencesUtil.isActivateFlag());
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("acknowledged", () -> !PreferencesUtil.isActivateFlag());
		// Exactly one more account line shows the event was sent once before it was acknowledged.
		assertEquals(before + 1, count("account "));
		assertTrue(serverOut.stream().anyMatch(l -> l.startsWith("account ") && l.contains("\"appId\":\"juse_an\"")));
		AnalyticsInfo.sendLaunchEvent(); // acknowledged: nothing more is sent
		// Draining the main looper lets anything the call posted run before the flag and the count
		// are checked again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(PreferencesUtil.isActivateFlag());
		assertEquals(before + 1, count("account "));
	}

	private static int count(String prefix) {
		// Holds the lock of serverOut during the count, so the list is not read while it changes.
		synchronized (serverOut) {
			return (int) serverOut.stream().filter(l -> l.startsWith(prefix)).count();
		}
	}
}
