/*
 * Lists the image files of four assets folders on demand. Each getter builds a new FolderProvider.
 * That provider lists and sorts its folder once, in its constructor, and then maps a position to
 * an asset path.
 */
package com.lorlalia.provider;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * The assets folders of images the toolbars offer: lines, patterns, shapes and overlays.
 */
public class AssetsProvider {
    private final AssetManager mAssetManager;

    public AssetsProvider(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    public FolderProvider getLinesProvider() {
        return new FolderProvider(mAssetManager, "lines");
    }

    public FolderProvider getPatternsProvider() {
        return new FolderProvider(mAssetManager, "patterns");
    }

    public FolderProvider getShapesProvider() {
        return new FolderProvider(mAssetManager, "shapes");
    }

    public FolderProvider getOverlaysProvider() {
        return new FolderProvider(mAssetManager, "overlays");
    }

    /**
     * The files of one assets folder, in name order, as asset paths ("lines/line_1.png").
     */
    public static class FolderProvider {
        private final String mFolder;
        private String[] mFiles;

        public FolderProvider(AssetManager assetManager, String folder) {
            mFolder = folder;
            try {
                mFiles = assetManager.list(folder);
            } catch (IOException e) {
                mFiles = new String[0];
            }
            // The sort is plain string order, so "line_10.png" comes before "line_2.png".
            Arrays.sort(mFiles);
        }

        public int getCount() {
            return mFiles.length;
        }

        /**
         * position must be from 0 to getCount() - 1.
         */
        public String getAssertPath(int position) {
            return mFolder + "/" + mFiles[position];
        }
    }
}
