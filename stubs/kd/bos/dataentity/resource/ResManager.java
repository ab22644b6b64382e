// Stand-in for the platform's kd.bos.dataentity.resource.ResManager: the stand-in has one language, so a resource text is the text the code gives.
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
