/*
 * Builds a contract execution detail report by following each contract line downstream through
 * orders, blue inbound bills, red returns, virtual (gift) bills, business bills and AR/AP bills.
 * query() runs one database query per stage, and each query is restricted by a filter that
 * PushConditionRptHelper builds from the key columns of the stage before it. It then assembles
 * sixteen left-join paths that all start from the contract rows. Each path is padded with null
 * columns and projected to one shared column order, and the sixteen are unioned, de-duplicated,
 * merged per groupkey, given calculated executed figures and sorted. Subclasses supply the entity
 * names, select clauses, filters and column lists, and PurExecuteDetailedRptQuery switches the
 * AR/AP link fields to detailentry fields keyed by *_char columns.
 */
package kd.scmc.conm.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.conm.report.functions.ConmExecuteCalcFunction;
import kd.scmc.conm.report.functions.MergeProcessFunction;
import kd.scmc.conm.report.helper.ConnDeailRptFunctionHelper;
import kd.scmc.conm.report.helper.PurContractRptHelper;
import kd.scmc.conm.report.helper.PushConditionRptHelper;

/**
 * Template for the report: query() fixes the order of stages and the join paths, while every
 * entity name, select clause and column list comes from the abstract methods. The select clauses
 * must yield the join-key aliases that query() names, such as conmjoinorder, orderjoinim,
 * imjoinreturn, busjoinarap and arapjoinsrc.
 */
public abstract class AbstractConmExecuteDetailedRptQuery extends AbstractReportListDataPlugin {

	// key值 --合同
	// 单据行Id关联(未考虑多价格)
	// 有纳税人,但是没有物料属性 ---订单 单据行Id关联的部分--- 入库 ---入库关联的 赠品(直接应付方式) 影响已执行数量执行金额
	// 有纳税人,并且有物料属性 整单对应 完全匹配 ---入库视同是销售方式

	private static final String IMPARTNER = "impartner";
	/**
	 * Alias of the partner column in the virtual inbound dataset. It is the second key, beside
	 * imkey and virjoinim, when gift inbound rows are attached to their inbound rows.
	 */
	private static final String VIRIMPARTNER = "virimpartner";
	/**
	 * Partner column alias on return rows. getVirtualDataSetByIm reads it to find gift returns,
	 * and query() adds it to returnSelect so the later join to the virtual return rows can use it.
	 */
	private static final String RETURNPARTNER = "returnpartner";
	/**
	 * Partner alias on virtual return rows, matched against RETURNPARTNER together with returnkey
	 * and returnvirjoinim.
	 */
	private static final String VIRRETURNPARTNER = "virreturnpartner";

	/**
	 * The filters returned here restrict only the contract query. Every later stage is narrowed
	 * indirectly through push conditions built from the contract rows this returns.
	 */
	protected abstract List<QFilter> getFilter(ReportQueryParam param);

	// 合同
	protected abstract String getConmEntity();

	/**
	 * Must yield id, entryId, baseqty, conmkey, groupkey and the conmjoin* keys that query() joins
	 * and filters on. The purchase subclass also needs id_char and entryid_char.
	 */
	protected abstract String getConmSelectField();

	// 订单
	protected abstract String getOrderEntity();

	/**
	 * Must yield orderid, orderentryId and the order join keys, because order rows drive the
	 * inbound, return, business bill and AR/AP push conditions.
	 */
	protected abstract String getOrderSelectField();

	// 入库
	protected abstract String getImEntity();

	/**
	 * isVirtual selects the clause used for gift inbound rows in getVirtualDataSetByIm. The
	 * non-virtual clause must include imid, imentryid, imkey and impartner.
	 */
	protected abstract String getImSelectField(boolean isVirtual);

	/**
	 * Partner field on the inbound entity. getVirtualDataSetByIm matches it against the source
	 * row's partner, and getMainFields places it in the output columns.
	 */
	protected abstract String getPartnerField();

	// 退货
	protected abstract String getReturnSelectField(boolean isVirtual);

	// 业务单据
	protected abstract String getBusSelectField();

	// 应收单/应付单
	protected abstract String getArapSelectField();

	// 业务单据
	protected abstract String getBusEntity();

	/**
	 * Entity that holds the receivable or payable bills queried in getApDataSetByIm,
	 * getApDataSetByBus and the contract and order AR/AP queries.
	 */
	protected abstract String getArApEntity();

	// 入库字段
	protected abstract List<String> getInvFields();

	/**
	 * Must contain returnkey, because the gift-return joins use it as a key after returnSelect
	 * narrows the columns. addLackFields pads at most its first four names.
	 */
	protected abstract List<String> getReturnFields();

	/**
	 * The last column group in getAllfields, so AR/AP columns sit at the end of every unioned row.
	 */
	protected abstract List<String> getArApFields();

	// 排序字段
	protected abstract String[] getSortFields();

	// 待计算的数量字段
	protected abstract String[] calcQtyFields();

	// 待计算的金额字段
	protected abstract String[] calcAmountFields();

