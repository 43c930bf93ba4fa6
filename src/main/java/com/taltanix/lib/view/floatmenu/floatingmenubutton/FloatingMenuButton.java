/*
 * Builds a floating menu on a FrameLayout. Each constructor draws a round main button in the
 * top-left corner and wires its clicks to toggle. Sub buttons are first added invisible so they
 * get measured, and their SubButton records keep their size and alpha. Opening re-adds each sub
 * button's view in insertion order, with margins that place it in a row to the right of the main
 * button. Closing detaches the views again, and isOpen decides which of the two the next click
 * does.
 */
package com.taltanix.lib.view.floatmenu.floatingmenubutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.taltanix.lib.view.floatmenu.floatingmenubutton.listeners.FloatingMenuButtonClickListener;
import com.taltanix.lib.view.floatmenu.floatingmenubutton.listeners.SubButtonViewQueueListener;
import com.taltanix.lib.view.floatmenu.floatingmenubutton.subbutton.FloatingSubButton;
import com.taltanix.lib.view.floatmenu.floatingmenubutton.subbutton.SubButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Round menu button; a tap shows its sub buttons in a row to its right, the next tap hides them.
 */
public class FloatingMenuButton extends FrameLayout {

    private static final int MAIN_BUTTON_SIZE_DP = 40;
    private static final int SPACING_DP = 8;

    /**
     * Insertion order here is the left-to-right order that open lays the buttons out in.
     */
    private final List<SubButton> subButtons = new ArrayList<>();
    private View mainButton;
    private int mainButtonSize;
    private int spacing;
    /**
     * Only open and close change this flag, and a new menu starts closed.
     */
    private boolean isOpen = false;

    public FloatingMenuButton(Context context) {
        this(context, null);
    }

    public FloatingMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2, 40 dp gives 80 px
        // and 8 dp gives 16 px.
        mainButtonSize = (int) (MAIN_BUTTON_SIZE_DP * density + 0.5f);
        spacing = (int) (SPACING_DP * density + 0.5f);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // A semi-transparent black fill with a 2 dp, nearly opaque white ring.
        background.setColor(0x99000000);
        background.setStroke((int) (2 * density + 0.5f), 0xCCFFFFFF);

        mainButton = new View(context);
        mainButton.setBackground(background);
        LayoutParams params = new LayoutParams(mainButtonSize, mainButtonSize);
        // The main button sits in the container's top-left corner, which is where the margins in
        // open are measured from.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        addView(mainButton, params);

        FloatingMenuButtonClickListener clickListener = new FloatingMenuButtonClickListener();
        // Clicks on the main button reach toggle through this listener, which is added to the
        // wrapper set on the button.
        clickListener.addClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        mainButton.setOnClickListener(clickListener);
    }

    /**
     * Adds a sub button, shown after the ones added before. Its size is taken from a hidden layout
     * pass (SubButtonViewQueueListener), which then takes it out of this container again.
     */
    public void addFloatingSubButton(FloatingSubButton button) {
        SubButton subButton = new SubButton(button);
        subButtons.add(subButton);
        // Invisible rather than gone, so the coming layout pass still measures the view while
        // nothing is shown.
        button.setVisibility(View.INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        addView(button, params);
        // post runs the listener on the UI thread after the queued layout; until it runs, the
        // SubButton's width and height stay 0, which open handles.
        button.post(new SubButtonViewQueueListener(this, subButton));
    }

    /**
     * Takes the view out of whatever container holds it now.
     */
    public void removeViewFromCurrentContainer(View view) {
        ViewParent parent = view.getParent();
        // A view with no parent, or with a parent that is not a ViewGroup, is left alone, so
        // calling this twice does no harm.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private void toggle() {
        if (isOpen) {
            close();
        } else {
            open();
        }
    }

    /**
     * Lays the sub buttons out in a row to the right of the main button, centred on it.
     */
    private void open() {
        // Positions run left to right from just past the main button: at density 2 the first sub
        // button starts at 80 + 16 = 96 px, a 60x40 px button gets topMargin (80 - 40) / 2 = 20,
        // and the next one starts at 96 + 60 + 16 = 172.
        int left = mainButtonSize + spacing;
        for (SubButton subButton : subButtons) {
            View view = subButton.getView();
            // addView throws IllegalStateException for a child that already has a parent, so the
            // view is detached from wherever it is first.
            removeViewFromCurrentContainer(view);
            int width = subButton.getWidth();
            int height = subButton.getHeight();
            // A size of 0 means the button was not measured yet, so its side falls back to
            // WRAP_CONTENT.
            LayoutParams params = new LayoutParams(
                    width > 0 ? width : LayoutParams.WRAP_CONTENT,
                    height > 0 ? height : LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = left;
            if (height > 0) {
                // This centres the sub button on the main button's height; a button taller than
                // the main one is pinned to the top instead of getting a negative margin.
                params.topMargin = Math.max(0, (mainButtonSize - height) / 2);
            }
            view.setVisibility(View.VISIBLE);
            // Restores the alpha kept in the SubButton, so a value set through setAlpha survives
            // the view being detached and re-added.
            view.setAlpha(subButton.getAlpha());
            addView(view, params);
            // An unmeasured button moves the next one along by the main button's size instead of
            // its own width.
            left += (width > 0 ? width : mainButtonSize) + spacing;
        }
        isOpen = true;
    }

    private void close() {
        for (SubButton subButton : subButtons) {
            // Closing only detaches the views; sizes and alpha stay in the SubButtons for the next
            // open.
            removeViewFromCurrentContainer(subButton.getView());
        }
        isOpen = false;
    }
}
