/*
 * Drives the catalogue screens inside one launched main activity and checks how their list
 * adapters page. The category test walks from a top category through a subcategory to a product
 * list. It then makes the load-more footer bind so the second page arrives, and backs out twice to
 * the recommends page. The brand and sales tests open their tabs by root name. These adapters pack
 * two items per row, so each asserted count is half the item count rounded up, plus one while a
 * footer shows.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.adapter.LoadMoreAdapter;
import com.dorvino.juse.adapter.LoadState;
import com.dorvino.juse.fragment.BrandFragment;
import com.dorvino.juse.fragment.ProductListFragment;
import com.dorvino.juse.fragment.RecommendsFragment;
import com.dorvino.juse.fragment.SalesFragment;

import org.junit.Test;

/** Categories, brands and sales, with their paging. */
public class CatalogueTest extends AppTest {

	@Test
	public void categoryOpensSubcategoriesThenPagedProducts() {
		MainActivity activity = launch();
		ListView list = (ListView) page().findViewById(R.id.listView);
		clickRow(list, 1); // 女装, after the gallery header
		waitFor("level 2", () -> findText(page(), "连衣裙") != null);
		clickRow((ListView) page().findViewById(R.id.listView), 0);
		waitForPage(ProductListFragment.class);
		assertEquals("连衣裙", ((TextView) page().findViewById(R.id.title_text)).getText().toString());
		final ListView products = (ListView) page().findViewById(R.id.product_listview);
		final LoadMoreAdapter adapter = (LoadMoreAdapter) products.getAdapter();
		assertEquals(10 + 1, adapter.getCount()); // 20 products two a row, and the footer
		adapter.getView(10, null, products); // the footer comes into view and loads page 2
		// The adapter reports DISABLE once no further page is left, and from then on it drops the
		// footer row, so the count below has no extra row.
		waitFor("page 2", () -> adapter.getState() == LoadState.DISABLE);
		assertEquals(13, adapter.getCount()); // all 25, and no footer
		// Item 25 sits at index 24, so it lands in row 12, left cell.
		assertNotNull(findText(cell(products, 12, 0), "连衣裙25号"));
		activity.onBackPressed();
		activity.onBackPressed();
		waitForPage(RecommendsFragment.class);
	}

	@Test
	public void brandOpensItsProducts() {
		MainActivity activity = launch();
		activity.goRoot("brand", null, false);
		waitForPage(BrandFragment.class);
		final ListView brands = (ListView) page().findViewById(R.id.brand_listView);
		waitFor("brands", () -> brands.getAdapter() != null);
		assertEquals(3, brands.getAdapter().getCount()); // five brands, two a row
		// Five brands fill rows 0 and 1 and the left cell of row 2, so the right cell of the last
		// row is hidden rather than removed.
		assertEquals(android.view.View.INVISIBLE, cell(brands, 2, 1).getVisibility());
		cell(brands, 0, 1).performClick(); // 青木
		waitForPage(ProductListFragment.class);
		LoadMoreAdapter adapter = (LoadMoreAdapter) ((ListView) page().findViewById(R.id.product_listview)).getAdapter();
		// Seven products are fewer than one page of twenty, so the list starts already DISABLE and
		// shows no footer.
		assertEquals(LoadState.DISABLE, adapter.getState());
		assertEquals(4, adapter.getCount()); // 青木's 7 products, whole
	}

	@Test
	public void salesLoadTheNextPageByThemselves() {
		MainActivity activity = launch();
		activity.goRoot("sales", null, false);
		waitForPage(SalesFragment.class);
		final ListView sales = (ListView) page().findViewById(R.id.product_listview);
		waitFor("sales", () -> sales.getAdapter() != null);
		final LoadMoreAdapter adapter = (LoadMoreAdapter) sales.getAdapter();
		// Ten rows hold the first twenty sale items, plus the footer; binding the footer at
		// position 10 below fetches the rest.
		assertEquals(11, adapter.getCount());
		adapter.getView(10, null, sales);
		waitFor("page 2", () -> adapter.getState() == LoadState.DISABLE);
		assertEquals(13, adapter.getCount()); // 26 sale items
		assertTrue(findText(cell(sales, 0, 0), "桔色: ￥ 100") != null);
	}
}
