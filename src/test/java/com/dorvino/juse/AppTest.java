package com.dorvino.juse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvino.android.update.UpdateWorker;
import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.utils.DataUtils;
import com.dorvino.juse.utils.DbHelper;
import com.dorvino.juse.utils.UCUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against stubs/ShopServer, started once on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** What the stub server printed: one line per analytics event. */
	protected static final List<String> serverOut = Collections.synchronizedList(new ArrayList<String>());
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server != null || portOpen())
			return;
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/ShopServer.java");
		pb.redirectErrorStream(true);
		server = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		final BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;)
					serverOut.add(line);
			} catch (Exception e) {
				// server gone
			}
		});
		reader.setDaemon(true);
		reader.start();
		long end = System.currentTimeMillis() + 30000;
		while (!portOpen() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue("stub server did not start: " + serverOut, portOpen());
	}

	private static boolean portOpen() {
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The app keeps some singletons in statics; each test starts from a new application. */
	@Before
	public void resetStatics() throws Exception {
		setStatic(DbHelper.class, "instance", null);
		setStatic(UCUtils.class, "loginResponse", null);
		DataUtils.getInstance().destroy();
		UpdateWorker.lastUpdateWorker = null;
		MainActivity.currentFragment = null;
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (background requests post their results). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The controller of the MainActivity that launch() started. */
	protected static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

	/** Starts the app and waits for the home tab's categories. */
	protected static MainActivity launch() {
		mainController = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = mainController.get();
		final android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.listView);
		waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return activity;
	}

	/** The view of the fragment that is showing now. */
	protected static View page() {
		return MainActivity.currentFragment.getView();
	}

	/** Taps the list row at position (headers counted) as the ListView would. */
	protected static void clickRow(android.widget.ListView list, int position) {
		android.widget.ListAdapter a = list.getAdapter();
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	/** Cell col of row position in a two-per-row list. */
	protected static View cell(android.widget.ListView list, int position, int col) {
		return ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(col);
	}

	/** Waits for the fragment of that class to be the current one. */
	protected static void waitForPage(final Class<?> fragment) {
		waitFor(fragment.getSimpleName(), () -> MainActivity.currentFragment != null
				&& MainActivity.currentFragment.getClass() == fragment && MainActivity.currentFragment.getView() != null);
	}

	/** Opens the home gallery's product at index and adds it to the cart, as a user would. */
	protected static void addFromHome(MainActivity activity, int index) {
		activity.goRoot("recommends", null, false);
		waitForPage(com.dorvino.juse.fragment.RecommendsFragment.class);
		final android.widget.Gallery home = (android.widget.Gallery) activity.findViewById(R.id.homePicGallery);
		waitFor("recommends", () -> home.getAdapter() != null);
		home.performItemClick(home.getAdapter().getView(index, null, home), index, index);
		waitForPage(com.dorvino.juse.fragment.ProductFragment.class);
		page().findViewById(R.id.product_add).performClick();
		waitForPage(com.dorvino.juse.fragment.ShopcartFragment.class);
	}

	/** Starts the activity that from just asked for, as the system would. */
	protected static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for child to finish and hands its result to from, which started it for a result. */
	protected static void returnTo(android.app.Activity from, final android.app.Activity child) {
		waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Picks item index from a MySpinner's popup list. */
	protected static void pick(View spinner, int index) {
		spinner.performClick();
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickRow((android.widget.ListView) popup.getContentView().findViewById(R.id.text_fontstyle_lv), index);
	}

	/** Adds the first home product (￥100) and opens the checkout from the cart. */
	protected static com.dorvino.juse.activity.SettlementCenterActivity settle(MainActivity main) {
		addFromHome(main, 0); // ￥100
		waitFor("cart", () -> text(page(), R.id.shopcart_count).equals("1件"));
		page().findViewById(R.id.shopcart_settlement_btn).performClick();
		waitFor("favor", () -> shadowOf(main).peekNextStartedActivity() != null);
		final com.dorvino.juse.activity.SettlementCenterActivity center = next(main, com.dorvino.juse.activity.SettlementCenterActivity.class);
		waitFor("settlement cart", () -> text(center.getWindow().getDecorView(), R.id.settlement_center_total_count).equals("1件"));
		return center;
	}

	/** The text of the TextView with that id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first TextView under root whose text is exactly text, or null. */
	protected static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = findText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}
}
