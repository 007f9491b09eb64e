/*
 * Lists a category's products in rows of two, starting from a ProductListResponse supplied in the
 * arguments or saved state, and loads further pages when the list reaches its end. After each page
 * arrives, getHalfList rebuilds the rows from the whole accumulated list. Tapping a product
 * requests it by pid, and the reply opens ProductFragment with it.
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
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.LoginActivity;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.adapter.LoadMoreAdapter;
import com.dorvino.juse.adapter.OnLoadMoreListener;
import com.dorvino.juse.adapter.ProductListAdapter;
import com.dorvino.juse.domain.Category;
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

/**
 * Product
 * 
 */
public class ProductListFragment extends BaseFragment implements
		View.OnClickListener, OnLoadMoreListener {

	@From(R.id.title_back_btn)
	private View backBtn;

	@From(R.id.title_text)
	private TextView titleTextView;

	@From(R.id.my)
	private Button myBtn;

	@From(R.id.product_listview)
	private ListView productListView;

	private LoadMoreAdapter loadMoreAdapter;

	private ProductListAdapter productListAdapter;

	/**
	 * Holds every product loaded so far plus the paging fields; later pages are appended to its
	 * productList.
	 */
	private ProductListResponse productListResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Cell side for two columns: on a 1080px screen where DipToPixel gives 54 for 18dp and 24
		// for 8dp, (1080 - 54) / 2 + 24 = 537 pixels, used for image size and adapter.
		int widthHeight = (int) ((dm.widthPixels - QConvert.DipToPixel(18)) / 2
				+ QConvert.DipToPixel(8));

		ImageFetcher imageFetcher = initImageFetcher("productListAdapter",
				widthHeight, widthHeight, R.drawable.photo);
		productListAdapter = new ProductListAdapter(getActivity(),
				imageFetcher, this, widthHeight);

		// With auto-load on, reaching the end of the wrapped list calls onLoad on this fragment.
		loadMoreAdapter = new LoadMoreAdapter(getActivity(),
				productListAdapter);
		loadMoreAdapter.setAutoLoad(true);
		loadMoreAdapter.setOnLoadMoreListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("productListResponse", productListResponse);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.product_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Injector.inject(this);

		productListView.setDivider(null);

		myBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		// One of these bundles must carry productListResponse, since setTitleStr and the lines
		// below read it directly.
		Bundle bundle = getArguments() == null ? savedInstanceState
				: getArguments();
		if (bundle != null) {
			productListResponse = (ProductListResponse) bundle
					.getSerializable("productListResponse");
		}
		setTitleStr();

		List<Product[]> list = getHalfList();
		productListAdapter.setData(list);

		// More pages exist while fewer products are loaded than recordcount, e.g. 20 of 45.
		loadMoreAdapter.hasMore(productListResponse.productList.size() < productListResponse.recordcount);

		// set Adapter
		productListView.setAdapter(loadMoreAdapter);

	}

	private void setTitleStr() {
		String name = "";
		// A null parent, or any non-Category, leaves the title empty, as instanceof is false for
		// null.
		if (productListResponse.parent instanceof Category) {
			name = ((Category) productListResponse.parent).name;
		}
		titleTextView.setText(name);
	}

	/**
	 * Pairs products into rows over size / 2 + 1 passes: 5 products give [0,1], [2,3], [4]; 4
	 * products give two rows and a last pass adding nothing; 0 products give an empty list.
	 */
	private List<Product[]> getHalfList() {

		List<Product[]> list = new ArrayList<Product[]>();
		for (int k = 0, i = 0; k < productListResponse.productList.size() / 2 + 1; k++) {

			Product[] products = null;

			if (i + 1 <= productListResponse.productList.size() - 1) {
				products = new Product[2];
				products[0] = productListResponse.productList.get(i++);
				products[1] = productListResponse.productList.get(i++);
			} else if (i <= productListResponse.productList.size() - 1) {
				products = new Product[1];
				products[0] = productListResponse.productList.get(i++);
			}

			if (products != null)
				list.add(products);
		}
		return list;
	}

	@Override
	public void onRequestSuccess(Response response, Serializable ext) {
		super.onRequestSuccess(response, ext);
		if (response instanceof ProductResponse) {
			Bundle args = new Bundle();
			args.putSerializable("productResponse", response);
			this.replaceFragment(ProductFragment.class, args);
		} else if (response instanceof ProductListResponse) {
			// The first list reply is adopted whole; later replies copy the paging fields over and
			// append their products.
			if (productListResponse == null) {
				productListResponse = (ProductListResponse) response;
				setTitleStr();
			} else {
				ProductListResponse categoryResponse = (ProductListResponse) response;
				productListResponse.pageCount = categoryResponse.pageCount;
				productListResponse.pageIndex = categoryResponse.pageIndex;
				productListResponse.recordcount = categoryResponse.recordcount;
				productListResponse.productList
						.addAll(categoryResponse.productList);
			}
			List<Product[]> list = getHalfList();
			productListAdapter.setData(list);

			loadMoreAdapter.hasMore(productListResponse.productList.size() < productListResponse.recordcount);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backBtn)) {
			this.back();
		} else if (v.equals(myBtn)) {
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), LoginActivity.class);
			this.startActivity(intent);
		} else {
			// Any other clicked view is a product cell from ProductListAdapter, which gets this
			// fragment as listener; its tag must hold the Product.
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
		// Asks for page pageIndex + 1 only while products remain and only when the parent is a
		// Category; otherwise nothing is sent.
		if (productListResponse.productList.size() < productListResponse.recordcount) {
			startRequest(false, new NetworkCallback() {
				@Override
				public void onRequest(MainService mainService) {
					if (productListResponse.parent instanceof Category) {
						mainService.getProductsByCategory(
								((Category) productListResponse.parent).id,
								productListResponse.pageIndex + 1, ProductListResponse.PAGESIZE, null);
					}
				}
			});
		}
	}
}
