package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;


import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The jobs of the window, run through the program's main as a user runs them. */
public class EbPolicyToolFrameTest extends PolicyToolTestSupport {

    private static final String OTHER = "grant {\n  permission java.lang.RuntimePermission \"stopThread\";\n};\n";

    @Test
    public void startListsTheBlocksInFileOrder() throws Exception {
        writeFile(policyFile, OTHER + block("B機関", "https://b.example/-") + block("A機関", "https://a.example/-"));
        EbPolicyToolFrame frame = startProgram();

        assertEquals("java.policyファイル設定ツールVer1.0", frame.getTitle());
        JList list = all(frame, JList.class).get(0);
        assertEquals(2, list.getModel().getSize());
        assertEquals("B機関", list.getModel().getElementAt(0));
        assertEquals("A機関", list.getModel().getElementAt(1));
        assertEquals(true, button(frame, "削　除").isEnabled());
    }

    @Test
    public void startWithNoBlocksDisablesDeleteAndTheList() throws Exception {
        writeFile(policyFile, OTHER);
        EbPolicyToolFrame frame = startProgram();

        assertFalse(button(frame, "削　除").isEnabled());
        assertFalse(all(frame, JList.class).get(0).isEnabled());
    }

    @Test
    public void viewShowsTheCurrentPolicyFile() throws Exception {
        writeFile(policyFile, OTHER + block("A機関", "https://a.example/-"));
        EbPolicyToolFrame frame = startProgram();
        String text = OTHER + block("C機関", "https://c.example/-");
        writeFile(policyFile, text);

        click(button(frame, "ポリシィファイルの参照"));
        EbPolicyFileDialog dialog = waitFor(() -> {
            for (java.awt.Window w : frame.getOwnedWindows()) {
                if (w instanceof EbPolicyFileDialog && w.isShowing()) {
                    return (EbPolicyFileDialog) w;
                }
            }
            return null;
        });
        assertEquals("ポリシィファイルの参照", dialog.getTitle());
        assertEquals(text, all(dialog, JTextArea.class).get(0).getText());

        click(button(dialog, "閉じる"));
        waitFor(() -> dialog.isShowing() ? null : dialog);
    }

    @Test
    public void focusOnTheListSelectsItsLastEntryAndDefaultsToDelete() throws Exception {
        writeFile(policyFile, block("A機関", "https://a.example/-") + block("B機関", "https://b.example/-"));
        EbPolicyToolFrame frame = startProgram();
        JList list = all(frame, JList.class).get(0);

        SwingUtilities.invokeAndWait(list::requestFocusInWindow);
        waitFor(() -> list.hasFocus() ? list : null);
        flush();

        assertEquals(1, list.getSelectedIndex());
        assertSame(button(frame, "削　除"), frame.getRootPane().getDefaultButton());
    }
}
