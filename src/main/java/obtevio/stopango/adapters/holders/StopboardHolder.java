/*
 * Caches the child views of a stopboard row, found once by id from the root. It also carries a
 * stopboard ids string supplied by the caller, so code holding the row can recover the ids. The
 * ids are stored exactly as passed and are not read from any view.
 */
package obtevio.stopango.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obtevio.stopango.R;

public class StopboardHolder {

	View root;
	ImageView favorite_star;
	TextView stopboard_name;
	ImageView stopboard_direction_arrow;
	TextView stopboard_distance_text;
	ImageView stopboard_open;
    /**
     * Nothing here parses or checks this string.
     */
    String stopboardIds;

	public StopboardHolder(View rootView, String stopboardIds) {
		this.root = rootView;
        this.stopboardIds = stopboardIds;
		this.favorite_star = (ImageView)root.findViewById(R.id.favorite_star);
		this.stopboard_name = (TextView)root.findViewById(R.id.stopboard_name);
		this.stopboard_direction_arrow = (ImageView)root.findViewById(R.id.stopboard_direction_arrow);
		this.stopboard_distance_text = (TextView)root.findViewById(R.id.stopboard_distance_text);
		this.stopboard_open = (ImageView)root.findViewById(R.id.stopboard_open);
	}

	public View getRoot() {
		return root;
	}

	public ImageView getFavoriteStar() {
		return favorite_star;
	}

	public TextView getStopboardName() {
		return stopboard_name;
	}

	public ImageView getStopboardDirectionArrow() {
		return stopboard_direction_arrow;
	}

	public TextView getStopboardDistanceText() {
		return stopboard_distance_text;
	}
	
	public ImageView getStopboardOpen() {
		return stopboard_open;
	}

    public String getStopboardIds() { return stopboardIds; }
}
