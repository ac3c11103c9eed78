// Stand-in for UpdateAppUtils' UpdateConfig: the update's options.
package model;

public class UpdateConfig {
    public boolean force;
    public boolean checkWifi;
    public boolean needCheckMd5;
    public boolean showNotification;
}
