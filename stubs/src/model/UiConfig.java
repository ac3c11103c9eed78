// Stand-in for UpdateAppUtils' UiConfig: the update dialog's UI type and custom layout.
package model;

public class UiConfig {
    public String uiType;
    public Integer customLayoutId;

    public UiConfig(String uiType, Integer customLayoutId) {
        this.uiType = uiType;
        this.customLayoutId = customLayoutId;
    }
}
