/*
 * Models a signed-in user as an access token plus a profile with identity, account-link and status
 * fields, and nested Facebook and local account records. access_token, fullName, pendingEmail and
 * email start as empty strings, so their getters return non-null values unless a setter or
 * deserializer stores null. Only a few profile fields have getters.
 */
package movies.fimplus.vn.andtv.model.user;

public class UserInfo {

    private String access_token = "";
    private UserProfileEntity user_profile;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public UserProfileEntity getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(UserProfileEntity user_profile) {
        this.user_profile = user_profile;
    }

    public static class UserProfileEntity {

        private String id;
        private String fullName = "";
        private String pendingEmail = "";
        private String gender;
        private String address;
        private String dob;
        private String language;
        private String createdAt;
        private String updatedAt;
        /**
         * Stored as an int, not a boolean.
         */
        private int isBanned;
        private String ggAccId;
        private String fbAccId;
        /**
         * Starts at 0 when no value is supplied.
         */
        private int mobifone = 0;
        private String email = "";
        private boolean iapVerified;

        public String getEmail() {
            return email;
        }

        private FBAccEntity fbAcc;
        private LocalAccEntity localAcc;

        public String getPendingEmail() {
            return pendingEmail;
        }

        public String getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        /**
         * Null unless localAcc was filled in, so check it before calling getMobile.
         */
        public LocalAccEntity getLocalAcc() {
            return localAcc;
        }


        public static class FBAccEntity {

            private String email;
            private String id;
            private String fullName;

        }

        /**
         * Only mobile can be read from outside.
         */
        public static class LocalAccEntity {

            private String email;
            private String mobile;
            private String id;
            private String pendingEmail;

            public String getMobile() {
                return mobile;
            }
        }
    }
}
