/*
 * Holds one user record: a numeric ID, a type code, an organization ID, a set of text fields, two
 * VLAN IDs and a quarantine flag, all reached through plain getters and setters. The ID
 * constructors run init, so the main text fields start as empty strings instead of null. The
 * no-argument constructor leaves every field at its Java default. toString prints the fields in a
 * fixed order, and equals and hashCode are both built on that text, so list and hash map lookups
 * depend on every printed field.
 */
package com.selvinia.mobius.userterminal;

import java.io.Serializable;

public class User implements Cloneable, Serializable {

    public static final int NORMAL_USER = 0; // デフォルトのユーザタイプ
    public static final int ADMINISTER = -1; // UI管理者
    public static final String NORMAL_USER_STR = "U"; // 一般ユーザ
    public static final String ADMINISTER_STR = "A"; // UI管理者

    /**
     * init sets this to -1 and the ID constructors then overwrite it, while the no-argument
     * constructor leaves it at 0.
     */
    private long id;
    private int type;
    private long organizationID; // 部署ID

    /**
     * init never touches identification, deletedDate or note, so they stay null until set and
     * toString prints them as "null".
     */
    private String identification;
    private String name; // 名前
    private String kana; // 名前のよみがな
    private String mailAddress; // メールアドレス
    private String organization; // 所属部署
    private String address; // 住所
    private String telNumber; // 電話番号
    private String info; // 付加情報
    private String enrtyDate; // 登録日
    private String modifyDate; // 変更日
    private String deletedDate; // 削除日
    private String note;
    private String account;
    private String password;

    private String current_vlanID;
    private String default_vlanID;

    public User() {
    }

    /**
     * This initializer runs before any constructor body, even though it appears after the first
     * constructor, and init sets the flag to false again.
     */
    private boolean isEnableQuarantine = false;

    /**
     * init runs first, so the -1 it writes to id is replaced by userID. Any int is accepted as the
     * type.
     */
    public User(long userID, int type) {
        init();
        this.id = userID;
        this.type = type;
    }

    /**
     * Delegates with NORMAL_USER (0) as the type.
     */
    public User(long userID) {
        this(userID, NORMAL_USER);
    }

    public long getUserID() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Only ADMINISTER (-1) yields "A". Every other value yields "U", including values other than 0
     * and -1.
     */
    public String getTypeString() {
        switch (type) {
            case ADMINISTER:
                return ADMINISTER_STR;
            default:
                return NORMAL_USER_STR;
        }
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getKana() {
        return kana;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public String getOrganization() {
        return organization;
    }

    public String getAddress() {
        return address;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public String getInfo() {
        return info;
    }

    public String getEntryDate() {
        return enrtyDate;
    }

    /**
     * Both null and "0000-00-00" come back as "", and any other value is returned unchanged. The
     * other getters return their field as stored, null included.
     */
    public String getModifyDate() {
        if (modifyDate == null) {
            return "";
        }
        if (modifyDate.equals("0000-00-00")) {
            return "";
        }
        return modifyDate;
    }

    public void setDeletedDate(String date) {
        this.deletedDate = date;
    }

    public String getDeletedDate() {
        return this.deletedDate;
    }

    public void setUserID(long userID) {
        this.id = userID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKana(String kana) {
        this.kana = kana;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setEntryDate(String entryDate) {
        this.enrtyDate = entryDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getIdentification() {
        return this.identification;
    }

    public long getOrganizationID() {
        return organizationID;
    }

    public void setOrganizationID(long orgID) {
        this.organizationID = orgID;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCurrent_vlanID() {
        return current_vlanID;
    }

    public void setCurrent_vlanID(String current_vlanID) {
        this.current_vlanID = current_vlanID;
    }

    public String getDefault_vlanID() {
        return default_vlanID;
    }

    public void setDefault_vlanID(String default_vlanID) {
        this.default_vlanID = default_vlanID;
    }

    public boolean isEnableQuarantine() {
        return isEnableQuarantine;
    }

    public void setEnableQuarantine(boolean isEnableQuarantine) {
        this.isEnableQuarantine = isEnableQuarantine;
    }

    /**
     * Resets id and the main text fields to -1 and empty strings. It leaves type, organizationID,
     * identification, deletedDate and note as they were.
     */
    private void init() {
        id = -1;
        name = "";
        password = "";
        kana = "";
        mailAddress = "";
        organization = "";
        address = "";
        telNumber = "";
        info = "";
        enrtyDate = "";
        modifyDate = "";
        account = "";
        this.default_vlanID = "";
        this.current_vlanID = "";
        isEnableQuarantine = false;
    }

    /**
     * Builds a new User through the two-argument constructor, which runs init, and then copies
     * every field across, so the copy's toString matches and it equals the original. Strings are
     * immutable, so sharing their references is enough. note is assigned directly because it has
     * no setter.
     */
    public Object clone() {
        User user = new User(id, type);
        user.setName(name);
        user.setPassword(password);
        user.setKana(kana);
        user.setMailAddress(mailAddress);
        user.setOrganization(organization);
        user.setOrganizationID(organizationID);
        user.setAddress(address);
        user.setTelNumber(telNumber);
        user.setInfo(info);
        user.setEntryDate(enrtyDate);
        user.setModifyDate(modifyDate);
        user.setAccount(account);
        user.setCurrent_vlanID(current_vlanID);
        user.setDefault_vlanID(default_vlanID);
        user.setEnableQuarantine(isEnableQuarantine);
        user.setIdentification(identification);
        user.setDeletedDate(deletedDate);
        user.note = note;
        return user;
    }

    /**
     * equals and hashCode compare this text. Account, password and the two VLAN IDs appear only
     * when non-null and non-empty, so null and "" print the same for those four. The other fields
     * print null as "null", which differs from "".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ID:" + id + " ");
        sb.append("Type:" + type + " ");
        sb.append("Identfication:" + this.identification + " ");
        sb.append("User:" + name + " ");
        sb.append("Kana:" + kana + " ");
        sb.append("Mail:" + mailAddress + " ");
        sb.append("Organization:" + organization + " ");
        sb.append("Address:" + address + " ");
        sb.append("TelNumber:" + telNumber + " ");
        sb.append("Info:" + info + " ");
        sb.append("EntryDate:" + enrtyDate + " ");
        sb.append("NodifyDate:" + modifyDate + " ");
        sb.append("DeleteDate:" + deletedDate + " ");
        if (account != null && account.length() > 0) {
            sb.append("Account:" + account + " ");
        }
        if (password != null && password.length() > 0) {
            sb.append("Password:" + password + " ");
        }
        if (current_vlanID != null && current_vlanID.length() > 0) {
            sb.append("Current VLAN ID:" + current_vlanID + " ");
        }
        if (default_vlanID != null && default_vlanID.length() > 0) {
            sb.append("Default VLAN ID:" + default_vlanID + " ");
        }

        sb.append("QuarantineStatus:" + isEnableQuarantine + " ");

        sb.append("Note:" + this.note);
        return sb.toString();
    }

    /**
     * Two Users are equal exactly when their toString texts match, so the password and the
     * quarantine flag count too. organizationID is not printed, so users that differ only in it
     * are equal. A null argument fails the instanceof test and gives false.
     */
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof User)) {
            return false;
        }
        User other = (User) otherObj;
        return toString().equals(otherObj.toString());

    }

    /**
     * Hashes the same text that equals compares, which keeps the two consistent. If a printed
     * field changes on a User already used as a HashMap key, its hash changes and later lookups
     * miss it.
     */
    public int hashCode() {
        return toString().hashCode();
    }

}
