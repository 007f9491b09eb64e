/*
 * Binds shopping-cart items to list rows, using the settlement layout or the cart layout depending
 * on the flag given at construction. The isEdit flag switches each row between a quantity-edit
 * area and a plain count display, and it only takes effect when rows are bound again. Row clicks
 * and delete clicks go straight to the listener passed in. Clicks on the edit button pass first
 * through this adapter's onClick, which attaches the typed quantity to the button and then calls
 * that same listener.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.ShopcartItem;
import com.dorvino.juse.utils.cache.ImageFetcher;

/**
 * 购物车
 *
 */
public class ShopcartListAdapter extends QSimpleAdapter<ShopcartItem> implements OnClickListener {

	private final ImageFetcher imageFetcher;

	private final OnClickListener onClickListener;

	/**
	 * Read only in bindView, so calling setEdit changes nothing on screen until the rows are
	 * rebound.
	 */
	private boolean isEdit;

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Fixed at construction; it picks both the inflated layout and whether rows get rounded
	 * backgrounds.
	 */
	private final boolean isSettlement;

	public ShopcartListAdapter(Context context, OnClickListener onClickListener, ImageFetcher imageFetcher,boolean isSettlement) {
		super(context);
		this.onClickListener = onClickListener;
		this.imageFetcher = imageFetcher;
		this.isSettlement = isSettlement;
		
		
	}

	@Override
	protected View newView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(isSettlement ? R.layout.settlement_center_listview_item : R.layout.shopcart_listview_item, null);
	}

	@Override
	protected void bindView(View view, Context context, final ShopcartItem shopcartItem, int position) {

		view.setTag(shopcartItem);
		// Only in settlement mode does the first row get the top rounded background and every
		// later row the middle one.
		if (isSettlement) {
			if (position == 0) {
				view.setBackgroundResource(R.drawable.round_rectangle_border_bg_top_selector);
			} else 
				view.setBackgroundResource(R.drawable.round_rectangle_border_bg_middle_selector);
			}

		// 编辑操作 区域
		final View editView = view.findViewById(R.id.edit_view);
		final View countView = view.findViewById(R.id.num_ll);

		// The edit area exists in only one of the layouts, so this null check skips it; when it
		// exists, num_ll is assumed to exist too.
		if (editView != null) {
			editView.setVisibility((isEdit ? View.VISIBLE : View.GONE));
			countView.setVisibility((isEdit ? View.GONE : View.VISIBLE));

			if (isEdit) {
				EditText editText = (EditText) view.findViewById(R.id.num);
				editText.setText(shopcartItem.num + "");
				View editBtn = view.findViewById(R.id.edit_btn);
				// The button carries its EditText under the key R.id.edit_btn and the item as its
				// plain tag, so onClick can read both back.
				editBtn.setTag(R.id.edit_btn, editText);
				editBtn.setTag(shopcartItem);
				editBtn.setOnClickListener(this);
			}
		}
		// The item is tagged on the delete view so the shared listener can tell which row was
		// tapped.
		View delView = view.findViewById(R.id.shopcart_item_del);
		if (delView != null) {
			delView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			delView.setTag(shopcartItem);
			delView.setOnClickListener(onClickListener);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

		imageFetcher.loadImage(shopcartItem.imageUrl, imageView);
		TextView textView = (TextView) view.findViewById(R.id.product_name);
		textView.setText(shopcartItem.name);

		// 商品数量
		TextView productCountView = (TextView) view.findViewById(R.id.product_count);
		productCountView.setText(shopcartItem.num + "件");

		// 折扣后的价格
		TextView discountPriceView = (TextView) view.findViewById(R.id.product_discount_price);
		discountPriceView.setText("￥" + shopcartItem.price);

		view.setOnClickListener(onClickListener);
	}

	@Override
	public void onClick(View v) {
		// A cleared field becomes "0". The text is stored unparsed under R.id.num; for example,
		// typing 3 gives the tag "3". The listener then gets the button, whose plain tag is the
		// item.
		EditText numText = (EditText) v.getTag(R.id.edit_btn);
		String numStr = numText.getText().toString();
		if (TextUtils.isEmpty(numStr))
			numStr = "0";
		v.setTag(R.id.num, numStr);
		onClickListener.onClick(v);
	}

}
