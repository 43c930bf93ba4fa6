/*
 * Bottom sheet dialog with take-photo, choose-photo and cancel entries. The constructor inflates
 * its layout, routes all three clicks to this class's onClick and docks the window at the bottom
 * at full width. Any choice dismisses the sheet first and then calls the matching SelectListener
 * method; cancel only dismisses.
 */
package com.taltanix.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.lib.core.R;

/**
 * Sheet at the bottom of the screen offering to take a photo or pick one from the album.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

    private final SelectListener selectListener;

    public SelectPhotoDialog(Activity activity, SelectListener selectListener) {
        // The style is passed to Dialog's constructor, so it is already in place before initView
        // sets the content.
        super(activity, R.style.ActionSheetDialogStyle);
        this.selectListener = selectListener;
        initView(activity);
    }

    private void initView(Activity activity) {
        // Inflated with a null parent, so the root view's own layout params are dropped; the full
        // width is instead set on the window below.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.select_photo_dialog, null);
        setContentView(contentView);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_choose_photo).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Gravity and width go through the window's attributes; setAttributes is what applies
            // the MATCH_PARENT width.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        // The sheet closes on every choice, then the listener runs.
        dismiss();
        if (v.getId() == R.id.tv_take_photo) {
            selectListener.takePhoto();
        } else if (v.getId() == R.id.tv_choose_photo) {
            selectListener.choosePhoto();
        }
    }

    /**
     * Implemented by the caller; each method runs after the sheet has already been dismissed.
     */
    public interface SelectListener {
        void choosePhoto();

        void takePhoto();
    }
}
