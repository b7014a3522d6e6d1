package movies.fimplus.vn.andtv.model;

/**
 * An item of the home screen's left menu: its id (one of the Constants.MENU_* values), name,
 * description and the drawable resources of its normal and filled icons.
 */
public class MenuVO {

    private String menuId;
    private String menuName;
    private String des;
    private int icon;
    private int iconfill;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconfill() {
        return iconfill;
    }

    public void setIconfill(int iconfill) {
        this.iconfill = iconfill;
    }
}
