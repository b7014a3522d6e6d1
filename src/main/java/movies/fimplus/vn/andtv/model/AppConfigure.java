/*
 * Holds configuration parameters in a nested ParamsBean: a logo, two feature flags and
 * payment-provider identifiers, key and URL. Both classes only expose values through getters, and
 * no code in either class sets a field.
 */
package movies.fimplus.vn.andtv.model;

public class AppConfigure {
    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String logo;
        private boolean enablePopupMoMo;
        private boolean enableBundling;
        private String stripeID;
        private String asiapayID;
        private String asiapayKey;
        private String asiapayUrl;

        public String getLogo() {
            return logo;
        }

        public boolean isEnablePopupMoMo() {
            return enablePopupMoMo;
        }

        public boolean isEnableBundling() {
            return enableBundling;
        }

        /**
         * Returns the value stored in the stripeID field.
         */
        public String getStripeKey() {
            return stripeID;
        }

        public String getAsiapayID() {
            return asiapayID;
        }

        public String getAsiapayKey() {
            return asiapayKey;
        }

        public String getAsiapayUrl() {
            return asiapayUrl;
        }
    }
}
