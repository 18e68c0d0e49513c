/*
 * Backs a purchase-contract summary report form: on new data it picks a default purchasing org the
 * user may use, sets a one-day date range for today, trims the filter grid to contract columns and
 * fills the summary-key combo. Each header selector's list is narrowed by the chosen orgs or by
 * other header values, and changing an org or operator group clears the selections that depend on
 * it. verifyQuery demands orgs and both dates, and beforeQuery then copies the header selections
 * into the query's custom parameters. Clicking a report row fills two read-only grids with
 * supplementary and termination agreements that reference that row's bill number, and hyperlinks
 * open the contract or agreement for viewing.
 */
package kd.scmc.conm.report.pursynthesis;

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
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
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
 * 采购合同综合查询表插件
 */
public class PurSynthesisReportPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, RowClickEventListener, BeforeF7SelectListener {

	/**
	 * Multi-select purchasing-org header field; beforeF7Select refuses every other selector while
	 * it is empty, and propertyChanged clears the org-dependent selections when it changes.
	 */
	private static final String HEAD_ORG = "head_org";

	private static final Log log = LogFactory.getLog(PurSynthesisReportPlugin.class);

	/**
	 * 布局配置对象
	 */
	private ReportConf confCache;

	/**
	 * Field names on the contract entity, used only to build the bill-number selector's list
	 * filters.
	 */
	private static final String PURCONTRACT_BIZTIME = "biztime";
	private static final String PURCONTRACT_SUPPLIER = "supplier";
	private static final String PURCONTRACT_TYPE = "type";


