// Part of the platform stand-in: a property read from JSON metadata (type text, combo, mulcombo,
// radio, checkbox, integer, long, decimal, date, basedata, mulbasedata, or entry for an entry
// collection whose rows have itemType).
package kd.bos.host;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class Prop implements IDataEntityProperty {
    public final String name;
    public final String type;
    public final String caption;
    /** Referenced entity of a basedata or mulbasedata field. */
    public final String entity;
    public final String numberProp;
    /** Row type of an entry, or of a multi-basedata value's rows. */
    public DynamicObjectType itemType;

    public Prop(String name, String type, String caption, String entity, String numberProp) {
        this.name = name;
        this.type = type;
        this.caption = caption == null ? name : caption;
        this.entity = entity;
        this.numberProp = numberProp == null ? "number" : numberProp;
    }

    /** The property class for a metadata field type. */
    public static Prop of(String name, String type, String caption, String entity, String numberProp) {
        switch (type) {
            case "basedata":
                return new kd.bos.entity.property.BasedataProp(name, caption, entity, numberProp);
            case "mulbasedata":
                return new kd.bos.entity.property.MulBasedataProp(name, caption, entity, numberProp);
            case "date":
                return new kd.bos.entity.property.DateTimeProp(name, caption);
            case "integer":
                return new kd.bos.entity.property.IntegerProp(name, caption);
            default:
                return new Prop(name, type, caption, entity, numberProp);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption);
    }
}
