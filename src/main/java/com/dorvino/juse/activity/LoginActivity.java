/*
 * Login screen that forwards straight to UsercenterActivity and finishes when UCUtils already
 * holds a login cookie, without building a layout. Otherwise it shows account and password fields
 * and fetches the registration tip text through startRequest, unless the tip arrived in saved
 * state or extras. The login button sends the login request. onRequestSuccess receives both
 * replies and tells them apart by type.
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.GetRegStringResponse;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	@From(R.id.title_back_btn)
	private View backBtn;
	
	@From(R.id.login_btn)
	private View loginBtn;
	
	@From(R.id.register_btn)
	private View registerBtn;
	
	@From(R.id.to_home_btn)
	private View toHomeBtn;
	
	@From(R.id.login_account)
	private EditText accountEditText;
	
	@From(R.id.login_password)
	private EditText passwordEditText;
	
	@From(R.id.reg_tip)
	private TextView registerTipText;
	
	private GetRegStringResponse getRegStringResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginResponse cookie = UCUtils.getCookie();
		// With a cookie the screen never sets a layout or injects its views. It only hands the
		// cookie on as "loginResponse" and closes.
		if(cookie != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("loginResponse", cookie);
			qStartActivity(UsercenterActivity.class, bundle);
			finish();
		}else{
			setContentView(R.layout.login);
			
			Injector.inject(this);
			
			backBtn.setOnClickListener(this);
			loginBtn.setOnClickListener(this);
			toHomeBtn.setOnClickListener(this);
			registerBtn.setOnClickListener(this);
			
			Bundle bundle = savedInstanceState;
			if(bundle == null){
				bundle = getIntent().getExtras();
			}
			if(bundle != null){
				getRegStringResponse = (GetRegStringResponse) bundle.getSerializable("getRegStringResponse");
			}
			// The tip is requested only when none was restored. This request passes false, while
			// the login request passes true.
			if(getRegStringResponse == null){
				startRequest(false, new NetworkCallback() {
					@Override
					public void onRequest(MainService mainService) {
						mainService.getRegString();
					}
				});
			}else{
				registerTipText.setText(getRegStringResponse.content);
			}
		}
	}
	
	/**
	 * A successful LoginResponse goes to the user center under the same "loginResponse" key used
	 * for a stored cookie. A failed one shows its data field as the alert message. A
	 * GetRegStringResponse is kept and its content shown as the register tip.
	 */
	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		if(response instanceof LoginResponse){
			if(((LoginResponse) response).isSuccess){
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginResponse", response);
				qStartActivity(UsercenterActivity.class, bundle);
				finish();
			}else{
				showAlertDialog(getString(R.string.notice_title), ((LoginResponse) response).data);
			}
		}else if(response instanceof GetRegStringResponse){
			getRegStringResponse = (GetRegStringResponse) response;
			registerTipText.setText(getRegStringResponse.content);
		}
	}


	@Override
	public void onClick(View v) {
		if(v.equals(backBtn)){
			finish();
		}else if(v.equals(toHomeBtn)){
			Bundle bundle = new Bundle();
			bundle.putString("toWhere", "recommends");
			qBackToActivity(MainActivity.class, bundle);
		}else if(v.equals(loginBtn)){
			// Both inputs are trimmed, so whitespace-only input counts as empty. The account check
			// runs first, so when both are blank only the account message appears. They are final
			// because the anonymous callback captures them.
			final String account = accountEditText.getText().toString().trim();
			final String pwd = passwordEditText.getText().toString().trim();
			if(TextUtils.isEmpty(account)){
				showAlertDialog(getString(R.string.notice_title), "账号不能为空");
			}else if(TextUtils.isEmpty(pwd)){
				showAlertDialog(getString(R.string.notice_title), "密码不能为空");
			}else{
				startRequest(true, new NetworkCallback() {
					@Override
					public void onRequest(MainService mainService) {
						mainService.login(account, pwd);
					}
				});
			}
		}else if(v.equals(registerBtn)){
			qStartActivity(RegisterActivity.class, null);
		}
	}

}
