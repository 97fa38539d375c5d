/*
 * Reports whether external storage is currently mounted.
 */
package com.dorlania.fApp.utils;

import android.os.Environment;

public class Tools {
	
	/**
	 * 判断SD卡是否存在
	 */
	public static boolean hasSdcard(){
		String state = Environment.getExternalStorageState();
		// Any other storage state, including mounted read-only, yields false.
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
}
