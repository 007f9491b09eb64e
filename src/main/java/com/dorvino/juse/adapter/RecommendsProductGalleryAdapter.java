/*
 * Feeds recommended products to a Gallery as image cells that fill the gallery's size. newView
 * builds an ImageView that shrinks each picture to fit inside the cell without cropping. bindView
 * tags the view with the product's image URL and passes it to the shared ImageFetcher to load.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dorvino.juse.domain.Product;
import com.dorvino.juse.utils.cache.ImageFetcher;

public class RecommendsProductGalleryAdapter extends QSimpleAdapter<Product> {

    private final ImageFetcher imageFetcher;

    public RecommendsProductGalleryAdapter(Context context, ImageFetcher imageFetcher) {
        super(context);
        this.imageFetcher = imageFetcher;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        ImageView view = new ImageView(context);
        // MATCH_PARENT in both directions makes each cell as large as the gallery itself, so it
        // shows one product at a time.
        view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        view.setScaleType(ScaleType.CENTER_INSIDE);
        view.setAdjustViewBounds(true);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, Product data, int position) {
        ImageView iv = (ImageView) view;
        // The tag is the image URL, not the Product, so click handlers cannot read the product
        // from this view.
        iv.setTag(data.imageUrl);
        imageFetcher.loadImage(data.imageUrl, iv);
    }

}
