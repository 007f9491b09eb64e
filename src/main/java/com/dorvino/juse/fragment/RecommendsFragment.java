/*
 * Shows the home screen: a swiping gallery of recommended products with one dot per item, placed
 * above a category list, or at level 2 only a list of subcategories. State comes from the
 * arguments if there are any, otherwise from the saved Bundle, and the recommends and category
 * requests run only when neither supplies a response. Each response reaches onRequestSuccess and
 * is told apart by its type. There it either fills the gallery or list, or replaces this fragment
 * with one that carries the response in a Bundle. Injector.inject must run before the injected
 * views are touched.
 */
package com.dorvino.juse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.LoginActivity;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.adapter.CategoryListAdapter;
import com.dorvino.juse.adapter.RecommendsProductGalleryAdapter;
import com.dorvino.juse.domain.Category;
import com.dorvino.juse.domain.Product;
import com.dorvino.juse.domain.response.CategoryResponse;
import com.dorvino.juse.domain.response.ProductListResponse;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.RecommendsResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.cache.ImageFetcher;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;
import com.dorvino.juse.view.PointImageSwitch;

import java.io.Serializable;
import java.util.List;

public class RecommendsFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	@From(R.id.title_left_logo)
	private ImageView titleLeftLogo;
	@From(R.id.title_home_btn)
	private Button goHome;
	@From(R.id.my)
	private Button myBtn;
	@From(R.id.listView)
	private ListView categoryListView;
	
	private RecommendsProductGalleryAdapter galleryAdapter;
	private CategoryListAdapter categoryListAdapter;
	private Gallery gallery;
	private LinearLayout pointGroup;
	private RecommendsResponse recommendsResponse;
	private CategoryResponse categoryResponse;
	/**
	 * Position of the selected gallery item; it picks which dot is checked and is kept across save
	 * and restore.
	 */
	private int index = 0;
	/**
	 * One dot per recommended product, or null until a recommends response is shown, so
	 * selectCurrentPoint needs a response first.
	 */
	private PointImageSwitch pointImageSwitchs[]=null;
	/**
	 * 1 shows the gallery header with top-level categories; 2 shows subcategories and the home
	 * button.
	 */
	private int level = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The gallery fetcher is sized to the full screen width and 150dp high, and the list uses
		// a separate 56dp square fetcher under its own key.
		ImageFetcher mImageFetcher = initImageFetcher("galleryAdapter", dm.widthPixels, (int)QConvert.DipToPixel(150), R.drawable.photo);
		galleryAdapter = new RecommendsProductGalleryAdapter(getActivity(), mImageFetcher);
		
		mImageFetcher = initImageFetcher("categoryListAdapter", (int)QConvert.DipToPixel(56), (int)QConvert.DipToPixel(56), R.drawable.photo);
		categoryListAdapter = new CategoryListAdapter(getActivity() , mImageFetcher);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving both responses lets a recreated fragment redraw without fetching again.
		outState.putSerializable("categoryResponse", categoryResponse);
		outState.putSerializable("recommendsResponse", recommendsResponse);
		outState.putInt("index", index);
		outState.putInt("level", level);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recommends, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Injector.inject(this);
		
		categoryListView.setOnItemClickListener(this);
		myBtn.setOnClickListener(this);
		goHome.setOnClickListener(this);
		
		// Arguments win over saved state, so a fragment built with arguments ignores its saved
		// Bundle; a level-2 fragment gets level 2 and its categoryResponse back from the
		// arguments, and index falls back to 0.
		Bundle data = savedInstanceState;
		if (getArguments()!= null) {
			data = getArguments();
		}
		
		if (data != null) {
			categoryResponse = (CategoryResponse) data.getSerializable("categoryResponse");
			recommendsResponse = (RecommendsResponse) data.getSerializable("recommendsResponse");
			index = data.getInt("index" , 0);
			level = data.getInt("level", 1);
		}
		
		categoryListAdapter.setLevel(level);
		// Level 2 reads categoryResponse without a null check; the category2 branch always puts
		// one in the arguments.
		if (level == 2) {
			goHome.setVisibility(View.VISIBLE);
			titleLeftLogo.setVisibility(View.GONE);
			categoryListAdapter.setData(categoryResponse.categoryList);
			categoryListView.setAdapter(categoryListAdapter);
		} else {
			View galleryView = LayoutInflater.from(getActivity()).inflate(R.layout.recommends_list_header, null);
			// The header is added before any setAdapter call, which older ListView versions
			// require; false keeps the header from being selectable.
			categoryListView.addHeaderView(galleryView, null , false);
			
			
			gallery = (Gallery) galleryView.findViewById(R.id.homePicGallery);
			pointGroup = (LinearLayout) galleryView.findViewById(R.id.pointGroup);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Swiping updates index so the matching dot is checked.
					index = position;
					selectCurrentPoint();
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
			gallery.setOnItemClickListener(this);
			if (recommendsResponse != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// With 3 products this builds 3 unchecked dots, and a restored index of 1 then
				// checks the second.
				pointImageSwitchs = new PointImageSwitch[recommendsResponse.recommendsProductList.size()];
				for (int i = 0; i < recommendsResponse.recommendsProductList.size(); i++) {
					pointImageSwitchs[i] = new PointImageSwitch(getActivity());
					pointImageSwitchs[i].setChecked(false);
					pointImageSwitchs[i].setPadding(5, 5, 5, 10);
					pointGroup.addView(pointImageSwitchs[i], params);
				}
				if (recommendsResponse.recommendsProductList.size() > 0) {
					pointImageSwitchs[index].setChecked(true);
				}
				
				galleryAdapter.setData(recommendsResponse.recommendsProductList);
				gallery.setAdapter(galleryAdapter);
			}
			if (categoryResponse != null) {
				categoryListAdapter.setData(categoryResponse.categoryList);
				categoryListView.setAdapter(categoryListAdapter);
			}
			// Fetch only when neither arguments nor saved state supplied the responses.
			if (recommendsResponse == null && categoryResponse == null) {
				// Both requests go through one callback; their responses arrive separately and are
				// told apart by type.
				startRequest(true, new NetworkCallback() {
					
					@Override
					public void onRequest(MainService mainService) {
						mainService.recommends();
						mainService.category();
					}
				});
			}
		}
	}
	
	/**
	 * Clears every dot, then checks the one at index.
	 */
	public void selectCurrentPoint() {
		for (int j = 0; j < pointImageSwitchs.length; j++) {
			pointImageSwitchs[j].setChecked(false);
		}
		if (pointImageSwitchs.length > 0) {
			pointImageSwitchs[index].setChecked(true);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onRequestSuccess(Response response, Serializable ext) {
		super.onRequestSuccess(response, ext);
		if (response instanceof CategoryResponse) {
			
			// Top-level and subcategory results share the CategoryResponse type, so requestApi
			// tells them apart.
			if ("category".equals(((CategoryResponse)response).requestApi)) {
				this.categoryResponse = (CategoryResponse) response;
				categoryListAdapter.setData(categoryResponse.categoryList);
				categoryListView.setAdapter(categoryListAdapter);
			} else if ("category2".equals(((CategoryResponse)response).requestApi)) {
				Bundle data = new Bundle();
				data.putSerializable("categoryResponse", response);
				data.putInt("level", 2);
				// A subcategory result opens a new level-2 RecommendsFragment instead of updating
				// this one.
				replaceFragment(RecommendsFragment.class, data);
			}
		} else if (response instanceof RecommendsResponse) {
			this.recommendsResponse = (RecommendsResponse) response;
			List<Product> productList = recommendsResponse.recommendsProductList;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Builds the dots the same way as onActivityCreated; pointGroup and gallery exist only
			// at level 1, the only level that requests recommends.
			pointImageSwitchs = new PointImageSwitch[productList.size()];
			for (int i = 0; i < productList.size(); i++) {
				pointImageSwitchs[i] = new PointImageSwitch(getActivity());
				pointImageSwitchs[i].setChecked(false);
				pointImageSwitchs[i].setPadding(5, 5, 5, 10);
				pointGroup.addView(pointImageSwitchs[i], params);
			}
			if (pointImageSwitchs.length > 0) {
				pointImageSwitchs[index].setChecked(true);
			}
			galleryAdapter.setData(productList);
			gallery.setAdapter(galleryAdapter);
		} else if (response instanceof ProductListResponse) {
			Bundle data = new Bundle();
			((ProductListResponse)response).parent = ext;
			data.putSerializable("productListResponse" , response);
			replaceFragment(ProductListFragment.class , data);
		} else if (response instanceof ProductResponse) {
			Bundle data = new Bundle();
			data.putSerializable("productResponse" , response);
			replaceFragment(ProductFragment.class , data);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(myBtn)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else if (v.equals(goHome)) {
			goRoot("recommends", null, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The gallery and the category list share this listener, and the identity check separates
		// them.
		if (parent == gallery) {
			final Product product = galleryAdapter.getItem(position);
			startRequest(true, new NetworkCallback() {
				
				@Override
				public void onRequest(MainService mainService) {
					mainService.product(product.pid);
				}
			});
		} else {
			// At level 1 the header makes position one larger than the data index, so the item id
			// from the wrapped adapter serves as the index.
			final Category category = categoryListAdapter.getItem((int)id);
			if (level == 1) {
				startRequest(true, new NetworkCallback() {
					
					@Override
					public void onRequest(MainService mainService) {
						mainService.category2(category.id);
					}
				});
			} else if (level == 2) {
				//加载二级类目下的商品 
				
				startRequest(true, new NetworkCallback() {
					
					@Override
					public void onRequest(MainService mainService) {
						// Asks for the first page of PAGESIZE products and passes the clicked
						// category along.
						mainService.getProductsByCategory(category.id ,1 , ProductListResponse.PAGESIZE, category);
					}
				});
			}
		}
	}

	

}
