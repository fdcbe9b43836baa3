/*
 * Holds one APN configuration as a read-only value object that can be built in two ways.
 * ApnInfoBuilder.build() first joins the chosen types into a comma-separated string and then
 * passes itself to the public constructor, which copies every builder field except id. fromBundle
 * instead starts from the private no-argument constructor and fills each field through the private
 * setters, using the KEY_ constants as bundle keys. The two paths treat absent values differently:
 * builder fields keep whatever the builder held, including Java null, while fromBundle turns
 * missing or empty strings into the text "NULL" and missing ints into -1.
 */
package com.calmefen.api.network.apn;

import android.os.Bundle;

/**
 * Fields are private and every setter is private, so callers can only read an instance after
 * either constructor or fromBundle has filled it.
 */
public class ApnInfo {

    /**
     * The unique ID of the APN entry in the database.
     */
    private int id;
    private String name;
    private String apn;
    private String proxy;
    private String port;
    private String mcc;
    private String mnc;
    private String user;
    private String password;
    /**
     * Holds an integer code rather than the AuthType enum; builder-made instances carry -1, 1, 2
     * or 3, and fromBundle stores -1 when the "authtype" key is missing, which matches
     * AuthType.NONE.
     */
    private int authType;
    private String server;
    private String mmsc;
    /**
     * Comma-joined list such as "default" or "mms,supl" when built by the builder; the order of
     * several types follows HashSet iteration, so it is not fixed.
     */
    private String type;
    /**
     * From the builder this is "IP", "IPV6" or "IPV4V6", produced by Protocol.toString(), with
     * "IP" as the builder default.
     */
    private String protocol;
    private String roamingProtocol;
    private String mmsProxy;
    private String mmsPort;
    /**
     * The builder writes an empty string here for MvnoType.NONE and the constructor copies it
     * unchanged, whereas fromBundle would turn that same empty value into "NULL".
     */
    private String mvnoType;
    private String mvnoMatchData;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Called only from fromBundle; the builder path has no id to copy, so this is the only way id
     * gets set.
     */
    private void setId(int id) {
        this.id = id;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    private void setApn(String apn) {
        this.apn = apn;
    }

    public String getProxy() {
        return proxy;
    }

    private void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getPort() {
        return port;
    }

    private void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    private void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    public String getServer() {
        return server;
    }

    private void setServer(String server) {
        this.server = server;
    }

    public String getMmsc() {
        return mmsc;
    }

    private void setMmsc(String mmsc) {
        this.mmsc = mmsc;
    }

    public String getMcc() {
        return mcc;
    }

    private void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    private void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public int getAuthType() {
        return authType;
    }

    private void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    public String getProtocol() {
        return protocol;
    }

    private void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    private void setMmsProxy(String mmsProxy) {
        this.mmsProxy = mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }

    private void setMmsPort(String mmsPort) {
        this.mmsPort = mmsPort;
    }

    public String getRoamingProtocol() {
        return roamingProtocol;
    }

    private void setRoamingProtocol(String roamingProtocol) {
        this.roamingProtocol = roamingProtocol;
    }

    public String getMvnoType() {
        return mvnoType;
    }

    private void setMvnoType(String mvnoType) {
        this.mvnoType = mvnoType;
    }

    public String getMvnoMatchData() {
        return mvnoMatchData;
    }

    private void setMvnoMatchData(String mvnoMatchData) {
        this.mvnoMatchData = mvnoMatchData;
    }

    // default constructor used by fromBundle
    private ApnInfo() {
    }

    /**
     * Reads the builder's public fields directly and leaves id at the int default 0, so a
     * builder-made object reports getId() == 0, while a bundle without "_id" yields -1.
     */
    public ApnInfo(ApnInfoBuilder builder) {

        this.name = builder.name;
        this.apn = builder.apn;
        this.proxy = builder.proxy;
        this.port = builder.port;
        this.user = builder.user;
        this.password = builder.password;
        this.server = builder.server;
        this.mmsc = builder.mmsc;
        this.mcc = builder.mcc;
        this.mnc = builder.mnc;
        this.authType = builder.authType;
        this.type = builder.type;
        this.protocol = builder.protocol;
        this.roamingProtocol = builder.roamingProtocol;
        this.mmsProxy = builder.mmsProxy;
        this.mmsPort = builder.mmsPort;
        this.mvnoType = builder.mvnoType;
        this.mvnoMatchData = builder.mvnoMatchData;

    }

    /**
     * Reads every field from the bundle by its KEY_ constant; a null bundle fails with
     * NullPointerException at the first getInt call.
     */
    public static ApnInfo fromBundle(Bundle bundle) {
        ApnInfo apnInfo = new ApnInfo();
        // A missing "_id" key gives -1, which keeps a bundle-derived object distinguishable from a
        // builder-made one with id 0.
        apnInfo.setId(bundle.getInt(KEY_ID, -1));
        apnInfo.setName(getStringOrNull(bundle, KEY_NAME));
        apnInfo.setApn(getStringOrNull(bundle, KEY_APN));
        apnInfo.setProxy(getStringOrNull(bundle, KEY_PROXY));
        apnInfo.setPort(getStringOrNull(bundle, KEY_PORT));
        apnInfo.setUser(getStringOrNull(bundle, KEY_USER));
        apnInfo.setPassword(getStringOrNull(bundle, KEY_PASSWORD));
        apnInfo.setServer(getStringOrNull(bundle, KEY_SERVER));
        apnInfo.setMmsc(getStringOrNull(bundle, KEY_MMSC));
        apnInfo.setMcc(getStringOrNull(bundle, KEY_MCC));
        apnInfo.setMnc(getStringOrNull(bundle, KEY_MNC));
        // The -1 fallback equals AuthType.NONE's value, so a bundle without "authtype" reads as no
        // authentication.
        apnInfo.setAuthType(bundle.getInt(KEY_AUTH_TYPE, -1));
        apnInfo.setType(getStringOrNull(bundle, KEY_TYPE));
        apnInfo.setProtocol(getStringOrNull(bundle, KEY_PROTOCOL));
        apnInfo.setMmsProxy(getStringOrNull(bundle, KEY_MMS_PROXY));
        apnInfo.setMmsPort(getStringOrNull(bundle, KEY_MMS_PORT));
        apnInfo.setRoamingProtocol(getStringOrNull(bundle, KEY_ROAMING_PROTOCOL));
        apnInfo.setMvnoType(getStringOrNull(bundle, KEY_MVNO_TYPE));
        apnInfo.setMvnoMatchData(getStringOrNull(bundle, KEY_MVNO_MATCH_DATA));

        return apnInfo;
    }

    /**
     * Maps both a missing key and an empty string to the literal text "NULL", so fromBundle never
     * stores Java null; for example, a bundle without "proxy" makes getProxy() return "NULL", and
     * callers cannot tell that apart from a stored value of "NULL".
     */
    private static String getStringOrNull(Bundle bundle, String key) {
        String value = bundle.getString(key);
        return (value == null || value.isEmpty()) ? "NULL" : value;
    }

    /**
     * Prints one field per line between "ApnInfo {" and "}", quoting every value except authType,
     * so bundle-derived gaps show as 'NULL' and unset builder fields show as 'null'.
     */
    @Override
    public String toString() {
        return "ApnInfo {" +
                "\n" +
                "  id='" + id + '\'' +
                "\n" +
                "  name='" + name + '\'' +
                "\n" +
                "  apn='" + apn + '\'' +
                "\n" +
                "  mcc='" + mcc + '\'' +
                "\n" +
                "  mnc='" + mnc + '\'' +
                "\n" +
                "  proxy='" + proxy + '\'' +
                "\n" +
                "  port='" + port + '\'' +
                "\n" +
                "  type='" + type + '\'' +
                "\n" +
                "  user='" + user + '\'' +
                "\n" +
                "  password='" + password + '\'' +
                "\n" +
                "  authType=" + authType +
                "\n" +
                "  server='" + server + '\'' +
                "\n" +
                "  mmsc='" + mmsc + '\'' +
                "\n" +
                "  mmsProxy='" + mmsProxy + '\'' +
                "\n" +
                "  mmsPort='" + mmsPort + '\'' +
                "\n" +
                "  protocol='" + protocol + '\'' +
                "\n" +
                "  roamingProtocol='" + roamingProtocol + '\'' +
                "\n" +
                "  mvnoType='" + mvnoType + '\'' +
                "\n" +
                "  mvnoMatchData='" + mvnoMatchData + '\'' +
                "\n" +
                "}";
    }

    /**
     * The authentication type of the APN.
     */
    public static final String KEY_AUTH_TYPE = "authtype";

    /**
     * The name of the APN, e.g., "Internet APN".
     */
    public static final String KEY_NAME = "name";

    /**
     * The access point name (APN) itself.
     */
    public static final String KEY_APN = "apn";

    /**
     * The proxy address for the APN (if proxies are used).
     */
    public static final String KEY_PROXY = "proxy";

    /**
     * The port for the APN.
     */
    public static final String KEY_PORT = "port";

    /**
     * The username for APN authentication.
     */
    public static final String KEY_USER = "user";

    /**
     * The password for APN authentication.
     */
    public static final String KEY_PASSWORD = "password";

    /**
     * The server of the APN.
     */
    public static final String KEY_SERVER = "server";

    /**
     * The MMSC of the APN.
     */
    public static final String KEY_MMSC = "mmsc";

    /**
     * Mobile country code (MCC) of the APN.
     */
    public static final String KEY_MCC = "mcc";

    /**
     * Mobile network code (MNC) of the APN.
     */
    public static final String KEY_MNC = "mnc";

    /**
     * The connection protocol for the APN, e.g., "IP", "IPV6" or "IPV4V6".
     */
    public static final String KEY_PROTOCOL = "protocol";

    /**
     * The connection protocol for the APN while roaming, e.g., "IP", "IPV6" or "IPV4V6".
     */
    public static final String KEY_ROAMING_PROTOCOL = "roaming_protocol";

    /**
     * The type of the APN. Multiple types can be set separated by a comma.
     */
    public static final String KEY_TYPE = "type";

    /**
     * The MVNO type of this APN, e.g., "spn", "imsi" or "gid".
     */
    public static final String KEY_MVNO_TYPE = "mvno_type";

    /**
     * The matching data for MVNO.
     * @see #KEY_MVNO_TYPE
     */
    public static final String KEY_MVNO_MATCH_DATA = "mvno_match_data";
    /**
     * Bundle key for the MMS proxy address, read as a string.
     */
    public static final String KEY_MMS_PROXY = "mmsproxy";
    /**
     * Bundle key for the MMS port, kept as a string like the other port field.
     */
    public static final String KEY_MMS_PORT = "mmsport";
    /**
     * Bundle key for the database row id, the only key besides "authtype" that fromBundle reads
     * with getInt.
     */
    public static final String KEY_ID = "_id";

}
