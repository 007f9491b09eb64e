package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.fragment.RecommendsFragment;
import com.dorvino.juse.fragment.ShopcartFragment;

import org.junit.Test;

/** The local cart, its totals, edit mode and the empty cart. */
public class CartTest extends AppTest {

	@Test
	public void cartTotalsEditDeleteAndEmpty() {
		final MainActivity activity = launch();
		addFromHome(activity, 0); // 连衣裙1号 ￥100 (原价 200)
		addFromHome(activity, 1); // 外套1号 ￥260 (原价 400)
		waitFor("two items", () -> text(page(), R.id.shopcart_count).equals("2件"));
		assertEquals("￥600", text(page(), R.id.shopcart_total_mprice));
		assertEquals("￥240", text(page(), R.id.shopcart_product_freight));
		assertEquals("￥360", text(page(), R.id.shopcart_total_price));

		page().findViewById(R.id.shopcart_edit_btn).performClick();
		waitFor("edit mode", () -> MainActivity.currentFragment instanceof ShopcartFragment
				&& text(page(), R.id.shopcart_edit_btn).equals("完成"));
		ListView list = (ListView) page().findViewById(R.id.listView);
		waitFor("cart", () -> ((ListView) page().findViewById(R.id.listView)).getAdapter() != null
				&& ((ListView) page().findViewById(R.id.listView)).getAdapter().getCount() == 3);
		list = (ListView) page().findViewById(R.id.listView);
		View row = list.getAdapter().getView(1, null, list);
		((EditText) row.findViewById(R.id.num)).setText("3");
		row.findViewById(R.id.edit_btn).performClick();
		waitFor("quantity 3", () -> text(page(), R.id.shopcart_count).equals("4件"));
		assertEquals("￥560", text(page(), R.id.shopcart_total_price));

		list = (ListView) page().findViewById(R.id.listView);
		row = list.getAdapter().getView(2, null, list);
		((EditText) row.findViewById(R.id.num)).setText("0"); // 0 deletes
		row.findViewById(R.id.edit_btn).performClick();
		waitFor("one left", () -> text(page(), R.id.shopcart_count).equals("3件"));

		list = (ListView) page().findViewById(R.id.listView);
		list.getAdapter().getView(1, null, list).findViewById(R.id.shopcart_item_del).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		AlertDialog confirm = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("empty", () -> page().findViewById(R.id.shopcart_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page().findViewById(R.id.shopcart_edit_btn).getVisibility());

		page().findViewById(R.id.shopcart_empty_gono_shopping_btn).performClick();
		assertTrue(MainActivity.currentFragment instanceof RecommendsFragment);
	}
}
