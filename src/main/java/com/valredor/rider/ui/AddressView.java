/*
 * A plain address container that adds nothing to BaseRelativeLayout beyond its three standard view
 * constructors, for use from code and from XML inflation.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;

public class AddressView extends BaseRelativeLayout {

    public AddressView(Context context) {
        super(context);
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
}
