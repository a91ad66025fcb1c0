package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * EbPolicyFileクラスです。<br>
 * <br>
 * ポリシーファイルに関わる処理を提供します。<br>
 * 
 */
public class EbPolicyFile {
	/** EbPolicyFile.propertiesファイル名 */
	public static final String POLICY_FILE_PROPERTY_FILE_NAME = "EbPolicyFile.properties";
	/** キー名：商業共通許可ファイル */
	public static final String KEY_NAME_COMMON_PERMISSION_FILE_NAME = "EbPolicyFile.commonPermissionFileName";
	/** キー名：暗号ライブラリ許可ファイル */
	public static final String KEY_NAME_PERMISSION_FILE_NAME = "EbPolicyFile.permissionFileName";
	/** キー名：グラント名 */
	public static final String KEY_NAME_GRANT_KEY_NAME = "EbPolicyFile.grantKeyName";

	/** グラントキー名 */
	protected String grantKeyName = "EBID_PERMISSION";

	/** 商業共通ポリシーファイル名 */
	protected String commonPermissionFileName = "common.permission";

	/** 暗号ライブラリポリシーファイル名 */
	protected String permissionFileName = "permission.permission";

	/** ポリシーデータ */
	protected List policyList;

	/**
	 * コンストラクタです。
	 */
	protected EbPolicyFile() {
	}

	/**
	 * ＥｂＰｏｌｉｃｙＦｉｌｅ のインスタンスを取得します。
	 * 
	 * @return ＥｂＰｏｌｉｃｙＦｉｌｅ のインスタンス
	 * @exception IOException I/O例外が発生した場合
	 */
	public static EbPolicyFile getInstance() throws IOException {
		return getInstance(POLICY_FILE_PROPERTY_FILE_NAME);
	}

	/**
	 * ＥｂＰｏｌｉｃｙＦｉｌｅ のインスタンスを取得します。
	 * 
	 * @param propertyFileName プロパティーファイル名
	 * @return ＥｂＰｏｌｉｃｙＦｉｌｅ のインスタンス
	 * @exception IOException I/O例外が発生した場合
	 */
	public static EbPolicyFile getInstance(String propertyFileName) throws IOException {

		EbPolicyFile instance = new EbPolicyFile();
		instance.init(propertyFileName);
		return instance;
	}

	/**
	 * 初期化処理をします。
	 * 
	 * @param propertyFileName プロパティーファイル名
	 * @exception IOException I/O例外が発生した場合
	 */
	protected void init(String propertyFileName) throws IOException {

		// If no properties file is found, loadProperties returns null and the three field defaults
		// stay in effect.
		Properties properties = loadProperties(propertyFileName, this.getClass().getClassLoader());

		if (properties == null) {
			// プロパティーファイルが無い場合は処理中断
			return;
		}

		// 商業共通ポリシーファイル
		this.commonPermissionFileName = properties.getProperty(KEY_NAME_COMMON_PERMISSION_FILE_NAME, commonPermissionFileName);
		// 暗号ライブラリポリシーファイル
		this.permissionFileName = properties.getProperty(KEY_NAME_PERMISSION_FILE_NAME, permissionFileName);
		// グラントキー名
		this.grantKeyName = properties.getProperty(KEY_NAME_GRANT_KEY_NAME, grantKeyName);
	}

	/**
	 * ポリシーファイル名を設定します。
	 * 
	 * @param file ポリシーファイル名
	 */
	public void setPermissionFileName(String file) {
		// Only the two-argument regist reads this field; the three-argument form takes the name
		// directly.
		this.permissionFileName = file;
	}

	/**
	 * java.policyファイルを取得します。
	 * 
	 * @return java.policyファイル
	 */
	public File getPolicyFile() {

		String fs = java.io.File.separator;
		// Always {java.home}/lib/security/java.policy; load, backup and store all read or
		// overwrite this one file.
		return new java.io.File(System.getProperty("java.home") + fs + "lib" + fs + "security" + fs + "java.policy");
	}

