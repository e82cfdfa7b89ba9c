/*
 * Gson fills the fields, and text_color in the JSON lands in textColor; both colours get a "#"
 * prefixed before Color.parseColor reads them.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A line as the API sends it. The colours are hex without a leading '#', and mode is a GTFS route
 * type from 0 to 7 that indexes AppHelper.modeImagesArray. mode is a primitive so that it travels
 * in an Intent as an int.
 */
@SuppressWarnings("unused")
public class LineObject {
    private String name;
    /**
     * OnLineClickListener passes it on as transportTypeID.
     */
    private int mode;
    private String color;
    @SerializedName("text_color") private String textColor;

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }
}
