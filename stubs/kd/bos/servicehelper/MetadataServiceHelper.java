// Stand-in for the platform's class kd.bos.servicehelper.MetadataServiceHelper: entity types from the
// JSON metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Metadata;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.entity(entityName);
    }
}
