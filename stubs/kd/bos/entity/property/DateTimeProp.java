// Stand-in for the platform's class kd.bos.entity.property.DateTimeProp: a date field.
package kd.bos.entity.property;

import kd.bos.host.Prop;

public class DateTimeProp extends Prop {
    public DateTimeProp(String name, String caption) {
        super(name, "date", caption, null, null);
    }
}
