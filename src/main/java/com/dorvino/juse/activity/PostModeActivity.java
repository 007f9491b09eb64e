/*
 * Lets the user pick one of three delivery modes, shown as three check boxes that behave like a
 * single-choice group. The starting choice comes from the mode stored in UCUtils, and totalPrice
 * comes from the launching intent or from saved state. On done, a changed mode is stored and
 * SettlementCenterActivity.refreshData is called with totalPrice. A ShopcartFavorResponse that
 * later reaches onRequestSuccess is handed back as the result. An unchanged mode returns RESULT_OK
 * at once with an empty intent.
 */
package com.dorvino.juse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

public class PostModeActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {

	@From(R.id.title_back_btn)
	private View backBtn;
	@From(R.id.done_btn)
	private View doneBtn;
	@From(R.id.post_mode_shsm)
	private CheckBox shsmCheckBox;
	@From(R.id.post_mode_yzbg)
	private CheckBox yzbgCheckBox;
	@From(R.id.post_mode_smzt)
	private CheckBox smztCheckBox;
	
	/**
	 * Only carried through to refreshData, and kept across recreation by onSaveInstanceState.
	 */
	private int totalPrice; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_mode);
		Injector.inject(this);
		// 获取存储的bundle
		
		Bundle bundle = null;
		// After recreation the saved bundle holds totalPrice, so it is read there instead of from
		// the original extras; a missing key yields 0.
		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}
		
		String postMode = UCUtils.getPostMode();
		
		if (bundle != null) {
	
			totalPrice = bundle.getInt("totalPrice");
			
		}
		
		// Any stored value other than the two checked strings, including null, falls back to
		// checking shsmCheckBox, so exactly one box starts checked.
		if ("邮政包裹".equals(postMode)) {
			shsmCheckBox.setChecked(false);
			yzbgCheckBox.setChecked(true);
			smztCheckBox.setChecked(false);
		} else if ("上门自提".equals(postMode)) {
			shsmCheckBox.setChecked(false);
			yzbgCheckBox.setChecked(false);
			smztCheckBox.setChecked(true);
		} else {
			shsmCheckBox.setChecked(true);
			yzbgCheckBox.setChecked(false);
			smztCheckBox.setChecked(false);
		}

		// Listeners are attached only after the initial setChecked calls, so setting up the
		// starting state does not run onCheckedChanged.
		backBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		shsmCheckBox.setOnCheckedChangeListener(this);
		yzbgCheckBox.setOnCheckedChangeListener(this);
		smztCheckBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("totalPrice", totalPrice);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(backBtn)) {
			finish();
		} else if (view.equals(doneBtn)) {
			submit();
		}
	}
	
	private void submit() {
		
		// The default string matches the shsm case, which is used when neither of the other two
		// boxes is checked.
		String postMode = "送货上门";
		if (yzbgCheckBox.isChecked()) {
			postMode = "邮政包裹";
		} else if (smztCheckBox.isChecked()) {
			postMode = "上门自提";
		}
		
		
		String localPostMode = UCUtils.getPostMode();
		// Only a changed mode is stored and triggers a refresh; in that branch the activity stays
		// open until onRequestSuccess finishes it.
		if (!postMode.equals(localPostMode)) {
			UCUtils.setPostMode(postMode);
			SettlementCenterActivity.refreshData(this, totalPrice);
		} else {
			Intent data = new Intent();
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		
	}
	
	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		if (response instanceof ShopcartFavorResponse) {
			ShopcartFavorResponse shopcartFavorResponse = (ShopcartFavorResponse)response;
			
			Intent data = new Intent();
			data.putExtra("shopcartFavorResponse", shopcartFavorResponse);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a box clears the other two; those clearing calls re-enter here with isChecked
		// false, but one box is still checked, so nothing is undone. Unchecking the only checked
		// box leaves all three empty, so it is checked again. For example, with yzbg checked,
		// tapping yzbg again gives false, then isCheckedEmpty is true, so yzbg is re-checked.
		if (buttonView.equals(shsmCheckBox)) {
			if (isChecked) {
				yzbgCheckBox.setChecked(false);
				smztCheckBox.setChecked(false);
			} else {
				if (isCheckedEmpty()) {
					buttonView.setChecked(true);
				}
			}
		} else if (buttonView.equals(yzbgCheckBox)) {
			if (isChecked) {
				shsmCheckBox.setChecked(false);
				smztCheckBox.setChecked(false);
			} else {
				if (isCheckedEmpty()) {
					buttonView.setChecked(true);
				}
			}
		} else if (buttonView.equals(smztCheckBox)) {
			if (isChecked) {
				yzbgCheckBox.setChecked(false);
				shsmCheckBox.setChecked(false);
			} else {
				if (isCheckedEmpty()) {
					buttonView.setChecked(true);
				}
			}
		}
	}
	
	private boolean isCheckedEmpty() {
		return !shsmCheckBox.isChecked() && !yzbgCheckBox.isChecked() && !smztCheckBox.isChecked();
	}

}
