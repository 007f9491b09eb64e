/*
 * Exercises member flows against the server: the login form's checks, registration with local and
 * server refusals, and the user center's coupons, help, about and order list. It also covers the
 * cart sync across logout and login. The static helpers are shared. openLogin reaches the login
 * screen from the current page, login fills and submits it and returns the user center, and
 * newMember registers a fresh account by a direct HTTP post. CheckoutRulesTest uses openLogin and
 * login too. Tests that add accounts derive nicknames and phones from the clock so each run gets
 * new ones.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvino.juse.activity.AboutActivity;
import com.dorvino.juse.activity.CouponListActivity;
import com.dorvino.juse.activity.HelpActivity;
import com.dorvino.juse.activity.LoginActivity;
import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.activity.OrderDetailActivity;
import com.dorvino.juse.activity.OrderListActivity;
import com.dorvino.juse.activity.RegisterActivity;
import com.dorvino.juse.activity.SettlementCenterActivity;
import com.dorvino.juse.activity.UsercenterActivity;
import com.dorvino.juse.dao.ShopcartDao;
import com.dorvino.juse.utils.HttpUtil;
import com.dorvino.juse.utils.MD5Util;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login, registration, the user center with its orders, and the cart sync. */
public class MemberTest extends AppTest {

	/**
	 * Message text of the newest alert dialog, which is how the login form reports each refusal.
	 */
	static String lastAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static LoginActivity openLogin(MainActivity main) {
		page().findViewById(R.id.my).performClick();
		final LoginActivity login = next(main, LoginActivity.class);
		// Waiting for the registration tip makes sure the login screen has finished setting up
		// before the helper returns it.
		waitFor("registration tip", () -> text(login.getWindow().getDecorView(), R.id.reg_tip).startsWith("注册会员"));
		return login;
	}

