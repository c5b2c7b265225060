package in.lantevio.www.smartlearningin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's static state (the logged-in session, server values, the content-archive values and
 * the opaque storage folder names) and the helpers every screen shares.
 */
public class AppHelper {

    // Session of the logged-in student, set at login and cleared by clearSession.
    public static int chapterIndex = 0;         // student id
    public static int sectionIndex = 0;         // standard id
    public static int unitIndex = 0;            // activation number
    public static String expiryDate = "";       // package expiry, in dateTimeFormat
    public static String selectedTopic = "";    // package map
    public static String standard = "";         // standard name, e.g. "10th"
    public static String accountName = "";      // the device's ANDROID_ID

    public static String selectedFile = "";     // cached messaging token
    public static String selectedSubject = "";  // server date of the last reply
    public static String deviceInfo = "";       // filled by collectDeviceInfo
    public static int pendingRequests = 0;      // the server's multiple-packages count
    public static int exerciseIndex = 0;        // 1 once a login went through
    public static int freeVideoPages = 0;       // pages of free videos
    public static int freeVideoCount = 0;       // count of free videos
    public static int lastChapterId = 0;        // chapter id last shown in ChaptersActivity
    public static int lastChapterNumber = 0;    // chapter number last shown in ChaptersActivity
    public static int storageLocation = 0;      // 1 SD card, 2 phone storage, 0 not chosen

    public static final String appVersion = "1.0";
    public static final int versionCode = 1;
    /**
     * Locale.US keeps digits and month names Latin whatever the device language, so dates read
     * back with the same format parse. A shared SimpleDateFormat must be used by one thread at a
     * time.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat longDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    public static final int usbGuard = 1;       // 1 keeps the USB-connected guard on
    public static final int batchSize = 5;      // offline logins allowed before an online one
    public static final int pauseLimit = 3;     // pauses allowed in one test

    // Content archives: the check entry is opened with STATIC_KEY and must decrypt to signingSeed.
    public static final String STATIC_KEY = "UvGGgCwp1RPeZbwM7d1p0g==";
    public static final String signingSeed = "4448bf1b9351dc8fa151671d";
    public static final String apiKey = "HqN88CpLSCdpbJhATp4TKUtQ";

    public static final String storageFolderKey = "PAGTXQORQ2";
    public static final String userFolderKey = "6ADMWAOHLK";
    public static final String productCodeA = "SC8QOKFLT5";  // extracted PDFs
    public static final String productCodeB = "XH3FURE8MZ";  // extracted tests
    public static final String productCodeC = "QG15KNO5IF";  // the shared Skills archive
    public static final String preferencesName = "SmartLearningPrefs";
    public static final String selectedChaptersPrefKey = "SelectedChapters";

    /**
     * Rows are {content type, folder}. Sums and Construction Steps share one folder, so both types
     * read the same archives.
     */
    private static final String[][] FOLDER_KEYS = {
            {"Animations", "U7FHY2CBDX"}, {"KeyConcepts", "QW9F3S2GRF"}, {"VideoLectures", "PF3TJG3HTZ"},
            {"Sums", "RHMZVAVIQV"}, {"PracticeSums", "PJ7X1DHS42"}, {"Activities", "GQ2G4T6BCE"},
            {"Construction Steps", "RHMZVAVIQV"}, {"Skills", "Q7VANRZ9HY"}, {"NCERT", "8PL17GKARS"},
            {"Notes", "ODTURAX6MK"}, {"WorkSheet", "ED2A33EMWG"}, {"Test", "CXJM6M6N2A"},
            {"QTest", "2AK21YPZ7R"}, {"OPTest", "QCZ06F49WO"}, {"OSTest", "GAZ0JNROL5"},
            {"LiveVideos", "2UQL826HSF"}};

    // Sections of a subject's chapters (content types other than 1 and 2).
    private static final String[][] CATEGORIES = {
            {"Math", "Animations,KeyConcepts,VideoLectures,Sums,PracticeSums,Activities,Skills,NCERT,WorkSheet"},
            {"Science", "Animations,VideoLectures,NCERT,WorkSheet"},
            {"Physics", "Animations,KeyConcepts,VideoLectures,NCERT,WorkSheet"},
            {"Chemistry", "Animations,KeyConcepts,VideoLectures,NCERT,WorkSheet"},
            {"Biology", "Animations,KeyConcepts,VideoLectures,NCERT,WorkSheet"},
            {"Science Practicals", "Animations"},
            {"Environmental Studies", "Animations,WorkSheet"},
            {"History", "Animations,NCERT,WorkSheet"},
            {"Geography", "Animations,NCERT,WorkSheet"},
            {"Civics", "Animations,NCERT,WorkSheet"},
            {"Economics", "Animations,NCERT,WorkSheet"},
            {"English Poems", "Animations,NCERT"},
            {"Sanskrit Grammar", "Animations,Notes"}};
    /**
     * Used for any subject name that has no row in CATEGORIES.
     */
    private static final String DEFAULT_CATEGORIES = "Animations,WorkSheet";
    // The first items of a subject (test or chapter 1 and 2) are free samples.
    private static final int FREE_ITEMS = 2;

