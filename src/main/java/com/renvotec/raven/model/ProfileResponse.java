/*
 * Profile reply: a success flag plus a DataBean with the user's phone, name, picture, about text,
 * date of birth and activation code, all exposed through getters only.
 */
package com.renvotec.raven.model;

public class ProfileResponse {

    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so instances need no outer ProfileResponse; every detail, dob included, is
     * kept as an unparsed string.
     */
    public static class DataBean {
        private String phone;
        private String name;
        private String picture;
        private String about;
        private String dob;
        private String activation_code;

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getAbout() {
            return about;
        }

        public String getDob() {
            return dob;
        }

        public String getActivation_code() {
            return activation_code;
        }
    }
}
