/*
 * Holds one popup as read from data: an image URL, a visit limit and a list of buttons. Each
 * button carries its own look (images, text colors, font size), an on-screen position and size, an
 * action, and an optional movie id. Only the fields with getters are exposed, so the rest stay
 * internal to this class.
 */
package movies.fimplus.vn.andtv.popup;

import java.util.List;

public class PopupModel {

    private String popupId;
    private String platform;
    private String name;
    private String imageUrl;
    private int visitedLimit;
    private List<ButtonsBean> buttons;



    public String getImageUrl() {
        return imageUrl;
    }

    public List<ButtonsBean> getButtons() {
        return buttons;
    }

    /**
     * One button of the popup; being a static nested class, it can be created without an enclosing
     * PopupModel instance.
     */
    public static class ButtonsBean {

        /**
         * Unboxes the nullable Float field, returning 0 when the source data has no font size.
         */
        public float getFontSize() {
            return fontSize == null ? 0f : fontSize;
        }

        public ButtonSize getButtonSize() {
            return buttonSize;
        }

        private String movieId;
        private String type;
        private ButtonSize buttonSize;
        private String imageHover;
        private String image;
        private String textColor;
        private String textColorHover;
        private Position position;
        private String btnText;
        /**
         * Boxed so that a missing value can stay null here; readers going through getFontSize see
         * 0 for both null and an explicit 0.
         */
        private Float fontSize;
        private String id;
        private String popupId;
        private String platform;
        private String createdAt;
        private String updatedAt;
        private String btnAction;
        private String language;
        private int order;

        public String getBtnText() {
            return btnText;
        }

        public String getBtnAction() {
            return btnAction;
        }

        public String getMovieId() {
            return movieId;
        }

        public String getType() {
            return type;
        }

        public Position getPosition() {
            return position;
        }

        public String getImageHover() {
            return imageHover;
        }

        public String getImage() {
            return image;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getTextColorHover() {
            return textColorHover;
        }
    }

    /**
     * Left and top offsets of a button. As a non-static inner class, each instance is tied to an
     * enclosing PopupModel.
     */
    public class Position {

        private int left;
        private int top;

        public int getTop() {
            return top;
        }

        public int getLeft() {
            return left;
        }

    }

    /**
     * Width and height of a button. Like Position, it is an inner class bound to an enclosing
     * PopupModel instance.
     */
    public class ButtonSize {

        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
