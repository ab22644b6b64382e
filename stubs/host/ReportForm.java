// Not a platform class: one open report form of the host, as its plug-ins see it: view, data model and controls.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mrp.report.util.ReportUtil;

class ReportForm implements IFormView, IDataModel {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = ReportForm.class.getResourceAsStream("/reports.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final ReportHost host;
    private final String formId;
    private final FormShowParameter showParameter;
    /** Each filter field's type: text, int or the entity of a basedata field. */
    private final Map<String, String> fieldTypes = new LinkedHashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final ReportList list = new ReportList("reportlistap");
    private final ReportList expandList = new ReportList("expandlist");
    private ReportList shown = list;
    private ReportQueryParam lastQuery;
    private AbstractReportFormPlugin plugin;

    private ReportForm(ReportHost host, String formId, FormShowParameter showParameter) {
        this.host = host;
        this.formId = formId;
        this.showParameter = showParameter;
        for (String field : setting("filters").split("\\s+")) {
            String[] parts = field.split(":");
            fieldTypes.put(parts[0], parts.length > 1 ? parts[1] : "text");
            if (parts.length > 1 && !"int".equals(parts[1])) {
                controls.put(parts[0], new BasedataEdit(parts[0]));
            }
        }
        controls.put(list.getKey(), list);
        controls.put("reportfilterap", new ReportFilter("reportfilterap", this::search));
    }

    /** Opens the form in front of the others; a report opened with a query runs that query at once. */
    static void open(ReportHost host, String formId, FormShowParameter parameter) throws Exception {
        ReportForm form = new ReportForm(host, formId, parameter);
        form.plugin = (AbstractReportFormPlugin) create(form.setting("formplugin"));
        form.plugin.initialize(form, form);
        host.front = form;
        host.out.println("opened " + formId);
        form.plugin.registerListener(new EventObject(form));
        form.plugin.afterCreateNewData(new EventObject(form));
        if (parameter instanceof ReportShowParameter) {
            ((ReportShowParameter) parameter).getQueryParam().getFilter().getItems().forEach(form::setValue);
            form.search();
        }
    }

    private String setting(String name) {
        String value = SETTINGS.getProperty(formId + "." + name);
        if (value == null && !"expandplugin".equals(name)) {
            throw new IllegalArgumentException("no report form " + formId);
        }
        return value;
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    @Override
    public Object getValue(String key) {
        // Values sit in a plain map keyed by field, unlike the platform's data model, which keeps
        // them on the form's data entity.
        return values.get(key);
    }

    /** A basedata field takes its entity's row with the given id; an int field a whole number. */
    @Override
    public void setValue(String key, Object value) {
        String type = fieldTypes.getOrDefault(key, "text");
        if (value != null && !(value instanceof DynamicObject) && !"text".equals(type)) {
            if ("int".equals(type)) {
                value = Integer.valueOf(value.toString());
            } else {
                value = QueryServiceHelper.queryOne(type, "*",
                    new QFilter[] {new QFilter("id", "=", Long.valueOf(value.toString()))});
            }
        }
        values.put(key, value);
    }

    void search() {
        ReportQueryParam param = new ReportQueryParam();
        fieldTypes.keySet().forEach(key -> param.getFilter().addFilterItem(key, values.get(key)));
        if (!plugin.verifyQuery(param)) {
            return;
        }
        try {
            lastQuery = param;
            show(list, setting("queryplugin"), "columns", null);
            if (setting("expandplugin") != null) {
                query(expandList, setting("expandplugin"), "expandcolumns", null);
                host.out.println(expandList.getKey() + ": " + expandList.getRows().size() + " rows");
            }
        } catch (Throwable e) {
            host.out.println("error: " + e);
        }
    }

    void expand(int row) throws Throwable {
        if (setting("expandplugin") == null) {
            throw new IllegalStateException(formId + " has no expanded rows");
        }
        show(expandList, setting("expandplugin"), "expandcolumns", list.getRows().get(row - 1));
    }

    private void query(ReportList target, String queryPlugin, String columnSetting, DynamicObject rowData) throws Throwable {
        AbstractReportListDataPlugin query = (AbstractReportListDataPlugin) create(queryPlugin);
        query.setQueryParam(lastQuery);
        List<DynamicObject> rows = new ArrayList<>();
        try (DataSet dataSet = query.query(lastQuery, rowData)) {
            String[] names = dataSet.getRowMeta().getFieldNames();
            for (Row row : dataSet) {
                rows.add(new DynamicObject(row, names));
            }
        }
        target.setData(query.getColumns(columns(columnSetting)), rows);
    }

    private void show(ReportList target, String queryPlugin, String columnSetting, DynamicObject rowData) throws Throwable {
        query(target, queryPlugin, columnSetting, rowData);
        shown = target;
        target.lines().forEach(host.out::println);
    }

    private List<AbstractReportColumn> columns(String columnSetting) {
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (String column : setting(columnSetting).split("\\s+")) {
            String[] parts = column.split(":");
            columns.add(ReportUtil.createColumn(parts[0], parts[0], parts[1], parts.length > 2 && "hide".equals(parts[2])));
        }
        return columns;
    }

    void click(int row, String field) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(list, field, shown.getRows().get(row - 1));
        list.getHyperClickListeners().forEach(listener -> listener.hyperLinkClick(event));
    }

    /** Plays a caller of ReportUtil.getDisplayValueForReport: the row's aux field is a flex property on its material field. */
    void display(int row, String materialField, String auxField) {
        DynamicObject data = shown.getRows().get(row - 1);
        data.getDataEntityType().getProperties().put(auxField, new FlexProp(auxField, materialField));
        host.out.println("display: " + ReportUtil.getDisplayValueForReport(data, materialField, auxField,
            Long.valueOf(ReportList.text(data.get(materialField))), Long.valueOf(ReportList.text(data.get(auxField)))));
    }

    /** Opens the field's F7 list: its parameters, then the rows of the entity that its filters let through. */
    void f7(String field) {
        if (!(controls.get(field) instanceof BasedataEdit)) {
            throw new IllegalArgumentException(field + " is not a basedata field of " + formId);
        }
        BasedataEdit edit = (BasedataEdit) controls.get(field);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(fieldTypes.get(field));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, parameter);
        edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
        host.out.println("f7 list: " + parameter);
        QFilter[] filters = parameter.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), parameter.getFormId(), "*", filters, "id")) {
            String[] names = dataSet.getRowMeta().getFieldNames();
            List<DynamicObject> rows = new ArrayList<>();
            dataSet.forEach(row -> rows.add(new DynamicObject(row, names)));
            ReportList entityList = new ReportList(parameter.getFormId());
            List<AbstractReportColumn> columns = new ArrayList<>();
            for (String name : names) {
                columns.add(ReportUtil.createColumn(name, name, "text"));
            }
            entityList.setData(columns, rows);
            entityList.lines().forEach(host.out::println);
        }
    }

    void operate(String operateKey) {
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey));
    }

    @Override
    public void showMessage(String message) {
        // Prints the message with a prefix instead of showing it to the user as the platform's
        // view does.
        host.out.println("message: " + message);
    }

    @Override
    public void showMessage(String title, String message, MessageTypes type) {
        // Prints title, type and the stripped message in place of the dialog the platform shows.
        host.out.println("message (" + type + ") [" + title + "]: " + message.strip());
    }

    @Override
    public void showTipNotification(String message) {
        host.out.println("tip: " + message);
    }

    /** A report opens in front and runs its query; any other form is only named. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter instanceof ReportShowParameter) {
            try {
                open(host, parameter.getFormId(), parameter);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            host.out.println("show form: " + parameter);
        }
    }

    @Override
    public void download(String url) {
        // Only prints the URL, where the platform sends the file to the user; the test opens the
        // printed path as a local file.
        host.out.println("download: " + url);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        // Only the basedata filter fields, the report list and reportfilterap are registered here,
        // so any other key gives null.
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }
}
