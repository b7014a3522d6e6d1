/*
 * Carries an access token, a message and a list of service and ticket pairs between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order: token, ticket list, then message. CREATOR is what Android calls to rebuild an instance,
 * and it delegates to the Parcel constructor.
 */
package movies.fimplus.vn.andtv.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TicketResponse implements Parcelable {
    public static final Creator<TicketResponse> CREATOR = new Creator<TicketResponse>() {
        @Override
        public TicketResponse createFromParcel(Parcel in) {
            return new TicketResponse(in);
        }

        @Override
        public TicketResponse[] newArray(int size) {
            return new TicketResponse[size];
        }
    };

    private String cas_access_token;
    private String message;
    private List<TicketsEntity> tickets;

    /**
     * Reads in exactly the order writeToParcel writes; swapping two reads would put the message
     * into the token or break the list read.
     */
    protected TicketResponse(Parcel in) {
        cas_access_token = in.readString();
        // Built here before readList fills it, so tickets is never null after unparcelling.
        tickets = new ArrayList<>();
        in.readList(tickets, TicketsEntity.class.getClassLoader());
        message = in.readString();
    }

    /**
     * Leaves every field null until something fills it.
     */
    public TicketResponse() {

    }

    public String getCas_access_token() {
        return cas_access_token;
    }

    public List<TicketsEntity> getTickets() {
        return tickets;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cas_access_token);
        // writeList needs each element to be a type Parcel can write; TicketsEntity implements
        // Serializable for this.
        dest.writeList(tickets);
        dest.writeString(message);
    }

    public static class TicketsEntity implements java.io.Serializable {

        private String service;
        private String ticket;

        public String getService() {
            return service;
        }

        public String getTicket() {
            return ticket;
        }
    }
}
