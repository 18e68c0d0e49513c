/*
 * Tests CommonUtils: isRealChanged on null, empty, entity and date values, isNull on empty
 * containers, and sha256Base16. A one-property bd_org type is built once and used to make org
 * objects keyed by id.
 */
package kd.scmc.conm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.host.Prop;

public class CommonUtilsTest {

    private static final DynamicObjectType ORG = new DynamicObjectType("bd_org");

    static {
        // The id property must exist before org() sets it, since DynamicObject.set throws for a
        // property its type lacks.
        ORG.getProperties().add(Prop.of("id", "long", null, null, null));
    }

    private static DynamicObject org(long id) {
        DynamicObject org = new DynamicObject(ORG);
        org.set("id", id);
        return org;
    }

    private static boolean changed(Object oldValue, Object newValue) {
        // Wraps the old and new values as a ChangeData, which isRealChanged inspects.
        return CommonUtils.isRealChanged(new ChangeData(oldValue, newValue));
    }

    @Test
    public void nullAndEmptyAreNoChange() {
        // Null, an empty string and an empty collection count as the same "no value", so none of
        // these pairs is a change.
        assertFalse(changed(null, ""));
        assertFalse(changed(new DynamicObjectCollection(ORG), null));
        assertTrue(changed(null, "a"));
    }

    @Test
    public void valuesComparedByIdAndTime() {
        // Two distinct objects with the same id are not a change, but different ids are.
        assertFalse(changed(org(1), org(1)));
        assertTrue(changed(org(1), org(2)));
        // A Date and a Timestamp of the same millisecond count as equal.
        assertFalse(changed(new Date(1000), new Timestamp(1000)));
    }

    @Test
    public void isNullOnEmptyValues() {
        assertTrue(CommonUtils.isNull(new ArrayList<>()));
        assertTrue(CommonUtils.isNull(new Object[0]));
        // A primitive array with an element is not null-like.
        assertFalse(CommonUtils.isNull(new long[] { 1 }));
    }

    @Test
    public void sha256Base16() {
        // This is the well-known SHA-256 digest of "abc", written as lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                CommonUtils.sha256Base16("abc".getBytes(StandardCharsets.UTF_8)));
    }
}
