// Stand-in for the in-app updater's behaviour settings.
package model;

public class UpdateConfig {
    // Kept only; the stand-in downloads on any network.
    private boolean checkWifi;
    private boolean needCheckMd5;

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }
}
