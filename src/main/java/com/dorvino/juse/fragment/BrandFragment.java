/*
 * Shows brands two per row, fetching them from the service unless a saved or passed
 * GetBrandResponse already exists. Tapping a brand requests the first page of its products, and
 * the reply opens ProductListFragment with that response; tapping the "my" view opens
 * LoginActivity. onCreate makes the image fetcher and adapter, and onActivityCreated injects the
 * views and fills the list, so the adapter must exist before views are bound.
 */
package com.dorvino.juse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.LoginActivity;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.adapter.BrandListAdapter;
import com.dorvino.juse.domain.Brand;
import com.dorvino.juse.domain.response.GetBrandResponse;
import com.dorvino.juse.domain.response.ProductListResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.cache.ImageFetcher;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandFragment extends BaseFragment implements View.OnClickListener
{
	private BrandListAdapter brandListAdapter;
	@From(R.id.brand_listView)
	private ListView brandListView;
	@From(R.id.my)
	private View myView;
	/**
	 * Kept in onSaveInstanceState so a recreated fragment can redraw without a new request.
	 */
	private GetBrandResponse getBrandResponse;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// One 148 dip size serves as the decode width, the decode height and the adapter's row
		// size.
		int height = (int) QConvert.DipToPixel(148);

		ImageFetcher imageFetcher = initImageFetcher("brandListAdapter", height, height, R.drawable.photo);

		// The fragment is the adapter's click listener, so brand taps arrive in onClick.
		brandListAdapter = new BrandListAdapter(getActivity(), imageFetcher, this, height);

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("getBrandResponse", getBrandResponse);

		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.brand_list, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Fills the @From fields from the inflated view; myView and brandListView are null until
		// this runs.
		Injector.inject(this);

		myView.setOnClickListener(this);

		brandListView.setDivider(null);

		Bundle bundle = null;

		// Saved state takes precedence; arguments are read only on a fresh creation.
		if (savedInstanceState == null)
			bundle = this.getArguments();
		else
			bundle = savedInstanceState;

		if (bundle != null)
			getBrandResponse = (GetBrandResponse) bundle.getSerializable("getBrandResponse");

		if (getBrandResponse == null)
		{
			startRequest(true, new NetworkCallback()
			{

				@Override
				public void onRequest(MainService mainService)
				{

					mainService.getBrand();
				}
			});
		}
		else
		{
			brandListAdapter.setData(getHalfList());

			brandListView.setAdapter(brandListAdapter);
		}

	}

	/**
	 * Groups the brand list into rows of two; the last row may hold one.
	 */
	private List<Brand[]> getHalfList()
	{
		Brand[] products = null;

		int leftPointer = 0, rightPointer = 1, index = 0;

		List<Brand[]> halfList = new ArrayList<Brand[]>();

		// Runs size/2+1 times, taking indices in pairs. For 5 brands: (0,1), (2,3), then (4,5),
		// where only 4 exists, giving a single row. For 4 brands the third pass (4,5) finds
		// neither index and adds nothing; for 0 brands the result is empty.
		for (int row = 0; row < getBrandResponse.brandList.size() / 2 + 1; row++)
		{

			products = null;

			leftPointer = index;
			index++;
			rightPointer = index;
			index++;

			if (rightPointer <= getBrandResponse.brandList.size() - 1)
			{
				products = new Brand[] { getBrandResponse.brandList.get(leftPointer),
						getBrandResponse.brandList.get(rightPointer) };
			}
			else if (leftPointer <= getBrandResponse.brandList.size() - 1)
			{
				products = new Brand[] { getBrandResponse.brandList.get(leftPointer) };
			}

			// Drops the pass that found no brand.
			if (products != null)
				halfList.add(products);

		}

		return halfList;
	}

	@Override
	public void onRequestSuccess(Response resp, Serializable ext)
	{
		super.onRequestSuccess(resp, ext);

		// Both request types end here and are told apart by response class.
		if (resp instanceof GetBrandResponse)
		{
			getBrandResponse = (GetBrandResponse) resp;

			brandListAdapter.setData(getHalfList());

			brandListView.setAdapter(brandListAdapter);
		}
		else if (resp instanceof ProductListResponse)
		{
			Bundle bundle = new Bundle();

			ProductListResponse productListResponse = (ProductListResponse) resp;
			// ext is the Brand passed as the request's last argument, so the product list carries
			// the brand it was requested for.
			productListResponse.parent = ext;

			bundle.putSerializable("productListResponse", resp);
			replaceFragment(ProductListFragment.class, bundle);

		}

	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(myView))
		{

			Intent intent = new Intent();

			intent.setClass(getActivity(), LoginActivity.class);

			startActivity(intent);
		}
		else
		{
			// Any other clicked view is expected to carry its Brand in its tag.
			final Brand brand = (Brand) v.getTag();

			startRequest(true, new NetworkCallback()
			{

				@Override
				public void onRequest(MainService mainService)
				{

					// Asks for page 1 at the standard page size; brand rides along and returns as
					// ext in onRequestSuccess.
					mainService.getProductsByBrand(brand.brandId, 1, ProductListResponse.PAGESIZE, brand);
				}
			});
		}
	}

}
