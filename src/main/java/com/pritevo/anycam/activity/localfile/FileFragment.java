/*
 * Shows local pictures and videos from a LocalFile list in a grid. A tap either flips the item's
 * check flag, when LocalFileGridViewActivity.enablecheck is set, or opens the file in an outside
 * viewer. A long press asks before deleting the file from disk. The fragment and its
 * PictureAdapter each hold a reference to the list: refishdate repoints both, while setArguments
 * replaces only the fragment's. The host is cast to LocalFileGridViewActivity after checking and
 * deleting, and the adapter is used without a null check, so onCreateView must run before the
 * refresh methods.
 */
package com.pritevo.anycam.activity.localfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFragment extends Fragment {
	private GridView gridview;
	/**
	 * Items are changed in place for the check flag, so the adapter sees those changes while both
	 * fields point at the same list.
	 */
	public List<LocalFile> localFiles;

	private PictureAdapter adapter;
	private BitmapUtils bitmapUtils;

	private static final String TAG = "FileFragment";

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Reads the serializable list stored under "localfiles"; an adapter that already exists
		// keeps its previous list reference and is only told to redraw.
		localFiles = (ArrayList<LocalFile>) args.getSerializable("localfiles");
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Repoints both the fragment and the adapter at the new list, then invalidates so every cell
	 * is rebuilt from it.
	 */
	public void refishdate(List<LocalFile> files) {
		localFiles = files;
		adapter.localFiles = localFiles;
		adapter.notifyDataSetInvalidated();
	}
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
		
	}
	public void checkFile(){
		adapter.notifyDataSetInvalidated();
	}
	/**
	 * Clears the check flag of every file and redraws; a null list throws here.
	 */
	public void checkAllFile(){
		for(LocalFile localFile :localFiles){
			localFile.ischeck =false;
		}
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convert = inflater.inflate(
				R.layout.layout_gridview_notile, container, false);
		gridview = (GridView) convert.findViewById(R.id.gridview);
		// One BitmapUtils per created view, so the grid cells and the delete path below work on
		// the same image cache.
		bitmapUtils = new BitmapUtils(getActivity());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				ULog.d(TAG, " onItemClick enablecheck = "
						+ LocalFileGridViewActivity.enablecheck
						+ "\n localFiles.get(position).ischeck()"
						+ localFiles.get(position).ischeck() + "\n position = "
						+ position);
				// In check mode a tap only flips the flag and calls the activity; otherwise the
				// file opens by extension, so "a.png" goes to the image viewer and "clip.mp4", or
				// a name with no extension such as "clip", goes to the video player.
				if (LocalFileGridViewActivity.enablecheck) {

					localFiles.get(position).setIscheck(!localFiles.get(position).ischeck()); // 取反
							
					((LocalFileGridViewActivity)getActivity()).checkFile();

				} else {
					
					String filename = localFiles.get(position).getFilename();
					
					if(getExtensionName(filename).equals("png")){
						toWatchPhoto(localFiles.get(position));
					}else{
						toWatchVideo(localFiles.get(position));
					}
					
				}
				ULog.d(TAG, " onItemClick localFiles.get(position).ischeck() = "
						+ localFiles.get(position).ischeck() + "\n position = "
						+ position);
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.dialog_system_tip)
						.setMessage(R.string.dialog_delete_file)
						.setPositiveButton(R.string.dialog_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The cached bitmap for the path is cleared before
										// deleting; if deletion fails and the file still exists,
										// the dialog returns and the list is left as it is, while
										// a file already missing is still removed from the list.
										if (localFiles != null
												&& localFiles.size() > 0) {
											File f = new File(localFiles.get(
													position).getPath());
											Log.v("test", "f.getPath()"
													+ f.getPath());
											bitmapUtils
													.clearCache(localFiles.get(
															position).getPath());
											if (!f.delete() && f.exists()) {
												return;
											}

										}
										LocalFile file = localFiles
												.get(position);
										((LocalFileGridViewActivity) getActivity())
												.removerAllFile(file);
									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		// The adapter is built on whatever list setArguments stored; getCount returns 0 for null.
		adapter = new PictureAdapter(localFiles);
		gridview.setAdapter(adapter);
		return convert;

	}

	/**
	 * 查看相片
	 */
	private void toWatchPhoto(LocalFile file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File f = new File(file.getPath());
		Uri uri ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(getActivity(), "com.anycam.controlcam2.fileprovider", f);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else {
			uri = Uri.fromFile(f);
		}
		intent.setDataAndType(uri, "image/png");
		startActivity(intent);
	}

	/**
	 * Matches by file name rather than by object, and removes only the first match before
	 * refreshing the grid.
	 */
	public void removerAllFile(LocalFile file) {
		for (int i = 0; i < localFiles.size(); i++) {
			if (localFiles.get(i).getFilename().equals(file.getFilename())) {
				localFiles.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 视频
	 */
	private void toWatchVideo(LocalFile file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		File f = new File(file.getPath());
		// Same URI choice as toWatchPhoto; every file that is not "png" is offered as video/mp4.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(getActivity(), "com.anycam.controlcam2.fileprovider", f);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else {
			uri = Uri.fromFile(f);
		}
		intent.setDataAndType(uri, "video/mp4");
		startActivity(intent);
	}

	class PictureAdapter extends BaseAdapter {
		List<LocalFile> localFiles;

		public PictureAdapter(List<LocalFile> files) {
			localFiles = files;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;

			// A new cell's ViewHolder stores itself as the view's tag, so the cast below works for
			// both fresh and recycled views.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.gridview_itemview, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			LocalFile localFile = localFiles.get(position);
			String filename = localFile.getFilename();
			if(getExtensionName(filename).equals("png")){
				bitmapUtils.display(holder.pic,
						localFiles.get(position).getPath());
				holder.playImg.setVisibility(View.GONE);
			}else{
				//得到本地文件列表中视频的图片，并设置
				String path = saveBitmaptoPng.getVeidoFilesPic(filename);
				// When no thumbnail path is found for the video, BitmapUtils is given the video
				// file's own path.
				if(path == null){

					bitmapUtils.display(holder.pic,
							localFiles.get(position).getPath());
				}else {
					bitmapUtils.display(holder.pic,path);
				}
				holder.playImg.setVisibility(View.VISIBLE);
			}
			// The label cuts at the first dot, so "a.b.png" shows as "a".
			if (filename.contains(".")) {
				holder.name.setText(filename.substring(0,
						filename.indexOf(".")));
			} else {
				holder.name.setText(filename);
			}

			ULog.d(TAG, " getView ischeck = " + localFiles.get(position).ischeck);
			// The tick image is set on every bind, because a recycled cell still shows the image
			// from its previous position.
			if (localFiles.get(position).ischeck()) {
				holder.ima_gou.setImageResource(R.drawable.gou);
			} else {
				holder.ima_gou.setImageResource(R.drawable.solid_transparent);
			}
			return convertView;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int pos) {
			return localFiles.get(pos);
		}

		@Override
		public int getCount() {
			if (localFiles != null) {
				return localFiles.size();
			}
			return 0;
		}

		class ViewHolder {
			ImageView pic, ima_gou,playImg;
			TextView name;

			public ViewHolder(View view) {
				pic = (ImageView) view.findViewById(R.id.ItemImage);
				ima_gou = (ImageView) view.findViewById(R.id.ima_gou);
				playImg = (ImageView)view.findViewById(R.id.ItemImage_play);
				name = (TextView) view.findViewById(R.id.ItemText);
				view.setTag(this);
			}
		}

	}
	
	/*
	 * Java文件操作 获取文件扩展名
	 */
	public static String getExtensionName(String filename) { 
	    if ((filename != null) && (filename.length() > 0)) { 
	        int dot = filename.lastIndexOf('.'); 
	        // Returns the text after the last dot only when a dot exists and is not the last
	        // character: "x.tar.png" gives "png", while "name." and "name" come back whole, as do
	        // null and "".
	        if ((dot >-1) && (dot < (filename.length() - 1))) { 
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
	        // Once a dot is found the upper bound always holds, so "a.b.png" gives "a.b" and
	        // "name." gives "name"; a name with no dot is returned unchanged.
	        if ((dot >-1) && (dot < (filename.length()))) { 
	            return filename.substring(0, dot); 
	        } 
	    } 
	    return filename; 
	}  


}
