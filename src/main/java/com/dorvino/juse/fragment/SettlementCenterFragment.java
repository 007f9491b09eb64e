/*
 * Checkout screen that lists the cart items and shows the order totals, with pickers for
 * consignee, voucher and payment mode. The cart list is fetched in onStart, and its reply, handled
 * in onRequestSuccess, fills the adapter and the count, market total and discount lines. The
 * server-priced totals come from a ShopcartFavorResponse taken from saved state or arguments, and
 * later from picker results. Each picker is started with the cart's sale total; on RESULT_OK,
 * onActivityResult swaps in any new priced response and redraws the local choices stored in
 * UCUtils. The static refreshData builds the pricing request from those same stored choices.
 */
package com.dorvino.juse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.ConsigneeInfoActivity;
import com.dorvino.juse.activity.NetworkRequester;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.activity.PayModeActivity;
import com.dorvino.juse.activity.UseCardActivity;
import com.dorvino.juse.adapter.ShopcartListAdapter;
import com.dorvino.juse.domain.Coupon;
import com.dorvino.juse.domain.ShopcartItem;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.domain.response.ShopcartSyncResponse;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.cache.ImageFetcher;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

/**
 * 结算中心
 */
public class SettlementCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Lives in the root layout rather than in the list header or footer, so onCreateView looks it
	 * up directly instead of through injection.
	 */
	private View backBtn;
	@From(R.id.settlement_center_consignee_info_layout)
	private View consigneeInfoLayout;
	@From(R.id.settlement_center_consignee_info)
	private TextView consigneeInfoText;
	
	@From(R.id.settlement_center_remark_layout)
	private View remarkLayout;
	@From(R.id.settlement_center_remark)
	private TextView remarkText;
	
	@From(R.id.settlement_center_use_card_layout)
	private View useCardLayout;
	@From(R.id.settlement_center_use_card)
	private TextView useCardText;
	
	@From(R.id.settlement_center_pay_mode_layout)
	private View payModeLayout;
	@From(R.id.settlement_center_pay_mode)
	private TextView payModeText;
	
	@From(R.id.settlement_center_post_mode_layout)
	private View postModeLayout;
	@From(R.id.settlement_center_post_mode)
	private TextView postModeText;
	
	/**
	 * Count, market total and discount are set from the cart list; total money, shipping and the
	 * top total come from the priced response in updateData.
	 */
	@From(R.id.settlement_center_total_count)
	private TextView totalCountText;
	@From(R.id.settlement_center_total_mprice)
	private TextView totalMpriceText;
	@From(R.id.settlement_center_discount_money)
	private TextView discountMoneyText;
	@From(R.id.settlement_center_total_money)
	private TextView totalMoneyText;
	@From(R.id.settlement_center_shipping_money)
	private TextView shippingMoneyText;
	@From(R.id.settlement_center_top_total_price)
	private TextView topTotalPriceText;
	private ShopcartListAdapter shopcartListAdapter;
    private ListView listView;
	
	
	/**
	 * Request codes for the three pickers; onActivityResult handles all three the same way.
	 */
	private static final int REQUEST_CONSIGNEE_INFO = 1;
	private static final int REQUEST_USE_CARD = 2;
	private static final int REQUEST_PAY_MODE = 3;
	
	/**
	 * Cart list from the last getAllShopcart reply. It is null until that reply arrives, which
	 * blocks the pickers in onClick and triggers the fetch in onStart. It is not written to the
	 * saved bundle, so it is fetched again after recreation.
	 */
	private ShopcartSyncResponse shopcartSyncResponse;
	/**
	 * Server-priced totals; the only state written to the saved bundle.
	 */
	private ShopcartFavorResponse shopcartFavorResponse;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Thumbnails are sized 150 dp square, converted to pixels for the fetcher.
		ImageFetcher imageFetcher=initImageFetcher("shopcartListAdapter"
				, (int)QConvert.DipToPixel(150.0F)
				, (int)QConvert.DipToPixel(150.0F)
				, R.drawable.photo);
		// Built in onCreate rather than onCreateView, so the same adapter is reused when the view
		// is recreated.
		shopcartListAdapter=new ShopcartListAdapter(getActivity(),this, imageFetcher,true);
	}
	
	
	public void onSaveInstanceState(Bundle outState) {
		// onActivityCreated reads this back under the same key, ahead of the arguments.
		outState.putSerializable("shopcartFavorResponse", shopcartFavorResponse);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView=inflater.inflate(R.layout.settlement_center,container,false);
		backBtn=rootView.findViewById(R.id.title_back_btn);
		listView=(ListView) rootView.findViewById(R.id.listView);
		// Header and footer are inflated and injected separately, so @From fields from both
		// layouts get bound. Both are added here, before onActivityCreated calls setAdapter.
		View listViewHeader=inflater.inflate(R.layout.settlement_center_listview_header,null);
		listView.addHeaderView(listViewHeader);
		Injector.inject(this, listViewHeader);
		
		View listViewFooter=inflater.inflate(R.layout.settlement_center_listview_footer,null);
		listView.addFooterView(listViewFooter);
		Injector.inject(this, listViewFooter);
		
		// A null divider plus zero height removes the separator lines between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setAdapter(shopcartListAdapter);
		
		backBtn.setOnClickListener(this);
		consigneeInfoLayout.setOnClickListener(this);
		useCardLayout.setOnClickListener(this);
		payModeLayout.setOnClickListener(this);
		postModeLayout.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		
		// A saved bundle wins over the arguments, so a response returned by a picker survives
		// recreation instead of reverting to the one the screen was opened with.
		Bundle bundle=savedInstanceState;
		if (savedInstanceState == null) {
			Bundle arguments = getArguments();
			bundle=arguments;
			
		}
		
		if (bundle !=  null) {
			shopcartFavorResponse=(ShopcartFavorResponse) bundle.getSerializable("shopcartFavorResponse");
		}
		
		// If neither source holds a response, the money lines keep their layout text until a
		// picker returns one.
		if (shopcartFavorResponse != null) {
			updateData();
		}
	}
	
	
	
	/**
	 * Writes the three server-priced money lines; callers must make sure shopcartFavorResponse is
	 * non-null first.
	 */
	private void updateData() {
		
		totalMoneyText.setText("￥"+shopcartFavorResponse.totalMoney);
		topTotalPriceText.setText("您共需为订单支付￥"+shopcartFavorResponse.totalMoney);
		shippingMoneyText.setText("￥"+shopcartFavorResponse.shippingMoney);
	}
	
	/**
	 * Redraws the consignee, payment and voucher lines from the choices stored in UCUtils, not
	 * from any response. The voucher line is written only when a login cookie exists.
	 */
	private void updateLocalData() {
		consigneeInfoText.setText("收货人姓名: "+UCUtils.getName()+"\n联系方式: "+UCUtils.getPhone()
				+"\n地址: "+UCUtils.getProvince()+UCUtils.getCity()+UCUtils.getCounty()
				+UCUtils.getStreet());
		
		
		payModeText.setText(UCUtils.getPayMode());
		
		
		//一点通 代金券 使用码
		
		LoginResponse loginResponse=UCUtils.getCookie();
		
		// For stored money the unit count is shown; for a plain card nothing is written here.
		int cardType=UCUtils.getCardType();
		switch (cardType) {
		case UCUtils.CARD_TYPE_USE_MONEY:
			if (loginResponse != null) {
				int useMoney=UCUtils.getUseMoney();
				useCardText.setText("使用码内 "+useMoney+"个");
			}
			break;
		case UCUtils.CARD_TYPE_USE_COUPON:
			if (loginResponse != null) {
				String couponCode=UCUtils.getCouponCode();
				if (!TextUtils.isEmpty(couponCode)){
					double total=0;
					// Example: stored codes "A,B" matching member coupons worth 10 and 5 give a
					// total of 15.0, shown as 代金券 15.0元. A code with no matching coupon adds
					// nothing, and the inner break counts only the first coupon with that card
					// code.
					String[] arr=couponCode.split(",");
					
					for (String cardCodeStr : arr) {
						for (Coupon coupon : loginResponse.memberCoupon) {
							if (coupon.card.equals(cardCodeStr)) {
								total+=coupon.money;
								break;
							}
						}
					}

					useCardText.setText("代金券 "+total+"元");
				}
			}
			break;

		case UCUtils.CARD_TYPE_USE_CARD:
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Fetched only while the cart is unknown, so returning from a picker does not reload the
		// list.
		if (shopcartSyncResponse == null) {
			startRequest(true, new NetworkCallback() {
				
				@Override
				public void onRequest(MainService service) {
					service.getAllShopcartItem();
				}
			});
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			
			// Read before the switch so all three pickers share one path; a missing extra leaves
			// the current totals in place.
			ShopcartFavorResponse shopcartFavorResponse=(ShopcartFavorResponse) data.getSerializableExtra("shopcartFavorResponse");
			switch (requestCode) {
			case REQUEST_CONSIGNEE_INFO:
			case REQUEST_USE_CARD:
			case REQUEST_PAY_MODE:
				
				if (shopcartFavorResponse != null) {
					this.shopcartFavorResponse=shopcartFavorResponse;

					updateData();
				}
				
				// Runs even without a new response, because a picker may have changed only stored
				// choices such as the pay mode.
				updateLocalData();
				
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Sums market price times quantity into an int; for example, two items at mprice 100 give 200.
	 * Requires the cart to be loaded.
	 */
	private int getTotalMprice(){
		int totalMprice=0;
		for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
			totalMprice+=shopcartItem.mprice*shopcartItem.num;
		}
		
		return totalMprice;
	}
	
	/**
	 * Same sum on the sale price; this is the total handed to each picker.
	 */
	private int getTotalPrice(){
		int totalPrice=0;
		for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
			totalPrice+=shopcartItem.price*shopcartItem.num;
		}
		
		return totalPrice;
	}
	
	private int getTotalNum(){
		int num=0;
		for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
			num+=shopcartItem.num;
		}
		return num;
	}
	
	/**
	 * Static, so any NetworkRequester can ask for a priced response; the reply goes to that
	 * requester, not to this fragment.
	 */
	public static void refreshData(final NetworkRequester activity,final int totalPrice) {
		activity.startRequest(true, new NetworkCallback() {
			
			@Override
			public void onRequest(MainService service) {
				String province=UCUtils.getProvince();
				String city=UCUtils.getCity();
				String county=UCUtils.getCounty();
				String payMode=UCUtils.getPayMode();
				String shippingMode=UCUtils.getPostMode();
				
				String cardCode=null;
				String cardPw=null;
				String couponCode=null;
				String userMoney=null;
				// Only the parameter matching the stored card type is filled and the rest stay
				// null. Money and coupon codes are sent only when a login cookie exists, while
				// card code and password are sent regardless.
				int cardType=UCUtils.getCardType();
				switch (cardType) {
				case UCUtils.CARD_TYPE_USE_MONEY:

					LoginResponse loginResponse=UCUtils.getCookie();
					if (loginResponse != null) {
						int useMoney=UCUtils.getUseMoney();
						userMoney=String.valueOf(useMoney);
					}

					break;

				case UCUtils.CARD_TYPE_USE_CARD:
					cardCode=UCUtils.getCardCode();
					cardPw=UCUtils.getCardPw();
					break;
				case UCUtils.CARD_TYPE_USE_COUPON:
					
					LoginResponse lResponse=UCUtils.getCookie();
					if (lResponse != null) {
						couponCode=UCUtils.getCouponCode();
					}
					break;
				default:
					break;
				}
				// The sale total is sent as a decimal string; the last argument is always null
				// here.
				service.shopcartFavor(province, city, county, String.valueOf(totalPrice), payMode, shippingMode, cardCode, cardPw, couponCode,userMoney,null);
			}
		});	
	}
	
	
	@Override
	public void onRequestSuccess(Response response, Serializable ext) {
		// Replies from other APIs are ignored here.
		if ("getAllShopcart".equals(response.requestApi)) {
			shopcartSyncResponse=(ShopcartSyncResponse) response;
			int totalMprice=getTotalMprice();
			int totalPrice=getTotalPrice();
			shopcartListAdapter.setData(shopcartSyncResponse.productList);
			totalCountText.setText(getTotalNum()+"件");
			totalMpriceText.setText("￥"+totalMprice);
			// Discount is market total minus sale total: a market total of 200 and a sale total of
			// 160 show ￥40.
			discountMoneyText.setText("￥"+(totalMprice-totalPrice));
		}
	}

	/**
	 * Each picker receives the current sale total, so the pickers open only once the cart has
	 * loaded.
	 */
	@Override
	public void onClick(View v) {
		
		// Checked before the load guard, so back still works while the cart is loading.
		if (v.equals(backBtn)) {
			back();
			
		}else if (shopcartSyncResponse == null) {
			// The cart is still loading or its request failed, so the tap is ignored.
			
		}else if (v.equals(consigneeInfoLayout)) {
			Bundle bundle=new Bundle();
			bundle.putInt("totalPrice", getTotalPrice());
			qStartActivityForResult(ConsigneeInfoActivity.class,bundle, REQUEST_CONSIGNEE_INFO);
			
		}else if(v.equals(useCardLayout)){
			Bundle bundle=new Bundle();
			bundle.putInt("totalPrice", getTotalPrice());
			qStartActivityForResult(UseCardActivity.class,bundle, REQUEST_USE_CARD);
			
		}else if(v.equals(payModeLayout)){
			Bundle bundle=new Bundle();
			bundle.putInt("totalPrice", getTotalPrice());
			qStartActivityForResult(PayModeActivity.class,bundle, REQUEST_PAY_MODE);
			
		}else if(v.equals(postModeLayout)){
			
		}else if (v.equals(remarkLayout)) {
			
		}
	}
	
}
