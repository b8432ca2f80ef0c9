/*
 * A plain VideoView subtype that adds no behaviour of its own.
 */
package com.renrelix.cameraforsten.Classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The preview screen's video view, inflated from its layout.
 */
public class RENRELIX_CustomVideoView extends VideoView {

    /**
     * This is the two-argument constructor that the layout inflater calls.
     */
    public RENRELIX_CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
