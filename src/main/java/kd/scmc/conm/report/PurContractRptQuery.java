/*
 * Purchase contract summary report query. It compares purchase contract entries with purchase
 * orders pushed from them and supplies the field lists the base query needs. The four calc arrays
 * hold parallel quantity, base-quantity, amount and local-currency-amount names for order,
 * inventory, return and payable. The base class sums all 16 of them per contract entry. The show
 * list falls back to the payable figures when the finap figure is 0. For example, finapqty 0 and
 * payableqty 5 display as 5.
 */
package kd.scmc.conm.report;

import kd.scmc.conm.report.helper.PurContractRptHelper;

/**
 * <p>
 * <p>
 * 采购合同执行明细表
 */
public class PurContractRptQuery extends AbstractConmRptQuery {

    @Override
	protected String getConmEntity() {
		return "conm_purcontract";
	}

    @Override
	protected String getConmSelectField() {
		return PurContractRptHelper.getSelectField();
	}

    @Override
    protected String getConmSelectWbField() {
        return PurContractRptHelper.getSelectFieldWriteBackFileds();
    }

    @Override
	protected String getOrderEntity() {
		return "pm_purorderbill";
	}

    @Override
	protected String getOrderSelectField() {
		// Passes false to the helper's order field builder, while the execute-detail query passes
		// true.
		return PurContractRptHelper.getSelectField2orderbill(false);
	}

    @Override
    protected String getOrderSelectWbField() {
        return PurContractRptHelper.getSelectFieldOrderbillWbFields4ContactRpt();
    }

    @Override
    protected String getShowField() {
        // Starts from the shared contract columns, so a change to `getConmGrpField` changes this
        // report's columns too.
        return new StringBuilder(String.join(",", this.getConmGrpField())).
                append(",").append("supplier,")
                .append("orderqty,orderbaseqty,orderamount,")
                .append("invqty,invbaseqty,invamount,")
                .append("returnqty,returnbaseqty,returnamount,")
                .append("case when finapqty = 0 then payableqty else finapqty end as finapqty,")
                .append("case when finapbaseqty = 0 then payablebaseqty else finapbaseqty end as finapbaseqty,")
                .append("case when finapamount = 0 then payableamount else finapamount end as finapamount")
                .toString();
    }

    @Override
    protected String[] calcQtyFields() {
        // The order here must match the other three calc arrays, slot by slot.
        return new String[]{"orderqty", "invqty", "returnqty", "payableqty"};
    }

    @Override
    protected String[] calcOriginQtyFields() {
        return new String[]{"orderbaseqty", "invbaseqty", "returnbaseqty", "payablebaseqty"};
    }

    @Override
    protected String[] calcAmountFields() {
        return new String[]{"orderamount", "invamount", "returnamount", "payableamount"};
    }

    @Override
    protected String[] calcCurAmountFields() {
        return new String[]{"ordercuramount", "invcuramount", "returncuramount",
                "payablecuramount"};
    }
}
