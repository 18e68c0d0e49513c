// Stand-in for the platform's class kd.bos.entity.property.BasedataProp: a basedata field and the entity it refers to.
package kd.bos.entity.property;

import kd.bos.host.Prop;

public class BasedataProp extends Prop {
    public BasedataProp(String name, String caption, String entity, String numberProp) {
        super(name, "basedata", caption, entity, numberProp);
    }

    public String getBaseEntityId() {
        return entity;
    }

    /** The field of the referenced entity that holds its number. */
    public String getNumberProp() {
        return numberProp;
    }
}
