/*
 * Shows the app's locally saved photos and videos in three tabs (recent, video, photo) and lets
 * the user check files and delete them. onCreate loads the file lists through saveBitmaptoPng on a
 * background thread. It then builds the pager on the UI thread, whose adapter creates one
 * FileFragment per tab, gives it its list as a Serializable argument and keeps it in fragment1,
 * fragment2 or fragment3. The static enablecheck flag is toggled by the title bar's right button
 * and the delete button. Deleting walks each fragment's list for checked entries, removes those
 * files, then reloads every list and pushes it back into the fragments. LocalFile events from
 * EventBus are appended to the lists between onCreate and onDestroy.
 */
package com.pritevo.anycam.activity.localfile;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.viewpager.extensions.sample.PagerSlidingTabStrip;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalFileGridViewActivity extends BaseActivity {

    private TitleBarView titlebar;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private MyPagerAdapter adapter;
    private List<LocalFile> localFiles;
    private ArrayList<LocalFile> picFile;
    private ArrayList<LocalFile> filein7Day;
    private ArrayList<LocalFile> vedioFiles;
    /**
     * Tab order comes from this array; getItem picks each tab's list by comparing the title
     * against the string resources, not by position.
     */
    private String[] TITLES;
    /**
     * fragment1 shows the recent list, fragment2 videos, fragment3 photos; each stays null until
     * the pager first asks for that page, so every use checks for null.
     */
    private FileFragment fragment1;
    private FileFragment fragment2;
    private FileFragment fragment3;
    private BitmapUtils bitmapUtils;
    public final static String LOCALFILES = "localfiles";
    /**
     * Public and static, so its value outlives any one activity; onCreate resets it so each new
     * screen starts outside edit mode.
     */
    public static boolean enablecheck = false;

    @Override
    protected void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_localfile_activity);
        enablecheck = false;
        final View btn_delete = findViewById(R.id.btn_delete);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.title_localfile);
        titlebar.setRightText(getString(R.string.edit));
        bitmapUtils = new BitmapUtils(this);
        btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode is left before deleting so the title bar and button are back to normal
                // even if nothing was checked.
                enablecheck = false;
                btn_delete.setVisibility(View.GONE);
                titlebar.setRightText(getString(R.string.edit));
                deleteAllCheckFile();
            }
        });
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
                // In edit mode the right button reads as cancel. Pressing it forwards checkAllFile
                // to each created fragment, then leaves edit mode and hides the delete button
                // without deleting anything.
                if (enablecheck) {
                    checkAllFile();
                    enablecheck = false;
                    btn_delete.setVisibility(View.GONE);
                    titlebar.setRightText(getString(R.string.edit));
                } else {
                    btn_delete.setVisibility(View.VISIBLE);
                    enablecheck = true;
                    titlebar.setRightText(getString(R.string.device_433_leanr_cancel));
                }
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        TITLES = new String[]{getString(R.string.recently_file), getString(R.string.video), getString(R.string.photo)};
        // The lists are written on this thread and read only inside the runOnUiThread block below,
        // after they are all assigned.
        new Thread() {
            @Override
            public void run() {
                super.run();
                localFiles = saveBitmaptoPng.getLocalFile(LocalFileGridViewActivity.this);
                // A null result (storage not mounted) shows the storage toast and empty tabs.
                if (localFiles == null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(LocalFileGridViewActivity.this, R.string.insert_Sdcard, Toast.LENGTH_SHORT).show();
                        }
                    });
                    localFiles = new ArrayList<LocalFile>();
                }
                picFile = saveBitmaptoPng.getPicFile(localFiles);
                // The video list is fetched without the localFiles argument, so it does not depend
                // on the null fallback above.
                vedioFiles = saveBitmaptoPng.getVedioFiles();
                // On ParseException, filein7Day is set to an empty list.
                try {
                    filein7Day = saveBitmaptoPng.getFilein7Day(localFiles);
                } catch (ParseException e) {
                    e.printStackTrace();
                    filein7Day = new ArrayList<LocalFile>();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs before the pager exists and replaces the edit text set earlier with
                        // an empty title text when there are no photos or videos.
                        listIsEmpty();
                        tabs = (PagerSlidingTabStrip) findViewById(R.id.localfile_tabs);
                        pager = (ViewPager) findViewById(R.id.noscroll_pager);
                        // The adapter is built only after all lists are assigned, so getItem hands
                        // fragments the loaded lists rather than null.
                        adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);
                        pager.setAdapter(adapter);
                        pager.requestDisallowInterceptTouchEvent(true);
                        tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color_2));
                        tabs.setViewPager(pager);
                    }
                });
            }
        }.start();

        // Registration happens while loading may still be running; screenshotChange drops events
        // until the lists exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. A new screenshot goes into the full, photo and recent lists,
     * so only the recent and photo fragments are refreshed. The lists are assigned on the loader
     * thread, so an event arriving before loading finishes finds them null and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void screenshotChange(LocalFile localFile) {
        if (localFiles == null || picFile == null || filein7Day == null) {
            return;
        }
        localFiles.add(localFile);
        picFile.add(localFile);
        filein7Day.add(localFile);
        if (fragment1 != null) {
            fragment1.refreshAdapter();
        }
        if (fragment3 != null) {
            fragment3.refreshAdapter();
        }
    }


    /**
     * Creates the three tab fragments and gives the tab strip the titles.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private String[] TITLES_GET;

        public MyPagerAdapter(FragmentManager fm, String[] TITLES) {
            super(fm);
            this.TITLES_GET = TITLES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.v("test", TITLES_GET[position]);
            return TITLES_GET[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int arg1) {
            return super.instantiateItem(container, arg1);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            return TITLES_GET.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Example: position 1 holds the video title, so a new fragment2 is built with
            // vedioFiles. A title that matches none of the three resources yields null.
            String title = TITLES_GET[position];
            Bundle bundle = new Bundle();
            if (title.equals(getString(R.string.recently_file))) {
                // Each call replaces the field, so it refers to the fragment most recently created
                // for that tab.
                fragment1 = new FileFragment();
                bundle.putSerializable(LOCALFILES, filein7Day);
                fragment1.setArguments(bundle);
                return fragment1;
            } else if (title.equals(getString(R.string.video))) {
                fragment2 = new FileFragment();
                bundle.putSerializable(LOCALFILES, vedioFiles);
                fragment2.setArguments(bundle);
                return fragment2;
            } else if (title.equals(getString(R.string.photo))) {
                fragment3 = new FileFragment();
                bundle.putSerializable(LOCALFILES, picFile);
                fragment3.setArguments(bundle);
                return fragment3;
            } else {
                return null;
            }
        }
    }

    /**
     * A file that is in both the recent and photo lists is visited twice; the second File.delete
     * finds it gone. The rescan afterwards makes the tabs show only what remains.
     */
    private void deleteAllCheckFile() {
        if (fragment1 != null) {
            deleteFragmenfile(fragment1.localFiles);
        }
        if (fragment2 != null) {
            deleteFragmenfile(fragment2.localFiles);
        }
        if (fragment3 != null) {
            deleteFragmenfile(fragment3.localFiles);
        }
        refishAlldate();
    }

    private void listIsEmpty() {
        // Only photos and videos are considered. Example: 0 photos and 2 videos gives the edit
        // text; 0 and 0 clears it, so there is no edit button to press.
        if ((picFile == null || picFile.size() == 0) && (vedioFiles == null || vedioFiles.size() == 0)) {
            titlebar.setRightText("");
        } else {
            titlebar.setRightText(getString(R.string.edit));
        }
    }

    /**
     * 重新绘制全部数据
     */
    private void refishAlldate() {
        // Runs on the calling thread, which is the UI thread when reached from the delete button,
        // and rebuilds every list from storage.
        localFiles = saveBitmaptoPng.getLocalFile(this);
        picFile = saveBitmaptoPng.getPicFile(localFiles);
        vedioFiles = saveBitmaptoPng.getVedioFiles();
        listIsEmpty();
        try {
            filein7Day = saveBitmaptoPng.getFilein7Day(localFiles);
        } catch (ParseException e) {
            e.printStackTrace();
            filein7Day = new ArrayList<LocalFile>();
        }
        // Each fragment is handed the newly built list object, replacing the one it got as an
        // argument.
        if (fragment1 != null) {
            fragment1.refishdate(filein7Day);
        }
        if (fragment2 != null) {
            fragment2.refishdate(vedioFiles);
        }
        if (fragment3 != null) {
            fragment3.refishdate(picFile);
        }
    }

    /**
     * 选择全部文件
     */
    private void checkAllFile() {
        if (fragment1 != null) {
            fragment1.checkAllFile();
        }
        if (fragment2 != null) {
            fragment2.checkAllFile();
        }
        if (fragment3 != null) {
            fragment3.checkAllFile();
        }
    }

    /**
     * 删除选中的文件
     *
     * @param localFiles2
     */
    private void deleteFragmenfile(List<LocalFile> localFiles2) {
        if (localFiles2 != null) {
            for (LocalFile f : localFiles2) {
                // Only entries flagged ischeck are removed. The bitmap cache entry for the path is
                // cleared first, so the image cache drops what it holds for that path.
                if (f.ischeck) {
                    File file = new File(f.getPath());
                    Log.v("test", "f.getPath()" + file.getPath());
                    bitmapUtils.clearCache(f.getPath());
                    file.delete();
                }
            }
        }
    }

    /**
     * 删除文件 //遍历所有的适配器的列表，如果有就删除
     *
     * @param localFile
     */
    public void removerAllFile(LocalFile localFile) {
        // Matching is by file name, not full path. In each list only the first match is removed,
        // and only a fragment whose list changed is refreshed.
        if ((filein7Day) != null) {

            for (int i = 0; i < filein7Day.size(); i++) {
                if (filein7Day.get(i).getFilename().equals(localFile.getFilename())) {
                    filein7Day.remove(i);
                    if (fragment1 != null) {
                        fragment1.refishdate(filein7Day);
                    }
                    break;
                }
            }
        }
        if (vedioFiles != null) {

            for (int i = 0; i < vedioFiles.size(); i++) {
                if (vedioFiles.get(i).getFilename().equals(localFile.getFilename())) {
                    vedioFiles.remove(i);
                    if (fragment2 != null) {
                        fragment2.refishdate(vedioFiles);
                    }
                    break;
                }
            }
        }

        if (picFile != null) {
            for (int i = 0; i < picFile.size(); i++) {
                if (picFile.get(i).getFilename().equals(localFile.getFilename())) {
                    picFile.remove(i);
                    if (fragment3 != null) {
                        fragment3.refishdate(picFile);
                    }
                    break;
                }
            }
        }
    }

    public void checkFile() {
        // Forwards checkFile to each fragment that has been created, in tab order.
        if (fragment1 != null) {
            fragment1.checkFile();
        }
        if (fragment2 != null) {
            fragment2.checkFile();
        }
        if (fragment3 != null) {
            fragment3.checkFile();
        }
    }
}
