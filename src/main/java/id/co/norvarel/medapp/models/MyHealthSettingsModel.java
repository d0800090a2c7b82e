/*
 * Holds two settings flags, auto sync and showing the dashboard on home; both start true, so a new
 * instance has them on until a setter clears them.
 */
package id.co.norvarel.medapp.models;

public class MyHealthSettingsModel {

    private boolean autoSync = true;
    private boolean showDashboardInHome = true;

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public boolean isShowDashboardInHome() {
        return showDashboardInHome;
    }

    public void setShowDashboardInHome(boolean showDashboardInHome) {
        this.showDashboardInHome = showDashboardInHome;
    }
}
