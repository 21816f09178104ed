package com.misavo.ssp.internal;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The close control in the top right corner: a tap area of areaDp with a visible button, which
 * hides when the creative draws its own close control.
 */
public class CloseButton extends Button {

    public CloseButton(Context context, int areaDp, int buttonDp, boolean useCustomClose) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (areaDp * density), (int) (areaDp * density));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        int padding = (int) ((areaDp - buttonDp) * density / 2);
        setPadding(padding, padding, padding, padding);
        setContentDescription("Close");
        setUseCustomClose(useCustomClose);
    }

    public void setUseCustomClose(boolean useCustomClose) {
        setText(useCustomClose ? "" : "Close");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundColor(useCustomClose ? Color.TRANSPARENT : Color.DKGRAY);
    }
}
