/*
 * Chooses the app's files directory on external or internal storage. It also offers small
 * whole-file helpers for lines, text and bytes. Each helper opens the file, does its work and
 * closes it before returning, and the writers replace any existing content.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * 获取应用专属存储目录.(在SD卡不可用且可移除时使用应用自身存储空间)
	 * 
	 * @param context
	 *            应用上下文Context
	 * @param subDirName
	 *            存储子目录
	 * @return 文件存储目录
	 */
	public static File getStorageFile(final Context context, final String subDirName) {
		final String cachePath;
		final File ret;
		// Uses external storage when it is mounted, or when it is built in even if not mounted.
		// Only removable storage that is not mounted falls back to internal files. The returned
		// File is not created on disk here.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !FileUtils.isExternalRemovable()) {
			cachePath = FileUtils.getExternalFilesDir(context).getPath();
		} else {
			cachePath = context.getFilesDir().getPath();
		}

		if (subDirName == null) {
			ret = new File(cachePath);
		} else {
			ret = new File(cachePath + File.separator + subDirName);
		}
		return ret;
	}

	
	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalRemovable() {
		// When SdkVersion reports an older platform, the removable check is skipped and storage is
		// treated as removable.
		if (SdkVersion.isGingerbreadOrLater()) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}
	
	/**
	 * Get the external app files directory.
	 * 
	 * @param context The application context.
	 * @return The external files directory.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalFilesDir(Context context) {
		File rst = null;
		if (SdkVersion.isFroyoOrLater()) {
			rst = context.getExternalFilesDir(null);
		} else {
			// Before Froyo we need to construct the external files directory
			// ourselves
			final String FILES_DIR = "/Android/data/" + context.getPackageName() + "/files/";
			rst = new File(Environment.getExternalStorageDirectory().getPath() + FILES_DIR);
		}
		return rst;
	}
	
	
	
	
	/**
	 * Returns an empty list for a missing file instead of throwing. Line terminators are stripped,
	 * and writeLines appends "\n" to each line, so lines round-trip between the two.
	 */
	public static List<String> readLines(File file) throws IOException{
		List<String> lines = new ArrayList<String>();
		String line = null;
		if(file.exists()){
			BufferedReader reader = new BufferedReader(new FileReader(file));
			line = reader.readLine();
			while(line != null){
				lines.add(line);
				line = reader.readLine();
			}
			reader.close();
		}
		return lines;
	}
	
	public static void writeLines(File file, List<String> lines) throws IOException{
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		for(String l:lines){
			writer.write(l+"\n");
		}
		writer.close();
	}
	
	public static byte[] readBytes(File file) throws IOException{
		BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
		// The array is sized from available() and filled by a single read call.
		byte[] b = new byte[reader.available()];
		reader.read(b);
		reader.close();
		return b;
	}
	
	/**
	 * Reads in chunks of 1024 characters and appends only the count actually read each time.
	 */
	public static String readText(File file) throws IOException{
		char[] buffer = new char[1024];
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		int count;
		while((count = reader.read(buffer)) != -1){
			sb.append(buffer, 0, count);
		}
		reader.close();
		return sb.toString();
	}
	
	/**
	 * Creates or truncates dir/filename and writes in the default charset.
	 */
	public static void writeText(String dir, String filename, String content) throws IOException{
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(dir, filename)));
		writer.write(content);
		writer.close();
	}
	
	public static void writeBytes(String dir, String fileName, byte[] bytes) throws IOException{
		BufferedOutputStream writer = new BufferedOutputStream(
				new FileOutputStream(new File(dir, fileName)));
		writer.write(bytes);
		writer.close();
	}
	
	/**
	 * The result of delete() is ignored, so a failed delete is not reported.
	 */
	public static void deleteFile(File file){
		if(file.exists()){
			file.delete();
		}
	}
}
