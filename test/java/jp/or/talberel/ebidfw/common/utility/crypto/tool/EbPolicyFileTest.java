/*
 * Checks EbPolicyFile through its public calls against a java.policy written for each test:
 * unrelated text and comments must come back byte for byte, a mismatched end marker must be
 * refused, a missing permission file must change nothing, and a named settings file must replace
 * the default markers and permission lines.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;

import org.junit.Test;

/** The rules that registering and deleting rest on, through EbPolicyFile's public calls. */
public class EbPolicyFileTest extends PolicyToolTestSupport {

    @Test
    public void loadAndStoreGiveTheSameTextBack() throws Exception {
        String text = OTHER + block("A機関", "https://a.example/-", "// コア共通", "", "permission java.security.AllPermission;")
                + "// trailing comment\n" + block("B機関", "https://b.example/-");
        writeFile(policyFile, text);
        EbPolicyFile policy = EbPolicyFile.getInstance();

        // Deleting a name that no block carries, twice in a row, must leave the comment between
        // blocks and the blank line inside a block exactly as written.
        policy.delete("no such name");
        policy.delete("no such name");

        assertEquals(text, read(policyFile));
    }

    @Test
    public void endMarkerNamingAnotherBlockIsRefused() throws Exception {
        writeFile(policyFile, "// EBID_PERMISSION_START=A機関\ngrant codeBase \"https://a.example/-\" {\n};\n"
                + "// EBID_PERMISSION_END=B機関\n");
        try {
            EbPolicyFile.getInstance().getGrantList();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("のフォーマットが正しくありません。[// EBID_PERMISSION_END=B機関]"));
        }
    }

    @Test
    public void missingPermissionFileLeavesThePolicyUntouched() throws Exception {
        writeFile(policyFile, OTHER);
        try {
            EbPolicyFile.getInstance().regist("X機関", "https://x.example/", "no-such.permission");
            fail();
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().contains("no-such.permission"));
        }
        assertEquals(OTHER, read(policyFile));
        // The directory holds the same number of files as before the test, so no backup was left
        // behind.
        assertEquals(savedNames.size(), securityDir.list().length);
    }

    @Test
    public void settingsFileReplacesTheDefaults() throws Exception {
        writeFile(policyFile, OTHER);

        EbPolicyFile.getInstance("EbPolicyFileSettings.properties").regist("X機関", "https://x.example/");

        assertEquals(OTHER + block("X機関", "https://x.example/-", "// コア共通",
                "permission java.util.PropertyPermission \"settings.common\", \"read\";", "// 暗号ライブラリ",
                "permission java.security.SecurityPermission \"settings.crypto\";").replace("EBID_", "TEST_"),
                read(policyFile));
    }
}
