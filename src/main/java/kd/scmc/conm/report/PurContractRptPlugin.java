/*
 * Form plugin for the purchase contract execution report filter panel. On a new form,
 * `afterCreateNewData` picks a default purchasing organization from the user's permissions, and
 * `beforeBindData` fills today's date into the date range. The organization drives everything
 * else. `verifyQuery` blocks a query without it. The contract-number and supplier pickers refuse
 * to open until it is set. Changing it clears the dependent supplier and contract-number fields. A
 * click on a bill number in the result grid opens that contract.
 */
package kd.scmc.conm.report;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scmc.conm.report.helper.PurContractRptHelper;
import kd.scmc.conm.utils.CommonUtils;

/**
 * <p>
 * <p>
 * 采购合同执行明细表
 */
public class PurContractRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener,
        HyperLinkClickListener {

    private static final String PURCONTRACT_BIZTIME = "biztime";
    private static final String PURCONTRACT_SUPPLIER = "supplier";
    private static final String PURCONTRACT_TYPE = "type";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each of the four pickers uses the same listener, and `beforeF7Select` tells them apart
        // by property name.
        BasedataEdit org = this.getView().getControl("orgfield");
        org.addBeforeF7SelectListener(this);
        BasedataEdit type = this.getView().getControl("typeid");
        type.addBeforeF7SelectListener(this);
        BasedataEdit supplier = this.getView().getControl("supplierfield");
        supplier.addBeforeF7SelectListener(this);
        BasedataEdit billnoid = this.getView().getControl("billnoid");
        billnoid.addBeforeF7SelectListener(this);

        ReportList reportlistap = this.getView().getControl("reportlistap");
        reportlistap.addHyperClickListener(this);
    }

    /**
     * 初始组织
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // First tries an organization from the purchase organization view that the user may access
        // for this form.
        Long org = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());
        AppInfo appInfo = AppMetadataCache.getAppInfo(this.getView().getFormShowParameter().getAppId());
        // When no view organization is found and the app is pcm, the permission service is asked
        // instead. If the user has rights on all organizations, the current organization is used.
        // Otherwise the current organization is used when it is in the permitted list, else the
        // first permitted one. If the list is empty, the field stays unset. When no view
        // organization is found and the app is not pcm, nothing is set.
        if (org == null && appInfo != null) {
            String number = appInfo.getNumber();
            if ("pcm".equalsIgnoreCase(number)) {
                Long orgId = RequestContext.get().getOrgId();
                long userID = RequestContext.get().getCurrUserId();
                HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID,
                        this.getView().getFormShowParameter().getAppId(), formId, "47150e89000000ac");
                if (!hasPermOrgResult.hasAllOrgPerm()) {
                    List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
                    if (orgList != null && orgList.size() > 0) {
                        if (orgList.contains(orgId)) {
                            this.getModel().setValue("orgfield", orgId);
                        } else {
                            this.getModel().setValue("orgfield", orgList.get(0));
                        }
                    }
                } else {
                    this.getModel().setValue("orgfield", orgId);
                }
            }
        } else {
            // Reached when a view organization was found, and also when none was found and the app
            // info is null. In the second case the value written is null.
            this.getModel().setValue("orgfield", org);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object startdate = this.getModel().getValue("startdate");
        Object enddate = this.getModel().getValue("enddate");
        // Defaults are applied only when both dates are empty, so a single date the user already
        // chose is kept.
        if (startdate == null && enddate == null) {
            this.setdefaultDate();
        }
    }


    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        DynamicObject org = queryParam.getFilter().getDynamicObject("orgfield");
        // Without a purchasing organization the query is refused, with a tip to pick one.
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                    "PurContractRptPlugin_1", "scmc-conm-report"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        switch (name) {
            case "billnoid":/* 合同编号 */
                // Applies only when an organization is set. Each filled filter field narrows the
                // contract list. The date bounds go through the helper, which gets false for the
                // start and true for the end. Type matches by primary key. Suppliers are matched
                // by the value at index 2 of each selected row.
                if (Optional.ofNullable(getModel().getValue("orgfield")).isPresent()) {
                    List<QFilter> qFilters = new ArrayList<>(10);
                    Optional.ofNullable(getModel().getValue("startdate")).ifPresent(startDate -> qFilters.add(
                            new QFilter(PURCONTRACT_BIZTIME, ">=", PurContractRptHelper.getStartOrEndDate((Date) startDate, false))));
                    Optional.ofNullable(getModel().getValue("enddate")).ifPresent(endDate -> qFilters.add(
                            new QFilter(PURCONTRACT_BIZTIME, "<=", PurContractRptHelper.getStartOrEndDate((Date) endDate, true))));
                    Optional.ofNullable(getModel().getValue("typeid")).ifPresent(type -> qFilters.add(
                            new QFilter(PURCONTRACT_TYPE, "=", ((DynamicObject) type).getPkValue())));
                    Optional.ofNullable(getModel().getValue("supplierfield")).ifPresent(suppliers -> {
                        Object[] supplierIds = ((DynamicObjectCollection) suppliers).stream().map(supplier -> supplier.get(2)).toArray();
                        if (supplierIds.length > 0) {
                            qFilters.add(new QFilter(PURCONTRACT_SUPPLIER, "in", supplierIds));
                        }
                    });
                    // Nothing is added when every optional filter is empty, so the list then shows
                    // all contracts the picker itself allows.
                    if (!qFilters.isEmpty()) {
                        formShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
                    }
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                            "PurContractRptPlugin_1", "scmc-conm-report"));
                    e.setCancel(true);
                    return;
                }
            // The contract-number case has no break and falls into this case. With an organization
            // set, it skips the check below and also gets `setShowApproved(false)`.
            case "supplierfield":/* 供应商 */
                // Without an organization, an always-false filter is added and the picker is
                // cancelled, so no suppliers can be listed.
                if (this.getModel().getValue("orgfield") == null) {
                    /*判断组织值是否为空*/
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                            "PurContractRptPlugin_1", "scmc-conm-report"));
                    e.setCancel(true);
                }
                formShowParameter.setShowApproved(false);
                break;
            default:
                break;
        }
    }

    /**
     * 属性值改变
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Ignores events whose first change is not a real value change, so dependent fields are
        // not cleared needlessly.
        if (!CommonUtils.isRealChanged(e.getChangeSet()[0])) {
            return;
        }
        String propName = e.getProperty().getName();
        switch (propName) {
            // No break: an organization change clears suppliers and then also clears the contract
            // number, as a type change does.
            case "orgfield":
                this.getModel().setValue("supplierfield", null);
            case "typeid":
                this.getModel().setValue("billnoid", null);
                break;
            default:
                break;
        }

    }

    /**
     * 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // The clicked row's data is read from the report model by row index. Only the billno
        // column acts.
        ReportList reportList = (ReportList) evt.getSource();
        int rowIndex = evt.getRowIndex();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);

        if ("billno".equals(evt.getFieldName())) {
            Object data = rowData.get("id");
            // The id is parsed from its string form, so any numeric id type becomes a Long.
            Long billid = Long.valueOf(data.toString());
            showOneBillInfo("conm_purcontract", billid);
        }
        return;
    }

    /**
     * billId is the primary key of the bill that opens in edit status in a new main tab.
     */
    private void showOneBillInfo(String entityid, Long billId) {
        BillShowParameter fsp = new BillShowParameter();
        fsp.setFormId(entityid);
        fsp.setStatus(OperationStatus.EDIT);
        fsp.setPkId(billId);
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(fsp);
    }

    /***
     * 获取用户有权限的组织
     *
     * @return
     */
    public static Long getHasPermissionOrg(String entityName, String orgViewType) {
        // Returns the current organization when it is among the permitted ones, else the first
        // permitted one, and null when `CommonUtils.isNull` flags the list. Example: permitted ids
        // 101 and 205 with current 205 gives 205. With current 300 it gives 101.
        List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName,
                orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return null;
        }
        long orgId = RequestContext.get().getOrgId();
        Long id;
        for (Map<String, String> tempOrg : hasPermissionOrgs) {
            id = Long.valueOf(tempOrg.get("id"));
            // `orgId` is a primitive long and is boxed to Long here, so `equals` compares values.
            if (id.equals(orgId)) {
                return id;
            }
        }
        return Long.valueOf(hasPermissionOrgs.get(0).get("id"));
    }

    /**
     * 赋初始值
     */
    private void setdefaultDate() {
        // Both dates are set to today at midnight. The contract-number picker widens them into a
        // full-day range through the helper.
        final IDataModel model = this.getModel();
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        model.setValue("startdate", cal.getTime());
        model.setValue("enddate", cal.getTime());

    }
}
