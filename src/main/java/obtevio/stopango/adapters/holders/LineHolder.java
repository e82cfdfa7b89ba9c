/*
 * Caches the child views of a line row, found once by id from the given root, so an adapter can
 * fill them without searching again. It can also fade the whole row by walking its view tree and
 * lowering the alpha of text, text backgrounds and images.
 */
package obtevio.stopango.adapters.holders;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtevio.stopango.R;

public class LineHolder {

    View root;
    ImageView transport_type;
    TextView line_name;
    TextView line_arrow;
    TextView line_direction;
    TextView time_hour;
    TextView time_minute;
    TextView time_halfday;
    RelativeLayout time_soon_holder;
    ImageView time_soon_image;
    TextView time_soon_minute;
    RelativeLayout time_hour_holder;
    RelativeLayout time_minute_holder;
    TextView time_soon_minute_label;
    TextView time_live;

    /**
     * findViewById returns null when the inflated layout lacks an id, and the matching getter then
     * returns null.
     */
    public LineHolder(View rootView) {
        this.root = rootView;
        this.transport_type = (ImageView) root.findViewById(R.id.line_transport_type_image);
        this.line_name = (TextView) root.findViewById(R.id.line_line_name);
        this.line_arrow =  (TextView) root.findViewById(R.id.line_arrow);
        this.line_direction = (TextView) root.findViewById(R.id.line_direction);
        this.time_hour = (TextView) root.findViewById(R.id.time_hour);
        this.time_minute = (TextView) root.findViewById(R.id.time_minute);
        this.time_halfday = (TextView) root.findViewById(R.id.time_halfday);
        this.time_soon_holder = (RelativeLayout) root.findViewById(R.id.time_soon_holder);
        this.time_soon_image = (ImageView) root.findViewById(R.id.time_soon_image);
        this.time_soon_minute =  (TextView) root.findViewById(R.id.time_soon_minute);
        // The hour and minute holders are looked up by the ids hour_holder and minute_holder,
        // whose names differ from the field names.
        this.time_hour_holder = (RelativeLayout)root.findViewById(R.id.hour_holder);
        this.time_minute_holder = (RelativeLayout) root.findViewById(R.id.minute_holder);
        this.time_soon_minute_label = (TextView) root.findViewById(R.id.time_soon_minute_label);
        this.time_live = (TextView) root.findViewById(R.id.time_live);
    }

    public View getRoot() {
        return root;
    }

    public ImageView getTransportType() {
        return transport_type;
    }

    public TextView getLineName() {
        return line_name;
    }

    public TextView getLineArrow() {
        return line_arrow;
    }

    public TextView getLineDirection() {
        return line_direction;
    }

    public TextView getTimeHour() {
        return time_hour;
    }

    public TextView getTimeMinute() {
        return time_minute;
    }

    public TextView getTimeHalfday() {
        return time_halfday;
    }

    public TextView getTimeSoonMinute() {
        return time_soon_minute;
    }

    public RelativeLayout getTimeSoonHolder() {
        return time_soon_holder;
    }

    public ImageView getTimeSoonImage() {
        return time_soon_image;
    }

    public RelativeLayout getTimeMinuteHolder() {
        return time_minute_holder;
    }

    public RelativeLayout getTimeHourHolder() {
        return time_hour_holder;
    }

    public TextView getTimeSoonMinuteLabel() {
        return time_soon_minute_label;
    }

    public TextView getLive() {
        return time_live;
    }

    /**
     * Visits v and then every descendant, depth first. Each alpha is set to 100 out of 255 rather
     * than scaled, so calling it again leaves the row looking the same instead of fading it
     * further.
     */
    @SuppressLint("NewApi")
    private void grayRecursive(View v) {
        if(v instanceof TextView) {
            ((TextView) v).setTextColor(((TextView) v).getTextColors().withAlpha(100));
            // mutate() gives this view its own drawable state, so lowering the alpha does not
            // spread to other views that share the same background drawable.
            if(v.getBackground() != null) {
                v.getBackground().mutate().setAlpha(100);
            }
        }

        if(v instanceof ImageView) {
            // setImageAlpha exists only from API 16. On older platforms it throws
            // NoSuchMethodError and the older setAlpha(int) is used instead, which is also why the
            // NewApi lint check is suppressed.
            try {
                ((ImageView) v).setImageAlpha(100);
            } catch (NoSuchMethodError e) {
                ((ImageView) v).setAlpha(100);
            }
        }

        // Containers recurse into each child, so nested layouts inside the row fade as well.
        if(v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)v;
            for (int i = 0; i < group.getChildCount(); i++) {
               grayRecursive(group.getChildAt(i));
            }
        }
    }

    /**
     * Fades everything under the root passed to the constructor; the views keep the lowered alpha
     * until their colors or alpha are set again.
     */
    public void grayOut() {
        grayRecursive(root);
    }
}
