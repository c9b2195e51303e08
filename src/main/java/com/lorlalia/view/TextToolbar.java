/*
 * Builds the editing panel for a text layer and forwards each control change to a single
 * OnTextPropertiesChangedListener. The panel has a font list, a color list, sliders for alpha, 3D
 * rotation, line height, size, letter spacing and distortion, and three alignment buttons. The
 * constructor inflates the layout and wires every control, and updateValues loads a selected
 * layer's values back into the sliders. Font taps pass through a purchase check before they reach
 * the listener, and a successful purchase rebinds the font list through isPurchased so its pro
 * badges refresh. While no listener is set, every callback is dropped.
 */
package com.lorlalia.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlalia.R;
import com.lorlalia.helper.InAppPurchaseHelper;
import com.lorlalia.layers.TextLayer;
import com.lorlalia.provider.FontProvider;

import java.util.regex.Pattern;

public class TextToolbar extends LinearLayout implements InAppPurchaseHelper.OnPurchaseSuccess {

    private OnTextPropertiesChangedListener mListener;
    InAppPurchaseHelper iapHelper;
    FontAdapter fontAdapter;
    FontProvider fontProvider;
    private SeekBar sbAlpha;
    /**
     * Holds the last layer loaded by updateValues, so that passing the same layer again does not
     * reset the sliders.
     */
    private TextLayer textLayer;
    private SeekBar sbFontSize;
    private SeekBar sbDistortion;
    private SeekBar sbLetterSpacing;
    private SeekBar sb3D;
    private SeekBar sbLineHeigh;
    /**
     * One instance is shared by the three alignment buttons. By view id it maps left, center and
     * right to ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE; a click from any other view does
     * nothing.
     */
    private View.OnClickListener mTextAlignmentOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                if (v.getId() == R.id.iv_align_left)
                    mListener.onTextAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
                else if (v.getId() == R.id.iv_align_center)
                    mListener.onTextAlignmentChanged(Layout.Alignment.ALIGN_CENTER);
                else if (v.getId() == R.id.iv_align_right)
                    mListener.onTextAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
            }
        }
    };

    public TextToolbar(Context context) {
        this(context, null, 0);
    }

    public TextToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.toolbar_text_selected, this);
        setOrientation(LinearLayout.VERTICAL);

        iapHelper = new InAppPurchaseHelper(context);
        // The toolbar registers itself for purchase results, so the isPurchased callback below can
        // refresh the font list.
        iapHelper.setOnPurchaseSuccess(this);

        RecyclerView fontPicker = (RecyclerView) findViewById(R.id.font_picker);
        RecyclerView.LayoutManager flayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        fontPicker.setLayoutManager(flayoutManager);
        fontProvider = new FontProvider(context.getAssets());
        fontAdapter = new FontAdapter(context, fontProvider);
        fontAdapter.setListener(new OnFontSelectedListener() {
            @Override
            public void onFontSelected(String fontPath) {
                // When nothing has been purchased and isProItem holds for the path, the purchase
                // dialog opens and the listener is not told. In every other case the asset path
                // goes to the listener, if one is set.
                if (!iapHelper.isPurchased() && isProItem(fontPath)) {
                    iapHelper.showProItemIAPDialog();
                } else if (mListener != null) {
                    mListener.onFontNameChanged(fontPath);
                }
            }
        });
        fontPicker.setAdapter(fontAdapter);

        RecyclerView colorPickerView = (RecyclerView) findViewById(R.id.color_picker);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorPickerView.setLayoutManager(layoutManager);
        TextColorAdapter colorAdapter = new TextColorAdapter(getContext());
        colorAdapter.setListener(new ColorAdapter.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (mListener != null) {
                    mListener.onColorChanged(color);
                }
            }
        });
        colorPickerView.setAdapter(colorAdapter);

        sbAlpha = (SeekBar) view.findViewById(R.id.sb_alpha);
        sbAlpha.setMax(255);
        // Alpha runs from 0 to 255 and starts fully opaque. This value is set before the change
        // listener is attached, so it is not reported.
        sbAlpha.setProgress(255);
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onAlphaChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb3D = (SeekBar) view.findViewById(R.id.sb_3d);
        // The 3D rotation range is 0 to 80 and starts at 0; the progress is forwarded as the
        // perspective level unchanged.
        sb3D.setMax(80);
        sb3D.setProgress(0);
        sb3D.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onPerspectiveChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbLineHeigh = (SeekBar) view.findViewById(R.id.sb_lineheight);
        sbLineHeigh.setMax(9);
        sbLineHeigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    // Progress 0 to 9 is reported as line height 1 to 10. updateValues reverses
                    // this with a rounded subtraction: a layer height of 2.4 gives Math.round(1.4)
                    // = 1, which is reported back as 2.
                    mListener.onLineHeightChanged(progress + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This progress is set after the listener is attached, but mListener is still null during
        // construction, so nothing leaves the toolbar.
        sbLineHeigh.setProgress(0);

        sbFontSize = (SeekBar) view.findViewById(R.id.sb_fontsize);
        // Font size runs from 0 to 100 and is forwarded unchanged. The starting value of 40 is set
        // below, after the listener is attached.
        sbFontSize.setMax(100);
        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int fontSize, boolean fromUser) {
                if (mListener != null) {
                    mListener.onFontSizeChanged(fontSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbFontSize.setProgress(40);

        sbLetterSpacing = (SeekBar) view.findViewById(R.id.sb_letterspacing);
        // Letter spacing and distortion both use a 0 to 10 integer range, starting at 0, with each
        // value forwarded as is.
        sbLetterSpacing.setMax(10);
        sbLetterSpacing.setProgress(0);
        sbLetterSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onLetterSpacingChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbDistortion = (SeekBar) view.findViewById(R.id.sb_distortion);
        sbDistortion.setMax(10);
        sbDistortion.setProgress(0);
        sbDistortion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onDistortionLevelChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.iv_align_left).setOnClickListener(mTextAlignmentOnClickListener);
        findViewById(R.id.iv_align_center).setOnClickListener(mTextAlignmentOnClickListener);
        findViewById(R.id.iv_align_right).setOnClickListener(mTextAlignmentOnClickListener);
    }

    public void setListener(OnTextPropertiesChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * Runs only when the layer passed differs from the last one loaded, and the caller must pass a
     * non-null layer. Each setProgress fires that slider's change listener, so loading a layer
     * also reports its values back through mListener. SeekBar clamps values to its range, so for
     * example a text size of 150 shows as 100.
     */
    public void updateValues(TextLayer selectedLayer) {
        if (textLayer != selectedLayer) {
            sbAlpha.setProgress(selectedLayer.getAlpha());
            // This subtraction is the inverse of the +1 applied in the line-height listener.
            sbLineHeigh.setProgress(Math.round(selectedLayer.getLineHeight() - 1));
            sbFontSize.setProgress(selectedLayer.getTextSize());
            sbLetterSpacing.setProgress(selectedLayer.getLetterSpacing());
            sb3D.setProgress(selectedLayer.getRoateDegree3D());
            sbDistortion.setProgress(selectedLayer.getDistortionLevel());
            textLayer = selectedLayer;
        }
    }

    /**
     * After a successful purchase, rebinding reruns onBindViewHolder, which hides the pro badges
     * because iapHelper now reports a purchase. A failed purchase leaves the list unchanged.
     */
    @Override
    public void isPurchased(boolean isSuccess) {
        if (isSuccess) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    public interface OnTextPropertiesChangedListener {

        void onColorChanged(int color);

        void onFontNameChanged(String fontName);

        void onFontSizeChanged(int fontSize);

        void onAlphaChanged(int alpha);

        void onTextAlignmentChanged(Layout.Alignment alignment);

        void onLetterSpacingChanged(int letterSpacing);

        void onLineHeightChanged(int lineheight);

        void onDistortionLevelChanged(int level);

        void onPerspectiveChanged(int level);
    }

    /**
     * Lists fonts from FontProvider by position. Each row is rendered in its own typeface, shrunk
     * when the sample text would not fit the row height, and a tap reports that font's asset path
     * to OnFontSelectedListener.
     */
    class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

        private Context mContext;
        private FontProvider mFontProvider;

        private OnFontSelectedListener mListener;
        /**
         * Pixel sizes read once from dimension resources: the row height and the default sample
         * text size.
         */
        int textViewHeight;
        int textSize;

        FontAdapter(Context context, FontProvider fontProvider) {
            this.mContext = context;
            this.mFontProvider = fontProvider;
            textViewHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_font_height);
            textSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_font_textsize);
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(parent.getContext(), R.layout.list_item_font, null);
            FontViewHolder holder = new FontViewHolder(v);
            // Every row shares one click listener, which reads the row's position back from the
            // tag set in onBindViewHolder.
            holder.tvFont.setOnClickListener(mOnClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            // Whether the pro badge shows is decided on each bind, which is why
            // notifyDataSetChanged is enough to update the badges after a purchase.
            String fontPath = mFontProvider.getAssertPath(position);
            if (isProItem(fontPath) && !iapHelper.isPurchased()) {
                holder.ivPro.setVisibility(View.VISIBLE);
            } else {
                holder.ivPro.setVisibility(View.GONE);
            }
            // A Typeface is created from the asset on every bind and is used both for measuring
            // and for display.
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);
            // Upper and lower case Latin letters are measured together, so the bounds span the
            // font's tallest and lowest glyphs at the default pixel size.
            String finalVal = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.setTypeface(tf);
            Rect result = new Rect();
            paint.getTextBounds(finalVal, 0, finalVal.length(), result);
            int textHeight = result.height();
            Log.d("log_tag", " textHeight " + textHeight);
            Log.d("log_tag", " textViewHeight " + textViewHeight);
            // Only fonts whose sample is at least as tall as the row are shrunk; others get the
            // layout's size back, which a recycled row may have lost.
            if (textHeight >= textViewHeight) {
                // Integer math: row 60 px, text 120 px gives 60 * 25 / 120 = 12, applied as 12 dp.
                float fixedTextSize = (textViewHeight * 25 / textHeight);
                Log.d("log_tag", " fixedTextSize " + fixedTextSize);
                // The ratio is computed from pixel heights but applied in dp units, so on denser
                // screens the shrunk text comes out larger in pixels than the number shown.
                holder.tvFont.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fixedTextSize);
            } else {
                holder.tvFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            holder.tvFont.setTypeface(tf, Typeface.NORMAL);
            holder.tvFont.setText(getFontName(fontPath));
            // The tag is how the shared click listener recovers which font row was tapped.
            holder.tvFont.setTag(position);
        }

        /**
         * Takes the last path segment, keeps the text before its first dot and removes the pro
         * identifier string. For example, "fonts/Roboto.Bold.ttf" gives "Roboto". If anything
         * throws, such as a null path, the name stays "Font".
         */
        private String getFontName(String fontPath) {
            String s = "Font";
            try {
                String[] parts = fontPath.split("/");
                String fontName = parts[parts.length - 1];
                String[] parts1 = fontName.split(Pattern.quote("."));
                String name = parts1[0];
                s = name.replace(getContext().getString(R.string.pro_item_identifier), "");
            } catch (Exception ex) {

            }
            return s;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on onBindViewHolder having stored an Integer position in the
                // tag.
                int position = (int) v.getTag();
                if (mListener != null) {
                    mListener.onFontSelected(mFontProvider.getAssertPath(position));
                }
            }
        };

        @Override
        public int getItemCount() {
            // The row count comes straight from the provider, so getAssertPath must accept every
            // position from 0 to count - 1.
            return mFontProvider.getCount();
        }

        public void setListener(OnFontSelectedListener listener) {
            this.mListener = listener;
        }
    }

    /**
     * Static holder that caches the font label and the pro badge found in list_item_font.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView tvFont;
        public ImageView ivPro;

        public FontViewHolder(View view) {
            super(view);
            tvFont = (TextView) view.findViewById(R.id.tv_font);
            ivPro = (ImageView) view.findViewById(R.id.iv_pro);
        }

    }

    private boolean isProItem(String fontPath) {
        return !fontPath.contains(getContext().getString(R.string.pro_item_identifier));
    }

    public interface OnFontSelectedListener {

        public void onFontSelected(String fontPath);

    }
}
