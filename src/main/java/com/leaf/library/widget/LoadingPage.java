package com.leaf.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.leaf.library.R;

/**
 * Loading overlay: an ImageView progressbarImg whose drawable is an AnimationDrawable.
 */
public class LoadingPage extends FrameLayout {

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.leaf_loading_page, this);
    }
}
