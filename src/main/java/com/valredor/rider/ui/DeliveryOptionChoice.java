/*
 * One radio-button row for a delivery option. bind finds the label, radio button and info icon,
 * shows the option label, and tags both the label and the button with the option object. check,
 * uncheck and getRadioButton use the button found in bind, so bind must run first.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredor.rider.R;
import com.valredor.rider.model.DeliveryOption;

public class DeliveryOptionChoice extends RelativeLayout {

    private RadioButton radioButton;
	private TextView label;
	private ImageView infoIcon;
	
	public DeliveryOptionChoice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public final void bind(final DeliveryOption option) {
        label = (TextView) findViewById(R.id.option_label);
        
        radioButton = (RadioButton) findViewById(R.id.option_radio);

        infoIcon = (ImageView) findViewById(R.id.info_icon);
        
        label.setText(option.label);
        label.setTag(option);
        radioButton.setTag(option);
        
        // Four option codes each get a fixed tag on the info icon; any other code hides the icon.
        if ("EML".equals(option.code)) {
        	infoIcon.setTag("1248543261387");
        } else if ("TBM".equals(option.code)) {
        	infoIcon.setTag("1241245658797");
        } else if ("TBX".equals(option.code)) {
        	infoIcon.setTag("1241245658765");
        } else if ("TVMTOF".equals(option.code)) {
        	infoIcon.setTag("1241245659879");
        } else {
        	infoIcon.setVisibility(View.GONE);
        }
        
    }

    public final void uncheck() {
        radioButton.setChecked(false);
	}

    public final void check() {
        radioButton.setChecked(true);
	}

    public final RadioButton getRadioButton() {
    	return radioButton;
    }

}
