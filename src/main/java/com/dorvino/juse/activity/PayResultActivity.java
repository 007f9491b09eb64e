/*
 * Confirmation screen after an order is submitted, showing a fixed HTML tip plus the order code
 * and total from a SubmitOrderResponse. The response comes from saved state or intent extras and
 * is saved again for recreation. The go-shopping button returns to MainActivity with toWhere set
 * to "recommends".
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.SubmitOrderResponse;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

/**
 * 支付成功
 * 
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener{

	@From(R.id.pay_result_warm_tip)
	private TextView warmTipTextView;
	
	@From(R.id.pay_result_time)
	private TextView timeTextView;

	@From(R.id.pay_result_code)
	private TextView codeTextView;
	
	@From(R.id.pay_result_price)
	private TextView priceTextView;
	
	@From(R.id.gono_shopping_btn)
	private View gonoShoppingView;
	
	private SubmitOrderResponse submitOrderResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		Injector.inject(this);
		
		gonoShoppingView.setOnClickListener(this);
		
		Bundle saveBundle = savedInstanceState;
		if(saveBundle == null){
			saveBundle = getIntent().getExtras();
		}
		if(saveBundle != null){
			submitOrderResponse = (SubmitOrderResponse) saveBundle.getSerializable("submitOrderResponse");
		}
		
		
		// The tip is HTML, so its font tags colour the highlighted parts once Html.fromHtml
		// renders it.
		String warmTip = "您可以在<font color=\"#f3802b\">\"我的订单\"</font> 追踪您的订单,或者拨打客服电话<font color=\"#f3802b\">400-000-0000</font> 取消您的订单,系统需要对订单进行预处理,您或许不能查询到提交的订单,请耐心等待";
		warmTipTextView.setText(Html.fromHtml(warmTip));
		
		// Both the response and its data must be present; otherwise the code and price views keep
		// their layout text.
		if(submitOrderResponse != null && submitOrderResponse.data != null){
			codeTextView.setText(submitOrderResponse.data.code);
			// The total is shown as stored, prefixed with "￥".
			priceTextView.setText("￥" + submitOrderResponse.data.totalMoney);
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("submitOrderResponse", submitOrderResponse);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		if(v.equals(gonoShoppingView)){
	    	Bundle bundle = new Bundle();
			bundle.putString("toWhere", "recommends");
			qBackToActivity(MainActivity.class, bundle);
		}
	}

}