	static UsercenterActivity login(LoginActivity login, String account, String password) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn).performClick();
		// The wait ends as soon as any screen is started, and next then checks that it is the user
		// center.
		waitFor("user center", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, UsercenterActivity.class);
	}

	@Test
	public void loginChecksThenOpensUserCenterAndLogsOut() {
		MainActivity main = launch();
		LoginActivity login = openLogin(main);
		// A press with a field empty is refused by a local alert at once; the wrong password needs
		// a server round trip, hence the wait.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("账号不能为空", lastAlert());
		type(login, R.id.login_account, "juse");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", lastAlert());
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("refusal", () -> "密码错误".equals(lastAlert()));

		// The phone number works as the account and brings up the same member, whose nickname
		// appears in the welcome line.
		UsercenterActivity center = login(login, "13800000000", "123456");
		assertEquals("欢迎你,juse会员", text(center.getWindow().getDecorView(), R.id.usercenter_welcome));
		assertEquals("银牌会员", text(center.getWindow().getDecorView(), R.id.usercenter_member_level));
		assertEquals("9.5折", text(center.getWindow().getDecorView(), R.id.usercenter_member_discount));

		// a stored login goes straight to the user center
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(UsercenterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		center.findViewById(R.id.logout_btn).performClick();
		// Logging out finishes the user center and opens the login screen again.
		assertTrue(center.isFinishing());
		next(center, LoginActivity.class);
	}

	@Test
	public void registerChecksRefusalsThenLogsIn() {
		MainActivity main = launch();
		LoginActivity login = openLogin(main);
		login.findViewById(R.id.register_btn).performClick();
		final RegisterActivity register = next(login, RegisterActivity.class);
		// Up to eight digits from the clock make the email, nickname and phone unique for this
		// run.
		String id = String.valueOf(System.nanoTime() % 100000000L);
		type(register, R.id.register_email, "bad-email");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("邮箱输入有误", text(register.getWindow().getDecorView(), R.id.register_error_msg));
		type(register, R.id.register_email, "u" + id + "@example.com");
		type(register, R.id.register_phone, "13800000000"); // the seed member's phone
		type(register, R.id.register_nickname, "u" + id);
		type(register, R.id.register_password, "secret1");
		type(register, R.id.register_repassword, "secret2");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("密码和确认密码输入不一致", text(register.getWindow().getDecorView(), R.id.register_error_msg));
		type(register, R.id.register_repassword, "secret1");
		register.findViewById(R.id.register_btn).performClick();
		// Only the server knows this phone is taken, so this refusal is waited for.
		waitFor("server refusal", () -> text(register.getWindow().getDecorView(), R.id.register_error_msg).equals("该手机号已被注册"));
		// The id is padded to eight digits after 139 to make an 11-digit phone; for example, id
		// 4567 gives 139 followed by 00004567.
		type(register, R.id.register_phone, "139" + String.format("%08d", Long.parseLong(id)));
		register.findViewById(R.id.register_btn).performClick();
		// A successful registration finishes the register screen, leaving the login screen that is
		// used next.
		waitFor("registered", register::isFinishing);

		UsercenterActivity center = login(login, "u" + id, "secret1");
		assertEquals("欢迎你,u" + id + "会员", text(center.getWindow().getDecorView(), R.id.usercenter_welcome));
	}

	@Test
	public void userCenterOrdersCouponsHelpAbout() {
		MainActivity main = launch();
		UsercenterActivity center = login(openLogin(main), "juse", "123456");
		assertEquals("2张", text(center.getWindow().getDecorView(), R.id.usercenter_coupon_count));

		center.findViewById(R.id.usercenter_mycoupon).performClick();
		CouponListActivity coupons = next(center, CouponListActivity.class);
		assertEquals(2, ((ListView) coupons.findViewById(R.id.listView)).getAdapter().getCount());

		center.findViewById(R.id.usercenter_help).performClick();
		center.findViewById(R.id.usercenter_help).performClick(); // a double tap: two requests, two progress dialogs
		waitFor("help", () -> shadowOf(center).peekNextStartedActivity() != null);
		HelpActivity help = next(center, HelpActivity.class);
		assertTrue(text(help.getWindow().getDecorView(), R.id.content).startsWith("购物帮助"));
		waitFor("second help", () -> shadowOf(center).peekNextStartedActivity() != null);
		next(center, HelpActivity.class);
		// Each help request shows its own loading dialog; after both screens have opened, none may
		// still be showing.
		assertFalse("a progress dialog is left showing", ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && findText(d.getWindow().getDecorView(), "正在加载…") != null));
		center.findViewById(R.id.usercenter_about).performClick();
		waitFor("about", () -> shadowOf(center).peekNextStartedActivity() != null);
		AboutActivity about = next(center, AboutActivity.class);
		assertTrue(text(about.getWindow().getDecorView(), R.id.content).startsWith("关于桔色"));

		// an order placed now is listed first and opens its detail
		final SettlementCenterActivity settle = settle(main);
		// The consignee is stored directly so the center can submit, and the quoted street checks
		// that the quotes survive to the order detail.
		com.dorvino.juse.utils.UCUtils.setName("李四");
		com.dorvino.juse.utils.UCUtils.setPhone("13900000001");
		com.dorvino.juse.utils.UCUtils.setProvince("河北");
		com.dorvino.juse.utils.UCUtils.setCity("唐山");
		com.dorvino.juse.utils.UCUtils.setCounty("路南区");
		com.dorvino.juse.utils.UCUtils.setStreet("新华道\"2\"号");
		settle.findViewById(R.id.submit_btn).performClick();
		waitFor("order", () -> shadowOf(settle).peekNextStartedActivity() != null);
		// The order code comes from the response the center hands to the result screen.
		String code = ((com.dorvino.juse.domain.response.SubmitOrderResponse) shadowOf(settle).getNextStartedActivity()
				.getSerializableExtra("submitOrderResponse")).data.code;

		center.findViewById(R.id.usercenter_myorder).performClick();
		waitFor("orders", () -> shadowOf(center).peekNextStartedActivity() != null);
		final OrderListActivity orders = next(center, OrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.listView);
		String first = text(list.getAdapter().getView(0, null, list), R.id.order_list_item_code);
		assertEquals(code, first);
		// Clicking a freshly built row opens the detail of that order.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor("detail", () -> shadowOf(orders).peekNextStartedActivity() != null);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		ListView lines = (ListView) detail.findViewById(R.id.listView);
		assertEquals(first, text(lines, R.id.order_detail_code));
		assertEquals("河北唐山路南区新华道\"2\"号", text(lines, R.id.order_detail_address));
		// The goods amount is shown undiscounted; the discount appears only in the total below.
		assertEquals("￥100", text(lines, R.id.order_detail_pro_money));
		assertEquals("￥107.0", text(lines, R.id.order_detail_total_money)); // 9.5折 is 95, plus 12 shipping to 河北
	}

	/** A member of its own, registered straight with the server, so no other test shares its cart. */
	static String newMember() throws Exception {
		// nanoTime mod 10^8, padded to eight digits; the phone is 136 followed by those eight
		// digits, 11 in all.
		String nick = "s" + String.format("%08d", System.nanoTime() % 100000000L);
		String form = "act=register&nickname=" + nick + "&phone=136" + nick.substring(1) + "&email=" + nick
				+ "@example.com&password=123456&repassword=123456&token=" + MD5Util.hexDigest(nick + "YOUR_APP_KEY");
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtil.URL).openConnection();
		// Asking for output turns the connection into a POST that carries the form.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading the body sends the request, and the server's reply must contain success.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("success"));
		return nick;
	}

	@Test
	public void cartFollowsTheServerWhileLoggedIn() throws Exception {
		MainActivity main = launch();
		String member = newMember();
		UsercenterActivity center = login(openLogin(main), member, "123456");
		addFromHome(main, 2); // 衬衫1号, synced as the whole cart
		// The cart syncs while logged in; the wait ends when the local table holds the added item.
		waitFor("synced", () -> new ShopcartDao().getAll().size() == 1);
		center.findViewById(R.id.logout_btn).performClick();
		// Clearing the local table after logout leaves the server's copy as the only place the
		// item is kept.
		new ShopcartDao().writeBySql("delete from product");

		login(next(center, LoginActivity.class), member, "123456"); // the first sync after a login merges the server's cart
		// Only the merge at the next login can have put the item back.
		assertEquals(1, new ShopcartDao().getAll().size());
		assertEquals("衬衫1号", new ShopcartDao().getAll().get(0).name);
	}
}
