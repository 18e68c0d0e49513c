// Stand-in for the platform's class kd.bos.entity.AppInfo: an app and its number.
package kd.bos.entity;

public class AppInfo {
    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
