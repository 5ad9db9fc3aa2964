/*
 * Shows the video files under myapp.videoPath as a list, newest first, behind two pseudo-entries:
 * "add" at index 0 and "play_list" at index 1. loadVideos builds the list and adapter.
 * onBindViewHolder shows a cached thumbnail or starts a ThumbnailLoader thread, which polls
 * scrollState and the adapter's loadingCount. A tap on "add" starts a picker whose result
 * onActivityResult imports on a worker thread and then reloads. A local broadcast on
 * "xk.downloader" also triggers a rebuild. A tap on a video launches it as a wallpaper, and a long
 * press offers adding it to the play list or deleting it.
 */
package yyc.xk.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import lunar.StorageUtil;
import ad.mediation.DownloadData;
import ad.mediation.GridSpacingDecoration;
import ad.mediation.R;
import ad.mediation.WallpaperLauncher;
import yyc.xk.activity.MainActivity;
import yyc.xk.activity.PlayListActivity;
import yyc.xk.activity.VideoPickerActivity;
import ad.mediation.myapp;

public class myvideoview extends Fragment {
	static public boolean isVideoFile(File f){
		// Only the lower-cased file name is tested, so "CLIP.MP4" matches; the content is never
		// inspected.
		return f.getName().toLowerCase().endsWith(".mp4")||
        f.getName().toLowerCase().endsWith(".mov")||
        f.getName().toLowerCase().endsWith(".flv")||
        f.getName().toLowerCase().endsWith(".blv")||
        f.getName().toLowerCase().endsWith(".avi")||
        f.getName().toLowerCase().endsWith(".3gp")||
        f.getName().toLowerCase().endsWith(".mkv")||
        f.getName().toLowerCase().endsWith(".m4v")||
        f.getName().toLowerCase().endsWith(".rm")||
        f.getName().toLowerCase().endsWith(".rmvb")||
        f.getName().toLowerCase().endsWith(".wma")||
        f.getName().toLowerCase().endsWith(".webm");
	}
	View rootView;
	RecyclerView recyclerView;
	/**
	 * Shares one reference with the current adapter's list, so removing from it in the delete
	 * handler changes what the adapter shows.
	 */
	List<File> files;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it only runs while the view
	 * exists.
	 */
	BroadcastReceiver downloadReceiver;
	TextView emptyView;
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only results for request code 8989 are handled, which is the code the "add" row uses to
		// start VideoPickerActivity. The chosen file is read from the "path" extra.
		if(requestCode==8989&&data!=null){
			String path=data.getStringExtra("path");
			if(path!=null){
				File video=new File(path);
				if(video.exists()){
					// The dialog can't be cancelled, so the list stays blocked until the worker
					// posts back and dismisses it.
					final ProgressDialog progressDialog=new ProgressDialog(getActivity());
					progressDialog.setMessage("导入中");
					progressDialog.setCancelable(false);
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							String name = "本地_" + video.getName();
							File fileName = new File(myapp.videoPath + name);
							// The suffix counter starts at 2. If "a.mp4" gives a prefixed name
							// that already exists, the loop tries the same name with "_2" before
							// the extension, then "_3", until a free name is found.
							int s=2;
							while (fileName.exists()) {
								name="本地_"+video.getName().substring(0,video.getName().lastIndexOf("."))+"_"+s+video.getName().substring(video.getName().lastIndexOf("."));
								fileName=new File(myapp.videoPath+name);
								s++;
							}
							StorageUtil.saveVideoToGallery(getActivity(), video.getAbsolutePath(),  name);
							// Posts back only while the fragment is still attached to an activity.
							if(getActivity()!=null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										loadVideos();
									}
								});
							}
						}
					}).start();
				}else{
					if(getActivity()!=null) {
						Toast.makeText(getActivity(), "导入失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 创建缩略图缓存目录
		File cacheDir=new File(myapp.getContext().getExternalCacheDir()+"/icache/");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		rootView = inflater.inflate(R.layout.fragment_videolist, container, false);
		// 获取RecyclerView和空视图
		recyclerView = rootView.findViewById(R.id.video_recycler_view);
		emptyView = rootView.findViewById(R.id.empty_view);
		// The scroll state is copied into the volatile field. SETTLING makes waiting
		// ThumbnailLoaders hold off until the fling ends.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				synchronized (this) {
					scrollState = newState;
				}
			}
		});
		// 设置间距装饰
		recyclerView.addItemDecoration(new GridSpacingDecoration(3, dpToPx(1), false,getActivity(),0));
		// 设置 Adapter
		loadVideos();
		downloadReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context p1, Intent data) {
				DownloadData downloadData=(DownloadData)data.getSerializableExtra("downloadData");
				// The DownloadData title selects the action. "刷新" performs a full loadVideos.
				if(downloadData.title.equals("刷新")){
					loadVideos();
				}
				if(downloadData.title.equals("下载成功")){
					// Repeats the list build from loadVideos, but swaps the adapter through
					// runOnUiThread and keeps the existing layout manager.
					files=new ArrayList<>();
					File[] dir=new File(myapp.videoPath).listFiles();
					for(int i=0;i<dir.length;i++){
						File f=dir[i];
						if(isVideoFile(f)){
							files.add(f);
						}
					}
                    emptyView.setVisibility(View.GONE);
					Collections.sort(files, new Comparator<File>() {
						@Override
						public int compare(File file1, File file2) {
							long diff = file1.lastModified() - file2.lastModified();
							if (diff > 0) {
								return -1;
							} else if (diff == 0) {
								return 0;
							} else {
								return 1;
							}
						}
					});
					// Inserting at 0 twice in this order leaves "add" first and "play_list"
					// second.
					files.add(0,new File("play_list"));
					files.add(0,new File("add"));
					getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter = new VideoAdapter(files);
								recyclerView.setAdapter(adapter);

							}
						});

				}
			}
		};
		LocalBroadcastManager.getInstance(myapp.getContext()).registerReceiver(downloadReceiver, new IntentFilter("xk.downloader"));
		return rootView;
    }
	@Override
    public void onDestroyView(){
		super.onDestroyView();
		LocalBroadcastManager.getInstance(myapp.getContext()).unregisterReceiver(downloadReceiver);
		// Clears the images of the rows still attached to the latest layout manager when the view
		// is torn down.
		if (layoutManager != null) {
			for (int i = 0; i < layoutManager.getChildCount(); i++) {
				View child = layoutManager.getChildAt(i);
				VideoAdapter.VideoViewHolder holder =
					(VideoAdapter.VideoViewHolder) recyclerView.getChildViewHolder(child);
				holder.clearThumbnail();
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	LinearLayoutManager layoutManager;
	VideoAdapter adapter;
	/**
	 * Rebuilds the list from disk and replaces the adapter and layout manager. The view must
	 * already be inflated, because it uses recyclerView and emptyView.
	 */
	public void loadVideos() {

		// 初始化
		files = new ArrayList<>();
		// Every call starts a fresh list, so repeated reloads never duplicate entries.
		File[] dir=new File(myapp.videoPath).listFiles();
		for (int i = 0; i < dir.length; i++) {
			File f = dir[i];
			if (isVideoFile(f)) {
				files.add(f);
			}
		}
        emptyView.setVisibility(View.GONE);
		// Newest first. If file1 has lastModified 200 and file2 has 100, diff is 100, so -1 puts
		// file1 ahead; equal times keep their relative order.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				long diff = file1.lastModified() - file2.lastModified();
				if (diff > 0) {
					return -1;
				} else if (diff == 0) {
					return 0;
				} else {
					return 1;
				}
			}
		});
		files.add(0, new File("play_list"));
		files.add(0, new File("add"));
		adapter = new VideoAdapter(files);
		recyclerView.setAdapter(adapter);
		// A new layout manager is made on each reload, and onDestroyView walks whichever one was
		// set last.
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
	}
	int dpToPx(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The 0.5 rounds to nearest. For 1 dp at density 2.75, 2.75 + 0.5 = 3.25 gives 3 px.
		return (int) (dp * displayMetrics.density + 0.5f); // 四舍五入
	}
	class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

		List<File> files;
		/**
		 * Read and changed only inside synchronized(adapter) by ThumbnailLoader. Each new adapter
		 * starts at 0 with its own count.
		 */
		int loadingCount=0;
		public VideoAdapter(List<File> files) {
			this.files = files;
		}

		@Override
		public int getItemCount() {
			return files.size();
		}
        @Override
        public void onViewRecycled(VideoViewHolder holder) {
            super.onViewRecycled(holder);
			synchronized(this){
				// Taking the adapter lock makes the change visible to a loader waiting on the same
				// monitor, which then abandons the row.
				holder.recycled=1;
			}
		}
		@Override
		public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// 创建每个视频项的布局
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video_grid, parent, false);
			return new VideoViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(VideoViewHolder holder, int position) {
			File file=files.get(position);
			// Kept for the delete handler, which removes files.get(position). It reflects the
			// index at the last bind.
			holder.position=position;//给item位置赋值
			synchronized(this){
				// Both fields are reset under the lock before any new loader starts. The cleared
				// flag stops a previous abandon, and path is what ThumbnailSetter compares
				// against.
				holder.recycled=0;
				holder.path=file.getPath();
			}

			// This colour placeholder shows until a thumbnail arrives. Position 15 uses
			// colorList[2], since 15 % 13 = 2.
			int color = myapp.colorList[position % 13];
			holder.thumbnail.setImageDrawable(new ColorDrawable(color));
			if (file.getPath().equals("play_list")) {
				holder.thumbnail.setImageResource(R.drawable.playlist);
				holder.nameText.setText(getString(R.string.myPlayList));
			} else if (file.getPath().equals("add")) {
				holder.thumbnail.setImageResource(R.drawable.add);
				holder.nameText.setText(getString(R.string.input_local_wallpaper));
			}else{
				holder.nameText.setText(file.getName());
				String cachePath=myapp.cachePath + file.getName() + ".xki";
				// On a cache hit the JPEG written by ThumbnailLoader is loaded straight away. On a
				// miss a new thread is started for this bind.
				if (new File(cachePath).exists()) {
					holder.thumbnail.setImageURI(Uri.parse(cachePath));
				} else {
					Thread thread=new Thread(new ThumbnailLoader(this,holder,file));

					thread.start();
				}
			}
		}

		// ViewHolder
		class VideoViewHolder extends RecyclerView.ViewHolder {
			ImageView thumbnail;
			TextView nameText;
			LinearLayout itemLayout;
			String path;
			int position;
			/**
			 * Set to 1 by onViewRecycled and back to 0 in onBindViewHolder. ThumbnailLoader
			 * watches it to stop waiting for a row that is gone.
			 */
			int recycled=0;
			public VideoViewHolder(View itemView) {
				super(itemView);
				thumbnail = itemView.findViewById(R.id.thumbnail);
				nameText = itemView.findViewById(R.id.video_name);
				itemLayout = itemView.findViewById(R.id.container);
				itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View p1) {
						// The pseudo-entries get no menu, but the long press is still consumed by
						// returning true.
						if (!(path.equals("add") || path.equals("play_list"))) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							String[] items = {"添加到播放列表", getString(R.string.delete)};
							builder.setItems(items, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface p1, int p2) {
										if (p2 == 0) {
											// The play list is stored as a JSON array of paths
											// under "list". The default "null" means no list yet,
											// so an empty array is started.
											String s = getActivity().getSharedPreferences("play_list", Context.MODE_PRIVATE).getString("list", "null");
											JSONArray array;
											if (!s.equals("null")) {
												try {
													array = new JSONArray(s);
												} catch (JSONException e) {
													e.printStackTrace();
													array = null;
												}
											} else {
												array = new JSONArray();
											}
											// A path already in the array, compared as exact
											// strings, is reported and not added twice.
											for (int i = 0; i < array.length(); i++) {
												try {
													if (array.getString(i).equals(path)) {
														StorageUtil.showToast(getActivity(), "播放列表里有这个壁纸了");
														return;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											array.put(path);
											getActivity().getSharedPreferences("play_list", Context.MODE_PRIVATE).edit().putString("list",array.toString()).apply();//顺序追加
											StorageUtil.showToast(getActivity(), "已添加到“我的壁纸->播放列表”");
										}
										if (p2 == 1) {
                                            File f=new File(path);
                                            File cacheThumb=new File(myapp.cachePath+f.getName()+".xki");
                                            // The row and the cached thumbnail are removed only
                                            // when the video file itself was deleted.
                                            // notifyDataSetChanged then rebinds every row, so the
                                            // stored positions match the shrunk list again.
                                            if (f.delete()){
                                                cacheThumb.delete();
                                                myvideoview.this.files.remove(position);
                                                adapter.notifyDataSetChanged();// 刷新 RecyclerView
                                            }else{
                                                AlertDialog.Builder aleBuilder=new AlertDialog.Builder(getActivity());
												aleBuilder.setTitle("壁纸删除失败");
												aleBuilder.setMessage("该壁纸为上次卸载app后留存壁纸，受限于安卓系统限制，我们需要获取所有文件访问权限，才能为您删除该壁纸");
												aleBuilder.setCancelable(true);
												aleBuilder.setPositiveButton("去授权", new DialogInterface.OnClickListener(){
														@Override
														public void onClick(DialogInterface p1, int p2)
														{
															// Opens the system all-files-access settings screen
															// for this app's package.
															Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
															intent.setData(Uri.parse("package:yyc.xk"));
															startActivityForResult(intent,666);
														}
													});
												aleBuilder.create().show();
											}
                                        }
                                    }
                                });
							builder.setCancelable(true);
							builder.show();
						}
						return true;
					}
				});
				itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							if (path.equals("add")) {
								SharedPreferences sharedPreferences = myapp.getContext().getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE);
								// Both pseudo-entries first require the "外置存储" flag in these
								// preferences, then a StorageUtil permission check, before opening
								// their screen.
								if (!sharedPreferences.getBoolean("外置存储",false)) {
									Toast.makeText(getActivity(), "如需使用，请点击软件设置-壁纸下载位置，修改为外置存储", Toast.LENGTH_LONG).show();
									return;
								}
								if (StorageUtil.checkStoragePermission(getActivity(), "从本地导入")) {
									Intent i = new Intent();
									// The picker is started with mode 1 and a title, and its
									// result comes back through onActivityResult with code 8989.
									i.putExtra("mode", 1);
									i.putExtra("title", getString(R.string.input_local_wallpaper));
									i.setClass(getActivity(), VideoPickerActivity.class);
									startActivityForResult(i, 8989);
								}
							} else if (path.equals("play_list")) {
								SharedPreferences sharedPreferences = myapp.getContext().getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE);
								if (!sharedPreferences.getBoolean("外置存储",false)) {
									Toast.makeText(getActivity(), "如需使用，请点击软件设置-壁纸下载位置，修改为外置存储", Toast.LENGTH_LONG).show();
									return;
								}
								if (StorageUtil.checkStoragePermission(getActivity(), "播放列表")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), PlayListActivity.class);
									startActivity(intent);
								}
							} else {
								// Any other row is a real video. It is handed to
								// WallpaperLauncher, and pendingCheck is set on the host, which is
								// cast to MainActivity.
								new WallpaperLauncher(getActivity(), path).checkAndLaunchEngine();
								((MainActivity) getActivity()).pendingCheck = true;
							}

						}
					});
			}
			public void clearThumbnail() {
				thumbnail.setImageBitmap(null); // 清空图片
			}
		}

		/**
		 * Gives ThumbnailLoader access to the fragment's scrollState and activity.
		 */
		final myvideoview getFragment() {
			return myvideoview.this;
		}
	}
	/**
	 * Written on the UI thread and polled by ThumbnailLoader threads, so it is volatile.
	 */
	volatile int scrollState=0;
}
