// Stand-in for the platform's enum kd.bos.servicehelper.org.model.OrgViewTypeEnum: the org views a
// permission is granted in (column viewtype of the host's table perm_userorg).
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_PURCHASE("purchase"), IS_SALE("sale");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
