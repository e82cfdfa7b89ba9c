/*
 * Pairs a stop with its departure time. In each middle row, TripListAdapter shows the stop's name
 * and the departure's clock time.
 */
package obtevio.stopango.api.objects;

@SuppressWarnings("unused")
public class TripStopTime {
    private TimeObject departure;
    private StopObject stop;

    public TimeObject getDeparture() {
        return departure;
    }

    public void setDeparture(TimeObject departure) {
        this.departure = departure;
    }

    public StopObject getStop() {
        return stop;
    }

    public void setStop(StopObject stop) {
        this.stop = stop;
    }
}
