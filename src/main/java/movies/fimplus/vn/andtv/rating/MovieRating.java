/*
 * Rating prompt as read from JSON: an id, a title and message, thank-you texts, and a PointBean.
 * PointBean maps the score keys "1" to "5" to a question and a keyword each. Every nested object
 * and string starts with a non-null default. A key absent from the data therefore leaves an empty
 * bean or "" rather than null.
 */
package movies.fimplus.vn.andtv.rating;

import com.google.gson.annotations.SerializedName;

public class MovieRating {

    private String id;
    private String title;
    private String message;
    private String thanksTitle;
    private String thanksMessage;
    /**
     * Initialized so getPoint returns an object even when the data has no point entry.
     */
    private PointBean point = new PointBean();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getThanksMessage() {
        return thanksMessage;
    }

    public PointBean getPoint() {
        return point;
    }

    /**
     * Five fields, one per score, each reached through its own getter rather than by index.
     */
    public static class PointBean {

        @SerializedName("1")
        private _$1Bean _$1 = new _$1Bean();
        @SerializedName("2")
        private _$2Bean _$2 = new _$2Bean();
        @SerializedName("3")
        private _$3Bean _$3 = new _$3Bean();
        @SerializedName("4")
        private _$4Bean _$4 = new _$4Bean();
        @SerializedName("5")
        private _$5Bean _$5 = new _$5Bean();

        public _$1Bean get_$1() {
            return _$1;
        }

        public _$2Bean get_$2() {
            return _$2;
        }

        public _$3Bean get_$3() {
            return _$3;
        }

        public _$4Bean get_$4() {
            return _$4;
        }

        public _$5Bean get_$5() {
            return _$5;
        }

        /**
         * Question and keyword for score 1; the classes for scores 2 to 5 have exactly the same
         * shape.
         */
        public static class _$1Bean {

            /**
             * Defaults to "" so a missing question or keyword reads as empty rather than null.
             */
            private String question = "";
            private String keyword = "";

            public String getQuestion() {
                return question;
            }

            public String getKeyword() {
                return keyword;
            }
        }

        /**
         * Same fields as the score-1 class, for score 2.
         */
        public static class _$2Bean {

            private String question = "";
            private String keyword = "";

            public String getQuestion() {
                return question;
            }

            public String getKeyword() {
                return keyword;
            }
        }

        /**
         * Same fields, for score 3.
         */
        public static class _$3Bean {

            private String question = "";
            private String keyword = "";

            public String getQuestion() {
                return question;
            }

            public String getKeyword() {
                return keyword;
            }
        }

        /**
         * Same fields, for score 4.
         */
        public static class _$4Bean {

            private String question = "";
            private String keyword = "";

            public String getQuestion() {
                return question;
            }

            public String getKeyword() {
                return keyword;
            }
        }

        /**
         * Same fields, for score 5.
         */
        public static class _$5Bean {

            private String question = "";
            private String keyword = "";

            public String getQuestion() {
                return question;
            }

            public String getKeyword() {
                return keyword;
            }
        }
    }
}
