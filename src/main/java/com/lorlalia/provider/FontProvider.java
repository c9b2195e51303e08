package com.lorlalia.provider;

import android.content.res.AssetManager;

/**
 * The fonts in the assets fonts folder.
 */
public class FontProvider extends AssetsProvider.FolderProvider {
    /**
     * Paths come out as "fonts/" plus the file name, sorted like the other folders.
     */
    public FontProvider(AssetManager assetManager) {
        super(assetManager, "fonts");
    }
}
