/*
 * Shows an error dialog in which a message label sits above a read-only text area of 80 columns
 * and 20 rows. The text area holds the stack trace of argThrowable. A null throwable leaves the
 * text area empty.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EbJOptionDialog {

	public static void showDialog(Component argParentComponent,
								 String argDialogTitle,
								 String argMessage,
								 Throwable argThrowable) {
        // Stays empty when argThrowable is null or when printing the trace fails, since the catch
        // discards the error.
        String str = "";
        if (argThrowable != null) {
            PrintWriter printWriter = null;
            try {
                StringWriter stringWriter = new StringWriter();
                printWriter = new PrintWriter(stringWriter);
                argThrowable.printStackTrace(printWriter);
                // The StringWriter collects everything printStackTrace wrote, including any cause
                // chain, as one string.
                str = stringWriter.toString();
            } catch (Throwable e) {
            }finally{
                if (printWriter != null) {
                    try {
                        printWriter.close();
                        printWriter = null;
                    } catch (Throwable e2) {
                    }
                }
            }
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JLabel message = new JLabel();
        message.setText(argMessage);
        JScrollPane jScrollPane = new JScrollPane();
        JTextArea text = new JTextArea();
        text.setEditable(false);
        text.setColumns(80);
        text.setRows(20);
        text.setText(str);
        panel.add(message);
        // Adding the text area to the viewport is what makes a long trace scroll inside the fixed
        // 80x20 area.
        jScrollPane.getViewport().add(text,null);
        panel.add(jScrollPane);
        // ERROR_MESSAGE selects the error icon; the call blocks until the user closes the dialog.
        JOptionPane.showMessageDialog(argParentComponent,panel,argDialogTitle,JOptionPane.ERROR_MESSAGE);
    }
}
