/*
 * Holds one network switch record as a serializable value object: ID, name, address type and IP
 * address, product and version strings, dates kept as strings, an authentication protocol with six
 * info strings, location and organization IDs, and three int flags. A record is filled either all
 * at once through the full constructor or field by field through setters. clone copies every field
 * by passing them back into that constructor. Equality and hashing look only at the IP address and
 * switch name, so lookups in SwitchList treat two records with the same address and name as the
 * same switch.
 */
package com.selvinia.mobius.switches;

import java.io.Serializable;

/**
 * スイッチを表すクラスです。
 * 
 */

public class Switch implements Serializable, Cloneable {

    // TODO:新しいフィールドを追加した場合、  clone, setter/getter を随時追加して下さい。

    //SwitchID
    private long switch_id;
    /**
     * スイッチ名
     */
    private String switchName;

    /**
     * Starts at 1 only for objects made with the no-argument constructor; the full constructor and
     * setaddressType overwrite it.
     */
    private int addressType = 1;
    /**
     * IP Address
     */
    private String ipAddress;
    /**
     * SwitchProduct
     */
    private String productName;
    /**
     * シリアル番号
     */
    private String serialNo;
    /**
     * パートナンバー
     */
    private String partNumber;
    /**
     * OSバージョン
     */
    private String osVersion;
    /**
     * sysContact
     */
    private String sysContact;
    /**
     * sysLocation
     */
    private String sysLocation;

    /**
     * Description 
     */
    private String description;

    /**
     * Switch Type 
     */
    private String switchType;

    /**
     * Switch Status 
     */
    private String switchStatus;

    /**
     * スイッチ登録日
     */
    private String switch_AddDate;
    /**
     * スイッチ更新日
     */
    private String switch_ModifyDate;
    /**
     *  スイッチ削除日
     */
    private String switch_DeleteDate;

    /**
     * 認証protocall
     */
    private String authProtocall;

    /**
     * 認証Info1
     */
    private String authInfo1;
    /**
     * 認証Info2
     */
    private String authInfo2;
    /**
     * 認証Info3
     */
    private String authInfo3;
    /**
     * 認証Info4
     */
    private String authInfo4;
    /**
     * 認証Info5
     */
    private String authInfo5;
    /**
     * 認証Info6
     */
    private String authInfo6;

    /**
     * 論理場所ID
     */
    private long glocationID;
    /**
     * 組織ID
     */
    private long organizationID;

    /**
     * Swimon Type
     */
    public static final int SWIMON_TYPE = 1;
    /**
     * Kenmon Type
     */
    public static final int KENMON_TYPE = 2;
    /**
     * Both Type
     */
    public static final int BOTH_TYPE = 3;
    /**
     * Not Type
     */
    public static final int NOT_TYPE = 0;

    /**
     * WIRELESS_LAN
     */
    public static final String WIRELESS_LAN = "WIRELESS_LAN";
    /**
     * NOT_WIRELESS_LAN
     */
    public static final String NOT_WIRELESS_LAN = "NOT_WIRELESS_LAN";

    /**
     * サービスのタイプ。
     */
    private int serviceType;

    /**
     * Snmpで到達できるかどうか。
     */
    private int snmpReach;
    /**
     * Swimon機器であるかどうか。
     */
    private int swimonAvail;

    /**
     * Leaves every String field null, the IDs and the serviceType, snmpReach and swimonAvail ints
     * at 0, and addressType at its initializer value 1.
     */
    public Switch() {
    }

