/*
 * Shows a confirm dialog from a fixed layout: the cancel view only dismisses it, while the OK view
 * dismisses it and then runs the public listener if one is set. The listener is read at click
 * time, so callers can assign it after construction.
 */
package com.melsaro.sdk.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.listener.BaseCallBackListener;

public class NormalConfirmDialog extends Dialog{
    public NormalConfirmDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.mery_dialog_confirm);
        Window window = getWindow();
        if(window!=null) {
            // A transparent window background leaves the layout's own background as the only one
            // drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside do not close the dialog, so it ends only through one of the two views.
        setCanceledOnTouchOutside(false);

        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvOk = findViewById(R.id.tv_ok);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null) {
                    listener.call();
                }
            }
        });
    }


    /**
     * A null value makes OK behave like cancel.
     */
    public BaseCallBackListener listener;


}
