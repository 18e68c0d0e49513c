// Stand-in for the platform's interface kd.bos.entity.datamodel.IDataModel: the data of an open form.
// The host's form runtime implements it (kd.bos.host.HostModel).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String name);

    /** The value of an entry field in that row of its entry. */
    Object getValue(String name, int row);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String name);

    void deleteEntryData(String name);

    void updateEntryCache(DynamicObjectCollection rows);
}
