/*
 * Dialog that inflates a layout with a content text and a confirm text. Callers fill both through
 * setters that return the dialog so calls can chain. Every constructor inflates the views, so the
 * setters work right after construction.
 */
package com.taltanix.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltanix.lib.core.R;

public class CommonDialog extends Dialog {

    private TextView confirmTv;
    private TextView contentTv;

    public CommonDialog setContentTv(String content) {
        contentTv.setText(content);
        return this;
    }


    /**
     * Wraps the listener so the dialog cancels after it runs; the listener still sees the dialog
     * showing. A null listener throws when the confirm text is clicked.
     */
    public CommonDialog setConfirmTv(String text, final View.OnClickListener onClickListener) {
        confirmTv.setText(text);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                cancel();
            }
        });
        return this;
    }

    public CommonDialog(@NonNull Context context) {
        // The one-argument constructor applies the library's ActionSheetDialogStyle theme.
        super(context, R.style.ActionSheetDialogStyle);
        initView(context);
    }

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * findViewById on a Dialog searches the content set here, so setContentView must come first or
     * both fields end up null.
     */
    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_toast_layout, null);
        setContentView(contentView);
        confirmTv = (TextView) findViewById(R.id.tv_confirm);
        contentTv = (TextView) findViewById(R.id.tv_content);

    }
}
