/*
 * Splits a raw image resource into fixed-size chunks once, at construction. A background thread
 * then cycles through the chunks, prefixes each with a 4-byte header and sends 1472-byte packets
 * through ICameraOperation about every 30 ms. startReadPic starts the thread only if none is
 * alive, and stopReadPic clears the flag so the loop ends after its current pass. Every packet is
 * built in the shared picFrame buffer.
 */
package com.garrotix.wifi.bounce.device;

import android.content.Context;
import android.widget.Toast;

import com.garrotix.wifi.bounce.activity.R;
import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.jutils.LogEx;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageReader implements Runnable {
	public static final int IMG_FRAME_HEAD_LEN = 4;
	public static final int IMG_FRAME_CONTENT_LEN = 1468;
	/**
	 * Packet size is the 4-byte header plus 1468 content bytes.
	 */
	public static final int IMG_FRAME_LEN = 1472;
	public static final int IMG_FRAME_MAX_NUM = 150;
	public byte[] picFrame = new byte[IMG_FRAME_LEN];
	private ImageFrame[] frames = new ImageFrame[IMG_FRAME_MAX_NUM];
	private byte[] picHead = new byte[IMG_FRAME_HEAD_LEN];
	private byte[] frameBuf = new byte[IMG_FRAME_CONTENT_LEN];
	private int length = 0;
	private int current = 0;
	private Context mContext;
	private Thread mThread = null;
	private volatile boolean bRunning = false;
	private int frameNum = 0;
	private byte picIdx = 0;
	private int lastFramLen = 0;
	LogEx logEx = LogEx.setLogger(ImageReader.class) ;

	public ImageReader(Context context) {
		mContext = context;
		imageReadFromPath();
	}

	public void startReadPic() {
		if(mThread==null || !mThread.isAlive()){
			mThread = new Thread(this);
			bRunning = true;
			mThread.start();			
		}
	}

	public void stopReadPic() {
		bRunning = false;
	}
	

	int imageReadFromPath() {
		try {
			InputStream is = mContext.getResources().openRawResource(R.raw.imagebuf);
			int length = is.available();
			// Images over 150 × 1468 = 220200 bytes are rejected, leaving frameNum at 0.
			if (length > IMG_FRAME_CONTENT_LEN*IMG_FRAME_MAX_NUM) {
				Toast.makeText(mContext, "Image is to large to load!", Toast.LENGTH_SHORT).show();
				return -1;
			}
			
			// Partial data needs one more chunk. For example, 3000 bytes gives 2 full chunks
			// (2936) plus 64 bytes, so frameNum is 3 and lastFramLen is 64.
			frameNum = (length%IMG_FRAME_CONTENT_LEN) == 0 ? (length/IMG_FRAME_CONTENT_LEN) : (length/IMG_FRAME_CONTENT_LEN) + 1 ;
			logEx.e("frameNumber is: "+" "+frameNum + "  length:" + length);
			lastFramLen = (length%IMG_FRAME_CONTENT_LEN) == 0 ? IMG_FRAME_CONTENT_LEN : length%IMG_FRAME_CONTENT_LEN;
			for(int i=0;i<frameNum;i++){
				frames[i] = new ImageFrame();
				if(i==frameNum-1){
					is.read(frames[i].picBuf, 0, lastFramLen);
					frames[i].length = lastFramLen;
					logEx.e("frame:"+frames[i].picBuf[lastFramLen-2]+" " + frames[i].picBuf[lastFramLen-1]);
				}else{
					is.read(frames[i].picBuf, 0, IMG_FRAME_CONTENT_LEN);
					frames[i].length = IMG_FRAME_CONTENT_LEN;					
				}
			}
			
			is.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return 0;
	}

	
	private void readFrameBufFromPic(int index) {
		// header: picture index, last-frame flag, frame count (last frame only), 1
		picHead[0] = picIdx;

		if(index>=frameNum)
			return;
		if(index+1==frameNum){
			picHead[1] = 1;
			// picIdx advances once per complete picture so consecutive rounds carry different
			// indexes. As a byte, it wraps from 127 to -128.
			picIdx++;
			// The chunk count is stored as a byte, which fits because at most 150 chunks are
			// allowed.
			picHead[2] = (byte) frameNum;
		}else{
			picHead[1] = 0;
			picHead[2] = 0;
		}
		picHead[3]= 1;
		System.arraycopy(picHead, 0, picFrame, 0, IMG_FRAME_HEAD_LEN);
		System.arraycopy(frames[index].picBuf, 0, picFrame, IMG_FRAME_HEAD_LEN, frames[index].length);
	}

	@Override
	public void run() {
		
		int i=0;
		while(bRunning){
			readFrameBufFromPic(i++);
			// The index wraps so the image is resent continuously.
			if(i>=frameNum)
				i = 0;
			// The full packet length is sent even for the shorter last chunk.
			ICameraOperation.iCameraWritePic(picFrame, IMG_FRAME_LEN);
		
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
