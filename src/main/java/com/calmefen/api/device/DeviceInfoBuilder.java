/*
 * Collects device properties into one DeviceInfo through chained setters, each forwarding its
 * value to the matching DeviceInfo setter and returning the builder. build() hands back the same
 * instance the setters filled, so any setter called after build() still changes the object already
 * returned.
 */
package com.calmefen.api.device;

public class DeviceInfoBuilder {
    /**
     * Created once per builder in the constructor, and every setter writes into this single
     * object. It is never replaced, so one builder yields exactly one DeviceInfo.
     */
    private DeviceInfo deviceInfo;

    public DeviceInfoBuilder() {
        this.deviceInfo = new DeviceInfo();
    }

    public DeviceInfoBuilder setCustomBuildVersion(String customBuildVersion) {
        deviceInfo.setCustom_build_version(customBuildVersion);
        return this;
    }

    public DeviceInfoBuilder setBuildNumber(String buildNumber) {
        deviceInfo.setBuild_number(buildNumber);
        return this;
    }

    public DeviceInfoBuilder setKernelVersion(String kernelVersion) {
        deviceInfo.setKernel_version(kernelVersion);
        return this;
    }

    public DeviceInfoBuilder setBasebandVersion(String basebandVersion) {
        deviceInfo.setBaseBand_version(basebandVersion);
        return this;
    }

    public DeviceInfoBuilder setAndroidVersion(String androidVersion) {
        deviceInfo.setAndroid_version(androidVersion);
        return this;
    }

    public DeviceInfoBuilder setModel(String model) {
        deviceInfo.setModel(model);
        return this;
    }

    public DeviceInfoBuilder setBatteryLevel(String batteryLevel) {
        deviceInfo.setBattery_level(batteryLevel);
        return this;
    }

    public DeviceInfoBuilder setWifiMacAddress(String wifiMacAddress) {
        deviceInfo.setWiFi_MAC_address(wifiMacAddress);
        return this;
    }

    public DeviceInfoBuilder setBluetoothAddress(String bluetoothAddress) {
        deviceInfo.setBluetooth_address(bluetoothAddress);
        return this;
    }

    public DeviceInfoBuilder setSerialNumber(String serialNumber) {
        deviceInfo.setSerial_number(serialNumber);
        return this;
    }

    public DeviceInfoBuilder setUpTime(String upTime) {
        deviceInfo.setUp_time(upTime);
        return this;
    }

    public DeviceInfoBuilder setIpAddress(String ipAddress) {
        deviceInfo.setIp_address(ipAddress);
        return this;
    }

    public DeviceInfoBuilder setApiVersion(String apiVersion) {
        deviceInfo.setAPI_version(apiVersion);
        return this;
    }

    public DeviceInfoBuilder setSim1Imei(String sim1Imei) {
        deviceInfo.setSim1_imei(sim1Imei);
        return this;
    }

    public DeviceInfoBuilder setSim2Imei(String sim2Imei) {
        deviceInfo.setSim2_imei(sim2Imei);
        return this;
    }

    /**
     * This setter takes an int and setScannerHardwareExist takes a boolean, while every other
     * setter takes a String that may be null.
     */
    public DeviceInfoBuilder setSimCount(int simCount) {
        deviceInfo.setSim_count(simCount);
        return this;
    }

    public DeviceInfoBuilder setScannerHardwareExist(boolean isScannerHardwareExist) {
        deviceInfo.setScannerHardwareExist(isScannerHardwareExist);
        return this;
    }

    public DeviceInfoBuilder setSim1Imsi(String sim1Imsi) {
        deviceInfo.setSim1_imsi(sim1Imsi);
        return this;
    }

    public DeviceInfoBuilder setSim2Imsi(String sim2Imsi) {
        deviceInfo.setSim2_imsi(sim2Imsi);
        return this;
    }

    /**
     * Performs no validation and no copy; fields that were never set keep whatever value
     * DeviceInfo's constructor gave them.
     */
    public DeviceInfo build() {
        return deviceInfo;
    }
}
