/*
 * Walks one order through every step of the settlement center, from the cart's default price to
 * the paid-order screen and back home. Each option screen is opened from a row of the center,
 * edited, and left through returnTo. The total is then read again, so each assertion rests on the
 * choices made before it: address, card, post mode, remark. Three screens are built through
 * recreated, so their state must survive a recreation. The end checks the result screen, the
 * emptied local cart, the order event sent to the server and the intent back to the home tab.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvino.juse.activity.ConsigneeInfoActivity;
import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.activity.PayModeActivity;
import com.dorvino.juse.activity.PayResultActivity;
import com.dorvino.juse.activity.PostModeActivity;
import com.dorvino.juse.activity.RemarkActivity;
import com.dorvino.juse.activity.SettlementCenterActivity;
import com.dorvino.juse.activity.UseCardActivity;
import com.dorvino.juse.dao.ShopcartDao;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The checkout from the cart to the paid order. */
public class CheckoutTest extends AppTest {

	@Test
	public void checkoutFromCartToOrder() {
		final SettlementCenterActivity center = settle(launch());
		// 100 of goods plus 10 default shipping; each step below changes this total.
		assertEquals("￥110.0", text(center.getWindow().getDecorView(), R.id.settlement_center_total_money));

		// a row tapped before the cart has arrived opens nothing
		SettlementCenterActivity early = Robolectric.buildActivity(SettlementCenterActivity.class, center.getIntent()).create().get();
		early.findViewById(R.id.settlement_center_consignee_info_layout).performClick();
		assertNull(shadowOf(early).getNextStartedActivity());

		// the address: 北京 ships for 6, and the new address is priced, not the old one; each step's
		// screen is recreated on the way (a rotation) and still prices the whole cart
		center.findViewById(R.id.settlement_center_consignee_info_layout).performClick();
		ConsigneeInfoActivity consignee = recreated(center, ConsigneeInfoActivity.class);
		((EditText) consignee.findViewById(R.id.consignee_name)).setText("张三");
		((EditText) consignee.findViewById(R.id.consignee_phone)).setText("13900000000");
		((EditText) consignee.findViewById(R.id.consignee_street)).setText("长安街1号");
		// The first province, the first city and the second county give the region that the
		// consignee line must end with, followed by the typed street.
		pick(consignee.findViewById(R.id.consignee_province), 0);
		pick(consignee.findViewById(R.id.consignee_city), 0);
		pick(consignee.findViewById(R.id.consignee_county), 1);
		consignee.findViewById(R.id.save_btn).performClick();
		returnTo(center, consignee);
		assertEquals("￥6.0", text(center.findViewById(R.id.listView), R.id.settlement_center_shipping_money));
		// 100 of goods plus 6 shipping.
		assertEquals("￥106.0", text(center.findViewById(R.id.listView), R.id.settlement_center_total_money));
		assertTrue(text(center.findViewById(R.id.listView), R.id.settlement_center_consignee_info).endsWith("北京北京西城区长安街1号"));

		// a prepaid card
		center.findViewById(R.id.settlement_center_use_card_layout).performClick();
		UseCardActivity useCard = recreated(center, UseCardActivity.class);
		((CheckBox) useCard.findViewById(R.id.use_card)).setChecked(true);
		((EditText) useCard.findViewById(R.id.card_code)).setText("C1001");
		((EditText) useCard.findViewById(R.id.card_password)).setText("888888");
		useCard.findViewById(R.id.done_btn).performClick();
		returnTo(center, useCard);
		assertEquals("优惠券 50.0元", text(center.findViewById(R.id.listView), R.id.settlement_center_use_card));
		// The card's 50 comes off 106.
		assertEquals("￥56.0", text(center.findViewById(R.id.listView), R.id.settlement_center_total_money));

		// pay mode stays 货到付款; post mode 上门自提 ships free
		center.findViewById(R.id.settlement_center_pay_mode_layout).performClick();
		PayModeActivity payMode = next(center, PayModeActivity.class);
		assertTrue(((CheckBox) payMode.findViewById(R.id.pay_mode_hdfk)).isChecked());
		payMode.findViewById(R.id.title_back_btn).performClick();
		returnTo(center, payMode);
		center.findViewById(R.id.settlement_center_post_mode_layout).performClick();
		PostModeActivity postMode = recreated(center, PostModeActivity.class);
		((CheckBox) postMode.findViewById(R.id.post_mode_smzt)).setChecked(true);
		postMode.findViewById(R.id.done_btn).performClick();
		returnTo(center, postMode);
		// Self pickup drops shipping to 0, so the total is the goods less the card: 100 minus 50.
		assertEquals("￥0.0", text(center.findViewById(R.id.listView), R.id.settlement_center_shipping_money));
		assertEquals("￥50.0", text(center.findViewById(R.id.listView), R.id.settlement_center_total_money));

		center.findViewById(R.id.settlement_center_remark_layout).performClick();
		RemarkActivity remark = next(center, RemarkActivity.class);
		((EditText) remark.findViewById(R.id.remark)).setText("请尽快发货");
		remark.findViewById(R.id.save_btn).performClick();
		returnTo(center, remark);
		assertEquals("请尽快发货", text(center.findViewById(R.id.listView), R.id.settlement_center_remark));

		center.findViewById(R.id.submit_btn).performClick();
		// The wait ends once the center has started its next screen, which is checked just below
		// to be the result screen.
		waitFor("order", () -> shadowOf(center).peekNextStartedActivity() != null);
		PayResultActivity result = next(center, PayResultActivity.class);
		final String code = text(result.getWindow().getDecorView(), R.id.pay_result_code);
		assertTrue(code, code.startsWith("XA"));
		assertEquals("￥50.0", text(result.getWindow().getDecorView(), R.id.pay_result_price));
		// Placing the order empties the local cart table.
		waitFor("cart cleared", () -> new ShopcartDao().getAll().isEmpty());
		waitFor("order event", () -> serverOut.stream().anyMatch(l -> l.startsWith("shoporder") && l.contains(code)));
		// The order event must carry the order code but never the card password typed earlier.
		assertFalse("card password sent to analytics", serverOut.stream().anyMatch(l -> l.startsWith("shoporder") && l.contains("888888")));

		result.findViewById(R.id.gono_shopping_btn).performClick();
		Intent home = shadowOf(result).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("recommends", home.getStringExtra("toWhere"));
		mainController.newIntent(home); // MainActivity is singleTop: the intent comes back to it
		assertTrue(MainActivity.currentFragment instanceof com.dorvino.juse.fragment.RecommendsFragment);
	}

	/** As next, then the new screen is recreated with its saved state, as after a rotation. */
	private static <T extends android.app.Activity> T recreated(android.app.Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs the screen up to resumed, and recreate() destroys it and builds a new
		// instance from its saved state; the test drives that new instance. The intent is checked
		// first, so a wrong target fails here.
		return Robolectric.buildActivity(cls, intent).setup().recreate().get();
	}
}
