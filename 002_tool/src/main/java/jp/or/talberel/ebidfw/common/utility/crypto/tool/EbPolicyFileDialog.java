/*
 * Shows the policy file in a modal, read-only dialog over the owner frame; the constructor wires
 * the close button to dispose, puts the text area in a scroll pane above it, and loads the text
 * from EbPolicyFile once, at construction.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * EbPolicyFileDialogクラスです。<br>
 * <br>
 * java.policyファイルの内容を読み取り専用で表示します。<br>
 */
public class EbPolicyFileDialog extends JDialog {

    private JTextArea tx_policyFile = new JTextArea(20, 80);
    private JButton   bt_close      = new JButton();

    /**
     * コンストラクタです。
     *
     * @param owner 親となるフレーム
     */
    public EbPolicyFileDialog(JFrame owner) {
        super(owner, "ポリシィファイルの参照", true);
        tx_policyFile.setEditable(false);
        bt_close.setText("閉じる");
        bt_close.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        dispose();
                    }
                });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(bt_close);
        this.getContentPane().add(new JScrollPane(tx_policyFile), BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        try{
            // A failed read leaves the area empty and is reported in an option dialog on the
            // owner; the dialog itself is still created and can be shown.
            List lines = EbPolicyFile.getInstance().getPolicyFileData();
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < lines.size(); i++){
                buf.append(lines.get(i)).append("\n");
            }
            tx_policyFile.setText(buf.toString());
            // Moves the caret back to the start, so the view opens at the first line rather than
            // where setText left the caret.
            tx_policyFile.setCaretPosition(0);
        }catch(IOException e){
            EbJOptionDialog.showDialog(owner
                                      ,"ポリシィファイルの参照"
                                      ,"ポリシィファイルの読み込みに失敗しました。"
                                      ,e);
        }
    }
}
