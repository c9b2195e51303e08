/*
 * Platform VideoView with no added behaviour; its constructors forward their arguments for use
 * from code or XML.
 */
package com.lorlalia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The review screen's player.
 */
public class VideoView extends android.widget.VideoView {
    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
