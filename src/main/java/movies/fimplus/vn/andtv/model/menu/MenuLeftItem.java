package movies.fimplus.vn.andtv.model.menu;

/**
 * An entry of the left menu configured by the content service; only its id is used.
 */
public class MenuLeftItem {

    private String id;

    public String getId() {
        return id;
    }
}
