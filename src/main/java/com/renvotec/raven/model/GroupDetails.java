/*
 * Holds the result of a group lookup: a success flag and one data object with the group's name and
 * picture, both null until the object is filled.
 */
package com.renvotec.raven.model;

public class GroupDetails {

    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String picture;

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }
    }
}
