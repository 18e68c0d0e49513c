/*
 * Runs the sales contract summary report form. On open it sets a default sales organization and
 * today's date range, trims the filter grid to contract source columns, and fills the group-by
 * options from contract field captions. Before each picker opens, its list is limited by the
 * chosen organization and the other filters. A change to the organization or sales group clears
 * the filters that depend on it. Before a query, the form values are checked and packed into the
 * query's custom parameters. Clicking a report row loads the supplementary and termination
 * agreements of that contract into two read-only grids, and hyperlinks open bills in view mode.
 */
package kd.scmc.conm.report.salsynthesis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.scmc.conm.report.helper.MultiOrganHelper;
import kd.scmc.conm.report.helper.PurContractRptHelper;
import kd.scmc.conm.utils.CommonUtils;

/**
 * @description: 销售合同综合报表插件
 */
public class SalSynthesisReportPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, RowClickEventListener, BeforeF7SelectListener {
    /**
     * Key of the multi-select sales organization filter; every other picker, verifyQuery and the
     * clearing of dependent filters depend on whether it holds a value.
     */
    private static final String HEAD_ORG = "head_org";
    /**
     * Field names on the contract and agreement entities, used both in picker filters and when
     * copying agreement fields into the grids.
     */
    private static final String SALCONTRACT_BIZTIME = "biztime";
    private static final String SALCONTRACT_CUSTOMER = "customer";
    private static final String SALCONTRACT_TYPE = "type";

