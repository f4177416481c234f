/*
 * Row that shows one station's city, name and icon, and describes them for accessibility.
 * bindStation looks up the child views on first use and attaches click listeners to the row and
 * the icon. It keeps the station, and the segment's leg for that station's code, in
 * package-visible fields. Whether such a leg exists picks both the icon resource and the spoken
 * description.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valredor.rider.R;
import com.valredor.rider.db.Station;
import com.valredor.rider.util.StationFormatter;
import com.valredor.rider.model.Leg;
import com.valredor.rider.model.Segment;

public class StationView extends BaseRelativeLayout {
	public ImageView cityIcon;
	public ImageView nameIcon;
	private RobotoTextView cityView, nameView;
	private ImageView stationIcon;
    Station stop;
    Leg leg;

	public StationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StationView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public final void bindStation(Segment segment, Station station) {
		// Child lookups happen once; later binds reuse the cached views.
		if (cityView == null) {
			cityView = (RobotoTextView) findViewById(R.id.station_city);
			nameView = (RobotoTextView) findViewById(R.id.station_name);
			stationIcon = (ImageView) findViewById(R.id.station_icon);
		}
		setOnClickListener(new StationClickListener(this));
		stationIcon.setOnClickListener(new StationIconClickListener(this));

		cityView.showTextOrHide(station.getCity());
		// A null or blank name hides the name view outright.
		if (station.name != null && station.name.trim().length() > 0) {
			nameView.showTextOrHide(station.name);
		} else {
			nameView.setVisibility(View.GONE);
		}
        leg = segment.findLeg(station.code);
		stationIcon.setImageResource(station.getIconResource(leg != null));
        this.stop = station;
        // When a leg exists, the icon description reads "There is news for" + station + "Tap for
        // more information". Otherwise it reads the station + "Tap for station details".
        boolean alerts = leg != null;
		StringBuilder descriptionBuilder = new StringBuilder();
		if (alerts) {
			descriptionBuilder.append("There is news for ");
		}
        descriptionBuilder.append(StationFormatter.format(station));
		if (alerts) {
			descriptionBuilder.append("Tap for more information");
		} else {
			descriptionBuilder.append("Tap for station details");
		}
		stationIcon.setContentDescription(descriptionBuilder.toString());
        setContentDescription(StationFormatter.format(station));
	}
}
