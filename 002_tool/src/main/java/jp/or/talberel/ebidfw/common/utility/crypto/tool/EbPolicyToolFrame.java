/*
 * A Swing window that lets a user register and delete order-organization entries, each a name plus
 * a URL, in a policy file managed by EbPolicyFile, and shows the registered names in a list. When
 * the window opens, processWindowEvent fetches the EbPolicyFile instance and loads its grant list
 * into listModel. Registering checks that the name is non-empty and not already listed, and that
 * the URL is non-empty. It asks for confirmation, calls policyFile.regist, then appends the name
 * to the model. Deleting sends the selected names to policyFile.delete, then removes them from the
 * model. After each change, deleteComponentEnable enables or disables the delete controls to match
 * the list size.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.im.InputSubset;
import java.io.File;
import java.io.IOException;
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
 * Main window of the tool; all handlers run on the event dispatch thread, and the focus and enable
 * helpers defer their work onto that same queue.
 */
public class EbPolicyToolFrame extends JFrame{

    /**
     * Appended to the window title in jbInit.
     */
    private static final String VERSION = "Ver1.0"; 

    private JPanel           contentPane;
    private GridLayout       gridLayout1            = new GridLayout();
    private JPanel           jPanel1                = new JPanel();
    private JLabel           jLabel1                = new JLabel();
    private JLabel           jLabel2                = new JLabel();
    private JTextField       tx_orderOrganizationName    = new JTextField();
    private JTextField       tx_orderOrganizationURL     = new JTextField();
    private JLabel           jLabel3                = new JLabel();
    private JScrollPane      jScrollPane1           = new JScrollPane();
    private JList            jList1                 = new JList();
    private JButton          bt_regist              = new JButton();
    private JButton          bt_finish              = new JButton();
    private JButton          bt_delete              = new JButton();
    private JButton          bt_showPolicyFile      = new JButton();

    /**
     * Stays null until the WINDOW_OPENED event assigns it; regist and delete both call it and take
     * its returned File as the backup path they report.
     */
    private EbPolicyFile     policyFile;
    /**
     * Model behind jList1 holding the registered names; every add or remove goes through it so the
     * list view receives matching change events.
     */
    private MyListModel      listModel              = new MyListModel(this);




