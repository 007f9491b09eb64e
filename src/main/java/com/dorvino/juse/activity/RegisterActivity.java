/*
 * Runs a registration form with nickname, email, phone, password and confirmation fields. Each
 * field is checked when it loses focus, and all fields are checked again in a fixed order when
 * register is tapped. Every failure writes a message into the same error TextView, so only the
 * latest one shows, and it stays until another message replaces it. When all checks pass, a
 * request calls MainService.register. onRequestSuccess then finishes on success or shows the
 * server's data text.
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.RegisterResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

public class RegisterActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener {

	@From(R.id.title_back_btn)
	private View backBtn;
	@From(R.id.register_btn)
	private View registerBtn;
	@From(R.id.register_nickname)
	private EditText nicknameEditText;
	@From(R.id.register_email)
	private EditText emailEditText;
	@From(R.id.register_phone)
	private EditText phoneEditText;
	@From(R.id.register_password)
	private EditText passwordEditText;
	@From(R.id.register_repassword)
	private EditText repasswordEditText;
	/**
	 * Despite the name, this is a TextView that shows every validation and server error.
	 */
	@From(R.id.register_error_msg)
	private TextView errorMsgEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		Injector.inject(this);
		
		backBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		
		// Starts the error line empty, since every later path only overwrites it.
		errorMsgEditText.setText("");
		
		emailEditText.setOnFocusChangeListener(this);
		phoneEditText.setOnFocusChangeListener(this);
		nicknameEditText.setOnFocusChangeListener(this);
		passwordEditText.setOnFocusChangeListener(this);
		repasswordEditText.setOnFocusChangeListener(this);
	}

	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		if (response instanceof RegisterResponse) {
			RegisterResponse registerResponse = (RegisterResponse)response;
			
			// On failure the response's data string is shown as the message, so the server
			// supplies the error text.
			boolean isSuccess = registerResponse.isSuccess;
			String data = registerResponse.data;
			if (isSuccess) {
				finish();
			} else {
				errorMsgEditText.setText(data);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(backBtn)) {
			finish();
		} else if (v.equals(registerBtn)) {
			
			// Values are trimmed before checking and sending, and declared final so the anonymous
			// callback below can capture them.
			final String email = emailEditText.getText().toString().trim();
			final String nickname = nicknameEditText.getText().toString().trim();
			final String password = passwordEditText.getText().toString().trim();
			final String repassword = repasswordEditText.getText().toString().trim();
			final String phone = phoneEditText.getText().toString().trim();
			
			// Only the first failing check is reported, in this order: email, phone, nickname,
			// password, confirmation, match. The match is tested only after both passwords pass
			// checkPassword.
			if (!UCUtils.checkEmail(email)) {
				errorMsgEditText.setText("邮箱输入有误");
			} else if (!UCUtils.checkPhoneNumber(phone)) {
				errorMsgEditText.setText("电话输入有误");
			} else if (TextUtils.isEmpty(nickname)) {
				errorMsgEditText.setText("昵称不能为空");
			} else if (!UCUtils.checkPassword(password)) {
				errorMsgEditText.setText("密码输入有误");
			} else if (!UCUtils.checkPassword(repassword)) {
				errorMsgEditText.setText("确认密码输入有误");
			} else if (!repassword.equals(password)) {
				errorMsgEditText.setText("密码和确认密码输入不一致");
			} else {
				startRequest(true, new NetworkCallback() {
					@Override
					public void onRequest(MainService mainService) {
						// The argument order here is nickname, phone, email, password,
						// confirmation, which differs from the order in which the fields are
						// validated.
						mainService.register(nickname, phone, email, password, repassword);
					}
				});
			}
			
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validation runs only when a field loses focus, and only that field is checked; a field
		// that is valid now does not clear an earlier message.
		if (!hasFocus) {
			if (v.equals(emailEditText)) {
				if (!UCUtils.checkEmail(emailEditText.getText().toString().trim())) {
					errorMsgEditText.setText("邮箱输入有误");
				} 
			} else if (v.equals(phoneEditText)) {
				if (!UCUtils.checkPhoneNumber(phoneEditText.getText().toString().trim())) {
					errorMsgEditText.setText("电话输入有误");
				} 
			} else if (v.equals(nicknameEditText)) {
				if (TextUtils.isEmpty(nicknameEditText.getText().toString().trim())) {
					errorMsgEditText.setText("昵称不能为空");
				}
			} else if (v.equals(passwordEditText)) {
				if (!UCUtils.checkPassword(passwordEditText.getText().toString().trim())) {
					errorMsgEditText.setText("密码输入有误");
				}
			} else if (v.equals(repasswordEditText)) {
				if (!UCUtils.checkPassword(repasswordEditText.getText().toString().trim())) {
					errorMsgEditText.setText("确认密码输入有误");
				} else  if (!repasswordEditText.getText().toString().trim().equals(passwordEditText.getText().toString().trim())) {
					errorMsgEditText.setText("密码和确认密码输入不一致");
				}
			}
		}
	}
	
}
