/*
 * Shows a two-button confirmation dialog that reports its result through the static listener: the
 * caller stores a callback before launching it, confirming runs that callback once, and cancelling
 * discards it.
 */
package com.melsaro.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.listener.BaseCallBackListener;

public class AskDialogActivity extends Activity {

    /**
     * Both buttons reset this to null, so a later dialog cannot fire a callback left over from an
     * earlier one.
     */
    public static BaseCallBackListener listener;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mery_activity_dialog);
        TextView cancel = findViewById(R.id.tv_cancel);
        TextView ok = findViewById(R.id.tv_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                listener = null;
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if ( listener != null){
                    listener.call();
                }
                listener = null;
            }
        });

    }

    /**
     * Back is ignored, so the dialog closes only through one of its two buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
