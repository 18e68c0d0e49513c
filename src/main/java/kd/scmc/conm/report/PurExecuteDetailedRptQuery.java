/*
 * Purchase-side configuration for the contract execution detail report. It names the purchase
 * contract, purchase order, purchase in-bill, AP business bill and AP finance bill entities, and
 * it gets their select fields and the report filters from `PurContractRptHelper`. The in-bill,
 * return and finap field lists each hold four names in the same pattern: a key, a bill number, a
 * base quantity and an amount. Sorting puts the newest contract first, then orders rows by order,
 * in, return and finap bill number.
 */
package kd.scmc.conm.report;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.scmc.conm.report.helper.PurContractRptHelper;

/**
 * <p>
 * <p>
 * 采购合同执行明细表
 */
public class PurExecuteDetailedRptQuery extends AbstractConmExecuteDetailedRptQuery {
    @Override
    protected List<QFilter> getFilter(ReportQueryParam reportQueryParam) {
        return PurContractRptHelper.getFilters(reportQueryParam.getFilter());
    }

    @Override
    protected String getConmEntity() {
        return "conm_purcontract";
    }

    @Override
    protected String getConmSelectField() {
        return PurContractRptHelper.getSelectField();
    }

    @Override
    protected String getOrderEntity() {
        return "pm_purorderbill";
    }

    @Override
    protected String getOrderSelectField() {
        // Passes true to the helper's order field builder, unlike the summary report.
        return PurContractRptHelper.getSelectField2orderbill(true);
    }

    @Override
    protected String getImSelectField(boolean isVirtual) {
        // The virtual flag passed by the caller goes straight through to the helper.
        return PurContractRptHelper.getSelectField2inorderbill(isVirtual);
    }

    @Override
    protected String getPartnerField() {
        // Purchase documents carry the partner in the supplier field.
        return "supplier";
    }

    @Override
    protected String getImEntity() {
        return "im_purinbill";
    }

    @Override
    protected String getReturnSelectField(boolean isVirtual) {
        return PurContractRptHelper.getSelectField2returnorderbill(isVirtual);
    }

    @Override
    protected String getBusEntity() {
        return "ap_busbill";
    }

    @Override
    protected String getArApEntity() {
        return "ap_finapbill";
    }

    @Override
    protected String getBusSelectField() {
        return PurContractRptHelper.getSelectField2Ap_Busbill();
    }

    @Override
    protected String getArapSelectField() {
        return PurContractRptHelper.getSelectField2Ap_Finap();
    }

    @Override
    protected List<String> getInvFields() {
        return Arrays.asList("imkey", "in_billno", "invbaseqty", "invamount");
    }

    @Override
    protected List<String> getReturnFields() {
        return Arrays.asList("returnkey", "return_billno", "returnbaseqty", "returnamount");
    }

    @Override
    protected List<String> getArApFields() {
        return Arrays.asList("arapkey", "finap_billno", "finapbaseqty", "finapamount");
    }

    @Override
    protected String[] getSortFields() {
        // Only the first two keys are descending. The bill-number keys have no direction.
        return Arrays.asList("biztime desc", "billno desc", "orderbillno", "in_billno", "return_billno",
                "finap_billno").toArray(new String[0]);
    }

    @Override
    protected String[] calcQtyFields() {
        // Base quantities only, four names in the same slot order as `calcAmountFields`.
        return new String[]{"orderbaseqty", "invbaseqty", "returnbaseqty",
                "finapbaseqty"};
    }

    @Override
    protected String[] calcAmountFields() {
        return new String[]{"orderamount", "invamount", "returnamount", "finapamount"};
    }

}
