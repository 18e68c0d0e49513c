/*
 * Builds a contract execution report by reading contract entry rows, finding the order rows pushed
 * from them, and adding summed order quantities and amounts to each contract row. `query` runs the
 * whole pipeline. It loads contract rows, adds unit conversion values, and fetches matching
 * audited non-virtual orders. It then computes amounts per order row, joins the orders back to the
 * contracts, and computes execution columns. Last, it groups by the order-side join key and
 * left-joins the totals onto the contract rows. Subclasses choose the entities and field lists.
 * The four calc arrays must line up because `getOrderSumFields` concatenates them.
 */
package kd.scmc.conm.report;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.conm.report.functions.ConmAmountCalcFunction;
import kd.scmc.conm.report.functions.ConmExecuteCalcFunction;
import kd.scmc.conm.report.helper.PurContractRptHelper;
import kd.scmc.conm.report.helper.PushConditionRptHelper;

public abstract class AbstractConmRptQuery extends AbstractReportListDataPlugin {

	private final static Log log = LogFactory.getLog(AbstractConmRptQuery.class);

    protected abstract String getConmEntity();

    protected abstract String getConmSelectField();

    protected abstract String getConmSelectWbField();

    protected abstract String getOrderEntity();

    protected abstract String getOrderSelectField();

    protected abstract String getOrderSelectWbField();

    protected abstract String getShowField();

    protected abstract String[] calcQtyFields();

    protected abstract String[] calcOriginQtyFields();

    protected abstract String[] calcAmountFields();

    protected abstract String[] calcCurAmountFields();

    @Override
	public DataSet query(ReportQueryParam reportQueryParam, Object o) {
		// The report filter is turned into ORM filters by the helper, and the contract query sorts
		// by business time and bill number, newest first.
		FilterInfo filterInfo = reportQueryParam.getFilter();
		List<QFilter> filters = PurContractRptHelper.getFilters(filterInfo);
		DataSet dataSetConm = QueryServiceHelper.queryDataSet(this.getClass().getName(), this.getConmEntity(),
				new StringBuilder(this.getConmSelectField()).append(",").append(this.getConmSelectWbField()).toString(),
				filters.toArray(new QFilter[filters.size()]), "biztime desc,billno desc");

        /*获取单位换算率*/
        DataSet dataSetUnitImput = dataSetConm.copy().filter("baseqty = 0");
        // Only rows whose base quantity is 0 are passed to the conversion lookup. A left join on
        // both the bill id and the entry id then keeps every contract row and adds numerator and
        // denominator where a conversion was found.
        DataSet muConv = PurContractRptHelper.getMUConv(dataSetUnitImput);
        dataSetConm = dataSetConm.join(muConv, JoinType.LEFT).on("id","id").on("entryId","entryId")
                .select(dataSetConm.getRowMeta().getFieldNames(),
                        new String[]{"numerator", "denominator"}).finish();

		QFilter billstatus = new QFilter("billstatus", "=", "C"); /* 审核 */
		QFilter isVirtualBill = new QFilter("isvirtualbill", "=", Boolean.FALSE);
		// Builds the order filter from the contract id/entryId pairs, matched against the order
		// entry's source contract bill and entry fields. Only orders pushed from the loaded
		// contract entries are read.
		QFilter pushCondtionFilter = PushConditionRptHelper.pushConditon(dataSetConm,
				new String[]{"id", "entryId"},
				new String[]{"billentry.conbillid", "billentry.conbillentryid"}, true, dataSet -> dataSet);
		DataSet dataSetOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), this.getOrderEntity(),
				new StringBuilder(this.getOrderSelectField()).append(",").append(this.getOrderSelectWbField())
						.toString(),
				new QFilter[]{pushCondtionFilter, billstatus, isVirtualBill}, null);
		/*增加本位币*/
		Map<Object, DynamicObject> currencyMap = BusinessDataServiceHelper.loadFromCache(
				"bd_currency", "id, priceprecision, amtprecision",
				new QFilter[]{QFilter.of("1=1")});
		// The amount function gets the order row meta from before any join. It must run on the
		// bare order rows, because the next step changes the row layout.
		dataSetOrder = dataSetOrder.map(new ConmAmountCalcFunction(dataSetOrder.getRowMeta(), calcQtyFields(),
				calcAmountFields(), calcCurAmountFields(), currencyMap));
		// Left join on the shared key, so contract entries without orders still appear, with empty
		// order columns.
		dataSetOrder = dataSetConm.join(dataSetOrder, JoinType.LEFT).on("conmjoinorder", "orderjoinconm")
				.select(dataSetConm.getRowMeta().getFieldNames(), dataSetOrder.getRowMeta().getFieldNames()).finish();
		/*增加执行列*/
		dataSetOrder = dataSetOrder.map(
				new ConmExecuteCalcFunction(dataSetOrder.getRowMeta(), calcOriginQtyFields(),
						calcCurAmountFields(), calcQtyFields(),
						calcAmountFields(), currencyMap));

		// Totals per contract-to-order key, so several orders against one contract entry collapse
		// into a single row before the final join.
		GroupbyDataSet dataSetGroupOrder = dataSetOrder.groupBy(new String[]{"orderjoinconm"});
		for (String sumField : this.getOrderSumFields()) {
			dataSetGroupOrder = dataSetGroupOrder.sum(sumField);
		}
		DataSet dataSetSumOrder = dataSetGroupOrder.finish();

		// Joins the totals onto the original contract rows, not the per-order rows, so each
		// contract entry appears once. `getShowField` then picks and renames the output columns.
		DataSet dataSet = dataSetConm.join(dataSetSumOrder, JoinType.LEFT).on("conmjoinorder", "orderjoinconm")
				.select(dataSetConm.getRowMeta().getFieldNames(), dataSetSumOrder.getRowMeta().getFieldNames())
				.finish();
		return dataSet.select(this.getShowField());
	}

    /**
     * Contract-level columns shared by subclasses when they build their show-field list.
     */
    protected String[] getConmGrpField() {
        List<String> grpFields = Arrays.asList("id", "entryid", "billno", "billname", "org", "type", "billstatus"
                , "biztime", "operator", "changestatus", "freezestatus", "cancelstatus"
                , "settlecurrency", "totalamount", "totaltaxamount", "totalallamount"
                , "material", "materialname", "model", "unit", "baseunit", "baseqty", "qty"
                , "price", "priceandtax", "amount"
        );
        return grpFields.toArray(new String[0]);
    }

    /**
     * Concatenates qty, origin-qty, amount and cur-amount fields in that order. With four names
     * each, this gives 16 sum fields at offsets 0, 4, 8 and 12. Each calc method is called several
     * times here, so each must return the same array every time.
     */
    private String[] getOrderSumFields() {
        String[] orderSumFields = new String[this.calcQtyFields().length + this.calcOriginQtyFields().length +
                this.calcAmountFields().length + this.calcCurAmountFields().length];
        System.arraycopy(calcQtyFields(), 0, orderSumFields, 0, calcQtyFields().length);
        System.arraycopy(calcOriginQtyFields(), 0, orderSumFields, calcQtyFields().length,
                calcOriginQtyFields().length);
        System.arraycopy(this.calcAmountFields(), 0, orderSumFields,
                calcQtyFields().length + calcOriginQtyFields().length, this.calcAmountFields().length);
        System.arraycopy(this.calcCurAmountFields(), 0, orderSumFields,
                calcQtyFields().length + calcOriginQtyFields().length + this.calcAmountFields().length,
                this.calcCurAmountFields().length);
        return orderSumFields;
    }
}
