// Stand-in for the platform's class kd.bos.dataentity.resource.ResManager: the stand-in has one
// language, so a string resource is its own text.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
