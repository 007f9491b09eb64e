/*
 * Builds the order-confirmation screen: it lists the cart, shows the totals and the consignee,
 * coupon, payment, delivery and remark choices, and submits the order. Cart items come from a
 * getAllShopcart request started in onStart. The priced figures (amount due, shipping, coupon
 * value) come from a ShopcartFavorResponse, first taken from the launch extras or saved state and
 * later replaced by results from the sub-screens. Each sub-screen opens for a result with the
 * cart's sale-price total, stores its choice through UCUtils and may return fresh pricing, so
 * onActivityResult redraws both kinds of field.
 */
package com.dorvino.juse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.adapter.ShopcartListAdapter;
import com.dorvino.juse.domain.ShopcartItem;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.domain.response.ShopcartSyncResponse;
import com.dorvino.juse.domain.response.SubmitOrderResponse;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.cache.ImageFetcher;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

public class SettlementCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private View backBtn;
	private View submitBtn;
	/**
	 * Cart contents from the server, null until the first load succeeds. It gates the reload in
	 * onStart and the priced sub-screens in onClick, and it is not saved in onSaveInstanceState,
	 * so a recreated activity fetches the cart again.
	 */
	private ShopcartSyncResponse shopcartSyncResponse;
	private ListView listView;
	private ShopcartListAdapter shopcartListAdapter;
	/**
	 * Latest server pricing for the order with the current options; it is what submitOrder sends
	 * and the only field this screen saves across recreation.
	 */
	private ShopcartFavorResponse shopcartFavorResponse;

	/**
	 * These fields live in the list header and footer, not the content view, and are filled by
	 * Injector.inject in onCreate.
	 */
	@From(R.id.settlement_center_total_mprice)
	private TextView totalMpriceText;
	@From(R.id.settlement_center_total_count)
	private TextView totalCountText;
	@From(R.id.settlement_center_discount_money)
	private TextView discountMoneyText;
	@From(R.id.settlement_center_total_money)
	private TextView totalMoneyText;
	@From(R.id.settlement_center_top_total_price)
	private TextView topTotalPriceText;
	@From(R.id.settlement_center_shipping_money)
	private TextView shippingMoneyText;

	@From(R.id.settlement_center_consignee_info_layout)
	private View consigneeInfoLayout;
	@From(R.id.settlement_center_consignee_info)
	private TextView consigneeInfoText;
	@From(R.id.settlement_center_use_card_layout)
	private View useCardLayout;
	@From(R.id.settlement_center_use_card)
	private TextView useCardText;
	@From(R.id.settlement_center_pay_mode_layout)
	private View payModeLayout;
	@From(R.id.settlement_center_pay_mode)
	private TextView payModeText;
	@From(R.id.settlement_center_remark_layout)
	private View remarkLayout;
	@From(R.id.settlement_center_remark)
	private TextView remarkText;
	@From(R.id.settlement_center_post_mode_layout)
	private View postModeLayout;
	@From(R.id.settlement_center_post_mode)
	private TextView postModeText;

	// 收货人信息
	private static final int REQUEST_CONSIGNEE_INFO = 1;
	// 使用优惠券
	private static final int REQUEST_USE_CARD = 2;
	// 选择支付方式
	private static final int REQUEST_PAY_MODE = 3;
	// 选择送货方式
	private static final int REQUEST_POST_MODE = 4;
	// 备注
	private static final int REQUEST_REMARK = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlement_center);
		ImageFetcher imageFetcher = initImageFetcher("shopcartListAdapter",
				(int) QConvert.DipToPixel(150), (int) QConvert.DipToPixel(150),
				R.drawable.photo);
		shopcartListAdapter = new ShopcartListAdapter(this, this, imageFetcher,
				true);
		backBtn = findViewById(R.id.title_back_btn);
		submitBtn = findViewById(R.id.submit_btn);
		listView = (ListView) findViewById(R.id.listView);

		// Header and footer are inflated without a parent and attached to the list, and
		// addHeaderView runs before setAdapter, which older platform versions require.
		View header = LayoutInflater.from(this).inflate(
				R.layout.settlement_center_listview_header, null);
		listView.addHeaderView(header, null, false);
		// Binds the @From fields to views inside this header; it must run before the listeners
		// below touch consigneeInfoLayout and the other injected views, which are null until then.
		Injector.inject(this, header);
		View footer = LayoutInflater.from(this).inflate(
				R.layout.settlement_center_listview_footer, null);
		listView.addFooterView(footer);
		Injector.inject(this, footer);

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(shopcartListAdapter);

		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		consigneeInfoLayout.setOnClickListener(this);
		useCardLayout.setOnClickListener(this);
		payModeLayout.setOnClickListener(this);
		postModeLayout.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);

		// A saved state wins over the launch extras, so pricing chosen on sub-screens survives
		// recreation.
		Bundle bundle;
		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}
		if (bundle != null) {
			this.shopcartFavorResponse = (ShopcartFavorResponse) bundle
					.getSerializable("shopcartFavorResponse");
		}

		// Without pricing, the server-derived texts keep their layout defaults, while the locally
		// stored choices are still shown.
		if (shopcartFavorResponse != null) {
			updateData();
		}
		updateLocalData();
	}

	/**
	 * Fills the money texts from shopcartFavorResponse, so it may only be called when that field
	 * is non-null. The coupon line follows the card type stored in UCUtils: the stored-value and
	 * coupon types need a logged-in cookie or show the not-filled label, the card type shows its
	 * amount regardless of login, and any other type shows that no coupon is used.
	 */
	private void updateData() {
		totalMoneyText.setText("￥" + shopcartFavorResponse.totalMoney);
		topTotalPriceText.setText("您共需为订单支付￥"
				+ shopcartFavorResponse.totalMoney);
		shippingMoneyText.setText("￥" + shopcartFavorResponse.shippingMoney);
		LoginResponse loginResponse = UCUtils.getCookie();
		int cardType = UCUtils.getCardType();
		// 使用优惠券
		switch (cardType) {
		case UCUtils.CARD_TYPE_USE_MONEY:
			if (loginResponse != null) {
				useCardText.setText("使用码内 " + shopcartFavorResponse.useMoney
						+ "个");
			} else {
				useCardText.setText("未填写");
			}

			break;
		case UCUtils.CARD_TYPE_USE_CARD:
			useCardText.setText("优惠券 " + shopcartFavorResponse.cardMoney + "元");
			break;
		case UCUtils.CARD_TYPE_USE_COUPON:
			if (loginResponse != null) {
				useCardText.setText("代金券 " + shopcartFavorResponse.couponMoney
						+ "元");
			} else {
				useCardText.setText("未填写");
			}

			break;
		default:
			useCardText.setText("没有使用优惠券");
			break;
		}
	}

	/**
	 * Redraws fields held only locally in UCUtils, so it needs no server response and runs after
	 * every sub-screen result.
	 */
	private void updateLocalData() {
		// 收货人信息
		String name = UCUtils.getName();
		String phone = UCUtils.getPhone();
		String province = UCUtils.getProvince();
		String city = UCUtils.getCity();
		String county = UCUtils.getCounty();
		String detail = UCUtils.getStreet();
		// The placeholder appears only when all six address parts are empty; if any one is set,
		// the full block is built.
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(county) && TextUtils.isEmpty(detail)) {
			consigneeInfoText.setText("未填写");
		} else {
			consigneeInfoText.setText("收货人姓名: " + UCUtils.getName() + "\n"
					+ "联系方式: " + UCUtils.getPhone() + "\n"
					+ "地址: " + UCUtils.getProvince() + UCUtils.getCity()
					+ UCUtils.getCounty() + UCUtils.getStreet());
		}

		// 付款方式
		String payMode = UCUtils.getPayMode();
		payModeText.setText(payMode);
		// 备注
		String remark = UCUtils.getRemark();
		if (TextUtils.isEmpty(remark)) {
			remark = "未填写";
		}
		remarkText.setText(remark);
		// 送货方式
		String postMode = UCUtils.getPostMode();
		postModeText.setText(postMode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The guard keeps a return from a sub-screen from reloading the cart; only the first
		// start, or a start after recreation, requests it.
		if (shopcartSyncResponse == null) {
			startRequest(true, new NetworkCallback() {

				@Override
				public void onRequest(MainService mainService) {
					mainService.getAllShopcartItem();
				}
			});
		}

	}

	/**
	 * All known request codes are handled alike: the pricing is replaced only when the sub-screen
	 * returned one. For example, UseCardActivity finishing without a change returns an empty
	 * Intent, so only the local fields are redrawn. Cancelled results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ShopcartFavorResponse shopcartFavorResponse = null;
			if (data != null && data.hasExtra("shopcartFavorResponse")) {
				shopcartFavorResponse = (ShopcartFavorResponse) data
						.getSerializableExtra("shopcartFavorResponse");
			}

			switch (requestCode) {
			case REQUEST_CONSIGNEE_INFO:
			case REQUEST_USE_CARD:
			case REQUEST_PAY_MODE:
			case REQUEST_POST_MODE:
			case REQUEST_REMARK:
				if (shopcartFavorResponse != null) {
					this.shopcartFavorResponse = shopcartFavorResponse;
					updateData();
				}
				updateLocalData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The three totals walk productList, multiplying per-unit values by quantity, and need
	 * shopcartSyncResponse loaded. Example: one line with mprice 100, price 80 and num 2 gives
	 * totalMprice 200, totalPrice 160 and a count of 2.
	 */
	private int getTotalMprice() {
		int totalMprice = 0;
		for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
			totalMprice += shopcartItem.mprice * shopcartItem.num;
		}
		return totalMprice;
	}

	private int getTotalPrice() {
		int totalPrice = 0;
		for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
			totalPrice += shopcartItem.price * shopcartItem.num;
		}
		return totalPrice;
	}

	private int getTotalNum() {
		int totalNum = 0;
		for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
			totalNum += shopcartItem.num;
		}
		return totalNum;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("shopcartFavorResponse",
				shopcartFavorResponse);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Static so any NetworkRequester, such as UseCardActivity, can re-price the order. It reads
	 * region, pay mode and post mode from UCUtils, plus only the credentials matching the stored
	 * card type, leaving the others null; stored value and coupons are sent only when logged in.
	 */
	public static void refreshData(final NetworkRequester activity,
			final int totalPrice, final Serializable... exts) {
		activity.startRequest(true, new NetworkCallback() {

			@Override
			public void onRequest(MainService mainService) {
				String province = UCUtils.getProvince();
				String city = UCUtils.getCity();
				String county = UCUtils.getCounty();
				String payMode = UCUtils.getPayMode();
				String postMode = UCUtils.getPostMode();
				String cardNum = null;
				String cardPw = null;
				String couponCode = null;
				String useMoney = null;
				int cardType = UCUtils.getCardType();
				switch (cardType) {
				case UCUtils.CARD_TYPE_USE_MONEY:
					LoginResponse loginResponse = UCUtils.getCookie();
					if (loginResponse != null) {
						useMoney = UCUtils.getUseMoney() + "";
					}
					break;
				case UCUtils.CARD_TYPE_USE_CARD:
					cardNum = UCUtils.getCardCode();
					cardPw = UCUtils.getCardPw();
					break;
				case UCUtils.CARD_TYPE_USE_COUPON:
					loginResponse = UCUtils.getCookie();
					if (loginResponse != null) {
						couponCode = UCUtils.getCouponCode();
					}
					break;
				default:
					break;
				}

				// Only the first extra is forwarded to shopcartFavor as ext; any further ones are
				// ignored.
				Serializable ext = null;
				if (exts != null && exts.length > 0) {
					ext = exts[0];
				}

				mainService
						.shopcartFavor(province, city, county, totalPrice + "",
								payMode, postMode, cardNum, cardPw, couponCode,
								useMoney, ext);
			}
		});
	}

	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		// The cart reply is recognised by its requestApi name and the submit reply by its type;
		// any other response is ignored here.
		if ("getAllShopcart".equals(response.requestApi)) {
			shopcartSyncResponse = (ShopcartSyncResponse) response;
			final int totalMprice = getTotalMprice();
			final int totalPrice = getTotalPrice();
			shopcartListAdapter.setData(shopcartSyncResponse.productList);
			totalCountText.setText(getTotalNum() + "件");
			totalMpriceText.setText("￥" + totalMprice);
			// Discount is list price minus sale price, e.g. ￥200 − ￥160 shows ￥40.
			discountMoneyText.setText("￥" + (totalMprice - totalPrice));
		} else if (response instanceof SubmitOrderResponse) {
			SubmitOrderResponse submitOrderResponse = (SubmitOrderResponse) response;
			if (submitOrderResponse.data != null) {
				// Card type 0 falls into the no-coupon branches of updateData and refreshData, so
				// the next order starts without one.
				UCUtils.setCardType(0);
				Bundle bundle = new Bundle();
				bundle.putSerializable("submitOrderResponse",
						submitOrderResponse);
				qStartActivity(PayResultActivity.class, bundle);
				finish();
			} else {
				showAlertDialog(getString(R.string.notice_title), "订单提交失败");
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.equals(backBtn)) {
			finish();
		} else if (v.equals(submitBtn)) { // 提交订单
			// UCUtils decides whether the stored choices are complete; the request sends whatever
			// pricing this screen currently holds.
			boolean isSubmit = UCUtils.checkSubmitParam();
			if (isSubmit) {
				startRequest(true, new NetworkCallback() {

					@Override
					public void onRequest(MainService mainService) {
						mainService.submitOrder(shopcartFavorResponse);
					}
				});
			} else {
				showAlertDialog(getString(R.string.notice_title), "请填写完整信息");
			}
		} else if (shopcartSyncResponse == null && !v.equals(remarkLayout)) {
			// The cart is still loading or its request failed: without its total the priced
			// sub-screens can't open, so the tap is ignored.
		} else if (v.equals(consigneeInfoLayout)) {
			Bundle bundle = new Bundle();
			// Sub-screens get the sale-price total, which they pass to refreshData.
			bundle.putInt("totalPrice", getTotalPrice());
			qStartActivityForResult(ConsigneeInfoActivity.class, bundle,
					REQUEST_CONSIGNEE_INFO);
		} else if (v.equals(useCardLayout)) {
			Bundle bundle = new Bundle();
			bundle.putInt("totalPrice", getTotalPrice());
			qStartActivityForResult(UseCardActivity.class, bundle,
					REQUEST_USE_CARD);
		} else if (v.equals(payModeLayout)) {
			Bundle bundle = new Bundle();
			bundle.putInt("totalPrice", getTotalPrice());
			qStartActivityForResult(PayModeActivity.class, bundle,
					REQUEST_PAY_MODE);
		} else if (v.equals(postModeLayout)) {
			Bundle bundle = new Bundle();
			bundle.putInt("totalPrice", getTotalPrice());
			qStartActivityForResult(PostModeActivity.class, bundle,
					REQUEST_POST_MODE);
		} else if (v.equals(remarkLayout)) {
			// The remark screen needs no price, which is why it stays reachable before the cart
			// has loaded.
			qStartActivityForResult(RemarkActivity.class, null, REQUEST_REMARK);
		}
	}
}
