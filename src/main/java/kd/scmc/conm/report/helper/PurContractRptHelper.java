/*
 * Builds the query pieces for a purchase-contract report: selector strings and filters for the
 * contract and its related order, inbound, return and payable bills, plus a per-entry
 * unit-conversion dataset. Each selector method returns a comma-joined list of aliased fields.
 * Many aliases hold the bill id and entry id turned to text and concatenated, so rows from
 * different bills can be matched by equal strings. getFilters turns the report's filter panel into
 * contract filters, and getUnitFilters reuses them. getMUConv reads a dataset selected with
 * getMUConvField and returns one numerator/denominator row per input row.
 */
package kd.scmc.conm.report.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.conm.utils.CommonUtils;

/**
 * 采购合同列表 操作类
 **/
public class PurContractRptHelper {

    /**
     * Aliases for the supplier column read from inbound and return bills, with separate names for
     * real and virtual queries so both can sit in one joined dataset.
     */
    final static private String IMPARTNER = "impartner";
    final static private String VIRIMPARTNER = "virimpartner";
    final static private String RETURNPARTNER = "returnpartner";
    final static private String VIRRETURNPARTNER = "virreturnpartner";
    final static private Log log = LogFactory.getLog(PurContractRptHelper.class);

    /**
     * Contract header field names that getFilters compares against.
     */
    final static private String PURCONTRACT_ORG = "org";
    final static private String PURCONTRACT_BIZTIME = "biztime";
    final static private String PURCONTRACT_SUPPLIER = "supplier";
    final static private String PURCONTRACT_TYPE = "type";

    final static private String BILLNO = "billno";
    final static private String BILLENTRY = "billentry";

    /**
     * 仅从采购合同中查询的字段。
     * 采购合同单据主键，采购合同单据体主键，物料主键，单据单位主键，基本单位主键
     *
     * @return
     */
    public static String getMUConvField() {
        // The aliases entryId, unit, baseunit and material are the names getMUConv reads from each
        // row.
        List<String> selectorSet = new ArrayList<>(10);
        selectorSet.add("id");
        selectorSet.add(BILLENTRY + ".id as entryId");
        selectorSet.add(BILLENTRY + ".unit as unit");
        selectorSet.add(BILLENTRY + ".baseunit as baseunit");
        // The material is read through its master id, so the conversion lookup in getMUConv gets
        // the master material rather than the organisation-level copy.
        selectorSet.add(BILLENTRY + ".material.masterid.id as material");
        return String.join(",", selectorSet);
    }

    /**
     * 计算合同单据的 标准单位 与 计价单位转换率
     *
     * @param dataSet 合同单据数据集合
     * @return 数据集合（合同单据主键，合同单据体主键，分子，分母）
     */
    public static DataSet getMUConv(DataSet dataSet) {
        // Rows are buffered here because the input dataset is consumed and closed before the
        // output dataset is built.
        List<Object[]> MUConvs = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        // The try-with-resources closes the caller's dataset after one pass, so the caller must
        // not iterate it again.
        try (DataSet dataSetUnit = dataSet) {
            for (Row row : dataSetUnit) {
                // The ratio defaults to 1/1 whenever material, unit or base unit is missing or no
                // conversion record exists; for example, a row with a null unit yields {id,
                // entryId, 1, 1}.
                int numerator = 1;
                int denominator = 1;
                Long material = row.getLong("material");
                Long unit = row.getLong("unit");
                Long baseunit = row.getLong("baseunit");
                if (!CommonUtils.isNull(material) && !CommonUtils.isNull(unit) && !CommonUtils.isNull(baseunit)) {
                    // Arguments go in the order material, base unit, entry unit.
                    DynamicObject muConv = BaseDataServiceHelper.getMUConv(material, baseunit, unit);
                    if (muConv != null) {
                        numerator = muConv.getInt("numerator");
                        denominator = muConv.getInt("denominator");
                    }
                }
                // Each input row produces exactly one output row, so duplicate entry ids in the
                // input stay duplicated.
                Long id = row.getLong("id");
                Long entryId = row.getLong("entryId");
                MUConvs.add(new Object[]{id, entryId, numerator, denominator});
            }
        }
        Algo muConv = Algo.create("MUConv");
        // The column order in getRowMeta must match the Object[] order built above: id, entryId,
        // numerator, denominator.
        final DataSetBuilder dataSetBuilder = muConv.createDataSetBuilder(getRowMeta());
        for (final Object[] conv : MUConvs) {
            dataSetBuilder.append(conv);
        }
        long endTime = System.currentTimeMillis();
        // Logs the number of rows produced, then the elapsed milliseconds for the whole pass.
        log.info("getMUConvSize Time-consuming：" + MUConvs.size());
        log.info("getMUConv Time-consuming：" + (endTime - startTime) + "ms");
        return dataSetBuilder.build();
    }

