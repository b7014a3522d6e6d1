package movies.fimplus.vn.andtv.v2.model;

import java.util.List;

/**
 * A short movie or collection entry shown as a card in the v2 rows and search results. An end
 * item is the "see more" card at the end of a row; its images are drawable resources.
 */
public class MinInfo {

    private ImageBean image;
    private CollectionVO collectionVO;
    private ExtraBean extra;
    private List<String> posterTag;
    private String priceType;
    private boolean endItem;
    private boolean showTvodLable;
    /**
     * Position of the item in its row, set by the screen that lists it.
     */
    public int post;

    public ImageBean getImage() {
        return image;
    }

    public CollectionVO getCollectionVO() {
        return collectionVO;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public List<String> getPosterTag() {
        return posterTag;
    }

    public String getPriceType() {
        return priceType;
    }

    public boolean isEndItem() {
        return endItem;
    }

    public boolean isShowTvodLable() {
        return showTvodLable;
    }

    /**
     * Poster and title-logo images of the movie.
     */
    public static class ImageBean {
        private String posterOriginal;
        private String posterLandscape;
        private String titleOriginalVn;
        private String titleOriginalEn;
        private int endPosterOriginal;
        private int endPosterLandscape;

        public String getPosterOriginal() {
            return posterOriginal;
        }

        public String getPosterLandscape() {
            return posterLandscape;
        }

        public String getTitleOriginalVn() {
            return titleOriginalVn;
        }

        public String getTitleOriginalEn() {
            return titleOriginalEn;
        }

        public int getEndPosterOriginal() {
            return endPosterOriginal;
        }

        public int getEndPosterLandscape() {
            return endPosterLandscape;
        }
    }

    /**
     * The collection the entry stands for, when it is a collection card.
     */
    public static class CollectionVO {
        private String alternateName;
        private String backdrop;
        private String posterLandscape;

        public String getAlternateName() {
            return alternateName;
        }

        public String getBackdrop() {
            return backdrop;
        }

        public String getPosterLandscape() {
            return posterLandscape;
        }
    }

    /**
     * Per-user extras, such as how much of the movie has been watched, in percent.
     */
    public static class ExtraBean {
        private double pencentage;

        public double getPencentage() {
            return pencentage;
        }
    }
}
