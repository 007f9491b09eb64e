/*
 * Shows one order's details in a ListView: the header and footer carry the order fields and money
 * totals, and the rows come from OrderDetailAdapter over the order's products. The
 * OrderDetailResponse arrives in the intent extras or saved state and is saved again in
 * onSaveInstanceState. The back button returns to OrderListActivity rather than just finishing.
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.adapter.OrderDetailAdapter;
import com.dorvino.juse.domain.Product;
import com.dorvino.juse.domain.response.OrderDetailResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

/**
 * 我的订单详情
 * 
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;

	@From(R.id.order_detail_code)
	private TextView codeText;
	
	@From(R.id.order_detail_username)
	private TextView usernameText;
	
	@From(R.id.order_detail_telephone)
	private TextView telephoneText;
	
	@From(R.id.order_detail_address)
	private TextView addressText;
	
	@From(R.id.order_detail_status)
	private TextView statusText;
	
	@From(R.id.order_detail_post_mode)
	private TextView postModeText;
	
	@From(R.id.order_detail_pay_mode)
	private TextView payModeText;
	
	@From(R.id.order_detail_time)
	private TextView timeText;
	
	@From(R.id.order_detail_remark)
	private TextView remarkText;
	
	@From(R.id.order_detail_pro_money)
	private TextView proMoneyText;
	
	@From(R.id.order_detail_shipping_money)
	private TextView shippingMoneyText;
	
	@From(R.id.order_detail_coupo_money)
	private TextView couponMoneyText;
	
	@From(R.id.order_detail_total_money)
	private TextView totalMoneyText;
	
	@From(R.id.order_detail_total_num)
	private TextView totalNumText;

	private View backBtn;
	
	private OrderDetailAdapter orderDetailAdapter;
	
	private OrderDetailResponse orderDetailResponse;
	
	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		
		// listView and backBtn have no @From, so they are looked up on the content view. The
		// annotated text fields are filled by the two Injector.inject calls, which take the
		// inflated header and footer as roots.
		listView = (ListView) findViewById(R.id.listView);
		backBtn = findViewById(R.id.title_back_btn);
		orderDetailAdapter = new OrderDetailAdapter(this);
		View headerView = LayoutInflater.from(this).inflate(R.layout.order_detail_listview_header, null);
		// Header and footer are added as unselectable (last argument false). They are added before
		// setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView, null, false);
		Injector.inject(this, headerView);
		
		View footerView = LayoutInflater.from(this).inflate(R.layout.order_detail_listview_footer, null);
		listView.addFooterView(footerView, null, false);
		Injector.inject(this, footerView);
		
		listView.setDivider(null);
		// No divider and zero height, so product rows sit flush.
		listView.setDividerHeight(0);
		

		backBtn.setOnClickListener(this);

		Bundle bundle = savedInstanceState;
		if(bundle == null){
			bundle = getIntent().getExtras();
		}
		if(bundle != null){
			orderDetailResponse = (OrderDetailResponse) bundle.getSerializable("orderDetailResponse");
		}
		
		// The fields are filled only when a response was found; otherwise the header and footer
		// keep their layout contents.
		if(orderDetailResponse != null){
			codeText.setText(orderDetailResponse.code);// 订单号
			usernameText.setText(orderDetailResponse.username);
			telephoneText.setText(orderDetailResponse.telephone);
			addressText.setText(orderDetailResponse.address);
			statusText.setText(orderDetailResponse.status);
			postModeText.setText(orderDetailResponse.postMode);
			payModeText.setText(orderDetailResponse.payMode);
			timeText.setText(orderDetailResponse.time);
			remarkText.setText(orderDetailResponse.remark);
			// Money values are shown exactly as the response holds them, with a "￥" prefix and no
			// formatting.
			proMoneyText.setText("￥" + orderDetailResponse.proMoney);
			shippingMoneyText.setText("￥" + orderDetailResponse.shippingMoney);
			couponMoneyText.setText("￥" + orderDetailResponse.couponMoney);
			totalMoneyText.setText("￥" + orderDetailResponse.totalMoney);
			totalNumText.setText(getTotalNum() + "件");
			orderDetailAdapter.setData(orderDetailResponse.productList);
		}
		// The adapter is attached even without a response, so the header and footer still appear
		// around an empty list.
		listView.setAdapter(orderDetailAdapter);
	}
	
	
	/**
	 * Adds up product.num over productList; for example, quantities 2 and 3 give 5, shown as "5件".
	 * It reads orderDetailResponse directly, so onCreate calls it only after its null check.
	 */
	private int getTotalNum(){
		int totalNum = 0;
		for(Product product : orderDetailResponse.productList){
			totalNum += product.num;
		}
		return totalNum;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("orderDetailResponse", orderDetailResponse);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backBtn)){
			qBackToActivity(OrderListActivity.class, null);
		}
		
	}

}
