// Stand-in for the in-app updater's dialog style settings (the stand-in always uses a plain AlertDialog).
package model;

public class UiConfig {
    private String uiType;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
