/*
 * Turns the values found in a source dataset into a QFilter on target fields, so one query's
 * results can narrow another. Field i in srcFields supplies the values for field i in
 * targetFields. Invalid arguments yield 1=1, which restricts nothing.
 */
package kd.scmc.conm.report.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;

public class PushConditionRptHelper {

	private static String FILTERSTR_F = "logisticsbill=false";
	private static String FILTERSTR_T = "logisticsbill=TRUE";

	public static QFilter pushConditon(DataSet srcContionDataSet, String[] srcFields, String[] targetFields,
									   boolean isForce, Function<DataSet, DataSet> fun) {
		if (srcContionDataSet == null || srcFields == null || targetFields == null || srcFields.length <= 0
				|| targetFields.length <= 0 || srcFields.length != targetFields.length) {
			return QFilter.of("1=1");
		}
		List<Set> conditionSetList = new ArrayList<>(srcFields.length);
		for(int i = 0; i < srcFields.length; i++){
			conditionSetList.add(new HashSet());
		}
		// The caller's dataset is copied, so it stays readable. The function then shapes the copy,
		// for example by filtering it, before its values are read.
		try (DataSet copy = srcContionDataSet.copy()) {
			DataSet copyDeal = fun.apply(copy);
			for (Row row : copyDeal) {
				for (int i = 0; i < srcFields.length; i++) {
					// Values go into one set per field, so duplicates collapse into a single
					// value.
					conditionSetList.get(i).add(row.get(srcFields[i]));
				}
			}
		}
		if (conditionSetList.size() > 0) {
			QFilter qFilter = QFilter.of("1=1");
			// 强制模式下，某字段没有取到任何条件值时追加恒假条件
			if (isForce) {
				for(int i = 0; i < targetFields.length; i++){
					// For example, if field a collects {1,2} and field b collects nothing, force
					// mode builds "a' in (1,2) and 1=-1", which matches no rows. Otherwise it
					// builds just "a' in (1,2)".
					if (conditionSetList.get(i).size() > 0) {
						qFilter.and(new QFilter(targetFields[i], "in", conditionSetList.get(i)));
					}else {
						qFilter.and(QFilter.of("1=-1"));
					}
				}
			} else {
				for(int i = 0; i < targetFields.length; i++){
					if (conditionSetList.get(i).size() > 0) {
						qFilter.and(new QFilter(targetFields[i], "in", conditionSetList.get(i)));
					}
				}
			}
			return qFilter;
		} else {
			if (isForce) {
				return QFilter.of("1=-1");
			} else {
				return QFilter.of("1=1");
			}
		}
	}

}
