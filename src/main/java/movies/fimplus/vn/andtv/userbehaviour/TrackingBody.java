/*
 * Wraps a record list for a send; AppTracker sets it, then reads it back.
 */
package movies.fimplus.vn.andtv.userbehaviour;

import java.util.List;

public class TrackingBody {
    private List<TrackingRecord> data;

    public List<TrackingRecord> getData() {
        return data;
    }

    public void setData(List<TrackingRecord> data) {
        this.data = data;
    }
}
