/*
 * Shows an error dialog whose body stacks a message label above a read-only, scrolling text area
 * that holds the throwable's stack trace. The trace is first rendered into a string. If no
 * throwable is given, or rendering fails, the area is left empty. The modal JOptionPane call then
 * returns once the user dismisses it.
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

/**
 * EbJOptionDialogクラスです。
 */
public class EbJOptionDialog {

	/**
	 * コンストラクタです。
	 */
	public EbJOptionDialog() {
		super();
	}

	/**
	 * メッセージダイアログを表示します。
	 * 
	 * @param parentComponent 親となるComponent
	 * @param title タイトル
	 * @param message メッセージ
	 * @param throwable 例外
	 */
	public static void showDialog(Component parentComponent, String title, String message, Throwable throwable) {
		// Stays empty when throwable is null or stack-trace capture throws, so the text area still
		// shows.
		String output = "";
		// スタックトレース文字列を編集
		if (throwable != null) {
			// Declared outside the try so the finally block can close it.
			PrintWriter printWriter = null;
			try {
				StringWriter stringWriter = new StringWriter();
				printWriter = new PrintWriter(stringWriter);
				throwable.printStackTrace(printWriter);
				output = stringWriter.toString();

			} catch (Throwable t) {
				// 処理中断
			} finally {
				// Errors from closing are swallowed, so they never stop the dialog from appearing.
				if (printWriter != null) {
					try {
						printWriter.close();
						printWriter = null;
					} catch (Throwable t) {
					}
				}
			}
		}

		// メッセージダイアログの中身を構築
		// (messageとoutputと使用)
		// JOptionPane.showMessageDialogの第2引数に設定
		JPanel dialogJp = new JPanel();
		// Y_AXIS stacks children in the order they are added, which puts the label above the
		// trace.
		dialogJp.setLayout(new BoxLayout(dialogJp, BoxLayout.Y_AXIS));
		JLabel messageLabel = new JLabel();
		messageLabel.setText(message);
		JScrollPane outputScrollPane = new JScrollPane();
		JTextArea outputTa = new JTextArea();
		outputTa.setEditable(false);
		// The 80 columns by 20 rows size the viewport, so long traces scroll instead of enlarging
		// the dialog.
		outputTa.setColumns(80);
		outputTa.setRows(20);
		outputTa.setText(output);

		dialogJp.add(messageLabel);
		outputScrollPane.getViewport().add(outputTa, null);
		dialogJp.add(outputScrollPane);

		// ダイアログ表示
		JOptionPane.showMessageDialog(parentComponent, dialogJp, title, JOptionPane.ERROR_MESSAGE);
	}
}
