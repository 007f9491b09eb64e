/*
 * Displays a product's HTML introduction in a zoomable WebView and adds the product to the
 * shopcart when the add button is pressed. Two ProductResponse objects are kept: one supplies the
 * shown text, the other is sent to addShopcartItem; both come from arguments or saved state and
 * are saved again. When the addShopcart reply arrives, the app jumps to the shopcart root and
 * clears its data.
 */
package com.dorvino.juse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.CompatUtil;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

public class ProductDetailFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener
{

	@From(R.id.add)
	private Button addBtn;
	@From(R.id.webview)
	private WebView introductionWebView;

	/**
	 * 返回
	 */
	@From(R.id.title_back_btn)
	private View backBtn;

	private boolean flag;

	/**
	 * productResponse feeds the WebView; productResponseForShopcart is what the add button sends.
	 */
	private ProductResponse productResponse, productResponseForShopcart;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		outState.putSerializable("productResponse", productResponse);
		outState.putSerializable("productResponseForShopcart", productResponseForShopcart);

		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.product_detail, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Injector.inject(this);

		backBtn.setOnClickListener(this);

		addBtn.setOnClickListener(this);

		Bundle bundle = null;
		// Unlike BrandFragment, arguments win here; saved state is used only when there are none.
		if (this.getArguments() == null)
			bundle = savedInstanceState;
		else
			bundle = this.getArguments();

		if (bundle != null)
		{
			productResponse = (ProductResponse) bundle.getSerializable("productResponse");
			productResponseForShopcart = (ProductResponse) bundle.getSerializable("productResponseForShopcart");
		}

		// Without a productResponse the WebView is left unconfigured and empty.
		if (productResponse != null)
		{
			introductionWebView.getSettings().setUseWideViewPort(true);
			// setLoadWithOverviewMode exists only from API level 7.
			if (CompatUtil.getSDKVersion() >= 7)
				introductionWebView.getSettings().setLoadWithOverviewMode(true);
			// 设置可以支持缩放
			// 设置出现缩放工具
			introductionWebView.getSettings().setSupportZoom(true);
			introductionWebView.getSettings().setBuiltInZoomControls(true);
			// The introduction string is loaded as UTF-8 HTML with no base URL.
			introductionWebView.loadDataWithBaseURL(null, productResponse.introduction, "text/html", "utf-8", null);
			introductionWebView.setOnTouchListener(this);
		}
	}

	@Override
	public void onRequestSuccess(Response resp, Serializable ext)
	{
		super.onRequestSuccess(resp, ext);

		// requestApi tells which call produced the reply; only addShopcart is acted on.
		if ("addShopcart".equals(resp.requestApi))
		{
			goRoot("shopcart", null, true);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(backBtn))
		{
			back();
		}
		else if (v.equals(addBtn))
		{
			startRequest(true, new NetworkCallback()
			{

				@Override
				public void onRequest(MainService mainService)
				{

					mainService.addShopcartItem(productResponseForShopcart);

				}
			});

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (!flag)
		{
			flag = true;
		}
		// Returning false leaves the touch to the WebView for scrolling and zooming.
		return false;
	}

	@Override
	public void onStart()
	{
		// Views exist by now, since onActivityCreated runs before onStart; the WebView is visible
		// only between onStart and onStop.
		introductionWebView.setVisibility(View.VISIBLE);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		introductionWebView.setVisibility(View.GONE);
		super.onStop();
	}

}
