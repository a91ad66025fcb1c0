package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Runs the program as a user does, in the JRE the tests run in (the stand-in of stubs/jre), and
 * answers its dialogs. Each test writes its own java.policy; what was there before is put back
 * afterwards and the backups the test made are removed.
 */
public abstract class PolicyToolTestSupport {

    protected static final String OTHER = "grant {\n  permission java.lang.RuntimePermission \"stopThread\";\n};\n";

    protected final File securityDir = new File(System.getProperty("java.home"), "lib" + File.separator + "security");
    protected final File policyFile = new File(securityDir, "java.policy");
    private byte[] savedPolicy;
    protected List<String> savedNames;

    @Before
    public void savePolicy() throws IOException {
        savedPolicy = Files.readAllBytes(policyFile.toPath());
        savedNames = Arrays.asList(securityDir.list());
    }

    @After
    public void restorePolicy() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        Files.write(policyFile.toPath(), savedPolicy);
        for (File file : securityDir.listFiles()) {
            if (!savedNames.contains(file.getName())) {
                file.delete();
            }
        }
    }

    protected void writeFile(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(Charset.defaultCharset()));
    }

    protected String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    /** The text of a block as the tool writes it. */
    protected String block(String name, String codeBase, String... lines) {
        StringBuilder sb = new StringBuilder("// EBID_PERMISSION_START=" + name + "\n");
        sb.append("grant codeBase \"" + codeBase + "\" {\n");
        for (String line : lines) {
            sb.append(line.isEmpty() ? "" : "  " + line).append("\n");
        }
        return sb.append("};\n// EBID_PERMISSION_END=" + name + "\n\n").toString();
    }

    /** The lines a registration copies into its block from the permission files. */
    protected String[] permissionLines() throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("// コア共通");
        lines.addAll(Files.readAllLines(new File("common.permission").toPath(), Charset.defaultCharset()));
        lines.add("// 暗号ライブラリ");
        lines.addAll(Files.readAllLines(new File("permission.permission").toPath(), Charset.defaultCharset()));
        return lines.toArray(new String[0]);
    }

    /** Starts the program through its main and waits until its window has loaded java.policy. */
    protected EbPolicyToolFrame startProgram() throws Exception {
        EbPolicyToolFrame.main(new String[0]);
        EbPolicyToolFrame frame = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof EbPolicyToolFrame && f.isShowing()) {
                    return (EbPolicyToolFrame) f;
                }
            }
            return null;
        });
        flush();
        return frame;
    }

    /** Lets the event queue run what is already posted to it, and what that posts. */
    protected void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    protected <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    protected AbstractButton button(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Clicks as a user does, on the event thread, without waiting for the dialogs it opens. */
    protected void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Waits for the next option dialog, answers it with value and returns the message it showed.
     */
    protected String answer(Object value) throws Exception {
        JDialog dialog = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !all(w, JOptionPane.class).isEmpty()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        JOptionPane pane = all(dialog, JOptionPane.class).get(0);
        String text = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
        waitFor(() -> dialog.isShowing() ? null : dialog);
        flush();
        return text;
    }

    protected <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<T> result = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.add(probe.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            if (result.get(0) != null) {
                return result.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
