/*
 * Plain holder of a payment source, filled from the service response or through the setters. The
 * nested DetailBean is built in a single constructor call from all of its values. id, methodType,
 * name, icon, shortDescription and detail each have a getter and a setter. isCurrent and packages
 * can only be set here. DetailBean exposes only the card holder, brand and last4.
 */
package movies.fimplus.vn.andtv.model;

/**
 * The user's current payment source, as returned by the payment service's source/current. The
 * payment screens also build one by hand from the current source and its matching method.
 */
public class CurrentPayment {

    private String id;
    private String methodType;
    private String name;
    private String icon;
    private String shortDescription;
    private boolean isCurrent;
    /**
     * Held as a plain Object; this class assumes no structure for it and never reads it back.
     */
    private Object packages;
    /**
     * Null until it is set or filled, so callers reading card details should check it first.
     */
    private DetailBean detail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMethodType() {
        return methodType;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void setPackages(Object packages) {
        this.packages = packages;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    /**
     * The card or wallet details of the source, together with the method's name and description.
     */
    public static class DetailBean {
        private String cardHolder;
        private String brand;
        private String last4;
        private String expMonth;
        private String expYear;
        private String country;
        private String walletId;
        private String createdAt;
        private String icon;
        private String name;
        private String shortDescription;

        /**
         * Arguments must follow the field order. All eleven are Strings, so the compiler cannot
         * catch two of them passed in swapped places.
         */
        public DetailBean(String cardHolder, String brand, String last4, String expMonth,
                          String expYear, String country, String walletId, String createdAt,
                          String icon, String name, String shortDescription) {
            this.cardHolder = cardHolder;
            this.brand = brand;
            this.last4 = last4;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.country = country;
            this.walletId = walletId;
            this.createdAt = createdAt;
            this.icon = icon;
            this.name = name;
            this.shortDescription = shortDescription;
        }

        public String getCardHolder() {
            return cardHolder;
        }

        public String getBrand() {
            return brand;
        }

        public String getLast4() {
            return last4;
        }
    }
}
