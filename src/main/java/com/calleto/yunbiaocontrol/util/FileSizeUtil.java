/*
 * Measures a file or a whole directory tree in bytes and converts the total to B, KB, MB or GB
 * rounded to two decimals. Both getFileSize overloads choose the directory walk or the single-file
 * read, then pass the byte total to formatSize. Any exception during measuring is logged and the
 * size falls back to zero. getDirectorySize recurses through listFiles and sums getSingleFileSize
 * for each plain file; getSingleFileSize creates an empty file at a missing path, so measuring can
 * write to disk.
 */
package com.calleto.yunbiaocontrol.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

    /**
     * Type 1 to 4 picks the divisor 1, 1024, 1024² or 1024³; any other type matches no case and
     * returns 0. Formatting with "#.00" and parsing back rounds to two decimals, and US symbols
     * keep '.' as the separator so Double.valueOf can parse it. Example: 1536 bytes with type 2
     * gives 1.5, formatted "1.50", returned as 1.5.
     */
    private static double formatSize(long bytes, int type) {   
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));   
        double size = 0;
        switch (type) {
        case 1:
        	size = (Double.valueOf(df.format(bytes*1.0)));
        	break;
        case 2:
        	size = (Double.valueOf(df.format((bytes*1.0 / 1024))));
        	break;
        case 3:
        	size = (Double.valueOf(df.format((bytes*1.0 / (1024 * 1024)))));
        	break;
        case 4:
        	// 1024 * 1024 * 1024 is 1,073,741,824, which still fits in an int, so the divisor does
        	// not overflow.
        	size = (Double.valueOf(df.format((bytes*1.0 / (1024 * 1024 * 1024)))));
        	break;
		}
        return size; 
    }

    /**
     * 获取文件或者文件夹大小：1、B; 2、KB; 3、MB; 4、GB
     */
    public static double getFileSize(File file, int sizeType) {
        long size = 0;   
        try {
            // A missing path is not a directory, so it goes to getSingleFileSize, which creates it
            // and reports 0.
            if (file.isDirectory()) {
            	size = getDirectorySize(file);
            }else{
            	size = getSingleFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            Log.e("获取文件大小","获取失败!");
        }
        return formatSize(size,sizeType);  
    }
    
    
    /**
     * Same flow as the File overload, with the File built from the given path first.
     */
    public static double getFileSize(String filePath, int sizeType) {
    	File file=new File(filePath);
    	long size = 0;   
    	try {
    		if (file.isDirectory()) {
    			size = getDirectorySize(file);
    		}else{
    			size = getSingleFileSize(file);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e("获取文件大小","获取失败!");
    	}
    	return formatSize(size,sizeType);  
    }
    
    
    
    /** 
     * 取得文件大小，文件不存在时创建空文件
     * @throws IOException 
     */  
    private static long getSingleFileSize(File f) throws IOException{
        long size = 0;
        if (f.exists()) {
        	FileInputStream fis = null;
        	fis = new FileInputStream(f);
            // Takes the int count that available() reports on the freshly opened stream as the
            // file's size.
            size = fis.available();
            fis.close();
        }else{
            // Throws IOException if the file cannot be created, for example when its parent folder
            // is missing; getFileSize then logs it and reports 0.
            f.createNewFile();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;  
    }
  
    private static long getDirectorySize(File f) throws IOException{
        long size = 0;  
        // listFiles returns null for a path it cannot list; reading its length then throws, and
        // the catch in getFileSize turns the whole tree's size into 0.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {  
            if (flist[i].isDirectory()) {  
                size = size + getDirectorySize(flist[i]);
            }else{
                size =size + getSingleFileSize(flist[i]);
            }
        }
        return size;  
    }
}
