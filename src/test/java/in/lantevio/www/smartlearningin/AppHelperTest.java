/*
 * Exercises static rules in AppHelper. They cover which list positions are free, which section
 * codes a subject and content type use and which are dropped for status, and which volume a
 * storage path comes from under each storageLocation value. They also cover folder creation under
 * that path and HTML entity unescaping. storageLocation is static and shared by every test, so
 * each test leaves it at 0.
 */
package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void forgetTheChoice() {
        // Without this reset, a value set by contentGoesToTheChosenVolume could carry into later
        // tests.
        AppHelper.storageLocation = 0;
    }

    @Test
    public void onlyTheFirstItemsOfAListAreFree() {
        assertEquals(0, AppHelper.getExtraAccessFlag(0, "Math"));   // first chapter row
        assertEquals(0, AppHelper.getExtraAccessFlag(2, ""));       // test number 2
        assertEquals(1, AppHelper.getExtraAccessFlag(3, "Math"));
    }

    @Test
    public void sectionsFollowTheSubjectAndContentType() {
        // One content type gives different lists by subject name: type 1 is Test,QTest for Science
        // but OPTest,OSTest for Math Olympiad.
        assertEquals("Test,QTest", AppHelper.getCategories("Science", 1));
        assertEquals("OPTest,OSTest", AppHelper.getCategories("Math Olympiad", 1));
        assertEquals("LiveVideos", AppHelper.getCategories("Math", 2));
        assertTrue(AppHelper.getCategories("Math", 0).contains("Skills"));
        assertEquals("Animations,Notes", AppHelper.getCategories("Sanskrit Grammar", 0));
        assertEquals("Animations,WorkSheet", AppHelper.getCategories("Drawing", 0));

        // A chapter's status counts its own archives; a whole subject only its tests and skills.
        assertEquals("Animations,WorkSheet", AppHelper.excludeCodes("Animations,WorkSheet,QTest", "17"));
        assertEquals("Test,Skills", AppHelper.excludeCodes("Animations,Test,QTest,Skills", ""));
    }

    @Test
    public void contentGoesToTheChosenVolume() throws Exception {
        final File phone = new File(temp.getRoot(), "phone");
        final File card = new File(temp.getRoot(), "card");
        Context app = RuntimeEnvironment.getApplication();
        // Context wrappers stand in for a device with both volumes present, or with the card's
        // entry null, as getExternalFilesDirs returns for an unavailable volume.
        Context bothMounted = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{phone, card};
            }
        };
        Context cardRemoved = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{phone, null};
            }
        };

        // Trace: storageLocation 0 picks the first volume. 1 picks the second if it exists and
        // falls back to the first when that entry is null. 2 also gives the first.
        assertEquals(phone.getPath(), AppHelper.getStoragePath(1, bothMounted));   // nothing chosen
        AppHelper.storageLocation = 1;
        assertEquals(card.getPath(), AppHelper.getStoragePath(1, bothMounted));
        assertEquals(phone.getPath(), AppHelper.getStoragePath(1, cardRemoved));
        AppHelper.storageLocation = 2;
        assertEquals(phone.getPath(), AppHelper.getStoragePath(1, bothMounted));

        // The app's own root on this machine is a folder it can write the video folders into.
        String root = AppHelper.getStoragePath(1, app);
        // Only the last listed folder, f2, is checked for the n1 subfolder beneath the storage and
        // user folder keys.
        AppHelper.createStorageFolders(root, "f1,f2", "n1");
        assertTrue(new File(root + "/" + AppHelper.storageFolderKey + "/" + AppHelper.userFolderKey + "/f2/n1").isDirectory());
    }

    @Test
    public void storedEntitiesBecomeMarkupAgain() {
        assertEquals("x<sup>2</sup> & \"y\"", AppHelper.unescapeHtml("x&lt;sup&gt;2&lt;/sup&gt; &amp; &quot;y&quot;"));
        // Unescaping is one pass: &amp;lt; turns into &lt; and not on into <.
        assertEquals("&lt;", AppHelper.unescapeHtml("&amp;lt;"));
    }
}
