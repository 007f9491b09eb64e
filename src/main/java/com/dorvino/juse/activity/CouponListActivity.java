/*
 * Shows the logged-in member's coupons in a list and closes when the done button is pressed. The
 * coupons come from the LoginResponse cookie that UCUtils holds. Without a cookie no adapter is
 * set and the list stays empty.
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorvino.juse.R;
import com.dorvino.juse.adapter.CouponListAdapter;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

/**
 * 所有优惠券列表
 * 
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener{

	@From(R.id.listView)
	private ListView listView;
	
	@From(R.id.coupon_list_done_btn)
	private View doneBtn;
	
	private CouponListAdapter couponListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		
		Injector.inject(this);
		
		doneBtn.setOnClickListener(this);

		// The divider is cleared before the height is set, because setDivider resets the height.
		// Together the two calls leave 10-pixel gaps between rows.
		listView.setDivider(null);
		listView.setDividerHeight(10);
		
		LoginResponse cookie = UCUtils.getCookie();
		if(cookie != null){
			couponListAdapter = new CouponListAdapter(this);
			couponListAdapter.setData(cookie.memberCoupon);
			listView.setAdapter(couponListAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(doneBtn)){
			finish();
		}
	}
	
}
