/*
 * Scans the video directory from PathUtils for video files whose thumbnail path exists, and shows
 * the thumbnails in a grid backed by three parallel lists. Tapping an item opens VideoActivity
 * with the full path list and the tapped position. The adapter's delete callback asks for
 * confirmation and then removes one index from all three lists. Its upload callback starts the
 * camera encoder and polls it every two seconds. While currentState is STATE_LOADING, a loading
 * overlay covers the screen and item taps, deletes and uploads are ignored; back or return opens a
 * dialog whose confirm stops the encoder.
 */
package com.garrotix.wifi.bounce.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelreRel.VideoActivity;
import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.dialog.AlartDialog;
import com.garrotix.wifi.bounce.jutils.AblumUtils;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.jutils.PathUtils;
import com.garrotix.wifi.bounce.jutils.StringUtils;
import com.garrotix.wifi.bounce.view.adapter.FilesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity 
							   implements FilesAdapter.OnFileDelete, FilesAdapter.OnFileUpload, AdapterView.OnItemClickListener{
	private ImageView btnReturn = null;
	private FilesAdapter mAdapter = null;
	/**
	 * photos, mPathList and videos are filled together in FilterFile and removed at the same index,
	 * so grid position i names the same video in all three.
	 */
	private List<File> photos = new ArrayList<File>();
	private List<String> mPathList = new ArrayList<String>();
	private PathUtils pathUtils = null;
	private GridView mGridView = null;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private TextView noFileTxt = null;
	LogEx logEx = LogEx.setLogger(VideoListActivity.class);
	
	private AlartDialog mAlart = null;
	private AlartDialog mAlartUpload = null;
	private List<File> videos = new ArrayList<File>();
	
	/**
	 * Holds STATE_NORMAL or STATE_LOADING; every assignment below is followed by showPages, which
	 * maps it to the overlay's visibility.
	 */
	private int currentState = STATE_NORMAL;
	private View mLoadingView;
	/**
	 * Set false by starUpload and true by clearEncodingState; mEncodingRunnable reads it to decide
	 * whether to register the finished video.
	 */
	private Boolean isCancelUpload = false;
	/**
	 * Output path derived from the source path in starUpload; it is what the runnable registers in
	 * the media store.
	 */
	private String videoPath;
	
	private static final int STATE_NORMAL = 0;
	private static final int STATE_LOADING = 1;
	
	/**
	 * Wall-clock start of the upload in milliseconds; if it started at 1,000,000 and the finishing
	 * poll runs at 1,030,000, durationMs is 30,000. Because polling is every 2 s, that figure is
	 * rounded up to a poll.
	 */
	private long startTime = 0;
	
	Handler mHandler = new Handler();
	// Polls the encoder until it has finished, then registers the result in the media store
	Runnable mEncodingRunnable = new Runnable() {
		@Override
		public void run() {
			// A result of 0x00 ends polling; any other value falls through to the re-post below.
			if(ICameraOperation.isEncodingVadio() == 0x00) {				
				if (!isCancelUpload){
					logEx.e("upload success:" + videoPath);
					
					long durationMs = System.currentTimeMillis() - startTime;
					AblumUtils.getInstance(VideoListActivity.this).insertVideoToMediaStore(VideoListActivity.this,
							videoPath, startTime, 640, 480, durationMs);
				}
				else {
					logEx.e("cancel upload:" + videoPath);
				}
				
				currentState = STATE_NORMAL;
				showPages();
				return;
			}	
			// Re-posting itself keeps the check running until the encoder reports 0x00, or until
			// clearEncodingState or onDestroy removes the callback.
			mHandler.postDelayed(this, 2000); 
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on so the display does not sleep during a long encode.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
				
		setContentView(R.layout.activity_photo_list);
		
		DisplayMetrics dm = DisplayUtils.getMetrics(VideoListActivity.this);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
	
		pathUtils = new PathUtils(this);
		// FilterFile dereferences listFiles(), which returns null for a missing path, so the scan
		// only runs when the directory exists.
		File file = pathUtils.getVideoFile();
		mPathList.clear();
		photos.clear();
		if(file.exists()) {
			FilterFile(file);						
		}
		
		widget_init();
	}

	private void widget_init(){
		pathUtils = new PathUtils(this);
		
		btnReturn = (ImageView) this.findViewById(R.id.btnReturnPlist);
		noFileTxt = (TextView) this.findViewById(R.id.NoFilePlist);
		btnReturn.setOnClickListener(this);
		mGridView = (GridView) this.findViewById(R.id.gridViewPlist);
		
		// The activity is passed as both the delete and the upload listener, so adapter actions
		// arrive in onFileDelete and onFileUpload.
		this.mAdapter = new FilesAdapter(this, photos, this, this, 1);
		mGridView.setAdapter(mAdapter);
		
		// Scales a spacing of 50 by screen height over 640; for example, a 1280 px tall screen
		// gives 100 px.
		mGridView.setVerticalSpacing(50 * this.screenHeight / 640);
		mGridView.setOnItemClickListener(this);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);   
		// Size and margins scale design values by the screen's ratio to DisplayUtils' default
		// dimensions. Height uses the width ratio too, so the button stays square.
		layoutParams.width = 120 * this.screenWidth / DisplayUtils.defaultWidth;
		layoutParams.height = 120 * this.screenWidth / DisplayUtils.defaultWidth;		
        layoutParams.leftMargin  = 10 * this.screenWidth / DisplayUtils.defaultWidth;  
        layoutParams.topMargin = 10 * this.screenHeight / DisplayUtils.defaultHeight;  

        btnReturn.setLayoutParams(layoutParams);
		btnReturn.setOnClickListener(this);	
		
		// The overlay is added on top of the existing content; showPages then hides it, because
		// the state is still normal here.
		mLoadingView = initView(R.layout.loading);
		showPages();
	}
	
	/**
	 * Inflates the layout and adds it as an extra full-size layer over the activity's content
	 * rather than replacing it.
	 */
	public View initView(int layoutResID) {
        View view = View.inflate(this, layoutResID, null);
        if (null != view) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.addContentView(view, lp);
            return view;
        }
        return null;
	}
	
	/**
	 * Deletes a directory's children depth-first before the directory itself, because File.delete
	 * does not remove a non-empty directory.
	 */
	private void DeleteFile(File root){
    	if(root.exists()){
    		if(root.isFile())
    		{
    			root.delete();
    		}
    		else if(root.isDirectory())
    		{
    			File files[] = root.listFiles();
    			for (int i = 0; i < files.length; i++)
				{
    				DeleteFile(files[i]);
				}
    		}
    		root.delete();
    	}
	}
	
	// Collects video files that have a matching .jpg thumbnail, skipping hidden directories
    private void FilterFile(File f)
    {  
        File[] files = f.listFiles();   
        
        for(int i = 0; i < files.length; i++){ 
        	if(files[i].isFile()){
        		if ((files[i].getAbsolutePath().toLowerCase().endsWith(".dat")) ||
					(files[i].getAbsolutePath().toLowerCase().endsWith(".3gp")) ||
					(files[i].getAbsolutePath().toLowerCase().endsWith(".mp4"))){  
			
        	    	String thumb_path = files[i].getAbsolutePath();
        	    	// Only ".dat" is rewritten to ".jpg". For .3gp and .mp4 the path is unchanged,
        	    	// so the exists check and the grid entry use the video path itself.
        	    	thumb_path = thumb_path.replace(".dat", ".jpg");
        	    	
        	    	File thumb = new File(thumb_path);        	    	
                	// videos keeps the same video from being added twice.
                	if(thumb.exists() && (videos.indexOf(files[i]) == -1)){
                		videos.add(files[i]);
                		
                		mPathList.add(files[i].getAbsolutePath());   
                		photos.add(thumb);        			
                	}			
				}
        	}
        	else if(files[i].isDirectory()){
        		// The check looks at the whole path, so a directory is skipped if any path segment
        		// begins with a dot.
        		if(files[i].getPath().indexOf("/.") == -1){
	                FilterFile(files[i]);  
        		}
        	}  
        }      
    }  	

	@Override
	protected void onResume() {
		super.onResume();
		
	    // The empty-list message is shown only when no video passed the filter or all have been
	    // deleted.
	    if (photos.size() <= 0){
			noFileTxt.setVisibility(View.VISIBLE);
		}
		else{
		    noFileTxt.setVisibility(View.GONE);
		}
	    
	    mAdapter.notifyDataSetChanged();		   
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mEncodingRunnable);
	}
	
	@Override
	public void onBackPressed() {
		// While encoding, back does not leave; it asks whether to stop the upload.
		if (currentState == STATE_LOADING)
		{
			showAlartUploadDialog(new mAlartUploadClick(), false);	
		}
		else {
			super.onBackPressed();	
			finish();    
			overridePendingTransition(android.R.anim.slide_in_left, 
					   android.R.anim.slide_out_right); 			
		}	
	}

	@Override
	public void onFileDelete(int i) {
		if (currentState == STATE_LOADING)
			return;
		// The index is captured in the click handler so confirming deletes the item that was
		// tapped.
		showAlartDialog(new mAlartClick(i), false);	
	}
	
	@Override
	public void onFileUpload(int i) {
		if (currentState == STATE_LOADING)
			return;
		starUpload(i);
		
	}

	public void showAlartDialog(AlartDialog.AlartDialogClick listener, boolean isUpdate) {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (this.mAlart == null || !this.mAlart.isShowing()) {
			this.mAlart = new AlartDialog(this, R.style.dialog);
			if (listener != null) {
				this.mAlart.setAlartClickListener(listener);
			}
			this.mAlart.show();	
		}
		
	}	
	
	public void dismiss(){
		if (null != mAlart)
			mAlart.dismiss();
	}
	
	public void showAlartUploadDialog(AlartDialog.AlartDialogClick listener, boolean isUpdate) {
		if (this.mAlartUpload == null || !this.mAlartUpload.isShowing()) {
			this.mAlartUpload = new AlartDialog(this, R.style.dialog);
			if (listener != null) {
				this.mAlartUpload.setAlartClickListener(listener);
			}
			
			StringUtils su = StringUtils.getInstance(this);
			mAlartUpload.setTitle(su.strUploadTitle);
			mAlartUpload.setContent(su.strUploadContent);
			
			this.mAlartUpload.show();	
		}
		
	}	
	
	private class mAlartClick implements AlartDialog.AlartDialogClick{
		private int index = 0;
		public mAlartClick(int i){
			index = i;
		}
		
		@Override
		public void OnConfirmClick() {
						
			// Deletes the thumbnail, then the video, then removes the same index from all three
			// lists to keep them aligned. For .3gp and .mp4 the thumbnail is the video itself, so
			// the second DeleteFile finds nothing and does nothing.
			File f = photos.get(index);
			DeleteFile(f);
			
			f = videos.get(index);
			DeleteFile(f);
			videos.remove(index);
			
			photos.remove(index);
			
			mPathList.remove(index);	
			mAdapter.notifyDataSetChanged();
			
			if(photos.size() <= 0){
			    noFileTxt.setVisibility(View.VISIBLE);
			}
			else{
			    noFileTxt.setVisibility(View.GONE);
			}
		}

		@Override
		public void OnCancelClick() {
		
		}
	}
	
	private class mAlartUploadClick implements AlartDialog.AlartDialogClick{
		@Override
		public void OnConfirmClick() {	
			// Stops the encoder, then clears state; removing the poll means the media store insert
			// never runs for this upload.
			ICameraOperation.iCameraEncodeStop();
			clearEncodingState();			
		}

		@Override
		public void OnCancelClick() {
			// Cancel keeps the upload: if the encoder still reports a nonzero value, the loading
			// state and overlay are set again.
			if (ICameraOperation.isEncodingVadio() != 0x00){
				currentState = STATE_LOADING;
				showPages();
			}
				
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch(v.getId())
		{
			case R.id.btnReturnPlist:
			    // Same rule as onBackPressed: return is blocked by the stop-upload dialog while
			    // encoding.
			    if (currentState == STATE_LOADING)
			    {
			    	showAlartUploadDialog(new mAlartUploadClick(), false);	
			    }
			    else {
					finish();    
					overridePendingTransition(android.R.anim.slide_in_left, 
										   android.R.anim.slide_out_right); 							    	
			    }
			    			    
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (currentState == STATE_LOADING)
			return;
		
		PlayMedia(VideoActivity.class, position);
	}
	
	private void PlayMedia(Class<?> cls, int pos){
		Intent intent = new Intent();


		intent.setClass(this, cls);		    
		// The cast holds because mPathList is created as an ArrayList; the player gets every path
		// in grid order plus the tapped position.
		intent.putStringArrayListExtra("m_filelist_videolist", (ArrayList<String>)mPathList);			
		intent.putExtra("m_filelist_cur", pos);	
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				  android.R.anim.fade_out);		
	}
	
	
	private void showPages(){
		mLoadingView.setVisibility(
				(currentState == STATE_LOADING ? View.VISIBLE : View.GONE));
	}

	public void starUpload(int i) {			
		logEx.e("setEncodingState");
		
		isCancelUpload = false;
		// The state is set before the encoder starts, so taps during the encode are already
		// blocked.
		currentState = STATE_LOADING;
		showPages();
		
		startTime = System.currentTimeMillis();
		videoPath = mPathList.get(i);
		// The first "video" in the path becomes "mp4", then the ".dat" extension ".mp4". For example,
		// "/a/video/x.dat" becomes "/a/mp4/x.dat" and then "/a/mp4/x.mp4".
		videoPath = videoPath.replaceFirst("video", "mp4");
		videoPath = videoPath.replaceFirst("\\.dat$", ".mp4");
		logEx.e("upload path: " + videoPath);
		
		// The encoder is given the original source path; videoPath is only used when registering
		// the result.
		ICameraOperation.iCameraEncodeStart(mPathList.get(i));	
		// The first check runs 2 s after the start and then repeats through the runnable itself.
		mHandler.postDelayed(mEncodingRunnable, 2000); 
	}
	
	public void clearEncodingState() {
		// Cancels the pending poll and returns to normal. isCancelUpload is also set so that the
		// runnable logs a cancel if it still runs.
		logEx.e("user cancel upload:" + videoPath);
		
		isCancelUpload = true;
		mHandler.removeCallbacks(mEncodingRunnable);
		
		currentState = STATE_NORMAL;		
		showPages();
	}
}
