/*
 * Lists the user's orders from an OrderListResponse passed in extras or saved state. Tapping an
 * order requests its details for the logged-in user, and the OrderDetailResponse reply opens
 * OrderDetailActivity. The activity is given to OrderListAdapter twice, and onClick treats any
 * view other than the back button as an order item.
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorvino.juse.R;
import com.dorvino.juse.adapter.OrderListAdapter;
import com.dorvino.juse.domain.Order;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.OrderDetailResponse;
import com.dorvino.juse.domain.response.OrderListResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

/**
 * 我的订单列表
 * 
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener{

	@From(R.id.listView)
	private ListView listView;
	

	@From(R.id.title_back_btn)
	private View backBtn;
	
	private OrderListAdapter orderListAdapter;

	private OrderListResponse orderListResponse;
	

	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		// Only detail replies are handled. Each is handed on as "orderDetailResponse", the key
		// OrderDetailActivity reads, and this screen is not finished.
		if(response instanceof OrderDetailResponse){
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderDetailResponse", response);
			qStartActivity(OrderDetailActivity.class, bundle);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		
		Injector.inject(this);

		backBtn.setOnClickListener(this);

		Bundle bundle = savedInstanceState;
		if(bundle == null){
			bundle = getIntent().getExtras();
		}
		if(bundle != null){
			orderListResponse = (OrderListResponse) bundle.getSerializable("orderListResponse");
		}
	
		
		listView.setDivider(null);
		listView.setDividerHeight(10);

		// Without a response no adapter is set and the list stays empty.
		if(orderListResponse != null){
			orderListAdapter = new OrderListAdapter(this, this);
			orderListAdapter.setData(orderListResponse.orderList);
			listView.setAdapter(orderListAdapter);
		}
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("orderListResponse", orderListResponse);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		if(v.equals(backBtn)){
			finish();
		}else{
			// The view's tag must hold the item's Order. The cookie is read only when the request
			// runs; with no cookie, nothing is requested.
			final Order order = (Order) v.getTag();
			startRequest(true, new NetworkCallback() {
				@Override
				public void onRequest(MainService mainService) {
					LoginResponse cookie = UCUtils.getCookie();
					if(cookie != null){
						mainService.orderDetail(cookie.uid,order.code);
					}
				}
			});
		}
	}



}
