/*
 * Opens a product from the home gallery and checks its page, the enlarged-image overlay, the HTML
 * detail page and adding the product to the cart. The overlay is a tagged view added to the tab
 * content frame rather than a new page. It can be closed by its own button or by back, and back
 * must take it down before leaving the product page.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.fragment.ProductDetailFragment;
import com.dorvino.juse.fragment.ProductFragment;
import com.dorvino.juse.fragment.ShopcartFragment;

import org.junit.Test;

/** The product page, its enlarged image, its detail page, and adding to the cart. */
public class ProductTest extends AppTest {

	@Test
	public void productPageDetailAndAddToCart() {
		MainActivity activity = launch();
		final Gallery home = (Gallery) activity.findViewById(R.id.homePicGallery);
		waitFor("recommends", () -> home.getAdapter() != null);
		home.performItemClick(home.getAdapter().getView(1, null, home), 1, 1); // pid 26
		waitForPage(ProductFragment.class);
		assertEquals("外套1号", text(page(), R.id.product_name));
		assertEquals("商品编号: JS0026", text(page(), R.id.product_number));
		assertEquals("￥260", text(page(), R.id.product_price));
		assertEquals("原价 : 400", text(page(), R.id.product_old_price));

		Gallery pictures = (Gallery) page().findViewById(R.id.picGallery);
		// The product has one picture, and clicking it adds the overlay view to the tab content
		// frame.
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		FrameLayout content = (FrameLayout) activity.findViewById(R.id.realtabcontent);
		assertNotNull(content.findViewWithTag("product_image_tag"));
		content.findViewById(R.id.product_image_close).performClick();
		assertNull(content.findViewWithTag("product_image_tag"));
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		activity.onBackPressed(); // back closes the overlay first
		assertNull(content.findViewWithTag("product_image_tag"));
		assertTrue(MainActivity.currentFragment instanceof ProductFragment);

		page().findViewById(R.id.detail_view).performClick();
		waitForPage(ProductDetailFragment.class);
		// The detail page's HTML goes through loadDataWithBaseURL, and the image path in it must
		// be absolute on the server host.
		String html = shadowOf((WebView) page().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img src=\"http://server.example:8080/images/product26.png\""));

		page().findViewById(R.id.add).performClick();
		waitForPage(ShopcartFragment.class);
		final ListView cart = (ListView) page().findViewById(R.id.listView);
		// The cart is filled after the page opens, so its adapter is waited for; the added product
		// shows in row 1.
		waitFor("cart", () -> cart.getAdapter() != null && cart.getAdapter().getCount() == 2);
		assertNotNull(findText(cart.getAdapter().getView(1, null, cart), "外套1号"));
		// A non-empty cart shows the button that leads to settlement.
		assertEquals(View.VISIBLE, page().findViewById(R.id.shopcart_to_settlement_btn).getVisibility());
	}

}
