package com.taltanix.lib.view.floatmenu.floatingmenubutton.subbutton;

import android.view.View;

/**
 * A sub button's view with the size it measured to and the alpha it is shown with.
 */
public class SubButton {

    private final View view;
    private int width;
    private int height;
    private float alpha;

    public SubButton(View view) {
        this.view = view;
        this.alpha = view.getAlpha();
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Keeps the alpha and applies it to the view.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        view.setAlpha(alpha);
    }
}
