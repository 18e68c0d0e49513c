// Part of the platform stand-in: the form runtime. It opens a form from its metadata (model, view with
// controls, plug-ins), fires the events the platform fires, carries out the user's actions, and records
// as lines of text everything the view shows (kd.bos.form.IFormView).
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataHandle;

/**
 * Opens a form from its JSON metadata. The constructor builds the model, one control per non-entry
 * field, the declared controls and the plug-ins in metadata order. open then fires the four open
 * events, each on every plug-in before the next event starts. The view methods display nothing and
 * instead append text lines to record, which record() returns in full and takeNew returns from a
 * cursor onward. The action methods play the user's part and call the listeners the plug-ins
 * registered, and pick reads the list that showForm last kept in lastShown.
 */
public final class FormHost implements IFormView {
    private final FormShowParameter parameter = new FormShowParameter();
    private final JSONObject meta;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final HostModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<String> record = new ArrayList<>();
    private int taken;
    private FormShowParameter lastShown;

    private FormHost(String formId, String appId, Map<String, Object> customParams) {
        meta = Metadata.json(formId);
        if (meta == null || !meta.containsKey("plugins")) {
            throw new IllegalArgumentException("No form " + formId);
        }
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        customParams.forEach(parameter::setCustomParam);
        model = new HostModel(Metadata.entity(formId), plugins);
        for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
            Prop prop = (Prop) property;
            if (!"entry".equals(prop.type)) {
                controls.put(prop.name, fieldControl(prop));
            }
        }
        JSONObject declared = meta.getJSONObject("controls");
        if (declared != null) {
            declared.forEach((key, spec) -> controls.put(key, control(key, spec)));
        }
        for (Object name : meta.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) newInstance((String) name);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    /** Opens the form: registerListener, afterCreateNewData, beforeBindData, afterBindData on every plug-in. */
    public static FormHost open(String formId, String appId, Map<String, Object> customParams) {
        FormHost host = new FormHost(formId, appId, customParams);
        for (AbstractFormPlugin plugin : host.plugins) {
            plugin.registerListener(new EventObject(host));
        }
        for (AbstractFormPlugin plugin : host.plugins) {
            plugin.afterCreateNewData(new EventObject(host));
        }
        for (AbstractFormPlugin plugin : host.plugins) {
            plugin.beforeBindData(new EventObject(host));
        }
        for (AbstractFormPlugin plugin : host.plugins) {
            plugin.afterBindData(new EventObject(host));
        }
        return host;
    }

    private static Control fieldControl(Prop prop) {
        switch (prop.type) {
            case "basedata":
                return new BasedataEdit(prop.name);
            case "mulbasedata":
                return new MulBasedataEdit(prop.name);
            case "text":
                return new TextEdit(prop.name);
            case "combo":
            case "mulcombo":
                return new ComboEdit(prop.name);
            default:
                return new Control(prop.name);
        }
    }

