/*
 * Builds a modal dialog, owned by the given frame, that shows the policy file read-only; the
 * constructor lays a scroll pane over a close button and fills the text once from EbPolicyFile, so
 * it shows the file as it was when the dialog was built.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
* EbPolicyFileDialog<br>
* java.policy ファイルの内容を表示するダイアログ<br>
*
*/
public class EbPolicyFileDialog extends JDialog {

	private JTextArea tx_policyFile = new JTextArea(20, 80);
	private JButton bt_close = new JButton();

	/**
	 * コンストラクタ
	 * @param owner 親フレーム
	 */
	public EbPolicyFileDialog(JFrame owner) {

		super(owner, "ポリシィファイルの参照", true);

		tx_policyFile.setEditable(false);
		bt_close.setText("閉じる");
		bt_close.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(bt_close);
		this.getContentPane().add(new JScrollPane(tx_policyFile), BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		try {

			// On an IOException the dialog is still built, with an empty text area, and the error
			// is shown in an option dialog over the owner.
			List lines = EbPolicyFile.getInstance().getPolicyFileData();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < lines.size(); i++) {
				// Each list element becomes one line that ends in a newline.
				sb.append(lines.get(i)).append("\n");
			}
			tx_policyFile.setText(sb.toString());
			tx_policyFile.setCaretPosition(0);

		} catch (IOException ex) {

			EbJOptionDialog.showDialog(
				owner,
				"ポリシィファイルの参照",
				"ポリシィファイルの読み込みに失敗しました。",
				ex);

		}
	}

} // end of EbPolicyFileDialog
