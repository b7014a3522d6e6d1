/*
 * Models the payment methods and saved payment sources that come back together. SourcesBean
 * carries card fields and a wallet id for a stored source, and MethodsBean carries price, order
 * and flags for a method. PaymentTvodNewFlow sorts the methods by order, overwrites price and id
 * on one method type, and matches a chosen method to a source by equal type strings.
 */
package movies.fimplus.vn.andtv.model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MethodsAndSourcesResponse {

    private List<MethodsBean> methods;
    private List<SourcesBean> sources;

    public List<MethodsBean> getMethods() {
        return methods;
    }

    public List<SourcesBean> getSources() {
        return sources;
    }

    public static class SourcesBean {
        private String id;
        private String type;
        private String icon;
        private String last4;
        private String cardHolder;
        private String brand;
        /**
         * Expiry month and year are typed Object, so Gson fills them with whatever JSON shape
         * arrives, for example a number as a Double or text as a String. Readers must check the
         * runtime type before using them.
         */
        private Object expMonth;
        private Object expYear;
        private String country;
        private String walletId;
        private String createdAt;
        /**
         * Kept as an int, not a boolean, so callers compare it as a number.
         */
        private int isCurrent;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

        public int getIsCurrent() {
            return isCurrent;
        }

        public String getWalletId() {
            return walletId;
        }

        public String getLast4() {
            return last4;
        }

        public String getCardHolder() {
            return cardHolder;
        }

        public String getBrand() {
            return brand;
        }

        public Object getExpMonth() {
            return expMonth;
        }

        public Object getExpYear() {
            return expYear;
        }

        public String getCountry() {
            return country;
        }
    }

    public static class MethodsBean {
        private String id;
        private String type;
        private String name;
        private String icon;
        private String description;
        private String shortDescription;
        private double price;
        private int priority;
        /**
         * Packages and promotion are untyped in the same way as the expiry fields, and callers get
         * back whatever object Gson built.
         */
        private Object packages;
        private boolean multi;
        private String table;
        /**
         * Maps the JSON key "default", which cannot be a Java field name. It is read through
         * isDefaultX.
         */
        @SerializedName("default")
        private boolean defaultX;
        private boolean active;
        private int order;
        private String createdAt;
        private String updatedAt;
        private Object promotion;

        public double getPrice() {
            return price;
        }

        /**
         * PaymentTvodNewFlow calls setPrice and setId to put discount values onto a loaded method
         * in place.
         */
        public void setPrice(double price) {
            this.price = price;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public Object getPackages() {
            return packages;
        }

        public int getOrder() {
            return order;
        }

        public boolean isDefaultX() {
            return defaultX;
        }

        public Object getPromotion() {
            return promotion;
        }
    }
}
