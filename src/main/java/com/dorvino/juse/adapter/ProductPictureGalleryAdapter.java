/*
 * Feeds product picture URLs to a Gallery, one ImageView per URL. newView builds a fixed 150dp
 * square cell that shrinks the picture to fit inside it without cropping. bindView tags the view
 * with its URL and passes it to the shared ImageFetcher, which loads the picture.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.cache.ImageFetcher;

public class ProductPictureGalleryAdapter extends QSimpleAdapter<String> {

    private final ImageFetcher imageFetcher;

    public ProductPictureGalleryAdapter(Context context, ImageFetcher imageFetcher) {
        super(context);
        this.imageFetcher = imageFetcher;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        ImageView view = new ImageView(context);
        // The size is given in dp and converted to pixels, so the cell keeps the same physical
        // size at any screen density.
        view.setLayoutParams(new Gallery.LayoutParams((int) QConvert.DipToPixel(150), (int) QConvert.DipToPixel(150)));
        view.setScaleType(ScaleType.CENTER_INSIDE);
        view.setAdjustViewBounds(true);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, String imageUrl, int position) {
        ImageView iv = (ImageView) view;
        // The tag records which URL this recycled view is now meant to show.
        iv.setTag(imageUrl);
        imageFetcher.loadImage(imageUrl, iv);
    }

}