    /** A control the metadata declares: a type name, or an object with its type (and a filter grid's columns). */
    private static Control control(String key, Object spec) {
        JSONObject object = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        switch (spec instanceof String ? (String) spec : object.getString("type")) {
            case "reportlist":
                return new ReportList(key, new ReportModel());
            case "entrygrid":
                return new EntryGrid(key);
            case "filtergrid":
                List<Map<String, Object>> columns = new ArrayList<>();
                JSONArray array = object.getJSONArray("columns");
                for (int i = 0; array != null && i < array.size(); i++) {
                    columns.add(new LinkedHashMap<>(array.getJSONObject(i)));
                }
                FilterGrid grid = new FilterGrid(key);
                grid.setFilterColumns(columns);
                return grid;
            case "attachment":
                return new AttachmentPanel(key);
            default:
                return new Control(key);
        }
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className + ": " + e, e);
        }
    }

    // ---- the view

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void showTipNotification(String text) {
        // The platform shows this tip to the user; here it is only appended to the record, as the
        // other show, enable, visible and update methods below are.
        record.add("tip: " + text);
    }

    @Override
    public void showErrorNotification(String text) {
        record.add("error: " + text);
    }

    @Override
    public void showMessage(String title, String text, MessageTypes type) {
        record.add("message: " + title + " | " + text + " | " + type);
    }

    /** Records {@code showForm: <formId> pk=.. status=.. showType=.. filters=[..] filter=..} and, for a report, {@code query={..}}. */
    @Override
    public void showForm(FormShowParameter shown) {
        // The platform opens the form; here nothing opens, the parameter is kept for pick and its
        // settings are written as one line.
        lastShown = shown;
        BillShowParameter bill = shown instanceof BillShowParameter ? (BillShowParameter) shown : new BillShowParameter();
        ListFilterParameter list = shown instanceof ListShowParameter
                ? ((ListShowParameter) shown).getListFilterParameter() : new ListFilterParameter();
        String line = "showForm: " + shown.getFormId() + " pk=" + bill.getPkId() + " status=" + bill.getStatus()
                + " showType=" + shown.getOpenStyle().getShowType() + " filters=" + list.getQFilters()
                + " filter=" + list.getFilter();
        if (shown instanceof ReportShowParameter) {
            ReportQueryParam query = ((ReportShowParameter) shown).getQueryParam();
            line += " query=" + (query == null ? null : query.getFilter());
        }
        record.add(line);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        record.add("enable " + enable + ": " + String.join(", ", keys));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        record.add("visible " + visible + ": " + String.join(", ", keys));
    }

    @Override
    public void updateView(String key) {
        record.add("updateView: " + key);
    }

    @Override
    public void returnDataToParent(Object data) {
        // No parent form receives the data; only its text is recorded.
        record.add("returnData: " + data);
    }

    @Override
    public void close() {
        // Nothing closes: the host stays usable and only the line is recorded.
        record.add("close");
    }

    /** Every line the view has shown, in order. */
    public List<String> record() {
        return Collections.unmodifiableList(record);
    }

    /** The lines shown since the last call. */
    public List<String> takeNew() {
        List<String> lines = new ArrayList<>(record.subList(taken, record.size()));
        taken = record.size();
        return lines;
    }

    /** The form the view showed last, or null. */
    public FormShowParameter lastShown() {
        return lastShown;
    }

    // ---- the user's actions

    public void set(String field, Object value) {
        model.setValue(field, value);
    }

    /** A click on the control: every plug-in registered as its click listener hears it. */
    public void click(String key) {
        Control control = existing(key, Control.class);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.click(new EventObject(control));
        }
    }

    /** Opens the field's picker: records {@code f7 <field>: [ids]}, or {@code f7 <field>: cancelled}. */
    public void f7(String field) {
        BasedataEdit edit = existing(field, BasedataEdit.class);
        Prop prop = model.prop(field);
        ListShowParameter list = new ListShowParameter();
        list.setFormId(prop.entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, prop, list);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        // The platform opens a picker list; here no list opens and no value is set, only the ids
        // it would list are recorded.
        record.add("f7 " + field + ": " + (event.isCancel() ? "cancelled" : listed(list)));
    }

    /** The ids of the rows a list shows: its entity's rows matching its QFilters and its filter. */
    private static Set<Long> listed(ListShowParameter list) {
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.add(list.getListFilterParameter().getFilter());
        Set<Long> ids = new LinkedHashSet<>();
        for (Map<String, Object> row : HostDb.query(list.getFormId(), "id", filters.toArray(new QFilter[0]), "id")) {
            ids.add(((Number) row.get("id")).longValue());
        }
        return ids;
    }

    /**
     * Queries the report: a FilterInfo of the model's fields, verifyQuery (stops at the first false, giving
     * null), beforeQuery, the report list filled, afterQuery. Returns the query parameter.
     */
    public ReportQueryParam query() {
        FilterInfo filter = new FilterInfo();
        DynamicObject data = model.getDataEntity();
        for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
            Prop prop = (Prop) property;
            if ("mulbasedata".equals(prop.type)) {
                DynamicObjectCollection objects = new DynamicObjectCollection(Metadata.entity(prop.entity));
                for (DynamicObject row : data.getDynamicObjectCollection(prop.name)) {
                    objects.add(row.getDynamicObject("fbasedataid"));
                }
                filter.addFilterItem(prop.name, objects.isEmpty() ? null : objects);
            } else if (!"entry".equals(prop.type)) {
                filter.addFilterItem(prop.name, data.get(prop.name));
            }
        }
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractReportFormPlugin && !((AbstractReportFormPlugin) plugin).verifyQuery(param)) {
                return null;
            }
        }
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) plugin).beforeQuery(param);
            }
        }
        fill(param);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) plugin).afterQuery(param);
            }
        }
        return param;
    }

    /** From the data plug-in's data set, else (the report engine) the first source entity's distinct rows unfiltered. */
    private void fill(ReportQueryParam param) {
        ReportModel list = reportModel();
        List<Object[]> values = new ArrayList<>();
        if (meta.containsKey("dataPlugin")) {
            DataSet dataSet = ((AbstractReportListDataPlugin) newInstance(meta.getString("dataPlugin"))).query(param, null);
            for (Row row : dataSet) {
                Object[] value = new Object[dataSet.getRowMeta().getFieldCount()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = row.get(i);
                }
                values.add(value);
            }
            list.fill(dataSet.getRowMeta().getFieldNames(), values);
            dataSet.close();
        } else if (meta.containsKey("reportConf")) {
            SrcBlockConf src = ReportDataHandle.loadReportConf(getEntityId()).getSrcBlockConf().get(0);
            StringBuilder select = new StringBuilder();
            for (Map.Entry<String, String> column : src.getRepoColSrcColMap().entrySet()) {
                select.append(select.length() == 0 ? "" : ", ").append('"').append(column.getValue().toLowerCase(Locale.ROOT))
                        .append("\" AS \"").append(column.getKey().toLowerCase(Locale.ROOT)).append('"');
            }
            Set<List<Object>> listed = new HashSet<>();
            for (Map<String, Object> row : HostDb.query(src.getSrcEntity(), select.toString(), new QFilter[0], "id")) {
                // one row per entity and entry row: an entity's entry rows repeat its header columns
                if (listed.add(new ArrayList<>(row.values()))) {
                    values.add(row.values().toArray());
                }
            }
            list.fill(src.getRepoColSrcColMap().keySet().toArray(new String[0]), values);
        }
    }

    private ReportList reportList() {
        for (Control control : controls.values()) {
            if (control instanceof ReportList) {
                return (ReportList) control;
            }
        }
        throw new IllegalStateException(getEntityId() + " has no report list");
    }

    private ReportModel reportModel() {
        return (ReportModel) reportList().getReportModel();
    }

    /** The report list's column names. */
    public List<String> columns() {
        return reportModel().columns();
    }

    /** The report list's rows, each column name to value. */
    public List<Map<String, Object>> rows() {
        List<String> columns = columns();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : reportModel().rows()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String column : columns) {
                values.put(column, row.get(column));
            }
            rows.add(values);
        }
        return rows;
    }

    /** A click on the hyperlink of a cell of the grid (a report list or an entry grid). */
    public void link(String key, String field, int row) {
        EntryGrid grid = existing(key, EntryGrid.class);
        HyperLinkClickEvent event = new HyperLinkClickEvent(grid, field, row);
        for (HyperLinkClickListener listener : grid.getHyperClickListeners()) {
            listener.hyperLinkClick(event);
        }
    }

    /** A click on a row of the report list. */
    public void rowClick(int row) {
        ReportList list = reportList();
        RowClickEvent event = new RowClickEvent(list, row);
        for (RowClickEventListener listener : list.getRowClickListeners()) {
            listener.entryRowClick(event);
        }
    }

    /** Runs an operation: beforeDoOperation on every plug-in, then, unless cancelled, afterDoOperation. */
    public void operation(String key) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs();
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            record.add("op " + key + ": cancelled");
            return;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(key);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
    }

    /** Picks rows of the list shown last with a close callback; its plug-in hears closedCallBack. */
    public void pick(long... ids) {
        CloseCallBack callBack = lastShown instanceof ListShowParameter ? lastShown.getCloseCallBack() : null;
        if (callBack == null) {
            throw new IllegalStateException("No list with a close callback is shown");
        }
        Set<Long> listed = listed((ListShowParameter) lastShown);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (long id : ids) {
            if (!listed.contains(id)) {
                throw new IllegalArgumentException("Row " + id + " is not in the list of " + lastShown.getFormId());
            }
            rows.add(new ListSelectedRow(id));
        }
        // The platform calls closedCallBack when the list form closes; here it is called directly,
        // after each id has been checked against the list's filters.
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), rows));
    }

    /** Uploads the file to the form's attachment panel: {name, url}, the url from the TempFileCache. */
    public void upload(String path) {
        File file = new File(path);
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("name", file.getName());
        try {
            attachment.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(file.getName(), Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
        for (Control control : controls.values()) {
            if (control instanceof AttachmentPanel) {
                ((AttachmentPanel) control).add(attachment);
                return;
            }
        }
        throw new IllegalStateException(getEntityId() + " has no attachment panel");
    }

    private <T extends Control> T existing(String key, Class<T> kind) {
        Control control = controls.get(key);
        if (!kind.isInstance(control)) {
            throw new IllegalArgumentException(control == null ? "No control " + key
                    : key + " is not a " + kind.getSimpleName());
        }
        return kind.cast(control);
    }
}
