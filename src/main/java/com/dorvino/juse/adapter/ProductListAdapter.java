/*
 * Lays out products two per row: each data item is a Product array of one or two, and each row
 * view holds two child cells. newView attaches the caller's click listener to both cells once per
 * inflated row, and bindView fills the first cell and either fills or hides the second by array
 * length. Each filled cell gets its product as its tag, a fixed height, its name, its price and an
 * image loaded through the shared ImageFetcher, so the listener reads the tapped product from the
 * cell's tag.
 */
package com.dorvino.juse.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.Product;
import com.dorvino.juse.utils.cache.ImageFetcher;

public class ProductListAdapter extends QSimpleAdapter<Product[]> {

    private final ImageFetcher imageFetcher;

    private final OnClickListener onClickListener;

    /**
     * Pixel height forced on every cell, supplied by the caller.
     */
    private final int height;

    public ProductListAdapter(Activity context, ImageFetcher imageFetcher, OnClickListener onClickListener, int height) {
        super(context);
        this.imageFetcher = imageFetcher;
        this.onClickListener = onClickListener;
        this.height = height;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.product_list_item_gv, null);
        View itemView0 = viewGroup.getChildAt(0);
        View itemView1 = viewGroup.getChildAt(1);

        itemView0.setOnClickListener(onClickListener);
        itemView1.setOnClickListener(onClickListener);

        return viewGroup;
    }

    @Override
    protected void bindView(View view, Context context, Product[] datas, int position) {
        View itemView0 = ((ViewGroup) view).getChildAt(0);
        View itemView1 = ((ViewGroup) view).getChildAt(1);

        // A one-product array only hides the second cell, whose earlier tag and content remain on
        // a recycled row.
        itemView1.setVisibility(datas.length == 2 ? View.VISIBLE : View.INVISIBLE);

        Product product = datas[0];
        setItemData(itemView0, product);

        if (datas.length == 2) {
            product = datas[1];
            setItemData(itemView1, product);
        }
    }

    private void setItemData(View itemView, Product product) {
        itemView.getLayoutParams().height = height;

        ViewGroup viewGroup = (ViewGroup) itemView;
        // The shared click listener reads the tapped product from this tag.
        viewGroup.setTag(product);

        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.imageview);
        TextView nameTextView = (TextView) viewGroup.findViewById(R.id.product_list_item_name);
        TextView priceTextView = (TextView) viewGroup.findViewById(R.id.product_item_price);
        nameTextView.setText(product.name);
        // For a shopPrice of 99 the label reads "桔色: ￥ 99".
        priceTextView.setText("桔色: ￥ " + product.shopPrice);

        imageFetcher.loadImage(product.imageUrl, imageView);
    }

}
