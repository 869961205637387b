/*
 * Holds the result of a contacts check: a success flag and one entry per contact, giving name,
 * phone, picture and the registration flag. With no setters, an instance made with new returns
 * false and null from every getter.
 */
package com.renvotec.raven.model;

import java.util.List;

public class ContactsResponse {

    private boolean success;
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String phone;
        private String picture;
        /**
         * "yes" for a phone the server knows, "no" otherwise.
         */
        private String is_register;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getPicture() {
            return picture;
        }

        public String getIs_register() {
            return is_register;
        }
    }
}
