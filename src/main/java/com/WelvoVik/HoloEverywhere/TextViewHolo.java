/*
 * Label inflated from XML that always switches to the Roboto bold font asset. The load is skipped
 * in the layout editor preview, where assets are not read.
 */
package com.WelvoVik.HoloEverywhere;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHolo extends TextView {

    public TextViewHolo(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
             attrs.getAttributeValue("android", "textStyle");
           
             setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
        }
    }
}