	/**
	 * The stages run top to bottom because each push condition reads the dataset built before it.
	 * All sixteen paths are finished before the union, because union needs every branch to have
	 * the same columns.
	 */
	@Override
	public DataSet query(ReportQueryParam reportQueryParam, Object object) {
		// 合同
		List<QFilter> filters = getFilter(reportQueryParam);
		// Contract rows are the root of every path. The biztime desc, billno desc order here does
		// not survive: the later orderBy calls replace it.
		DataSet dataSetConm = QueryServiceHelper.queryDataSet(this.getClass().getName(), getConmEntity(),
				getConmSelectField(), filters.toArray(new QFilter[filters.size()]), "biztime desc,billno desc");
		// 单位换算--需要拆分行的
		DataSet dataSetUnitImput = dataSetConm.copy().filter("baseqty = 0");
		// copy() gives the baseqty = 0 filter its own branch, so dataSetConm is not narrowed.
		// getMUConv works out the unit conversion for lines that have no base quantity.
		DataSet muConv = PurContractRptHelper.getMUConv(dataSetUnitImput);
		// Left join on id and entryId, so every contract line is kept. Lines with no conversion
		// row carry null numerator and denominator.
		dataSetConm = dataSetConm.join(muConv, JoinType.LEFT).on("id", "id").on("entryId", "entryId")
				.select(dataSetConm.getRowMeta().getFieldNames(), new String[] { "numerator", "denominator" })
				.finish();

		// Shared by the order, inbound, return, business and AR/AP queries, so every stage counts
		// only bills whose billstatus is "C".
		QFilter billstatus = new QFilter("billstatus", "=", "C");
		// Keeps virtual bills out of the order, inbound and return queries. getVirtualDataSetByIm
		// fetches them separately with isvirtualbill = true.
		QFilter isNotVirtualBill = new QFilter("isvirtualbill", "=", false);

		// Pairs each contract id and entryId with billentry.conbillid and
		// billentry.conbillentryid, so the order query returns only lines that come from the
		// fetched contracts. The identity lambda passes the contract rows through unchanged.
		QFilter pushCondtionFilter = PushConditionRptHelper.pushConditon(dataSetConm, new String[] { "id", "entryId" },
				new String[] { "billentry.conbillid", "billentry.conbillentryid" }, true,
				(dataSetSrc) -> dataSetSrc);
		// 订单 --只会是一个单据头多个单据体
		DataSet dataSetPm = QueryServiceHelper.queryDataSet(this.getClass().getName(), getOrderEntity(),
				getOrderSelectField(),
				new QFilter[] { pushCondtionFilter, billstatus, isNotVirtualBill }, null);

		// Blue inbound is bizdirection '0'; red returns use '1' further down. Both exclude
		// inventory schemes flagged isnotupdate.
		QFilter buleInvschemeDirection = new QFilter("invscheme.bizdirection", "=", '0');
		// Paired with the bizdirection filter on the blue inbound query. Rows whose scheme has
		// isnotupdate set are left out.
		QFilter buleInvschemeIsnotupdate = new QFilter("invscheme.isnotupdate", "=", false);

		// A bill passes only if both ischargeoff and ischargeoffed equal the char '0'. The
		// combined filter is reused for the inbound and return queries.
		QFilter ischargeoff = new QFilter("ischargeoff", "=", '0');
		ischargeoff = ischargeoff.and(new QFilter("ischargeoffed", "=", '0'));
		// The AR/AP counterpart of the charge-off filter: both iswrittenoff and hadwrittenoff must
		// be '0'. It is reused by the contract and order AR/AP queries.
		QFilter iswrittenoff = new QFilter("iswrittenoff", "=", '0');
		iswrittenoff = iswrittenoff.and(new QFilter("hadwrittenoff", "=", '0'));

		// Inbound lines are linked to orders through billentry.mainbillid and mainbillentryid, not
		// through the srcbill fields used for returns.
		QFilter orderPushImCondtionFilter = PushConditionRptHelper.pushConditon(dataSetPm,
				new String[] { "orderid", "orderentryId" },
				new String[] { "billentry.mainbillid", "billentry.mainbillentryid" }, true,
				(dataSetSrc) -> dataSetSrc);

		// 入库
		DataSet dataSetIm = QueryServiceHelper.queryDataSet(this.getClass().getName(), getImEntity(),
				getImSelectField(false),
				new QFilter[] { orderPushImCondtionFilter, billstatus, isNotVirtualBill, ischargeoff,
						buleInvschemeDirection, buleInvschemeIsnotupdate },
				null);
		// 入库含有赠品
		DataSet dataSetImVir = getVirtualDataSetByIm(dataSetIm, true);

		// --红字 根据完整血缘关系去查询
		QFilter redImSrcImbillentity = new QFilter("billentry.srcbillentity", "=", getImEntity());
		// Direction '1' marks the red returns, against '0' on the blue inbound query. Both are
		// read from the same getImEntity() entity.
		QFilter redInvschemeDirection = new QFilter("invscheme.bizdirection", "=", '1');
		// Same isnotupdate exclusion as on the blue side, applied to both return queries.
		QFilter redInvschemeIsnotupdate = new QFilter("invscheme.isnotupdate", "=", false);
		// 由上游蓝字入库直接生成的红字退货单
		QFilter bulePushRed4ImCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
				new String[] { "imid", "imentryid" }, new String[] { "billentry.srcbillid", "billentry.srcbillentryid" },
				true, (dataSetSrc) -> dataSetSrc);
		// Red returns whose source entity is the inbound entity are linked to blue inbound lines.
		// The dataSetReturn_linkOrder query below requires the source entity to differ and links
		// through the order.
		// The two srcbillentity filters are exclusive, so a return is never picked up by both.
		DataSet dataSetReturn = QueryServiceHelper.queryDataSet(this.getClass().getName(), getImEntity(),
				getReturnSelectField(false),
				new QFilter[] { bulePushRed4ImCondtionFilter, billstatus, ischargeoff, isNotVirtualBill,
						redInvschemeDirection, redInvschemeIsnotupdate, redImSrcImbillentity },
				null);
		// 有赠品
		DataSet dataSetReturnVir = getVirtualDataSetByIm(dataSetReturn, false);

