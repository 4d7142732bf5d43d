/*
 * Shows a single form with two text fields and hands their contents to a FractionConverter, which
 * supplies the input text, inches and millimetres shown below them. Calc, or any edit when
 * auto-calculation is on, runs readInputs then refreshView, so the converter always holds the
 * latest parsed inputs before the view is rebuilt from it. The inputs persist in record 1 of the
 * record store "last": loadState runs on the first startApp, and saveState runs from destroyApp.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Frac_ConvertMIDlet extends MIDlet
        implements ItemStateListener, CommandListener {

    private FractionConverter converter;
    private boolean autoCalculate = true;
    /**
     * Platform-name prefixes for which edits do not recalculate and results update only through
     * the Calc command.
     */
    private final String[] manualCalcPlatforms = {"M45", "S55", "SL55", "M55", "MC60", "SIE"};
    private Display display;
    private Form[] forms;
    private Command exitCommand;
    private Command calcCommand;
    private StringItem titleItem;
    private TextField firstInput;
    private TextField secondInput;
    private StringItem inputTextItem;
    private StringItem inchesItem;
    private StringItem millimetresItem;
    private StringItem spacerItem;
    private StringItem authorItem;
    private String pendingText = null;
    private boolean started = false;

    public Frac_ConvertMIDlet() {
        // check if this is one of the platforms that needs special handling
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            for (int i = 0; i < manualCalcPlatforms.length; i++) {
                // Compares the platform's first n characters, where n is the prefix length capped
                // at the platform length, so "S55/xx" matches "S55", but "M4" is not equal to
                // "M45" and "SL55" does not match "S55".
                if (platform.substring(0, Math.min(manualCalcPlatforms[i].length(), platform.length())).compareTo(manualCalcPlatforms[i]) == 0) {
                    autoCalculate = false;
                    break;
                }
            }
        }

        converter = new FractionConverter();

        display = Display.getDisplay(this);
        exitCommand = new Command("Exit", Command.EXIT, 2);
        calcCommand = new Command("Calc", Command.SCREEN, 1);
        // Only one form exists, so the loop at the end of the constructor runs once.
        forms = new Form[1];
        forms[0] = new Form("Sheet1");
        titleItem = new StringItem("Fraction Conversion ", "");
        forms[0].append(titleItem);
        firstInput = new TextField("Input First No ", "7", 50, TextField.ANY);
        forms[0].append(firstInput);
        secondInput = new TextField("Input Second No ", "16", 50, TextField.ANY);
        forms[0].append(secondInput);
        inputTextItem = new StringItem(" ", "");
        forms[0].append(inputTextItem);
        inchesItem = new StringItem(" ", "");
        forms[0].append(inchesItem);
        millimetresItem = new StringItem(" ", "");
        forms[0].append(millimetresItem);
        spacerItem = new StringItem(" ", "");
        forms[0].append(spacerItem);
        authorItem = new StringItem("author@mail.example ", "");
        forms[0].append(authorItem);

        for (int i = 0; i < 1; i++) {
            forms[i].addCommand(calcCommand);
            forms[i].addCommand(exitCommand);
            forms[i].setCommandListener(this);
            forms[i].setItemStateListener(this);
        }

    }

    private void refreshView() {
        // Number values are shown with zero decimal places; anything else is shown as the
        // converter's display text.
        firstInput.setString(FractionConverter.isNumberValue(converter.getNumerator())
                ? FractionConverter.formatValue(converter.getNumerator(), 0)
                : FractionConverter.toDisplayText(converter.getNumerator()));
        secondInput.setString(FractionConverter.isNumberValue(converter.getDenominator())
                ? FractionConverter.formatValue(converter.getDenominator(), 0)
                : FractionConverter.toDisplayText(converter.getDenominator()));
        inputTextItem.setLabel(converter.getInputText());
        inchesItem.setText(converter.getInches());
        millimetresItem.setLabel(converter.getMillimetres());
    }

    private void readInputs() {
        // Both values are replaced together, so the converter never mixes a fresh numerator with a
        // stale denominator.
        converter.setNumerator(FractionConverter.parseValue(firstInput.getString()));
        converter.setDenominator(FractionConverter.parseValue(secondInput.getString()));
    }

    public void startApp() {
        // Only the first start loads the saved inputs; a resume after pauseApp keeps the current
        // ones.
        if (!started) {
            started = true;
            loadState();
            refreshView();
        }
        display.setCurrent(forms[0]);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Reads the fields first so the text saved is what is on screen, even if it was never
        // calculated.
        readInputs();
        saveState();
    }

    public void commandAction(Command c, Displayable s) {
        if (c == calcCommand) {
            readInputs();
            refreshView();
        } else if (c == exitCommand) {
            // notifyDestroyed does not call destroyApp, so the exit path calls it itself to save
            // the inputs.
            destroyApp(false);
            notifyDestroyed();
        }
    }

    public void itemStateChanged(Item i) {
        // On the platforms matched in the constructor, edits are left in the fields until Calc is
        // chosen.
        if (autoCalculate) {
            readInputs();
            refreshView();
        }
    }

    /**
     * loadState - Loads back the inputs saved when the app was
     * closed last.
     */
    private void loadState() {
        RecordStore rs = null;
        try {
            // With create set to false a missing store throws a RecordStoreException, which is
            // swallowed, so on a first run the converter keeps its initial values.
            rs = RecordStore.openRecordStore("last", false);
            byte[] b = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            try {
                // version string, not used
                dis.readUTF();
                String label;
                String text;
                // reads label/value pairs until the end of the record
                while (true) {
                    label = dis.readUTF();
                    text = dis.readUTF();
                    if (label.equals("p1A3")) {
                        converter.setNumerator(text);
                    } else if (label.equals("p1A5")) {
                        converter.setDenominator(text);
                    }
                }
            } catch (IOException ioe) {
            }
        } catch (RecordStoreException rse) {
        } finally {
            if (rs != null) {
                try {
                    // Runs on every path once the store is open, including after read failures.
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * saveState - Saves the current inputs to the record store.
     */
    private void saveState() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The layout must match loadState: one version string, then label/value pairs in any
            // order.
            dos.writeUTF("2.4.4");
            dos.writeUTF("p1A3");
            // Saved as display text because loadState passes the string straight back to
            // setNumerator.
            dos.writeUTF(FractionConverter.toDisplayText(converter.getNumerator()));
            dos.writeUTF("p1A5");
            dos.writeUTF(FractionConverter.toDisplayText(converter.getDenominator()));
            dos.close();

            byte[] b = baos.toByteArray();
            rs = RecordStore.openRecordStore("last", true);
            try {
                // If record 1 does not exist, setRecord throws and the record is added instead. In
                // a newly created store, the first added record gets ID 1, which is what loadState
                // reads.
                rs.setRecord(1, b, 0, b.length);
            } catch (InvalidRecordIDException irie) {
                rs.addRecord(b, 0, b.length);
            }
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
}
