/*
 * Callbacks for a FloatingMenuButton's menu opening and closing, each given the button involved.
 */
package com.taltanix.lib.view.floatmenu.floatingmenubutton.listeners;

import com.taltanix.lib.view.floatmenu.floatingmenubutton.FloatingMenuButton;

public interface FloatingMenuStateChangeListener {
    void onMenuOpened(FloatingMenuButton floatingMenuButton);

    void onMenuClosed(FloatingMenuButton floatingMenuButton);
}