    /**
     * インスタンスを生成します。
     * @param name スイッチ名
     * @param ipAddress スイッチのIPアドレス
     * @param product スイッチ製品名
     * @param serialNo シリアル番号
     * @param partNumber パートナンバー
     * @param osVersion OSバージョン
     * @param sysContact sysContact
     * @param sysLocation sysLocation
     * @param add_date スイッチ登録日
     * @param modify_date スイッチ更新日
     * @param delete_date スイッチ削除日
     * @param authProtocall 認証Protocall
     * @param authInfo1 認証Info1
     * @param authInfo2 認証Info2
     * @param authInfo3 認証Info3
     * @param authInfo4 認証Info4
     * @param authInfo5 認証Info5
     * @param authInfo6 認証Info6
     */
    public Switch(
        long switch_id,
        String name,
        int addressType,
        String ipAddress,
        String product,
        String serialNo,
        String partNumber,
        String osVersion,
        String sysContact,
        String sysLocation,
        String description,
        String switchType,
        String switchStatus, 
        String add_date,
        String modify_date,
        String delete_date,
        String authProtocall,
        String authInfo1,
        String authInfo2,
        String authInfo3,
        String authInfo4,
        String authInfo5,
        String authInfo6,
        long glocationID,
        long organizationID,
        int serviceType,
        int snmpReach,
        int swimonAvail) {
        // Each parameter is stored in exactly one field, matched by position, and clone relies on
        // this same order. A parameter added, removed or moved here must be mirrored in the
        // argument list of clone, or values land in the wrong fields.
        this.switch_id = switch_id;
        this.switchName = name;
        this.addressType = addressType;
        this.ipAddress = ipAddress;
        this.productName = product;
        this.serialNo = serialNo;
        this.partNumber = partNumber;
        this.osVersion = osVersion;
        this.sysContact = sysContact;
        this.sysLocation = sysLocation;
        this.description = description;
        this.switchType = switchType;
        this.switchStatus = switchStatus;
        this.switch_AddDate = add_date;
        this.switch_ModifyDate = modify_date;
        this.switch_DeleteDate = delete_date;
        this.authProtocall = authProtocall;
        this.authInfo1 = authInfo1;
        this.authInfo2 = authInfo2;
        this.authInfo3 = authInfo3;
        this.authInfo4 = authInfo4;
        this.authInfo5 = authInfo5;
        this.authInfo6 = authInfo6;
        this.glocationID = glocationID;
        this.organizationID = organizationID;
        this.serviceType = serviceType;
        this.snmpReach = snmpReach;
        this.swimonAvail = swimonAvail;
    }

    public static void main(String[] args) {}

    public String getAuthInfo1() {
        return authInfo1;
    }
    public String getAuthInfo2() {
        return authInfo2;
    }

    /**
     * Builds the copy through the full constructor instead of super.clone, so the result is always
     * a plain Switch, even when called on a subclass. Every field is passed, and the String fields
     * can be shared because Java strings are immutable.
     */
    public Object clone(){
        Switch clone  = new Switch(
            switch_id,
            switchName,
            addressType,
            ipAddress,
            productName,
            serialNo,
            partNumber,
            osVersion,
            sysContact,
            sysLocation,
            description,
            switchType,
            switchStatus, 
            switch_AddDate,
            switch_ModifyDate,
            switch_DeleteDate,
            authProtocall,
            authInfo1,
            authInfo2,
            authInfo3,
            authInfo4,
            authInfo5,
            authInfo6,
            glocationID,
            organizationID,
            serviceType,
            snmpReach,
            swimonAvail);

        return clone;
    }
    public String getAuthInfo3() {
        return authInfo3;
    }
    public String getAuthInfo4() {
        return authInfo4;
    }
    public String getAuthInfo5() {
        return authInfo5;
    }
    public String getAuthInfo6() {
        return authInfo6;
    }
    public String getAuthProtocall() {
        return authProtocall;
    }

    /**
     * The getter is spelled getIPAddress while its setter below is setIpAddress; callers must use
     * these exact names.
     */
    public String getIPAddress() {
        return ipAddress;
    }

