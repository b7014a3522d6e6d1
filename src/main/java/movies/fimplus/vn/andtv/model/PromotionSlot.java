/*
 * Promotion layout made of sections, each with a title and a list of tiles. A tile carries a
 * title, subtitle, image URL and action data, plus an image ratio and a playable flag that have no
 * getters. The expires value is held but never exposed.
 */
package movies.fimplus.vn.andtv.model;

import java.util.List;

public class PromotionSlot {
    private int expires;
    private List<SectionsBean> sections;

    public List<SectionsBean> getSections() {
        return sections;
    }

    public static class SectionsBean {
        private String title;

        private List<TilesBean> tiles;

        public String getTitle() {
            return title;
        }

        public List<TilesBean> getTiles() {
            return tiles;
        }

        public static class TilesBean {
            private String title;
            private String subtitle;
            private String image_url;
            private String action_data;
            private String image_ratio;
            private boolean is_playable;

            public String getTitle() {
                return title;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public String getImage_url() {
                return image_url;
            }

            public String getAction_data() {
                return action_data;
            }
        }
    }
}