	/**
	 * 登録済みポリシーのＩＤ情報取得
	 * 
	 * @return 登録済みのＩＤ情報（文字列）の一覧
	 * @exception IOException I/O例外が発生した場合
	 */
	public List getGrantList() throws IOException {

		// ポリシーの読み込み
		load();

		// The list is re-read from disk on each call, so it reflects the current file; only block
		// names are returned, in file order.
		List list = new ArrayList();
		for (int i = 0; i < policyList.size(); i++) {
			Object data = policyList.get(i);
			if (data instanceof GrantData) {
				GrantData grantData = (GrantData) data;
				list.add(grantData.getName());
			}
		}
		return list;
	}

	/**
	 * java.policyファイル読み込み
	 * 
	 * @return java.policyの内容
	 * @exception IOException I/O例外が発生した場合
	 */
	public List getPolicyFileData() throws IOException {

		return fileLoad(getPolicyFile());
	}

	/**
	 * ポリシー登録登録処理
	 * 
	 * @param grantName ＩＤ情報（文字列）
	 * @param codeBaseName java.policyのcodeBase指定文字列
	 * @return バックアップを取ったjava.policyファイル
	 * @exception IOException I/O例外が発生した場合
	 * @throws RuntimeException 処理が正常終了しなかった場合
	 */
	public File regist(String grantName, String codeBaseName) throws IOException {
		return regist(grantName, codeBaseName, permissionFileName);
	}

	/**
	 * ポリシー登録登録処理
	 * 
	 * @param grantName ＩＤ情報（文字列）
	 * @param codeBaseName java.policyのcodeBase指定文字列
	 * @param permissionFileName ポリシーファイル名
	 * @return バックアップを取ったjava.policyファイル
	 * @exception IOException I/O例外が発生した場合
	 */
	public File regist(String grantName, String codeBaseName, String permissionFileName) throws IOException {

		File backupFile = null;

		// Order matters: a duplicate name makes addGrantData throw before backup or store, leaving
		// java.policy untouched, and the backup is copied before store overwrites the file.
		try {
			// ポリシーの読み込み
			load();

			// ポリシーの追加
			addGrantData(grantName, codeBaseName, permissionFileName);

			// java.policyのバックアップ
			backupFile = backup();

			// 追加後、ポリシーの出力
			store();

		} catch (IOException ex) {
			throw ex;
		}

		return backupFile;
	}

	/**
	 * ポリシー削除処理
	 * 
	 * @param grantName ＩＤ情報（文字列）
	 * @return バックアップを取ったjava.policyファイル
	 * @exception IOException I/O例外が発生した場合
	 * @throws RuntimeException 処理が正常終了しなかった場合
	 */
	public File delete(String grantName) throws IOException {

		List grantList = new ArrayList();
		grantList.add(grantName);
		return delete(grantList);
	}

	/**
	 * ポリシー削除処理
	 * 
	 * @param grantNameList ＩＤ情報（文字列）の一覧
	 * @return バックアップを取ったjava.policyファイル
	 * @exception IOException I/O例外が発生した場合
	 * @throws RuntimeException 処理が正常終了しなかった場合
	 */
	public File delete(List grantNameList) throws IOException {

		File backupFile = null;

		// Names with no matching block are skipped silently; backup and store still run even when
		// nothing was removed.
		try {
			// ポリシーの読み込み
			load();

			// ポリシーの削除
			removeGrantData(grantNameList);

			// バックアップ
			backupFile = backup();

			// ポリシーの出力
			store();

		} catch (IOException ex) {
			throw ex;
		}

		return backupFile;
	}

	/**
	 * javaポリシー読み込み
	 * 
	 * @exception IOException I/O例外が発生した場合
	 */
	protected void load() throws IOException {

		load(getPolicyFile());
	}

	/**
	 * javaポリシー読み込み
	 * 
	 * @param javaPolicyFile java.policyファイル名(パス付き)
	 * @exception IOException I/O例外が発生した場合
	 */
	protected void load(String javaPolicyFile) throws IOException {

		load(new File(javaPolicyFile));
	}

