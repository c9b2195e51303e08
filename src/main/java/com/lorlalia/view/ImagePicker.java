/*
 * Shows the images of an AssetsProvider.FolderProvider in a horizontal list and reports a tapped
 * image with its asset path. Until setImageProvider is called the list is empty. Each bind decodes
 * its asset synchronously through loadBitmap and wires the click to the listener, which is read
 * when the tap happens.
 */
package com.lorlalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlalia.R;
import com.lorlalia.provider.AssetsProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * A row of the images in one assets folder; a tap reports the image and its asset path.
 */
public class ImagePicker extends RecyclerView {
    private AssetsProvider.FolderProvider mImageProvider;
    private OnImageSelectedListener mListener;

    public ImagePicker(Context context) {
        this(context, null);
    }

    public ImagePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new ImageAdapter());
    }

    public void setImageProvider(AssetsProvider.FolderProvider imageProvider) {
        mImageProvider = imageProvider;
        // Rebinds every row, since the count and the paths all come from the new provider.
        getAdapter().notifyDataSetChanged();
    }

    public void setListener(OnImageSelectedListener listener) {
        mListener = listener;
    }

    public interface OnImageSelectedListener {
        void onSelected(Bitmap bitmap, String asserPath);
    }

    /**
     * Decodes the whole asset at full size on the calling thread; an IOException prints its trace
     * and yields null.
     */
    private Bitmap loadBitmap(String assetPath) {
        try {
            InputStream is = getContext().getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private class ImageAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int size = getResources().getDimensionPixelSize(R.dimen.image_size);
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LayoutParams(size, size));
            imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final String assetPath = mImageProvider.getAssertPath(position);
            // A null bitmap from a failed load clears the image, and a tap then reports null along
            // with the path. The bitmap shown is the same object passed to the listener.
            final Bitmap bitmap = loadBitmap(assetPath);
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelected(bitmap, assetPath);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // There are zero rows while no provider is set, so binding never runs against a null
            // provider.
            return mImageProvider == null ? 0 : mImageProvider.getCount();
        }
    }
}
