/*
 * Looks up a Bitmap for an image URL in memory, then on the SD card, then over the network,
 * copying each hit into the faster tiers.
 */
package com.dorlania.fApp.utils;

import android.graphics.Bitmap;

public class ControllCache {
	public NetCacheUtils mNetCacheUtils=new NetCacheUtils();
	public MemoryCacheUtils mMemoryCacheUtils=new MemoryCacheUtils();
	public SDcardCacheUtils mSdCacheUtils=new SDcardCacheUtils();
	
	/**
	 * 加载顺序: 先内存加载,再SD卡,最后网络加载
	 */
	private  Bitmap getCacheImg(String imgUrl) {
		
		Bitmap bitmap = mMemoryCacheUtils.getBitmapFromMemoryCache(imgUrl);
		if (bitmap != null) {
			return bitmap;
		} 
		bitmap = mSdCacheUtils.getBitmapFromSDcardCache(imgUrl);
		if (bitmap != null) {
			// Promotes an SD card hit into memory so the next lookup for this URL returns at the
			// first check.
			mMemoryCacheUtils.addBitmapToMemoryCache(imgUrl, bitmap);
			return bitmap;
		}
		
		bitmap = mNetCacheUtils.downLoadBitmap(imgUrl);
		if (bitmap != null) {
			mSdCacheUtils.addBitmapToSDcardCache(imgUrl, bitmap);
			mMemoryCacheUtils.addBitmapToMemoryCache(imgUrl, bitmap);
		}
		
		return bitmap;
	
	}

	
}
