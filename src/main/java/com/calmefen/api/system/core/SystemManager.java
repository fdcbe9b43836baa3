/*
 * Validates date, time and time-format arguments on the caller's side, then forwards them to the
 * device service returned by CalmeFenManagerApi.getService(). Reboot, shutdown, factory reset and
 * time zone go to the service without local checks. A rejected argument throws CalmeFenException
 * before the service is called. The single instance is built when the class is initialised.
 */
package com.calmefen.api.system.core;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.SingletonUtil;

/**
 * System management for CALMEFEN device: power, date, time and time format
 *
 */
public class SystemManager {
    private static final String TAG = "SystemManager";

    public static final int TIME_FORMAT_12_HOUR = 12;
    public static final int TIME_FORMAT_24_HOUR = 24;

    /**
     * Assigned during static initialisation; after that, the constructor guard makes any further
     * construction throw.
     */
    private static volatile SystemManager instance = SingletonUtil.getInstance(SystemManager.class, SystemManager::new);


    private SystemManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static SystemManager getInstance() {
        return instance;
    }

    /**
     * Restart Device
     */
    public void rebootDevice() throws CalmeFenException {
        CalmeFenManagerApi.getService().rebootDevice();
    }

    /**
     * Shutdown device
     */
    public void shutdown() throws CalmeFenException {
        CalmeFenManagerApi.getService().shutdown();
    }

    /**
     * Factory Reset Device
     */
    public void factoryReset() throws CalmeFenException {
        CalmeFenManagerApi.getService().factoryReset();
    }

    /**
     * Set Device System Date (month is 0-based)
     */
    public void setSystemDate(int year, int month, int day) throws CalmeFenException {
        // There is a lower bound of 1970 but no upper bound on the year.
        if (year < 1970) {
            throw new CalmeFenException(ErrorCode.INVALID_DATE_PARAMETER);
        }

        if (month < 0 || month > 11) {
            throw new CalmeFenException(ErrorCode.INVALID_DATE_PARAMETER);
        }

        int maxDay;
        // Month 1 is February because months count from 0. Leap-year trace: 2024 gives 29 days,
        // 1900 (divisible by 100 but not by 400) gives 28, and 2000 (divisible by 400) gives 29.
        if (month == 1) {
            boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
            maxDay = isLeapYear ? 29 : 28;
        } else if (month == 3 || month == 5 || month == 8 || month == 10) {
            maxDay = 30;
        } else {
            maxDay = 31;
        }

        // Example: setSystemDate(2023, 1, 29) computes maxDay 28 and throws, so the service never
        // sees an impossible date.
        if (day < 1 || day > maxDay) {
            throw new CalmeFenException(ErrorCode.INVALID_DATE_PARAMETER);
        }

        CalmeFenManagerApi.getService().setSystemDate(year, month, day);
    }

    /**
     * Set Device System Time
     */
    public void setSystemTime(int hour, int minute) throws CalmeFenException {
        // The range is always 24-hour, whatever display format is set, and there is no seconds
        // argument.
        if (hour < 0 || hour > 23) {
            throw new CalmeFenException(ErrorCode.INVALID_TIME_PARAMETER);
        }
        if (minute < 0 || minute > 59) {
            throw new CalmeFenException(ErrorCode.INVALID_TIME_PARAMETER);
        }

        CalmeFenManagerApi.getService().setSystemTime(hour, minute);
    }

    /**
     * Set Device System TimeZone Like: "Asia/Shanghai"
     */
    public void setTimeZone(String timeZone) throws CalmeFenException {
        // The service reports false if the timezone was rejected
        if (!CalmeFenManagerApi.getService().setTimeZone(timeZone)) {
            throw new CalmeFenException(ErrorCode.INVALID_TIMEZONE_PARAMETER);
        }
    }

    /**
     * Set Device System TimeFormat: 12 or 24 hour
     */
    public void setTimeFormat(int format) throws CalmeFenException {
        // Only 12 or 24 pass. For example, 12 sends is24Hour=false, while 0 or 13 throws
        // INVALID_TIME_FORMAT.
        if (format != TIME_FORMAT_12_HOUR && format != TIME_FORMAT_24_HOUR) {
            throw new CalmeFenException(ErrorCode.INVALID_TIME_FORMAT);
        }
        boolean is24Hour = (format == TIME_FORMAT_24_HOUR);
        CalmeFenManagerApi.getService().setTimeFormat(is24Hour);
    }

}
