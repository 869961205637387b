/*
 * Checks contact rules on cached data alone, with no server: JSON contacts put into the CachedData
 * singleton are split by their registration flag, and ContactListAdapter picks, filters and
 * excludes from them. The @Before method refills the singleton before each test.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.fragments.adapters.ContactListAdapter;
import com.renvotec.raven.model.ContactsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    @Before
    public void contacts() {
        // Carl's flag is padded with spaces yet still counts as registered, as the second
        // assertion shows; Dan's 'no' keeps him out of the registered map.
        CachedData.Contacts.getInstance().setContacts(new Gson().fromJson("{data:["
                + "{name:'Bob',phone:'+306900000552',is_register:'yes'},"
                + "{name:'Carl',phone:'+306900000553',is_register:' yes '},"
                + "{name:'Dan',phone:'+306900000554',is_register:'no'}]}", ContactsResponse.class).getData());
    }

    @Test
    public void registeredContactsAreSplitOff() {
        // Comparing key lists also checks order, so both maps must keep the order the contacts
        // were set in.
        assertEquals(Arrays.asList("+306900000552", "+306900000553", "+306900000554"), Arrays.asList(CachedData.Contacts.getInstance().getContactsMap().keySet().toArray()));
        assertEquals(Arrays.asList("+306900000552", "+306900000553"), Arrays.asList(CachedData.Contacts.getInstance().getRegisteredContactsMap().keySet().toArray()));
    }

    @Test
    public void adapterListsFiltersAndLeavesOutMembers() {
        // "Raven" yields only the two registered contacts, "All" all three.
        assertEquals(2, new ContactListAdapter(null, "Raven", "").getItemCount());
        ContactListAdapter all = new ContactListAdapter(null, "All", "");
        assertEquals(3, all.getItemCount());
        // Filtering matches names regardless of case ("DA" finds Dan) and phone digits ("553"
        // finds Carl); an empty filter restores the full list.
        all.filter("DA");
        assertEquals(1, all.getItemCount());
        all.filter("553");
        assertEquals(1, all.getItemCount());
        all.filter("");
        assertEquals(3, all.getItemCount());

        // Given members, the adapter lists registered contacts not among them: Bob is a member and
        // the other number is no contact, leaving Carl.
        ContactListAdapter nonMembers = new ContactListAdapter(null, new String[]{"+306900000521", "+306900000552"});
        assertEquals(1, nonMembers.getItemCount());
    }
}
