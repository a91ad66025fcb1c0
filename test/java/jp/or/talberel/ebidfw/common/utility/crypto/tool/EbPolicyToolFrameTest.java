/*
 * Drives the tool window end to end through startProgram, clicks its buttons on the event thread
 * and answers each confirmation and result dialog, then checks both the list on screen and the
 * java.policy text on disk. Registration appends a block after the existing text and leaves a
 * backup of the old file. Deletion removes only the selected blocks. Every refused or cancelled
 * action leaves the file and the directory as they were. The helpers below read the two text
 * fields and the list, and find the backup named in a result message.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;


import java.io.File;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** What a user does in the window, run through the program's main as a user does it. */
public class EbPolicyToolFrameTest extends PolicyToolTestSupport {

    @Test
    public void startListsTheBlocksInFileOrder() throws Exception {
        writeFile(policyFile, OTHER + block("B機関", "https://b.example/-") + block("A機関", "https://a.example/-"));
        EbPolicyToolFrame frame = startProgram();

        assertEquals("java.policyファイル設定ツールVer1.0", frame.getTitle());
        // The first JList found depth-first is the list of registered names, in file order, so B
        // comes before A here.
        JList list = all(frame, JList.class).get(0);
        assertEquals(2, list.getModel().getSize());
        assertEquals("B機関", list.getModel().getElementAt(0));
        assertEquals("A機関", list.getModel().getElementAt(1));
        // Button texts contain a full-width space, and button matches the text exactly.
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
        // The file is rewritten after start, so the dialog must show the file as it is at the
        // click, not the copy loaded when the window opened.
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
        // flush lets the work posted by the focus change run before the selection is checked; with
        // two entries the last one is index 1.
        flush();

        assertEquals(1, list.getSelectedIndex());
        assertSame(button(frame, "削　除"), frame.getRootPane().getDefaultButton());
    }

    @Test
    public void registerAppendsTheBlockAndKeepsTheRest() throws Exception {
        writeFile(policyFile, OTHER + block("A機関", "https://a.example/-"));
        String before = read(policyFile);
        EbPolicyToolFrame frame = startProgram();

        enter(frame, "B機関", "https://b.example/app");
        click(button(frame, "登　録"));
        assertEquals("登録してもよろしいですか。", answer(JOptionPane.YES_OPTION));
        String done = answer(JOptionPane.OK_OPTION);

        assertEquals(before + block("B機関", "https://b.example/app/-", permissionLines()), read(policyFile));
        // The completion message names a backup that holds the file exactly as it was before the
        // registration.
        assertEquals(before, read(backupNamedIn(done)));
        assertArrayEquals(new Object[] {"A機関", "B機関"}, names(frame));
    }

    @Test
    public void deleteRemovesTheSelectedBlocksAndDisablesTheEmptiedList() throws Exception {
        writeFile(policyFile, block("A機関", "https://a.example/-") + OTHER
                + block("B機関", "https://b.example/-") + block("C機関", "https://c.example/-"));
        String before = read(policyFile);
        EbPolicyToolFrame frame = startProgram();
        JList list = all(frame, JList.class).get(0);

        // Selecting A and C removes the first and the last block, each with its trailing blank
        // line, and keeps the unrelated grant between them.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndices(new int[] {0, 2}));
        click(button(frame, "削　除"));
        assertEquals("削除してもよろしいですか。", answer(JOptionPane.YES_OPTION));
        String done = answer(JOptionPane.OK_OPTION);

        assertEquals(OTHER + block("B機関", "https://b.example/-"), read(policyFile));
        assertEquals(before, read(backupNamedIn(done)));
        assertArrayEquals(new Object[] {"B機関"}, names(frame));

        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        click(button(frame, "削　除"));
        answer(JOptionPane.YES_OPTION);
        answer(JOptionPane.OK_OPTION);
        // flush lets the posted list update run before the disabled state of the button and the
        // list is checked.
        flush();

        assertEquals(OTHER, read(policyFile));
        assertFalse(button(frame, "削　除").isEnabled());
        assertFalse(list.isEnabled());
    }

    @Test
    public void refusedEntriesWriteNothing() throws Exception {
        writeFile(policyFile, OTHER + block("A機関", "https://a.example/-"));
        String before = read(policyFile);
        EbPolicyToolFrame frame = startProgram();

        // A name made of a single space counts as not entered.
        enter(frame, " ", "https://x.example/");
        click(button(frame, "登　録"));
        assertEquals("発注機関名称を入力してください。", answer(JOptionPane.OK_OPTION));

        enter(frame, "A機関", "https://x.example/");
        click(button(frame, "登　録"));
        assertEquals("発注機関名称：[A機関]は既に登録されています。", answer(JOptionPane.OK_OPTION));

        enter(frame, "X機関", "");
        click(button(frame, "登　録"));
        assertEquals("発注機関URLを入力してください。", answer(JOptionPane.OK_OPTION));

        click(button(frame, "削　除"));
        assertEquals("削除する発注機関を選択してください。", answer(JOptionPane.OK_OPTION));

        // closing the confirmation, as Escape does, cancels
        enter(frame, "X機関", "https://x.example/");
        click(button(frame, "登　録"));
        // Answering with CLOSED_OPTION, as when the window is closed, must cancel both the
        // registration and the deletion.
        assertEquals("登録してもよろしいですか。", answer(JOptionPane.CLOSED_OPTION));
        SwingUtilities.invokeAndWait(() -> all(frame, JList.class).get(0).setSelectedIndex(0));
        click(button(frame, "削　除"));
        assertEquals("削除してもよろしいですか。", answer(JOptionPane.CLOSED_OPTION));

        assertEquals(before, read(policyFile));
        // No refused or cancelled action creates a backup, so the directory still holds the same
        // number of files.
        assertEquals(savedNames.size(), securityDir.list().length);
        assertArrayEquals(new Object[] {"A機関"}, names(frame));
    }

    /**
     * The first text field takes the name and the second takes the URL; both are set on the event
     * thread.
     */
    private void enter(EbPolicyToolFrame frame, String name, String url) throws Exception {
        List<JTextField> fields = all(frame, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(name);
            fields.get(1).setText(url);
        });
    }

    private Object[] names(EbPolicyToolFrame frame) {
        JList list = all(frame, JList.class).get(0);
        Object[] names = new Object[list.getModel().getSize()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.getModel().getElementAt(i);
        }
        return names;
    }

    private File backupNamedIn(String message) {
        // Takes the text after バックアップファイル名： up to the next newline; it must be a path in the
        // security directory whose name is fourteen digits followed by java.policy.
        String name = message.split("バックアップファイル名：")[1].split("\n")[0];
        File backup = new File(name);
        assertEquals(securityDir, backup.getParentFile());
        assertEquals(true, backup.getName().matches("\\d{14}java\\.policy"));
        return backup;
    }
}
