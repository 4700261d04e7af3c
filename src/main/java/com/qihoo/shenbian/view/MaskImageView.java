package com.qihoo.shenbian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image with a mask over it: the mask darkens the image while the view is pressed, so that a tappable
 * picture (banner, poster, photo) shows the touch.
 */
public class MaskImageView extends FrameLayout {
    private static final int PRESSED_MASK = Color.argb(0x40, 0, 0, 0);
    private ImageView imageView;
    private View maskView;

    public MaskImageView(Context context) {
        super(context);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView = new View(context);
        maskView.setBackgroundColor(PRESSED_MASK);
        maskView.setVisibility(View.GONE);
        addView(maskView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        maskView.setVisibility(pressed && isClickable() ? View.VISIBLE : View.GONE);
    }
}
