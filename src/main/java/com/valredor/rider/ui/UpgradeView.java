/*
 * Row offering one accommodation upgrade for a segment, with a label, price, icon and radio
 * button. bindUpgrade or setUpgradeListener must run before setPriceVisible, because only they
 * call initViews, which looks up and caches the child views. bindUpgrade fills the label from the
 * count of counted passengers and shows a price or a sold-out or unavailable state. It enables and
 * checks the radio, and tags the radio with the Accommodation and the icon with its code.
 */
package com.valredor.rider.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.model.AccommodationDetails;
import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.Segment;

import java.util.List;

public class UpgradeView extends RelativeLayout
{
	RadioButton radioButton;
    UpgradeSelectionListener checkListener;
    private RobotoTextView labelView, priceView;
	private ImageView iconView;
    private Activity activity;
    private Segment segment;
    private List rooms;
    private Accommodation upgrade;
	
	public UpgradeView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public UpgradeView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public UpgradeView(Context context) 
	{
		super(context);
	}

    /**
     * Child lookups happen only on the first call. A new UpgradeClickListener replaces the row's
     * click listener on every call.
     */
    private void initViews() {
        if (labelView == null) {
            labelView = (RobotoTextView) findViewById(R.id.upgrade_label);
            priceView = (RobotoTextView) findViewById(R.id.upgrade_price);
            iconView = (ImageView) findViewById(R.id.upgrade_icon);
            radioButton = (RadioButton) findViewById(R.id.upgrade_radio);
        }
        setOnClickListener(new UpgradeClickListener(this));
    }

    /**
     * The same listener is registered for radio check changes and kept in checkListener.
     */
    public final void setUpgradeListener(UpgradeSelectionListener listener) {
        initViews();
        radioButton.setOnCheckedChangeListener(listener);
        checkListener = listener;
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
	}

	public final void setPriceVisible(boolean visible)
	{
		priceView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public final void bindUpgrade(Activity activity, Segment segment, final Accommodation upgrade, List rooms)
	{
		initViews();
        this.activity = activity;
        this.segment = segment;
        this.upgrade = upgrade;
        this.rooms = rooms;

		// Anything holding the radio button can read the bound upgrade back from its tag.
		radioButton.setTag(this.upgrade);

		// Handle upgrading 1 or more rooms requested.
		int numRooms = 0;
		// Every element of rooms is cast to Passenger, and passengers excluded from the count are
		// skipped. For example, three passengers with one excluded give numRooms = 2.
		for (Object r : rooms) {
			Passenger p = (Passenger) r;
			if (!p.isExcludedFromCount()) {
				numRooms++;
			}
		}
		// Upgrades that are not per-room prefix the count and add "s" unless the count is 1, so 2
		// with name "Bed" gives "2 Beds" and 0 gives "0 Beds". Per-room upgrades show the bare
		// name.
		if (!upgrade.perRoom) {
			if (numRooms == 1) {
				labelView.showTextOrHide(numRooms + " " + upgrade.name);
			} else {
				labelView.showTextOrHide(numRooms + " " + upgrade.name + "s");
			}
		} else {
			labelView.showTextOrHide(upgrade.name);
		}

		// Show the icon only when the accommodation details have an image.
		AccommodationDetails ai = Valredor.getAccommodationIndex().findByCode(upgrade.code);
		// The icon is shown only when the accommodation index has details for the code with a
		// non-null imageUrl; no image is loaded here.
		if (ai != null && ai.imageUrl != null) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

		if (upgrade.isAvailable()) {
			// With a formatted amount A, this gives "(+A per room)" for per-room upgrades and
			// "(+A)" otherwise, shown in orange.
			StringBuilder text = new StringBuilder("(+");
			text.append(Valredor.formatWholeCurrency(upgrade.getAmount()));
			if (upgrade.perRoom) {
				text.append(" per room)");
			} else {
				text.append(")");
			}
			if (priceView != null) {
				priceView.showColoredText(text.toString(), R.color.font_orange);
			}
			radioButton.setEnabled(true);
		} else {
			if (priceView != null) {
				// Unavailable upgrades disable the radio. Sold-out ones show "(Sold Out)" in red;
				// any other unavailable upgrade shows "(Unavailable)".
				if (upgrade.isSoldOut()) {
					priceView.showColoredText("(Sold Out)", R.color.font_red);
				} else {
					priceView.showColoredText("(Unavailable)", R.color.font_red);
				}
			}
			radioButton.setEnabled(false);
		}

		// An upgrade already selected on the segment is checked. If that changes the state, the
		// registered check listener fires.
		if (segment.isUpgradeSelected(upgrade)) {
			radioButton.setChecked(true);
			// room_count appears only for per-room upgrades with a positive roomCount; for
			// example, roomCount 3 shows "x3".
			if (upgrade.roomCount > 0 && upgrade.perRoom) {
				TextView roomCount = (TextView) findViewById(R.id.room_count);
				roomCount.setVisibility(View.VISIBLE);
				roomCount.setText("x" + upgrade.roomCount);
			}
		}

		// Tag the icon with the accommodation code.
		iconView.setTag(upgrade.code);
	}
}
