/*
 * Shows the contents of one folder, given by the "picpath" extra and titled by the "name" extra,
 * as a thumbnail grid. The folder is listed on MyThreadPool, and the names and paths are appended
 * to the filename and path lists on the UI thread. PictureAdapter holds those same list objects,
 * so index i in both lists describes one file and the grid follows them after
 * notifyDataSetChanged. A tap opens the file in an outside viewer as image/png for a png extension
 * and as video/mp4 otherwise. A long press asks for confirmation, then deletes the file and both
 * list entries. onDestroy empties and nulls the lists, and the background callback checks for null
 * before adding.
 */
package com.pritevo.anycam.activity.localfile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;

public class Pic_Vid_gridviewActivity extends BaseActivity {

    TitleBarView titlebar;
    GridView gridview;
    /**
     * filename and path are parallel lists: every add and remove touches both at the same index so
     * they stay aligned.
     */
    ArrayList<String> filename = new ArrayList<String>();
    ArrayList<String> path = new ArrayList<String>();
    PictureAdapter adapter;
    BitmapUtils bitmapUtils;


    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_gridview);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        String name = getIntent().getStringExtra("name");
        titlebar.setTitle(name);
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 找到这个图片path
                String str = getIntent().getStringExtra("picpath");
                File file = new File(str);
                // listFiles returns null when the path is not a readable directory, and the grid
                // then stays empty. Subfolders are returned along with files, and nothing is
                // filtered out.
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                final ArrayList<String> foundPaths = new ArrayList<String>();
                final ArrayList<String> foundNames = new ArrayList<String>();
                for (int i = 0; i < files.length; i++) {
                    foundPaths.add(files[i].toString());
                    foundNames.add(files[i].getName().toString());

                }
                // The adapter may already be attached by now, so the rows are added on the UI
                // thread and it is told about them there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The lists are null once onDestroy has run, so results that arrive after
                        // the screen closed are dropped.
                        if (path == null || filename == null) {
                            return;
                        }
                        path.addAll(foundPaths);
                        filename.addAll(foundNames);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();

                        }
                    }
                });
            }
        });
        // The adapter is normally attached before the listing finishes; if it is not yet, the rows
        // are simply there when it attaches.
        gridview = (GridView) findViewById(R.id.gridview);
        initFilesView();
        gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
    }

    @Override
    protected void onDestroy() {
        // The adapter still holds the emptied list objects, so notifying it makes getCount report
        // 0 before the fields are nulled.
        path.clear();
        filename.clear();
        path = null;
        filename = null;
        adapter.notifyDataSetChanged();
        super.onDestroy();
    }

    private void initFilesView() {
        adapter = new PictureAdapter(filename, path, this.getApplicationContext());
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The extension test is case-sensitive. "a.png" opens as an image; "clip.mp4",
                // "A.PNG" and a name with no dot all take the video branch.
                if (getExtensionName(filename.get(position)).equals("png")) {
                    // 调用系统的软件打开图片
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(viewerUri(intent, path.get(position)), "image/png");
                    startActivity(intent);
                } else {
                    // 调用系统的软件播放视频
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(viewerUri(intent, path.get(position)), "video/mp4");
                    startActivity(intent);
                }
            }
        });
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                new AlertDialog.Builder(Pic_Vid_gridviewActivity.this).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_file).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal only goes ahead when the file was deleted or is already
                        // gone; if delete fails and the file still exists, the entries are kept.
                        if (path != null && path.size() > 0) {
                            Log.v("test", " path.toString()" + path.toString());
                            File file = new File(path.get(position));
                            Log.v("test", "f.getPath()" + file.getPath());
                            bitmapUtils.clearCache(path.get(position));
                            if (!file.delete() && file.exists()) {
                                return;
                            }
                        }
                        // The position captured at long press indexes both lists, so both removals
                        // use it to keep them aligned.
                        filename.remove(position);
                        path.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                return true;
            }
        });

    }

    /**
     * From API 24 a file:// URI handed to another app throws FileUriExposedException, so the
     * viewer gets the file through the FileProvider, as FileFragment does.
     */
    private Uri viewerUri(Intent intent, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(this, "com.anycam.controlcam2.fileprovider", new File(filePath));
        }
        // Below API 24 a plain file URI is passed and no grant flag is needed.
        return Uri.parse("file://" + filePath);
    }

    /**
     * Reads from the same list objects the activity fills, so it needs no data copy of its own,
     * only notifyDataSetChanged.
     */
    class PictureAdapter extends BaseAdapter {
        ArrayList<String> fileName = new ArrayList<String>();
        ArrayList<String> filePath = new ArrayList<String>();


        public PictureAdapter(ArrayList<String> filename, ArrayList<String> path,
                              Context applicationContext) {
            super();
            fileName = filename;
            filePath = path;
        }

        @Override
        public int getCount() {
            if (fileName != null) {
                return fileName.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return fileName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(
                        Pic_Vid_gridviewActivity.this.getApplicationContext(),
                        R.layout.gridview_itemview, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }
            // The ViewHolder constructor stored itself as the tag, so both new and recycled views
            // carry one here.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (getExtensionName(fileName.get(position)).equals("png")) {
                // Both branches load the thumbnail from the path through BitmapUtils; only the
                // play overlay differs, shown for anything that is not a png.
                bitmapUtils.display(holder.pic, path.get(position));
                holder.playImg.setVisibility(View.GONE);

            } else {

                bitmapUtils.display(holder.pic, path.get(position));
                holder.playImg.setVisibility(View.VISIBLE);
            }
            holder.name.setText(fileName.get(position));
            return convertView;
        }

        class ViewHolder {
            ImageView pic, playImg;
            TextView name;


            public ViewHolder(View convertView) {
                super();
                ImageView pic = (ImageView) convertView.findViewById(R.id.ItemImage);
                ImageView playImg = (ImageView) convertView.findViewById(R.id.ItemImage_play);
                TextView name = (TextView) convertView.findViewById(R.id.ItemText);
                this.pic = pic;
                this.playImg = playImg;
                this.name = name;
                convertView.setTag(this);

            }


        }

    }

    /**
     * Returns a frame picked by MediaMetadataRetriever's default, or null when the source cannot
     * be read. The retriever is released in every case.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) { // newer SDKs declare IOException on release()
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Returns the text after the last dot. Example: "a.b.png" gives "png". A name with no dot, or
     * one ending in a dot such as "file.", comes back unchanged, and null gives null.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /*
     * Java文件操作 获取不带扩展名的文件名
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
