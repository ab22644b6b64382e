// Stand-in for the platform's kd.bos.report.ReportList: the rows a report shows under its columns, their hyperlinks and their export to Excel.
package kd.bos.report;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    static {
        // POI logs through Log4j, which finds no logging set-up here: its simple logger is enough.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private List<String> fieldKeys = List.of();
    private List<DynamicObject> rows = List.of();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return listeners;
    }

    public void setData(List<AbstractReportColumn> columns, List<DynamicObject> rows) {
        this.fieldKeys = columns.stream().map(c -> (ReportColumn) c).filter(c -> !c.isHide()).map(ReportColumn::getFieldKey).toList();
        this.rows = rows;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** A header line of the shown column keys, then a numbered line a row; a hidden column is left out. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add("#: " + String.join(" | ", fieldKeys));
        for (int i = 0; i < rows.size(); i++) {
            lines.add(i + 1 + ": " + String.join(" | ", cells(rows.get(i))));
        }
        return lines;
    }

    private List<String> cells(DynamicObject row) {
        return fieldKeys.stream().map(key -> text(row.get(key))).toList();
    }

    /** How a value shows: numbers without trailing zeros, dates as days, null as nothing. */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    /** Writes the columns and rows to an .xls file and returns its path. */
    public String exportExcel() {
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet(getKey());
            List<List<String>> table = new ArrayList<>();
            table.add(fieldKeys);
            rows.forEach(row -> table.add(cells(row)));
            for (int r = 0; r < table.size(); r++) {
                org.apache.poi.ss.usermodel.Row sheetRow = sheet.createRow(r);
                for (int c = 0; c < table.get(r).size(); c++) {
                    sheetRow.createCell(c).setCellValue(table.get(r).get(c));
                }
            }
            Path file = Files.createTempFile(getKey(), ".xls");
            try (OutputStream out = Files.newOutputStream(file)) {
                workbook.write(out);
            }
            return file.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
