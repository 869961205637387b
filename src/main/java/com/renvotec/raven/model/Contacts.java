package com.renvotec.raven.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts as sent to check_register_contacts: names[i] belongs to contacts[i].
 */
public class Contacts {

    private List<String> names = new ArrayList<>();
    private List<String> contacts = new ArrayList<>();

    public List<String> getNames() {
        return names;
    }

    public List<String> getContacts() {
        return contacts;
    }
}
