/*
 * Provides a Swing window for editing a java.policy file: it lists registered
 * ordering-organization names, adds a name with a code-base URL, and removes selected names. When
 * the window opens it loads EbPolicyFile and fills MyListModel with the grant list. regist and
 * delete validate input and ask for confirmation. They call the policy file first and update the
 * list model only after that call returns, then show the backup file it returned. Focus and enable
 * changes often go through SwingUtilities.invokeLater, and deleteComponentEnable re-derives the
 * delete controls and tab order from the list size after each load or change.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.im.InputContext;
import java.awt.im.InputSubset;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
* EbPolicyToolFrame<br>
* 電子入札JAVAフレームワークポリシーファイル設定ツール<br>
*
*/
public class EbPolicyToolFrame extends JFrame {

	private static final String VERSION = "Ver1.0";

	private JPanel contentPane;
	private GridLayout gridLayout1 = new GridLayout();
	private JPanel jPanel1 = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JTextField tx_orderOrganizationName = new JTextField();
	private JTextField tx_orderOrganizationURL = new JTextField();
	private JLabel jLabel3 = new JLabel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JList jList1 = new JList();
	private JButton bt_regist = new JButton();
	private JButton bt_finish = new JButton();
	private JButton bt_delete = new JButton();
	private JButton bt_showPolicyFile = new JButton();
	/**
	 * Stays null until WINDOW_OPENED loads it, so regist and delete rely on the window having been
	 * opened first.
	 */
	private EbPolicyFile policyFile;

	/**
	 * Backs jList1; regist checks duplicate names against it, so it must mirror the grant list
	 * loaded from policyFile.
	 */
	private MyListModel listModel = new MyListModel(this);

