/*
 * Holds one chunk of image bytes and its valid length.
 */
package com.garrotix.wifi.bounce.device;

public class ImageFrame {
	public byte[] picBuf;
	public int length;
	public ImageFrame(){
		picBuf = new byte[ImageReader.IMG_FRAME_CONTENT_LEN];
		length = 0;
	}
}
