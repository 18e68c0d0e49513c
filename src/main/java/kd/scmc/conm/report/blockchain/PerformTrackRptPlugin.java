/*
 * Handles the filter panel and drill-down of the chain tracking report. Before binding, it
 * defaults the date range to the start of the current year through the end of today, and the
 * purchase organization to the current org when permitted, else the first permitted one.
 * verifyQuery refuses to run without both dates, an hstatus and an org. The org picker lists only
 * permitted purchase orgs, the bills picker only bills of the chosen org, and changing the org
 * clears the bills. Clicking a bizbillno cell opens conm_upchaindetail in a new main tab, filtered
 * to that bill.
 */
package kd.scmc.conm.report.blockchain;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.conm.report.blockchain.helper.UpChainOverViewHelper;
import kd.scmc.conm.utils.CommonUtils;

public class PerformTrackRptPlugin extends AbstractReportFormPlugin
		implements HyperLinkClickListener, BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// These registrations route report hyperlink clicks to hyperLinkClick and the org and
		// bills F7 pickers to beforeF7Select.
		ReportList reportlistap = this.getView().getControl("reportlistap");
		reportlistap.addHyperClickListener(this);
		MulBasedataEdit bills = this.getView().getControl("bills");
		bills.addBeforeF7SelectListener(this);
		BasedataEdit org = this.getView().getControl("org");
		org.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 获取日期默认值
		this.getModel().setValue("starttime", getStartTime());
		this.getModel().setValue("endtime", getEndTime());
		// 默认采购组织
		String formId = this.getView().getFormShowParameter().getFormId();
		// Can be null when the user has no permitted purchase orgs, which leaves org empty and
		// makes verifyQuery block the query.
		Long org = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());
		this.getModel().setValue("org", org);
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		ReportList reportList = (ReportList) evt.getSource();
		int rowIndex = evt.getRowIndex();

		IReportListModel reportModel = reportList.getReportModel();
		DynamicObject rowData = reportModel.getRowData(rowIndex);

		// Only the bizbillno column drills down; links in other columns are ignored.
		if ("bizbillno".equals(evt.getFieldName())) {
			String billno = (String) rowData.get("bizbillno");
			showOneBillInfo(billno);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		final ChangeData changeData = e.getChangeSet()[0];
		// Events without a real change are skipped. The bills selection is cleared only for org,
		// since that picker is filtered by the previous org.
		boolean realChanged = CommonUtils.isRealChanged(changeData);
		if (!realChanged) {
			return;
		}

		String propName = e.getProperty().getName();
		// 采购组织改变，单据编码清空
		if ("org".equals(propName)) {
			this.getModel().setValue("bills", null);
			this.getView().updateView("bills");
		}
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		FilterInfo filter = queryParam.getFilter();
		Date starttime = filter.getDate("starttime");
		Date endtime = filter.getDate("endtime");
		String hstatus = filter.getString("hstatus");
		DynamicObject org = filter.getDynamicObject("org");

		// Checks run in order and stop at the first missing value. Both dates share one message.
		if (starttime == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择上链日期。", "PerformTrackRptPlugin_0", "scmc-conm-report"));
			return false;
		}
		if (endtime == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择上链日期。", "PerformTrackRptPlugin_0", "scmc-conm-report"));
			return false;
		}
		if (StringUtils.isEmpty(hstatus)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择上链状态。", "PerformTrackRptPlugin_2", "scmc-conm-report"));
			return false;
		}
		if (org == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PerformTrackRptPlugin_3", "scmc-conm-report"));
			return false;
		}

		return super.verifyQuery(queryParam);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String name = e.getProperty().getName();
		ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
		// 当前报表的formId
		String formId = this.getView().getFormShowParameter().getFormId();
		ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();

		switch (name) {
			// 采购组织，增加过滤权限
			case "org":
				// Restricts the org picker to ids in the set of permitted purchase-view orgs for
				// this report form.
				listFilterParameter.getQFilters().add(new QFilter("id", "in",
						UpChainOverViewHelper.getHasPermissionOrgs(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType())));
				break;
			// 单据编码，只过滤选择的组织
			case "bills":
				DynamicObject org = (DynamicObject) this.getModel().getValue("org");
				// Cancels the bills picker when no org is set, since its filter needs the org's
				// primary key.
				if (org == null) {
					// 未选采购组织，不能弹出F7
					this.getView().showErrorNotification(
							ResManager.loadKDString("请选择采购组织。", "PurSynthesisReportPlugin_0", "scmc-conm-report"));
					e.setCancel(true);
					return;
				}
				listFilterParameter.getQFilters().add(
						new QFilter("org", "=", org.getPkValue()).and(new QFilter("validstatus", "!=", "")));
				break;
			default:
				break;
		}
	}

	private void showOneBillInfo(String billno) {
		ReportShowParameter fsp = new ReportShowParameter();
		fsp.setFormId("conm_upchaindetail");
		ReportQueryParam queryParam = new ReportQueryParam();
		FilterInfo info = new FilterInfo();
		// The bill number travels as the "hbillno" filter item of the query parameter, so the
		// detail report opens already filtered.
		info.addFilterItem("hbillno", billno);
		queryParam.setFilter(info);
		fsp.setQueryParam(queryParam);
		fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(fsp);
	}

	/**
	 * 获取默认当年1月1日零点 0小时0分0秒
	 */
	private static Date getStartTime() {
		// Setting DAY_OF_YEAR to 1 and zeroing the time fields gives 1 January 00:00:00.000 of the
		// current year in the default time zone.
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.DAY_OF_YEAR, 1);
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		todayStart.set(Calendar.MILLISECOND, 0);
		return todayStart.getTime();
	}

	/**
	 * 获取当前时间 23小时59分59秒
	 */
	private static Date getEndTime() {
		// Keeps today's date and sets 23:59:59.999, so the whole current day falls inside the
		// range.
		Calendar todayEnd = Calendar.getInstance();
		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		todayEnd.set(Calendar.MILLISECOND, 999);
		return todayEnd.getTime();
	}

	/**
	 * Returns the current request's org when it is among the permitted orgs, otherwise the first
	 * permitted one. With permitted ids [10, 20] and current org 20 it returns 20; with current
	 * org 30 it returns 10.
	 */
	public static Long getHasPermissionOrg(String entityName, String orgViewType) {
		List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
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
}
