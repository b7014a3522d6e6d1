package movies.fimplus.vn.andtv.model.payment;

/**
 * A mobile network whose scratch cards can top up the wallet; its code is sent with the card.
 */
public class CardMobileVo {

    private String id;
    private String code;
    private String name;
    private String description;
    private String icon;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
