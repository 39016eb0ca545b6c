package com.solsara.box.kunshi.db;

/**
 * One phone number of a device contact. phone is the primary key and must be set before insert.
 * The field names match PhoneBookEntity's, which is filled from this class by a Gson round trip.
 */
public class ContentEntity {

    private String namePinyin;
    private String name;
    private String phone;
    private Long photoid;
    private Long contactid;

    public ContentEntity() {
    }

    public ContentEntity(String namePinyin, String name, String phone, Long photoid, Long contactid) {
        this.namePinyin = namePinyin;
        this.name = name;
        this.phone = phone;
        this.photoid = photoid;
        this.contactid = contactid;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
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
}
