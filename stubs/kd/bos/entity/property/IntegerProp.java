// Stand-in for the platform's class kd.bos.entity.property.IntegerProp: a integer field.
package kd.bos.entity.property;

import kd.bos.host.Prop;

public class IntegerProp extends Prop {
    public IntegerProp(String name, String caption) {
        super(name, "integer", caption, null, null);
    }
}
