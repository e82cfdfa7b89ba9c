/*
 * Keeps the root view of a trip start row; the constructor looks up no child views.
 */
package obtevio.stopango.adapters.holders;

import android.view.View;
import android.widget.TextView;

public class TripStartHolder {

	private TextView name;
	private View rootView;
	
	public TextView getName() {
		return name;
	}
		
	public TripStartHolder(View rootView) {
		this.rootView = rootView;		
	}
}