    @Override
    public void registerListener(EventObject e) {
        // One listener instance serves every control: hyperlinks on the report list and both
        // agreement grids, row clicks on the report list, and before-F7 events on each header
        // picker; beforeF7Select tells the pickers apart by property name, so a picker registered
        // here but with no case there only gets the organization guard.
        super.registerListener(e);
        ReportList list = this.getControl("reportlistap");
        list.addHyperClickListener(this);
        list.addRowClickListener(this);

        EntryGrid endagrtentity = this.getControl("endagrtentry");
        endagrtentity.addHyperClickListener(this);
        EntryGrid supagrtentry = this.getControl("supagrtentry");
        supagrtentry.addHyperClickListener(this);

        MulBasedataEdit customer = this.getView().getControl("hcustomer");
        customer.addBeforeF7SelectListener(this);

        MulBasedataEdit hbillno = this.getView().getControl("hbillno");
        hbillno.addBeforeF7SelectListener(this);

        MulBasedataEdit htype = this.getView().getControl("htype");
        htype.addBeforeF7SelectListener(this);
        MulBasedataEdit hdept = this.getView().getControl("hdept");
        hdept.addBeforeF7SelectListener(this);

        MulBasedataEdit hoperatorgroup = this.getView().getControl("hoperatorgroup");
        hoperatorgroup.addBeforeF7SelectListener(this);
        MulBasedataEdit hoperator = this.getView().getControl("hoperator");
        hoperator.addBeforeF7SelectListener(this);
        MulBasedataEdit hmaterial = this.getView().getControl("hmaterial");
        hmaterial.addBeforeF7SelectListener(this);

        MulBasedataEdit hproject = this.getView().getControl("hproject");
        hproject.addBeforeF7SelectListener(this);

        BasedataEdit hOrg = this.getView().getControl(HEAD_ORG);
        hOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 当前登录组织有权限则作为默认组织,否则取有权限的第一个销售组织
        String formId = this.getView().getFormShowParameter().getFormId();
        // First choice comes from the sales-view permission list: the current organization if
        // listed, otherwise the first listed one; null only when CommonUtils.isNull rejects that
        // list.
        Long org = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_SALE.getViewType());
        if (org == null) {
            Long orgId = RequestContext.get().getOrgId();
            long userID = RequestContext.get().getCurrUserId();
            // Fallback path: if the user has permission on all organizations the current one is
            // used; otherwise the current one if it is permitted, else the first permitted one;
            // with no permitted organizations head_org stays empty and verifyQuery will block the
            // query.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID,
                    this.getView().getFormShowParameter().getAppId(), formId, "47150e89000000ac");
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
                if (orgList != null && orgList.size() > 0) {
                    if (orgList.contains(orgId)) {
                        // Values go in as an Object[] of ids because head_org is a multi-select
                        // base data field.
                        this.getModel().setValue(HEAD_ORG, new Object[] {orgId});
                    } else {
                        this.getModel().setValue(HEAD_ORG, new Object[] {orgList.get(0)});
                    }
                }
            } else {
                this.getModel().setValue(HEAD_ORG, new Object[] {orgId});
            }
        } else {
            this.getModel().setValue(HEAD_ORG, new Object[] {org});
        }

        Object startdate = this.getModel().getValue("startdate");
        Object enddate = this.getModel().getValue("enddate");
        // Dates are defaulted only when both are empty; both get the same value, today at
        // 00:00:00.000, so opening at 15:42 yields start and end equal to today's midnight.
        if (startdate == null && enddate == null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            this.getModel().setValue("startdate", cal.getTime());
            this.getModel().setValue("enddate", cal.getTime());
        }
        // 过滤列标题取合同字段名称
        Map<String, String> fieldNameMap = new HashMap<>();
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("conm_salcontract");
        setDisplayName(fieldNameMap, "billtype_c.number", "billtype", entityType);
        setDisplayName(fieldNameMap, "contparties_c.number", "contparties", entityType);
        setDisplayName(fieldNameMap, "conmprop_c.number", "conmprop", entityType);
        setDisplayName(fieldNameMap, "settlecurrency_c.number", "settlecurrency", entityType);
        setDisplayName(fieldNameMap, "billstatus_c", "billstatus", entityType);
        setDisplayName(fieldNameMap, "reviewstatus_c", "reviewstatus", entityType);
        setDisplayName(fieldNameMap, "signstatus_c", "signstatus", entityType);
        setDisplayName(fieldNameMap, "filingstatus_c", "filingstatus", entityType);
        setDisplayName(fieldNameMap, "changestatus_c", "changestatus", entityType);
        setDisplayName(fieldNameMap, "freezestatus_c", "freezestatus", entityType);
        setDisplayName(fieldNameMap, "cancelstatus_c", "cancelstatus", entityType);
        setDisplayName(fieldNameMap, "closestatus_c", "closestatus", entityType);
        setDisplayName(fieldNameMap, "terminatestatus_c", "terminatestatus", entityType);
        setDisplayName(fieldNameMap, "entryinvorg_c.number", "entryinvorg", entityType);
        setDisplayName(fieldNameMap, "entrysettleorg_c.number", "entrysettleorg", entityType);
        setDisplayName(fieldNameMap, "rowclosestatus_c", "rowclosestatus", entityType);
        setDisplayName(fieldNameMap, "rowterminatestatus_c", "rowterminatestatus", entityType);
        // 要排除的字段
        Set<String> removedPros = new HashSet<>(16);
        removedPros.add("totalamount_c");
        removedPros.add("totalallamount_c");
        removedPros.add("totaltaxamount_c");
        removedPros.add("prereceiptallamount_c");
        removedPros.add("receiptallamount_c");
        removedPros.add("unit_c.name");
        removedPros.add("unit_c.number");
        removedPros.add("priceandtax_c");
        removedPros.add("qty_c");
        removedPros.add("amountandtax_c");
        removedPros.add("lineno_c");
        removedPros.add("org_c.name");
        removedPros.add("org_c.number");
        removedPros.add("biztime_c");
        removedPros.add("type_c.name");
        removedPros.add("type_c.number");
        removedPros.add("customer_c.name");
        removedPros.add("customer_c.number");
        removedPros.add("dept_c.name");
        removedPros.add("dept_c.number");
        removedPros.add("operatorgroup_c.name");
        removedPros.add("operatorgroup_c.number");
        removedPros.add("operator_c.operatorname");
        removedPros.add("operator_c.operatornumber");
        removedPros.add("billno_c");
        removedPros.add("billname_c");
        removedPros.add("material_c.name");
        removedPros.add("material_c.number");
        removedPros.add("materialname_c");
        removedPros.add("model_c");
        removedPros.add("project_c");
        removedPros.add("validstatus_c");
        removedPros.add("settlecurrency_c.amtprecision");
        removedPros.add("settlecurrency_c.priceprecision");
        removedPros.add("settlecurrency_c.sign");
        removedPros.add("settlecurrency_c.name");
        removedPros.add("settlecurrency_c.isshowsign");
        removedPros.add("entryinvorg_c.name");
        removedPros.add("entrysettleorg_c.name");
        removedPros.add("billtype_c.name");
        removedPros.add("contparties_c.name");
        removedPros.add("conmprop_c.name");

        removedPros.add("joinpriceqty_c");
        removedPros.add("aramount_c");

        addFilterGridCols(fieldNameMap, removedPros);
        // 分组字段备选项
        ComboEdit item = this.getView().getControl("sumkeycols");
        List<ComboItem> items = new ArrayList<>();
        addSumKeyComboItem(items, "org_c", "org", entityType);
        addSumKeyComboItem(items, "type_c", "type", entityType);
        addSumKeyComboItem(items, "billno_c", "billno", entityType);
        addSumKeyComboItem(items, "billname_c", "billname", entityType);
        addSumKeyComboItem(items, "contparties_c", "contparties", entityType);
        addSumKeyComboItem(items, "customer_c", "customer", entityType);
        addSumKeyComboItem(items, "biztime_c", "biztime", entityType);
        addSumKeyComboItem(items, "billstatus_c", "billstatus", entityType);
        addSumKeyComboItem(items, "validstatus_c", "validstatus", entityType);
        addSumKeyComboItem(items, "changestatus_c", "changestatus", entityType);
        addSumKeyComboItem(items, "freezestatus_c", "freezestatus", entityType);
        addSumKeyComboItem(items, "cancelstatus_c", "cancelstatus", entityType);
        addSumKeyComboItem(items, "closestatus_c", "closestatus", entityType);
        addSumKeyComboItem(items, "terminatestatus_c", "terminatestatus", entityType);
        addSumKeyComboItem(items, "filingstatus_c", "filingstatus", entityType);
        addSumKeyComboItem(items, "dept_c", "dept", entityType);
        addSumKeyComboItem(items, "operatorgroup_c", "operatorgroup", entityType);
        addSumKeyComboItem(items, "operator_c", "operator", entityType);
        addSumKeyComboItem(items, "settlecurrency_c", "settlecurrency", entityType);
        addSumKeyComboItem(items, "totalamount_c", "totalamount", entityType);
        addSumKeyComboItem(items, "totaltaxamount_c", "totaltaxamount", entityType);
        addSumKeyComboItem(items, "totalallamount_c", "totalallamount", entityType);
        addSumKeyComboItem(items, "prereceiptallamount_c", "prereceiptallamount", entityType);
        addSumKeyComboItem(items, "receiptallamount_c", "receiptallamount", entityType);

        item.setComboItems(items);
    }

    /**
     * Adds one combo item only when the contract entity has the property, passing its display name
     * as a locale string.
     */
    private void addSumKeyComboItem(List<ComboItem> items, String key, String field, MainEntityType entityType) {
        IDataEntityProperty property = entityType.findProperty(field);
        if (property != null) {
            ComboItem comboItem = new ComboItem(property.getDisplayName(), key);
            items.add(comboItem);
        }
    }

    /**
     * Stores the caption in the current locale's text, which addFilterGridCols writes into the
     * column's fieldCaption.
     */
    private void setDisplayName(Map<String, String> fieldNameMap, String key, String field,
        MainEntityType entityType) {
        IDataEntityProperty property = entityType.findProperty(field);
        if (property != null) {
            fieldNameMap.put(key, property.getDisplayName().getLocaleValue());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Guard for every picker except the organization one: with no organization chosen it shows
        // a tip and cancels, so the cases below can assume head_org holds at least one row.
        String name = e.getProperty().getName();
        DynamicObjectCollection horg = (DynamicObjectCollection)this.getModel().getValue(HEAD_ORG);
        if (!HEAD_ORG.equals(name) && (horg == null || horg.isEmpty())) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
            e.setCancel(true);
            return;
        }
        ListShowParameter formShowParameter = (ListShowParameter)e.getFormShowParameter();
        // Applied to every picker before the per-field restrictions below.
        formShowParameter.setShowApproved(false);

        List<Long> listOrgId = null;
        switch (name) {
            // 销售组织
            case HEAD_ORG:
                String formId = this.getView().getFormShowParameter().getFormId();
                // The organization list is limited to ids the user holds under the sales view for
                // this report form; with no permitted organizations the filter "1!=1" makes the
                // list empty.
                QFilter orgQFilter = getHasPermissionOrgQFilter(formId, OrgViewTypeEnum.IS_SALE.getViewType());
                formShowParameter.getListFilterParameter().getQFilters().add(orgQFilter);
                break;
            // 合同编号
            case "hbillno":
                if (horg == null || horg.isEmpty()) {
                    this.getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
                    e.setCancel(true);
                } else {
                    // 按已填的过滤条件限定可选合同
                    List<QFilter> qFilters = new ArrayList<>(10);
                    Optional.ofNullable(getBaseDataIds(HEAD_ORG)).ifPresent(orgIds -> {
                        if (orgIds.size() > 0) {
                            qFilters.add(new QFilter("org", "in", orgIds));
                        }
                    });
                    // Dates pass through the same getStartOrEndDate call as in beforeQuery, so the
                    // picker and the query use one date range.
                    Optional.ofNullable(this.getModel().getValue("startdate")).ifPresent(startDate -> qFilters
                        .add(new QFilter(SALCONTRACT_BIZTIME, ">=", PurContractRptHelper.getStartOrEndDate((Date)startDate, false))));
                    Optional.ofNullable(this.getModel().getValue("enddate")).ifPresent(endDate -> qFilters
                        .add(new QFilter(SALCONTRACT_BIZTIME, "<=", PurContractRptHelper.getStartOrEndDate((Date)endDate, true))));
                    Optional.ofNullable(getBaseDataIds("htype")).ifPresent(typeIds -> {
                        if (typeIds.size() > 0) {
                            qFilters.add(new QFilter(SALCONTRACT_TYPE, "in", typeIds));
                        }
                    });
                    // Customers are matched here by base data id, while beforeQuery sends customer
                    // master ids.
                    Optional.ofNullable(getBaseDataIds("hcustomer")).ifPresent(customerIds -> {
                        if (customerIds.size() > 0) {
                            qFilters.add(new QFilter(SALCONTRACT_CUSTOMER, "in", customerIds));
                        }
                    });
                    IDataModel model = this.getModel();
                    DynamicObject data = model.getDataEntity();
                    // The multi-select status string loses its first comma before splitting; for a
                    // stored value such as ",A,B," this gives "A,B," and split returns ["A","B"],
                    // because Java drops trailing empty strings.
                    Optional.ofNullable(data.getString("hvalidstatus")).filter(StringUtils::isNotEmpty).ifPresent(
                        validstatus -> qFilters.add(new QFilter("validstatus", "in", validstatus.replaceFirst(",", "").split(","))));
                    if (!qFilters.isEmpty()) {
                        formShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
                    }
                }
                break;
            // 客户
            case "hcustomer":
                if (horg == null || horg.isEmpty()) {
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
                    e.setCancel(true);
                } else {
                    // setFilter replaces the list's main filter instead of adding to QFilters;
                    // when the helper returns null the customer list is not limited by
                    // organization.
                    listOrgId = MultiOrganHelper.getBaseDataLongIds(this.getView(), HEAD_ORG);
                    QFilter bd_customer = MultiOrganHelper.getBaseDataFilter("bd_customer", listOrgId);
                    if (bd_customer != null) {
                        formShowParameter.getListFilterParameter().setFilter(bd_customer);
                    }
                }
                break;
            case "hoperator":
                // Operators are picked per sales group: with no group chosen the list is forced
                // empty and the event is cancelled; otherwise only operators whose operatorgrpid
                // is one of the chosen groups are offered.
                MulBasedataDynamicObjectCollection hoperatorgroup =
                    (MulBasedataDynamicObjectCollection)this.getModel().getValue("hoperatorgroup");
                if (hoperatorgroup == null || hoperatorgroup.size() <= 0) {
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组。", "SalSynthesisReportPlugin_1", "scmc-conm-report"));
                    e.setCancel(true);
                }
                List<QFilter> qFilter = new ArrayList<>(10);
                Optional.ofNullable(getBaseDataIds("hoperatorgroup")).ifPresent(operatorGroupIds -> {
                    if (operatorGroupIds.size() > 0) {
                        qFilter.add(new QFilter("operatorgrpid", "in", operatorGroupIds));
                    }
                });
                if (!qFilter.isEmpty()) {
                    formShowParameter.getListFilterParameter().getQFilters().addAll(qFilter);
                }
                break;
            case "hoperatorgroup":

                // Only a null collection is checked here; an empty one was already stopped by the
                // guard at the top.
                DynamicObjectCollection org = (DynamicObjectCollection)this.getModel().getValue(HEAD_ORG);
                if (org == null) {
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
                    e.setCancel(true);
                } else {
                    listOrgId = MultiOrganHelper.getBaseDataIds(org);
                    // The group filter is set first and then, when a base-data filter exists,
                    // replaced by the AND of both, so the final list meets both conditions.
                    QFilter q = MultiOrganHelper.getOrgGrpQfilter(listOrgId, "XSZ");
                    formShowParameter.getListFilterParameter().setFilter(q);
                    QFilter bd_operatorgroup = MultiOrganHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
                    if (bd_operatorgroup != null) {
                        formShowParameter.getListFilterParameter().setFilter(q.and(bd_operatorgroup));
                        formShowParameter.setShowApproved(false);
                    }
                }
                break;
            // 物料
            case "hmaterial":
                // Materials are filtered through their sales info records for the chosen
                // organizations; with a null helper filter the list stays unrestricted.
                listOrgId = MultiOrganHelper.getAllOrg(this.getModel().getValue(HEAD_ORG), false);
                QFilter bd_material = MultiOrganHelper.getBaseDataFilter("bd_materialsalinfo", listOrgId);
                if (bd_material != null) {
                    formShowParameter.getListFilterParameter().setFilter(bd_material);
                    formShowParameter.setShowApproved(false);
                }
                break;
            // 项目
            case "hproject":
                // Same pattern as materials, using the project base data filter.
                listOrgId = MultiOrganHelper.getAllOrg(this.getModel().getValue(HEAD_ORG), false);
                QFilter bd_project = MultiOrganHelper.getBaseDataFilter("bd_project", listOrgId);
                if (bd_project != null) {
                    formShowParameter.getListFilterParameter().setFilter(bd_project);
                    formShowParameter.setShowApproved(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        // Only the first entry of the change set is examined, and changes that
        // CommonUtils.isRealChanged rejects are ignored entirely.
        if (!CommonUtils.isRealChanged(e.getChangeSet()[0])) {
            return;
        }
        Object newValue = e.getChangeSet()[0].getNewValue();
        String propName = e.getProperty().getName();
        switch (propName) {
            // 销售组织变化，清空客户、合同编号、部门、业务组、业务员、物料、项目
            case HEAD_ORG:
                // Every picker whose list depends on the organization is cleared, so no value
                // chosen under the old organization survives into the query.
                this.getModel().setValue("hcustomer", null);
                this.getModel().setValue("hbillno", null);
                this.getModel().setValue("hdept", null);
                this.getModel().setValue("hoperatorgroup", null);
                this.getModel().setValue("hoperator", null);
                this.getModel().setValue("hmaterial", null);
                this.getModel().setValue("hproject", null);
                break;
            // 业务组变化，重置业务人员的值
            case "hoperatorgroup":
                // Operators are limited by the chosen groups, so a group change invalidates them.
                this.getModel().setValue("hoperator", null);
                break;
            case "showsumrow":
                // Turning subtotals on preselects a fixed set of group-by keys, all of them combo
                // values built in afterCreateNewData; turning them off clears the selection.
                if ((Boolean)newValue) {
                    this.getModel().setValue("sumkeycols",
                        "biztime_c,billno_c,settlecurrency_c,totalamount_c,totaltaxamount_c,totalallamount_c,prereceiptallamount_c,receiptallamount_c");
                }else {
                    this.getModel().setValue("sumkeycols",null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Both agreement grids are filled by code only, so they are disabled for editing after
        // each bind.
        super.afterBindData(e);
        this.getView().setEnable(Boolean.FALSE, "supagrtentry", "endagrtentry");
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity();
        DynamicObjectCollection horg = data.getDynamicObjectCollection(HEAD_ORG);
        Date startdate = data.getDate("startdate");
        Date enddate = data.getDate("enddate");
        if (horg == null || horg.isEmpty() || startdate == null || enddate == null) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请填写必填项。", "PurSynthesisReportPlugin_2", "scmc-conm-report"));
            return false;
        }
        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // The query side reads these values from the custom parameters under the keys set here, so
        // a renamed key must be renamed there too.
        super.beforeQuery(queryParam);
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity();
        DynamicObjectCollection orgfield = data.getDynamicObjectCollection(HEAD_ORG);
        Date startdate = data.getDate("startdate");
        Date enddate = data.getDate("enddate");
        String hvalidstatus = data.getString("hvalidstatus");
        Map<String, Object> customParam = queryParam.getCustomParam();
        // Most filters send base data ids (an empty set when nothing is chosen), customers send
        // master ids, materials send material master ids or null, and org sends the collection
        // itself.
        customParam.put("billno", getBaseDataIds("hbillno"));
        customParam.put("org", orgfield);
        customParam.put("startdate", PurContractRptHelper.getStartOrEndDate(startdate, false));
        customParam.put("enddate", PurContractRptHelper.getStartOrEndDate(enddate, true));
        customParam.put(SALCONTRACT_CUSTOMER, getMasterIDs("hcustomer"));
        customParam.put("dept", getBaseDataIds("hdept"));
        customParam.put(SALCONTRACT_TYPE, getBaseDataIds("htype"));
        customParam.put("operatorgroup", getBaseDataIds("hoperatorgroup"));
        customParam.put("operator", getBaseDataIds("hoperator"));
        customParam.put("material", getMaterialMasterIds("hmaterial"));
        customParam.put("project", getBaseDataIds("hproject"));
        // Valid status goes as a string array, using the same comma handling as the
        // contract-number picker, or null when nothing is chosen.
        if (StringUtils.isNotEmpty(hvalidstatus)) {
            String[] hvalidstatuses = data.getString("hvalidstatus").replaceFirst(",", "").split(",");
            customParam.put("validstatus", hvalidstatuses);
        } else {
            customParam.put("validstatus", null);
        }
        customParam.put("showsumrow", this.getModel().getValue("showsumrow"));
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        // A new result set makes the agreement rows of the previously clicked contract stale, so
        // both grids are emptied and their tab hidden until a row is clicked again.
        super.afterQuery(queryParam);
        this.getModel().deleteEntryData("supagrtentry");
        this.getModel().deleteEntryData("endagrtentry");
        this.getView().setVisible(Boolean.FALSE, "tabap");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        if (fieldName.equals("supagrtbillno")) {
            Long supagrtid = (Long)this.getModel().getValue("supagrtid", rowIndex);

            BillShowParameter param = new BillShowParameter();
            param.setPkId(supagrtid);
            param.setStatus(OperationStatus.VIEW);
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            param.setFormId("conm_salsupagrt");
            this.getView().showForm(param);
        } else if (fieldName.equals("endagrtbillno")) {
            Long endagrtid = (Long)this.getModel().getValue("endagrtid", rowIndex);

            BillShowParameter param = new BillShowParameter();
            param.setPkId(endagrtid);
            param.setStatus(OperationStatus.VIEW);
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            param.setFormId("conm_salendagrt");
            this.getView().showForm(param);
        } else if (fieldName.equals("billno_c")) {
            BillShowParameter param = new BillShowParameter();
            ReportList list = this.getControl("reportlistap");
            String billno = (String)list.getReportModel().getValue(rowIndex, "billno_c");
            DynamicObjectCollection contract = QueryServiceHelper.query("conm_salcontract", "id",
                new QFilter("billno", "=", billno).toArray());
            if (contract != null && contract.size() > 0) {
                param.setPkId(contract.get(0).getLong("id"));
                param.setStatus(OperationStatus.VIEW);
                param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                param.setFormId("conm_salcontract");
                this.getView().showForm(param);
            } else {
                this.getView().showTipNotification(
                    ResManager.loadKDString("数据不存在或已被删除。", "SalSynthesisReportPlugin_3", "scmc-conm-report"));
            }
        }
    }

    @Override
    public void entryRowClick(final RowClickEvent evt) {
        int clickRowIndex = evt.getRow();
        if (clickRowIndex < 0) {
            this.getModel().deleteEntryData("supagrtentry");
            this.getModel().deleteEntryData("endagrtentry");
            this.getView().setVisible(Boolean.FALSE, "tabap");
        } else {
            this.getModel().deleteEntryData("supagrtentry");
            this.getModel().deleteEntryData("endagrtentry");
            ReportList list = this.getControl("reportlistap");
            String billno = (String)list.getReportModel().getValue(clickRowIndex, "billno_c");

            loadSupAgrtEntry(billno);
            loadEndAgrtEntry(billno);
            this.getView().setVisible(Boolean.TRUE, "tabap");
        }
    }

    /*
     * 获取有权限的组织
     * 
     * @param entityName 实体标识
     * 
     * @param orgViewType 权限控制类型
     */
    public static Long getHasPermissionOrg(String entityName, String orgViewType) {
        List<Map<String, String>> hasPermissionOrgs =
            OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return null;
        }
        long orgId = RequestContext.get().getOrgId();
        for (Map<String, String> tempOrg : hasPermissionOrgs) {
            Long id = Long.valueOf(tempOrg.get("id"));
            if (id.equals(orgId)) {
                return id;
            }
        }
        return Long.valueOf(hasPermissionOrgs.get(0).get("id"));
    }

    /*
     * 获取有权限的组织
     * 
     * @param entityName 实体标识
     * 
     * @param orgViewType 权限控制类型
     */
    public static QFilter getHasPermissionOrgQFilter(String entityName, String orgViewType) {
        List<Map<String, String>> hasPermissionOrgs =
            OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return QFilter.of("1!=1");
        }
        final Set<Object> orgIds = new HashSet<>(hasPermissionOrgs.size());
        for (Map<String, String> tempOrg : hasPermissionOrgs) {
            Long id = Long.valueOf(tempOrg.get("id"));
            orgIds.add(id);
        }
        return new QFilter("id", "in", orgIds);
    }

    /**
     * 按源合同编号加载 conm_salendagrt 协议分录
     * 
     * @param billno
     */
    private void loadEndAgrtEntry(String billno) {
        String fields =
            "billno,billname,org,type,contparties,customer,biztime,biztimeend,billstatus,validstatus,reviewstatus,signstatus,filingstatus,creator,srccontractnum,createtime,srccontractname";
        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache("conm_salendagrt", fields,
            new QFilter("srccontractnum", "=", billno).toArray());
        if (loadFromCache.size() > 0) {
            DynamicObjectCollection endagrtentity = this.getModel().getEntryEntity("endagrtentry");
            for (DynamicObject agrt : loadFromCache.values()) {
                DynamicObject addNew = endagrtentity.addNew();
                addNew.set("endagrtid", agrt.getPkValue());
                addNew.set("endagrtbillno", agrt.getString("billno"));
                addNew.set("endagrtbillname", agrt.getString("billname"));
                addNew.set("endagrtorg", agrt.getDynamicObject("org"));
                addNew.set("endagrttype", agrt.getDynamicObject(SALCONTRACT_TYPE));
                addNew.set("endagrtcontparties", agrt.getDynamicObject("contparties"));
                addNew.set("endagrtcustomer", agrt.getDynamicObject(SALCONTRACT_CUSTOMER));
                addNew.set("endagrtbiztime", agrt.getDate(SALCONTRACT_BIZTIME));
                addNew.set("endagrtbiztimeend", agrt.getDate("biztimeend"));
                addNew.set("endagrtvalidstatus", agrt.getString("validstatus"));
                addNew.set("endagrtconbillno", agrt.getString("srccontractnum"));
                addNew.set("endagrtconbillname", agrt.getString("srccontractname"));
                addNew.set("endagrtbillstatus", agrt.getString("billstatus"));
                addNew.set("endagrtvalidstatus", agrt.getString("validstatus"));
                addNew.set("endagrtreviewstatus", agrt.getString("reviewstatus"));
                addNew.set("endagrtsignstatus", agrt.getString("signstatus"));
                addNew.set("endagrtfilingstatus", agrt.getString("filingstatus"));
                addNew.set("endagrtcreator", agrt.getDynamicObject("creator"));
                addNew.set("endagrtcreatetime", agrt.getDate("createtime"));
            }

            Comparator<DynamicObject> comparator = (o1, o2) -> {
                Date endagrtbiztime1 = o1.getDate("endagrtbiztime");
                Date endagrtbiztime2 = o2.getDate("endagrtbiztime");
                int dataResult = endagrtbiztime1.compareTo(endagrtbiztime2);
                if (dataResult > 0) {
                    return 1;
                } else if (dataResult == 0) {
                    String endagrtbillno1 = o1.getString("endagrtbillno");
                    String endagrtbillno2 = o2.getString("endagrtbillno");
                    return endagrtbillno1.compareTo(endagrtbillno2);
                } else {
                    return -1;
                }
            };
            endagrtentity.sort(comparator);
            this.getModel().updateEntryCache(endagrtentity);
        }

        this.getView().updateView("endagrtentry");
    }

    /**
     * 按源合同编号加载 conm_salsupagrt 协议分录
     * 
     * @param billno
     */
    private void loadSupAgrtEntry(String billno) {
        String fields =
            "billno,billname,org,type,contparties,customer,biztime,biztimeend,billstatus,validstatus,reviewstatus,signstatus,filingstatus,creator,createtime,srccontractnum,srccontractname";
        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache("conm_salsupagrt", fields,
            new QFilter("srccontractnum", "=", billno).toArray());
        if (loadFromCache.size() > 0) {
            DynamicObjectCollection supagrtentry = this.getModel().getEntryEntity("supagrtentry");
            for (DynamicObject agrt : loadFromCache.values()) {
                DynamicObject addNew = supagrtentry.addNew();
                addNew.set("supagrtid", agrt.getPkValue());
                addNew.set("supagrtbillno", agrt.getString("billno"));
                addNew.set("supagrtbillname", agrt.getString("billname"));
                addNew.set("supagrtorg", agrt.getDynamicObject("org"));
                addNew.set("supagrttype", agrt.getDynamicObject(SALCONTRACT_TYPE));
                addNew.set("supagrtcontparties", agrt.getDynamicObject("contparties"));
                addNew.set("supagrtcustomer", agrt.getDynamicObject(SALCONTRACT_CUSTOMER));
                addNew.set("supagrtbiztime", agrt.getDate(SALCONTRACT_BIZTIME));
                addNew.set("supagrtvalidstatus", agrt.getString("validstatus"));
                addNew.set("supagrtconbillno", agrt.getString("srccontractnum"));
                addNew.set("supagrtconbillname", agrt.getString("srccontractname"));
                addNew.set("supagrtbillstatus", agrt.getString("billstatus"));
                addNew.set("supagrtvalidstatus", agrt.getString("validstatus"));
                addNew.set("supagrtreviewstatus", agrt.getString("reviewstatus"));
                addNew.set("supagrtsignstatus", agrt.getString("signstatus"));
                addNew.set("supagrtfilingstatus", agrt.getString("filingstatus"));
                addNew.set("supagrtcreator", agrt.getDynamicObject("creator"));
                addNew.set("supagrtcreatetime", agrt.getDate("createtime"));
            }

            Comparator<DynamicObject> comparator = (o1, o2) -> {
                Date supagrtbiztime1 = o1.getDate("supagrtbiztime");
                Date supagrtbiztime2 = o2.getDate("supagrtbiztime");
                int dataResult = supagrtbiztime1.compareTo(supagrtbiztime2);
                if (dataResult > 0) {
                    return 1;
                } else if (dataResult == 0) {
                    String supagrtbillno1 = o1.getString("supagrtbillno");
                    String supagrtbillno2 = o2.getString("supagrtbillno");
                    return -supagrtbillno1.compareTo(supagrtbillno2);
                } else {
                    return -1;
                }
            };
            supagrtentry.sort(comparator);
            this.getModel().updateEntryCache(supagrtentry);
        }

        this.getView().updateView("supagrtentry");
    }

    /**
     * Keeps only the filter-grid columns that come from the contract: the report configuration's
     * conm_salcontract source blocks supply the allowed report column keys, and each grid column
     * is matched on the part of its field name before the first dot. For example,
     * "billtype_c.number" stays if "billtype_c" is a contract column and its caption becomes the
     * billtype display name, while any name listed in removeFields is dropped even when its prefix
     * matches.
     */
    private void addFilterGridCols(Map<String, String> fieldNameMap, Set<String> removeFields) {
        ReportConf reportConf = ReportDataHandle.loadReportConf(this.getView().getEntityId());
        List<SrcBlockConf> srcBlockConf = reportConf.getSrcBlockConf();
        List<String> conFields = new ArrayList<>();
        for (SrcBlockConf conf : srcBlockConf) {
            String srcEntity = conf.getSrcEntity();
            if ("conm_salcontract".equals(srcEntity)) {
                Collection<String> values = conf.getRepoColSrcColMap().keySet();
                conFields.addAll(values);
            }
        }

        FilterGrid filterGrid = this.getView().getControl("commonfs");
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
        List<Map<String, Object>> cols = new ArrayList<>(filterColumns.size());
        for (Map<String, Object> filterColumn : filterColumns) {
            String fieldName = (String)filterColumn.get("fieldName");
            // 取字段名首段与合同来源列比对
            String fieldPrefix = fieldName.split("\\.")[0];
            if (conFields.contains(fieldPrefix) && !removeFields.contains(fieldName)) {
                String value = fieldNameMap.get(fieldName);
                if (StringUtils.isNotEmpty(value)) {
                    filterColumn.put("fieldCaption", value);
                }
                cols.add(filterColumn);
            }
        }
        filterGrid.setFilterColumns(cols);
    }

    /**
     * 获取基础资料ID的Set集合
     */
    private Set<Object> getBaseDataIds(String field) {
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity();
        DynamicObjectCollection rows = data.getDynamicObjectCollection(field);
        return rows.stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toSet());
    }

    /**
     * 获取基础资料主数据ID的Set集合
     */
    private Set<Object> getMasterIDs(String field) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(field);
        return rows.stream().map(row -> row.getLong("fbasedataid.masterid")).collect(Collectors.toSet());
    }

    /**
     * 获取物料主数据ID的Set集合
     */
    private Set<Long> getMaterialMasterIds(String field) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection col = dataEntity.getDynamicObjectCollection(field);
        if (col == null || col.size() < 1) {
            return null;
        }
        Set<Long> pkIds = new HashSet<>(col.size());
        for (int i = 0; i < col.size(); i++) {
            DynamicObject entry = col.get(i);
            if (entry != null) {
                DynamicObject baseData = entry.getDynamicObject("fbasedataid");
                if (baseData != null) {
                    DynamicObject material = baseData.getDynamicObject("masterid");
                    if (material != null) {
                        pkIds.add((Long)material.get("masterid"));
                    }
                }
            }
        }
        return pkIds;
    }
}
