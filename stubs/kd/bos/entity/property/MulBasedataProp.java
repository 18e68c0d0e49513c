// Stand-in for the platform's class kd.bos.entity.property.MulBasedataProp: a mulbasedata field and the entity it refers to.
package kd.bos.entity.property;

import kd.bos.host.Prop;

public class MulBasedataProp extends Prop {
    public MulBasedataProp(String name, String caption, String entity, String numberProp) {
        super(name, "mulbasedata", caption, entity, numberProp);
    }

    public String getBaseEntityId() {
        return entity;
    }
}
