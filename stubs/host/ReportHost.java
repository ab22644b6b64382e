// Not a platform class: the host program that stands in for the platform's client. It reads commands, one a line, opens the report forms and plays the user's clicks.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.db.H2;
import kd.bos.form.FormShowParameter;

public class ReportHost {

    static final String HELP = String.join("\n",
        "load FILE         run a SQL file, such as one of INSERTs of entity rows",
        "open FORMID [KEY=VALUE ...]  open a report form with these custom params (a basedata value by its id)",
        "set FIELD [VALUE] set a filter field of the form in front (no value clears it)",
        "search            check the filter and run the report",
        "expand ROW        show the expanded rows of a row of the report",
        "click ROW FIELD   click the hyperlink FIELD on a row of the list shown last",
        "display ROW MATERIALFIELD AUXFIELD  print the display text of the row's aux property (list shown last)",
        "f7 FIELD          open the F7 list of a basedata filter field",
        "op KEY            run an operation of the form, such as exportexcel",
        "help              this list");

    final PrintStream out;
    /** The form in front: the one opened last. */
    ReportForm front;

    public ReportHost(PrintStream out) {
        this.out = out;
        H2.open();
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        new ReportHost(out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public void run(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                execute(line.trim().split("\\s+", 3));
            } catch (Throwable e) {
                out.println("error: " + e);
            }
        }
    }

    private void execute(String[] words) throws Throwable {
        String command = words[0];
        if ("help".equals(command)) {
            out.println(HELP);
        } else if ("load".equals(command)) {
            H2.execute(Files.readString(Path.of(words[1])), List.of());
        } else if ("open".equals(command)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(words[1]);
            for (String param : words.length > 2 ? words[2].split("\\s+") : new String[0]) {
                String[] pair = param.split("=", 2);
                parameter.setCustomParam(pair[0], pair[1]);
            }
            ReportForm.open(this, words[1], parameter);
        } else if (front == null) {
            throw new IllegalStateException("no form is open");
        } else if ("set".equals(command)) {
            front.setValue(words[1], words.length > 2 ? words[2] : null);
        } else if ("search".equals(command)) {
            front.search();
        } else if ("expand".equals(command)) {
            front.expand(Integer.parseInt(words[1]));
        } else if ("click".equals(command)) {
            front.click(Integer.parseInt(words[1]), words[2]);
        } else if ("display".equals(command)) {
            String[] fields = words[2].split("\\s+");
            front.display(Integer.parseInt(words[1]), fields[0], fields[1]);
        } else if ("f7".equals(command)) {
            front.f7(words[1]);
        } else if ("op".equals(command)) {
            front.operate(words[1]);
        } else {
            throw new IllegalArgumentException("unknown command " + command + "; help lists them");
        }
    }
}
