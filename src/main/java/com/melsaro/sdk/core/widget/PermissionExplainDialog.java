/*
 * Shows a non-cancelable dialog with a title, an HTML description and one apply button; a tap
 * dismisses it and asks for the given permissions through EasyPermissions. The button colours come
 * from ADSetting, and any one set to -1 falls back to a colour from the activity's theme. All
 * setup runs inside one try block, so a failure is printed and the constructor still returns,
 * leaving the dialog only partly set up.
 */
package com.melsaro.sdk.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.permission.EasyPermissions;
import com.melsaro.sdk.util.BSUtil;

public class PermissionExplainDialog extends Dialog {


    /**
     * Fill colour of the apply button, either the configured value or the theme fallback.
     */
    private int backgroundColor;

    /**
     * Text colour of the apply button, resolved the same way as the background.
     */
    private int textColor;


    public PermissionExplainDialog(@NonNull final Activity activity, String title, String desc, final String... permission){
        super(activity);

        setContentView(R.layout.mery_dialog_permission);

        try{

            Window window= getWindow();
            if(window!=null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // index 0 is used as the background color, index 1 as the text color
            TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary,
                    android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark,
                    android.R.attr.colorAccent});
            int bg_color = ADSetting.getInstance().PRActionBgColor;
            int text_color = ADSetting.getInstance().PRActionTextColor;
            // Each colour falls back on its own. For example, with PRActionTextColor 5 and
            // PRActionBgColor -1, the text keeps 5 and only the background is read from the theme.
            if(text_color==-1||bg_color==-1){
                if(text_color==-1){
                    text_color = typedArray.getColor(1, Color.DKGRAY);
                }
                if(bg_color==-1){
                    // Theme colorBackground is used if the theme defines it; otherwise
                    // mery_text_gray is used.
                    bg_color = typedArray.getColor(0, ContextCompat.getColor(activity, R.color.mery_text_gray));
                }
            }

            // The array is recycled only after both colours have been read from it.
            typedArray.recycle();
            backgroundColor = bg_color;
            textColor = text_color;


            // Back presses cannot close it, so the apply button is the only way out.
            setCancelable(false);

            final TextView tv_title =    findViewById(R.id.tv_mdp_title);
            final TextView tv_content =  findViewById(R.id.tv_mdp_desc);
            final Button btn_apply =     findViewById(R.id.btn_mdp_apply);

            btn_apply.setTextColor(textColor);

            final GradientDrawable shap= new GradientDrawable();
            shap.setColor(backgroundColor);
            shap.setShape(GradientDrawable.RECTANGLE);
            float r = BSUtil.dip2px(activity, 8);
            // Radii go in x/y pairs clockwise from the top-left corner, so only the two bottom
            // corners are rounded, by 8dp.
            shap.setCornerRadii(new float[]{0,0,0,0,r,r,r,r});
            btn_apply.setBackgroundDrawable(shap);
            Spanned spanned;
            // On N and later the flagged fromHtml is used; older versions only have the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                spanned = Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(desc);
            }

            tv_title.setText(title);
            tv_content.setText(spanned);

            btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The dialog is closed before the system prompt appears, and the request
                    // passes code 112 with an empty rationale.
                    EasyPermissions.requestPermissions(activity, "", 112, permission);
                }
            });
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }


}
