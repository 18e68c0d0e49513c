// Stand-in for the platform's class kd.bos.dataentity.entity.DataEntityBase: an entity with a key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
