/*
 * Fills a grid with one image cell per photo. getView reuses a recycled cell or builds a
 * center-cropped ImageView whose height comes from the column width given to the constructor. It
 * then passes the photo's low-resolution address and that view to the shared ImageLoader, which
 * puts the image into the cell.
 */
package com.lorlalia.instagram.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InstagramPhotoArrayAdapter extends ArrayAdapter<InstagramPhoto> {
    ImageLoader imageLoader;
    Context context;
    int colorGridColumnWidth;
    int screen_width = 0;

    public InstagramPhotoArrayAdapter(Context context, int textViewResourceId,
                                      List<InstagramPhoto> objects, int colorGridColumnWidth) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.colorGridColumnWidth = colorGridColumnWidth;
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {

            imageView = new ImageView(context);
            // The integer division runs before Math.round, so a width of 100 gives a cell height
            // of 33.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    Math.round(colorGridColumnWidth / 3)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            // Recycled cells are cast straight to ImageView, since this getView returns nothing
            // else.
            imageView = (ImageView) convertView;
        }

        InstagramPhoto photo = getItem(position);

        imageLoader.displayImage(photo.getLow_url(), imageView);

        return imageView;
    }
}
