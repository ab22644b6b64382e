/*
 * Runs ReportHost end to end: each test builds a script that loads mrp.sql first and then plays
 * the given commands, runs it through a new host that writes into memory, and checks the printed
 * lines. The host echoes each command as "> command" before its output, so the captured list mixes
 * commands, "#:" list headers, numbered rows and messages. Checks either require exact lines to
 * appear anywhere in the output, which says nothing of order or count, or read lines counted back
 * from the end to pin down what the last command printed. Each test makes its own host and forms,
 * so no form state passes between tests.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

/** Plays the user's commands to the host on the data of mrp.sql and reads what the reports show. */
class ReportHostTest {

    private static List<String> run(String... commands) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The load comes first so every command reads the rows of mrp.sql; joining with newlines
        // gives ReportHost.run one command a line.
        String script = "load src/test/resources/mrp.sql\n" + String.join("\n", commands);
        // UTF-8 here and in the decode below keeps the Chinese messages intact.
        new ReportHost(new PrintStream(bytes, true, StandardCharsets.UTF_8)).run(new BufferedReader(new StringReader(script)));
        // A failing command does not throw here: the host catches it and prints an "error: ..."
        // line.
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private static void assertShows(List<String> output, String... lines) {
        for (String line : lines) {
            // An expected line must equal a whole output line; on failure the message shows the
            // full output.
            assertTrue(output.contains(line), line + " missing from\n" + String.join("\n", output));
        }
    }

    @Test
    void detailReportUnionsSupplyAndShortageRowsOfTheNewestFormalLog() throws IOException {
        // Both searches print into one output, the second with the child material filter added, so
        // an expected line may come from either listing; row numbers count within their own
        // listing.
        List<String> output = run("open mrp_cps_detailrpt", "search", "set filter_childmaterial 11", "search");
        assertShows(output,
            // Top rows take the latest child supply date, shortage supply without a type is a kitting plan.
            "1: SO-1 | 1 | 0 | 10 | 1010 | 60 | 60 | 0 | 2026-03-15 | PO | 10 | 100",
            "2: SO-1 | 1 | 0 | 10 | 1010 | 40 | 40 | 0 | 2026-03-15 | 齐套建议计划 | 10 | 100",
            "5: SO-1 | 1 | 1 | 11 | 1011 | 20 | 15 | -5 | 2026-03-15 | 齐套建议计划 | 10 | 100",
            // No child: no date; no supply: the type stays empty.
            "9: SO-3 | 1 | 0 | 12 | 1012 | 10 | 0 | -10 |  |  | 12 | 10",
            "11: SO-4 | 1 | 1 | 13 | 1013 | 5 | 5 | 0 | 2026-03-04 | PO | 12 | 5",
            // The child material filter keeps the top summary of the whole bill line.
            "1: SO-1 | 1 | 1 | 11 | 1011 | 120 | 100 | 20 | 2026-03-10 | PO | 10 | 100",
            "3: SO-2 | 1 | 1 | 11 | 1011 | 5 | 5 | 0 | 2026-03-08 | PO | 13 | 50");
        // 999 appears only in LOG4's rows, as the result test shows under filter_log 4, and the
        // unfiltered listing ends at row 11.
        assertFalse(output.stream().anyMatch(line -> line.contains("999") || line.startsWith("12: ")), "LOG4's rows are not LOG1's");
    }

    @Test
    void resultReportDerivesEachLineStatusAndFiltersByIt() throws IOException {
        // Three searches on one form: log 4, then log 1, then log 1 with status A,C; set changes
        // one field only, so the log stays 1 for the third.
        List<String> output = run("open mrp_cps_resultrpt", "set filter_log 4", "search", "set filter_log 1", "search", "set filter_status A,C", "search");
        assertShows(output,
            // LOG4's bill line has a top-level detail row alone: it stays, with no date.
            "1: SO-1 | 1 | 10 | 1010 | 999 | 999 |  | 2026-02-01 | A",
            "1: SO-1 | 1 | 10 | 1010 | 100 | 100 | 2026-03-10 | 2026-03-01 | A",
            "2: SO-2 | 1 | 13 | 1013 | 50 | 20 | 2026-03-08 | 2026-03-01 | D",
            "3: SO-3 | 1 | 12 | 1012 | 10 | 0 | 2026-03-09 |  | C",
            "4: SO-4 | 1 | 12 | 1012 | 5 | 5 | 2026-03-04 | 2026-03-01 | B",
            "expandlist: 0 rows",
            "2: SO-3 | 1 | 12 | 1012 | 10 | 0 | 2026-03-09 |  | C");
        // Counting back from the end: the "expandlist" count line, then the rows, then the "#:"
        // header; a header four lines back means the last search printed exactly two rows.
        assertTrue(output.get(output.size() - 4).startsWith("#:"), "with the status filter only A and C stay");
    }

