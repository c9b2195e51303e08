// Stand-in for the photo editor's SDK: output sizes in megapixels.
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
    Mp0, Mp1, Mp2, Mp3, Mp4, Mp5
}
