/*
 * Displays a help text passed in as an OtherResponse, rendering its info field as HTML, and closes
 * on the back button. The response survives recreation through the saved instance state.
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

/**
 * 帮助说明
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{

	@From(R.id.title_back_btn)
	private View backBtn;
	
	@From(R.id.content)
	private TextView infoTextView;
	
	private OtherResponse otherResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		Injector.inject(this);
		
		backBtn.setOnClickListener(this);
		
		// Saved state is read before the launching intent's extras. On first creation
		// savedInstanceState is null, so the extras under the same "otherResponse" key are used.
		Bundle savedInstance = savedInstanceState;
		if(savedInstanceState == null){
			savedInstance = getIntent().getExtras();
		}
		if(savedInstance!= null){
			otherResponse = (OtherResponse) savedInstance.getSerializable("otherResponse");
		}
		if(otherResponse != null){
			infoTextView.setText(Html.fromHtml(otherResponse.info));
		}
	}
	
	
	/**
	 * Stores the response under the key onCreate reads, so a recreated screen can show the text
	 * without the intent.
	 */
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
