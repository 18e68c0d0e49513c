/*
 * Value checks for form plug-ins: isNull treats empty strings, collections, maps and arrays as
 * null, and isRealChanged uses it with getIds and getKey to tell whether a change event carries a
 * different value. getKey reduces a DynamicObject to its id as a string and a Date to its
 * milliseconds, so distinct objects with equal ids or instants compare equal. sha256Base16 gives a
 * lower-case hex digest.
 */
package kd.scmc.conm.utils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;

/**
 * Common checks shared by the form plug-ins.
 */
public class CommonUtils {

    private static final String MUL_BASEDATA_ID = "fbasedataid_id";

    /**
     * True for null, an empty string, an empty collection, an empty map or an empty array.
     */
    public static boolean isNull(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    /**
     * Whether a field really changed: null and empty count as the same value, objects are compared
     * by their ids, multi-basedata values by the ids they hold.
     */
    public static boolean isRealChanged(ChangeData changeData) {
        Object oldValue = changeData.getOldValue();
        Object newValue = changeData.getNewValue();
        // If either side is empty, it is a change only when exactly one side is: null to "" is no
        // change, null to "a" is.
        if (isNull(oldValue) || isNull(newValue)) {
            return isNull(oldValue) != isNull(newValue);
        }
        if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal) {
            // compareTo ignores scale, so 1.0 to 1.00 is no change, where equals would report one.
            return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) != 0;
        }
        if (oldValue instanceof Collection && newValue instanceof Collection) {
            // Compared as sets of keys, so order and duplicates don't matter: [A, B] to [B, A] is
            // no change.
            return !getIds((Collection<?>) oldValue).equals(getIds((Collection<?>) newValue));
        }
        return !Objects.equals(getKey(oldValue), getKey(newValue));
    }

    private static Set<Object> getIds(Collection<?> values) {
        Set<Object> ids = new HashSet<>();
        for (Object value : values) {
            ids.add(getKey(value));
        }
        return ids;
    }

    private static Object getKey(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            // Multi-basedata rows carry the picked object's id in fbasedataid_id, so that is their
            // key; other objects use their primary key. The id is turned into a string so a Long 5
            // and a string "5" match.
            Object id = object.getDataEntityType().getProperties().get(MUL_BASEDATA_ID) != null
                    ? object.get(MUL_BASEDATA_ID) : object.getPkValue();
            return id == null ? null : id.toString();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    /**
     * Lower-case hex SHA-256 digest of the bytes.
     */
    public static String sha256Base16(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so -1 prints as ff; the 32 digest bytes give
                // 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