    /**
     * Column layout of the getMUConv result: two Long keys followed by two Integer ratio parts.
     */
    private static RowMeta getRowMeta() {
        List<Field> fields = new ArrayList<>();
        fields.add(new Field("id", DataType.LongType));
        fields.add(new Field("entryId", DataType.LongType));
        fields.add(new Field("numerator", DataType.IntegerType));
        fields.add(new Field("denominator", DataType.IntegerType));
        return new RowMeta(fields.toArray(new Field[fields.size()]));
    }

    /**
     * 仅从采购合同中查询的字段
     *
     * @return 字段
     */
    public static String getSelectFieldWriteBackFileds() {
        // The payable quantities and amount get the finap prefix, the same alias names
        // getSelectField2Ap_Finap uses for payable-bill quantity and amount.
        List<String> selectorSet = new ArrayList<>(3);
        selectorSet.add(BILLENTRY + ".payablepriceqty as finapqty");
        selectorSet.add(BILLENTRY + ".payablebaseqty as finapbaseqty");
        selectorSet.add(BILLENTRY + ".payableamount as finapamount");
        return String.join(",", selectorSet);
    }

    // 合同单据查询字段
    public static String getSelectField() {
        List<String> selectorSet = new ArrayList<>(16);
        selectorSet.add("id");
        // Text copies of the keys, used where string keys are needed, like the concatenated join
        // columns below.
        selectorSet.add("tochar(id) as id_char");
        selectorSet.add(BILLNO);
        selectorSet.add("billname");
        selectorSet.add("org");
        selectorSet.add(PURCONTRACT_SUPPLIER);
        selectorSet.add(PURCONTRACT_TYPE);
        selectorSet.add("billstatus");
        selectorSet.add(PURCONTRACT_BIZTIME);
        // groupkey is the month of the business date, used for grouping rows by month.
        selectorSet.add("Month(biztime) groupkey");
        selectorSet.add("operator");
        selectorSet.add("changestatus");
        selectorSet.add("freezestatus");
        selectorSet.add("cancelstatus");
        selectorSet.add("settlecurrency");
        selectorSet.add("totalamount");
        selectorSet.add("totaltaxamount");
        selectorSet.add("totalallamount");
        selectorSet.add("exchangetype");
        selectorSet.add("exchangerate");
        selectorSet.add(BILLENTRY + ".id as entryId");
        selectorSet.add("tochar(" + BILLENTRY + ".id) as entryid_char");
        selectorSet.add(BILLENTRY + ".material.masterid.id as material");
        selectorSet.add(BILLENTRY + ".materialname as materialname");
        selectorSet.add(BILLENTRY + ".material.masterid.modelnum as model");
        selectorSet.add(BILLENTRY + ".unit as unit");
        selectorSet.add(BILLENTRY + ".baseunit as baseunit");
        selectorSet.add(BILLENTRY + ".qty as qty");
        selectorSet.add(BILLENTRY + ".baseqty as baseqty");
        selectorSet.add(BILLENTRY + ".price as price");
        selectorSet.add(BILLENTRY + ".priceandtax as priceandtax");
        // The tax-inclusive entry amount is exposed under the plain alias amount.
        selectorSet.add(BILLENTRY + ".amountandtax as amount");
        // Four identical header-id-plus-entry-id strings under different aliases, one per join
        // target; for example, contract id 12 with entry id 34 gives "1234" in each.
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as conmjoinorder");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as conmjoinarap");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as conmjoinbus");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as conmkey");
        return String.join(",", selectorSet);
    }

    // 订购单查询字段
    public static String getSelectField2orderbill(boolean isDetailReport) {
        List<String> selectorSet = new ArrayList<>(16);

        // Order fields carry an order prefix so they do not clash with contract columns of the
        // same name after joining.
        selectorSet.add("id as orderid");
        selectorSet.add(BILLNO + " as orderbillno");
        selectorSet.add(BILLENTRY + ".id as orderentryid");
        selectorSet.add(BILLENTRY + ".priceandtax as orderpriceandtax");
        selectorSet.add(BILLENTRY + ".baseqty as orderbaseqty");
        selectorSet.add("exchangetype as orderexchangetype");
        selectorSet.add("exchangerate as orderexchangerate");

        // The detail report needs only the tax-inclusive line amount, while the other report also
        // takes the tax, currency, price, quantity and discount inputs.
        if (isDetailReport) {
            selectorSet.add(BILLENTRY + ".curamountandtax as orderamount");
        } else {
            selectorSet.add("istax as orderistax");
            selectorSet.add("currency as ordercurrency");
            selectorSet.add("settlecurrency as ordersettlecurrency");
            selectorSet.add(BILLENTRY + ".price as orderprice");
            selectorSet.add(BILLENTRY + ".qty as orderqty");
            selectorSet.add(BILLENTRY + ".taxrate as ordertaxrate");
            selectorSet.add(BILLENTRY + ".discounttype as orderdiscountType");
            selectorSet.add(BILLENTRY + ".discountrate as orderdiscountrate");
        }
        // Built from the contract id and contract entry id stored on the order line, so it equals
        // the contract row's conmjoinorder for that contract line.
        selectorSet.add("concat(tochar(" + BILLENTRY + ".conbillid),tochar(" + BILLENTRY + ".conbillentryid)) as orderjoinconm");
        // The order's own id plus entry id, under one alias for each bill type that may point back
        // to this order.
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as orderjoinim");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as orderjoinreturn");

        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as orderjoinbus");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as orderjoinap");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as orderkey");
        return String.join(",", selectorSet);
    }

    /**
     * 从订购单查询的与 合同写回相关字段
     */
    public static String getSelectFieldOrderbillWbFields4ContactRpt() {
        List<String> selectorSet = new ArrayList<>();

        // Written-back quantities from the order line, in base units first and then in the entry's
        // own units.
        selectorSet.add(BILLENTRY + ".invbaseqty as invbaseqty");
        selectorSet.add(BILLENTRY + ".returnbaseqty as returnbaseqty");
        selectorSet.add(BILLENTRY + ".payablebaseqty as payablebaseqty");

        selectorSet.add(BILLENTRY + ".invqty as invqty");
        selectorSet.add(BILLENTRY + ".returnqty as returnqty");
        selectorSet.add(BILLENTRY + ".payablepriceqty as payableqty");


        return String.join(",", selectorSet);
    }

    //  入库单查询字段 2orderbill
    public static String getSelectField2inorderbill(boolean isVirtual) {
        List<String> selectorSet = new ArrayList<>();
        // A real query returns the bill number, quantities, amounts and links to the order; a
        // virtual query returns only the supplier and a link to its source bill.
        if (!isVirtual) {
            selectorSet.add(BILLNO + " as in_billno");
            selectorSet.add(PURCONTRACT_SUPPLIER + " as " + IMPARTNER);
            selectorSet.add(BILLENTRY + ".baseqty as invbaseqty");
            selectorSet.add(BILLENTRY + ".curamountandtax as invamount");

            selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as imkey");
            // Links the inbound line to its main order line, matching that order's orderjoinim
            // value.
            selectorSet.add("concat(tochar(" + BILLENTRY + ".mainbillid),tochar(" + BILLENTRY + ".mainbillentryid)) as imjoinorder");
        } else {
            selectorSet.add(PURCONTRACT_SUPPLIER + " as " + VIRIMPARTNER);
            // Virtual inbound lines point to their source bill entry through srcbillid and
            // srcbillentryid.
            selectorSet.add("concat(tochar(" + BILLENTRY + ".srcbillid),tochar(" + BILLENTRY + ".srcbillentryid)) as virjoinim");
        }
        // Ids, the logisticsbill flag and the outgoing join keys are selected in both modes.
        selectorSet.add("id as imid");
        selectorSet.add(BILLENTRY + ".id as imentryid");
        selectorSet.add(BILLENTRY + ".logisticsbill as logisticsbill");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as imjoinarap");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as imjoinbus");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as imjoinreturn");
        selectorSet.add("tochar(id) as imid_char");
        selectorSet.add("tochar(" + BILLENTRY + ".id) as imentryid_char");
        return String.join(",", selectorSet);
    }

    // 采购退货单查询字段 2orderbill
    public static String getSelectField2returnorderbill(boolean isVirtual) {
        List<String> selectorSet = new ArrayList<>();
        if (!isVirtual) {
            selectorSet.add(BILLNO + " as return_billno");
            selectorSet.add(PURCONTRACT_SUPPLIER + " as " + RETURNPARTNER);
            // Quantity and amount are negated, so returning 3 units yields -3 and summing returns
            // with inbound figures reduces the received totals.
            selectorSet.add("-1*" + BILLENTRY + ".baseqty as returnbaseqty");
            selectorSet.add("-1*" + BILLENTRY + ".curamountandtax as returnamount");

            selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as returnkey");
            // Links the return to its main order line; the next alias links it to the inbound line
            // it came from.
            selectorSet.add("concat(tochar(" + BILLENTRY + ".mainbillid),tochar(" + BILLENTRY + ".mainbillentryid)) as returnjoinorder");
            selectorSet.add("concat(tochar(" + BILLENTRY + ".srcbillid),tochar(" + BILLENTRY + ".srcbillentryid)) as returnjoinim");
        } else {
            selectorSet.add(PURCONTRACT_SUPPLIER + " as " + VIRRETURNPARTNER);
            // Virtual returns carry only their supplier and a source link.
            selectorSet.add("concat(tochar(" + BILLENTRY + ".srcbillid),tochar(" + BILLENTRY + ".srcbillentryid)) as returnvirjoinim");
        }
        selectorSet.add("id as returnid");
        selectorSet.add(BILLENTRY + ".id as returnentryid");
        selectorSet.add(BILLENTRY + ".logisticsbill as returnlogisticsbill");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as returnjoinarap");
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY + ".id)) as returnjoinbus");
        selectorSet.add("tochar(" + BILLENTRY + ".id) as returnentryid_char");
        selectorSet.add("tochar(id) as returnid_char");
        return String.join(",", selectorSet);
    }

    public static String getSelectField2Ap_Busbill() {
        List<String> selectorSet = new ArrayList<>();
        // busjoinsrc points at the source bill entry, and buscorejoinorder points at the core bill
        // entry, matching an order's orderjoinbus-style key.
        selectorSet.add("concat(tochar(entry.e_srcbillid),tochar(entry.e_srcentryid)) as busjoinsrc");
        selectorSet.add("concat(tochar(id),tochar(entry.id)) as busjoinarap");

        selectorSet.add("id as busid");
        selectorSet.add("entry.id as busentryid");

        selectorSet.add("concat(tochar(entry.corebillid),tochar(entry.corebillentryid)) as buscorejoinorder");
        selectorSet.add("tochar(id) as busid_char");
        selectorSet.add("tochar(entry.id) as busentryid_char");
        return String.join(",", selectorSet);
    }

    // 应付单的实应关联关系 来自应付单，而非实付单
    public static String getSelectField2Ap_Finap() {
        List<String> selectorSet = new ArrayList<>();
        // Uses the payable bill's base-unit quantity and tax-inclusive base-currency total under
        // the finap aliases shared with getSelectFieldWriteBackFileds.
        selectorSet.add("billno as finap_billno");
        selectorSet.add("detailentry.e_baseunitqty as finapbaseqty");
        selectorSet.add("detailentry.e_pricetaxtotalbase as finapamount");
        selectorSet.add("concat(tochar(id),tochar(detailentry.id)) as arapkey");
        // arapjoinsrc points at the payable line's source bill entry, and arapcorejoinorder points
        // at its core bill entry.
        selectorSet.add("concat(tochar(detailentry.e_sourcebillid),tochar(detailentry.e_sourcebillentryid)) as arapjoinsrc");
        selectorSet.add("concat(tochar(detailentry.corebillid),tochar(detailentry.corebillentryid)) as arapcorejoinorder");
        return String.join(",", selectorSet);
    }

    /**
     * 获取查询主表的过滤条件，用于公共过滤条件。
     */
    public static List<QFilter> getFilters(FilterInfo filterInfo) {
        // Each condition is added only when its field is filled in, so an empty panel returns an
        // empty list and the contract query is not restricted.
        List<QFilter> filters = new ArrayList<>();
        //采购组织
        DynamicObject org = filterInfo.getDynamicObject("orgfield");
        if (org != null)
            filters.add(new QFilter(PURCONTRACT_ORG, "=", org.getPkValue()));
        //开始日期
        Date startDate = filterInfo.getDate("startdate");
        if (startDate != null)
            filters.add(new QFilter(PURCONTRACT_BIZTIME, ">=", getStartOrEndDate(startDate, false)));
        //结束日期
        Date endDate = filterInfo.getDate("enddate");
        if (endDate != null)
            filters.add(new QFilter(PURCONTRACT_BIZTIME, "<=", getStartOrEndDate(endDate, true)));
        //供应商
        DynamicObjectCollection suppliers = filterInfo.getDynamicObjectCollection("supplierfield");
        if (suppliers != null) {
            // Supplier primary keys are collected into an array for an "in" condition.
            Object[] ids = suppliers.stream().map(DataEntityBase::getPkValue).toArray();
            filters.add(new QFilter(PURCONTRACT_SUPPLIER, "in", ids));
        }
        //类型
        DynamicObject type = filterInfo.getDynamicObject("typeid");
        if (type != null)
            filters.add(new QFilter(PURCONTRACT_TYPE, "=", type.getPkValue()));

        //合同单据
        DynamicObject contract = filterInfo.getDynamicObject("billnoid");
        // A chosen contract restricts the query to that single bill id.
        if (contract != null)
            filters.add(new QFilter("id", "=", contract.getPkValue()));
        return filters;
    }

    /**
     * 根据标志是否是区间的结束日期并获取日期
     */
    public static Date getStartOrEndDate(Date date, boolean isEnd) {
        // Uses the default calendar and time zone, and changes only hour, minute and second; the
        // date part and the milliseconds stay as given.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (isEnd) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }
        return cal.getTime();
    }

    /**
     * 获取查询主表的过滤条件，用于公共过滤条件。单位转换用
     */
    public static List<QFilter> getUnitFilters(FilterInfo filterInfo) {
        List<QFilter> filters = new ArrayList<>();
        // Adds an entry base quantity equal to zero on top of the common filters, so only entries
        // with a zero base quantity match.
        filters.addAll(PurContractRptHelper.getFilters(filterInfo));
        //基本数量为0
        filters.add(new QFilter(BILLENTRY + ".baseqty", "=", BigDecimal.ZERO));
        return filters;
    }

}
