/*
 * Gson model of a locality: its name, its location and flags for municipal and intercity support,
 * beta status and disabled stopboard search. The flags are primitive booleans, so a key missing
 * from the JSON reads as false rather than null.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LocalityObject {
    @SerializedName("municipal_support") private boolean municipalSupport;
    @SerializedName("intercity_support") private boolean intercitySupport;
    private String name;
    /**
     * The JSON key is_beta maps to the field beta, which is read through isBeta().
     */
    @SerializedName("is_beta") private boolean beta;
    private LocationObject location;
    /**
     * An absent key reads as false, so search counts as enabled unless the server sends true.
     */
    @SerializedName("stopboards_search_disabled") private boolean stopboardsSearchDisabled;

    public boolean isMunicipalSupport() {
        return municipalSupport;
    }

    public void setMunicipalSupport(boolean municipalSupport) {
        this.municipalSupport = municipalSupport;
    }

    public boolean isIntercitySupport() {
        return intercitySupport;
    }

    public void setIntercitySupport(boolean intercitySupport) {
        this.intercitySupport = intercitySupport;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBeta() {
        return beta;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    public LocationObject getLocation() {
        return location;
    }

    public void setLocation(LocationObject location) {
        this.location = location;
    }

    public boolean isStopboardsSearchDisabled() {
        return stopboardsSearchDisabled;
    }

    public void setStopboardsSearchDisabled(boolean stopboardsSearchDisabled) {
        this.stopboardsSearchDisabled = stopboardsSearchDisabled;
    }
}
