/*
 * Caches the three views of a trip header (transport image, line name and direction), looked up
 * once from the root view. The direction view is found by the id line_direction, the same id that
 * LineHolder reads.
 */
package obtevio.stopango.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obtevio.stopango.R;

public class TripHeaderHolder {

	private ImageView transportType;
	private TextView lineName;
	private TextView direction;
		
	public ImageView getTransportType() {
		return transportType;
	}
	
	public TextView getLineName() {
		return lineName;
	}
	
	public TextView getDirection() {
		return direction;
	}
	
	public TripHeaderHolder(View rootView) {
		transportType = (ImageView) rootView.findViewById(R.id.trip_transport_type_image);
		lineName = (TextView) rootView.findViewById(R.id.trip_line_name);
		direction = (TextView) rootView.findViewById(R.id.line_direction);
	}
}
