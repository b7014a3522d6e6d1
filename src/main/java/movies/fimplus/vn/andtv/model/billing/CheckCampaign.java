/*
 * Nested read-only result of a campaign check: an error code plus a message object with an int on
 * flag and a price holder whose one value sits under ASIAPAY. Nothing in these classes assigns the
 * fields.
 */
package movies.fimplus.vn.andtv.model.billing;

public class CheckCampaign {

    private int error;
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {

        private int isOn;
        private PriceBean price;

        public int getIsOn() {
            return isOn;
        }

        public PriceBean getPrice() {
            return price;
        }

        public static class PriceBean {

            private int ASIAPAY;

            public int getASIAPAY() {
                return ASIAPAY;
            }
        }
    }
}
