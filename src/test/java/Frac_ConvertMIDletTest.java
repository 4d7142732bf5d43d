/*
 * Drives Frac_ConvertMIDlet through MicroEmulator's headless launcher and checks what its form
 * shows after edits, commands, restarts and a pause. start launches the MIDlet and polls until a
 * new instance shows a Form, then stores midlet, display and form, which every other helper reads,
 * so each test calls start first. type changes a text field and notifies the MIDlet, command fires
 * a soft command found by its label, and assertShown reads items 1 to 5 of the form. Each test
 * points user.home at its own temporary folder, and after the test Exit is sent if the MIDlet it
 * started is still current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs the MIDlet in MicroEmulator's headless phone, as the platform delivers edits and commands. */
public class Frac_ConvertMIDletTest {

    /**
     * A fresh folder for each test, so stores saved by one test never reach another.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private MIDlet midlet;
    private DisplayAccess display;
    private Form form;

    @Before
    public void keepStoreInTemporaryHome() {
        // Set before any start, so the file store that "--rms file" uses lands under this folder,
        // as the check for ".microemulator" relies on.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    /** Ends the MIDlet, so that its save does not reach the store of the next start. */
    @After
    public void exit() {
        // Exit is sent only while the MIDlet this test started is still the current one.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            command("Exit");
        }
    }

    private void start(String... options) throws Exception {
        // Remembered so that polling does not accept a MIDlet still current from an earlier start
        // in the same JVM.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // Options go between the class loader flag and the MIDlet class name, which stays last;
        // start("--rms", "file") gives four arguments.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "Frac_ConvertMIDlet";
        Headless.main(args);
        // Polls up to 100 times, 50 ms apart, about five seconds in all, since the MIDlet may come
        // up after Headless.main returns.
        for (int i = 0; i < 100; i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof Frac_ConvertMIDlet && midlet != before) {
                display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
                // A MIDlet can be current before it has set its screen, so polling goes on until a
                // Form is shown.
                if (display.getCurrent() instanceof Form) {
                    form = (Form) display.getCurrent();
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    private TextField field(int index) {
        return (TextField) form.get(index);
    }

    /** Types into a field, then tells the MIDlet as the platform does after an edit. */
    private void type(int index, String text) {
        // setString alone does not notify the listener, so the next call stands in for the
        // platform's notification.
        field(index).setString(text);
        ((Frac_ConvertMIDlet) midlet).itemStateChanged(field(index));
    }

    private void command(String label) {
        // The commands of the current screen, each wrapped in a CommandUI.
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                // Fired through the display with the form as the displayable, as a press of the
                // soft key would be.
                display.commandAction(c, form);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * Items 1 and 2 are the numerator and denominator fields, item 3's label echoes the input,
     * item 4 holds inches and item 5's label holds millimetres.
     */
    private void assertShown(String first, String second, String input, String inches, String mm) {
        assertEquals(first, field(1).getString());
        assertEquals(second, field(2).getString());
        assertEquals(input, form.get(3).getLabel());
        assertEquals(inches, ((StringItem) form.get(4)).getText());
        assertEquals(mm, form.get(5).getLabel());
    }

    @Test
    public void firstStartShowsSevenSixteenths() throws Exception {
        start();
        // 7 / 16 = 0.4375 inches, and 0.4375 × 25.4 = 11.1125 mm.
        assertShown("7", "16", "You Input  7/16 =", "0.4375 Inchies", "11.1125 mm");
    }

    @Test
    public void editRecalculatesAtOnce() throws Exception {
        start();
        // Each edit recalculates, so after this line the form shows 3/16 before the denominator
        // changes.
        type(1, "3");
        type(2, "8");
        assertShown("3", "8", "You Input  3/8 =", "0.375 Inchies", "9.525 mm");
    }

    @Test
    public void manualCalcPlatformRecalculatesOnlyOnCalc() throws Exception {
        // On this device edits leave the results unchanged until Calc is fired.
        start("--device", "org/microemu/device/default/s55.xml");
        type(1, "3");
        type(2, "8");
        assertShown("3", "8", "You Input  7/16 =", "0.4375 Inchies", "11.1125 mm");
        command("Calc");
        assertShown("3", "8", "You Input  3/8 =", "0.375 Inchies", "9.525 mm");

        // "S5" is shorter than every entry, so it matches none and edits recalculate at once. A
        // device's platform stays for later starts in this JVM, so this test ends on this one.
        exit();
        start("--device", "org/microemu/device/default/s5.xml");
        type(2, "8");
        // Field 1 keeps the first-start 7, so 7 / 8 gives 0.875.
        assertEquals("0.875 Inchies", ((StringItem) form.get(4)).getText());
    }

    @Test
    public void exitSavesInputsForNextStartAndResumeKeepsEdits() throws Exception {
        start("--rms", "file");
        type(1, "11");
        // Field 2 changes without notifying the MIDlet, so the restart showing 11/32 proves Exit
        // saves the text of the fields.
        field(2).setString("32");
        command("Exit");
        assertTrue(new File(home.getRoot(), ".microemulator").isDirectory());
        start("--rms", "file");
        // 11 / 32 = 0.34375 inches, and 0.34375 × 25.4 = 8.73125 mm.
        assertShown("11", "32", "You Input  11/32 =", "0.34375 Inchies", "8.73125 mm");

        // A pause, such as a call, and the resume keep the unsaved edits.
        type(1, "3");
        type(2, "8");
        // Pause and resume are called directly, as the platform does around an interruption.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertShown("3", "8", "You Input  3/8 =", "0.375 Inchies", "9.525 mm");
    }

    @Test
    public void mistakesStayInTheirFields() throws Exception {
        start();
        // 7 / 0 leaves both results as NaN rather than failing.
        type(2, "0");
        assertEquals("NaN Inchies", ((StringItem) form.get(4)).getText());
        assertEquals("NaN mm", form.get(5).getLabel());
        type(1, "abc");
        type(2, "");
        assertEquals("abc", field(1).getString());
        assertEquals("", field(2).getString());
        // With the denominator empty, the echo keeps the text as typed.
        assertEquals("You Input  abc/ =", form.get(3).getLabel());
        type(2, "16");
        assertShown("abc", "16", "You Input  abc/16 =", "NaN Inchies", "NaN mm");
        type(1, "2.5");
        // 2.5 / 16 = 0.15625 inches, and 0.15625 × 25.4 = 3.96875 mm.
        assertShown("3", "16", "You Input  2.5/16 =", "0.15625 Inchies", "3.96875 mm");
    }
}
