/*
 * Read-only discount code result. isPercentage is an int flag, not a boolean, and only the code,
 * its value and that flag have getters.
 */
package movies.fimplus.vn.andtv.model.billing;

public class CodeDiscount {

    private int status;
    private int isDiscount;
    private int isPercentage;
    private int value;
    private String code;
    private String codeId;
    private String serial;
    private int[] applyPackageLength;

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    public int getIsPercentage() {
        return isPercentage;
    }
}