    /**
     * Construct the frame
     */
    public EbPolicyToolFrame() {
        // Enables window events so processWindowEvent is called for closing and opening even
        // though no WindowListener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // An exception here is only printed, so the frame is still built, possibly with some
            // components unconfigured.
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Starts the tool: shows the frame centred on the screen.
     * @param args not used
     */
    public static void main(String[] args) {
        EbPolicyToolFrame frame = new EbPolicyToolFrame();
        // Passing null centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }




    /**
     * Component initialization
     * @throws java.lang.Exception
     */
    //コンポーネントの初期化
    private void jbInit() throws Exception {
        // A default GridLayout places its components in one row, so the single jPanel1 added later
        // fills the whole content pane.
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(gridLayout1);
        this.setSize(new Dimension(520, 281));
        this.setTitle("java.policyファイル設定ツール" + VERSION);
        // With no layout manager, each child shows only at the size and position set by its
        // setBounds call, so a new component needs explicit bounds.
        jPanel1.setLayout(null);
        jLabel1.setText("発注機関名称");
        jLabel1.setBounds(new Rectangle(17, 16, 89, 17));
        jLabel2.setBounds(new Rectangle(16, 52, 89, 17));
        jLabel2.setText("発注機関URL");
        tx_orderOrganizationName.setText("");
        // The keyboard focus cycle runs name, URL, register, finish, list, delete, policy-file
        // button, and back to name; deleteComponentEnable reroutes finish past the list when the
        // list is empty.
        tx_orderOrganizationName.setNextFocusableComponent(tx_orderOrganizationURL);
        tx_orderOrganizationName.setBounds(new Rectangle(122, 14, 185, 21));
        tx_orderOrganizationName.addFocusListener(
                new java.awt.event.FocusAdapter(){
                    public void focusGained(FocusEvent event){
                        tx_orderOrganizationName_focusGained(event);
                    }
                });
        tx_orderOrganizationName.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        tx_orderOrganizationName_actionPerformed(event);
                    }
                });
        // Prefilled so the user usually edits only a path; getOrderOrganizationURL appends a
        // trailing slash if it is missing.
        tx_orderOrganizationURL.setText("https://www.order-portal.example/CALS/");
        tx_orderOrganizationURL.setNextFocusableComponent(bt_regist);
        tx_orderOrganizationURL.setBounds(new Rectangle(122, 50, 185, 21));
        tx_orderOrganizationURL.addFocusListener(
            new java.awt.event.FocusAdapter(){
                public void focusGained(FocusEvent event){
                    tx_orderOrganizationURL_focusGained(event);
                }
            });
        tx_orderOrganizationURL.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        tx_orderOrganizationURL_actionPerformed(event);
                    }
                });
        jLabel3.setBounds(new Rectangle(342, 16, 151, 17));
        jLabel3.setText("登録済み発注機関");
        jScrollPane1.setBounds(new Rectangle(331, 44, 166, 131));
        bt_regist.setBounds(new Rectangle(23, 109, 124, 43));
        bt_regist.setNextFocusableComponent(bt_finish);
        bt_regist.setText("登　録");
        bt_regist.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        bt_regist_actionPerformed(event);
                    }
                });
        bt_finish.setText("終　了");
        bt_finish.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        bt_finish_actionPerformed(event);
                    }
                });
        bt_finish.setBounds(new Rectangle(179, 108, 124, 43));
        bt_finish.setNextFocusableComponent(jList1);
        bt_delete.setBounds(new Rectangle(346, 192, 124, 43));
        bt_delete.setNextFocusableComponent(bt_showPolicyFile);
        bt_delete.setText("削　除");
        bt_delete.addFocusListener(
                new java.awt.event.FocusAdapter() {
                    public void focusGained(FocusEvent event) {
                        bt_delete_focusGained(event);
                    }
                });
        bt_delete.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        bt_delete_actionPerformed(event);
                    }
                });
        jList1.setNextFocusableComponent(bt_delete);
        jList1.addFocusListener(
                new java.awt.event.FocusAdapter() {
                    public void focusGained(FocusEvent event) {
                        jList1_focusGained(event);
                    }
                });
        bt_showPolicyFile.setNextFocusableComponent(tx_orderOrganizationName);
        bt_showPolicyFile.setBounds(new Rectangle(23, 192, 183, 43));
        bt_showPolicyFile.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        bt_showPolicyFile_actionPerformed(event);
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
        // Placing the list in the scroll pane's viewport makes long name lists scrollable inside
        // the fixed bounds.
        jScrollPane1.getViewport().add(jList1, null);
        jPanel1.add(bt_finish, null);
        jPanel1.add(bt_delete, null);
        jPanel1.add(bt_showPolicyFile, null);
        // The model is attached after all components are added; it is still empty here and is
        // filled only when the window opens.
        jList1.setModel(listModel);
    }




    /**
     * Overridden so we can exit when window is closed
     * @param event
     */
    //ウインドウクローズが呼出されたら終了する。そのためにオーバーライドしてある。
    protected void processWindowEvent(WindowEvent event) {
        // Calling super first lets any registered window listeners see the event before the frame
        // may exit.
        super.processWindowEvent(event);
        // Closing the window ends the JVM at once, without asking for confirmation.
        if(WindowEvent.WINDOW_CLOSING == event.getID()) {
            System.exit(0);
        }
        // Loading waits until the window is shown, so the error dialog has a visible parent. On an
        // IOException the tool reports the error and exits, so it never keeps running with a null
        // policyFile.
        if(WindowEvent.WINDOW_OPENED == event.getID()) {
            try{
                policyFile = EbPolicyFile.getInstance();
                listModel.addAll(policyFile.getGrantList());
                deleteComponentEnable();
            }catch(IOException e){
                EbJOptionDialog.showDialog(this
                                          ,"起 動"
                                          ,"起動に失敗しました。環境を確認してください。"
                                          ,e);
                System.exit(0);
            }
            // Focus is requested through invokeLater so it runs after the opening event has
            // finished being handled.
            componentRequestFocus(this.tx_orderOrganizationName);
        }
    }




    /**
     * bt_regist Action performed
     * @param event
     */
    //登録ボタン押下
    void bt_regist_actionPerformed(ActionEvent event) {
        regist();
    }




    /**
     * bt_delete Action performed
     * @param event
     */
    //削除ボタン押下
    void bt_delete_actionPerformed(ActionEvent event) {
        delete();
    }




    /**
     * bt_finish Action performed
     * @param event
     */
    //終了ボタン押下
    void bt_finish_actionPerformed(ActionEvent event) {
        // Exits immediately; any change already written through policyFile stays as written.
        System.exit(0);
    }




    /**
     * tx_orderOrganizationName Action performed
     * @param event
     */
    //発注機関名称にてエンター押下
    void tx_orderOrganizationName_actionPerformed(ActionEvent event) {
        // Enter in the name field moves to the URL field, and Enter there moves to the register
        // button, so keyboard entry flows name, URL, register.
        componentRequestFocus(tx_orderOrganizationURL);
    }




    /**
     * tx_orderOrganizationURL Action performed
     * @param event
     */
    //発注機関URLにてエンター押下
    void tx_orderOrganizationURL_actionPerformed(ActionEvent event) {
        componentRequestFocus(bt_regist);
    }




    /**
     * tx_orderOrganizationName Focus gained
     * @param event
     */
    //発注機関名称がフォーカスを取得
    void tx_orderOrganizationName_focusGained(FocusEvent event) {
        // Makes the register button the root pane's default button while the name field has focus,
        // and asks the input method for the Kanji subset for Japanese name entry.
        this.getRootPane().setDefaultButton(bt_regist);
        tx_orderOrganizationName.getInputContext().
            setCharacterSubsets(
                new Character.Subset[]{InputSubset.KANJI}
            );
    }




    /**
     * tx_orderOrganizationURL Focus gained
     * @param event
     */
    //発注機関URLがフォーカスを取得
    void tx_orderOrganizationURL_focusGained(FocusEvent event) {
        this.getRootPane().setDefaultButton(bt_regist);
        // Asks the input method for Latin digits because this field holds a URL.
        tx_orderOrganizationURL.getInputContext().
            setCharacterSubsets(
                new Character.Subset[]{InputSubset.LATIN_DIGITS}
            );
    }




    /**
     * jList1 Focus gained
     * @param event
     */
    //JListがフォーカスを取得
    void jList1_focusGained(FocusEvent event) {
        // Runs only when names exist; it makes delete the default button and preselects the last
        // entry, e.g. with 3 names it selects index 2.
        if(0 < listModel.getSize()){
            this.getRootPane().setDefaultButton(bt_delete);
            jList1.setSelectedIndex(listModel.getSize() - 1);
        }
    }

    /**
     * bt_showPolicyFile Action performed
     * @param event
     */
    //ポリシィ参照ボタン押下
    void bt_showPolicyFile_actionPerformed(ActionEvent event) {
        EbPolicyFileDialog dialog = new EbPolicyFileDialog(this);
        // pack sizes the dialog to its contents before it is measured for centring.
        dialog.pack();
        Dimension dlgSize;
        Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so clamping dlgSize changes only the position calculation, not
        // the dialog's size. For example, a 600x900 dialog on a 1280x800 screen is placed at (340,
        // 0).
        dlgSize  = dialog.getSize();
        if(dlgSize.height > scrnSize.height)dlgSize.height = scrnSize.height;
        if(dlgSize.width  > scrnSize.width)dlgSize.width = scrnSize.width;
        dialog.setLocation( (scrnSize.width - dlgSize.width)/2, (scrnSize.height - dlgSize.height)/2);
        dialog.setVisible(true);
    }

    void bt_delete_focusGained(FocusEvent event) {

    }

    /**
     * Each failed check shows its own message and returns early, so nothing is written unless
     * every check passes and the user confirms.
     */
    protected void regist(){
        try{
            String message = null;
            String orderOrganizationName = null;
            // A null result means the empty-name message was already shown and focus was already
            // sent back to the field.
            if(null == (orderOrganizationName = getOrderOrganizationName())){
                return;
            }
            // The duplicate check is an exact, case-sensitive String comparison of the trimmed
            // name against the names in the list.
            if(listModel.contains(orderOrganizationName)){
                JOptionPane.showMessageDialog(
                        EbPolicyToolFrame.this
                       ,new StringBuffer().
                            append("発注機関名称：[").
                            append(orderOrganizationName).
                            append("]は既に登録されています。").
                            toString()
                       ,"登　録"
                       ,JOptionPane.ERROR_MESSAGE);
                componentRequestFocus(tx_orderOrganizationName);
                return;
            }


            String orderOrganizationURL = null;
            if(null == (orderOrganizationURL = getOrderOrganizationURL())){
                return;
            }

            // Only an explicit "Yes" proceeds with registration. Any other answer cancels.
            if(JOptionPane.YES_OPTION !=
                JOptionPane.showConfirmDialog(
                        EbPolicyToolFrame.this
                       ,"登録してもよろしいですか。"
                       ,"登　録"
                       ,JOptionPane.YES_NO_OPTION )){
                return;
            }

            // The policy file is written before the model changes, so if regist throws, the list
            // is left as it was.
            File f = policyFile.regist(
                          orderOrganizationName
                        ,orderOrganizationURL);
            listModel.addElement(orderOrganizationName);

            String brk = "\n";
            StringBuffer buf = new StringBuffer();
            buf.append("登録が終了しました。") .append(brk);
            buf.append("元の java.policy ファイルを")      .append(brk);
            buf.append("バックアップファイル名：").append(f.toString())
               .append(brk);
            buf.append("に保存しました。");
            JOptionPane.showMessageDialog(
                    EbPolicyToolFrame.this
                   ,buf.toString()
                   ,"登　録"
                   ,JOptionPane.PLAIN_MESSAGE);

            // Re-enables the list and delete button now that at least one name exists.
            deleteComponentEnable();
            componentRequestFocus(tx_orderOrganizationName);
        }catch(Throwable t){
            EbJOptionDialog.showDialog(
                    EbPolicyToolFrame.this
                   ,"登　録"
                   ,new StringBuffer().
                        append("登録に失敗しました。").
                        append(t.getMessage()).
                        toString()
                   ,t);
            componentRequestFocus(tx_orderOrganizationName);
        }
    }


    protected void delete(){
        try{
            Object[] values = null;
            // Uses all selected names, so several entries can be deleted together; with no
            // selection it shows a warning and writes nothing.
            if(0 == (values = this.jList1.getSelectedValues()).length){
                JOptionPane.showMessageDialog(
                        this.tx_orderOrganizationName
                       ,"削除する発注機関を選択してください。"
                       ,"メッセージ"
                       ,JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Only an explicit "Yes" proceeds with the deletion. Any other answer cancels.
            if(JOptionPane.YES_OPTION !=
                JOptionPane.showConfirmDialog(
                        EbPolicyToolFrame.this
                       ,"削除してもよろしいですか。"
                       ,"削　除"
                       ,JOptionPane.YES_NO_OPTION )){
                return;
            }

            // Copies the selected values into a List for policyFile.delete.
            List nameList = new java.util.ArrayList();
            for(int i = 0; i < values.length; i++){
                nameList.add(values[i]);
            }

            // As in regist, the file is changed before the model, so a failure leaves the list
            // display unchanged.
            File f = this.policyFile.delete(nameList);

            // Each removeElement removes the first equal name and fires its own removal event.
            for(int i = 0; i < values.length; i++){
                listModel.removeElement(values[i]);
            }

            String brk = "\n";
            StringBuffer buf = new StringBuffer();
            buf.append("削除が終了しました。") .append(brk);
            buf.append("元の java.policy ファイルを")      .append(brk);
            buf.append("バックアップファイル名：").append(f.toString())
               .append(brk);
            buf.append("に保存しました。");
            JOptionPane.showMessageDialog(
                    EbPolicyToolFrame.this
                   ,buf.toString()
                   ,"削　除"
                   ,JOptionPane.PLAIN_MESSAGE);

            // If the deletion emptied the list, this disables the delete controls and returns
            // focus to the name field.
            deleteComponentEnable();
        }catch(Throwable t){
            EbJOptionDialog.showDialog(
                    EbPolicyToolFrame.this
                   ,"削　除"
                   ,"削除に失敗しました。"
                   ,t);
        }
    }


    /**
     * The focus request is queued on the event dispatch thread, so it runs after the current
     * handler returns, including any modal dialog that handler has just closed.
     */
    protected void componentRequestFocus(final Component argComponent){
        SwingUtilities.invokeLater(
            new Runnable(){
                public void run(){
                    argComponent.requestFocus();
                }
            }
        );
    }


    /**
     * Deferred in the same way as componentRequestFocus, so it takes effect after events already
     * in the queue.
     */
    protected void componentEnable(final Component argComponent, final boolean argEnable){
        SwingUtilities.invokeLater(
            new Runnable(){
                public void run(){
                    argComponent.setEnabled(argEnable);
                }
            }
        );
    }


    /**
     * When the list is empty, the list and delete button are disabled (deferred) and finish tabs
     * straight to the policy-file button. Otherwise the selection is cleared and both are enabled
     * immediately.
     */
    protected void deleteComponentEnable(){
        if(0 == listModel.getSize()){
            componentRequestFocus(tx_orderOrganizationName);
            bt_finish.setNextFocusableComponent(bt_showPolicyFile);
            componentEnable(bt_delete, false);
            componentEnable(jList1, false);
        }else{
            jList1.clearSelection();
            jList1.setEnabled(true);
            bt_finish.setNextFocusableComponent(jList1);
            bt_delete.setEnabled(true);
        }
    }



    /**
     * Returns the trimmed name, or null after showing an error and refocusing the field when the
     * text is blank.
     */
    protected String getOrderOrganizationName(){
        String orderOrganizationName
            = tx_orderOrganizationName.getText().trim();
        if(0 == orderOrganizationName.trim().length()){
            JOptionPane.showMessageDialog(
                    this
                   ,"発注機関名称を入力してください。"
                   ,"発注機関名称"
                   ,JOptionPane.ERROR_MESSAGE);
            componentRequestFocus(tx_orderOrganizationName);
            return null;
        }
        return orderOrganizationName;
    }

    /**
     * Returns the trimmed URL, normalised to end with a slash (for example "abc/def" becomes
     * "abc/def/"), or null after an error when the field is blank.
     */
    protected String getOrderOrganizationURL(){
        String buf = tx_orderOrganizationURL.getText().trim();
        if(0 == buf.length()){
            JOptionPane.showMessageDialog(
                    this
                   ,"発注機関URLを入力してください。"
                   ,"発注機関URL"
                   ,JOptionPane.ERROR_MESSAGE);
            componentRequestFocus(tx_orderOrganizationURL);
            return null;
        }

        if(!buf.endsWith("/")){
            buf = new StringBuffer().
                    append(buf).
                    append("/").
                    toString();
        }

        return buf;
    }


    /**
     * Model backed by an ArrayList that fires the interval events JList needs to repaint after
     * each change.
     */
    static class MyListModel extends AbstractListModel{

        private final EbPolicyToolFrame frame;
        /**
         * Names in display order; an element's index here is its row in jList1.
         */
        private List                    list;

        MyListModel(EbPolicyToolFrame frame){
            this.frame = frame;
            list = new java.util.ArrayList();
        }

        public int getSize() {
            return list.size();
        }

        public Object getElementAt(int index) {
            return list.get(index);
        }


        public boolean contains(Object elem){
            return list.contains(elem);
        }


        /**
         * Fires one added interval for the whole batch, e.g. 2 existing plus 3 new gives rows 2 to
         * 4. Adding an empty collection fires nothing.
         */
        public void addAll(java.util.Collection c){
            int oldSize = list.size();
            if(list.addAll(c)){
                fireIntervalAdded(this, oldSize, list.size() - 1);  // 一回で
            }

        }

        public void addElement(Object obj) {
            //データの変更をこのメソッドに関連づいたComponentに知らせる。
            int oldSize = list.size();
            list.add(obj);
            // The new element's index equals the size before the add, so the interval is that
            // single row.
            fireIntervalAdded(this, oldSize, oldSize);  // 一回で
        }

        public boolean removeElement(Object obj){
            // The index is taken before removal so the event reports the row the element occupied.
            // A missing element gives -1, fires no event and returns false.
            int indexOf = list.indexOf(obj);
            boolean bf = list.remove(obj);

            if(indexOf >= 0){
                fireIntervalRemoved(this, indexOf, indexOf);
            }
            return bf;
        }
    }
}
