/*
 * Gson model of a point in time: a timestamp string that callers parse with DateTime.parse, a live
 * flag, and a flag that chooses 12-hour display.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class TimeObject {
    /**
     * Kept as raw text and parsed at each use, so a bad value fails only when it is read.
     */
    private String ts;
    @SerializedName("is_live") private boolean live;
    @SerializedName("clock12hour") private boolean clock12Hour;

    public boolean isLive() {
        return live;
    }

    void setLive(boolean live) {
        this.live = live;
    }

    public boolean isClock12Hour() {
        return clock12Hour;
    }

    void setClock12Hour(boolean clock12Hour) {
        this.clock12Hour = clock12Hour;
    }

    public String getTs() {
        return ts;
    }

    void setTs(String ts) {
        this.ts = ts;
    }
}
