/*
 * Checks the app's local-file screens against small three-byte files that each test writes under a
 * per-run folder in /sdcard/DCIM/ControlCam2/file. setUp mounts storage, sets Constants.userName
 * to the run's name so the app reads this folder, and writes files for two device folders;
 * tearDown removes the folder again. Tests open LocalFileGridViewActivity, whose ViewPager holds
 * three tabs, or the device-folder list and its per-folder grid. They read grid adapters through
 * grid() and drive taps, long-presses and dialog confirmation. grid() must select a tab and idle
 * the main looper before it looks the tab's fragment up, so every tab read goes through it.
 */
package com.pritevo.anycam.activity.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.saveBitmaptoPng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The app's snapshots and recordings on the phone, as the local-file screens show them. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    // a folder of this run's own, as the app keeps files under the machine's /sdcard
    private static final String USER = "files-test-" + System.nanoTime() + "@local";
    /**
     * USER makes this folder unique to the run, and the app is pointed at it through
     * Constants.userName in setUp.
     */
    private static final File USER_DIR = new File("/sdcard/DCIM/ControlCam2/file/" + USER);
    /**
     * One hour in milliseconds (60 × 60 × 1000); DAY is 24 of them.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    // Two devices; the photo of Porch from 10 days ago is outside "recent".
    private String gardenPhoto;
    /**
     * Each path field holds the full path that write() returned, and tests compare screens by its
     * file name.
     */
    private String gardenVideo;
    private String porchPhoto;
    private String porchVideo;
    private String porchOldPhoto;

    @Before
    public void setUp() throws IOException {
        // With storage mounted and the external directory at /sdcard, the app's paths resolve to
        // the same folder that write() fills.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        AppTestSupport.freshApp();
        Constants.userName = USER;
        // Clears leftovers from an earlier run so that each tab holds only the files written
        // below.
        deleteTree(USER_DIR);
        long now = System.currentTimeMillis();
        // Each file's name is its time, so newest first means porchPhoto (1 h), gardenVideo (2 h),
        // gardenPhoto (3 h), porchVideo (4 h), then porchOldPhoto (10 days).
        porchPhoto = write("Porch", now - HOUR, ".png");
        gardenVideo = write("Garden", now - 2 * HOUR, ".mp4");
        // The .ngp file shares gardenVideo's base name, and the assertions expect it in no tab.
        write("Garden", now - 2 * HOUR, ".ngp");
        gardenPhoto = write("Garden", now - 3 * HOUR, ".png");
        porchVideo = write("Porch", now - 4 * HOUR, ".mp4");
        porchOldPhoto = write("Porch", now - 10 * DAY, ".png");
    }

    @After
    public void tearDown() {
        deleteTree(USER_DIR);
    }

    // The side menu's local-file screen: three tabs, newest first; a photo and a video open in a viewer.
    @Test
    public void localFilesScreenListsTabsAndOpensViewers() {
        LocalFileGridViewActivity activity = openGrid();

        // Recent tab: the four files of the last day, from both devices, newest first. The 10-day
        // photo and the .ngp file are not in it.
        assertEquals(names(porchPhoto, gardenVideo, gardenPhoto, porchVideo), tabNames(activity, 0));
        // Videos tab holds only the .mp4 files, still newest first.
        assertEquals(names(gardenVideo, porchVideo), tabNames(activity, 1));
        // Photos tab includes the 10-day-old photo, so only the recent tab applies the age limit.
        assertEquals(names(porchPhoto, gardenPhoto, porchOldPhoto), tabNames(activity, 2));

        // Position 1 of the photos tab is gardenPhoto (porchPhoto is at 0), and outside edit mode
        // a tap starts a viewer.
        assertViewer(clickItem(activity, 2, 1), gardenPhoto, "image/png");
        assertViewer(clickItem(activity, 1, 1), porchVideo, "video/mp4");
    }

    // Edit mode checks files and deletes them from storage and from every tab.
    @Test
    public void editModeDeletesCheckedFiles() {
        LocalFileGridViewActivity activity = openGrid();
        View delete = activity.findViewById(R.id.btn_delete);

        // Entering edit mode shows the delete button, and taps then check items rather than start
        // a viewer.
        text(activity, activity.getString(R.string.edit)).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Checks gardenVideo (videos tab, position 0) and then gardenPhoto (photos tab, position
        // 1), so checks from different tabs are deleted together.
        clickItem(activity, 1, 0);
        clickItem(activity, 2, 1);
        delete.performClick();

        assertFalse(new File(gardenVideo).exists());
        assertFalse(new File(gardenPhoto).exists());
        // After deleting, the screen leaves edit mode, so the delete button is hidden again.
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(names(porchPhoto, porchVideo), tabNames(activity, 0));
        assertEquals(names(porchVideo), tabNames(activity, 1));
        assertEquals(names(porchPhoto, porchOldPhoto), tabNames(activity, 2));
    }

    // Folder per device → that device's files, which open in a viewer and can be deleted.
    @Test
    public void deviceFolderListOpensGridThatOpensAndDeletes() {
        // setup() runs the activity through create, start and resume, so the folder list is filled
        // from disk.
        LocalFileActivity folders = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.listview_localfile);
        List<Object> devices = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            devices.add(list.getAdapter().getItem(i));
        }
        assertEquals(2, devices.size());
        assertTrue(devices.contains("Garden") && devices.contains("Porch"));

        int porch = devices.indexOf("Porch");
        // Finds Porch by its index among the adapter items rather than a fixed position, because
        // the order of the two folders is not asserted.
        list.performItemClick(list.getAdapter().getView(porch, null, list), porch, porch);
        Intent started = shadowOf(folders).getNextStartedActivity();
        assertEquals(USER_DIR + "/Porch", started.getStringExtra("picpath"));
        assertEquals("Porch", started.getStringExtra("name"));

        final Pic_Vid_gridviewActivity files = AppTestSupport.open(started);
        final GridView grid = (GridView) files.findViewById(R.id.gridview);
        // The folder grid fills after the activity opens, so the test polls until Porch's three
        // files are listed.
        AppTestSupport.waitUntil("folder listed", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        // position() compares names with adapter items, so this grid's items are expected to be
        // plain file names.
        int photo = position(grid, new File(porchPhoto).getName());
        grid.performItemClick(grid.getAdapter().getView(photo, null, grid), photo, photo);
        assertViewer(shadowOf(files).getNextStartedActivity(), porchPhoto, "image/png");

        int video = position(grid, new File(porchVideo).getName());
        // Calls the long-click listener directly with a null view, which then asks for
        // confirmation before deleting.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, video, video);
        confirm();
        assertFalse(new File(porchVideo).exists());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(-1, position(grid, new File(porchVideo).getName()));

        int garden = devices.indexOf("Garden");
        // A long-press on a folder row followed by confirmation removes the whole Garden folder,
        // including its .ngp file.
        list.getOnItemLongClickListener().onItemLongClick(list, null, garden, garden);
        confirm();
        assertFalse(new File(USER_DIR, "Garden").exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    // Nothing saved yet (or no storage): the screens show no files, and no "edit".
    @Test
    public void emptyFolderShowsEmptyState() {
        // Leaves only an empty Garden folder, so the screens find a device but no files.
        deleteTree(USER_DIR);
        new File(USER_DIR, "Garden").mkdirs();

        LocalFileGridViewActivity activity = openGrid();
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(0, tabNames(activity, tab).size());
        }
        // text() matches only shown views, so null means no visible "edit" label.
        assertNull(text(activity, activity.getString(R.string.edit)));

        // Carries the same "picpath" and "name" extras that a folder tap puts in its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pic_Vid_gridviewActivity.class)
                .putExtra("picpath", USER_DIR + "/Garden").putExtra("name", "Garden");
        Pic_Vid_gridviewActivity files = AppTestSupport.open(intent);
        assertEquals(0, ((GridView) files.findViewById(R.id.gridview)).getAdapter().getCount());
        assertNotNull(text(files, "Garden"));

        // no storage: the storage toast, and the same empty tabs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The folder is now unreadable, so the screen shows the insert-storage toast and lists
        // nothing.
        activity = openGrid();
        assertEquals(activity.getString(R.string.insert_Sdcard), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabNames(activity, 0).size());
        assertNull(text(activity, activity.getString(R.string.edit)));
    }

    // Rules: recent = last 7 days without video thumbnails; newest first over all devices;
    // a long-press delete leaves every tab; leaving edit mode unchecks everything.
    @Test
    public void dateGroupingNewestFirstAndDeleteRules() throws Exception {
        // Six days old is still inside the seven-day window, so it should be last in the recent
        // list.
        String sixDaysOld = write("Garden", System.currentTimeMillis() - 6 * DAY, ".png");
        List<String> recent = new ArrayList<String>();
        List<LocalFile> all = saveBitmaptoPng.getLocalFile(RuntimeEnvironment.getApplication());
        for (LocalFile f : saveBitmaptoPng.getFilein7Day(all)) {
            recent.add(f.getPath());
        }
        // porchOldPhoto (10 days) and the .ngp file are left out, and order is by time across both
        // devices, not by device.
        assertEquals(java.util.Arrays.asList(porchPhoto, gardenVideo, gardenPhoto, porchVideo, sixDaysOld), recent);
        // Removed so the grid below shows the same files as setUp wrote.
        new File(sixDaysOld).delete();

        LocalFileGridViewActivity activity = openGrid();
        GridView photos = grid(activity, 2);
        // Position 0 of the photos tab is porchPhoto, the newest photo.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
        confirm();
        assertFalse(new File(porchPhoto).exists());
        assertEquals(names(gardenVideo, gardenPhoto, porchVideo), tabNames(activity, 0));
        assertEquals(names(gardenPhoto, porchOldPhoto), tabNames(activity, 2));

        // This reference is kept because the same label toggles edit mode both on and off below.
        View edit = text(activity, activity.getString(R.string.edit));
        edit.performClick();
        // Checks gardenPhoto, now at position 0 of the photos tab. The cancel tap leaves edit
        // mode, and re-entering then pressing delete must remove nothing because the checks were
        // cleared.
        clickItem(activity, 2, 0);
        text(activity, activity.getString(R.string.device_433_leanr_cancel)).performClick();
        edit.performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        assertTrue(new File(gardenPhoto).exists());
        assertEquals(names(gardenPhoto, porchOldPhoto), tabNames(activity, 2));
    }

    /**
     * Returns only after the pager has an adapter, which the screen sets once its files are
     * loaded.
     */
    private LocalFileGridViewActivity openGrid() {
        final LocalFileGridViewActivity activity =
                Robolectric.buildActivity(LocalFileGridViewActivity.class).setup().get();
        AppTestSupport.waitUntil("files loaded", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.noscroll_pager);
                return pager.getAdapter() != null;
            }
        });
        return activity;
    }

    /** The grid of a tab: 0 recent, 1 videos, 2 photos. */
    private static GridView grid(FragmentActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.noscroll_pager);
        pager.setCurrentItem(tab, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        FileFragment fragment = (FileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        return (GridView) fragment.getView().findViewById(R.id.gridview);
    }

    /**
     * getFilename() is compared with File.getName(), so these names carry no directory.
     */
    private static List<String> tabNames(FragmentActivity activity, int tab) {
        GridView grid = grid(activity, tab);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((LocalFile) grid.getAdapter().getItem(i)).getFilename());
        }
        return names;
    }

    /** Taps an item of a tab and returns the activity this started, if any. */
    private static Intent clickItem(FragmentActivity activity, int tab, int position) {
        GridView grid = grid(activity, tab);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns -1 when no adapter item equals the name.
     */
    private static int position(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects a content URI from the app's file provider with a read grant. Its path ends with the
     * file's path after "/sdcard/DCIM/ControlCam2", for example "/file/<user>/Porch/<stamp>.png".
     */
    private static void assertViewer(Intent intent, String path, String type) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(type, intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.anycam.controlcam2.fileprovider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith(path.substring("/sdcard/DCIM/ControlCam2".length())));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Presses the positive button of the newest alert dialog, then runs the main looper so the
     * deletion and list refresh it posts are done before the asserts.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The visible text view showing exactly this text, or null. */
    private static View text(android.app.Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first and returns the first match in child order. Hidden views and text that
     * only contains the target do not match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> names(String... paths) {
        List<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        return names;
    }

    /**
     * The name is the local time formatted to the second, for example "yyyyMMddHHmmss.png", so
     * newer files also sort later as strings. Two files for one device with the same second and
     * extension would overwrite each other.
     */
    private static String write(String device, long time, String extension) throws IOException {
        File dir = new File(USER_DIR, device);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + extension);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file.getPath();
    }

    /**
     * Deletes children before their folder. listFiles() is null for a plain or missing file, which
     * is then just deleted, and a missing file does nothing.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