    /** Shows a dialog with an HTML message and one button that closes it; only a screen can show one. */
    public static void showAlertDialog(Context context, String message, String title, String buttonText) {
        // A screen that is finishing has no window left to attach a dialog to, so nothing is shown
        // there. Neither is anything shown for an application or service context.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Html.fromHtml(message));
        // Title and message are read as HTML, so a literal '<' or '&' in them must arrive escaped.
        builder.setTitle(Html.fromHtml("<font color=#f44336>" + title + "</font>"));
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /** 1 when a network is connected, else 0. */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the manager and the active network can be null. Either one counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }

    /** Keeps the screen out of screenshots and screen recordings. */
    public static void blockScreenshots(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** Shows the logged-in standard under the title of the screen's action bar. */
    public static void setHeaderText(Activity activity) {
        if (activity instanceof AppCompatActivity && !standard.equals("")) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
                actionBar.setSubtitle(standard + " Standard");
        }
    }

    /** Fills deviceInfo with the comma-joined device details the click logs send. */
    public static void collectDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fields are joined in this fixed order, and the receiver splits them on commas. The UUID
        // is new on each call, so deviceInfo differs every time it is collected.
        deviceInfo = androidId + "," + Build.BOARD + "," + Build.HARDWARE + "," + Build.PRODUCT + "," + Build.DISPLAY
                + "," + UUID.randomUUID() + "," + Build.MODEL + "," + Build.MANUFACTURER + "," + Build.VERSION.RELEASE
                + "," + Build.FINGERPRINT + "," + appVersion;
    }

    /** Forgets the logged-in student. */
    public static void clearSession() {
        // Server values, the cached token, the free-video counts and storageLocation survive a
        // logout.
        chapterIndex = 0;
        sectionIndex = 0;
        unitIndex = 0;
        expiryDate = "";
        selectedTopic = "";
        standard = "";
        accountName = "";
        exerciseIndex = 0;
    }

    /** Empties the app's preferences (the chapters picked for a mixed test and the like). */
    public static void clearPreferences(Activity activity) {
        // apply writes to disk in the background. The in-memory preferences are empty as soon as
        // it returns.
        activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** Opens the app's page in the Play Store, or on the web when there is no store. */
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed so that a non-Activity context can start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /** Lets the user send the app's store link through any app that shares text. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A chooser asks every time instead of using a remembered default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * The storage root content is written under (mode 1, the only one asked for): the SD card when
     * storageLocation is 1 and a card is mounted, otherwise the phone's own external storage, or
     * the card when that is the only one mounted.
     */
    public static String getStoragePath(int mode, Context context) {
        // Entries may be null when that storage is unmounted, so each one is checked before use.
        File[] roots = context.getExternalFilesDirs(null);  // [0] the phone, then the cards; null when unmounted
        File phone = roots.length > 0 ? roots[0] : null;
        File card = null;
        for (int i = 1; i < roots.length && card == null; i++)
            card = roots[i];
        // Examples: storageLocation 1 with a card mounted gives the card. A value of 2 or 0 gives
        // the phone. A null phone entry gives the card, whatever storageLocation is.
        File root = (storageLocation == 1 && card != null) || phone == null ? card : phone;
        // mkdirs does nothing when the folder already exists.
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** Makes root/storageFolderKey/userFolderKey/folder/name for every pair of the two comma lists. */
    public static void createStorageFolders(String root, String folders, String names) {
        // Empty entries, as in "a,,b" or a leading comma, are skipped. String.split already drops
        // trailing empty ones.
        for (String folder : folders.split(",")) {
            for (String name : names.split(",")) {
                if (!folder.equals("") && !name.equals(""))
                    new File(root + "/" + storageFolderKey + "/" + userFolderKey + "/" + folder + "/" + name).mkdirs();
            }
        }
    }

    /**
     * Children go first because File.delete fails on a directory that is not empty. listFiles is
     * null for a plain file. Failed deletes are ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        fileOrDirectory.delete();
    }

    /** The opaque folder a content type's archives are stored in; "" for an unknown type. */
    public static String getFolderKey(String contentType) {
        // The first row whose type matches exactly, case included, wins.
        for (String[] row : FOLDER_KEYS) {
            if (row[0].equals(contentType))
                return row[1];
        }
        return "";
    }

    /** An id as it is sent in web page addresses. */
    public static String encodeId(int id) {
        // The long arithmetic keeps large ids from overflowing int. Example: id 1 gives
        // 1*7919+104729 = 112648, which is "2EX4" in base 36.
        return Long.toString(id * 7919L + 104729L, 36).toUpperCase(Locale.US);
    }

    /**
     * The comma list of sections ChaptersActivity shows: the tests for content type 1 (olympiad
     * subjects have practice tests and sample papers), the new lectures for content type 2 and
     * the subject's chapter sections otherwise.
     */
    public static String getCategories(String subjectName, int contentType) {
        // "Olympiad" may appear anywhere in the name, as in "Math Olympiad".
        if (contentType == 1)
            return subjectName.contains("Olympiad") ? "OPTest,OSTest" : "Test,QTest";
        if (contentType == 2)
            return "LiveVideos";
        // Names must match exactly, case included. Anything else gets DEFAULT_CATEGORIES.
        for (String[] row : CATEGORIES) {
            if (row[0].equals(subjectName))
                return row[1];
        }
        return DEFAULT_CATEGORIES;
    }

    /**
     * The name a subscription's subject list gives a subject under, as ChaptersActivity's
     * isSubjectAvailable reads it (Math is bought as "Maths", History as "Social Science" ...).
     */
    public static String subscriptionName(String subjectName) {
        if (subjectName.equals("Math"))
            return "Maths";
        if (subjectName.equals("Environmental Studies"))
            return "EVS";
        if (Arrays.asList("History", "Geography", "Civics", "Economics").contains(subjectName))
            return "Social Science";
        if (Arrays.asList("Science Practicals", "Physics", "Chemistry", "Biology").contains(subjectName))
            return "Science";
        if (subjectName.equals("Math Olympiad") || subjectName.equals("Science Olympiad"))
            return "Olympiad";
        // Names not listed pass through unchanged, e.g. "Sanskrit Grammar".
        return subjectName;
    }

    /**
     * The sections of chapterFolder that have archives to count for one item: the mixed and
     * olympiad tests have none, and a row without an item key (a whole subject) counts only its
     * Test and Skills archives.
     */
    public static String excludeCodes(String chapterFolder, String folderKey) {
        String kept = "";
        for (String code : chapterFolder.split(",")) {
            // These three are dropped whatever folderKey is.
            if (code.equals("QTest") || code.equals("OPTest") || code.equals("OSTest"))
                continue;
            if (folderKey.equals("") && !code.equals("Test") && !code.equals("Skills"))
                continue;
            // Example: "Animations,Test,QTest,Skills" gives "Test,Skills" for an empty folderKey
            // and "Animations,Test,Skills" otherwise.
            kept = kept.equals("") ? code : kept + "," + code;
        }
        return kept;
    }

    /**
     * 0 when the item numbered index is a free sample (numbers up to FREE_ITEMS, counted from 0 or
     * 1), else 1. The allowance is the same for every key (subject, subject id or chapter).
     */
    public static int getExtraAccessFlag(int index, String key) {
        // key is not read. Index 0, 1 or 2 gives 0 and index 3 gives 1.
        return index <= FREE_ITEMS ? 0 : 1;
    }

    /**
     * Fits a question image (mode 0) to the screen width or an answer image (mode 1) to half of it,
     * enlarging small images by the screen density at most; null stays null.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int mode) {
        if (bitmap == null)
            return null;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Any mode other than 1 gets 90% of the width.
        float maxWidth = metrics.widthPixels * (mode == 1 ? 0.5f : 0.9f);
        // Example: a 1080 px wide screen at density 3, mode 0, allows 972 px. A 200 px image
        // scales by min(3, 4.86) = 3 to 600 px, and a 2000 px image by 0.486 to 972 px.
        float scale = Math.min(metrics.density, maxWidth / bitmap.getWidth());
        // At least 1 px, since createScaledBitmap rejects a zero width or height.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Turns the entities stored in question texts back into markup ("&lt;sup&gt;" to "<sup>"). */
    public static String unescapeHtml(String text) {
        // &amp; is replaced last so that "&amp;lt;" becomes "&lt;", not "<". Only one level of
        // escaping is undone.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
