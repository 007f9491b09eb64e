/*
 * Starts the main activity directly and checks its first screen: the four tab labels, the
 * recommends page as the current fragment, a category list of four rows, and the home gallery with
 * one indicator dot per picture.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.fragment.RecommendsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void launchShowsTabsGalleryAndCategories() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) activity.findViewById(android.R.id.tabs);
		for (String label : new String[] { "推荐", "特卖", "品牌", "购物车" })
			assertNotNull(label, findText(tabs, label));
		assertEquals(RecommendsFragment.class, MainActivity.currentFragment.getClass());

		final ListView list = (ListView) activity.findViewById(R.id.listView);
		// The adapters are set only when their data arrives, so both lists are waited for before
		// their counts are read.
		waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertNotNull(findText(list, "女装"));
		final Gallery gallery = (Gallery) activity.findViewById(R.id.homePicGallery);
		waitFor("recommends", () -> gallery.getAdapter() != null);
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) activity.findViewById(R.id.pointGroup)).getChildCount());
	}
}
