/*
 * Gson model for a package purchase reply with an error flag and a message that carries shortCode
 * and qr strings. Every field has @Expose, so a Gson built to skip unexposed fields still maps
 * them.
 */
package movies.fimplus.vn.andtv.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BuyPackageVnpayModel {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("message")
    @Expose
    private Message message;

    /**
     * Boxed Boolean, so it stays null when the reply has no error key; unboxing it straight into a
     * boolean would throw.
     */
    public Boolean getError() {
        return error;
    }

    public Message getMessage() {
        return message;
    }

    public class Message {

        @SerializedName("shortCode")
        @Expose
        private String shortCode;
        @SerializedName("qr")
        @Expose
        private String qr;

        public String getShortCode() {
            return shortCode;
        }

        public String getQr() {
            return qr;
        }
    }
}
