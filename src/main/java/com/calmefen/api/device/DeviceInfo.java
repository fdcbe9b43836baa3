/*
 * Holds a snapshot of device facts as plain fields that are written one at a time through setters,
 * and nothing here reads them back or checks them. Every text value, including battery level and
 * uptime, is kept as a String exactly as given, so null and empty are both accepted. A field that
 * is never set stays null, 0 or false.
 */
package com.calmefen.api.device;

/**
 * Device information filled by DeviceInfoBuilder.
 */
public class DeviceInfo {
    private String custom_build_version;
    private String build_number;
    private String kernel_version;
    private String baseBand_version;
    private String android_version;
    private String model;
    /**
     * Stored as text, so no unit or range is imposed: "85" and "85%" are equally accepted.
     */
    private String battery_level;
    private String wiFi_MAC_address;
    private String bluetooth_address;
    private String serial_number;
    private String up_time;
    private String ip_address;
    private String API_version;
    /**
     * Slot 1 and slot 2 each have their own IMEI and IMSI field, and none of the four is tied to
     * sim_count.
     */
    private String sim1_imei;
    private String sim2_imei;
    private String sim1_imsi;
    private String sim2_imsi;
    /**
     * Set on its own and not derived from which SIM fields are filled, so it can disagree with
     * them; it defaults to 0.
     */
    private int sim_count;
    /**
     * Primitive, so a value that was never set reads as false rather than as unknown.
     */
    private boolean scannerHardwareExist;

    public void setCustom_build_version(String custom_build_version) {
        this.custom_build_version = custom_build_version;
    }

    public void setBuild_number(String build_number) {
        this.build_number = build_number;
    }

    public void setKernel_version(String kernel_version) {
        this.kernel_version = kernel_version;
    }

    public void setBaseBand_version(String baseBand_version) {
        this.baseBand_version = baseBand_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
    }

    public void setWiFi_MAC_address(String wiFi_MAC_address) {
        this.wiFi_MAC_address = wiFi_MAC_address;
    }

    public void setBluetooth_address(String bluetooth_address) {
        this.bluetooth_address = bluetooth_address;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setUp_time(String up_time) {
        this.up_time = up_time;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setAPI_version(String API_version) {
        this.API_version = API_version;
    }

    public void setSim1_imei(String sim1_imei) {
        this.sim1_imei = sim1_imei;
    }

    public void setSim2_imei(String sim2_imei) {
        this.sim2_imei = sim2_imei;
    }

    public void setSim1_imsi(String sim1_imsi) {
        this.sim1_imsi = sim1_imsi;
    }

    public void setSim2_imsi(String sim2_imsi) {
        this.sim2_imsi = sim2_imsi;
    }

    public void setSim_count(int sim_count) {
        this.sim_count = sim_count;
    }

    public void setScannerHardwareExist(boolean scannerHardwareExist) {
        this.scannerHardwareExist = scannerHardwareExist;
    }
}
