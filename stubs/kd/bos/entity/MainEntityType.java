// Stand-in for the platform's class kd.bos.entity.MainEntityType: the type of an entity or form read
// from its JSON metadata; findProperty also finds the fields of its entries.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Prop;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /** The header or entry field of that name, or null. */
    public IDataEntityProperty findProperty(String name) {
        for (IDataEntityProperty property : getProperties()) {
            if (property.getName().equals(name)) {
                return property;
            }
            Prop prop = (Prop) property;
            if ("entry".equals(prop.type) && prop.itemType.getProperties().get(name) != null) {
                return prop.itemType.getProperties().get(name);
            }
        }
        return null;
    }
}
