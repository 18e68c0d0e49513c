// Stand-in for the platform's class kd.bos.entity.AppMetadataCache: the host's apps are numbered by
// their ids.
package kd.bos.entity;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appId) {
        return appId == null ? null : new AppInfo(appId);
    }
}
