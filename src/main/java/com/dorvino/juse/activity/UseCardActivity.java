/*
 * Lets the user pick one discount for the order: a stored-value amount checked against the
 * member's balance, a card code and password, cash coupons from the logged-in member's list, or
 * none. The three checkboxes act as exclusive choices and toggle their input panels, and the
 * starting state is loaded from UCUtils. On done, the new choice is written to UCUtils and then
 * priced through SettlementCenterActivity.refreshData with the order total from the launch extras.
 * Success returns the new ShopcartFavorResponse, failure restores the previous values, and an
 * unchanged choice finishes without a request.
 */
package com.dorvino.juse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.adapter.CouponListAdapter;
import com.dorvino.juse.domain.Coupon;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 使用优惠券
 */
public class UseCardActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private View backBtn;
	private View doneBtn;
	private ListView listView;

	@From(R.id.use_money_layout)
	private View useMoneyLayout;
	@From(R.id.use_card_content_layout)
	private View useCardContentLayout;
	@From(R.id.use_money_content_layout)
	private View useMoneyContentLayout;
	@From(R.id.use_coupon_content_layout)
	private View useCouponContentLayout;
	@From(R.id.use_coupon_layout)
	private View useCouponLayout;
	@From(R.id.use_money)
	private CheckBox useMoneyCheckBox;
	@From(R.id.use_card)
	private CheckBox useCardCheckBox;
	@From(R.id.use_coupon)
	private CheckBox useCouponCheckBox;
	@From(R.id.card_code)
	private EditText cardCodeText;
	@From(R.id.card_password)
	private EditText cardPasswordText;
	@From(R.id.card_error_msg)
	private TextView cardErrorMsgText;
	@From(R.id.total_money_count)
	private TextView totalMoneyCountText;
	@From(R.id.money_account)
	private EditText moneyCountText;

	private CouponListAdapter couponListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.use_card);
		backBtn = findViewById(R.id.title_back_btn);
		doneBtn = findViewById(R.id.done_btn);
		listView = (ListView) findViewById(R.id.listView);
		backBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		// 初始化headerView
		View header = LayoutInflater.from(this).inflate(
				R.layout.use_card_listview_header, null);
		listView.addHeaderView(header, null, false);
		Injector.inject(this, header);

		// Listeners are set before updateData, so its setChecked calls also show the matching
		// panel through onCheckedChanged.
		useMoneyCheckBox.setOnCheckedChangeListener(this);
		useCardCheckBox.setOnCheckedChangeListener(this);
		useCouponCheckBox.setOnCheckedChangeListener(this);

		listView.setDivider(null);
		LoginResponse loginResponse = UCUtils.getCookie();
		couponListAdapter = new CouponListAdapter(this, true);
		// Signed-out users see only the card option; the stored-value and coupon rows are hidden.
		if (loginResponse != null) {
			couponListAdapter.setData(new ArrayList<Coupon>());
		} else {
			useMoneyLayout.setVisibility(View.GONE);
			useCouponLayout.setVisibility(View.GONE);
		}
		listView.setAdapter(couponListAdapter);
		Bundle bundle;
		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}
		// totalPrice comes from SettlementCenterActivity's bundle or from saved state and is only
		// passed on to refreshData.
		totalPrice = bundle.getInt("totalPrice");
		updateData();
	}

	private int totalPrice;

	// The stored inputs from before the done button, put back when the server refuses the new ones.
	private int oUseMoney;
	private String oCouponCode;
	private String oCardCode;
	private String oCardPw;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("totalPrice", totalPrice);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restores the form from UCUtils. For coupons, each code in the stored comma-separated list
	 * marks the matching Coupon of the cookie's memberCoupon as checked, e.g. "A,B" checks A and
	 * B. The adapter's list holds these same objects, so the marks show when it draws.
	 */
	private void updateData() {
		LoginResponse loginResponse = UCUtils.getCookie();
		int cardType = UCUtils.getCardType();
		switch (cardType) {
		case UCUtils.CARD_TYPE_USE_MONEY:
			useMoneyCheckBox.setChecked(true);
			int useCount = UCUtils.getUseMoney();
			// A stored count of 0 leaves the input empty.
			if (useCount > 0) {
				moneyCountText.setText(useCount + "");
			}

			if (loginResponse != null) {
				totalMoneyCountText.setText(loginResponse.memberMoney + "");
			}
			break;
		case UCUtils.CARD_TYPE_USE_CARD:
			useCardCheckBox.setChecked(true);
			String cardcode = UCUtils.getCardCode();
			if (cardcode != null) {
				cardCodeText.setText(cardcode);
			}
			break;
		case UCUtils.CARD_TYPE_USE_COUPON:
			useCouponCheckBox.setChecked(true);
			if (loginResponse != null && loginResponse.memberCoupon != null
					&& !loginResponse.memberCoupon.isEmpty()) {
				String couponCode = UCUtils.getCouponCode();
				if (!TextUtils.isEmpty(couponCode)) {
					String[] cards = couponCode.split(",");
					for (int i = 0; i < cards.length; i++) {
						for (Coupon coupon : loginResponse.memberCoupon) {
							if (cards[i].equals(coupon.card)) {
								coupon.isChecked = true;
								break;
							}
						}
					}
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backBtn)) {
			finish();
		} else if (v.equals(doneBtn)) {
			// Snapshot of the stored choice before any of it is overwritten; onRequestSuccess
			// writes these back if the server rejects the new one.
			boolean isChange = false;
			int oCardType = UCUtils.getCardType();
			oUseMoney = UCUtils.getUseMoney();
			oCouponCode = UCUtils.getCouponCode();
			oCardCode = UCUtils.getCardCode();
			oCardPw = UCUtils.getCardPw();
			if (useMoneyCheckBox.isChecked()) {
				String moneyCountStr = moneyCountText.getText().toString();
				// Example: empty or "abc" input fails parsing, stays -1 and is rejected with the
				// field cleared; 30 with memberMoney 20 is rejected as too many.
				int moneyCount = -1;
				try {
					moneyCount = Integer.parseInt(moneyCountStr);
				} catch (NumberFormatException nfe) {
					// invalid input keeps -1 and is rejected below
				}
				LoginResponse loginResponse = UCUtils.getCookie();
				if (moneyCount < 0) {
					showAlertDialog(getString(R.string.notice_title), "输入正确的码内数量");
					moneyCountText.setText("");
					return;
				} else if (moneyCount > loginResponse.memberMoney) {
					showAlertDialog(getString(R.string.notice_title), "码内数量不够");
					return;
				} else if (moneyCount != UCUtils.getUseMoney()) {
					isChange = true;
					UCUtils.setUseMoney(moneyCount);
				} else {
					if (UCUtils.CARD_TYPE_USE_MONEY != oCardType) {
						isChange = true;
					}
				}
				// The type is saved before the request. On failure, onRequestSuccess restores the
				// previous type passed as ext, and the previous inputs.
				UCUtils.setCardType(UCUtils.CARD_TYPE_USE_MONEY); // 码内
			} else if (useCouponCheckBox.isChecked()) { // 使用现金券
				LoginResponse loginResponse = UCUtils.getCookie();
				StringBuilder couponCode = new StringBuilder();
				for (Coupon coupon : loginResponse.memberCoupon) {
					if (coupon.isChecked) {
						couponCode.append(coupon.card + ",");
					}
				}
				if (TextUtils.isEmpty(couponCode.toString())) {
					showAlertDialog(getString(R.string.notice_title), "输选择现金券");
					return;
				} else {
					// Drops the trailing comma, e.g. "A,B," becomes "A,B". The codes follow
					// memberCoupon order, and the comparison below is order-sensitive.
					couponCode.deleteCharAt(couponCode.length() - 1);
				}
				if (!couponCode.toString().equals(UCUtils.getCouponCode())) {
					isChange = true;
					UCUtils.setCouponCode(couponCode.toString());
				} else {
					if (UCUtils.CARD_TYPE_USE_COUPON != oCardType) {
						isChange = true;
					}
				}
				UCUtils.setCardType(UCUtils.CARD_TYPE_USE_COUPON);
			} else if (useCardCheckBox.isChecked()) { // 优惠券
				String cardCode = cardCodeText.getText().toString();
				String cardPw = cardPasswordText.getText().toString();
				// Card errors go to the inline message text rather than a dialog.
				if (TextUtils.isEmpty(cardCode)) {
					cardErrorMsgText.setText("请输入优惠券账号");
					return;
				}

				if (TextUtils.isEmpty(cardPw)) {
					cardErrorMsgText.setText("请输入优惠券密码");
					return;
				}

				if (!(cardCode.equals(UCUtils.getCardCode()) && cardPw
						.equals(UCUtils.getCardPw()))) {
					isChange = true;
					UCUtils.setCardCode(cardCode);
					UCUtils.setCardPw(cardPw);
				} else {
					if (UCUtils.CARD_TYPE_USE_CARD != oCardType) {
						isChange = true;
					}
				}
				UCUtils.setCardType(UCUtils.CARD_TYPE_USE_CARD);
			} else {
				// No box checked means type 0, no discount.
				if (0 != oCardType) {
					isChange = true;
				}
				UCUtils.setCardType(0);
			}

			// oCardType is boxed and passed as the extra, which onRequestSuccess reads back as ext
			// to restore the type.
			if (isChange) {
				SettlementCenterActivity.refreshData(this, totalPrice,
						oCardType);
			} else {
				// An empty Intent with RESULT_OK makes SettlementCenterActivity redraw only its
				// local fields.
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		if (response instanceof ShopcartFavorResponse) {
			ShopcartFavorResponse shopcartFavorResponse = (ShopcartFavorResponse) response;
			if (shopcartFavorResponse.isSuccess) {
				Intent data = new Intent();
				data.putExtra("shopcartFavorResponse",
						shopcartFavorResponse);
				setResult(RESULT_OK, data);
				finish();
			} else {
				// Expects ext to be the Integer given to refreshData in onClick.
				int cardType = (Integer) ext;
				UCUtils.setCardType(cardType);
				UCUtils.setUseMoney(oUseMoney);
				UCUtils.setCouponCode(oCouponCode);
				UCUtils.setCardCode(oCardCode);
				UCUtils.setCardPw(oCardPw);
				// The server message goes inline for a card and into a dialog for the other types.
				if (useCardCheckBox.isChecked()) {
					cardErrorMsgText.setText(shopcartFavorResponse.data);
				} else {
					showAlertDialog(getString(R.string.notice_title),
							shopcartFavorResponse.data);
				}
			}
		}
	}

	/**
	 * Keeps the three boxes exclusive: checking one unchecks the others, and those setChecked
	 * calls re-enter this method with isChecked false to hide their panels. Only the coupon choice
	 * fills the list, with a copy of the member's coupons; the other two empty it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(useMoneyCheckBox)) {
			if (isChecked) {
				useCardCheckBox.setChecked(false);
				useCouponCheckBox.setChecked(false);
				useMoneyContentLayout.setVisibility(View.VISIBLE);
				useCardContentLayout.setVisibility(View.GONE);
				useCouponContentLayout.setVisibility(View.GONE);
				couponListAdapter.setData(new ArrayList<Coupon>(0));
			} else {
				useMoneyContentLayout.setVisibility(View.GONE);
			}

		} else if (buttonView.equals(useCardCheckBox)) {
			if (isChecked) {
				useMoneyCheckBox.setChecked(false);
				useCouponCheckBox.setChecked(false);
				useMoneyContentLayout.setVisibility(View.GONE);
				useCardContentLayout.setVisibility(View.VISIBLE);
				useCouponContentLayout.setVisibility(View.GONE);
				couponListAdapter.setData(new ArrayList<Coupon>(0));
			} else {
				useCardContentLayout.setVisibility(View.GONE);
			}

		} else if (buttonView.equals(useCouponCheckBox)) {
			if (isChecked) {
				useMoneyCheckBox.setChecked(false);
				useCardCheckBox.setChecked(false);
				useMoneyContentLayout.setVisibility(View.GONE);
				useCardContentLayout.setVisibility(View.GONE);
				useCouponContentLayout.setVisibility(View.VISIBLE);
				LoginResponse loginResponse = UCUtils.getCookie();
				if (loginResponse != null) {
					couponListAdapter.setData(new ArrayList<Coupon>(
							loginResponse.memberCoupon));
				}
			} else {
				useCouponContentLayout.setVisibility(View.GONE);
			}

		}
	}
}
