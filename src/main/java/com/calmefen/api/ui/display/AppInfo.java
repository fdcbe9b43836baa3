package com.calmefen.api.ui.display;

/**
 * Both name fields are never null, because constructors and setters turn null into "". This lets
 * isValid() and toString() read them directly.
 */
public class AppInfo {
    private String packageName;
    private String appName;
    private boolean isVisible;

    /**
     * Default constructor
     */
    public AppInfo() {
        // With these defaults isValid() returns false until both names are set.
        this.packageName = "";
        this.appName = "";
        this.isVisible = false;
    }

    /**
     * Constructor with parameters
     *
     * @param packageName The package name of the app
     * @param appName     The name of the app
     * @param isVisible   The visibility state of the app
     */
    public AppInfo(String packageName, String appName, boolean isVisible) {
        // Null names are stored as "", so passing null yields an object that is not valid.
        this.packageName = packageName != null ? packageName : "";
        this.appName = appName != null ? appName : "";
        this.isVisible = isVisible;
    }

    /**
     * Gets the package name
     *
     * @return The package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Sets the package name
     *
     * @param packageName The package name to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName != null ? packageName : "";
    }

    /**
     * Gets the app name
     *
     * @return The app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the app name
     *
     * @param appName The app name to set
     */
    public void setAppName(String appName) {
        this.appName = appName != null ? appName : "";
    }

    /**
     * Checks if the app is visible
     *
     * @return true if visible, false otherwise
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Sets the visibility state of the app
     *
     * @param visible The visibility state to set
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Returns a string representation of this object
     *
     * @return A string representation of this object
     */
    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", isVisible=" + isVisible +
                '}';
    }

    /**
     * Validates if the AppInfo object contains valid data
     *
     * @return true if the AppInfo contains valid data, false otherwise
     */
    public boolean isValid() {
        // Both names must be non-empty; visibility does not affect validity.
        return !packageName.isEmpty() && !appName.isEmpty();
    }

}
