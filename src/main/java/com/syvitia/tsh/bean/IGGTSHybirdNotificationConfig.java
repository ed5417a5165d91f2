/*
 * Holds three notification settings: two int icon values and a launch activity name. Each can be
 * read and written through its public field or through a getter and setter. Nothing is checked;
 * until they are set, the icons are 0 and the name is null.
 */
package com.syvitia.tsh.bean;

public class IGGTSHybirdNotificationConfig {
    public int smallIcon;

    public int largeIcon;

    public String launchActivityName;

    public void setSmallIcon(int smallIcon){
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(int largeIcon){
        this.largeIcon = largeIcon;
    }

    public void setLaunchActivityName(String launchActivityName){
        this.launchActivityName = launchActivityName;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }
}
