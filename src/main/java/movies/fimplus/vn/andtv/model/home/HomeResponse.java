/*
 * Home screen payload with a banner list of ItemsEntity and a list of RibbonsEntity, each returned
 * as stored by its getter.
 */
package movies.fimplus.vn.andtv.model.home;

import java.util.List;

public class HomeResponse {

    private String ETag;
    private String slug;

    private List<ItemsEntity> banners;

    private List<RibbonsEntity> ribbons;

    public List<ItemsEntity> getBanners() {
        return banners;
    }

    public List<RibbonsEntity> getRibbons() {
        return ribbons;
    }
}
