/*
 * Lists sale products two per row, with automatic load-more paging. It first shows a response from
 * the arguments or the saved state, and otherwise requests page 1. Each ProductListResponse either
 * becomes the held response or is merged into it. The products are then regrouped into pairs for
 * the adapter, and hasMore is reset by comparing the loaded count with recordcount. onLoad asks
 * for pageIndex+1, and tapping a product requests its details and replaces this fragment with
 * ProductFragment.
 */
package com.dorvino.juse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.LoginActivity;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.adapter.LoadMoreAdapter;
import com.dorvino.juse.adapter.OnLoadMoreListener;
import com.dorvino.juse.adapter.ProductListAdapter;
import com.dorvino.juse.domain.Product;
import com.dorvino.juse.domain.response.ProductListResponse;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.cache.ImageFetcher;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalesFragment extends BaseFragment implements View.OnClickListener , OnLoadMoreListener {
	
	@From(R.id.my)
	private Button myBtn;
	
	@From(R.id.product_listview)
	private ListView productListView;
	private LoadMoreAdapter loadMoreAdapter;
	private ProductListAdapter productListAdapter;
	private ProductListResponse productListResponse;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each cell is half the width left after 18dp, plus 8dp; if 18dp is 54px and 8dp is 24px,
		// a 1080px screen gives (1080-54)/2+24 = 537.
		int size = (int)((dm.widthPixels-QConvert.DipToPixel(18))/2f + QConvert.DipToPixel(8));
		ImageFetcher mImageFetcher = initImageFetcher("productListAdapter", size, size, R.drawable.photo);
		productListAdapter = new ProductListAdapter(getActivity(), mImageFetcher , this , size);
		loadMoreAdapter = new LoadMoreAdapter(getActivity(), productListAdapter);
		// Registers this fragment's onLoad as the adapter's load-more callback.
		loadMoreAdapter.setAutoLoad(true);
		loadMoreAdapter.setOnLoadMoreListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("productListResponse", productListResponse);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sales, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Injector.inject(this);
		
		productListView.setDivider(null);
		myBtn.setOnClickListener(this);
		
		Bundle data = savedInstanceState;
		if (getArguments() != null) {
			data = getArguments();
		}
		
		if (data != null) {
			productListResponse = (ProductListResponse) data.getSerializable("productListResponse");
		}
		
		if (productListResponse == null) {
			startRequest(true, new NetworkCallback() {
				
				@Override
				public void onRequest(MainService mainService) {
					mainService.getSales(1 , ProductListResponse.PAGESIZE);
				}
			});
		} else {
			List<Product[]> list = getHalfList();
			productListAdapter.setData(list);
			// More pages remain while fewer products are loaded than recordcount, e.g. 20 of 45.
			loadMoreAdapter.hasMore(productListResponse.productList.size() < productListResponse.recordcount);
			productListView.setAdapter(loadMoreAdapter);
		}
		
	}
	
	/**
	 * Groups products into rows of two, and index advances by 2 per pass. For 5 products the rows
	 * are (0,1), (2,3), (4). For 4 products the third pass finds nothing and adds no row. For 0
	 * products the result is empty.
	 */
	private List<Product[]> getHalfList() {
		List<Product[]> list = new ArrayList<Product[]>();
		int index = 0;
		for (int i=0;i<productListResponse.productList.size()/2 + 1; i++) {
			Product p1[] = null;
			index ++;
			if (index<=productListResponse.productList.size()-1) {
				p1 = new Product[]{productListResponse.productList.get(index-1),productListResponse.productList.get(index)};
			} else {
				if (index - 1 <= productListResponse.productList.size()-1) {
					p1 = new Product[]{productListResponse.productList.get(index-1)};
				}
			}
			if (p1!=null) {
				list.add(p1);
			}
			
			index++;
		}
		return list;
	}

	@Override
	public void onRequestSuccess(Response response, Serializable ext) {
		super.onRequestSuccess(response, ext);
		if (response instanceof ProductResponse) {
			Bundle data = new Bundle();
			data.putSerializable("productResponse", response);
			replaceFragment(ProductFragment.class, data);
		} else if (response instanceof ProductListResponse) {
			boolean init = false;
			// The first response becomes the held one, and later pages copy over the paging fields
			// and append their products.
			if (productListResponse == null) {
				init = true;
				productListResponse = (ProductListResponse) response;
			} else {
				ProductListResponse categoryResponse = (ProductListResponse) response;
				productListResponse.pageCount = categoryResponse.pageCount;
				productListResponse.pageIndex = categoryResponse.pageIndex;
				productListResponse.recordcount = categoryResponse.recordcount;
				productListResponse.productList.addAll(categoryResponse.productList);
			} 
			
			List<Product[]> list = getHalfList();
			this.productListAdapter.setData(list);
			
			loadMoreAdapter.hasMore(productListResponse.productList.size() < productListResponse.recordcount);
			// The adapter is set only on the first response, because setAdapter would reset the
			// scroll position; later pages update it through setData.
			if (init) {
				productListView.setAdapter(loadMoreAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(myBtn)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// Any other click comes from a product view that carries its Product as the tag, since
			// the list adapter was given this as its click listener.
			final Product product = (Product) v.getTag();
			startRequest(true, new NetworkCallback() {
				
				@Override
				public void onRequest(MainService mainService) {
					mainService.product(product.pid);
				}
			});
		}
	}

	@Override
	public void onLoad() {
		// Only asks for the next page while the loaded count is below recordcount.
		if (productListResponse.productList.size() < productListResponse.recordcount) {
			//加载
			startRequest(false, new NetworkCallback() {
				
				@Override
				public void onRequest(MainService mainService) {
					mainService.getSales(productListResponse.pageIndex+1 , ProductListResponse.PAGESIZE);
				}
			});
		}
	}
	
}
