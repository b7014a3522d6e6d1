/*
 * Describes a purchasable VIP package: identity, name, length, type, price, flags and display
 * settings, plus payment-method data attached afterwards. The Gson @SerializedName annotations map
 * the JSON key price onto priceX inside DisplayConfigurationBean, and the key default onto
 * defaultX inside PriceEntity. Setters exist only for id, price, the telco and mpay flags, the
 * real price, the two method objects and the source list; the other fields are only read.
 */
package movies.fimplus.vn.andtv.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

import movies.fimplus.vn.andtv.model.payment.MethodResponse;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;

public class ItemVip {
    private String id;
    private String packageName;
    private int length;
    private String packageType;
    private PriceEntity price;
    private String detail;
    private int isTelco;
    private int isMpay;
    private int orderBy;
    private int status;
    private String packageVisibility;
    /**
     * The telco flag is an int, and isTelco returns the same int, so callers compare it with
     * numbers rather than treating it as a boolean.
     */
    public void setTelco(int telco) {
        isTelco = telco;
    }

    public int getIsCancelCurrentVip() {
        return isCancelCurrentVip;
    }


    private int isCancelCurrentVip;
    private String cancelCurrentVipTerm;
    private String cancelCurrentVipMessage;

    /**
     * Returns cancelCurrentVipTerm, the term text paired with cancelCurrentVipMessage.
     */
    public String getTermMessage() {
        return cancelCurrentVipTerm;
    }

    public String getCancelCurrentVipMessage() {
        return cancelCurrentVipMessage;
    }

    private String notAllowChargeOnMethod;

    /**
     * There are two payment-method fields, one per response type. Each getter returns only its own
     * field, so a caller must read the one that was actually set; the other stays null.
     */
    public MethodResponse.MethodsEntity getMethodsEntity() {
        return methodsEntity;
    }

    public void setMethodsEntity(MethodResponse.MethodsEntity methodsEntity) {
        this.methodsEntity = methodsEntity;
    }

    private MethodResponse.MethodsEntity methodsEntity;

    public MethodsAndSourcesResponse.MethodsBean getMethodsBean() {
        return methodsBean;
    }

    public void setMethodsBean(MethodsAndSourcesResponse.MethodsBean methodsBean) {
        this.methodsBean = methodsBean;
    }

    private MethodsAndSourcesResponse.MethodsBean methodsBean;

    public String getPackageVisibility() {
        return packageVisibility;
    }

    /**
     * Starts as an empty string, so getDes returns "" rather than null when nothing overwrites it.
     */
    private String description = "";

    private int isBundling = 0;

    private HashMap<String, String> extendIcon;

    private String promoDescription;

    private DisplayConfigurationBean displayConfiguration;

    private String groupTime;

    private List<Object> sourceResponses;
    /**
     * Starts at zero and changes only through setRealPrice; nothing in this class derives it from
     * price.
     */
    private double realPrice = 0.0f;

    private String promotionIcon;

    public String getPromoDescription() {
        return promoDescription;
    }

    public void setListSourcesBean(List<MethodsAndSourcesResponse.SourcesBean> listSourcesBean) {
        this.listSourcesBean = listSourcesBean;
    }

    private List<MethodsAndSourcesResponse.SourcesBean>listSourcesBean;
    public double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    public String getGroupTime() {
        return groupTime;
    }

    public String getDes() {
        return description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(PriceEntity price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLength() {
        return length;
    }

    public String getPackageType() {
        return packageType;
    }

    public PriceEntity getPrice() {
        return price;
    }

    public DisplayConfigurationBean getDisplayConfiguration() {
        return displayConfiguration;
    }

    public int isTelco() {
        return isTelco;
    }

    /**
     * Like isTelco, returns the raw int flag rather than a boolean.
     */
    public int isMpay() {
        return isMpay;
    }

    public void setIsMpay(int isMpay) {
        this.isMpay = isMpay;
    }

    /**
     * Display hints for the package: whether it is preselected, a price label with text, image and
     * type, and a promotion badge.
     */
    public static class DisplayConfigurationBean {

        private boolean selected;
        /**
         * Reads the JSON key price into priceX.
         */
        @SerializedName("price")
        private PriceBeanX priceX;
        private PromotionBean promotion;

        public boolean isSelected() {
            return selected;
        }

        public PriceBeanX getPriceX() {
            return priceX;
        }

        public PromotionBean getPromotion() {
            return promotion;
        }

        public static class PriceBeanX {


            private String image;
            private String text;
            private String type;

            public String getText() {
                return text;
            }

        }

        public static class PromotionBean {

            private String type;
            private String text;
            private String image;

            public String getType() {
                return type;
            }

            public String getText() {
                return text;
            }

            public String getImage() {
                return image;
            }
        }
    }

    public static class PriceEntity {
        @SerializedName("default")
        private double defaultX;

        public void setDefaultX(double defaultX) {
            this.defaultX = defaultX;
        }

        public double getDefaultX() {
            return defaultX;
        }
    }
}
