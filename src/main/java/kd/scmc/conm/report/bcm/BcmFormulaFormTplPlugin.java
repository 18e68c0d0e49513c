/*
 * Builds a report formula call from this form's fields and hands it back to the parent view, and
 * fills the fields back in from an existing formula. When the form opens, showFormula reads the
 * formula code (custom parameter accttype) and any existing formula text, then pre-fills the
 * fields. When btn_confirm is clicked, checkTime blocks an end date earlier than the begin date.
 * callBackFormula then reads each parameter's field in the order ConmBcmFormulaParserHelper lists
 * them, quotes the values, returns "=code(...)" to the parent and closes. Both directions match
 * parameter names to model properties through getPropByConfigField.
 */
package kd.scmc.conm.report.bcm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.conm.report.helper.ConmBcmFormulaParserHelper;

/**
 * 报表公式入口
 */
public class BcmFormulaFormTplPlugin extends AbstractFormPlugin
{

    /**
     * 开始日期
     */
    private static final String BEGINDATE = "begindate";

    /**
     * 结束日期
     */
    private static final String ENDDATE = "enddate";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs once the new data exists, so the model fields that showFormula writes to are
        // already created.
        showFormula();
    }
    @Override
    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        this.addClickListeners("btn_confirm");
    }  
      
       
    @Override
    public void click(EventObject evt)
    {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("btn_confirm".equals(key)) {
            // A blank date on either side passes this check, so the formula is still returned.
            if (this.checkTime()) {
                getView().showTipNotification(ResManager.loadKDString("结束日期必须大于开始日期，请重新选择。", "BcmFormulaFormTplPlugin_0", "scmc-conm-report"));
                return;
            } 
            this.callBackFormula();
        } 
    }

    /**
     * Maps a formula parameter name to a form property; the default is a plain lookup by that
     * name. A null result makes the parameter's value "" when returning and skips it when
     * pre-filling. Subclasses can override it to map names another way.
     */
    protected IDataEntityProperty getPropByConfigField(DataEntityPropertyCollection properties, String field)
    {
        return properties.get(field);
    }

    /**
     * 根据字段获取值
     *
     * @param property 字段属性
     * @return 带引号的字段值
     */
    private String getFieldValueByType(IDataEntityProperty property)
    {
        // Every result is wrapped in double quotes, and an empty field gives "". For example, a
        // date field gives "yyyy-MM-dd", and a multi-select field with numbers A1 and A2 gives
        // "A1,A2". A parameter with no property on the form gives "" too.
        String value = null;
        // A missing property and an empty field both fall into the first branch below.
        Object fieldValue = property == null ? null : this.getModel().getValue(property.getName());
        if (fieldValue == null)
        {
            value = "";
        }
        else if (property instanceof DateTimeProp)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            value = sdf.format(fieldValue);
        }
        else if (property instanceof BasedataProp)
        {
            // Single base data is written as whichever field the BasedataProp names as its number
            // property.
            String numberProp = ((BasedataProp) property).getNumberProp();
            DynamicObject baseDyc = (DynamicObject) fieldValue;
            if (baseDyc != null)
            {
                value = baseDyc.getString(numberProp);
            }

        }
        else if (property instanceof MulBasedataProp)
        {
            // 多选基础资料
            DynamicObjectCollection dycs = (DynamicObjectCollection) fieldValue;
            StringBuilder sb = new StringBuilder();
            for (DynamicObject item : dycs)
            {
                // Operators carry their code in operatornumber rather than number, so the entity
                // type of each selected item decides which field is read; getBaseDataIds makes the
                // same split when reading values back.
                String baseDataEntity = item.getDynamicObject("fbasedataid").getDataEntityType().getName();
                if (baseDataEntity.equals("bd_operator"))
                {
                    sb.append(item.getDynamicObject("fbasedataid").getString("operatornumber"));
                }
                else
                {
                    sb.append(item.getDynamicObject("fbasedataid").getString("number"));
                }
                sb.append(',');
            }
            if (sb.length() > 0)
            {
                // Drops the trailing comma; an empty selection leaves the builder empty, so the
                // value becomes "".
                sb.deleteCharAt(sb.length() - 1);
            }
            value = sb.toString();
        }
        else if (property instanceof IntegerProp)
        {
            value = ((Integer) fieldValue).toString();
        }
        else
        {
            // Every other property type is read as text unchanged.
            value = (String) fieldValue;
        }
        value = "\"" + value + "\"";
        return value;
    }
    
    /**
     * 基础资料编码转id
     * @param paramValue 编码
     * @param baseEntityId 基础资料实体标识
     * @return 基础资料ID集合
     */
    private List<Object> getBaseDataIds(String paramValue, String baseEntityId)
    {
        // 操作员编码可能重复，单独取值
        if ("bd_operator".equals(baseEntityId))
        {
            return this.getOperatorIds(paramValue, baseEntityId);
        }
        else
        {
            // Looks up all comma-separated numbers in one query; a number with no match is simply
            // absent from the result.
            return QueryServiceHelper.queryPrimaryKeys(baseEntityId, new QFilter[] { new QFilter("number", "in", paramValue.split(",")) }, null, -1);
        }
    }

    /**
     * 按操作员编码查询ID
     *
     * @return 操作员ID集合
     */
    private List<Object> getOperatorIds(String paramValue, String baseEntityId)
    {
        // The set drops repeats in the input, e.g. "A1,A1,B2" queries for A1 and B2 only.
        Set<Object> numberList = new HashSet<Object>(16);
        String[] numbers = paramValue.split(",");
        for (String number : numbers)
        {
            numberList.add(number);
        }
        DynamicObjectCollection operators = QueryServiceHelper.query(baseEntityId, "id,operatornumber", new QFilter[] { new QFilter("operatornumber", "in", numberList) }, null);
        // 操作员编码重复，会出现多条
        Map<String, Object> operatorMap = new HashMap<>();

        for (ListIterator<DynamicObject> iterator = operators.listIterator(); iterator.hasNext();)
        {
            DynamicObject operator = iterator.next();
            String operatorNumber = operator.getString("operatornumber");
            // Keeps only the first row's id for each operator number, so a duplicated number
            // yields one id, not several.
            if (!operatorMap.containsKey(operatorNumber))
            {
                operatorMap.put(operatorNumber, operator.getLong("id"));
            }
        }

        // The order of the ids comes from the HashMap, not from the order of the input numbers.
        return new ArrayList<Object>(operatorMap.values());
    }

    private void callBackFormula()
    {
        // 公式编码
        String formulaNumber = (String) this.getView().getFormShowParameter().getCustomParam("accttype");
        // 参数
        List<String> paramNameList = ConmBcmFormulaParserHelper.getFormulaParamNameList(formulaNumber);
        // 参数值对应的模型属性
        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        // 参数值集合
        List<String> valueList = new ArrayList<>(16);
        // Values are collected in the order getFormulaParamNameList gives, which fixes each
        // argument's position in the result.
        for (String field : paramNameList)
        {
            IDataEntityProperty property = this.getPropByConfigField(properties, field);
            // 根据属性类型取值
            String value = this.getFieldValueByType(property);
            valueList.add(value);
        }
        // 将参数组合成公式格式
        String format = "=%s(%s)";
        // For example, formula code F with a field holding number A1 and an empty field gives
        // =F("A1","").
        String result = String.format(format, formulaNumber, String.join(",", valueList));
        // 传递给关联的字段
        this.getView().returnDataToParent(result);
        // 关闭当前页面
        this.getView().close();
    }

    private void showFormula()
    {
        // 公式编码
        String formulaNumber = (String) this.getView().getFormShowParameter().getCustomParam("accttype");
        // Without a formula code there is no parameter list to match, so the form opens blank.
        if (formulaNumber == null)
        {
            return;
        }
        // 公式
        String formulaStr = (String) this.getView().getFormShowParameter().getCustomParam("formula");
        // 从公式解析参数
        Map<String, String> fieldValueMap = ConmBcmFormulaParserHelper.explainFormulaValue(formulaNumber, formulaStr);

        // 参数
        List<String> paramNameList = ConmBcmFormulaParserHelper.getFormulaParamNameList(formulaNumber);
        // 参数值对应的模型属性
        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        // 参数赋值
        if (formulaStr != null)
        {
            // The split only counts the arguments, e.g. text holding "A1","B2" gives two pieces,
            // so with three parameters listed only the first two are filled. The values themselves
            // come from fieldValueMap.
            String[] paramValues = formulaStr.split("\",\"");
            int minLength = Math.min(paramValues.length, paramNameList.size());
            for (int i = 0; i < minLength; i++)
            {
                // 公式中的参数
                String fieldKey = paramNameList.get(i);
                IDataEntityProperty property = this.getPropByConfigField(properties, fieldKey);
                if (property != null)
                {
                    // 表单参数
                    String formFieldKey = property.getName();
                    // 公式中的参数值
                    String paramValue = fieldValueMap.get(fieldKey);
                    // 赋值
                    if (StringUtils.isNotEmpty(paramValue))
                    {
                        // Base data fields need ids, not numbers, so the stored number is looked
                        // up first. A single field takes the first id found, and if none is found
                        // the field keeps its initial value.
                        if (property instanceof BasedataProp)
                        {
                            // 基础资料属性，获取ID赋值
                            String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                            List<Object> ids = this.getBaseDataIds(paramValue, baseEntityId);
                            if(ids.size()>0)
                            {
                                this.getModel().setValue(formFieldKey, ids.get(0));
                            }
                            
                        }
                        else if (property instanceof MulBasedataProp)
                        {
                            String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
                            List<Object> ids = this.getBaseDataIds(paramValue, baseEntityId);
                            if(ids.size()>0)
                            {
                                // A multi-select field takes every id found, all at once.
                                this.getModel().setValue(formFieldKey, ids.toArray());
                            }
                        }
                        else
                        {
                            // 默认直接赋值
                            this.getModel().setValue(formFieldKey, paramValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查结束日期是否早于开始日期
     *
     * @return 结束日期早于开始日期时返回true
     */
    private boolean checkTime()
    {
        DynamicObject bill = this.getModel().getDataEntity();
        Date bizTimeBegin = bill.getDate(BEGINDATE);
        Date bizTimeEnd = bill.getDate(ENDDATE);
        if (bizTimeBegin != null && bizTimeEnd != null)
        {
            // before is strict, so an end equal to the begin returns false and is accepted.
            return bizTimeEnd.before(bizTimeBegin);
        }
        return false;
    }
}