    @Test
    void expandedResultRowSplitsSupplyAndItsBillNumberOpensTheLayeredShortageReport() throws IOException {
        // The click is on row 1 of the expanded rows, since click reads the row from the list
        // shown last.
        List<String> output = run("open mrp_cps_resultrpt", "search", "expand 1", "click 1 s_billno");
        assertShows(output,
            "1: SO-1 | 1 | 0 | 10 | 1010 | 100 | 100 | 40 | 60 | 0 | 0 | 2026-03-15",
            "2: SO-1 | 1 | 1 | 11 | 1011 | 140 | 115 | 112 | 0 | 3 | 15 | 2026-03-15",
            "4: SO-1 | 1 | 2 | 12 | 1012 | 10 | 10 | 0 | 10 | 0 | 0 | 2026-03-02",
            "opened mrp_cps_shortagerpt",
            "4: SO-1 | 1 | 2 | 12 | 1012 | 10 | 10 | 0 | 10 | 0 | 0 | 2026-03-02 | 10 | 100");
        // The shortage report opened by the click prints last, so its final row is the output's
        // last line.
        assertEquals("4: SO-1 | 1 | 2 | 12 | 1012 | 10 | 10 | 0 | 10 | 0 | 0 | 2026-03-02 | 10 | 100", output.get(output.size() - 1),
            "the shortage report lists SO-1 row 1 only");
    }

    @Test
    void resultReportHidesTheBillIdsThatItsExpandReads() throws IOException {
        // The header printed by search has no bill id column, yet expanding row 4 still finds
        // SO-4's rows, so the ids ride in hidden columns.
        List<String> output = run("open mrp_cps_resultrpt", "search", "expand 4");
        assertShows(output,
            "#: e_billno | e_billrow | e_material | e_unit | e_cpsqty | e_cancpsqty | e_cpsdate | e_startdate | e_status",
            "2: SO-4 | 1 | 1 | 13 | 1013 | 5 | 5 | 0 | 5 | 0 | 0 | 2026-03-04");
    }

    @Test
    void auxPropertyDisplayJoinsItsValuesInOrderAndIsEmptyWithoutValuesOrProperty() throws IOException {
        List<String> output = run("open mrp_cps_resultrpt", "search", "display 1 e_material e_auxpty",
            "display 2 e_material e_auxpty", "display 3 e_material e_auxpty");
        // Row 1's aux values join in order with ";"; rows 2 and 3 give empty text.
        assertEquals(List.of("display: Red;L", "display: ", "display: "),
            output.stream().filter(line -> line.startsWith("display:")).toList());
    }

