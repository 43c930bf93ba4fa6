/*
 * Fans one click out to every registered listener, in the order they were added. Passing null to
 * addClickListener empties the list instead of adding.
 */
package com.taltanix.lib.view.floatmenu.floatingmenubutton.listeners;

import android.view.View;

import java.util.ArrayList;

public class FloatingMenuButtonClickListener implements View.OnClickListener {
    private ArrayList<View.OnClickListener> listeners;

    public FloatingMenuButtonClickListener() {
        listeners = new ArrayList<>();
    }

    /**
     * A null listener clears all earlier registrations, so later clicks reach nobody until a new
     * one is added.
     */
    public void addClickListener(View.OnClickListener listener) {
        if (listener != null)
            listeners.add(listener);
        else
            listeners.clear();
    }

    @Override
    public void onClick(View v) {
        if (listeners != null) {
            for (View.OnClickListener listener : listeners) {
                listener.onClick(v);
            }
        }
    }
}
