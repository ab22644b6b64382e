// Stand-in for the platform's kd.bos.entity.property.FlexProp: a flex auxiliary property and the property it is based on.
package kd.bos.entity.property;

public class FlexProp {

    private final String basePropertyKey;

    public FlexProp(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }
}
