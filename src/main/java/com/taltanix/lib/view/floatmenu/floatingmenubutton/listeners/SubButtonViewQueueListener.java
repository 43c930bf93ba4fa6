/*
 * Waits for a sub-button's view to be measured by reposting itself to that view's message queue,
 * up to ten times. It then copies the measured width and height onto the SubButton and removes the
 * view from the FloatingMenuButton's current container.
 */
package com.taltanix.lib.view.floatmenu.floatingmenubutton.listeners;

import com.taltanix.lib.view.floatmenu.floatingmenubutton.FloatingMenuButton;
import com.taltanix.lib.view.floatmenu.floatingmenubutton.subbutton.SubButton;

public class SubButtonViewQueueListener implements Runnable {

    private static final int MAX_TRIES = 10;
    private FloatingMenuButton floatingMenuButton;
    private SubButton button;
    private int tries;

    public SubButtonViewQueueListener(FloatingMenuButton floatingMenuButton, SubButton button) {
        this.floatingMenuButton = floatingMenuButton;
        this.button = button;
        this.tries = 0;
    }

    @Override
    public void run() {
        // A zero measured width is read as "not laid out yet". The same instance is reposted, so
        // tries keeps counting across runs, for at most 10 reposts.
        if (button.getView().getMeasuredWidth() == 0 && tries < MAX_TRIES) {
            tries++;
            button.getView().post(this);
        } else {
            // After MAX_TRIES failed tries the recorded size may still be zero; the view then leaves its
            // current container.
            button.setWidth(button.getView().getMeasuredWidth());
            button.setHeight(button.getView().getMeasuredHeight());
            button.setAlpha(button.getAlpha());
            floatingMenuButton.removeViewFromCurrentContainer(button.getView());
        }
    }
}
