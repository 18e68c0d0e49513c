package kd.scmc.conm.enums;

/**
 * Validity status of a bill, as stored in its validstatus field.
 */
public enum BizValidStatusEnum {
    VALID("B");

    private final String value;

    BizValidStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
