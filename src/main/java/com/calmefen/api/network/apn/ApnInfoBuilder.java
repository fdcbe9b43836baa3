package com.calmefen.api.network.apn;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The fields are public because the ApnInfo constructor reads them directly. Assigning one
 * bypasses the setters, and build() overwrites type regardless.
 */
public class ApnInfoBuilder {
    public String name;
    public String apn;
    public String proxy;
    public String port;
    public String mcc;
    public String mnc;
    public String user;
    public String password;
    public int authType = AuthType.NONE.getValue();
    public String server;
    public String mmsc;
    public String mmsProxy;
    public String mmsPort;
    /**
     * This initial value never reaches ApnInfo, because build() always replaces type from the set
     * filled by setType. An empty set also yields "default".
     */
    public String type = ApnType.DEFAULT.getValue();
    /**
     * Protocol.IPv4 renders as "IP", so both protocol fields default to "IP".
     */
    public String protocol = Protocol.IPv4.toString();
    public String roamingProtocol = Protocol.IPv4.toString();

    public String mvnoType;
    public String mvnoMatchData;
    /**
     * HashSet drops duplicates but has no defined order. DEFAULT plus MMS may therefore join as
     * "default,mms" or "mms,default".
     */
    private Set<ApnType> types = new HashSet<>();

    public ApnInfoBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ApnInfoBuilder setApn(String apn) {
        this.apn = apn;
        return this;
    }

    public ApnInfoBuilder setProxy(String proxy) {
        this.proxy = proxy;
        return this;
    }

    public ApnInfoBuilder setPort(String port) {
        this.port = port;
        return this;
    }

    public ApnInfoBuilder setUser(String user) {
        this.user = user;
        return this;
    }

    public ApnInfoBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public ApnInfoBuilder setServer(String server) {
        this.server = server;
        return this;
    }

    public ApnInfoBuilder setMmsc(String mmsc) {
        this.mmsc = mmsc;
        return this;
    }

    public ApnInfoBuilder setMcc(String mcc) {
        this.mcc = mcc;
        return this;
    }

    public ApnInfoBuilder setMnc(String mnc) {
        this.mnc = mnc;
        return this;
    }

    /**
     * A null argument throws NullPointerException here, as it does in setProtocol and
     * setRoamingProtocol.
     */
    public ApnInfoBuilder setAuthType(AuthType authType) {
        this.authType = authType.getValue();
        return this;
    }

    /**
     * This adds to the set rather than replacing it. For example, setType(DEFAULT).setType(MMS)
     * gives two types. A null added here makes build() throw NullPointerException.
     */
    public ApnInfoBuilder setType(ApnType type) {
        this.types.add(type);
        return this;
    }

    public ApnInfoBuilder setProtocol(Protocol protocol) {
        this.protocol = protocol.toString();
        return this;
    }

    public ApnInfoBuilder setRoamingProtocol(Protocol roamingProtocol) {
        this.roamingProtocol = roamingProtocol.toString();
        return this;
    }

    public ApnInfoBuilder setMmsProxy(String mmsProxy) {
        this.mmsProxy = mmsProxy;
        return this;
    }

    public ApnInfoBuilder setMmsPort(String mmsPort) {
        this.mmsPort = mmsPort;
        return this;
    }

    /**
     * NONE clears both fields to empty strings and ignores mvnoMatchData. If setMvno is never
     * called, both fields stay null in the built ApnInfo.
     */
    public ApnInfoBuilder setMvno(MvnoType mvnoType, String mvnoMatchData) {
        if (mvnoType == MvnoType.NONE) {
            this.mvnoType = "";
            this.mvnoMatchData = "";
        } else {
            this.mvnoType = mvnoType.getValue();
            this.mvnoMatchData = mvnoMatchData;
        }
        return this;
    }

    /**
     * Type is recomputed on every call, so the builder can be reused. Each call yields a separate
     * ApnInfo.
     */
    public ApnInfo build() {
        this.type = ApnType.convertToString(types);
        return new ApnInfo(this);
    }

    public enum ApnType {
        /**
         * APN type for default data traffic.
         */
        DEFAULT("default"),

        /**
         * APN type for MMS traffic.
         */
        MMS("mms"),

        /**
         * APN type for SUPL assisted GPS.
         */
        SUPL("supl"),

        /**
         * APN type for HiPri traffic.
         */
        HIPRI("hipri"),

        /**
         * APN type for FOTA.
         */
        FOTA("fota"),

        /**
         * APN type for CBS.
         */
        CBS("cbs"),


        /**
         * APN type for XCAP.
         */
        XCAP("xcap");

        private final String value;

        ApnType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Converts a set of ApnType values to a comma-separated string.
         *
         * @param apnTypes The set of ApnType values to convert
         * @return Comma-separated string of ApnType values; if the set is null or empty, returns "default"
         */
        private static String convertToString(Set<ApnType> apnTypes) {
            if (apnTypes == null || apnTypes.isEmpty()) {
                return DEFAULT.getValue();
            }

            return apnTypes.stream()
                    .map(ApnType::getValue)
                    .collect(Collectors.joining(","));
        }
    }

    public enum AuthType {
        /**
         * No authentication type.
         */
        NONE(-1),

        /**
         * Use PAP authentication type.
         */
        PAP(1),

        /**
         * Use CHAP authentication type.
         */
        CHAP(2),

        /**
         * Use PAP/CHAP authentication type.
         */
        PAP_OR_CHAP(3);

        private final int value;

        AuthType(int value) {
            this.value = value;
        }

        /**
         * NONE maps to -1, the same value ApnInfo.fromBundle uses for a missing auth type.
         */
        public int getValue() {
            return value;
        }
    }

    public enum Protocol {
        /**
         * Use IPv4 as the PDP Protocol.
         */
        IPv4,
        /**
         * Use IPv6 as the PDP Protocol.
         */
        IPv6,
        /**
         * Use IPv4 IPv6 as the PDP protocol.
         */
        IPv4_V6;

        @Override
        public String toString() {
            // These are the protocol strings named at ApnInfo.KEY_PROTOCOL. The default branch
            // covers IPv4 and gives "IP".
            switch (this) {
                case IPv6:
                    return "IPV6";
                case IPv4_V6:
                    return "IPV4V6";
                default:
                    return "IP";
            }
        }
    }

    /**
     * MVNO type
     */
    public enum MvnoType {
        /**
         * No MVNO matching.
         */
        NONE("", ""),

        /**
         * MVNO based on the operator name.
         */
        SPN("spn", "Operator Name"),

        /**
         * MVNO based on an IMSI prefix pattern.
         */
        IMSI("imsi", "IMSI prefix pattern"),

        /**
         * MVNO based on the group ID.
         */
        GID("gid", "Group ID");

        private final String value;
        private final String matchDescription;

        MvnoType(String value, String description) {
            this.value = value;
            this.matchDescription = description;
        }

        public String getValue() {
            return value;
        }

        public String getMatchDescription() {
            return matchDescription;
        }
    }
}
