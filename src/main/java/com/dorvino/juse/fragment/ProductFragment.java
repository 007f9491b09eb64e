/*
 * Shows one product: a single-picture gallery with its indicator dot, name, number, introduction,
 * current price and a struck-through market price, all read from a ProductResponse taken from the
 * arguments or saved state. Tapping the gallery picture lays an enlarged, draggable copy over the
 * activity's realtabcontent frame. The close icon, a tap on the overlay, back navigation and
 * detaching each take it off again. The add and detail buttons start network requests whose
 * replies come back through onRequestSuccess, which opens the cart or the detail fragment.
 */
package com.dorvino.juse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.LoginActivity;
import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.adapter.ProductPictureGalleryAdapter;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.cache.ImageFetcher;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;
import com.dorvino.juse.view.PointImageSwitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Product
 * 
 */
public class ProductFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@From(R.id.title_back_btn)
	private View backBtn;

	@From(R.id.my)
	private Button myBtn;

	@From(R.id.picGallery)
	private Gallery gallery;

	@From(R.id.pointGroup)
	private LinearLayout pointGroup;

	@From(R.id.product_add)
	private View addBtn;

	@From(R.id.product_number)
	private TextView numberText;

	@From(R.id.product_name)
	private TextView nameText;

	@From(R.id.product_introduction)
	private TextView introductionText;

	@From(R.id.product_price)
	private TextView shopPriceText;

	@From(R.id.product_old_price)
	private TextView marketPriceText;

	@From(R.id.detail_view)
	private View detailBtn;

	/**
	 * Set in onActivityCreated and written out in onSaveInstanceState; the add and detail requests
	 * read it.
	 */
	private ProductResponse productResponse;

	/**
	 * Position of the gallery item last selected; selectCurrentPoint uses it to choose the checked
	 * indicator.
	 */
	private int index = 0;

	/**
	 * Indicator dots, one per gallery picture; stays null when no product was supplied, since
	 * onActivityCreated returns before creating it.
	 */
	private PointImageSwitch[] pointImageSwitchs = null;

	private ProductPictureGalleryAdapter galleryAdapter;

	/**
	 * Enlarged-picture overlay, inflated in onActivityCreated and added to or removed from the
	 * activity's realtabcontent frame; its first child is the FrameLayout holding the image and
	 * close icon.
	 */
	private LinearLayout linearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched images are sized to the full screen width and 150dp tall, with R.drawable.photo
		// passed as the default drawable.
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageFetcher imageFetcher = initImageFetcher("productListAdapter",
				dm.widthPixels, (int) QConvert.DipToPixel(150), R.drawable.photo);
		galleryAdapter = new ProductPictureGalleryAdapter(getActivity(),
				imageFetcher);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeping the product lets onActivityCreated rebuild the page from saved state when no
		// arguments are present.
		outState.putSerializable("productResponse", productResponse);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.product, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before any @From field is touched, since every listener below is set on those
		// fields.
		Injector.inject(this);

		// 商品详情的图片视图
		linearLayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.product_image, null);
		linearLayout.setOnClickListener(this);

		myBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		detailBtn.setOnClickListener(this);
		// 画廊添加image的点击事件
		gallery.setOnItemClickListener(this);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				selectCurrentPoint();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Arguments win whenever they exist, so saved state is read only for a fragment created
		// without arguments.
		Bundle bundle = getArguments() == null ? savedInstanceState
				: getArguments();
		if (bundle != null) {
			productResponse = (ProductResponse) bundle
					.getSerializable("productResponse");
		}

		// Without a product the listeners stay attached but the gallery, indicators and texts stay
		// empty.
		if (productResponse == null) {
			return;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		pointImageSwitchs = new PointImageSwitch[1];

		for (int i = 0; i < pointImageSwitchs.length; i++) {
			pointImageSwitchs[i] = new PointImageSwitch(getActivity());
			pointImageSwitchs[i].setImageIds(R.drawable.indicator_2_normal,
					R.drawable.indicator_2_select);
			pointImageSwitchs[i].setChecked(false);
			pointImageSwitchs[i].setPadding(5, 5, 5, 10);
			pointGroup.addView(pointImageSwitchs[i], params);
		}
		// Guards against an index beyond the dot count, e.g. index 3 with one dot checks nothing.
		if (index < pointImageSwitchs.length) {
			pointImageSwitchs[index].setChecked(true);
		}

		List<String> data = new ArrayList<String>(1);
		data.add(productResponse.imageUrl);
		galleryAdapter.setData(data);
		gallery.setAdapter(galleryAdapter);

		// The span covers the whole string, so the label is struck through along with the market
		// price.
		SpannableString ss = new SpannableString("原价 : "
				+ productResponse.marketPrice);
		StrikethroughSpan deleteLineSpan = new StrikethroughSpan();
		ss.setSpan(deleteLineSpan, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// setText
		nameText.setText(productResponse.goodsName);
		numberText.setText("商品编号: " + productResponse.number);
		introductionText.setText(productResponse.introduction);
		shopPriceText.setText("￥" + productResponse.shopPrice);
		marketPriceText.setText(ss);
	}

	/**
	 * Clears every dot, then checks the one at index; with one dot, any index above 0 leaves all
	 * unchecked.
	 */
	public void selectCurrentPoint() {
		for (int i = 0; i < pointImageSwitchs.length; i++) {
			pointImageSwitchs[i].setChecked(false);
		}
		if (pointImageSwitchs.length > index) {
			pointImageSwitchs[index].setChecked(true);
		}
	}

	@Override
	public void onRequestSuccess(Response response, Serializable ext) {
		super.onRequestSuccess(response, ext);
		// The requestApi string picks the follow-up: a cart addition jumps to the shopcart root, a
		// detail reply opens ProductDetailFragment.
		if ("addShopcart".equals(response.requestApi)) {
			this.goRoot("shopcart",null,true);
		} else if ("productDetail".equals(response.requestApi)) {
			// This local shadows the field: the new detail reply goes under productResponse, while
			// this.productResponse, the product shown here, goes under productResponseForShopcart.
			ProductResponse productResponse = (ProductResponse) response;

			Bundle args = new Bundle();
			args.putSerializable("productResponse", productResponse);
			args.putSerializable("productResponseForShopcart", this.productResponse);
			this.replaceFragment(ProductDetailFragment.class, args);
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
		} else if (v.equals(addBtn)) {
			startRequest(true, new NetworkCallback() {
				@Override
				public void onRequest(MainService mainService) {
					mainService.addShopcartItem(productResponse);
				}
			});
		} else if (v.equals(detailBtn)) {
			startRequest(true, new NetworkCallback() {
				@Override
				public void onRequest(MainService mainService) {
					mainService.productDetail(productResponse.pid);
				}
			});
		} else if (v.equals(linearLayout)) {
			MainActivity mainActivity = (MainActivity) this.getActivity();
			if (mainActivity != null) {
				FrameLayout f = (FrameLayout) mainActivity
						.findViewById(R.id.realtabcontent);
				if (f.findViewWithTag("product_image_tag") != null) {
					f.removeView(linearLayout);
				}
			}
		}
	}

	@Override
	public boolean onBack() {
		// Returns false after removing an open overlay and true when none was found.
		MainActivity mainActivity = (MainActivity) this.getActivity();
		if (mainActivity != null) {
			FrameLayout f = (FrameLayout) mainActivity
					.findViewById(R.id.realtabcontent);
			if (f.findViewWithTag("product_image_tag") != null) {
				f.removeView(linearLayout);
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onDetach() {
		// Takes the overlay out of the activity's frame so it does not stay over the tab content
		// after this fragment detaches.
		MainActivity mainActivity = (MainActivity) this.getActivity();
		if (mainActivity != null) {
			FrameLayout f = (FrameLayout) mainActivity
					.findViewById(R.id.realtabcontent);
			if (f.findViewWithTag("product_image_tag") != null) {
				f.removeView(linearLayout);
			}
		}
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int index,
			long id) {

		// The overlay reuses the drawable the gallery item already shows, so no second image load
		// is made.
		final ImageView galleryImageItemView = (ImageView) view;

		final FrameLayout frameLayout = (FrameLayout) linearLayout
				.getChildAt(0);
		final ImageView imageView = (ImageView) frameLayout
				.findViewById(R.id.product_image_content);
		imageView.setImageDrawable(galleryImageItemView.getDrawable());

		final ImageView closeView = (ImageView) frameLayout
				.findViewById(R.id.product_image_close);

		// 关闭事件
		final FrameLayout f = (FrameLayout) this.getActivity().findViewById(
				R.id.realtabcontent);
		// linearLayout has no parent of its own; each picture tap adds it to the frame.
		f.addView(linearLayout);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				f.removeView(linearLayout);
			}
		});

		// Drags the overlay content with the finger by the change in raw screen position, e.g.
		// down at (100, 200) then a move to (130, 190) shifts it 30 right and 10 up, and the
		// stored point becomes (130, 190) so the next move is measured from there.
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			int lastX;
			int lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					v.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				}
				// Returning true consumes the down event, which the view needs in order to keep
				// receiving the moves.
				return true;
			}
		});
	}
}
