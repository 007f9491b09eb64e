/*
 * Checks the discount rules of the settlement center through the use-card screen it opens. One
 * test applies a prepaid card after a refused password and shows that later refused edits keep the
 * stored card. It then unticks the card to restore the full price. The other test logs in as a
 * discounted member and ticks two coupons in a list whose rows are recycled. It then checks that
 * the order the server records carries both coupons and their sum.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.activity.SettlementCenterActivity;
import com.dorvino.juse.activity.UseCardActivity;
import com.dorvino.juse.utils.UCUtils;

import org.junit.Test;

/** The discount rules the checkout rests on: a refused card, an unticked discount, chosen coupons. */
public class CheckoutRulesTest extends AppTest {

	/**
	 * Reads a field's text from inside the settlement center's list, where each price and choice
	 * row lives.
	 */
	private static String shown(SettlementCenterActivity center, int id) {
		return text(center.findViewById(R.id.listView), id);
	}

	@Test
	public void refusedCardStaysOpenAndUntickingRemovesTheDiscount() {
		SettlementCenterActivity center = settle(launch());
		center.findViewById(R.id.settlement_center_use_card_layout).performClick();
		final UseCardActivity useCard = next(center, UseCardActivity.class);
		((CheckBox) useCard.findViewById(R.id.use_card)).setChecked(true);
		((EditText) useCard.findViewById(R.id.card_code)).setText("C1001");
		((EditText) useCard.findViewById(R.id.card_password)).setText("000000");
		useCard.findViewById(R.id.done_btn).performClick();
		waitFor("refusal", () -> text(useCard.getWindow().getDecorView(), R.id.card_error_msg).equals("储值卡密码错误"));
		// A refused password applies no card, so the stored card type stays 0.
		assertEquals(0, UCUtils.getCardType());
		((EditText) useCard.findViewById(R.id.card_password)).setText("888888");
		useCard.findViewById(R.id.done_btn).performClick();
		returnTo(center, useCard);
		// The card's 50 comes off the 110 total.
		assertEquals("￥60.0", shown(center, R.id.settlement_center_total_money));

		// a refused change leaves the applied card stored, so the same refused input is asked again
		center.findViewById(R.id.settlement_center_use_card_layout).performClick();
		final UseCardActivity again = next(center, UseCardActivity.class);
		((EditText) again.findViewById(R.id.card_password)).setText("000000");
		// The error text is cleared before each press so each wait sees a fresh refusal, not the
		// one left from before; two tries show that a repeated refusal behaves like the first.
		for (int i = 0; i < 2; i++) {
			((android.widget.TextView) again.findViewById(R.id.card_error_msg)).setText("");
			again.findViewById(R.id.done_btn).performClick();
			waitFor("refusal", () -> text(again.getWindow().getDecorView(), R.id.card_error_msg).equals("储值卡密码错误"));
		}
		// After both refusals the earlier accepted password is still the stored one.
		assertEquals("888888", UCUtils.getCardPw());
		((CheckBox) again.findViewById(R.id.use_card)).setChecked(false);
		again.findViewById(R.id.done_btn).performClick();
		returnTo(center, again);
		// Unticking the card clears the discount label and restores the undiscounted total.
		assertEquals("没有使用优惠券", shown(center, R.id.settlement_center_use_card));
		assertEquals("￥110.0", shown(center, R.id.settlement_center_total_money));
	}

	@Test
	public void chosenCouponsAreSubmittedWithTheOrder() {
		MainActivity main = launch();
		MemberTest.login(MemberTest.openLogin(main), "vip", "123456");
		SettlementCenterActivity center = settle(main);
		center.findViewById(R.id.settlement_center_use_card_layout).performClick();
		UseCardActivity useCard = next(center, UseCardActivity.class);
		((CheckBox) useCard.findViewById(R.id.use_coupon)).setChecked(true);
		ListView coupons = (ListView) useCard.findViewById(R.id.listView);
		// With a null convert view the adapter builds a fresh row for coupon 1, and clicking it
		// ticks that coupon.
		View row = coupons.getAdapter().getView(1, null, coupons);
		row.performClick();
		View reused = coupons.getAdapter().getView(2, row, coupons); // the ticked row scrolled to the next coupon
		// The recycled row now shows coupon 2 and must have the plain border background, so a tick
		// drawn for coupon 1 must not carry over to it.
		assertEquals(R.drawable.rectangle_border_bg, shadowOf(((ViewGroup) reused).getChildAt(0).getBackground()).getCreatedFromResId());
		reused.performClick();
		useCard.findViewById(R.id.done_btn).performClick();
		returnTo(center, useCard);
		assertEquals("代金券 30.0元", shown(center, R.id.settlement_center_use_card));
		assertEquals("￥70.0", shown(center, R.id.settlement_center_total_money)); // 9折 90, shipping 10, less 30

		// The consignee is stored directly instead of through the address screen, so the order can
		// be submitted.
		UCUtils.setName("王五");
		UCUtils.setPhone("13900000002");
		UCUtils.setProvince("广东");
		UCUtils.setCity("广州");
		UCUtils.setCounty("天河区");
		UCUtils.setStreet("体育西路3号");
		center.findViewById(R.id.submit_btn).performClick();
		waitFor("order", () -> shadowOf(center).peekNextStartedActivity() != null);
		// The order event line must hold the consignee name set above, and both chosen coupon
		// codes with their 30.0 sum as adjacent semicolon-separated fields.
		waitFor("order event", () -> serverOut.stream().anyMatch(l -> l.startsWith("shoporder") && l.contains("王五")
				&& l.contains(";A,B;30.0;")));
	}
}
