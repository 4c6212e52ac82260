/*
 * Lists the image files in the app's photo directory in a grid, opens a tapped image in
 * PhotoPlayer, and deletes an image once the user confirms it in a dialog. onCreate reads the
 * screen size, then widget_init scans the directory into photos before handing that same list to
 * FilesAdapter, so later removals show up once the adapter is notified. onFileDelete receives a
 * grid index, and the confirm callback uses it to remove the file from disk and from photos and
 * mPathList.
 */
package com.garrotix.wifi.bounce.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotix.wifi.bounce.dialog.AlartDialog;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.PathUtils;
import com.garrotix.wifi.bounce.view.adapter.FilesAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends BaseActivity implements FilesAdapter.OnFileDelete, FilesAdapter.OnFileUpload,
		AdapterView.OnItemClickListener{
	
	
	//显示图片的相关控件
	private ImageView btnReturn = null;	//图片列表返回
	private FilesAdapter mAdapter = null;						
	/**
	 * Entries here and in mPathList are added and removed at the same positions, so a grid
	 * position, a delete index and a list index all name the same file.
	 */
	private List<File> photos = new ArrayList<File>();          	//保存图片文件的列表.
	private List<String> mPathList = new ArrayList<String>();
	
	private PathUtils pathUtils = null;								//路径变量
	//GridView
	private GridView mGridView = null;								//显示图片列表.
	//当前设备的屏幕宽度和高度
	private int screenWidth = 0;
	/**
	 * Both sizes are read once in onCreate and scale the controls from the design size in
	 * DisplayUtils using integer division.
	 */
	private int screenHeight = 0;
	//提示信息
	private TextView noFileTxt = null;
	//提示对话框
	private AlartDialog mAlart = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		DisplayMetrics dm = DisplayUtils.getMetrics(this);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	
		widget_init();
	}

	private void widget_init() {
		pathUtils = new PathUtils(this);
		// When the directory does not exist, photos stays empty and onResume shows the no-file
		// text.
		if ( pathUtils.getPhotoFile().exists() ) {
			PhotoFilter(pathUtils.getPhotoFile());
		}
		
		btnReturn=(ImageView)findViewById(R.id.btnReturnPlist);

		noFileTxt = (TextView)findViewById(R.id.NoFilePlist);
		btnReturn.setOnClickListener(this);
	
		//显示图片列表			
		mGridView = (GridView)findViewById(R.id.gridViewPlist);
		mAdapter = new FilesAdapter(this, photos, this, this, 0);
		mGridView.setAdapter(mAdapter);	
		//显示的行距
		mGridView.setVerticalSpacing(screenHeight*50/640);
		mGridView.setOnItemClickListener(this);
		
		/*返回按键*/
		FrameLayout.LayoutParams paramReturn=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Width and height both come from the screen width, so the button stays square; only the
		// top margin scales with screen height.
		paramReturn.width = screenWidth * 120 / DisplayUtils.defaultWidth;
		paramReturn.height = (screenWidth) * 120 / DisplayUtils.defaultWidth;
		paramReturn.leftMargin = (screenWidth) * 10 / DisplayUtils.defaultWidth;
		paramReturn.topMargin = (screenHeight) * 10 / DisplayUtils.defaultHeight;
		btnReturn.setLayoutParams(paramReturn);
		btnReturn.setOnClickListener(this);                  	
	}
	
	
	@SuppressLint("DefaultLocale") 
	private boolean FilterFile(File fp)
    {
    	// Accepts only regular files whose absolute path ends in .bmp, .jpg or .png, ignoring
    	// case: IMG_01.JPG passes, while a .jpeg file or a folder named x.png does not.
    	if(fp.isFile() && (fp.getAbsolutePath().toLowerCase().endsWith(".bmp")
                        || fp.getAbsolutePath().toLowerCase().endsWith(".jpg")
                        || fp.getAbsolutePath().toLowerCase().endsWith(".png") )
                        )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
	
	//过滤工具
    private void PhotoFilter(File fp){
    	photos.clear();
    	
    	File[] photoFiles = fp.listFiles(new FileFilter(){
			@Override
			public boolean accept(File file) {
				return FilterFile(file);
			}   		
    	});
    	
    	// listFiles returns null when the path is not a readable directory, and the loop is then
    	// skipped.
    	if(photoFiles!=null && photoFiles.length>0){
    		for (File jpgFile : photoFiles){
    			if (photos.indexOf(jpgFile.getAbsolutePath()) == -1){	
	    			mPathList.add(jpgFile.getAbsolutePath());
	    			photos.add(jpgFile);
    			}
    		}
    	}
    }
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so the empty-state text matches
		// the list as it stands.
		if(photos.size()<=0){
			noFileTxt.setVisibility(View.VISIBLE);
		}else{
			noFileTxt.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, 
				android.R.anim.slide_out_right);	
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.btnReturnPlist:
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
						android.R.anim.slide_out_right);	
				break;
			default:break;
		}
	}
	
	

	@Override
	public void onFileDelete(int index) {
		showAlartDialog(new mAlartClick(index), false);
	}	
	
	/**
	 * 弹出提示框.
	 * @param click
	 * @param isSubmission
	 */
	public void showAlartDialog(AlartDialog.AlartDialogClick click, boolean isSubmission) {
		// A dialog is created only when none is showing, so a second delete request made while one
		// is open is dropped and the first index is kept.
		if(mAlart == null || !mAlart.isShowing()) {
		    mAlart = new AlartDialog(this, R.style.dialog);
		    if (click != null){
		        mAlart.setAlartClickListener(click);
		    }
		    mAlart.show();
		}
		
	}
	/**
	 * 关闭提示框.
	 */	
	public void dismiss() {
		if(mAlart != null ) {
		    mAlart.dismiss();
		}
	}

	
	//提示框回调函数
    private class mAlartClick implements AlartDialog.AlartDialogClick {
    	private int index=0;
    	
    	public mAlartClick(int i){
    		index = i;
    	}
    	
		@Override
		public void OnConfirmClick() {
			// index was fixed when the dialog opened; the file is deleted from disk before that
			// same position is removed from both lists and the grid redrawn.
			File file = photos.get(index);
			DeleteFile(file);
			photos.remove(index);
			mPathList.remove(index);
			mAdapter.notifyDataSetChanged();
			if(photos.size()<=0){
				noFileTxt.setVisibility(View.VISIBLE);
			}else{
				noFileTxt.setVisibility(View.GONE);
			}
		}

		@Override
		public void OnCancelClick() {
			
		}
    }
    
    
  //删除文件.
    private void DeleteFile(File file) {
    	// Directories are emptied by recursing into their children first, since a non-empty
    	// directory cannot be deleted, and then the directory itself is deleted.
    	if (file.exists()) {
    		if (file.isFile()) {
    			file.delete();
    		} else if (file.isDirectory()) {
    			File files[] = file.listFiles();
    			for (int i = 0; i < files.length; i++) {
    				DeleteFile(files[i]);
    			}
    		}
    		file.delete();
    	}
    }   

	@Override
	public void onFileUpload(int index) {
	}


	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
		//点击图片，进入图片播放界面显示
		Intent intent = null;	    			
		//显示图片
		intent = new Intent(this,PhotoPlayer.class);
		// Passes the file's absolute path under the showjpg key that PhotoPlayer reads in
		// onCreate; pos indexes photos because the adapter was built on that list.
		intent.putExtra("showjpg", photos.get(pos).getAbsolutePath());
		startActivity(intent);
	}
}