	/**
	 * javaポリシー読み込み
	 * 
	 * @param javaPolicyFile java.policyファイル
	 * @exception IOException I/O例外が発生した場合
	 */
	protected void load(File javaPolicyFile) throws IOException {

		BufferedReader br = null;
		try {
			// policyList holds plain String lines for text outside managed blocks and one
			// GrantData per START/END block, in file order, so store writes unmanaged lines back
			// unchanged.
			policyList = new ArrayList();
			br = new BufferedReader(new FileReader(javaPolicyFile));
			String line;
			GrantData grantData = null;
			boolean skipFlg = false;
			// With the default key these are "EBID_PERMISSION_START=" and "EBID_PERMISSION_END=";
			// they match anywhere in a line, so the "// " prefix written by GrantData.write is
			// accepted.
			String startTag = grantKeyName + "_START=";
			String endTag = grantKeyName + "_END=";

			while ((line = br.readLine()) != null) {

				// write() emits one blank line after each END marker; dropping one blank line here
				// keeps repeated load/store cycles from adding blank lines.
				if (skipFlg) {
					skipFlg = false;
					// Skip Blank Line
					if (line.trim().length() == 0) {
						continue;
					}
				}

				if (grantData != null) {

					// End TAGまで読み込み中の場合
					String grantName = null;
					// A START marker inside an open block is not recognized and goes to add like
					// any other line.
					if ((grantName = substring(line, endTag)) != null) {

						// END must name the same block as the open START; a mismatch aborts with
						// RuntimeException.
						if (!grantData.getName().equals(grantName)) {
							throw new RuntimeException("ポリシーファイルのフォーマットが正しくありません。[" + line + "]");
						}

						policyList.add(grantData);
						grantData = null;
						skipFlg = true;
					} else {
						// Lines before the grant header are dropped, the header only supplies
						// codeBase, and "};" is dropped; write() regenerates header and closing.
						grantData.add(line);
					}

				} else {

					String grantName = null;

					// START TAGが含まれているか評価
					if ((grantName = substring(line, startTag)) != null) {
						// START TAGが見つかったので、GrantDataを作成する
						grantData = new GrantData(grantName);
					} else {
						// START TAG以外
						policyList.add(line);
					}
				}
			}
			// If the file ends inside an open block, that block is not added to policyList.
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	/**
	 * タグ以降の文字列を取得します。（取れなければnull）
	 * 
	 * @param s 対象文字列
	 * @param tag 探索タグ
	 * @return tagが含まれている場合、tag以降の文字列（前後の空白を除く）
	 */
	protected String substring(String s, String tag) {
		String result = null;
		int index;
		// Example: the line "// EBID_PERMISSION_START= A01 " with tag "EBID_PERMISSION_START="
		// yields "A01"; no match yields null.
		if ((index = s.indexOf(tag)) != -1) {
			result = s.substring(index + tag.length()).trim();
		}
		return result;
	}

	/**
	 * ポリシーのバックップ
	 * 
	 * @return バックップファイル
	 * @exception IOException I/O例外が発生した場合
	 */
	protected File backup() throws IOException {

		File backupFile = createBackupFile();
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			File javaPolicyFile = getPolicyFile();
			// java.policy読み込み
			fis = new FileInputStream(javaPolicyFile);
			// The whole file is read into one buffer sized from its length and copied byte for
			// byte.
			byte bBuf[] = new byte[(int) javaPolicyFile.length()];
			fis.read(bBuf);

			// バックアップ書き込み
			fos = new FileOutputStream(backupFile);
			fos.write(bBuf);

		} catch (IOException ex) {
			throw ex;
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return backupFile;
	}

	/**
	 * バックアップファイルを作成する
	 * 
	 * @return ファイル名は下記フォーマット
	 * <pre>
	 * {java.home}/lib/security/{yyyyMMddHHmmss}java.policy
	 * </pre>
	 */
	protected File createBackupFile() {
		// Format 設定
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		String fs = java.io.File.separator;

		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("java.home")).append(fs);
		sb.append("lib").append(fs).append("security").append(fs);
		// Timestamp resolution is one second, so two backups in the same second get the same name
		// and the later one overwrites the earlier.
		sb.append(sdf.format(new java.util.Date())).append("java.policy");

		return new java.io.File(sb.toString());
	}

	/**
	 * ポリシーをリストに追加する
	 * 
	 * @param grantData ポリシーデータ
	 */
	protected void addGrantData(GrantData grantData) {

		for (int i = 0; i < policyList.size(); i++) {
			Object data = policyList.get(i);
			if (data instanceof GrantData) {
				// Names must be unique among blocks; a duplicate throws RuntimeException with the
				// list unchanged. New blocks are appended at the end.
				if (((GrantData) data).getName().equals(grantData.getName())) {
					throw new RuntimeException("発注機関：[" + grantData.getName() + "]は既に登録されています。");
				}
			}
		}
		policyList.add(grantData);
	}

	/**
	 * ポリシーをリストに追加する
	 * 
	 * @param grantName ＩＤ情報（文字列）
	 * @param codeBaseName codeBase情報（文字列）
	 * @param permissionFileName ポリシーファイル名情報（文字列）
	 * @exception IOException I/O例外が発生した場合
	 */
	protected void addGrantData(String grantName, String codeBaseName, String permissionFileName) throws IOException {

		try {
			// The codeBase is quoted and given a trailing "-", which in policy syntax matches
			// every file below the directory when codeBaseName ends with "/".
			GrantData grantData = createGrantData(grantName, "\"" + codeBaseName + "-\"", permissionFileName);
			addGrantData(grantData);
		} catch (IOException ex) {
			throw ex;
		}
	}

	/**
	 * 指定のポリシを削除する。
	 * 
	 * @param grantName 廃棄するポリシー名
	 * @return 削除対象のポリシのリスト
	 */
	protected List removeGrantData(String grantName) {

		List grantList = new ArrayList();
		grantList.add(grantName);
		return removeGrantData(grantList);
	}

	/**
	 * 指定のポリシを削除する。
	 * 
	 * @param grantData 廃棄するポリシー
	 * @return 削除対象のポリシのリスト
	 */
	protected List removeGrantData(GrantData grantData) {
		return removeGrantData(grantData.getName());
	}

	/**
	 * 指定のポリシを削除する。
	 * 
	 * @param grantNameList 廃棄するポリシー名の一覧
	 * @return 削除対象のポリシのリスト
	 */
	protected List removeGrantData(List grantNameList) {

		List deletedList = new ArrayList();

		for (int i = 0; i < grantNameList.size(); i++) {
			for (int j = 0; j < policyList.size(); j++) {
				Object data = policyList.get(j);
				if (data instanceof GrantData) {
					GrantData grantData = (GrantData) data;
					// Only the first block with each name is removed; the break also avoids index
					// skipping after remove(j).
					if (grantData.getName().equals(grantNameList.get(i))) {
						GrantData deletedData = (GrantData) policyList.remove(j);
						if (deletedData != null) {
							deletedList.add(deletedData);
						}
						break;
					}
				}
			}
		}

		return deletedList;
	}

	/**
	 * 現在のポリシリストをjava.policyに保存します。
	 * 
	 * @exception IOException I/O例外が発生した場合
	 * @throws RuntimeException 処理が正常終了しなかった場合
	 */
	protected void store() throws IOException {

		BufferedWriter bw = null;
		try {
			// Overwrites java.policy in place; blocks go through GrantData.write, other lines are
			// written exactly as read with the platform line separator.
			bw = new BufferedWriter(new FileWriter(getPolicyFile()));
			for (int i = 0; i < policyList.size(); i++) {
				Object data = policyList.get(i);
				if (data instanceof GrantData) {
					GrantData grantData = (GrantData) data;
					grantData.write(bw);
				} else {
					bw.write((String) data);
					bw.newLine();
				}
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (bw != null) {
				bw.close();
			}
		}
	}

	/**
	 * GrantDataを作成する場合 ポリシーファイルの中身を読み込み、設定する。
	 * 
	 * @param grantName GrantData名
	 * @param codeBaseName codeBase指定文字列
	 * @param policyFileName 組み込むポリシーファイル
	 * @return GrantData
	 * @exception IOException I/O例外が発生した場合
	 */
	protected GrantData createGrantData(String grantName, String codeBaseName, String policyFileName) throws IOException {

		try {
			// A non-empty codeBase makes add() keep lines, so both comment lines are stored;
			// addPermission appends file lines without filtering.
			GrantData grantData = new GrantData(grantName, codeBaseName);

			grantData.add("// コア共通");
			// Permission file names are resolved with new File, so relative names depend on the
			// working directory.
			grantData.addPermission(fileLoad(commonPermissionFileName));

			grantData.add("// 暗号ライブラリ");
			grantData.addPermission(fileLoad(policyFileName));

			return grantData;

		} catch (IOException ex) {
			throw ex;
		}
	}

	/**
	 * ファイル読み込みする
	 * 
	 * @param fileName ファイル名
	 * @return ファイルの中身
	 * @exception IOException I/O例外が発生した場合
	 */
	protected List fileLoad(String fileName) throws IOException {

		return fileLoad(new File(fileName));
	}

	/**
	 * ファイル読み込みする
	 * 
	 * @param file ファイル
	 * @return ファイルの中身
	 * @exception IOException I/O例外が発生した場合
	 */
	protected List fileLoad(File file) throws IOException {

		List textList = new ArrayList();
		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader(file));

			String line;
			while ((line = br.readLine()) != null) {
				textList.add(line);
			}

		} catch (IOException ex) {
			throw ex;

		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}

		return textList;
	}

