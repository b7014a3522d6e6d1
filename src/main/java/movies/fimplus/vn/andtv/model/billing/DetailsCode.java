/*
 * Read-only code details that expose the int auto-apply and discount flags. userId, applyDate,
 * usedDate and condition are typed as Object, so this class fixes no shape for them.
 */
package movies.fimplus.vn.andtv.model.billing;

public class DetailsCode {

    private String code;
    private int isDiscount;
    private int isPercentage;
    private int value;
    private String serial;
    private String id;
    private int codeType;
    private int isAutoApply;
    private Object userId;
    private String packageId;
    private Object applyDate;
    private Object usedDate;
    private Object condition;
    private String invoiceId;
    private int status;
    private int price;

    public int getIsAutoApply() {
        return isAutoApply;
    }

    public int getIsDiscount() {
        return isDiscount;
    }
}
