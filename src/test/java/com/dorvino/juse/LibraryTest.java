/*
 * Checks helper calls whose results follow rules: rectangle grids, shuffling, declaration text,
 * JSON building, response parsing and form validation. Each test calls the helper directly, with
 * no screen involved.
 */
package com.dorvino.juse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.dorvino.android.utils.JSONDataBuilder;
import com.dorvino.android.utils.Util;
import com.dorvino.juse.domain.response.GetPictureByProductIdResponse;
import com.dorvino.juse.utils.JsonUtil;
import com.dorvino.juse.utils.TestData;
import com.dorvino.juse.utils.UCUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The library calls that carry rules. */
public class LibraryTest extends AppTest {

	@Test
	public void rectHelpersOffsetByWholeCells() {
		Rect r = new Rect(0, 0, 10, 20);
		// Cell [2][1] of a 10 by 20 rect moves it two widths right and one height down: x becomes
		// 0+20, y becomes 0+20, giving 20,20 to 30,40.
		assertEquals(new Rect(20, 20, 30, 40), Util.getMatrixRect(r, 3, 2)[2][1]);
		// Entry 2 of a vertical list moves two heights down, y 40 to 60. The horizontal list below
		// moves two widths right instead, and a count of zero gives an empty array.
		assertEquals(new Rect(0, 40, 10, 60), Util.getVerticalListRect(r, 3)[2]);
		assertEquals(new Rect(20, 0, 30, 20), Util.getHorizontalListRect(r, 3)[2]);
		assertEquals(0, Util.getHorizontalListRect(r, 0).length);
	}

	@Test
	public void randSortKeepsTheItemsAndReachesEveryOrder() {
		int[] one = { 7 };
		Util.RandSortArray(one);
		assertArrayEquals(new int[] { 7 }, one);
		boolean sawOriginal = false, sawSwapped = false;
		// With two items each order has half a chance under a fair shuffle, so 200 tries miss one
		// of them only with chance about 2 to the power minus 199.
		for (int i = 0; i < 200; i++) {
			int[] pair = { 1, 2 };
			Util.RandSortArray(pair);
			sawOriginal |= Arrays.equals(pair, new int[] { 1, 2 });
			sawSwapped |= Arrays.equals(pair, new int[] { 2, 1 });
		}
		assertTrue(sawOriginal && sawSwapped);
		int[] many = { 1, 2, 3, 4, 5 };
		Util.RandSortArray(many);
		Arrays.sort(many);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, many);
		// each of the six orders of three items comes about as often as the others
		java.util.Map<String, Integer> orders = new java.util.HashMap<>();
		for (int i = 0; i < 60000; i++) {
			int[] three = { 1, 2, 3 };
			Util.RandSortArray(three);
			orders.merge(Arrays.toString(three), 1, Integer::sum);
		}
		assertEquals(6, orders.size());
		for (int count : orders.values())
			assertEquals(10000, count, 600);
	}

	@Test
	public void declareTextEndsEachLineWithBr() {
		assertEquals("本软件由桔色商城提供。<br>使用本软件即表示您同意本声明。<br>", Util.getDeclareText(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void jsonBuilderEscapesAndEmbedsObjects() throws Exception {
		JSONDataBuilder inner = new JSONDataBuilder();
		inner.putData("a", "x\"y\\z\nw");
		JSONDataBuilder outer = new JSONDataBuilder();
		// The inner builder's output goes in as text, yet it must read back below as a nested
		// object, so putData embeds it rather than quoting it.
		outer.putData("inner", inner.toJSONString());
		outer.putData("none", null);
		JSONObject json = new JSONObject(outer.toJSONString());
		assertEquals("x\"y\\z\nw", json.getJSONObject("inner").getString("a"));
		// A null value is written so that it reads back as the text null.
		assertEquals("null", json.getString("none"));
	}

	@Test
	public void parsersReadPictureListsAndTestData() throws Exception {
		GetPictureByProductIdResponse pictures = (GetPictureByProductIdResponse) JsonUtil.parse("getPictureByProductId",
				"{\"imageUrlList\":[\"http://a.example/1.png\",\"http://a.example/2.png\"]}");
		assertEquals(Arrays.asList("http://a.example/1.png", "http://a.example/2.png"), pictures.imageUrlList);
		// The canned test object fetched for login names login as its request API.
		assertEquals("login", TestData.getTestObject("login").requestApi);
	}

	@Test
	public void formChecks() {
		// Passwords of 6 to 16 characters pass. Phone and telephone numbers must be bare digits.
		// An email needs a dotted domain and ASCII text.
		assertFalse(UCUtils.checkPassword("12345"));
		assertTrue(UCUtils.checkPassword("123456"));
		assertTrue(UCUtils.checkPassword("1234567890123456"));
		assertFalse(UCUtils.checkPassword("12345678901234567"));
		assertTrue(UCUtils.checkPhoneNumber("13800000000"));
		assertFalse(UCUtils.checkPhoneNumber("+8613800000000"));
		assertTrue(UCUtils.checkTeleNumber("0101234567"));
		assertFalse(UCUtils.checkTeleNumber("010-1234567"));
		assertTrue(UCUtils.checkEmail("a.b@example.com"));
		assertFalse(UCUtils.checkEmail("ab@example"));
		assertFalse(UCUtils.checkEmail("中文"));
	}
}
