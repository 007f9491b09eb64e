/*
 * Lays out brands two per row: each data item is a Brand array of one or two, and each row view
 * holds two child cells. newView attaches the caller's click listener to both cells once per
 * inflated row, and bindView fills the first cell and either fills or hides the second, depending
 * on the array length. Each filled cell gets its brand as its tag, a fixed height, its name and an
 * image loaded through the shared ImageFetcher, so the click listener can read the brand from the
 * tapped cell's tag.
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
import com.dorvino.juse.domain.Brand;
import com.dorvino.juse.utils.cache.ImageFetcher;

public class BrandListAdapter extends QSimpleAdapter<Brand[]> {

    private final ImageFetcher imageFetcher;

    private final OnClickListener onClickListener;

    /**
     * Pixel height forced on every cell, supplied by the caller.
     */
    private final int height;

    public BrandListAdapter(Activity context, ImageFetcher imageFetcher, OnClickListener onClickListener, int height) {
        super(context);
        this.imageFetcher = imageFetcher;
        this.onClickListener = onClickListener;
        this.height = height;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.brand_list_item_gv, null);
        View itemView0 = viewGroup.getChildAt(0);
        View itemView1 = viewGroup.getChildAt(1);

        itemView0.setOnClickListener(onClickListener);
        itemView1.setOnClickListener(onClickListener);

        return viewGroup;
    }

    @Override
    protected void bindView(View view, Context context, Brand[] datas, int position) {
        View itemView0 = ((ViewGroup) view).getChildAt(0);
        View itemView1 = ((ViewGroup) view).getChildAt(1);

        // With a one-brand array the second cell is only hidden; its earlier tag and content stay
        // as they were on a recycled row.
        itemView1.setVisibility(datas.length == 2 ? View.VISIBLE : View.INVISIBLE);

        Brand category = datas[0];
        setItemData(itemView0, category);

        if (datas.length == 2) {
            category = datas[1];
            setItemData(itemView1, category);
        }
    }

    private void setItemData(View itemView, Brand category) {
        // Writing straight into the existing layout params sets the height without a new params
        // object; the view takes it at its next layout.
        itemView.getLayoutParams().height = height;

        ViewGroup viewGroup = (ViewGroup) itemView;
        // The tag is how the shared click listener learns which brand was tapped.
        viewGroup.setTag(category);

        TextView nameTextView = (TextView) itemView.findViewById(R.id.brand_list_item_name);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);

        nameTextView.setText(category.name);
        imageFetcher.loadImage(category.picture, imageView);
    }

}
