/*
 * Text input inflated from XML that switches its typeface to the Roboto regular font asset. The
 * font load is skipped in the layout editor preview, where isInEditMode is true.
 */
package com.WelvoVik.HoloEverywhere;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextHolo extends EditText {
	
	public EditTextHolo(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
        }
    }
}
