/*
 * Checks how saved calls are grouped under a shared order time, what the keypad tab lists from
 * them, and what the two delete calls remove. Calls are written either through savePhone, which
 * sets their times and groups, or straight into the DAO with times the test picks; listed()
 * renders the tab's rows as number and group size.
 */
package com.solsara.box.kunshi.fragment;

import static org.junit.Assert.assertEquals;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.db.helper.DbPhoneHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.inter.PhoneType;
import com.solsara.box.kunshi.model.PhoneBookEntity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pbx.PbxTestBase;

/** The call log's rules: which saved calls share a group, what the keypad tab lists, what deleting removes. */
public class CallLogRulesTest extends PbxTestBase {

    /**
     * One minute in milliseconds, 60 000, used to date stored records into the past.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * Runs pending main-looper work, then stores account 8001 under the registered-account key;
     * "8001" records are listed and an "8002" record survives the account-wide delete, so this
     * account scopes the helper's queries.
     */
    @Before
    public void storedAccount() {
        idle();
        AccoutEntity account = new AccoutEntity();
        account.setUserName("8001");
        account.setKey(CallType.onRegistrationOk.name());
        DbAccoutHelper.getInstance().saveOrUpdate(account);
    }

    private static PhoneEntity save(String number, PhoneType type) {
        PhoneEntity call = new PhoneEntity();
        call.setPhoneNum(number);
        call.setType(type.name());
        DbPhoneHelper.getInstance().savePhone(call);
        // An interrupt fails the test rather than being swallowed, so a save never returns without
        // its pause.
        try {
            // Calls are saved at least a moment apart.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return call;
    }

    /** A record written as another app version or account left it. */
    private static PhoneEntity stored(String account, String number, long createTime) {
        // Goes through the DAO instead of savePhone, so no grouping is applied and the given time
        // is written as is, letting a test place a record outside the ten-minute window or under
        // another account.
        PhoneEntity call = new PhoneEntity(null, number, null, account, PhoneType.CallOut.name(), createTime,
                createTime, null, null, null);
        MyApp.APP.getDaoSession().getPhoneEntityDao().insert(call);
        return call;
    }

    /** What the keypad tab lists for the account's records: number and group size. */
    private static List<String> listed() {
        // The tab is built but never attached; blindEntity fills phoneEntities from loadAll with
        // one row per group, and each row's size comes from loadAllGroupByOrderTime, giving
        // entries like "10086x2".
        KeypadFragment tab = new KeypadFragment();
        tab.blindEntity(DbPhoneHelper.getInstance().loadAll());
        List<String> listed = new ArrayList<>();
        for (PhoneBookEntity row : tab.phoneEntities) {
            listed.add(row.getmPhoneEntity().getPhoneNum() + "x"
                    + DbPhoneHelper.getInstance().loadAllGroupByOrderTime(row.getmPhoneEntity()).size());
        }
        return listed;
    }

    @Test
    public void aRepeatOfTheLatestCallWithinTenMinutesJoinsItsGroup() {
        PhoneEntity old = stored("8001", "10086", System.currentTimeMillis() - 11 * MINUTE);
        PhoneEntity late = save("10086", PhoneType.CallOut);
        PhoneEntity repeat = save("10086", PhoneType.CallOut);
        PhoneEntity otherWay = save("10086", PhoneType.InCall);
        save("10010", PhoneType.InCall);
        PhoneEntity after = save("10086", PhoneType.InCall);

        assertEquals(late.getOrderTime(), repeat.getOrderTime());
        assertEquals(false, old.getOrderTime().equals(late.getOrderTime()));
        assertEquals(false, otherWay.getOrderTime().equals(repeat.getOrderTime()));
        assertEquals(false, after.getOrderTime().equals(otherWay.getOrderTime()));
        // Newest first: "after" alone, since 10010 came between; 10010; otherWay alone, its type
        // differing; late and repeat as one group of two; old alone, 11 minutes being past the
        // window.
        assertEquals("[10086x1, 10010x1, 10086x1, 10086x2, 10086x1]", listed().toString());
    }

    @Test
    public void deletingRemovesAGroupOrAllOfTheAccountsCalls() {
        stored("8002", "10000", System.currentTimeMillis() - MINUTE);
        PhoneEntity grouped = save("10086", PhoneType.CallOut);
        save("10086", PhoneType.CallOut);
        save("10010", PhoneType.CallOut);

        // Removes both 10086 calls that share grouped's order time, leaving only 10010.
        DbPhoneHelper.getInstance().deleteAllByOrderTime(grouped.getOrderTime());
        assertEquals("[10010x1]", listed().toString());
        DbPhoneHelper.getInstance().deleteAllByUeser();
        // loadAll gives null, not an empty list, once the account has no calls; the 8002 record is
        // the one row left in the table.
        assertEquals(null, DbPhoneHelper.getInstance().loadAll());
        assertEquals(1, MyApp.APP.getDaoSession().getPhoneEntityDao().count());
    }
}