	@Override
	public void registerListener(EventObject e) {
		// Wires this plugin to the report list (hyperlinks and row clicks), to both agreement
		// grids (hyperlinks) and to every header selector (before-F7), so the event methods below
		// receive those events; each control is looked up by key and used without a null check.
		super.registerListener(e);
		ReportList list = this.getControl("reportlistap");
		list.addHyperClickListener(this);
		list.addRowClickListener(this);
		EntryGrid endagrtentity = this.getControl("endagrtentry");
		endagrtentity.addHyperClickListener(this);
		EntryGrid supagrtentry = this.getControl("supagrtentry");
		supagrtentry.addHyperClickListener(this);
		MulBasedataEdit supplier = this.getView().getControl("hsupplier");
		supplier.addBeforeF7SelectListener(this);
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
		MulBasedataEdit hOrg = this.getView().getControl(HEAD_ORG);
		hOrg.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Picks the default org in two stages: first the org view for purchasing, then the
		// permission service if the org view yields nothing.
		String formId = this.getView().getFormShowParameter().getFormId();
		// Returns the login org when it is among the permitted purchasing orgs, otherwise the
		// first permitted one, and null when CommonUtils.isNull treats the permitted list as
		// empty.
		Long org = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());
		if (org == null) {
			//如果登录组织有权限，设置登录组织
			Long orgId = RequestContext.get().getOrgId();
			long userID = RequestContext.get().getCurrUserId();
			HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, this.getView().getFormShowParameter().getAppId(), formId, "47150e89000000ac");
			if (!hasPermOrgResult.hasAllOrgPerm()) {
				List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
				if (orgList != null && orgList.size() > 0) {
					if (orgList.contains(orgId)) {
						this.getModel().setValue(HEAD_ORG, new Object[]{orgId});
					} else {
						this.getModel().setValue(HEAD_ORG, new Object[]{orgList.get(0)});
					}
				}
			} else {
				this.getModel().setValue(HEAD_ORG, new Object[]{orgId});
			}
		} else {
			this.getModel().setValue(HEAD_ORG, new Object[]{org});
		}
		//设置业务日期范围
		Object startdate = this.getModel().getValue("startdate");
		Object enddate = this.getModel().getValue("enddate");
		// Dates are defaulted only when both are empty, so a saved or passed-in range is kept;
		// both get today's date at midnight.
		if (startdate == null && enddate == null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// Start and end are the same instant here; beforeQuery and the bill-number selector
			// both pass them through PurContractRptHelper.getStartOrEndDate, with false for the
			// start and true for the end.
			this.getModel().setValue("startdate", cal.getTime());
			this.getModel().setValue("enddate", cal.getTime());
		}

		// 设置过滤字段显示名称
		Map<String, String> fieldNameMap = new HashMap<>();
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType("conm_purcontract");
		setDisplayName(fieldNameMap, "billtype_c.number", "billtype", entityType);
		setDisplayName(fieldNameMap, "contparties_c.number", "contparties", entityType);
		setDisplayName(fieldNameMap, "conmprop_c.number", "conmprop", entityType);
		setDisplayName(fieldNameMap, "settlecurrency_c.number", "settlecurrency", entityType);
		setDisplayName(fieldNameMap, "billstatus_c", "billstatus", entityType);
		setDisplayName(fieldNameMap, "reviewstatus_c", "reviewstatus", entityType);
		setDisplayName(fieldNameMap, "signstatus_c", "signstatus", entityType);
		setDisplayName(fieldNameMap, "changestatus_c", "changestatus", entityType);
		setDisplayName(fieldNameMap, "freezestatus_c", "freezestatus", entityType);
		setDisplayName(fieldNameMap, "cancelstatus_c", "cancelstatus", entityType);
		setDisplayName(fieldNameMap, "closestatus_c", "closestatus", entityType);
		setDisplayName(fieldNameMap, "terminatestatus_c", "terminatestatus", entityType);
		setDisplayName(fieldNameMap, "entryreqorg_c.number", "entryreqorg", entityType);
		setDisplayName(fieldNameMap, "entryinvorg_c.number", "entryinvorg", entityType);
		setDisplayName(fieldNameMap, "entrysettleorg_c.number", "entrysettleorg", entityType);
		setDisplayName(fieldNameMap, "rowclosestatus_c", "rowclosestatus", entityType);
		setDisplayName(fieldNameMap, "rowterminatestatus_c", "rowterminatestatus", entityType);

		// 去掉的过滤字段显示名称
		Set<String> removedPros = new HashSet<>(43);
		removedPros.add("totalamount_c");		// 原币合计	（单据）
		removedPros.add("totalallamount_c");	// 本位币合计（单据）
		removedPros.add("totaltaxamount_c");	// 原币合计税	（单据）
		removedPros.add("paidpreallamount_c");	// 已付预付款本位币（单据）
		removedPros.add("paidallamount_c");		// 已付款本位币	（单据）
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
		removedPros.add("supplier_c.name");
		removedPros.add("supplier_c.number");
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
		removedPros.add("entryreqorg_c.name");
		removedPros.add("entryinvorg_c.name");
		removedPros.add("entrysettleorg_c.name");

		removedPros.add("billtype_c.name");
		removedPros.add("contparties_c.name");
		removedPros.add("conmprop_c.name");
		removedPros.add("payablepriceqty_c");
		removedPros.add("payableamount_c");
		//添加过滤字段
		this.addFilterGridCols(fieldNameMap, removedPros);

		// 设置可汇总字段
		ComboEdit item = this.getView().getControl("sumkeycols");
		// An item is added only when the contract entity has the field, so a missing field
		// silently disappears from the combo.
		List<ComboItem> items = new ArrayList<>(23);
		addSumKeyComboItem(items, "org_c", "org", entityType);
		addSumKeyComboItem(items, "type_c", "type", entityType);
		addSumKeyComboItem(items, "billno_c", "billno", entityType);
		addSumKeyComboItem(items, "billname_c", "billname", entityType);
		addSumKeyComboItem(items, "contparties_c", "contparties", entityType);
		addSumKeyComboItem(items, "supplier_c", "supplier", entityType);
		addSumKeyComboItem(items, "biztime_c", "biztime", entityType);
		addSumKeyComboItem(items, "billstatus_c", "billstatus", entityType);
		addSumKeyComboItem(items, "validstatus_c", "validstatus", entityType);
		addSumKeyComboItem(items, "changestatus_c", "changestatus", entityType);
		addSumKeyComboItem(items, "freezestatus_c", "freezestatus", entityType);
		addSumKeyComboItem(items, "cancelstatus_c", "cancelstatus", entityType);
		addSumKeyComboItem(items, "closestatus_c", "closestatus", entityType);
		addSumKeyComboItem(items, "terminatestatus_c", "terminatestatus", entityType);
		addSumKeyComboItem(items, "dept_c", "dept", entityType);
		addSumKeyComboItem(items, "operatorgroup_c", "operatorgroup", entityType);
		addSumKeyComboItem(items, "operator_c", "operator", entityType);
		addSumKeyComboItem(items, "settlecurrency_c", "settlecurrency", entityType);
		addSumKeyComboItem(items, "totalamount_c", "totalamount", entityType);
		addSumKeyComboItem(items, "totaltaxamount_c", "totaltaxamount", entityType);
		addSumKeyComboItem(items, "totalallamount_c", "totalallamount", entityType);
		addSumKeyComboItem(items, "paidpreallamount_c", "paidpreallamount", entityType);
		addSumKeyComboItem(items, "paidallamount_c", "paidallamount", entityType);
		item.setComboItems(items);
	}

	private void addSumKeyComboItem(List<ComboItem> items, String key, String field, MainEntityType entityType) {
		// findProperty returning null means no item is added, so the combo lists only fields the
		// contract entity really has.
		IDataEntityProperty property = entityType.findProperty(field);
		if (property != null) {
			ComboItem comboItem = new ComboItem(property.getDisplayName(), key);
			items.add(comboItem);
		}
	}

	private void setDisplayName(Map<String, String> fieldNameMap, String key, String field, MainEntityType entityType) {
		// A missing property leaves no map entry, and addFilterGridCols then keeps the grid's own
		// caption for that column.
		IDataEntityProperty property = entityType.findProperty(field);
		if (property != null) {
			fieldNameMap.put(key, property.getDisplayName().getLocaleValue());
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		// Guard first: every selector except the org selector is cancelled with a tip while no org
		// is chosen; null and empty count alike.
		String name = e.getProperty().getName();
		DynamicObjectCollection horg = (DynamicObjectCollection) this.getModel().getValue(HEAD_ORG);
		if (!HEAD_ORG.equals(name) && (horg == null || horg.isEmpty())) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurSynthesisReportPlugin_0", "scmc-conm-report"));
			e.setCancel(true);
			return;
		}

		// The event's show parameter is cast to a list parameter, so each case below edits the
		// list filter of the selector about to open.
		ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
		// Cleared for every selector that passes the guard; some cases below set it again after
		// adding their filter.
		formShowParameter.setShowApproved(false);
		List<Long> listOrgId = null;
		switch (name) {
			// Bill-number selector: offers only contracts that match the other header conditions
			// (orgs, business-time range, types, suppliers and valid statuses), each condition
			// added only when its header value is present, and all conditions combined as separate
			// QFilters.
			case "hbillno":
				if (horg != null && !horg.isEmpty()) {
					List<QFilter> qFilters = new ArrayList<>(10);
					// Ids come from getBaseDataIds, which yields a set of fbasedataid.id values;
					// an empty set adds no org condition.
					Optional.ofNullable(getBaseDataIds(HEAD_ORG)).ifPresent(orgIds -> {
						if (orgIds.size() > 0) {
							qFilters.add(new QFilter("org", "in", orgIds));
						}
					});
					Optional.ofNullable(this.getModel().getValue("startdate")).ifPresent(startDate -> {
						// The same start and end normalisation as beforeQuery, so the selector and
						// the report use identical date boundaries.
						qFilters.add(new QFilter(PURCONTRACT_BIZTIME, ">=", PurContractRptHelper.getStartOrEndDate((Date) startDate, false)));
					});
					Optional.ofNullable(this.getModel().getValue("enddate")).ifPresent(endDate -> qFilters.add(new QFilter(PURCONTRACT_BIZTIME, "<=", PurContractRptHelper.getStartOrEndDate((Date) endDate, true))));
					Optional.ofNullable(getBaseDataIds("htype")).ifPresent(typeIds -> {
						if (typeIds.size() > 0) {
							qFilters.add(new QFilter(PURCONTRACT_TYPE, "in", typeIds));
						}
					});

					Optional.ofNullable(getBaseDataIds("hsupplier")).ifPresent(supplierIds -> {
						if (supplierIds.size() > 0) {
							qFilters.add(new QFilter(PURCONTRACT_SUPPLIER, "in", supplierIds));
						}
					});

					IDataModel model = this.getModel();
					DynamicObject data = model.getDataEntity();

					// The stored multi-select value has its first comma stripped before splitting.
					// For example ",A,B," becomes "A,B," and split gives ["A","B"], because Java's
					// split drops trailing empty strings. An empty value adds no condition; beforeQuery
					// parses it the same way.
					Optional.ofNullable(data.getString("hvalidstatus")).filter(StringUtils::isNotEmpty).ifPresent(validstatus -> qFilters.add(new QFilter("validstatus", "in", validstatus.replaceFirst(",", "").split(","))));
					if (!qFilters.isEmpty()) {
						formShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
					}
				} else {
					this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurSynthesisReportPlugin_0", "scmc-conm-report"));
					e.setCancel(true);
				}
				break;
			// Supplier selector: limited by MultiOrganHelper's base-data filter for bd_supplier
			// over the chosen org ids; when the helper returns null the list gets no extra filter.
			case "hsupplier":
				if (horg != null && !horg.isEmpty()) {
					listOrgId = MultiOrganHelper.getBaseDataIds(horg);
					QFilter bd_supplier = MultiOrganHelper.getBaseDataFilter("bd_supplier", listOrgId);
					if (bd_supplier != null) {
						formShowParameter.getListFilterParameter().setFilter(bd_supplier);
						formShowParameter.setShowApproved(false);
					}
				} else {
					formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
					this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurSynthesisReportPlugin_0", "scmc-conm-report"));
					e.setCancel(true);
				}
				break;
			// Org selector itself; it is exempt from the guard because it is how an org gets
			// chosen.
			case HEAD_ORG:
				String formId = this.getView().getFormShowParameter().getFormId();
				String appId = this.getView().getFormShowParameter().getAppId();
				// Without an app id, the list is limited to orgs from the purchasing org view, or
				// to nothing (1!=1) when there are none.
				if (CommonUtils.isNull(appId)) {
					QFilter srcAppFilter = getHasPermissionOrgQFilter(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());//默认按采购组织过滤
					formShowParameter.getListFilterParameter().getQFilters().add(srcAppFilter);
				} else {
					QFilter filter = null;
					long userID = RequestContext.get().getCurrUserId();
					HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, appId, formId, "47150e89000000ac");
					// With an app id: all-org permission gives 1=1 (no restriction), a non-empty
					// permitted list gives id in that list, and an empty or null list leaves
					// filter null, which becomes 1!=1 so the list is empty.
					if (!hasPermOrgResult.hasAllOrgPerm()) {
						List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
						if (orgList != null && orgList.size() > 0) {
							filter = new QFilter("id", "in", orgList);
						}
					} else {
						filter = QFilter.of("1=1");
					}
					if (filter == null) {
						formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
					} else {
						formShowParameter.getListFilterParameter().getQFilters().add(filter);
					}
				}
				break;
			// Operator-group selector: filtered by MultiOrganHelper.getOrgGrpQfilter over the
			// chosen org ids with the "CGZ" argument.
			case "hoperatorgroup":
				if (horg != null && !horg.isEmpty()) {
					listOrgId = MultiOrganHelper.getBaseDataIds(horg);
					QFilter q = MultiOrganHelper.getOrgGrpQfilter(listOrgId, "CGZ");
					formShowParameter.getListFilterParameter().setFilter(q);
					QFilter bd_operatorgroup = MultiOrganHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
					if (bd_operatorgroup != null) {
						formShowParameter.getListFilterParameter().setFilter(q.and(bd_operatorgroup));
						formShowParameter.setShowApproved(false);
					}
					formShowParameter.getListFilterParameter().setFilter(q);

				} else {
					formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
					this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurSynthesisReportPlugin_0", "scmc-conm-report"));
					e.setCancel(true);
				}
				break;
			// Operator selector depends on the chosen operator groups rather than on orgs: with
			// none it is cancelled with its own tip, otherwise only operators whose operatorgrpid
			// is among the groups are listed.
			case "hoperator":
				MulBasedataDynamicObjectCollection hoperatorgroup = (MulBasedataDynamicObjectCollection) this.getModel().getValue("hoperatorgroup");
				if (hoperatorgroup != null && hoperatorgroup.size() > 0) {
					List<QFilter> qFilter = new ArrayList<>(10);
					Optional.ofNullable(getBaseDataIds("hoperatorgroup")).ifPresent(operatorGroupIds -> {
						if (operatorGroupIds.size() > 0) {
							qFilter.add(new QFilter("operatorgrpid", "in", operatorGroupIds));
						}
					});
					if (!qFilter.isEmpty()) {
						formShowParameter.getListFilterParameter().getQFilters().addAll(qFilter);
					}
				} else {
					formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
					this.getView().showTipNotification(ResManager.loadKDString("请选择采购组。", "PurSynthesisReportPlugin_1", "scmc-conm-report"));
					e.setCancel(true);
				}
				break;
			// Material and project selectors take org ids from getAllOrg over the raw header value
			// with false as the second argument, then filter by bd_materialpurchaseinfo or
			// bd_project; a null filter leaves the list unfiltered.
			case "hmaterial":
				listOrgId = MultiOrganHelper.getAllOrg(this.getModel().getValue(HEAD_ORG), false);
				QFilter bd_material = MultiOrganHelper.getBaseDataFilter("bd_materialpurchaseinfo", listOrgId);
				if (bd_material != null) {
					formShowParameter.getListFilterParameter().setFilter(bd_material);
					formShowParameter.setShowApproved(false);
				}
				break;
			case "hproject":
				listOrgId = MultiOrganHelper.getAllOrg(this.getModel().getValue(HEAD_ORG), false);
				QFilter bd_project = MultiOrganHelper.getBaseDataFilter("bd_project", listOrgId);
				if (bd_project != null) {
					formShowParameter.getListFilterParameter().setFilter(bd_project);
					formShowParameter.setShowApproved(false);
				}
				break;

			// The department and type selectors are registered too but reach this case, so only
			// the org guard and the cleared flag apply to them.
			default:
				break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first change-set entry is checked; when CommonUtils.isRealChanged says nothing
		// really changed, no dependent field is touched.
		if (!CommonUtils.isRealChanged(e.getChangeSet()[0])) {
			return;
		}
		Object newValue = e.getChangeSet()[0].getNewValue();
		String propName = e.getProperty().getName();
		switch (propName) {
			// Orgs changed: every selection whose list was filtered by org may no longer belong to
			// the new orgs, so all of them are cleared.
			case HEAD_ORG:
				this.getModel().setValue("hsupplier", null);
				this.getModel().setValue("hbillno", null);
				this.getModel().setValue("hdept", null);
				this.getModel().setValue("hoperatorgroup", null);
				this.getModel().setValue("hoperator", null);
				this.getModel().setValue("hmaterial", null);
				this.getModel().setValue("hproject", null);
				break;
			case "hoperatorgroup":
				// The operator list is filtered by operator group, so a new group choice
				// invalidates the chosen operators.
				this.getModel().setValue("hoperator", null);
				break;
			case "showsumrow":
				// Turning the sum row on fills eight default keys: business time, bill number,
				// currency and the five amount columns, each a key that afterCreateNewData may add
				// to the combo; turning it off clears the keys.
				if ((Boolean) newValue) {
					this.getModel().setValue("sumkeycols", "biztime_c,billno_c,settlecurrency_c,totalamount_c,totaltaxamount_c,totalallamount_c,paidpreallamount_c,paidallamount_c");
				} else {
					this.getModel().setValue("sumkeycols", null);
				}
				break;
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The agreement grids only display data; entryRowClick is what fills them.
		this.getView().setEnable(Boolean.FALSE, "supagrtentry", "endagrtentry");
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// Required fields are org, start date and end date; beforeQuery reads these without
		// further checks, so blocking here keeps empty values out of the query.
		IDataModel model = this.getModel();
		DynamicObject data = model.getDataEntity();
		DynamicObjectCollection horg = data.getDynamicObjectCollection(HEAD_ORG);
		Date startdate = data.getDate("startdate");
		Date enddate = data.getDate("enddate");
		if (horg == null || horg.isEmpty() || startdate == null || enddate == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请填写必填项。", "PurSynthesisReportPlugin_2", "scmc-conm-report"));
			return false;
		}
		return true;
	}

	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		// Copies the header into the query's custom parameters for the report data side. Most
		// multi-selects become sets of base-data ids (empty set when nothing is chosen); suppliers
		// go as master ids, materials as master ids via getMaterialMasterIds (null when nothing is
		// chosen), and orgs as the raw collection.
		super.beforeQuery(queryParam);
		IDataModel model = this.getModel();
		DynamicObject data = model.getDataEntity();

		DynamicObjectCollection horg = data.getDynamicObjectCollection(HEAD_ORG);
		Date startdate = data.getDate("startdate");
		Date enddate = data.getDate("enddate");
		String hvalidstatus = data.getString("hvalidstatus");
		Map<String, Object> customParam = queryParam.getCustomParam();
		customParam.put("billno", getBaseDataIds("hbillno"));
		customParam.put("org", horg);
		// Start uses false and end uses true in getStartOrEndDate, matching the bill-number
		// selector filter.
		customParam.put("startdate", PurContractRptHelper.getStartOrEndDate(startdate, false));
		customParam.put("enddate", PurContractRptHelper.getStartOrEndDate(enddate, true));
		customParam.put("supplier", getMasterIDs("hsupplier"));
		customParam.put("dept", getBaseDataIds("hdept"));
		customParam.put("type", getBaseDataIds("htype"));
		customParam.put("operatorgroup", getBaseDataIds("hoperatorgroup"));
		customParam.put("operator", getBaseDataIds("hoperator"));
		customParam.put("material", getMaterialMasterIds("hmaterial"));
		customParam.put("project", getBaseDataIds("hproject"));
		// Valid statuses are parsed like the bill-number selector does; an empty value passes null
		// rather than an empty array.
		if (StringUtils.isNotEmpty(hvalidstatus)) {
			String[] hvalidstatuses = data.getString("hvalidstatus").replaceFirst(",", "").split(",");
			customParam.put("validstatus", hvalidstatuses);
		} else {
			customParam.put("validstatus", null);
		}
		// The sum-row flag is passed as read from the model, with no conversion.
		customParam.put("showsumrow", this.getModel().getValue("showsumrow"));

	}

	@Override
	public void afterQuery(ReportQueryParam queryParam) {
		// A new result makes the previously clicked row meaningless, so both agreement grids are
		// emptied and their tab hidden until a row is clicked again.
		super.afterQuery(queryParam);
		this.getModel().deleteEntryData("supagrtentry");
		this.getModel().deleteEntryData("endagrtentry");
		this.getView().setVisible(Boolean.FALSE, "tabap");

	}

	public void hyperLinkClick(HyperLinkClickEvent evt) {
		// Three links are handled, and all open in view mode in a new main tab: agreement bill
		// numbers in the two grids open by the stored agreement id, while the contract bill number
		// in the report list is resolved to an id first; other field names do nothing.
		String fieldName = evt.getFieldName();
		int rowIndex = evt.getRowIndex();
		if (fieldName.equals("supagrtbillno")) {//补充协议
			// The id column was filled from the agreement's primary key in loadSupAgrtEntry; the
			// cast assumes that key is a Long.
			Long supagrtid = (Long) this.getModel().getValue("supagrtid", rowIndex);
			BillShowParameter param = new BillShowParameter();
			param.setPkId(supagrtid);
			param.setStatus(OperationStatus.VIEW);
			param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			param.setFormId("conm_pursupagrt");
			this.getView().showForm(param);
		} else if (fieldName.equals("endagrtbillno")) {//终止协议
			Long endagrtid = (Long) this.getModel().getValue("endagrtid", rowIndex);
			BillShowParameter param = new BillShowParameter();
			param.setPkId(endagrtid);
			param.setStatus(OperationStatus.VIEW);
			param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			param.setFormId("conm_purendagrt");
			this.getView().showForm(param);
		} else if (fieldName.equals("billno_c")) {//合同单据编号
			BillShowParameter param = new BillShowParameter();
			ReportList list = this.getControl("reportlistap");
			// Report rows carry only the bill number, so the contract id is looked up by number;
			// if several contracts share a number, the first row returned is opened.
			String billno = (String) list.getReportModel().getValue(rowIndex, "billno_c");
			DynamicObjectCollection contract = QueryServiceHelper.query("conm_purcontract", "id", new QFilter("billno", "=", billno).toArray());
			if (contract != null && contract.size() > 0) {
				param.setPkId(contract.get(0).getLong("id"));
				param.setStatus(OperationStatus.VIEW);
				param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				param.setFormId("conm_purcontract");
				this.getView().showForm(param);
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("数据不存在或已被删除。", "PurSynthesisReportPlugin_3", "scmc-conm-report"));
			}
		}
	}

	public void entryRowClick(RowClickEvent evt) {
		// A negative index means no data row was clicked; the grids are then emptied and the tab
		// hidden.
		int clickRowIndex = evt.getRow();
		if (clickRowIndex < 0) {
			this.getModel().deleteEntryData("supagrtentry");
			this.getModel().deleteEntryData("endagrtentry");
			this.getView().setVisible(Boolean.FALSE, "tabap");
		} else {
			// The load methods append with addNew, so both grids are emptied first; otherwise
			// clicking a second row would add its agreements below the first row's.
			this.getModel().deleteEntryData("supagrtentry");
			this.getModel().deleteEntryData("endagrtentry");
			ReportList list = this.getControl("reportlistap");
			String billno = (String) list.getReportModel().getValue(clickRowIndex, "billno_c");
			this.loadSupAgrtEntry(billno);
			this.loadEndAgrtEntry(billno);
			// The tab is shown even when both loads found nothing, so the user sees empty grids
			// for that contract.
			this.getView().setVisible(Boolean.TRUE, "tabap");
		}

	}

	/**
	 * Permitted org entries are maps whose "id" string is parsed with Long.valueOf. Example:
	 * permitted ids 100 and 200 with login org 200 returns 200; with login org 300 the loop finds
	 * no match and 100 (the first entry) is returned. When CommonUtils.isNull treats the list as
	 * empty, the result is null.
	 */
	public static Long getHasPermissionOrg(String entityName, String orgViewType) {
		List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
		if (CommonUtils.isNull(hasPermissionOrgs)) {
			return null;
		} else {
			long orgId = RequestContext.get().getOrgId();
			for (Map<String, String> tempOrg : hasPermissionOrgs) {
				Long id = Long.valueOf(tempOrg.get("id"));
				if (id.equals(orgId)) {
					return id;
				}
			}
		}
		return Long.valueOf(hasPermissionOrgs.get(0).get("id"));
	}

	/**
	 * Builds an id-in filter over every permitted org for the given entity and org view, with
	 * duplicates removed by the set; with no permitted orgs it returns 1!=1, which matches
	 * nothing.
	 */
	public static QFilter getHasPermissionOrgQFilter(String entityName, String orgViewType) {
		List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
		if (CommonUtils.isNull(hasPermissionOrgs)) {
			return QFilter.of("1!=1");
		} else {
			Set<Object> orgIds = new HashSet<>(hasPermissionOrgs.size());
			for (Map<String, String> tempOrg : hasPermissionOrgs) {
				Long id = Long.valueOf(tempOrg.get("id"));
				orgIds.add(id);
			}
			return new QFilter("id", "in", orgIds);
		}
	}

	/**
	 * Asks the permission service for the purchasing orgs the current user may use on
	 * conm_purcontract in this form's app, and returns an id-in filter over them, or 1!=1 when
	 * there are none.
	 */
	public QFilter getHasPermissionOrgQFilter() {
		String orgViewType = OrgViewTypeEnum.IS_PURCHASE.getViewType();
		RequestContext requestContext = RequestContext.get();
		HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(requestContext.getCurrUserId(),
				orgViewType, this.getView().getFormShowParameter().getAppId(), "conm_purcontract", "47150e89000000ac", true);
		List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
		if (CommonUtils.isNull(hasPermOrgs)) {
			return QFilter.of("1!=1");
		} else {
			return new QFilter("id", "in", hasPermOrgs);
		}
	}

	private void loadEndAgrtEntry(String billno) {
		// Loads termination agreements whose srccontractnum equals the given bill number, appends
		// one grid row per agreement, sorts the rows and writes them back to the model.
		String fields = "billno,billname,org,type,contparties,supplier,biztime,biztimeend,billstatus,validstatus,reviewstatus,signstatus,filingstatus,creator,srccontractnum,createtime,srccontractname";
		// loadFromCache returns a map keyed by primary key, so the rows come out in map order; the
		// sort below gives the grid a fixed order.
		Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache("conm_purendagrt", fields, new QFilter("srccontractnum", "=", billno).toArray());
		if (loadFromCache.size() > 0) {
			DynamicObjectCollection endagrtentity = this.getModel().getEntryEntity("endagrtentry");
			for (DynamicObject agrt : loadFromCache.values()) {
				DynamicObject addNew = endagrtentity.addNew();
				addNew.set("endagrtid", agrt.getPkValue());//合同id
				addNew.set("endagrtbillno", agrt.getString("billno"));//合同编号
				addNew.set("endagrtbillname", agrt.getString("billname"));//合同名称
				addNew.set("endagrtorg", agrt.getDynamicObject("org"));//合同组织
				addNew.set("endagrttype", agrt.getDynamicObject("type"));//合同类型
				addNew.set("endagrtcontparties", agrt.getDynamicObject("contparties"));//合同主体
				addNew.set("endagrtsupplier", agrt.getDynamicObject("supplier"));//供应商
				addNew.set("endagrtbiztime", agrt.getDate("biztime"));//生效日期
				addNew.set("endagrtbiztimeend", agrt.getDate("biztimeend"));//截止日期
				addNew.set("endagrtvalidstatus", agrt.getString("validstatus"));//有效状态
				addNew.set("endagrtconbillno", agrt.getString("srccontractnum"));//原合同单据编号
				addNew.set("endagrtconbillname", agrt.getString("srccontractname"));//原合同单据名称
				addNew.set("endagrtbillstatus", agrt.getString("billstatus"));//单据状态
				addNew.set("endagrtvalidstatus", agrt.getString("validstatus"));//生效状态
				addNew.set("endagrtreviewstatus", agrt.getString("reviewstatus"));//审核状态
				addNew.set("endagrtsignstatus", agrt.getString("signstatus"));//签署状态
				addNew.set("endagrtfilingstatus", agrt.getString("filingstatus"));//备案状态
				addNew.set("endagrtcreator", agrt.getDynamicObject("creator"));//创建人
				addNew.set("endagrtcreatetime", agrt.getDate("createtime"));//创建时间
			}
			// Earlier business time first; for equal times, bill number ascending. Example: (day
			// 2, "B"), (day 1, "C"), (day 1, "A") sorts to (day 1, "A"), (day 1, "C"), (day 2,
			// "B"). The dates are compared directly, so every agreement needs a biztime.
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
			// The sort only reorders the in-memory collection; updateEntryCache stores that order
			// in the model so the view shows it.
			this.getModel().updateEntryCache(endagrtentity);
		}

		// Refreshed even when nothing matched, so the grid shows the emptying done by the caller.
		this.getView().updateView("endagrtentry");

	}

	private void loadSupAgrtEntry(String billno) {
		// Same flow as loadEndAgrtEntry but for supplementary agreements, with supagrt-prefixed
		// columns, no biztimeend column and a different order on ties.
		String fields = "billno,billname,org,type,contparties,supplier,biztime,biztimeend,billstatus,validstatus,reviewstatus,signstatus,filingstatus,creator,createtime,srccontractnum,srccontractname";
		Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache("conm_pursupagrt", fields, new QFilter("srccontractnum", "=", billno).toArray());
		if (loadFromCache.size() > 0) {
			DynamicObjectCollection supagrtentry = this.getModel().getEntryEntity("supagrtentry");
			for (DynamicObject agrt : loadFromCache.values()) {
				DynamicObject addNew = supagrtentry.addNew();
				addNew.set("supagrtid", agrt.getPkValue());//合同id
				addNew.set("supagrtbillno", agrt.getString("billno"));//合同编号
				addNew.set("supagrtbillname", agrt.getString("billname"));//合同名称
				addNew.set("supagrtorg", agrt.getDynamicObject("org"));//合同组织
				addNew.set("supagrttype", agrt.getDynamicObject("type"));//合同类型
				addNew.set("supagrtcontparties", agrt.getDynamicObject("contparties"));//合同主体
				addNew.set("supagrtsupplier", agrt.getDynamicObject("supplier"));//供应商
				addNew.set("supagrtbiztime", agrt.getDate("biztime"));//生效日期
				addNew.set("supagrtvalidstatus", agrt.getString("validstatus"));//有效状态
				addNew.set("supagrtconbillno", agrt.getString("srccontractnum"));//原合同单据编号
				addNew.set("supagrtconbillname", agrt.getString("srccontractname"));//原合同单据名称
				addNew.set("supagrtbillstatus", agrt.getString("billstatus"));//单据状态
				addNew.set("supagrtvalidstatus", agrt.getString("validstatus"));//生效状态
				addNew.set("supagrtreviewstatus", agrt.getString("reviewstatus"));//审核状态
				addNew.set("supagrtsignstatus", agrt.getString("signstatus"));//签署状态
				addNew.set("supagrtfilingstatus", agrt.getString("filingstatus"));//备案状态
				addNew.set("supagrtcreator", agrt.getDynamicObject("creator"));//创建人
				addNew.set("supagrtcreatetime", agrt.getDate("createtime"));//创建时间


			}
			// Earlier business time first, but for equal times bill number descending, because the
			// string comparison is negated: "A" and "C" on the same date sort as "C", then "A".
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
	 * 添加过滤字段
	 *
	 * @param fieldNameMap
	 */
	private void addFilterGridCols(Map<String, String> fieldNameMap, Set<String> removeFields) {
		// Keeps a filter column only when the part of its field name before the first dot is a
		// report column the layout maps from conm_purcontract, and the full name is not in
		// removeFields. Example: "billtype_c.number" has prefix "billtype_c", so it is kept if the
		// contract block maps billtype_c, and its caption becomes billtype's display name. Columns
		// from other source entities are dropped.
		ReportConf reportConf = ReportDataHandle.loadReportConf(this.getView().getEntityId());
		List<SrcBlockConf> srcBlockConf = reportConf.getSrcBlockConf();
		List<String> conFields = new ArrayList<>();
		for (SrcBlockConf conf : srcBlockConf) {
			String srcEntity = conf.getSrcEntity();
			if ("conm_purcontract".equals(srcEntity)) {
				Collection<String> values = conf.getRepoColSrcColMap().keySet();
				conFields.addAll(values);
			}
		}
		FilterGrid filterGrid = this.getView().getControl("commonfs");
		List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
		List<Map<String, Object>> cols = new ArrayList<>(filterColumns.size());
		for (Map<String, Object> filterColumn : filterColumns) {
			String fieldName = (String) filterColumn.get("fieldName");
			String fieldPrefix = fieldName.split("\\.")[0];
			if (conFields.contains(fieldPrefix) && !removeFields.contains(fieldName)) {
				String value = fieldNameMap.get(fieldName);
				// Columns without a mapped caption keep the caption the grid already had.
				if (StringUtils.isNotEmpty(value)) {
					filterColumn.put("fieldCaption", value);
				}
				cols.add(filterColumn);
			}
		}
		// Replaces the grid's columns with the filtered list, in their original order.
		filterGrid.setFilterColumns(cols);
	}

	//获取基础资料分录的id
	private Set<Object> getBaseDataIds(String field) {
		// Collects each selected row's fbasedataid.id into a set, so duplicates collapse; an empty
		// selection gives an empty set, which callers treat as no condition.
		IDataModel model = this.getModel();
		DynamicObject data = model.getDataEntity();
		DynamicObjectCollection rows = data.getDynamicObjectCollection(field);
		return rows.stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toSet());
	}

	//获取基础资料分录的masterid
	private Set<Object> getMasterIDs(String field) {
		// Same as getBaseDataIds but collects fbasedataid.masterid, so for suppliers the report
		// receives master ids rather than ids.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(field);
		return rows.stream().map(row -> row.getLong("fbasedataid.masterid")).collect(Collectors.toSet());
	}

	private Set<Long> getMaterialMasterIds(String field) {
		// Walks row, then fbasedataid, then its masterid object, then that object's masterid
		// value, skipping a null at any level; it returns null when nothing is selected, unlike
		// the two helpers above, which return an empty set.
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
						pkIds.add((Long) material.get("masterid"));
					}
				}
			}
		}
		return pkIds;
	}
}