	/**
	 * ファイル保存する
	 * 
	 * @param fileName ファイル名
	 * @param textList 書き込む内容
	 * @exception IOException I/O例外が発生した場合
	 */
	protected void fileSave(String fileName, List textList) throws IOException {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
			for (int i = 0; i < textList.size(); i++) {
				bw.write((String) textList.get(i));
				bw.newLine();
			}
			bw.close();
		} catch (IOException ex) {
			throw ex;
		}
	}

	/**
	 * プロパティ情報を読み込む。
	 * 
	 * @param propertyFileName　プロパティファイル名
	 * @param classLoader クラスローダ
	 * @return プロパティ情報
	 * @exception IOException I/O例外が発生した場合
	 */
	protected Properties loadProperties(String propertyFileName, ClassLoader classLoader) throws IOException {

		File propertiesFile = findPropertiesFile(propertyFileName, classLoader);

		// Null means not found; init then keeps its defaults.
		if (propertiesFile == null) {
			return null;
		}

		try {
			java.util.Properties prop = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(propertiesFile);
				prop.load(fis);
			} finally {
				if (fis != null) {
					try {
						fis.close();
						fis = null;
					} catch (Throwable ex) {
						ex = null;
					}
				}
			}
			return prop;

		} catch (IOException ex) {
			throw ex;
		}
	}

	/**
	 * 指定のクラスローダを元にプロパティファイルを読み込む。
	 * 
	 * @param propertyFileName プロパティファイル名
	 * @param classLoader ClassLoader
	 * @return プロパティファイル
	 */
	protected File findPropertiesFile(String propertyFileName, ClassLoader classLoader) {

		URL propFileUrl;
		java.io.File propFile = null;

		try {
			propFileUrl = null;

			if (classLoader == null) {
				// Tries the name as an absolute resource path first, then relative to the class's
				// package.
				propFileUrl = this.getClass().getResource("/" + propertyFileName);
				if (propFileUrl == null) {
					propFileUrl = this.getClass().getResource(propertyFileName);

				}

			} else {
				propFileUrl = classLoader.getResource("/" + propertyFileName);
				if (propFileUrl == null) {
					propFileUrl = classLoader.getResource(propertyFileName);
				}
			}
			// Any failure, including no resource found, ends in the catch and returns null; a
			// resource not present as a plain file on disk, such as one inside a jar, also yields
			// null.
			String filePath = propFileUrl.toURI().getPath();
			propFile = new java.io.File(filePath);

			if (propFile == null || propFile.exists()) {
				return propFile;
			} else {
				return null;
			}
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * EbPolicyFile 内部クラスです。<br>
	 * <br>
	 * グラント単位のデータを提供します。<br>
	 * 
	 */
	class GrantData {
		protected String name;
		protected String codeBase;
		protected List list;
		/**
		 * Number of spaces before each non-empty line in write(); createIndentString must run
		 * again after any change to it.
		 */
		protected int indent = 2;
		protected String indentString;

		/**
		 * コンストラクタです。
		 */
		public GrantData() {
			this("");
		}

		/**
		 * コンストラクタです。
		 * 
		 * @param grantName グラント名
		 */
		public GrantData(String grantName) {
			this(grantName, "");
		}

		/**
		 * コンストラクタです。
		 * 
		 * @param grantName グラント名
		 * @param codeBaseName codeBase
		 */
		public GrantData(String grantName, String codeBaseName) {
			list = new ArrayList();
			setName(grantName);
			setCodeBase(codeBaseName);
			createIndentString();
		}

		/**
		 * インデント文字列を作成する
		 */
		protected void createIndentString() {
			StringBuffer spb = new StringBuffer();
			for (int i = 0; i < indent; i++) {
				spb.append(" ");
			}
			indentString = spb.toString();
		}

		/**
		 * name を設定します。
		 * 
		 * @param name name
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * name を取得します。
		 * 
		 * @return name
		 */
		public String getName() {
			return name;
		}

		/**
		 * codeBase を設定します。
		 * 
		 * @param codeBase codeBase
		 */
		public void setCodeBase(String codeBase) {
			this.codeBase = codeBase;
		}

		/**
		 * codeBase を取得します。
		 * 
		 * @return codeBase
		 */
		public String getCodeBase() {
			return codeBase;
		}

		/**
		 * パーミッションを追加する。
		 * 
		 * @param permissionList パーミッションのリスト
		 */
		public void addPermission(java.util.Collection permissionList) {

			list.addAll(permissionList);
		}

		/**
		 * パーミッションを追加する
		 * 
		 * @param s パーミッション文字列
		 */
		public void add(String s) {
			// Two modes: with a codeBase set, lines are kept except "};", which write() adds
			// itself; without one, only a "grant" line is inspected to pick up its codeBase and
			// everything else is dropped.
			if (!codeBase.equals("")) {
				if (s.trim().equals("};")) {
					return;
				}
				list.add(s);
			} else {
				if (s.trim().startsWith("grant")) {
					// 未設定時
					String keyWord = "codeBase";
					int codeBasePos = s.indexOf(keyWord);

					if (codeBasePos != -1) {
						String substr = s.substring(codeBasePos + keyWord.length()).trim();

						int toPos = substr.lastIndexOf("{");
						if (toPos != -1) {
							// Example: "grant codeBase \"file:/a/-\" {" leaves "\"file:/a/-\" {"
							// after the keyword; cutting before "{" and trimming gives
							// "\"file:/a/-\"", quotes kept.
							codeBase = substr.substring(0, toPos).trim();
						}
					}
				}
			}
		}

		/**
		 * グラントデータを出力する
		 * 
		 * @param bw 出力用ライタ
		 * @exception IOException I/O例外が発生した場合
		 */
		public void write(java.io.Writer bw) throws IOException {
			String nl = System.getProperty("line.separator");
			// grantKeyName comes from the enclosing EbPolicyFile, so these markers match the tags
			// load() looks for.
			bw.write("// " + grantKeyName + "_START=" + this.name);
			bw.write(nl);
			bw.write("grant codeBase " + this.codeBase + " {");
			bw.write(nl);
			for (int i = 0; i < list.size(); i++) {
				String line = (String) list.get(i);
				// Lines are trimmed and re-indented; blank lines stay empty.
				line = line.trim();
				if (line.length() > 0) {
					line = indentString + line;
				}
				bw.write(line);
				bw.write(nl);
			}
			bw.write("};" + nl);
			bw.write("// " + grantKeyName + "_END=" + this.name + nl);
			bw.write(nl);
		}
	}
}
