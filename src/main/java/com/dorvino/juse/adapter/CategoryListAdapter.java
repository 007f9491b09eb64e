/*
 * Binds categories to single rows showing name, detail and logo, and tags each row with its
 * Category for click handlers. setLevel picks one of two text color selectors, but the choice is
 * applied only in newView. It must therefore be set before rows are inflated, because rows already
 * created keep their old colors when they are reused.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.Category;
import com.dorvino.juse.utils.cache.ImageFetcher;

public class CategoryListAdapter extends QSimpleAdapter<Category> {

    private final ImageFetcher imageFetcher;

    /**
     * 1 selects the first color selector; any other value selects the second.
     */
    private int level = 1;

    public CategoryListAdapter(Context context, ImageFetcher imageFetcher) {
        super(context);
        this.imageFetcher = imageFetcher;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.category_list_item, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.category_list_item_name);

        if (level == 1) {
            nameTextView.setTextColor(context.getResources().getColorStateList(R.drawable.category_text_selector1));
        } else {
            nameTextView.setTextColor(context.getResources().getColorStateList(R.drawable.category_text_selector2));
        }

        return view;
    }

    @Override
    protected void bindView(View view, Context context, Category data, int position) {
        TextView nameTextView = (TextView) view.findViewById(R.id.category_list_item_name);
        TextView detailTextView = (TextView) view.findViewById(R.id.category_list_item_detail);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        nameTextView.setText(data.name);
        detailTextView.setText(data.detail);
        // Item click handlers can read the bound Category back from this tag.
        view.setTag(data);
        imageFetcher.loadImage(data.logo, imageView);
    }

}
