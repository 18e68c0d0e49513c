/*
 * Limits the material picker on this parameter form to materials usable by the organizations
 * chosen in the multi-select org field. registerListener attaches the plugin to the material
 * control when that control exists. beforeF7Select then turns each selected org id into a base
 * data filter, joins the filters with OR and adds the result to the list's filters. With no org
 * chosen, the picker opens unfiltered.
 */
package kd.scmc.conm.report.bcm;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * @Description 采购组织维度的指标参数表单插件
 */
public class PurConmFormulaParamTplPlugin extends AbstractFormPlugin implements BeforeF7SelectListener
{
    @Override
    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        BasedataEdit material = this.getView().getControl("material");
        if (material != null)
        {
            material.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e)
    {
        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        switch (key)
        {
        case "material":
            // 物料基础资料
            DynamicObjectCollection org = (DynamicObjectCollection) this.getModel().getValue("org");
            if (org != null && org.size() > 0)
            {
                List<Long> listOrgId = this.getBaseDataPkIds(org);
                QFilter bd_material = getBaseDataFilter("bd_material", listOrgId);
                // This flag changes only on the filtered path; with no orgs chosen the picker
                // keeps its default.
                showParameter.setShowApproved(false);
                if (bd_material != null)
                {
                    showParameter.getListFilterParameter().getQFilters().add(bd_material);
                }
            }
            break;
        default:
            break;
        }
    }

    private List<Long> getBaseDataPkIds(DynamicObjectCollection col)
    {
        List<Long> pkIds;
        // Returns null for an empty collection; beforeF7Select only calls it after checking that
        // the org collection is non-empty.
        if (col == null || col.size() < 1)
        {
            return null;
        }
        pkIds = new ArrayList<>(col.size());
        for (int i = 0; i < col.size(); i++)
        {
            DynamicObject baseData = col.get(i);
            // Each row of a multi-select base data collection holds the picked record's id in
            // fbasedataid_id.
            pkIds.add(baseData.getLong("fbasedataid_id"));
        }
        return pkIds;
    }

    private static QFilter getBaseDataFilter(String entityID, List<Long> orgIdList)
    {
        QFilter qFilter = null;
        for (Long orgID : orgIdList)
        {
            QFilter material = BaseDataServiceHelper.getBaseDataFilter(entityID, orgID);
            // The first org's filter becomes the result and each later one is passed to its or. An
            // empty id list returns null, which the caller skips.
            if (qFilter == null)
            {
                qFilter = material;
            }
            else
            {
                qFilter.or(material);
            }
        }
        return qFilter;
    }
}
