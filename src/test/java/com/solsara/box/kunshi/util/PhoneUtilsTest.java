package com.solsara.box.kunshi.util;

import static org.junit.Assert.assertEquals;

import com.solsara.box.kunshi.AppTestBase;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.model.PhoneBookEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * T9 search of the keypad: names by the keypad digits of their letters or pinyin initials, numbers by digits;
 * and the device's contacts synced into the app's cache at each start.
 */
public class PhoneUtilsTest extends AppTestBase {

    private final ArrayList<PhoneBookEntity> contacts = new ArrayList<>();

    /** Each match as name[name match]/number[number match]. */
    private List<String> search(String digits) {
        List<String> found = new ArrayList<>();
        for (PhoneBookEntity c : PhoneUtils.searchPhone(contacts, digits)) {
            found.add(c.getName() + (c.isNameMatchMark() ? "[" + c.getStartNameSearchPos() + "," + c.getEndNameSearchPos()
                    + ")" : "") + "/" + c.getPhone()
                    + (c.isNumMatchMark() ? "[" + c.getStartSearchPos() + "," + c.getEndSearchPos() + ")" : ""));
        }
        return found;
    }

    @Test
    public void namesMatchByKeypadDigitsAndNumbersByDigits() {
        idle();
        contacts.add(new PhoneBookEntity("张三丰", "13912345678"));
        contacts.add(new PhoneBookEntity("Tom", "5550123"));
        contacts.add(new PhoneBookEntity("Ann", "2660866"));

        assertEquals("[张三丰[1,3)/13912345678]", search("73").toString());
        assertEquals("[Tom[1,3)/5550123, Ann[1,3)/2660866[1,3)]", search("66").toString());
        assertEquals("[Tom[0,3)/5550123, Ann/2660866[4,7)]", search("866").toString());
        // Tom matched by name before; now only its number matches, and its name is no longer marked.
        assertEquals("[Tom/5550123[3,7)]", search("0123").toString());
        assertEquals("[]", search("99").toString());
    }

    /** Syncs the device's contacts, each row {contact id, name, number}, as a start does; the cache as "name number". */
    private static List<String> synced(Object[]... rows) {
        giveContacts(rows);
        PhoneUtils.getContacts(MyApp.CONTEXT);
        PhoneUtils.getPhoneBookEntitiesList();
        List<String> cached = new ArrayList<>();
        for (PhoneBookEntity c : MyApp.APP.getPhoneBookEntitiesList()) {
            cached.add(c.getName() + " " + c.getPhone());
        }
        Collections.sort(cached);
        return cached;
    }

    @Test
    public void aContactRenamedOnTheDeviceKeepsItsNumberUnderTheNewName() {
        synced(new Object[]{1L, "Tom", "5550123"}, new Object[]{2L, "Ann", "2660866"});
        assertEquals("[Ann 2660866, Thomas 5550123]",
                synced(new Object[]{1L, "Thomas", "5550123"}, new Object[]{2L, "Ann", "2660866"}).toString());
    }

    @Test
    public void aSyncCutShortDeletesNoContact() {
        synced(new Object[]{1L, "Tom", "5550123"}, new Object[]{2L, "Ann", "2660866"});
        // A row without a number ends the scan before the others are read.
        assertEquals("[Ann 2660866, Tom 5550123]", synced(new Object[]{3L, "Bob", null},
                new Object[]{1L, "Tom", "5550123"}, new Object[]{2L, "Ann", "2660866"}).toString());
    }
}
