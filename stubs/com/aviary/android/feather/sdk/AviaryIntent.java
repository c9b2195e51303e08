// Stand-in for the photo editor's SDK (an app of its own): builds the Intent that starts the
// editor with its input, output and output settings.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

public class AviaryIntent {

    public static class Builder {
        private final Intent intent = new Intent("aviary.intent.action.EDIT");

        public Builder(Context context) {
            intent.setPackage(context.getPackageName());
        }

        public Builder setData(Uri input) {
            intent.setData(input);
            return this;
        }

        public Builder withOutput(Uri output) {
            intent.putExtra("output", output);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra("output-format", format.name());
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            intent.putExtra("output-size", size.ordinal());
            return this;
        }

        public Builder withOutputQuality(int quality) {
            intent.putExtra("output-quality", quality);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
