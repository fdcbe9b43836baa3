/*
 * Holds one installed application's details as a mutable bean. Every String field starts as "",
 * and each String setter, like the three-argument constructor, turns null into "". So the String
 * getters never return null, and isValid can call isEmpty without a null check.
 * SecurityCoreManager fills instances from service Bundles through the setters.
 */
package com.calmefen.api.security.core;

public class AppInfo {
    private String packageName;
    private String appName;
    private boolean isVisible;
    private int state;
    private boolean canUninstall;
    private boolean isSystemApp;
    private String apkPath;
    private String publicSourceDir;

    /**
     * All fields start empty or false, with state 0. SecurityCoreManager builds from this and then
     * sets every field except visibility, which stays false.
     */
    public AppInfo() {
        this.packageName = "";
        this.appName = "";
        this.isVisible = false;
        this.state = 0;
        this.canUninstall = false;
        this.isSystemApp = false;
        this.apkPath = "";
        this.publicSourceDir = "";
    }

    /**
     * Only the two names and visibility come from arguments; state, the uninstall and system flags
     * and both paths take the same defaults as the no-argument constructor.
     */
    public AppInfo(String packageName, String appName, boolean isVisible) {
        this.packageName = packageName != null ? packageName : "";
        this.appName = appName != null ? appName : "";
        this.isVisible = isVisible;
        this.state = 0;
        this.canUninstall = false;
        this.isSystemApp = false;
        this.apkPath = "";
        this.publicSourceDir = "";
    }

    // Getters and Setters
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName != null ? packageName : ""; }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName != null ? appName : ""; }

    public boolean isVisible() { return isVisible; }
    public void setVisible(boolean visible) { isVisible = visible; }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    public boolean isCanUninstall() { return canUninstall; }
    public void setCanUninstall(boolean canUninstall) { this.canUninstall = canUninstall; }

    public boolean isSystemApp() { return isSystemApp; }
    public void setSystemApp(boolean systemApp) { isSystemApp = systemApp; }

    public String getApkPath() { return apkPath; }
    public void setApkPath(String apkPath) { this.apkPath = apkPath != null ? apkPath : ""; }

    public String getPublicSourceDir() { return publicSourceDir; }
    public void setPublicSourceDir(String publicSourceDir) { this.publicSourceDir = publicSourceDir != null ? publicSourceDir : ""; }

    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", isVisible=" + isVisible +
                ", state=" + state +
                ", canUninstall=" + canUninstall +
                ", isSystemApp=" + isSystemApp +
                ", apkPath='" + apkPath + '\'' +
                ", publicSourceDir='" + publicSourceDir + '\'' +
                '}';
    }

    /**
     * True only when both names are non-empty. A name of only spaces still counts, so new
     * AppInfo(" ", "x", false) is valid while a no-argument instance is not.
     */
    public boolean isValid() {
        return !packageName.isEmpty() && !appName.isEmpty();
    }
}
