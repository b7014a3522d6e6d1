/*
 * Holds an access token and a nested user profile with user details, a local account and a service
 * id. Only the token has a getter, so the profile data is not reachable through this class's
 * methods.
 */
package movies.fimplus.vn.andtv.model.payment;

public class UserPaymentInfo {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    private UserProfileEntity user_profile;

    public static class UserProfileEntity {
        private UserInfoEntity userInfo;
        private ServiceInfoEntity serviceInfo;

        public static class UserInfoEntity {
            private String id;
            /**
             * Several profile fields are typed Object rather than String, so their runtime type
             * depends on how they are filled.
             */
            private Object address;
            private Object dob;
            private Object fbAccId;
            private Object gender;
            private Object ggAccId;
            private Object fullName;
            private String createdAt;
            private String updatedAt;
            private LocalAccEntity localAcc;

            public static class LocalAccEntity {
                private String id;
                private String mobile;
                private Object email;
                private Object pendingEmail;
            }
        }

        public static class ServiceInfoEntity {
            private String serviceId;
        }
    }
}
