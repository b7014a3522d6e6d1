/*
 * Models a list of payment methods. Sources are untyped objects without a getter, and each method
 * exposes only its type, name and icon.
 */
package movies.fimplus.vn.andtv.model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MethodResponse {

    private List<MethodsEntity> methods;
    private List<Object> sources;

    public List<MethodsEntity> getMethods() {
        return methods;
    }

    public static class MethodsEntity {
        private String id;
        private String type;
        private String name;
        private String icon;
        /**
         * These text fields start as empty strings rather than null.
         */
        private String description="";
        private String shortDescription="";
        private double price;
        private int priority;
        private boolean multi;
        private String table;
        /**
         * The JSON key is "default", which is a Java keyword, so the field needs another name and
         * Gson maps it with this annotation.
         */
        @SerializedName("default")
        private boolean defaultX;
        private boolean active;
        private int order;
        private String createdAt;
        private String updatedAt;
        private String background = "";
        private String promotion = "";

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
