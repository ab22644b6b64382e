// Stand-in for the platform's kd.bos.dataentity.utils.StringUtils: blank and equality tests on text.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
