// Stand-in for the platform's class kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection: a
// multi-basedata value; each row has pkid, fbasedataid (the object) and fbasedataid_id (its id).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }
}
