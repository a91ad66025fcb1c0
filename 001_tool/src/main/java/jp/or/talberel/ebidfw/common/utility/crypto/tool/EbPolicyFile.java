/*
 * Maintains named grant blocks in the running JRE's lib/security/java.policy, each wrapped between
 * "// <grantKeyName>_START=<name>" and "// <grantKeyName>_END=<name>" comment lines. Every public
 * change runs load, edit, backup, store. load() parses the whole file into policyList, a mix of
 * raw String lines and GrantData objects in file order. The edit adds or removes GrantData
 * entries, backup() copies the current file to a timestamped name, and store() rewrites the file
 * from policyList. init() reads the marker key and permission file names from a properties
 * resource, falling back to the field defaults.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class EbPolicyFile {

	/**
	 * Resource name looked up on the class path by the no-argument getInstance(); each of the
	 * three keys below overrides one default field.
	 */
	public static final String POLICY_FILE_PROPERTY_FILE_NAME = "EbPolicyFile.properties";
    public static final String KEY_NAME_COMMON_PERMISSION_FILE_NAME = "EbPolicyFile.commonPermissionFileName";
    public static final String KEY_NAME_PERMISSION_FILE_NAME = "EbPolicyFile.permissionFileName";
    public static final String KEY_NAME_GRANT_KEY_NAME = "EbPolicyFile.grantKeyName";

	/**
	 * Filled by load(), it holds String entries for untouched lines and GrantData for marked
	 * blocks, in file order, so store() writes them back in the same sequence; it is null before
	 * the first load.
	 */
	protected List policyList;
    /**
     * Prefix of the block markers; with this default the start marker text is
     * "EBID_PERMISSION_START=".
     */
    protected String grantKeyName = "EBID_PERMISSION";
    /**
     * Relative names are opened by fileLoad through java.io.File, so they resolve against the
     * process working directory.
     */
    protected String commonPermissionFileName = "common.permission";
    protected String permissionFileName = "permission.permission";

	protected EbPolicyFile(){
	}

	public static EbPolicyFile getInstance() throws IOException {
		return getInstance(POLICY_FILE_PROPERTY_FILE_NAME);
	}
    public static EbPolicyFile getInstance(String argPropertyFileName) throws IOException {
        EbPolicyFile policyFile = new EbPolicyFile();
		policyFile.init(argPropertyFileName);
        return policyFile;
    }

	/**
	 * When the resource cannot be found, loadProperties returns null and all defaults stay; a key
	 * missing from the file keeps its current value.
	 */
	protected void init(String argPropertyFileName) throws IOException {
		Properties prop = loadProperties(argPropertyFileName,getClass().getClassLoader());
		if (prop == null) {
			return;
        }
		commonPermissionFileName = prop.getProperty(KEY_NAME_COMMON_PERMISSION_FILE_NAME,commonPermissionFileName);
		permissionFileName = prop.getProperty(KEY_NAME_PERMISSION_FILE_NAME,permissionFileName);
		grantKeyName = prop.getProperty(KEY_NAME_GRANT_KEY_NAME,grantKeyName);
	}

	public void setPermissionFileName(String argPermissionFileName) {
		this.permissionFileName = argPermissionFileName;
	}

    /**
     * Built from java.home, e.g. "/opt/jre" gives "/opt/jre/lib/security/java.policy" with "/" as
     * separator.
     */
    public File getPolicyFile() {
        String sep = File.separator;
		return new File(
			new StringBuffer().
				append(System.getProperty("java.home")).append(sep).
				append("lib").append(sep).
				append("security").append(sep).
				append("java.policy").toString());
    }
    /**
     * Re-reads the file on every call, so the result reflects disk rather than earlier in-memory
     * edits, with names in file order.
     */
    public List getGrantList() throws IOException {
        load();
		List list = new ArrayList();
        for (int i=0; i<policyList.size(); i++) {
            Object object = policyList.get(i);
            if (object instanceof GrantData) {
				GrantData grantData = (GrantData) object;
				list.add(grantData.getName());
            }
        }
        return list;
    }
    /**
     * Returns the file's raw lines with no marker parsing.
     */
    public List getPolicyFileData() throws IOException {
        return fileLoad(getPolicyFile());
    }

    public File regist(String argName, String argCodeBase) throws IOException {
        return regist(argName,argCodeBase,permissionFileName);
    }
    /**
     * A duplicate name makes addGrantData throw a RuntimeException before backup or store, so the
     * file is left untouched. Backup runs before store, so the returned copy holds the content
     * from before the change.
     */
    public File regist(String argName, String argCodeBase, String argFileName) throws IOException {
        File backupFile = null;
        try {
            load();
            addGrantData(argName,argCodeBase,argFileName);
			backupFile = backup();
			store();
			return backupFile;
        } catch (IOException ex) {
			throw ex;
        }
    }
    public File delete(String argName) throws IOException {
        List list = new ArrayList();
        list.add(argName);
        return delete(list);
    }
    /**
     * Names not present are skipped silently, yet the file is still backed up and rewritten even
     * if nothing was removed.
     */
    public File delete(List argNames) throws IOException {
		File backupFile = null;
		try {
            load();
            removeGrantData(argNames);
            backupFile = backup();
            store();
			return backupFile;
        } catch (IOException ex) {
			throw ex;
        }
    }
	protected void load() throws IOException {
        load(getPolicyFile());
    }
	protected void load(String argPolicyFileName) throws IOException {
        load(new File(argPolicyFileName));
    }
    // Lines between the _START= and _END= markers are collected into a GrantData; all other lines are kept as-is.
    protected void load(File argPolicyFile) throws IOException {
		BufferedReader reader = null;
		try {
	        // Reset so that repeated loads do not append to earlier contents.
	        policyList = new ArrayList();
	        reader = new BufferedReader(new FileReader(argPolicyFile));
	        String startKeyName = new StringBuffer().append(grantKeyName).append("_START=").toString();
	        String endKeyName = new StringBuffer().append(grantKeyName).append("_END=").toString();
	        String s;
	        String name = null;
	        GrantData grantData = null;
			boolean addFlag = false;
	        while ((s = reader.readLine()) != null) {
				// write() puts an empty line after each END marker, so one blank line right after
				// END is dropped; this keeps repeated load/store cycles from adding a blank line
				// each time.
				if (addFlag) {
					addFlag = false;
					if (s.trim().length() == 0) {
						continue;
					}
				}
	            if (grantData != null) {
	                // Inside a block the END marker is checked first. Any other line, including
	                // the grant header, goes to GrantData.add, which extracts the codeBase and
	                // then keeps the body lines.
	                if ((name = substring(s,endKeyName)) != null) {
	                    if (grantData.getName().equals(name)) {
	                        policyList.add(grantData);
							addFlag = true;
	                        grantData = null;
	                    } else {
	                        // An END name that differs from the open block's name aborts the whole
	                        // load with a RuntimeException quoting the line.
	                        throw new RuntimeException(new StringBuffer().append("ポリシィファイルのフォーマットが正しくありません。[").append(s).append("]").toString());
	                    }
	                } else {
	                    grantData.add(s);
	                }
	            } else if ((name = substring(s,startKeyName)) != null) {
	                grantData = new GrantData(name);
	            } else {
	                policyList.add(s);
	            }
	        }
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
    }
    /**
     * Matches the key anywhere in the line and returns the trimmed remainder after it, or null if
     * absent; "// EBID_PERMISSION_END= orgA " with key "EBID_PERMISSION_END=" gives "orgA".
     */
    protected  String substring(String argString, String argKeyName) {
        String name = null;
        int index;
        if ((index = argString.indexOf(argKeyName)) != -1) {
            name = argString.substring(index+argKeyName.length()).trim();
        }
        return name;
    }
    protected  File backup() throws IOException {
		File backupFile = createBackupFile();
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
	        File originalFile = getPolicyFile();
	        is = new FileInputStream(originalFile);
	        // The buffer is sized from the file length so the whole file is copied with one read
	        // and one write.
	        byte[] data = new byte[(int) originalFile.length()];
	        is.read(data);
	        os = new FileOutputStream(backupFile);
	        os.write(data);
			return backupFile;
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
    }
    /**
     * The name is a 14-digit timestamp followed directly by "java.policy" in the same directory as
     * the policy file. Two backups within the same second share a name, and the later one
     * overwrites the earlier.
     */
    protected  File createBackupFile() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String sep = File.separator;
        StringBuffer sb = new StringBuffer();
        sb.append(System.getProperty("java.home")).append(sep);
        sb.append("lib").append(sep).append("security").append(sep);
        sb.append(format.format(new Date())).append("java.policy");
		return new File(sb.toString());
    }
    /**
     * Name uniqueness is enforced by a linear scan. A new block goes to the end of the list, so it
     * is written after all existing content.
     */
    protected  void addGrantData(GrantData argGrantData) {
        for (int i=0; i<policyList.size(); i++) {
            Object object = policyList.get(i);
            if (object instanceof GrantData) {
                GrantData grantData = (GrantData) object;
                if (grantData.getName().equals(argGrantData.getName())) {
                    throw new RuntimeException(new StringBuffer().append("発注機関：[").append(argGrantData.getName()).append("]は既に登録されています。").toString());
                }
            }
        }
        policyList.add(argGrantData);
    }
    /**
     * The code base is quoted with "-" appended; "file:/app/lib/" becomes "\"file:/app/lib/-\"",
     * which in policy syntax covers the directory's files and subdirectories recursively.
     */
    protected  void addGrantData(String argName, String argCodeBase, String argFileName) throws IOException {
		try {
	        GrantData newGrantData =
	            createGrantData(
	                argName,
					new StringBuffer().append("\"").append(argCodeBase).append("-\"").toString(),
	                argFileName);
	        addGrantData(newGrantData);
		} catch (IOException ex) {
			throw ex;
		}
    }
    protected  List removeGrantData(String argName) {
        List list = new ArrayList();
        list.add(argName);
        return removeGrantData(list);
    }
    protected  List removeGrantData(GrantData argGrantData) {
        return removeGrantData(argGrantData.getName());
    }
    /**
     * For each name, only the first matching block is removed before breaking out, which also
     * keeps index j valid after the removal. The removed GrantData objects are returned.
     */
    protected  List removeGrantData(List argNames) {
        List list = new ArrayList();
        for (int i=0; i<argNames.size(); i++) {
            for (int j=0; j<policyList.size(); j++) {
                Object object = policyList.get(j);
                if (object instanceof GrantData) {
                    GrantData grantData = (GrantData) object;
                    if (grantData.getName().equals(argNames.get(i))) {
						object = policyList.remove(j);
						if (object != null)
							list.add(object);
						break;
                    }
                }
            }
        }
        return list;
    }
    /**
     * Overwrites the policy file in place. Strings are written back as lines, and each GrantData
     * is written through write(), which reproduces its markers.
     */
    protected  void store() throws IOException {
		BufferedWriter writer = null;
		try {
	        writer = new BufferedWriter(new FileWriter(getPolicyFile()));
	        for (int i=0; i<policyList.size(); i++) {
	            Object object = policyList.get(i);
	            if (object instanceof GrantData) {
	                GrantData grantData = (GrantData) object;
	                grantData.write(writer);
	            } else {
	                writer.write((String) object);
	                writer.newLine();
	            }
	        }
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
    }
    /**
     * The body is a marker comment, the common permission file's lines, another marker comment,
     * then argFileName's lines; addPermission adds lines as read, bypassing add()'s "};" filter.
     */
    protected  GrantData createGrantData(String argName, String argCodeBase, String argFileName) throws IOException {
		try {
	        GrantData grantData = new GrantData(argName,argCodeBase);
	        grantData.add("// コア共通");
	        grantData.addPermission(fileLoad(commonPermissionFileName));
	        grantData.add("// 暗号ライブラリ");
	        grantData.addPermission(fileLoad(argFileName));
	        return grantData;
		} catch (IOException ex) {
			throw ex;
		}
    }
    protected  List fileLoad(String argFileName) throws IOException {
        return fileLoad(new File(argFileName));
    }
    /**
     * Read errors propagate to the caller; a failure on close is printed and swallowed.
     */
    protected  List fileLoad(File argFile) throws IOException {
        List list = new ArrayList();
        BufferedReader reader = null;
		try {
	        reader = new BufferedReader(new FileReader(argFile));
	        String s;
	        while ((s = reader.readLine()) != null) {
	            list.add(s);
	        }
		} catch (IOException ex) {
			throw ex;
        } finally {
	        if (reader != null) {
				try {
					reader.close();
				} catch (Throwable ee) {
					ee.printStackTrace();
				}
	        }
		}
        return list;
    }
    /**
     * Writes each element as one line; every element must be a String, or the cast throws
     * ClassCastException.
     */
    protected  void fileSave(String argFileName, List argList) throws IOException {
		try {
	        BufferedWriter writer = new BufferedWriter(new FileWriter(argFileName));
	        for (int i=0; i<argList.size(); i++) {
	            Object object = argList.get(i);
	            writer.write((String) object);
	            writer.newLine();
	        }
	        writer.close();
		} catch (IOException ex) {
			throw ex;
		}
    }

    /**
     * Returns null when no properties file is found, which lets init keep its defaults; read
     * errors propagate.
     */
    protected Properties loadProperties(String argPropertiesFileName,ClassLoader argClassLoader) throws IOException {
        Properties returnValue = null;
        File propertiesFile = findPropertiesFile(argPropertiesFileName,argClassLoader);
        if (propertiesFile == null){
        	return returnValue;
        }
        Properties pro = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(propertiesFile);
            pro.load(in);
            returnValue = pro;
        }catch (IOException ex){
            throw ex;
        }finally{
            if(in != null){
                try{
                    in.close();
                    in = null;
                }catch(Throwable ee){
                    in = null;
                }
            }
        }
        return returnValue;
    }
    /**
     * Looks up "/name" and then the bare name, through the given loader or through this class when
     * the loader is null, and turns the resulting URL into a filesystem path. Any failure yields
     * null, including a resource that is not found, because the null url throws inside the
     * catch-all.
     */
    protected File findPropertiesFile(String argPropertiesFileName, ClassLoader argClassLoader) {
        File file = null;
        try{
            URL url = null;
            if (argClassLoader == null) {
				url = getClass().getResource(new StringBuffer().append("/").append(argPropertiesFileName).toString());
				if (url == null) {
					url = getClass().getResource(argPropertiesFileName);
	            }
			} else {
				url = argClassLoader.getResource(new StringBuffer().append("/").append(argPropertiesFileName).toString());
				if (url == null) {
					url = argClassLoader.getResource(argPropertiesFileName);
                }
            }
            String fileName = url.toURI().getPath();
            file = new File(fileName);
            // A resolved path that does not exist on disk is reported as not found.
            if(file != null && !file.exists()){
            	return null;
            }
        }catch (Throwable ex){
            file = null;
        }
        return file;
    }

	/**
	 * Holds one grant block: the name from its markers, the code base text exactly as written
	 * after "grant codeBase" (quotes included), and the body lines. It is an inner class so that
	 * write() can read the enclosing grantKeyName.
	 */
	class GrantData {
        protected String name;
        protected String codeBase;
        /**
         * Body lines only; the grant header and the closing "};" are not stored but regenerated by
         * write().
         */
        protected List list;
        protected int indent = 2;
        protected String indentString;
        public GrantData() {
            this("");
        }
        public GrantData(String argName) {
            this(argName,"");
        }
        public GrantData(String argName, String argCodeBase) {
            list = new ArrayList();
            setName(argName);
            setCodeBase(argCodeBase);
            createIndentString();
        }
        /**
         * With indent 2 this yields a two-space prefix for body lines.
         */
        protected void createIndentString() {
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<indent; i++) {
                sb.append(" ");
            }
            indentString = sb.toString();
        }
        public void setName(String argName) {
            this.name = argName;
        }
        public String getName() {
            return name;
        }
        public void setCodeBase(String argCodeBase) {
            this.codeBase = argCodeBase;
        }
        public String getCodeBase() {
            return codeBase;
        }
        public void addPermission(Collection argCollection) {
            list.addAll(argCollection);
        }
        public void add(String argLine) {
            // Once codeBase is set, every line is kept except one that trims to "};", which
            // write() adds back itself.
            if (!codeBase.equals("")) {
                if (argLine.trim().equals("};")) {
                    return;
                }
                list.add(argLine);
            } else {
                // Until the codeBase is known, only the grant line is read to extract it.
                boolean isGrant = argLine.trim().startsWith("grant");
                if (isGrant) {
					String key = "codeBase";
                    int index = argLine.indexOf(key);
                    if (index != -1) {
                        String tmp = argLine.substring(index + key.length()).trim();
                        index = tmp.lastIndexOf("{");
                        if (index != -1) {
                            // Cuts before "{" and trims the space write() puts there. For
                            // `"file:/x/-" {` this yields `"file:/x/-"`.
                            codeBase = tmp.substring(0,index).trim();
                        }
                    }
                }
            }
        }
        /**
         * For name orgA and codeBase "\"file:/app/-\"" this writes "//
         * EBID_PERMISSION_START=orgA", then "grant codeBase \"file:/app/-\" {", the indented body,
         * "};", "// EBID_PERMISSION_END=orgA" and a blank line.
         */
        public void write(Writer argWriter) throws IOException {
            String newLine = System.getProperty("line.separator");
            argWriter.write(new StringBuffer().append("// ").append(grantKeyName).append("_START=").append(name).toString());
            argWriter.write(newLine);
            argWriter.write(new StringBuffer().append("grant codeBase ").append(codeBase).append(" {").toString());
            argWriter.write(newLine);
            for (int i=0; i<list.size(); i++) {
                // Body lines are trimmed and re-indented with indentString; blank lines stay empty
                // and are not padded.
                String line = ((String) list.get(i)).trim();
                if (line.length() > 0) {
                    line = new StringBuffer().append(indentString).append(line).toString();
                }
                argWriter.write(line);
                argWriter.write(newLine);
            }
            argWriter.write(new StringBuffer().append("};").append(newLine).toString());
            argWriter.write(new StringBuffer().append("// ").append(grantKeyName).append("_END=").append(name).append(newLine).toString());
            // This trailing blank line is the one load() skips after an END marker.
            argWriter.write(newLine);
        }
    }
}
