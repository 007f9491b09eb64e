/*
 * Shows an about screen whose text is HTML taken from a serialized OtherResponse, and keeps that
 * response in saved state so the text survives recreation. The back button closes the screen.
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.OtherResponse;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@From(R.id.title_back_btn)
	private View backBtn;
	
	@From(R.id.content)
	private TextView infoTextView;
	
	private OtherResponse otherResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Injector.inject(this);
		
		backBtn.setOnClickListener(this);
		
		// On first creation there is no saved state, so the launching intent's extras supply the
		// response under the same "otherResponse" key. If neither source has it, the text view
		// keeps its layout content.
		if(savedInstanceState == null){
			savedInstanceState = getIntent().getExtras();
		}		
		if(savedInstanceState != null){
			otherResponse = (OtherResponse) savedInstanceState.getSerializable("otherResponse");

		}				
		if (otherResponse != null) {
			infoTextView.setText(Html.fromHtml(otherResponse.info));
		}	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("otherResponse", otherResponse);
		super.onSaveInstanceState(outState);
	}



	@Override
	public void onClick(View v) {
		if(v.equals(backBtn)){
			finish();
		}
		
	}
}
