/*
 * Keeps a local contacts table in step with the phone's address book, searches the cached contact
 * list, and loads that cache from the table. getContacts compares each address-book row with the
 * list cached on MyApp: it saves new numbers and changed names, and it deletes cached numbers that
 * no longer appear. That comparison uses whatever getPhoneBookEntitiesList last put on MyApp, so
 * that method should run before a sync. The search methods return the cached entries themselves
 * with their match flags and highlight positions set. findPhoneName fills in a caller's name from
 * the same cache.
 */
package com.solsara.box.kunshi.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import cn.tinkling.t9.T9MatchInfo;
import cn.tinkling.t9.T9Matcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.ContentEntity;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.helper.DbContentHelper;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.utils.Cn2Spell;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.T9SearchSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhoneUtils {
    // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;

    // 头像ID
    private static final int PHONES_PHOTO_ID_INDEX = 2;


    // 联系人的ID
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    //联系人的拼音
    private static final int PHONES_NAME_PINYIN_INDEX = 4;
    // 查询的列
    private static final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
            Phone.CONTACT_ID};

    /**
     * Set only while getContacts runs. It starts as a copy of the cached list, findPhone removes
     * the entries whose number is still there, and whatever is left is deleted from the table once
     * the scan is complete. findPhone relies on it being non-null whenever it finds the number.
     */
    private static ArrayList<PhoneBookEntity> tempList;
    /**
     * 得到手机通讯录联系人信息
     **/
    public static void getContacts(Context context) {
        // mList is what rows are matched against, and tempList holds the deletion candidates. Both
        // start with the same cached entries. If the cache is null, both stay empty: every
        // non-empty row is then saved and nothing is deleted.
        ArrayList<PhoneBookEntity> mList = new ArrayList<PhoneBookEntity>();
        tempList = new ArrayList<PhoneBookEntity>();
        if (MyApp.APP.getPhoneBookEntitiesList() != null) {
            mList.addAll(MyApp.APP.getPhoneBookEntitiesList());
            tempList.addAll(MyApp.APP.getPhoneBookEntitiesList());
        }
        ContentResolver resolver =context.getContentResolver();
        Cursor phoneCursor = null;
        try {
            // 获取手机联系人
            phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
            if (phoneCursor != null) {
                // Each number loses "+86", "-", spaces and any remaining "+" before use, so "+86
                // 138-0000-1234" becomes "13800001234". Rows left empty are skipped. An exception
                // anywhere in the loop ends the whole scan, and then nothing is deleted.
                while (phoneCursor.moveToNext()) {

                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX).replaceAll("\\+86", "").replaceAll("-", "").replaceAll(" ", "").replaceAll("\\+", "");
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;
                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                    // Falling back to the number means every saved entry has a non-empty name, and
                    // findPhone compares against that same value on the next sync.
                    if (TextUtils.isEmpty(contactName))
                        contactName = phoneNumber;

                    //得到联系人ID
                    Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                    //得到联系人头像ID
                    Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                    // false covers both a number not in the cache and a known number whose name
                    // changed, and both reach the save below. For example, with cached
                    // "13800001234"/"Li" and a device row "13800001234"/"Wang", findPhone returns
                    // false and the row is saved with the new name.
                    if (findPhone(mList, phoneNumber, contactName))
                        continue;

                    LogcatHelper.e("APPLICATION_KS", "======contactid" + contactid);

                    // The pinyin is built from the name as it stands after the fallback, so a
                    // contact without a name gets the pinyin of its number. Photo id and contact
                    // id come from projection columns 2 and 3.
                    ContentEntity contentEntity = new ContentEntity(Cn2Spell.getPinYin(contactName), contactName, phoneNumber, photoid, contactid);
                    DbContentHelper.getInstance().save(contentEntity);


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unfinished scan has not seen every number, so no entry is deleted.
            tempList = null;
        } finally {
            // Done in finally, so the cursor is closed whether the scan ends normally or by an
            // exception, and always before any deletion runs.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
             //需要删除的数据
            if(tempList!=null) {
                // Entries still here had no row with the same number in this scan. Each one is
                // deleted by its phone number.
                for (PhoneBookEntity phoneBookEntity : tempList) {
                    DbContentHelper.getInstance().delete(phoneBookEntity.getPhone());
                }
                tempList.clear();
                tempList = null;
            }
        }
    }


    /**
     * Stops at the first entry with the same number, ignoring case, and removes it from tempList,
     * since its number is still in use. It returns true only if that entry's name also matches. A
     * later entry with the same number is never checked.
     */
    static boolean findPhone(ArrayList<PhoneBookEntity> allPhoneBookEntits, String phone, String contactName) {
        boolean sameName = false;
        // A null list finds nothing and returns false, so the caller treats the row as new.
        if (allPhoneBookEntits != null) {

            for (PhoneBookEntity phoneBookEntity : allPhoneBookEntits) {
                //根据电话号码来查询 如果电话号码存在校验姓名如果都相同 则跳过 不存则保存

                if (phoneBookEntity.getPhone().equalsIgnoreCase(phone)) {
                    // The name check ignores case, so "Li" and "LI" count as the same name and the
                    // row is skipped.
                    if (phoneBookEntity.getName().equalsIgnoreCase(contactName)) {
                        sameName = true;
                    }
                    // A changed name is saved over this number's row, which must then stay.
                    tempList.remove(phoneBookEntity);
                    break;
                }
            }
        }

        return sameName;
    }


    /**
     * 按 T9 键码匹配姓名，按号码子串匹配号码
     */
    public static ArrayList<PhoneBookEntity> searchPhone(ArrayList<PhoneBookEntity> allPhoneBookEntits, String query) {
        // The flag is set true at the start. Another thread that clears it mid-search makes the
        // loop skip every remaining entry, so a partial list comes back.
        MyApp.APP.setSearchThread(true);
        ArrayList<PhoneBookEntity> mphoneBookEntities=new ArrayList<PhoneBookEntity>();
        if (allPhoneBookEntits != null) {
            for (PhoneBookEntity phoneBookEntity: allPhoneBookEntits){
                if(!MyApp.APP.isSearchThread())
                    continue;
                // This fresh object is used only when nothing matches. On a match it is replaced
                // by the cached entry itself, so the flags and positions below are written onto
                // the shared cached object.
                PhoneBookEntity  mNewPhoneBookEntity=new PhoneBookEntity();
                boolean name=false;
                boolean num=false;
                try {

                    String t9Key = T9SearchSupport.buildT9Key(phoneBookEntity.getName());
                    T9MatchInfo matchInfo= T9Matcher.matches(t9Key,query);

                    // Requiring the match length to equal the query length means every digit typed
                    // has to be matched within the T9 key built from the name. A partial match
                    // does not count.
                    if (matchInfo!=null && matchInfo.found() &&matchInfo.length() == query.length()) {
                        mNewPhoneBookEntity=phoneBookEntity;
                        mNewPhoneBookEntity.setSearchType(1);
                        mNewPhoneBookEntity.setStartNameSearchPos(matchInfo.start());
                        mNewPhoneBookEntity.setEndNameSearchPos(matchInfo.start() + matchInfo.length());
                        mNewPhoneBookEntity.setNameMatchMark(true);
                        name=true;
                    }else{
                        // Without a name match, the old name mark on the cached entry is cleared,
                        // so a highlight from an earlier search does not carry over.
                        phoneBookEntity.setNameMatchMark(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {


                    // The number is matched as a plain substring. For example, "13800001234" with
                    // query "0012" gives start 5 and end 9. If the name matched as well,
                    // searchType becomes 2 and the name positions set above are kept.
                    if (phoneBookEntity.getPhone().contains(query)) {



                        int sPos = phoneBookEntity.getPhone().indexOf(query);
                        mNewPhoneBookEntity=phoneBookEntity;
                        mNewPhoneBookEntity.setSearchType(2);
                        mNewPhoneBookEntity.setStartSearchPos(sPos);
                        mNewPhoneBookEntity.setEndSearchPos(sPos + query.length());
                        mNewPhoneBookEntity.setNumMatchMark(true);
                        num=true;
                    }else{

                        // When the name did not match, this lands on the fresh object, and the
                        // entry is then dropped just below. When the name did match, it clears the
                        // number mark on the cached entry.
                        mNewPhoneBookEntity.setNumMatchMark(false);
                    }
                }catch (Exception e){

                    e.printStackTrace();
                }
                if(!name&&!num)
                    continue;

                mphoneBookEntities.add(mNewPhoneBookEntity);

            }
        }

        return mphoneBookEntities;
    }


    // 搜索 中文
    public  static ArrayList<PhoneBookEntity> searchPhoneByText(ArrayList<PhoneBookEntity> allPhoneBookEntits, String query) {
        // Tries name, then number, then pinyin, and stops at the first hit, so exactly one match
        // mark is set true. A pinyin hit reuses searchType 1 and clears the start and end
        // positions, so no part of the name is highlighted.
        ArrayList<PhoneBookEntity> mphoneBookEntities=new ArrayList<PhoneBookEntity>();
        if (allPhoneBookEntits != null) {
            for (PhoneBookEntity phoneBookEntity: allPhoneBookEntits){

                try {
                    PhoneBookEntity  mNewPhoneBookEntity=new PhoneBookEntity();
                    boolean name=false;
                    boolean num=false;
                    boolean pinyin=false;
                    // contains is case-sensitive. For example, name "张三丰" with query "三" gives
                    // start 1 and end 2.
                    if (phoneBookEntity.getName().contains(query)) {

                        int sPos = phoneBookEntity.getName().indexOf(query);
                        mNewPhoneBookEntity=phoneBookEntity;
                        mNewPhoneBookEntity.setSearchType(1);
                        mNewPhoneBookEntity.setStartSearchPos(sPos);
                        mNewPhoneBookEntity.setEndSearchPos(sPos + query.length());
                        mNewPhoneBookEntity.setNameMatchMark(true);
                        mNewPhoneBookEntity.setNumMatchMark(false);
                        mNewPhoneBookEntity.setPinyinMatchMark(false);

                        name=true;
                        num=false;
                        pinyin=false;
                    }else if (phoneBookEntity.getPhone().contains(query)) {

                        int sPos = phoneBookEntity.getPhone().indexOf(query);
                        mNewPhoneBookEntity=phoneBookEntity;
                        mNewPhoneBookEntity.setSearchType(2);
                        mNewPhoneBookEntity.setStartSearchPos(sPos);
                        mNewPhoneBookEntity.setEndSearchPos(sPos + query.length());
                        mNewPhoneBookEntity.setNameMatchMark(false);
                        mNewPhoneBookEntity.setNumMatchMark(true);
                        mNewPhoneBookEntity.setPinyinMatchMark(false);
                        name=false;
                        num=true;
                        pinyin=false;
                    }else if(phoneBookEntity.getNamePinyin().contains(query)){
                        mNewPhoneBookEntity=phoneBookEntity;
                        mNewPhoneBookEntity.setSearchType(1);
                        mNewPhoneBookEntity.setStartSearchPos(0);
                        mNewPhoneBookEntity.setEndSearchPos(0);
                        mNewPhoneBookEntity.setNameMatchMark(false);
                        mNewPhoneBookEntity.setNumMatchMark(false);
                        mNewPhoneBookEntity.setPinyinMatchMark(true);
                        name=false;
                        num=false;
                        pinyin=true;
                    }
                    if(!name&&!num&&!pinyin)
                        continue;

                    mphoneBookEntities.add(mNewPhoneBookEntity);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return mphoneBookEntities;
    }


    /**
     * @return 根据号码匹配姓名
     */
    public static PhoneEntity findPhoneName(PhoneEntity phoneEntity){
        // The loop does not break, so if several cached entries have the number, the last one's
        // name wins. With no match, or with no cache, the same PhoneEntity comes back unchanged.
        if(MyApp.APP.getPhoneBookEntitiesList()!=null){
            ArrayList<PhoneBookEntity> phoneBookList=new ArrayList<PhoneBookEntity>();
            phoneBookList.addAll(MyApp.APP.getPhoneBookEntitiesList());
            for(PhoneBookEntity phoneBookEntity:phoneBookList){
                if(phoneBookEntity.getPhone().equalsIgnoreCase(phoneEntity.getPhoneNum())){
                    phoneEntity.setUserName(phoneBookEntity.getName());
                }
            }
        }
        return phoneEntity;
    }
    public static void getPhoneBookEntitiesList() {
        List<ContentEntity> mContentEntitys = DbContentHelper.getInstance().loadAll();


        if (mContentEntitys != null && mContentEntitys.size() > 0) {
            Gson gson = new Gson();
            // The JSON round trip turns ContentEntity rows into PhoneBookEntity objects by
            // matching field names. A field with no counterpart of the same name is left at its
            // default.
            String json = gson.toJson(mContentEntitys);
            ArrayList<PhoneBookEntity> ps = gson.fromJson(json, new TypeToken<List<PhoneBookEntity>>() {
            }.getType());
            MyApp.APP.setPhoneBookEntitiesList(ps);
        } else {
            // An empty or null result still stores an empty list, so after this call the cache is
            // non-null and getContacts has a list to compare against.
            MyApp.APP.setPhoneBookEntitiesList(new ArrayList<PhoneBookEntity>());
        }
    }


    /**
     * Works the same way as getPhoneBookEntitiesList, but reads loadByContactId and fills the
     * separate entities list on MyApp.
     */
    public static void getEntitiesList() {
        List<ContentEntity> mContentEntitys = DbContentHelper.getInstance().loadByContactId();


        if (mContentEntitys != null && mContentEntitys.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(mContentEntitys);
            ArrayList<PhoneBookEntity> ps = gson.fromJson(json, new TypeToken<List<PhoneBookEntity>>() {
            }.getType());
            MyApp.APP.setEntitiesList(ps);
        } else {
            MyApp.APP.setEntitiesList(new ArrayList<PhoneBookEntity>());
        }
    }


}
