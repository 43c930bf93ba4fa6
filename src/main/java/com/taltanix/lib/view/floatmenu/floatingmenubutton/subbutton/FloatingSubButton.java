/*
 * A plain FrameLayout subclass with no added behaviour. Each constructor passes its arguments
 * unchanged to the matching FrameLayout constructor.
 */
package com.taltanix.lib.view.floatmenu.floatingmenubutton.subbutton;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

@SuppressWarnings({"UnusedDeclaration", "unused"})
public class FloatingSubButton extends FrameLayout {

    // Passes null attributes, so code-created instances go through the two-argument constructor.
    public FloatingSubButton(Context context) {
        this(context, null);
    }

    public FloatingSubButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingSubButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The four-argument FrameLayout constructor only exists from API 21, so this constructor
    // must not be used below it.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatingSubButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
