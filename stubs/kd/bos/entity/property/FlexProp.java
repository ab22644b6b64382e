// Stand-in for the platform's kd.bos.entity.property.FlexProp: a flex auxiliary property, by its name, and the property it is based on.
package kd.bos.entity.property;

public class FlexProp {

    private final String name;
    private final String basePropertyKey;

    public FlexProp(String name, String basePropertyKey) {
        this.name = name;
        this.basePropertyKey = basePropertyKey;
    }

    public String getName() {
        return name;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }
}
