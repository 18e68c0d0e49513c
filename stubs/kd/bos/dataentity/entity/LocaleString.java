// Stand-in for the platform's class kd.bos.dataentity.entity.LocaleString: a caption in the one
// language the stand-in has.
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
