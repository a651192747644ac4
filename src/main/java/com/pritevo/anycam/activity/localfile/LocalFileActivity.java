/*
 * Lists the entries in the current user's folder under a fixed path on external storage, and lets
 * the user open one or delete it. The names are read once in onCreate into the filename list. The
 * adapter holds that same list, so removing a name and notifying the adapter updates the screen. A
 * tap passes the entry's full path and name to Pic_Vid_gridviewActivity, and a confirmed long
 * press deletes the entry recursively. The activity registers with ExitApplication on create and
 * unregisters on destroy.
 */
package com.pritevo.anycam.activity.localfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地文件显示列表
 */
public class LocalFileActivity extends BaseActivity {
	TitleBarView titlebar;
	ListView listview;
	LocalfileAdapter adapter;
	/**
	 * The same instance the adapter receives as namelist, so changes here show in the list.
	 */
	ArrayList<String> filename = new ArrayList<>();
	String filePath;
	static BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_localfile);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_localfile);

		// Without mounted storage only a toast appears, and listview and adapter stay unset.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePath = "/sdcard/DCIM/ControlCam2/file/" + Constants.userName;
			File filelist = new File(filePath);

			// 获得路径下的文件
			File[] Filelist = filelist.listFiles();
			// listFiles returns null when the folder is missing or unreadable, which leaves the
			// list empty; names keep listFiles order, unsorted.
			if (Filelist != null) {
				for (int i = 0; i < Filelist.length; i++) {
					filename.add(Filelist[i].getName().toString());
				}
			}
			listview = (ListView) findViewById(R.id.listview_localfile);
			adapter = new LocalfileAdapter(filename);
			listview.setAdapter(adapter);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					new AlertDialog.Builder(LocalFileActivity.this)
							.setTitle(R.string.dialog_system_tip)
							.setMessage(R.string.dialog_delete_files)
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String byDate = (String) adapter
													.getItem(position);

											if (byDate != null) {

												File f = new File(filePath
														+ File.separator
														+ byDate);

												LocalFileActivity.this
														.deleteDir(f.getPath());
												// The name is removed whatever deleteDir did, and
												// deleteDir leaves an entry that is a plain file
												// rather than a folder on disk.
												filename.remove(byDate);
												adapter.notifyDataSetChanged();

											}
										}
									})
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					return true;
				}

			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(LocalFileActivity.this,
							Pic_Vid_gridviewActivity.class);
					String byDate = (String) adapter.getItem(position);
					// The path is built the same way as in the delete dialog, so the opened entry
					// is the one a long press would remove.
					mIntent.putExtra("picpath", filePath + File.separator
							+ byDate);
					mIntent.putExtra("name", byDate);
					startActivity(mIntent);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), R.string.insert_Sdcard,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Acts only when storage is mounted and the path is an existing directory; anything else is
	 * ignored without notice.
	 */
	public void deleteDir(String str2) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File dir = new File(str2); // 输入要删除的文件夹的路径

			if (dir.exists() && dir.isDirectory()) {
				delete(dir); // 递归删除目录中的子目录下
			}

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}
	/**
	 * Children are removed depth-first because File.delete fails on a non-empty directory. For a
	 * dir holding a.png and sub/b.mp4, it deletes a.png, then b.mp4 and sub, then dir. Failed
	 * deletes are ignored, so a folder that still holds a file stays in place.
	 */
	public static void delete(File dir) {
		if (dir.isFile()) {
			dir.delete(); // 如果是文件，直接删除

			return;
		}

		if (dir.isDirectory()) {
			File[] files = dir.listFiles();

			// listFiles gives null for an unreadable directory, which is then treated like an
			// empty one.
			if (files == null || files.length == 0) {
				dir.delete(); // 如果文件夹里面没有文件了，则删除该文件夹
			}

			else {
				for (int i = 0; i < files.length; i++) {
					delete(files[i]); // 递归删除文件夹里面的文件
				}

				dir.delete();
			}

		}
	}

	@Override
	protected void initListener() {

	}

	public class LocalfileAdapter extends BaseAdapter {

		private ArrayList<String> namelist = null;

		public LocalfileAdapter(ArrayList<String> filename) {
			namelist = filename;
		}

		@Override
		public int getCount() {
			if (null == namelist) {
				return 0;
			}
			return namelist.size();
		}

		@Override
		public Object getItem(int position) {
			return namelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.localfile_itemview, null);
				// The holder is reached only through the tag its constructor sets on the view.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String name = namelist.get(position);
			holder.localfilename.setText(name);
			return convertView;
		}

		class ViewHolder {
			ImageView localfilepic;
			TextView localfilename;

			public ViewHolder(View view) {
				localfilepic = (ImageView) view.findViewById(R.id.filepic);
				localfilename = (TextView) view.findViewById(R.id.filename);
				view.setTag(this);
			}
		}

	}

}