	/**
	 * コンストラクタ
	 */
	public EbPolicyToolFrame() {

		// Turns on window events so processWindowEvent receives open and close events even though
		// no WindowListener is added.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try  {

			// Any exception while building the UI is only printed; construction still completes,
			// possibly with a partly built layout.
			jbInit();

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * 起動処理<br>
	 * 画面中央にフレームを表示する。
	 * @param args 引数（使用しない）
	 */
	public static void main(String[] args) {

		EbPolicyToolFrame frame = new EbPolicyToolFrame();
		// A null argument centers the frame on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

	}

	/**
	 * 【内部処理メソッド】
	 * @exception Exception
	 */
	private void jbInit() throws Exception {

		// レイアウトマネージャー設定
		contentPane = (JPanel) this.getContentPane();
		// A default GridLayout gives the single jPanel1 one cell that fills the content pane.
		contentPane.setLayout(gridLayout1);

		// サイズ設定
		this.setSize(new Dimension(520, 281));
		this.setTitle("java.policyファイル設定ツール" + VERSION);

		// With a null layout each child is placed only by its setBounds call; a child without
		// bounds has zero size and does not show.
		jPanel1.setLayout(null);

		// 発注機関名称を設定する。
		jLabel1.setText("発注機関名称");
		jLabel1.setBounds(new Rectangle(17, 16, 89, 17));

		// 発注機関 URL
		jLabel2.setBounds(new Rectangle(16, 52, 89, 17));
		jLabel2.setText("発注機関URL");

		// Tab order runs name, URL, regist, finish, list, delete, show-policy-file and back to
		// name; deleteComponentEnable relinks finish when the list is empty.
		tx_orderOrganizationName.setNextFocusableComponent(
			tx_orderOrganizationURL);
		tx_orderOrganizationName.setBounds(new Rectangle(122, 14, 185, 21));

		tx_orderOrganizationName.addFocusListener(
		    new OrganizationNameFocusListener(this));
		// Enter in the name field moves focus on to the URL field.
		tx_orderOrganizationName.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tx_orderOrganizationName_actionPerformed(e);
				}
		});

		tx_orderOrganizationURL.setNextFocusableComponent(bt_regist);
		tx_orderOrganizationURL.setBounds(new Rectangle(122, 50, 185, 21));

		tx_orderOrganizationURL.addFocusListener(
		    new OrganizationUrlFocusListener(this));
		// Enter in the URL field moves focus on to the regist button.
		tx_orderOrganizationURL.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tx_orderOrganizationURL_actionPerformed(e);
				}
		});


		jLabel3.setBounds(new Rectangle(342, 16, 151, 17));
		jLabel3.setText("登録済み発注機関");

		jScrollPane1.setBounds(new Rectangle(331, 44, 166, 131));

		bt_regist.setBounds(new Rectangle(23, 109, 124, 43));
		bt_regist.setNextFocusableComponent(bt_finish);
		bt_regist.setText("登　録");
		bt_regist.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bt_regist_actionPerformed(e);
				}
		});

		bt_finish.setText("終　了");
		bt_finish.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bt_finish_actionPerformed(e);
				}
		});

		bt_finish.setBounds(new Rectangle(179, 108, 124, 43));
		bt_finish.setNextFocusableComponent(jList1);
		bt_delete.setBounds(new Rectangle(346, 192, 124, 43));
		bt_delete.setNextFocusableComponent(bt_showPolicyFile);
		bt_delete.setText("削　除");
		bt_delete.addFocusListener(
		    new DeleteFocusListener(this));
		bt_delete.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bt_delete_actionPerformed(e);
				}
		});

		jList1.setNextFocusableComponent(bt_delete);
		jList1.addFocusListener(
		    new ListFocusListener(this));

		bt_showPolicyFile.setNextFocusableComponent(tx_orderOrganizationName);
		bt_showPolicyFile.setBounds(new Rectangle(23, 192, 183, 43));
		bt_showPolicyFile.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bt_showPolicyFile_actionPerformed(e);
				}
		});
		bt_showPolicyFile.setText("ポリシィファイルの参照");
		contentPane.add(jPanel1, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(tx_orderOrganizationName, null);
		jPanel1.add(tx_orderOrganizationURL, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(jScrollPane1, null);
		jPanel1.add(bt_regist, null);
		jScrollPane1.getViewport().add(jList1, null);
		jPanel1.add(bt_finish, null);
		jPanel1.add(bt_delete, null);
		jPanel1.add(bt_showPolicyFile, null);

		// The model is still empty here; it is filled when WINDOW_OPENED arrives.
		jList1.setModel(listModel);

	}

	/**
	 * ウィンドウイベントの処理
	 * @param e ウィンドウイベント
	 */
	protected void processWindowEvent(WindowEvent e) {

		// The superclass runs first so any registered window listeners still get the event before
		// the tool exits.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING){

			// ウィンドウクローズAction
			System.exit(0);

		}

		if (e.getID() == WindowEvent.WINDOW_OPENED){

			// ウィンドウオープンAction
			try {

				// Loads the policy file, copies its grant list into the model, then enables or
				// disables the delete controls for that count.
				policyFile = EbPolicyFile.getInstance();
				listModel.addAll(policyFile.getGrantList());
				deleteComponentEnable();

			} catch (IOException ex) {
				// 起動失敗
				EbJOptionDialog.showDialog(
						this,
						"起 動",
						"起動に失敗しました。環境を確認してください。",
						ex);
				// The tool cannot work without the policy file, so it exits after the error
				// dialog.
				System.exit(0);

			}
			this.componentRequestFocus(
				this.tx_orderOrganizationName
			);

		}
	}

	/**
	 * 登録ボタン（登録）
	 * @param e アクション・イベント
	 */
	void bt_regist_actionPerformed(ActionEvent e) {

		regist();

	}

	/**
	 * 発注機関削除ボタン（削除）
	 * @param e アクション・イベント
	 */
	void bt_delete_actionPerformed(ActionEvent e) {

		delete();

	}

	/**
	 * 終了ボタン（終了）
	 * @param e アクション・イベント
	 */
	void bt_finish_actionPerformed(ActionEvent e) {

		// ウィンドウクローズAction
		System.exit(0);

	}

	/**
	 * 発注機関名称テキストボックス　Enterキー
	 * @param e アクション・イベント
	 */
	void tx_orderOrganizationName_actionPerformed(ActionEvent e) {

		this.componentRequestFocus(tx_orderOrganizationURL);

	}

	/**
	 * 発注機関URLテキストボックス　Enterキー
	 * @param e アクション・イベント
	 */
	void tx_orderOrganizationURL_actionPerformed(ActionEvent e) {

		this.componentRequestFocus(bt_regist);

	}

	/**
	 * 発注機関名称テキストボックスにフォーカスが
	 * 入った時のAction
	 * @param e フォーカス・イベント
	 */
	void tx_orderOrganizationName_focusGained(FocusEvent e) {

		// Makes regist the root pane's default button while this field has focus.
		this.getRootPane()
			.setDefaultButton(bt_regist);

		// 入力文字種を漢字に設定
		InputContext imc = tx_orderOrganizationName.getInputContext();
		// Asks the input method for kanji input in the name field; the URL field asks for latin
		// digits instead.
		imc.setCharacterSubsets(
			new Character.Subset[] {InputSubset.KANJI});

	}

	/**
	 * 発注機関URLテキストボックスにフォーカスが
	 * 入った時のAction
	 * @param e フォーカス・イベント
	 */
	void tx_orderOrganizationURL_focusGained(FocusEvent e) {

		this.getRootPane()
			.setDefaultButton(bt_regist);

		// 入力文字種を英数字に設定
		InputContext imc = tx_orderOrganizationURL.getInputContext();
		imc.setCharacterSubsets(
			new Character.Subset[] {InputSubset.LATIN_DIGITS});

	}

	/**
	 * リストにフォーカスが入った時のAction
	 * @param e フォーカス・イベント
	 */
	void jList1_focusGained(FocusEvent e) {

		// With an empty model nothing changes; otherwise delete becomes the default button and the
		// last row is selected, so three names select index 2.
		if (listModel.getSize() > 0) {
			// 削除ボタンをデフォルトボタンにする
			this.getRootPane()
				.setDefaultButton(bt_delete);
			// 最終行を選択状態にする
			jList1.setSelectedIndex(listModel.getSize() - 1);
		}

	}

	/**
	 * 削除ボタンにフォーカスが入った時のAction
	 * @param e フォーカス・イベント
	 */
	void bt_delete_focusGained(FocusEvent e) {


	}

	/**
	 * java.policy ファイルの内容を参照する処理<br>
	 * @param e アクション・イベント
	 */
	void bt_showPolicyFile_actionPerformed(ActionEvent e) {

		EbPolicyFileDialog dialog = new EbPolicyFileDialog(this);
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Clamps the packed size to the screen before centering, e.g. screen 1024x768 and dialog
		// 600x900 give height 768 and location (212, 0).
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation(
			(screenSize.width - dialogSize.width) / 2,
			(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);

	}


	/**
	 * 登録処理<br>
	 */
	protected void regist() {

		try {

			String name = null;
			// Null means the name was blank; getOrderOrganizationName has already shown the error
			// and queued focus.
			if ((name = this.getOrderOrganizationName())
				== null) {
				return;
			}

			// Compares the trimmed name with String equality, so names differing only in case
			// count as distinct.
			if (listModel.contains(name)) {
				JOptionPane.showMessageDialog(
					this,
					"発注機関名称：["
						+ name
						+ "]は既に登録されています。",
					"登　録",
					JOptionPane.ERROR_MESSAGE);
				this.componentRequestFocus(
					this.tx_orderOrganizationName
				);
				return;
			}

			String codeBase = null;
			// The URL is read only after the name passes both checks, so a blank URL is reported
			// after the duplicate check.
			if ((codeBase = this.getOrderOrganizationURL())
				== null) {
				return;
			}

			int anser = JOptionPane.showConfirmDialog(
				this,
				"登録してもよろしいですか。",
				"登　録",
				JOptionPane.YES_NO_OPTION);

			if (anser != JOptionPane.YES_OPTION) {
				return;
			}

			// The policy file is changed before the model; if this throws, the catch reports it
			// and the list stays as it was.
			File backupFile = policyFile.regist(
				name, codeBase);

			listModel.addElement(name);

			String newLine = "\n";
			StringBuffer sb = new StringBuffer();
			sb.append("登録が終了しました。").append(newLine);
			sb.append("元の java.policy ファイルを").append(newLine);
			sb.append("バックアップファイル名：").append(backupFile.toString()).append(newLine);
			sb.append("に保存しました。");

			JOptionPane.showMessageDialog(
				this,
				sb.toString(),
				"登　録",
				JOptionPane.PLAIN_MESSAGE);

			// Re-enables the list and delete button, which were disabled if the list had been
			// empty.
			this.deleteComponentEnable();

			this.componentRequestFocus(
				this.tx_orderOrganizationName
			);

		} catch (Throwable ex) {

			// Catching Throwable turns any failure, errors included, into a dialog instead of
			// letting it propagate out of the button handler.
			EbJOptionDialog.showDialog(
				this,
				"登　録",
				"登録に失敗しました。" + ex.getMessage(), ex);

			this.componentRequestFocus(
				this.tx_orderOrganizationName
			);

		}

	}

	/**
	 * 削除処理<br>
	 */
	protected void delete() {

		try {

			// Several rows may be selected; all of them go to policyFile in a single call.
			Object[] objects = jList1.getSelectedValues();
			// The warning uses the name field as its parent component.
			if (objects.length == 0) {
				JOptionPane.showMessageDialog(
					this.tx_orderOrganizationName,
					"削除する発注機関を選択してください。",
					"メッセージ",
					JOptionPane.WARNING_MESSAGE);
				return;
			}

			int anser = JOptionPane.showConfirmDialog(
				this,
				"削除してもよろしいですか。",
				"削　除",
				JOptionPane.YES_NO_OPTION);

			if (anser != JOptionPane.YES_OPTION) {
				return;
			}

			List list = new ArrayList();
			for (int i = 0; i < objects.length; i++) {
				list.add(objects[i]);
			}

			// As in regist, the model is updated only after the policy file call returns.
			File backupFile = policyFile.delete(list);

			for (int i = 0; i < objects.length; i++) {
				// Removing one element at a time fires a separate interval event for each, using
				// that row's current index.
				listModel.removeElement(objects[i]);
			}

			String newLine = "\n";
			StringBuffer sb = new StringBuffer();
			sb.append("削除が終了しました。").append(newLine);
			sb.append("元の java.policy ファイルを").append(newLine);
			sb.append("バックアップファイル名：").append(backupFile.toString()).append(newLine);
			sb.append("に保存しました。");

			JOptionPane.showMessageDialog(
				this,
				sb.toString(),
				"削　除",
				JOptionPane.PLAIN_MESSAGE);

			this.deleteComponentEnable();

		} catch (Throwable ex) {

			EbJOptionDialog.showDialog(
				this,
				"削　除",
				"削除に失敗しました。", ex);

		}

	}

	/**
	 * 処理遅延<br>
	 * @param argComponent コンポーネント
	 */
	protected void componentRequestFocus(final Component argComponent) {

		// Queues the request on the event dispatch thread behind pending events, so it runs after
		// the current handler and any dialog it showed.
		SwingUtilities.invokeLater(
			new Runnable() {
						public void run() {
							argComponent.requestFocus();
						}
			});

	}

	/**
	 * 処理遅延<br>
	 * @param argComponent コンポーネント
	 * @param argEnable 有効無効フラグ
	 */
	protected void componentEnable(
			final Component argComponent,
			final boolean argEnable) {

		// Defers the enable change the same way componentRequestFocus defers focus.
		SwingUtilities.invokeLater(
			new Runnable() {
						public void run() {
							argComponent.setEnabled(
								argEnable);
						}
			});

	}

	/**
	 * 削除ボタン、リストボックス、終了ボタンの有効、無効処理<br>
	 */
	protected void deleteComponentEnable() {

		// An empty list sends focus to the name field, links finish straight to show-policy-file
		// and disables list and delete; otherwise selection is cleared and both are enabled at
		// once.
		if (listModel.getSize() == 0) {
			// 削除ボタンが無効
			this.componentRequestFocus(
				this.tx_orderOrganizationName
			);
			// 登録済み発注機関リストが0件の場合
			bt_finish.setNextFocusableComponent(bt_showPolicyFile);
			this.componentEnable(this.bt_delete, false);
			this.componentEnable(this.jList1, false);
		} else {
			// リスト選択を解除する
			jList1.clearSelection();
			jList1.setEnabled(true);
			bt_finish.setNextFocusableComponent(jList1);
			bt_delete.setEnabled(true);
		}

	}

	/**
	 * 発注機関名称取得<br>
	 * @return 発注機関名称、未入力の場合はnull
	 */
	protected String getOrderOrganizationName() {

		// The name is trimmed, so whitespace-only input counts as empty.
		String name = tx_orderOrganizationName.getText().trim();
		if (name.trim().length() == 0) {

			// 発注機関名称が未入力の場合
			// エラーダイアログ
			JOptionPane.showMessageDialog(
				this,
				"発注機関名称を入力してください。",
				"発注機関名称",
				JOptionPane.ERROR_MESSAGE);
			this.componentRequestFocus(
				this.tx_orderOrganizationName
			);
			return null;

		}

		return name;

	}

	/**
	 * 発注機関URL取得<br>
	 * @return 発注機関URL、未入力の場合はnull
	 */
	protected String getOrderOrganizationURL() {

		String codeBase = tx_orderOrganizationURL.getText().trim();
		if (codeBase.length() == 0) {

			// 発注機関ＵＲＬが未入力の場合
			// エラーダイアログ
			JOptionPane.showMessageDialog(
				this,
				"発注機関URLを入力してください。",
				"発注機関URL",
				JOptionPane.ERROR_MESSAGE);
			this.componentRequestFocus(
				this.tx_orderOrganizationURL
			);
			return null;

		}

		if (!codeBase.endsWith("/")) {

			// 正規化処理 "/"を自動的にURLに付加する
			codeBase += "/";

		}

		return codeBase;

	}

	/**
	 * リストボックスモデルクラス<br>
	 *
	 */
	static class MyListModel extends AbstractListModel {

		/**
		 * Holds names in display order; every change goes through the methods below, which fire
		 * matching list events.
		 */
		private List list;
		private final EbPolicyToolFrame frame;

		/**
		 * リストボックスモデルクラス<br>
		 */
		MyListModel(EbPolicyToolFrame frame) {
		    this.frame = frame;
			list = new ArrayList();
		}

		/**
		 * リストボックの行数を取得<br>
		 * @return 行数
		 */
		public int getSize() {
			return list.size();
		}

		/**
		 * 指定した行のデータを取得<br>
		 * @param index 行位置
		 * @return データ
		 */
		public Object getElementAt(int index) {
			return list.get(index);
		}

		/**
		 * データ重複チェック<br>
		 * @param elem 発注機関名称
		 * @return true or false
		 */
		public boolean contains(Object elem) {
			return list.contains(elem);
		}

		/**
		 * リストデータ追加<br>
		 * @param obj 発注機関名称のコレクション
		 */
		public void addAll(Collection obj) {

			// Fires only if the list changed, for rows from the old size to the new last index,
			// e.g. 3 names plus 2 added gives 3..4; an empty collection fires nothing.
			int index = list.size();
			if (list.addAll(obj)) {
				this.fireIntervalAdded(
					this, index, list.size() - 1);
			}

		}

		/**
		 * リストデータ追加<br>
		 * @param obj 発注機関名称
		 */
		public void addElement(Object obj) {

			// Appends without a duplicate check; regist calls contains before this.
			int index = list.size();
			list.add(obj);
			this.fireIntervalAdded(
				this, index, index);

		}

		/**
		 * リストデータ削除<br>
		 * @param obj 発注機関名称
		 * @return true or false
		 */
		public boolean removeElement(Object obj) {

			// The index is taken before removal because indexOf no longer finds the element
			// afterwards, e.g. removing "B" from [A, B, C] fires 1..1; an absent element gives -1,
			// no event and false.
			int index = list.indexOf(obj);
			boolean rv = list.remove(obj);
			if (index >= 0) {
				this.fireIntervalRemoved(this, index, index);
			}
			return rv;

		}

	} // end of MyListModel

} // end of EbPolicyToolFrame
