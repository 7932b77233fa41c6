/*
 * Shrinks image files and either saves them as JPEG or encodes them as Base64 text. getSmallBitmap
 * decodes in two passes: first it reads only the bounds, then it decodes with a sample size that
 * calculateInSampleSize derives from a 480 by 800 target. Both bitmapToString overloads encode
 * that reduced bitmap, and getFilePath writes a reduced copy into a new folder made by
 * getAlbumDir. Folders sit under the external storage directory and App.PATH_NAME and are created
 * when missing.
 */
package qs.welbenex.libs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import qs.welbenex.libs.App;

public class PictureUtil {
	/**
	 * 图片转换成字符串
	 */
	public static String bitmapToString(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		// Quality is 80 of 100; a path that cannot be decoded gives a null bitmap, and this line
		// then throws NullPointerException.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	/**
	 * 图片转换成字符串
	 * @param quality 百分比
	 */
	public static String bitmapToString(String filePath,int quality) {
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		// Bitmap.compress takes quality from 0 to 100 and rejects values outside that range.
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
		
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int h = reqHeight;
		int w = reqWidth;
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		// Swaps the target to match orientation, so a landscape source compares its width with 800
		// and its height with 480.
		if (height < width) {
			int temp = w;
			w = h;
			h = temp;
		}

		int inSampleSize = 1;

		// Example: a 3000 by 4000 portrait source against 480 by 800 gives ratios
		// round(4000/800)=5 and round(3000/480)=6, and the smaller one, 5, is used. Rounding means
		// a source only slightly too large can still get 1.
		if (height > h  || width > w) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) h);
			final int widthRatio = Math.round((float) width / (float) w);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	public static Bitmap getSmallBitmap(String filePath) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = PictureUtil.calculateInSampleSize(options, 480,
				800);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Returns null if the file is not a decodable image.
		return BitmapFactory.decodeFile(filePath, options);		
	}
	
	public static File getAlbumDir(String uuid) {
		// Each uuid gets its own subfolder under images, and missing parent folders are created
		// too.
		String foldername = Utils.getExternalStorageDirectory()+"/"+App.PATH_NAME+"/images/" + uuid; 
        File folder = new File(foldername);
        if(!folder.exists()){
        	folder.mkdirs();
        }
		return folder;
	}
	
	public static File getSplashScreen() {
		String foldername = Utils.getExternalStorageDirectory()+"/"+App.PATH_NAME+"/splashscreen"; 
		File folder = new File(foldername);
		if(!folder.exists()){
			folder.mkdirs();
		}
		return folder;
	}
	
	/**
	 * 获取文件路径（图片特殊处理）
	 * @param filePath 文件路径
	 */
	public static String getFilePath(String filePath) throws Exception{
		if(filePath.indexOf("file:///")!=-1){
			filePath = filePath.replace("file://", "");
		}
		FileOutputStream fOut=null;
		try {
			//获取文件显示路径
			String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
			if("jpg".equalsIgnoreCase(fileExtension) || "jpeg".equalsIgnoreCase(fileExtension)|| "png".equalsIgnoreCase(fileExtension)
					 || "bmp".equalsIgnoreCase(fileExtension)) {
				// The last 12 characters of a random UUID name a new folder, so same-named source
				// files do not overwrite each other.
				String fileDir= UUID.randomUUID().toString().substring(24);
				Bitmap bm = getSmallBitmap(filePath);
				File file = new File(PictureUtil.getAlbumDir(fileDir), new File(filePath).getName());
				fOut = new FileOutputStream(file);
				// Output is always JPEG, even for png or bmp input, and the file keeps its
				// original name.
				bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				filePath = file.getAbsolutePath();
			}
		} catch (Exception e) {
			// Any failure, including an undecodable image, becomes this generic exception and the
			// original cause is dropped.
			throw new Exception("系统异常");
		}finally{
			if(fOut!=null){
				fOut.close();
			}
		}
		return filePath;
	}

}
