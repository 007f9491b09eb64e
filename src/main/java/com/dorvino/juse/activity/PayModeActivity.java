/*
 * Lets the user pick the payment mode with two mutually exclusive check boxes, starting from the
 * mode stored in UCUtils. Both the back button and the back key call submit. submit either stores
 * a changed mode and calls SettlementCenterActivity.refreshData with the carried totalPrice, or
 * returns RESULT_OK unchanged. A ShopcartFavorResponse reaching onRequestSuccess is returned as
 * the result and closes the screen.
 */
package com.dorvino.juse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

/**
 * 选择支付方式
 * 
 */
public class PayModeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	@From(R.id.title_back_btn)
	private View backBtn;
	
	@From(R.id.pay_mode_hdfk)
	private CheckBox hdfkCheckBox;
	
	@From(R.id.pay_mode_ybzf)
	private CheckBox ybzfCheckBox;
	
	@From(R.id.pay_mode_ybzf_view)
	private View ybzfView;
	
	private int totalPrice;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_mode);
		
		Injector.inject(this);
		
		Bundle savedBundle = savedInstanceState;
		if(savedBundle == null){
			savedBundle = getIntent().getExtras();
		}
		
		String payMode = UCUtils.getPayMode();
		if(savedBundle != null){
			// totalPrice is only passed on to refreshData, and it is 0 when the bundle lacks it.
			totalPrice = savedBundle.getInt("totalPrice");
		}
		// Any stored mode other than "货到付款", including none, checks the ybzf box.
		if("货到付款".equals(payMode)){
			hdfkCheckBox.setChecked(true);
			ybzfCheckBox.setChecked(false);
		}else{
			hdfkCheckBox.setChecked(false);
			ybzfCheckBox.setChecked(true);
		}
		
		// Listeners are attached after the initial setChecked calls, so setting the starting state
		// does not trigger onCheckedChanged.
		backBtn.setOnClickListener(this);
		hdfkCheckBox.setOnCheckedChangeListener(this);
		ybzfCheckBox.setOnCheckedChangeListener(this);
		
		ybzfCheckBox.setEnabled(false);
		ybzfView.setEnabled(false);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("totalPrice", totalPrice);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backBtn)){
			submit();
		}
		
	}
	
	/**
	 * The checked box decides the mode string. When that string differs from the stored one, it is
	 * saved and refreshData is called without finishing. When they are equal, the screen ends with
	 * an empty RESULT_OK intent.
	 */
	private void submit(){
		String oldPayMode = "货到付款";
		if(ybzfCheckBox.isChecked()){
			oldPayMode = "易宝支付";
		}
		String payMode = UCUtils.getPayMode();
		if(!oldPayMode.equals(payMode)){
			UCUtils.setPayMode(oldPayMode);
			SettlementCenterActivity.refreshData(this, totalPrice);
		}else{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			submit();
		}else{
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	
	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		if(response instanceof ShopcartFavorResponse){
			ShopcartFavorResponse shopcartFavorResponse = (ShopcartFavorResponse) response;
			Intent intent = new Intent();
	    	intent.putExtra("shopcartFavorResponse", shopcartFavorResponse);
	    	setResult(RESULT_OK, intent);
	    	finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.equals(hdfkCheckBox)){
			if(isChecked){
				ybzfCheckBox.setChecked(false);
			}else{
				if(!ybzfCheckBox.isChecked()){
					buttonView.setChecked(true);
				}
			}
		}else if(buttonView.equals(ybzfCheckBox)){
			if(isChecked){
				hdfkCheckBox.setChecked(false);
			}else{
				if(!hdfkCheckBox.isChecked()){
					buttonView.setChecked(true);
				}
			}
		}
		
	}

}
