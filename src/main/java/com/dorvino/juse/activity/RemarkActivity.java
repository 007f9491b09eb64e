/*
 * Edits a free-text remark kept in UCUtils. The stored text fills the field on open. Save writes
 * it back and returns RESULT_OK, and back closes without storing anything.
 */
package com.dorvino.juse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dorvino.juse.R;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

public class RemarkActivity extends BaseActivity implements OnClickListener {

	@From(R.id.title_back_btn)
	private View backBtn;
	@From(R.id.save_btn)
	private View saveBtn;
	
	@From(R.id.remark)
	private EditText remarkEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark);
		Injector.inject(this);
		
		String remark = UCUtils.getRemark();
		
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		
		remarkEditText.setText(remark);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(backBtn)) {
			finish();
		} else if (v.equals(saveBtn)) {
			// Stored as typed, without trimming, so empty or space-only text is saved as is.
			String remark = remarkEditText.getText().toString();
			UCUtils.setRemark(remark);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
}
