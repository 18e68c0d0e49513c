// Stand-in for the platform's interface kd.bos.dataentity.metadata.IDataEntityProperty: a field of an
// entity or form, as its metadata declares it.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();
}
