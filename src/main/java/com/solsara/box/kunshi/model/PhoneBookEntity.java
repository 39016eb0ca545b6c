/*
 * Holds one contact for an alphabet-indexed list: name, number, pinyin, photo and ids, plus the
 * state a search leaves on it. The index library's base class reads getTarget, isNeedToPinyin and
 * isShowSuspension to decide what to convert to pinyin and which rows get a floating letter
 * header. setTop turns both off for pinned rows. Search code records which fields matched and the
 * ranges to highlight.
 */
package com.solsara.box.kunshi.model;

import android.graphics.Bitmap;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.solsara.box.kunshi.db.PhoneEntity;

import java.io.Serializable;

public class PhoneBookEntity extends BaseIndexPinyinBean implements Serializable {

    private String name;
    private String phone;
    private String namePinyin;
    private boolean isTop;


    //是否匹配到的标记
    boolean pinyinMatchMark;
    boolean nameMatchMark;
    boolean numMatchMark;


    /**
     * 搜索时需要高亮的文本
     */
    private int startNameSearchPos;
    private int endNameSearchPos;


    /**
     * 搜索时需要高亮的文本
     */
    private int startSearchPos;
    private int endSearchPos;


    /**
     * 联系人头像
     */
    private Long photoid;
    private Long contactid;
    private Bitmap contactPhoto;

    /**
     * An int code set by the search. This class does not interpret it.
     */
    private int searchType;

    /**
     * Optional stored phone record attached to this row. It is null unless set.
     */
    private PhoneEntity mPhoneEntity;

    public Long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(Long photoid) {
        this.photoid = photoid;
    }

    public Long getContactid() {
        return contactid;
    }

    public void setContactid(Long contactid) {
        this.contactid = contactid;
    }

    /**
     * The no-argument constructor below leaves name and phone null, so getTarget returns null for
     * such rows until setName is called.
     */
    public PhoneBookEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public boolean isPinyinMatchMark() {
        return pinyinMatchMark;
    }

    public void setPinyinMatchMark(boolean pinyinMatchMark) {
        this.pinyinMatchMark = pinyinMatchMark;
    }

    public boolean isNameMatchMark() {
        return nameMatchMark;
    }

    public void setNameMatchMark(boolean nameMatchMark) {
        this.nameMatchMark = nameMatchMark;
    }

    public boolean isNumMatchMark() {
        return numMatchMark;
    }

    public void setNumMatchMark(boolean numMatchMark) {
        this.numMatchMark = numMatchMark;
    }

    public int getStartNameSearchPos() {
        return startNameSearchPos;
    }

    public void setStartNameSearchPos(int startNameSearchPos) {
        this.startNameSearchPos = startNameSearchPos;
    }

    public int getEndNameSearchPos() {
        return endNameSearchPos;
    }

    public void setEndNameSearchPos(int endNameSearchPos) {
        this.endNameSearchPos = endNameSearchPos;
    }

    public int getStartSearchPos() {
        return startSearchPos;
    }

    public void setStartSearchPos(int startSearchPos) {
        this.startSearchPos = startSearchPos;
    }

    public int getEndSearchPos() {
        return endSearchPos;
    }

    public void setEndSearchPos(int endSearchPos) {
        this.endSearchPos = endSearchPos;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public Bitmap getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(Bitmap contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public PhoneEntity getmPhoneEntity() {
        return mPhoneEntity;
    }

    public void setmPhoneEntity(PhoneEntity mPhoneEntity) {
        this.mPhoneEntity = mPhoneEntity;
    }

    public PhoneBookEntity() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Returns this so it can be chained. For example, new PhoneBookEntity(name,
     * phone).setTop(true) gives a row that is not converted to pinyin and has no floating header.
     */
    public PhoneBookEntity setTop(boolean top) {
        isTop = top;
        return this;
    }

    /**
     * 字段 返回你要被拼音化的字段
     */
    @Override
    public String getTarget() {
        return name;
    }

    /**
     * 置顶项不需要拼音化，也不显示悬停索引
     */
    @Override
    public boolean isNeedToPinyin() {
        return !isTop;
    }

    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }
}