    @Test
    void resultReportExportsItsListToExcel() throws IOException {
        List<String> output = run("open mrp_cps_resultrpt", "search", "op exportexcel");
        // The host prints the export as "download: PATH", a local file path, on the run's last
        // line.
        String path = output.get(output.size() - 1).substring("download: ".length());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new java.io.FileInputStream(path))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Cell 8 is the ninth column; row 2 is the second data row under the header at row 0,
            // here SO-2 with status D.
            assertEquals("e_status", sheet.getRow(0).getCell(8).getStringCellValue());
            assertEquals("D", sheet.getRow(2).getCell(8).getStringCellValue());
            // getLastRowNum is zero-based, so 4 means the header plus four data rows.
            assertEquals(4, sheet.getLastRowNum());
        }
    }

    @Test
    void shortageReportSummarisesByMaterialThenLayersThenOpensTheDetailReport() throws IOException {
        // The e_material click on row 3 prints nothing, the e_billno click on row 3 prints its
        // layered rows, and the e_billno click on row 1 of those opens the detail report.
        List<String> output = run("open mrp_cps_shortagerpt", "set groyptype A", "set filter_billno SO-1", "search",
            "click 3 e_material", "click 3 e_billno", "click 1 e_billno");
        assertShows(output,
            "#: e_billno | e_billrow | e_material | e_unit | e_requireqty | e_supplyqty | e_planqty | e_invqty | e_wayqty | e_shortageqty | e_supplydate | e_topmaterial | e_cpsqty",
            "3: SO-1 | 1 | 12 | 1012 | 40 | 40 | 0 | 40 | 0 | 0 | 2026-03-03 | 10 | 100",
            "3: SO-1 | 1 | 1 | 12 | 1012 | 30 | 30 | 0 | 30 | 0 | 0 | 2026-03-03 | 10 | 100",
            "4: SO-1 | 1 | 2 | 12 | 1012 | 10 | 10 | 0 | 10 | 0 | 0 | 2026-03-02 | 10 | 100",
            "opened mrp_cps_detailrpt",
            "6: SO-1 | 1 | 2 | 12 | 1012 | 10 | 10 | 0 | 2026-03-02 | PO | 10 | 100");
        // Three headers: the summary, the layered rows and the detail report; a fourth would mean
        // the e_material click printed a list.
        assertEquals(3, output.stream().filter(line -> line.startsWith("#:")).count(), "a click off the bill number does nothing");
    }

    @Test
    void eachCpsReportRefusesToSearchWithoutALog() throws IOException {
        for (String form : List.of("mrp_cps_detailrpt", "mrp_cps_resultrpt", "mrp_cps_shortagerpt")) {
            List<String> output = run("open " + form, "set filter_log", "search");
            // The refusal is the last line, so no header or rows follow it.
            assertEquals("message: 计划运算号不能为空。", output.get(output.size() - 1), form);
        }
    }

    @Test
    void detailedListNamesEachMissingFilterAndItsQueryIsRefusedItsHiddenOperator() throws IOException {
        // ReportHost.run trims the blanks after "set materialattr", so that set clears the field;
        // only the "10," value lets the search reach its query.
        List<String> output = run("open mrp_detailedlistrpt", "search", "set calclogno 1", "set materialnumber 10",
            "set materialattr  ", "search", "set materialattr 10,", "search");
        // The first message holds one missing field a line, so the second and third names are
        // separate output lines.
        assertShows(output,
            "message (Default) []: 计划运算号不能为空。", "物料编码不能为空。", "物料属性不能为空。",
            "message (Default) []: 物料属性不能为空。",
            "error: java.lang.IllegalArgumentException: QFilter operator not supported: \"\"");
    }

    @Test
    void detailedListOpenedWithCustomParamsFillsItsFilterAndSearchesAtOnce() throws IOException {
        // No search command is given: opening with calclogno and materialnumber alone leads to a
        // refusal that names only the material attribute.
        List<String> output = run("open mrp_detailedlistrpt calclogno=1 materialnumber=10");
        assertEquals("message (Default) []: 物料属性不能为空。", output.get(output.size() - 1));
    }

    @Test
    void logPickersPassTheirParameterOrFilterTheLogs() throws IOException {
        // Each f7 prints its list parameter, then the log rows that its filters let through.
        List<String> output = run("open mrp_cps_detailrpt", "f7 filter_log", "open mrp_detailedlistrpt", "f7 calclogno");
        assertShows(output,
            "f7 list: mrp_caculate_log {noclearstatus=} filters []",
            "5: 5 | SIM | B | A | A | 2026-01-01 | mrp_simulation",
            "f7 list: mrp_caculate_log {} filters [clearstatus != B, operatmodekey != mrp_simulation]",
            "3: 4 | LOG4 | B | A | A | 2026-02-01 | mrp_plan");
        // The picker sorts by id, so this last line being row 3 means the two filters leave three
        // logs.
        assertEquals("3: 4 | LOG4 | B | A | A | 2026-02-01 | mrp_plan", output.get(output.size() - 1));
    }
}