		// 由订单生成的红字退货单
		QFilter redImSrcNotIMentity = new QFilter("billentry.srcbillentity", "!=", getImEntity());
		// Builds the same order-to-main-bill condition as orderPushImCondtionFilter. Combined with
		// redInvschemeDirection, it yields returns that point to the order rather than to an
		// inbound bill.
		QFilter pmPushRed4ImCondtionFilter = PushConditionRptHelper.pushConditon(dataSetPm,
				new String[] { "orderid", "orderentryId" },
				new String[] { "billentry.mainbillid", "billentry.mainbillentryid" }, true,
				(dataSetSrc) -> dataSetSrc);
		// Uses the same return select clause as dataSetReturn, so both return sets fit
		// returnSelect and the same padding.
		DataSet dataSetReturn_linkOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), getImEntity(),
				getReturnSelectField(false),
				new QFilter[] { pmPushRed4ImCondtionFilter, billstatus, ischargeoff, isNotVirtualBill,
						redInvschemeDirection, redInvschemeIsnotupdate, redImSrcNotIMentity },
				null);
		// 有赠品
		DataSet dataSetReturnVir_linkOrder = getVirtualDataSetByIm(dataSetReturn_linkOrder, false);

		// 根据入库或退货单的上游单子找到下游生成的业务单据
		DataSet dataSetApBusFromBule = getBusDataSetByIm(dataSetIm, true);
		// isBule false makes getBusDataSetByIm key on returnid and returnentryid and pre-filter
		// with logisticsRedBill_False.
		DataSet dataSetApBusFromRed = getBusDataSetByIm(dataSetReturn_linkOrder, false);
		// Business bills raised from the order-linked gift returns. They feed process_14.
		DataSet dataSetApBusFromVirRed = getBusDataSetByIm(dataSetReturnVir_linkOrder, false);

		// Business bills from returns that point back to a blue inbound bill. They feed process_3.
		DataSet dataSetApBusFromBuleAndRed = getBusDataSetByIm(dataSetReturn, false);
		// Business bills from gift returns of blue inbound bills. They feed process_16.
		DataSet dataSetApBusFromVirBuleAndRed = getBusDataSetByIm(dataSetReturnVir, false);

		// Business bills from gift inbound rows, keyed on imid and imentryid. They feed
		// process_11.
		DataSet dataSetApBusFromVirBule = getBusDataSetByIm(dataSetImVir, true);

		// 找一部分直接由合同下发的业务单据
		QFilter busSourceConmFilter = new QFilter("sourcebilltype", "=", getConmEntity());
		// Contract id and entryid are paired with entry.e_srcbillid and e_srcentryid.
		// busSourceConmFilter then keeps only bills whose source type is the contract entity.
		QFilter conmPushBusBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetConm,
				new String[] { "id", "entryid" }, new String[] { "entry.e_srcbillid", "entry.e_srcentryid" }, true,
				(dataSetSrc) -> dataSetSrc);
		// Feeds process_8 directly and getApDataSetByBus for dataSetApBillFromConmBus.
		DataSet dataSetApBusFromConm = QueryServiceHelper.queryDataSet(this.getClass().getName(), getBusEntity(),
				getBusSelectField(),
				new QFilter[] { conmPushBusBillCondtionFilter, billstatus, busSourceConmFilter }, null);
		// 筛选出来源不为入库和合同的单据 剩余那些就是从订单生成下来的业务单据
		QFilter busSourceExcludeFilter = new QFilter("sourcebilltype", "not in",
				Arrays.asList(getImEntity(), getConmEntity()));
		// busSourceExcludeFilter drops business bills sourced from the inbound or contract entity,
		// because those are already fetched by getBusDataSetByIm and by the dataSetApBusFromConm
		// query above. Joining them again through the order would count them twice.
		QFilter orderPushBusBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetPm,
				new String[] { "orderid", "orderentryId" }, new String[] { "entry.corebillid", "entry.corebillentryid" },
				true, (dataSetSrc) -> dataSetSrc);

		// Business bills linked to an order through corebillid. busSourceExcludeFilter keeps out
		// those already reached from inbound bills or the contract.
		DataSet dataSetApBusFromOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), getBusEntity(),
				getBusSelectField(),
				new QFilter[] { orderPushBusBillCondtionFilter, billstatus, busSourceExcludeFilter }, null);

		// ------------------应付/应收start-----------------------
		// 蓝字入库或者冲减的蓝字入库的 直接生成的应付
		DataSet dataSetApBillFromBule = getApDataSetByIm(dataSetIm, true);
		// Each call pairs one inbound or return set with the AR/AP bills raised directly from it.
		// isBule picks the id columns and the logistics pre-filter.
		DataSet dataSetApBillFromVirBule = getApDataSetByIm(dataSetImVir, true);
		// Direct AR/AP bills of the order-linked returns. They feed process_5.
		DataSet dataSetApBillFromRed = getApDataSetByIm(dataSetReturn_linkOrder, false);
		// Direct AR/AP bills of the order-linked gift returns. They feed process_13.
		DataSet dataSetApBillFromVirRed = getApDataSetByIm(dataSetReturnVir_linkOrder, false);
		// Direct AR/AP bills of returns linked to blue inbound bills. They feed process_4.
		DataSet dataSetApBillFromBlueAndRed = getApDataSetByIm(dataSetReturn, false);
		// Direct AR/AP bills of gift returns of blue inbound bills. They feed process_15.
		DataSet dataSetApBillFromVirBlueAndRed = getApDataSetByIm(dataSetReturnVir, false);

		// 有部分是合同下发的到应收/应付单
		QFilter conmPushApBillCondtionFilter;
		// The purchase subclass links AR/AP bills through detailentry.e_sourcebillid and
		// e_sourcebillentryid against string-typed id_char and entryid_char. Every other subclass
		// uses entry.e_srcid and e_srcentryid against the numeric ids.
		if (this instanceof PurExecuteDetailedRptQuery) {
			conmPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetConm,
					new String[] { "id_char", "entryid_char" },
					new String[] { "detailentry.e_sourcebillid", "detailentry.e_sourcebillentryid" }, true,
					(dataSetSrc) -> dataSetSrc);
		} else {
			conmPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetConm,
					new String[] { "id", "entryid" }, new String[] { "entry.e_srcid", "entry.e_srcentryid" }, true,
					(dataSetSrc) -> dataSetSrc);
		}

		// Only AR/AP bills whose sourcebilltype is the contract entity and that are not written
		// off. They feed process_7.
		DataSet dataSetApBillFromConm = QueryServiceHelper.queryDataSet(this.getClass().getName(), getArApEntity(),
				getArapSelectField(),
				new QFilter[] { conmPushApBillCondtionFilter, billstatus, iswrittenoff, busSourceConmFilter }, null);

		// 蓝字业务单据生成的应收/应付单
		DataSet dataSetApBillFromBuleBus = getApDataSetByBus(dataSetApBusFromBule);
		// AR/AP bills raised from business bills that came from blue inbound rows, and from gift
		// inbound rows, in that order.
		DataSet dataSetApBillFromVirBuleBus = getApDataSetByBus(dataSetApBusFromVirBule);

		// 包含蓝字业务单据和 红字业务单据生成应收/应付单
		DataSet dataSetApBillFromBuleRedBus = getApDataSetByBus(dataSetApBusFromBuleAndRed);
		// AR/AP bills downstream of the business bills from returns linked to blue inbound bills.
		// They feed process_3 and process_16.
		DataSet dataSetApBillFromVirBuleRedBus = getApDataSetByBus(dataSetApBusFromVirBuleAndRed);

		// 仅由红字业务单据生成的应收/应付单
		DataSet dataSetApBillFromRedBus = getApDataSetByBus(dataSetApBusFromRed);
		// AR/AP bills downstream of the business bills from order-linked returns. They feed
		// process_6 and process_14.
		DataSet dataSetApBillFromVirRedBus = getApDataSetByBus(dataSetApBusFromVirRed);

		// 合同下发的业务单据生成的应收/应付单
		DataSet dataSetApBillFromConmBus = getApDataSetByBus(dataSetApBusFromConm);
		// 订单下发的业务单据生成的应收/应付单
		DataSet dataSetApBillFromConOrderBus = getApDataSetByBus(dataSetApBusFromOrder);

		// 来源不是入库、合同和业务单据的应收/应付单 按订单关联
		QFilter apSourceExcludeFilter = new QFilter("sourcebilltype", "not in",
				Arrays.asList(getImEntity(), getConmEntity(), getBusEntity()));
		// Same subclass switch as the contract AR/AP link. Here the order is matched through
		// detailentry.corebillid or entry.corebillid.
		QFilter orderPushApBillCondtionFilter;
		// Purchase AR/AP bills carry the core order reference in detailentry. Other subclasses
		// carry it in entry.
		if (this instanceof PurExecuteDetailedRptQuery) {
			orderPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetPm,
					new String[] { "orderid", "orderentryid" },
					new String[] { "detailentry.corebillid", "detailentry.corebillentryid" }, true,
					(dataSetSrc) -> dataSetSrc);
		} else {
			orderPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetPm,
					new String[] { "orderid", "orderentryid" }, new String[] { "entry.corebillid", "entry.corebillentryid" },
					true, (dataSetSrc) -> dataSetSrc);
		}
		// The excluded source types are inbound, contract and business bill. This keeps these
		// AR/AP rows apart from those already reached through those stages; they feed process_10.
		DataSet dataSetApBillFromOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), getArApEntity(),
				getArapSelectField(),
				new QFilter[] { orderPushApBillCondtionFilter, billstatus, iswrittenoff, apSourceExcludeFilter }, null);

		// ---------------功能分界线开始-----------------
		DataSet process_A_B_bC_Common = dataSetConm
				.leftJoin(dataSetPm).on("conmjoinorder", "orderjoinconm").select(dataSetConm.getRowMeta()
						.getFieldNames(), dataSetPm.getRowMeta().getFieldNames())
				.finish();
		// This must stay above the reassignment of process_A_B_bC_Common below. It reads
		// process_A_B_bC_Common while that still holds only contract and order columns, and then
		// joins every inbound row, where the reassignment joins only the logisticsBill_False subset.
		DataSet process_A_B_bC_All_Common = process_A_B_bC_Common
				.leftJoin(dataSetIm).on("orderjoinim", "imjoinorder").select(process_A_B_bC_Common.getRowMeta()
						.getFieldNames(), dataSetIm.getRowMeta().getFieldNames())
				.finish();
		// Reassigned to the logisticsBill_False subset of inbound rows. Paths 1 and 2 use this
		// subset, while process_A_B_bC_All_Common keeps every inbound row.
		process_A_B_bC_Common = process_A_B_bC_Common.leftJoin(
				ConnDeailRptFunctionHelper.logisticsBill_False(dataSetIm, "")).on("orderjoinim", "imjoinorder")
				.select(process_A_B_bC_Common.getRowMeta().getFieldNames(), dataSetIm.getRowMeta().getFieldNames())
				.finish();
		// 入库经业务单据关联
		DataSet process_1 = process_A_B_bC_Common
				.leftJoin(dataSetApBusFromBule).on("imjoinbus", "busjoinsrc").select(process_A_B_bC_Common.getRowMeta()
						.getFieldNames(), dataSetApBusFromBule.getRowMeta().getFieldNames())
				.finish();
		// Second hop of path 1: a business bill's busjoinarap meets an AR/AP bill's arapjoinsrc.
		// The same key pair is used for every business-bill-to-AR/AP hop.
		process_1 = process_1
				.leftJoin(dataSetApBillFromBuleBus).on("busjoinarap", "arapjoinsrc").select(process_1.getRowMeta()
						.getFieldNames(), dataSetApBillFromBuleBus.getRowMeta().getFieldNames())
				.finish();
		// 入库直接关联
		DataSet process_2 = process_A_B_bC_Common
				.leftJoin(dataSetApBillFromBule).on("imjoinarap", "arapjoinsrc").select(process_A_B_bC_Common.getRowMeta()
						.getFieldNames(), dataSetApBillFromBule.getRowMeta().getFieldNames())
				.finish();
		// 蓝字入库和红冲 关联业务单据和应收/应付单
		DataSet process_3 = process_A_B_bC_All_Common
				.leftJoin(ConnDeailRptFunctionHelper.logisticsRedBill_False(dataSetReturn, ""))
				.on("imjoinreturn", "returnjoinim").select(process_A_B_bC_All_Common.getRowMeta().getFieldNames(),
						dataSetReturn.getRowMeta().getFieldNames())
				.finish();
		// Path 3 continues from each return to the business bills whose source is that return.
		process_3 = process_3
				.leftJoin(dataSetApBusFromBuleAndRed).on("returnjoinbus", "busjoinsrc").select(process_3.getRowMeta()
						.getFieldNames(), dataSetApBusFromBuleAndRed.getRowMeta().getFieldNames())
				.finish();
		// Completes path 3 with the AR/AP bills of those business bills, so a row can carry
		// contract, order, inbound, return, business and AR/AP columns together.
		process_3 = process_3
				.leftJoin(dataSetApBillFromBuleRedBus).on("busjoinarap", "arapjoinsrc").select(process_3.getRowMeta()
						.getFieldNames(), dataSetApBillFromBuleRedBus.getRowMeta().getFieldNames())
				.finish();
		// 蓝字入库和红冲 直接关联应收/应付单
		DataSet process_4 = process_A_B_bC_All_Common
				.leftJoin(ConnDeailRptFunctionHelper.logisticsRedBill_False(dataSetReturn, ""))
				.on("imjoinreturn", "returnjoinim").select(process_A_B_bC_All_Common.getRowMeta().getFieldNames(),
						dataSetReturn.getRowMeta().getFieldNames())
				.finish();
		// Path 4 shares path 3's first join but attaches AR/AP bills raised straight from the
		// return through returnjoinarap.
		process_4 = process_4
				.leftJoin(dataSetApBillFromBlueAndRed).on("returnjoinarap", "arapjoinsrc").select(process_4.getRowMeta()
						.getFieldNames(), dataSetApBillFromBlueAndRed.getRowMeta().getFieldNames())
				.finish();

		// 只查询红字
		DataSet process_A_B_rC_Common = dataSetConm
				.leftJoin(dataSetPm).on("conmjoinorder", "orderjoinconm").select(dataSetConm.getRowMeta()
						.getFieldNames(), dataSetPm.getRowMeta().getFieldNames())
				.finish();
		// Order-linked returns attach through orderjoinreturn, with no inbound columns. Paths 5
		// and 6 are therefore padded with getInvFields later.
		process_A_B_rC_Common = process_A_B_rC_Common
				.leftJoin(ConnDeailRptFunctionHelper.logisticsRedBill_False(dataSetReturn_linkOrder, ""))
				.on("orderjoinreturn", "returnjoinorder")
				.select(process_A_B_rC_Common.getRowMeta().getFieldNames(),
						dataSetReturn_linkOrder.getRowMeta().getFieldNames())
				.finish();
		// 红字退货直接关联应收/应付单
		DataSet process_5 = process_A_B_rC_Common
				.leftJoin(dataSetApBillFromRed).on("returnjoinarap", "arapjoinsrc").select(process_A_B_rC_Common.getRowMeta()
						.getFieldNames(), dataSetApBillFromRed.getRowMeta().getFieldNames())
				.finish();
		// Path 6 goes from an order-linked return to its business bills.
		DataSet process_6 = process_A_B_rC_Common
				.leftJoin(dataSetApBusFromRed).on("returnjoinbus", "busjoinsrc").select(process_A_B_rC_Common.getRowMeta()
						.getFieldNames(), dataSetApBusFromRed.getRowMeta().getFieldNames())
				.finish();
		// Then from those business bills to their AR/AP bills.
		process_6 = process_6
				.leftJoin(dataSetApBillFromRedBus).on("busjoinarap", "arapjoinsrc").select(process_6.getRowMeta()
						.getFieldNames(), dataSetApBillFromRedBus.getRowMeta().getFieldNames())
				.finish();
		// 合同直接对应应付
		DataSet process_7 = dataSetConm
				.leftJoin(dataSetApBillFromConm).on("conmjoinarap", "arapjoinsrc").select(dataSetConm.getRowMeta().getFieldNames(),
						dataSetApBillFromConm.getRowMeta().getFieldNames())
				.finish();
		// 合同直接对应业务单据应付单
		DataSet process_8 = dataSetConm
				.leftJoin(dataSetApBusFromConm).on("conmjoinbus", "busjoinsrc").select(dataSetConm.getRowMeta().getFieldNames(),
						dataSetApBusFromConm.getRowMeta().getFieldNames())
				.finish();
		// Path 8 adds the AR/AP bills raised from business bills that the contract issued
		// directly.
		process_8 = process_8.leftJoin(dataSetApBillFromConmBus).on("busjoinarap", "arapjoinsrc")
				.select(process_8.getRowMeta().getFieldNames(), dataSetApBillFromConmBus.getRowMeta().getFieldNames())
				.finish();

		// 订单下发的业务单据和应付单
		DataSet process_A_B_Common = dataSetConm
				.leftJoin(dataSetPm).on("conmjoinorder", "orderjoinconm").select(dataSetConm.getRowMeta()
						.getFieldNames(), dataSetPm.getRowMeta().getFieldNames())
				.finish();
		// Business bills reached through the order join on buscorejoinorder, the core-order key,
		// rather than busjoinsrc.
		DataSet process_9 = process_A_B_Common
				.leftJoin(dataSetApBusFromOrder).on("orderjoinbus", "buscorejoinorder")
				.select(process_A_B_Common.getRowMeta().getFieldNames(), dataSetApBusFromOrder.getRowMeta().getFieldNames())
				.finish();
		// Completes path 9 with the AR/AP bills of those order-derived business bills.
		process_9 = process_9
				.leftJoin(dataSetApBillFromConOrderBus).on("busjoinarap", "arapjoinsrc")
				.select(process_9.getRowMeta().getFieldNames(),
						dataSetApBillFromConOrderBus.getRowMeta().getFieldNames())
				.finish();
		// Path 10: AR/AP bills linked to the order directly through orderjoinap and
		// arapcorejoinorder.
		DataSet process_10 = process_A_B_Common
				.leftJoin(dataSetApBillFromOrder).on("orderjoinap", "arapcorejoinorder")
				.select(process_A_B_Common.getRowMeta().getFieldNames(), dataSetApBillFromOrder.getRowMeta().getFieldNames())
				.finish();

		// ---------------入库和退货赠品------------------
		DataSet process_A_B_bC_vbc_Common = dataSetConm
				.leftJoin(dataSetPm).on("conmjoinorder", "orderjoinconm").select(dataSetConm.getRowMeta()
						.getFieldNames(), dataSetPm.getRowMeta().getFieldNames())
				.finish();
		// Only getInvFields plus impartner are taken from the logisticsBill_True inbound rows. The
		// next join keys on imkey and impartner, so getInvFields must include imkey.
		List<String> imSelect = new ArrayList<>();
		imSelect.addAll(getInvFields());
		imSelect.add(IMPARTNER);
		// The logisticsBill_True subset complements the logisticsBill_False subset used by paths 1
		// and 2.
		process_A_B_bC_vbc_Common = process_A_B_bC_vbc_Common.leftJoin(
				ConnDeailRptFunctionHelper.logisticsBill_True(dataSetIm, "")).on("orderjoinim", "imjoinorder")
				.select(process_A_B_bC_vbc_Common.getRowMeta().getFieldNames(), imSelect.toArray(new String[0]))
				.finish();
		// 有赠品的入库
		process_A_B_bC_vbc_Common = process_A_B_bC_vbc_Common
				.leftJoin(dataSetImVir).on("imkey", "virjoinim").on(IMPARTNER, VIRIMPARTNER)
				.select(process_A_B_bC_vbc_Common.getRowMeta().getFieldNames(),
						dataSetImVir.getRowMeta().getFieldNames())
				.finish();
		// 和入库单下发的业务单据
		DataSet process_11 = process_A_B_bC_vbc_Common
				.leftJoin(dataSetApBusFromVirBule).on("imjoinbus", "busjoinsrc")
				.select(process_A_B_bC_vbc_Common.getRowMeta().getFieldNames(),
						dataSetApBusFromVirBule.getRowMeta().getFieldNames())
				.finish();
		// Path 11 links the gift inbound rows' business bills to their AR/AP bills.
		process_11 = process_11.leftJoin(dataSetApBillFromVirBuleBus).on("busjoinarap", "arapjoinsrc")
				.select(process_11.getRowMeta().getFieldNames(), dataSetApBillFromVirBuleBus.getRowMeta().getFieldNames())
				.finish();
		// 直接应付单
		DataSet process_12 = process_A_B_bC_vbc_Common
				.leftJoin(dataSetApBillFromVirBule).on("imjoinarap", "arapjoinsrc")
				.select(process_A_B_bC_vbc_Common.getRowMeta().getFieldNames(),
						dataSetApBillFromVirBule.getRowMeta().getFieldNames())
				.finish();

		// ---订单下发纯赠品退货单业务单据和应付单-----
		DataSet process_A_B_rC_vrC_Common = dataSetConm
				.leftJoin(dataSetPm).on("conmjoinorder", "orderjoinconm").select(dataSetConm.getRowMeta()
						.getFieldNames(), dataSetPm.getRowMeta().getFieldNames())
				.finish();
		// Mirrors imSelect for returns. returnkey must be among getReturnFields, because the
		// gift-return joins use it next to returnpartner.
		List<String> returnSelect = new ArrayList<>();
		returnSelect.addAll(getReturnFields());
		returnSelect.add(RETURNPARTNER);
		// Order-linked returns from the logisticsRedBill_True subset, the counterpart of the
		// _False subset used by paths 5 and 6.
		process_A_B_rC_vrC_Common = process_A_B_rC_vrC_Common.leftJoin(
				ConnDeailRptFunctionHelper.logisticsRedBill_True(dataSetReturn_linkOrder, ""))
				.on("orderjoinreturn", "returnjoinorder").select(process_A_B_rC_vrC_Common.getRowMeta().getFieldNames(),
						returnSelect.toArray(new String[0]))
				.finish();
		// A gift return row attaches only when both returnkey and the partner match.
		process_A_B_rC_vrC_Common = process_A_B_rC_vrC_Common
				.leftJoin(dataSetReturnVir_linkOrder).on("returnkey", "returnvirjoinim")
				.on(RETURNPARTNER, VIRRETURNPARTNER)
				.select(process_A_B_rC_vrC_Common.getRowMeta().getFieldNames(),
						dataSetReturnVir_linkOrder.getRowMeta().getFieldNames())
				.finish();
		// 找到生成的应付单
		DataSet process_13 = process_A_B_rC_vrC_Common
				.leftJoin(dataSetApBillFromVirRed).on("returnjoinarap", "arapjoinsrc")
				.select(process_A_B_rC_vrC_Common.getRowMeta().getFieldNames(),
						dataSetApBillFromVirRed.getRowMeta().getFieldNames())
				.finish();
		// Path 14 goes from the order-linked gift returns to their business bills.
		DataSet process_14 = process_A_B_rC_vrC_Common
				.leftJoin(dataSetApBusFromVirRed).on("returnjoinbus", "busjoinsrc")
				.select(process_A_B_rC_vrC_Common.getRowMeta().getFieldNames(),
						dataSetApBusFromVirRed.getRowMeta().getFieldNames())
				.finish();
		// Then to the AR/AP bills of those business bills.
		process_14 = process_14
				.leftJoin(dataSetApBillFromVirRedBus).on("busjoinarap", "arapjoinsrc")
				.select(process_14.getRowMeta().getFieldNames(), dataSetApBillFromVirRedBus.getRowMeta().getFieldNames())
				.finish();

		// ---蓝字入库,并且有赠品的退货单 业务单据和应付单bC_rc_vrC-----
		DataSet process_A_B_bC_rc_vrC_Common = process_A_B_bC_All_Common.leftJoin(
				ConnDeailRptFunctionHelper.logisticsRedBill_True(dataSetReturn, "")).on("imjoinreturn", "returnjoinim")
				.select(process_A_B_bC_All_Common.getRowMeta().getFieldNames(), returnSelect.toArray(new String[0]))
				.finish();
		// Uses the gift returns of blue inbound bills. These rows already hold inbound and return
		// columns, so paths 15 and 16 need no padding.
		process_A_B_bC_rc_vrC_Common = process_A_B_bC_rc_vrC_Common
				.leftJoin(dataSetReturnVir).on("returnkey", "returnvirjoinim").on(RETURNPARTNER, VIRRETURNPARTNER)
				.select(process_A_B_bC_rc_vrC_Common.getRowMeta().getFieldNames(),
						dataSetReturnVir.getRowMeta().getFieldNames())
				.finish();
		// 得到的退货单(有赠品) 找到生成的应付单
		DataSet process_15 = process_A_B_bC_rc_vrC_Common
				.leftJoin(dataSetApBillFromVirBlueAndRed).on("returnjoinarap", "arapjoinsrc")
				.select(process_A_B_bC_rc_vrC_Common.getRowMeta().getFieldNames(),
						dataSetApBillFromVirBlueAndRed.getRowMeta().getFieldNames())
				.finish();
		// Path 16 goes from blue-linked gift returns to their business bills.
		DataSet process_16 = process_A_B_bC_rc_vrC_Common
				.leftJoin(dataSetApBusFromVirBuleAndRed).on("returnjoinbus", "busjoinsrc")
				.select(process_A_B_bC_rc_vrC_Common.getRowMeta().getFieldNames(),
						dataSetApBusFromVirBuleAndRed.getRowMeta().getFieldNames())
				.finish();
		// Then to the AR/AP bills of those business bills.
		process_16 = process_16
				.leftJoin(dataSetApBillFromVirBuleRedBus).on("busjoinarap", "arapjoinsrc")
				.select(process_16.getRowMeta().getFieldNames(), dataSetApBillFromVirBuleRedBus.getRowMeta().getFieldNames())
				.finish();

		// 补齐缺少的字段后统一字段顺序
		process_1 = addLackFields(process_1, getReturnFields());
		// Each path is padded only with the column groups it lacks, then projected by selectAll to
		// getAllfields, so all sixteen share one column order before the union.
		process_1 = selectAll(process_1);
		process_2 = addLackFields(process_2, getReturnFields());
		process_2 = selectAll(process_2);
		// Paths 3 and 4 already hold the inbound and return columns, so they only need projecting.
		process_3 = selectAll(process_3);
		process_4 = selectAll(process_4);
		// Returns reached through the order carry no inbound columns, so those columns are padded
		// with nulls.
		process_5 = addLackFields(process_5, getInvFields());
		process_5 = selectAll(process_5);
		process_6 = addLackFields(process_6, getInvFields());
		process_6 = selectAll(process_6);
		// The contract-direct paths lack order, inbound and return columns. Each addLackFields
		// call adds one group of four.
		process_7 = addLackFields(process_7, getOrderFields());
		process_7 = addLackFields(process_7, getInvFields());
		process_7 = addLackFields(process_7, getReturnFields());
		process_7 = selectAll(process_7);
		process_8 = addLackFields(process_8, getOrderFields());
		process_8 = addLackFields(process_8, getInvFields());
		process_8 = addLackFields(process_8, getReturnFields());
		process_8 = selectAll(process_8);
		// Order-derived paths have order columns but no inbound or return columns.
		process_9 = addLackFields(process_9, getInvFields());
		process_9 = addLackFields(process_9, getReturnFields());
		process_9 = selectAll(process_9);
		process_10 = addLackFields(process_10, getInvFields());
		process_10 = addLackFields(process_10, getReturnFields());
		process_10 = selectAll(process_10);

		// Gift inbound paths lack return columns.
		process_11 = addLackFields(process_11, getReturnFields());
		process_11 = selectAll(process_11);
		process_12 = addLackFields(process_12, getReturnFields());
		process_12 = selectAll(process_12);
		// Order-linked gift return paths lack inbound columns.
		process_13 = addLackFields(process_13, getInvFields());
		process_13 = selectAll(process_13);
		process_14 = addLackFields(process_14, getInvFields());
		process_14 = selectAll(process_14);
		// Paths 15 and 16 come from process_A_B_bC_All_Common plus returnSelect, so every group is
		// present.
		process_15 = selectAll(process_15);
		process_16 = selectAll(process_16);
		// 累积
		DataSet totalDataSet = process_1.union(new DataSet[] { process_2, process_3, process_4, process_5, process_6,
				process_7, process_8, process_9, process_10, process_11, process_12, process_13, process_14, process_15,
				process_16 });
		// Every path left-joins from the contract rows, so a contract line with nothing downstream
		// appears once per path as contract columns followed by nulls. For example, sixteen
		// identical rows collapse to one here.
		totalDataSet = totalDataSet.distinct();
		// Sorts by conmkey so that the merge step below sees each group's rows in conmkey order.
		totalDataSet = totalDataSet.orderBy(new String[] { "conmkey" });
		// The conmkey ordering is set just before grouping so that MergeProcessFunction receives
		// each groupkey group in conmkey order; keep the two steps together. Merging happens
		// before the ConmExecuteCalcFunction calculation below, so executed quantities and amounts
		// are computed on merged rows.
		totalDataSet = totalDataSet.groupBy(new String[] { "groupkey" }).reduceGroup(
				new MergeProcessFunction(totalDataSet.getRowMeta(), "conmkey",
						new String[] { "orderkey", "imkey", "returnkey", "arapkey" }));

		// Loads every currency, because the filter 1=1 matches all rows, with its price and amount
		// precision, keyed by id. ConmExecuteCalcFunction receives the map with the subclass's
		// quantity and amount field lists.
		Map<Object, DynamicObject> currencyMap = BusinessDataServiceHelper.loadFromCache(
				"bd_currency", "id, priceprecision, amtprecision", new QFilter[] { QFilter.of("1=1") });

		// Runs row by row after the merge, so each merged row gets its executed figures computed
		// once.
		totalDataSet = totalDataSet
				.map(new ConmExecuteCalcFunction(totalDataSet.getRowMeta(), this.calcQtyFields(),
						this.calcAmountFields(), null, null, currencyMap));
		// 排序
		totalDataSet = totalDataSet.orderBy(getSortFields());

		// The final order comes from getSortFields, replacing the conmkey order used for merging.
		return totalDataSet;
	}

	/**
	 * Projects to getAllfields, dropping helper columns such as join keys and impartner unless a
	 * subclass lists them.
	 */
	private DataSet selectAll(DataSet dataSet) {
		return dataSet.select(getAllfields());
	}

	/**
	 * Adds one typed null column per entry of getAddFieldType, taking the name at the same index.
	 * addfields must have at least four names, the first two string and the next two decimal;
	 * names past the fourth are not added. For example, getOrderFields adds orderkey and
	 * orderbillno as String and orderbaseqty and orderamount as BigDecimal.
	 */
	private DataSet addLackFields(DataSet dataSet, List<String> addfields) {
		for (int i = 0; i < getAddFieldType().size(); i++) {
			// Typed casts give the padded columns the same types as the real columns in other
			// paths, so the later union lines up.
			if (DataType.StringType.equals(getAddFieldType().get(i))) {
				dataSet = dataSet.addField("cast(null as String)", addfields.get(i));
			}
			if (DataType.BigDecimalType.equals(getAddFieldType().get(i))) {
				dataSet = dataSet.addField("cast(null as BigDecimal)", addfields.get(i));
			}
		}
		return dataSet;
	}

	/**
	 * getPartnerField sits in the middle of this list, so the partner column must exist in every
	 * path.
	 */
	private List<String> getMainFields() {
		return Arrays.asList("conmkey", "groupkey", "id", "billno", "billname", "org", getPartnerField(), "type",
				"billstatus", "biztime", "operator", "settlecurrency", "totalamount", "totaltaxamount", "totalallamount",
				"material", "materialname", "model", "baseunit", "unit", "qty", "baseqty", "price", "priceandtax",
				"amount", "numerator", "denominator", "exchangetype", "exchangerate");
	}

	// 订单字段
	private List<String> getOrderFields() {
		// Four names, matching the four types in getAddFieldType, so addLackFields can pad this
		// group exactly.
		return Arrays.asList("orderkey", "orderbillno", "orderbaseqty", "orderamount");
	}

	/**
	 * Positional types used by addLackFields: index 0 and 1 are String, index 2 and 3 are
	 * BigDecimal.
	 */
	private List<DataType> getAddFieldType() {
		return Arrays.asList(DataType.StringType, DataType.StringType, DataType.BigDecimalType, DataType.BigDecimalType);
	}

	/**
	 * Column order for every path: main, order, inbound, return, then AR/AP. selectAll and the
	 * union depend on it.
	 */
	private String[] getAllfields() {
		List<String> allFields = new ArrayList<>();
		allFields.addAll(getMainFields());
		allFields.addAll(getOrderFields());
		allFields.addAll(getInvFields());
		allFields.addAll(getReturnFields());
		allFields.addAll(getArApFields());

		return allFields.toArray(new String[0]);
	}

	/**
	 * Returns the business bills raised from an inbound or return dataset. isBule picks the id
	 * columns and the logistics pre-filter applied to the source rows before the condition is
	 * built.
	 */
	private DataSet getBusDataSetByIm(DataSet dataSetIm, boolean isBule) {
		QFilter billstatus = new QFilter("billstatus", "=", "C");
		QFilter imPushBusBillCondtionFilter;
		if (isBule) {
			imPushBusBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
					new String[] { "imid", "imentryid" }, new String[] { "entry.e_srcbillid", "entry.e_srcentryid" },
					true, (dataSetSrc) -> ConnDeailRptFunctionHelper.logisticsBill_False(dataSetSrc, ""));
		} else {
			// Return rows link on returnid and returnentryid and are first narrowed by
			// logisticsRedBill_False.
			imPushBusBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
					new String[] { "returnid", "returnentryid" }, new String[] { "entry.e_srcbillid", "entry.e_srcentryid" },
					true, (dataSetSrc) -> ConnDeailRptFunctionHelper.logisticsRedBill_False(dataSetSrc, ""));
		}

		// Returns are queried from getImEntity() too, so a single source-type filter covers both
		// blue and red sources.
		QFilter busSourceFilter = new QFilter("sourcebilltype", "=", getImEntity());

		return QueryServiceHelper.queryDataSet(this.getClass().getName(), getBusEntity(),
				getBusSelectField(),
				new QFilter[] { imPushBusBillCondtionFilter, billstatus, busSourceFilter }, null);
	}

	/**
	 * Returns the AR/AP bills raised directly from an inbound or return dataset. The subclass test
	 * chooses the link fields, and isBule chooses the id columns and pre-filter.
	 */
	private DataSet getApDataSetByIm(DataSet dataSetIm, boolean isBule) {
		QFilter billstatus = new QFilter("billstatus", "=", "C");
		QFilter busSourceFilter = new QFilter("sourcebilltype", "=", getImEntity());
		QFilter iswrittenoff = new QFilter("iswrittenoff", "=", '0');
		iswrittenoff = iswrittenoff.and(new QFilter("hadwrittenoff", "=", '0'));

		QFilter imPushApBillCondtionFilter;
		// Purchase AR/AP bills match string id_char columns against detailentry source fields.
		// Each branch still applies the blue or red logistics pre-filter.
		if (this instanceof PurExecuteDetailedRptQuery) {
			if (isBule) {
				imPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
						new String[] { "imid_char", "imentryid_char" },
						new String[] { "detailentry.e_sourcebillid", "detailentry.e_sourcebillentryid" }, true, (dataSetSrc) -> ConnDeailRptFunctionHelper
								.logisticsBill_False(dataSetSrc, ""));
			} else {
				imPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
						new String[] { "returnid_char", "returnentryid_char" },
						new String[] { "detailentry.e_sourcebillid", "detailentry.e_sourcebillentryid" }, true, (dataSetSrc) -> ConnDeailRptFunctionHelper
								.logisticsRedBill_False(dataSetSrc, ""));
			}

		} else if (isBule) {
			// Non-purchase blue inbound rows match imid and imentryid against entry.e_srcid and
			// e_srcentryid.
			imPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
					new String[] { "imid", "imentryid" }, new String[] { "entry.e_srcid", "entry.e_srcentryid" },
					true, (dataSetSrc) -> ConnDeailRptFunctionHelper.logisticsBill_False(dataSetSrc, ""));
		} else {
			imPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
					new String[] { "returnid", "returnentryid" }, new String[] { "entry.e_srcid", "entry.e_srcentryid" },
					true, (dataSetSrc) -> ConnDeailRptFunctionHelper.logisticsRedBill_False(dataSetSrc, ""));
		}

		// Besides the link, a bill must have billstatus "C", not be written off and have the
		// inbound entity as its source type.
		return QueryServiceHelper.queryDataSet(this.getClass().getName(), getArApEntity(),
				getArapSelectField(),
				new QFilter[] { imPushApBillCondtionFilter, billstatus, iswrittenoff, busSourceFilter }, null);
	}

	/**
	 * Fetches virtual (gift) inbound or return lines that hang off the given bills. They are
	 * matched by partner field plus srcbillid and srcbillentryid, so the partner must match as
	 * well as the line.
	 */
	private DataSet getVirtualDataSetByIm(DataSet dataSetIm, boolean isBule) {
		QFilter billstatus = new QFilter("billstatus", "=", "C");
		QFilter isVirtualBill = new QFilter("isvirtualbill", "=", true);
		QFilter ischargeoff = new QFilter("ischargeoff", "=", '0');
		ischargeoff = ischargeoff.and(new QFilter("ischargeoffed", "=", '0'));

		QFilter imPushVir4ImCondtionFilter;
		if (isBule) {
			// Before the condition is built, source rows are narrowed by logisticsBill_True and by
			// impartner being non-null and not 0. Rows without a partner therefore yield no gift
			// lines.
			imPushVir4ImCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
					new String[] { IMPARTNER, "imid", "imentryid" },
					new String[] { getPartnerField(), "billentry.srcbillid", "billentry.srcbillentryid" }, true,
					(dataSetSrc) -> ConnDeailRptFunctionHelper.logisticsBill_True(dataSetSrc,
							new StringBuilder(IMPARTNER).append(" is not null and ").append(IMPARTNER).append("!= 0").toString()));
		} else {
			// The same partner pre-filter on returnpartner, applied after logisticsRedBill_True.
			imPushVir4ImCondtionFilter = PushConditionRptHelper.pushConditon(dataSetIm,
					new String[] { RETURNPARTNER, "returnid", "returnentryid" },
					new String[] { getPartnerField(), "billentry.srcbillid", "billentry.srcbillentryid" }, true,
					(dataSetSrc) -> ConnDeailRptFunctionHelper.logisticsRedBill_True(dataSetSrc,
							new StringBuilder(RETURNPARTNER).append(" is not null and ").append(RETURNPARTNER).append(" != 0").toString()));
		}

		// Blue sources use the virtual inbound select clause; red sources use the virtual return
		// clause on the same entity.
		if (isBule) {
			return QueryServiceHelper.queryDataSet(this.getClass().getName(), getImEntity(),
					getImSelectField(true),
					new QFilter[] { imPushVir4ImCondtionFilter, billstatus, ischargeoff, isVirtualBill }, null);
		} else {
			return QueryServiceHelper.queryDataSet(this.getClass().getName(), getImEntity(),
					getReturnSelectField(true),
					new QFilter[] { imPushVir4ImCondtionFilter, billstatus, ischargeoff, isVirtualBill }, null);
		}

	}

	/**
	 * Returns the AR/AP bills whose source type is the business bill entity and that link to the
	 * given business bills. This is the second hop of every business-bill path.
	 */
	private DataSet getApDataSetByBus(DataSet dataSetBus) {
		QFilter billstatus = new QFilter("billstatus", "=", "C");
		QFilter busSourceBusFilter = new QFilter("sourcebilltype", "=", getBusEntity());
		QFilter iswrittenoff = new QFilter("iswrittenoff", "=", '0');
		iswrittenoff = iswrittenoff.and(new QFilter("hadwrittenoff", "=", '0'));
		QFilter buleBusPushApBillCondtionFilter;

		// Purchase bills link detailentry source fields to busid_char and busentryid_char. Others
		// link entry.e_srcid and e_srcentryid to busid and busentryid.
		if (this instanceof PurExecuteDetailedRptQuery) {
			buleBusPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetBus,
					new String[] { "busid_char", "busentryid_char" },
					new String[] { "detailentry.e_sourcebillid", "detailentry.e_sourcebillentryid" }, true, (dataSetSrc) -> dataSetSrc);
		} else {
			buleBusPushApBillCondtionFilter = PushConditionRptHelper.pushConditon(dataSetBus,
					new String[] { "busid", "busentryid" },
					new String[] { "entry.e_srcid", "entry.e_srcentryid" }, true, (dataSetSrc) -> dataSetSrc);
		}
		// Same status and write-off filters as the other AR/AP queries, so every AR/AP stage
		// applies one rule.
		return QueryServiceHelper.queryDataSet(this.getClass().getName(), getArApEntity(),
				getArapSelectField(),
				new QFilter[] { buleBusPushApBillCondtionFilter, billstatus, iswrittenoff, busSourceBusFilter }, null);
	}

}