    public String getOsVersion() {
        return osVersion;
    }
    public String getPartNumber() {
        return partNumber;
    }
    public String getProductName() {
        return productName;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getSwitch_AddDate() {
        return switch_AddDate;
    }

    public long getSwitch_id() {
        return switch_id;
    }
    public String getSwitch_ModifyDate() {
        return switch_ModifyDate;
    }
    public String getSwitch_DeleteDate() {
        return switch_DeleteDate;
    }
    public String getSwitchName() {
        return switchName;
    }
    public String getSwitchStatus() {
        return switchStatus;
    }
    public String getSysContact() {
        return sysContact;
    }
    public String getSysLocation() {
        return sysLocation;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getDescription() {
        return description;
    }

    public String getSwitchType() {
        return switchType;
    }

    public long getGLocationID() {
        return glocationID;
    }

    public long getOrganizationID() {
        return organizationID;
    }

    /**
     * Returns the int service type, which only the full constructor or setServiceType assigns.
     */
    public int getServiceType() {
        return this.serviceType;
    }

    public void setAuthInfo1(String authInfo1) {
        this.authInfo1 = authInfo1;
    }
    public void setAuthInfo2(String authInfo2) {
        this.authInfo2 = authInfo2;
    }
    public void setAuthInfo3(String authInfo3) {
        this.authInfo3 = authInfo3;
    }
    public void setAuthInfo4(String authInfo4) {
        this.authInfo4 = authInfo4;
    }
    public void setAuthInfo5(String authInfo5) {
        this.authInfo5 = authInfo5;
    }
    public void setAuthInfo6(String authInfo6) {
        this.authInfo6 = authInfo6;
    }
    public void setAuthProtocall(String authProtocall) {
        this.authProtocall = authProtocall;
    }

    /**
     * Changing the IP address also changes equals and hashCode, so a record should not be modified
     * this way while it sits in a hash-based collection.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }
    public void setProductName(String product) {
        this.productName = product;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setSwitch_AddDate(String switch_AddDate) {
        this.switch_AddDate = switch_AddDate;
    }

    public void setSwitch_id(long switch_id) {
        this.switch_id = switch_id;
    }

    public void setSwitch_ModifyDate(String switch_ModifyDate) {
        this.switch_ModifyDate = switch_ModifyDate;
    }

    public void setSwitch_DeleteDate(String switch_DeleteDate) {
        this.switch_DeleteDate = switch_DeleteDate;
    }
    /**
     * Like setIpAddress, this changes the value that equals and hashCode use.
     */
    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }
    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }
    public void setSysContact(String sysContact) {
        this.sysContact = sysContact;
    }

    public void setSysLocation(String sysLocation) {
        this.sysLocation = sysLocation;
    }

    /**
     * The lowercase "a" in setaddressType is part of the method name as called.
     */
    public void setaddressType(int addressType) {
        this.addressType = addressType;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }

    public void setGLocationID(long id) {
        this.glocationID = id;
    }
    public void setOrganizationID(long id) {
        this.organizationID = id;
    }
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
    public boolean equals(Object obj) {

        if(obj instanceof Switch) {
            Switch sw = (Switch) obj;
            // The ipAddress and switchName of this object are dereferenced, so both must be
            // non-null here. A null value on the other object just makes String.equals return
            // false.
            if(ipAddress.equals(sw.getIPAddress()) && switchName.equals(sw.getSwitchName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built from IP address and switch name only, matching equals.
     */
    public int hashCode() {
        // A null field counts as 0, so a record with a null IP address hashes to 31 * 0 + the
        // name's hash code.
        int result = (ipAddress == null) ? 0 : ipAddress.hashCode();
        result = 31 * result + ((switchName == null) ? 0 : switchName.hashCode());
        return result;
    }

    public String toString() {
        // Produces "ID:<id> Name:<name>" followed by the remaining fields, comma separated in
        // declaration order, and ends with serviceType. snmpReach and swimonAvail are not part of
        // the output. Null fields print as "null", and the six authentication info values appear
        // in plain text.
        return new StringBuffer()
        .append("ID:")
        .append(switch_id)
        .append(" Name:")
        .append(switchName)
        .append(",").append(addressType)
        .append(",").append(ipAddress)
        .append(",").append(productName)
        .append(",").append(serialNo)
        .append(",").append(partNumber)
        .append(",").append(osVersion)
        .append(",").append(sysContact)
        .append(",").append(sysLocation)
        .append(",").append(description)
        .append(",").append(switchType)
        .append(",").append(switchStatus)
        .append(",").append(switch_AddDate)
        .append(",").append(switch_ModifyDate)
        .append(",").append(switch_DeleteDate)
        .append(",").append(authProtocall)
        .append(",").append(authInfo1)
        .append(",").append(authInfo2)
        .append(",").append(authInfo3)
        .append(",").append(authInfo4)
        .append(",").append(authInfo5)
        .append(",").append(authInfo6)
        .append(",").append(glocationID)
        .append(",").append(organizationID)
        .append(",").append(serviceType)
        .toString();
    }

    /**
     * snmpReach and swimonAvail are plain ints; only the full constructor and their setters assign
     * them.
     */
    public int getSnmpReach() {
        return snmpReach;
    }
    public void setSnmpReach(int snmpReach) {
        this.snmpReach = snmpReach;
    }

    public int getSwimonAvail() {
        return swimonAvail;
    }

    public void setSwimonAvail(int swimonAvail) {
        this.swimonAvail = swimonAvail;
    }
}
