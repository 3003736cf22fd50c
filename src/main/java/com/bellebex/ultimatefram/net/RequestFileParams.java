/*
 * Maps upload field names to FileParams for the multipart request code. Because it is an
 * IdentityHashMap, keys match only when they are the same String object, so one field name can
 * appear several times. Both put and addFile drop entries whose key or value is null.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import java.util.IdentityHashMap;

/**
 * <b>描述：</b>对要上传的文件进行封装<br>
 * put(key, value) 与 {@link RequestFileParams#addFile(String, RequestFileParams.FileParams)} 效果相同，键或值为空时忽略。<br>
 */
@SuppressWarnings("rawtypes")
public class RequestFileParams extends IdentityHashMap {
	// 使用文件默认大小
	public static final int FULL_SIZE = -1;
	public static final int DEFAULT_SIZE_KBS = 200;

	@SuppressWarnings("unchecked")
	@Override
	public Object put(Object key, Object value) {
		// A key that is not a String, or a value that is not a FileParams, throws
		// ClassCastException here.
		return addFile((String) key, (FileParams) value);
	}

	/**
	 * 构造函数
	 * @param strings	文件名或者控件名
	 * @param params	文件参数
	 */
	public RequestFileParams(String[] strings, FileParams... params) {
		if (strings != null && params != null) {
			for (int i = 0; i < strings.length; i++) {
				// new String gives each key its own identity, so repeated names such as two "file"
				// entries both survive. params must hold at least strings.length entries, or this
				// indexing fails.
				addFile(new String(strings[i]), params[i]);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public FileParams addFile(String key, FileParams fileParams) {
		if (key != null && fileParams != null) {
			return (FileParams) super.put(key, fileParams);
		}
		return null;
	}

	public static class FileParams {
		private final String path;
		private final Bitmap bitmap;
		/**
		 * 图片大小，KBS
		 */
		private final long sizeKbs;
		/**
		 * source file upload
		 * @param path
		 */
		public FileParams(String path) {
			this(path, FULL_SIZE);
		}

		public FileParams(String path, int sizeKbs) {
			this(path, null, sizeKbs);
		}

		public FileParams(String path, Bitmap bitmap, long sizeKbs) {
			this.path = path;
			this.bitmap = bitmap;
			this.sizeKbs = sizeKbs;
		}

		String getPath() {
			return path;
		}

		Bitmap getBitmap() {
			return bitmap;
		}

		long getSizeKbs() {
			return sizeKbs;
		}
		
		@Override
		public String toString() {
			return "Filepath:"+path+"\tBitmap:"+bitmap+"\tSizeKbs:"+sizeKbs;
		}
	}
}
