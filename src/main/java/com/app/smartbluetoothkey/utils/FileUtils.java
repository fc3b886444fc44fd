/*
 * Creates the app's folders on external storage and offers file helpers. The static fields
 * initialise in declaration order: DIR_APP is made first under the storage root, named by
 * ApkInfo.PACKAGE_NAME. The temp, CarGif and imgCache folders are then created inside it. The
 * other methods clear the temp folder, build time-stamped photo names, extract a zip into a
 * subfolder and append text to a file.
 */
package com.app.smartbluetoothkey.utils;

import android.os.Environment;

import com.app.smartbluetoothkey.info.ApkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static final String DIR_APP = getAppDir();
    /**
     * This and the next two initialisers read DIR_APP; if they were declared above it they would
     * see null and build paths such as "null/temp".
     */
    public static final String DIR_TEMP = getTempDir();
    public static final String DIR_GIF = getCarGifDir();
    public static final String DIR_IMAGE_CACHE = getImgCheDir();
    public static final String PATH_TEMP_IMAGE = DIR_TEMP + File.separator + "temp.jpg";
    /**
     * UpdateService passes this path as the download target to HttpApi.updateAppVersion.
     */
    public static final String PATH_APK = DIR_TEMP + File.separator + "app-release.apk";
    public static final String PATH_GIF = DIR_GIF + File.separator;
    public static final String PATH_DEBUG = DIR_APP + File.separator + "testDebug";
    public static String getPathGifFile(String fileName) {
        // A file name of "3" gives DIR_GIF/car3.zip.
        return DIR_GIF + File.separator + "car" + fileName + ".zip";
    }

    private static String getAppDir() {
        String confPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ApkInfo.PACKAGE_NAME;
        File file = new File(confPath);
        if (!file.exists()) {
            // mkdir creates one level only and its result is ignored, so the path is returned
            // whether or not the folder now exists.
            file.mkdir();
        }
        return confPath;
    }

    private static String getTempDir() {
        String confPath = DIR_APP + File.separator + "temp";
        File file = new File(confPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return confPath;
    }
    private static String getImgCheDir() {
        String confPath = DIR_APP + File.separator + "imgCache";
        File file = new File(confPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return confPath;
    }

    private static String getCarGifDir() {
        String confPath = DIR_APP + File.separator + "CarGif";
        File file = new File(confPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return confPath;
    }


    /*
     * 清除临时文件
     */
    public static void clearTempDir() {
        // listFiles returns null when the folder is missing or unreadable; only direct children
        // are deleted, and File.delete leaves a non-empty subfolder in place.
        File file[] = new File(DIR_TEMP).listFiles();
        if (file == null || file.length < 1) {
            return;
        }
        for (int i = 0; i < file.length; i++) {
            file[i].delete();
        }
    }

    public static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        // The random 0 to 99 suffix separates names created within the same millisecond; the
        // pattern's quoted 'IMG' yields the literal prefix IMG_.
        int temp = (int) (Math.random() * 100);
        return dateFormat.format(date) + "_" + temp + ".jpg";
    }

    public static void Unzip(String zipPath, String unzipPath, String createDirForUnzip) {
        FileInputStream fileInputStream;
        ZipInputStream zipInputStream = null;
        try {
            fileInputStream = new FileInputStream(zipPath);
            zipInputStream = new ZipInputStream(
                    new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                BufferedOutputStream dest = null;
                // Each entry has its own try block, so a failure on one file is printed and
                // extraction continues with the next entry.
                try {
                    FileOutputStream fileOutputStream;
                    int DEFAULT_BUFFER_SIZE = 1024 * 4;
                    byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
                    // create a dir for this zip
                    String zipName = zipEntry.getName();
                    // Every entry is placed under unzipPath/createDirForUnzip, and that folder is
                    // created when the first entry is read.
                    File unzipFile = new File(unzipPath + File.separator + createDirForUnzip);
                    if (!unzipFile.exists()) {
                        unzipFile.mkdirs();
                    }
                    File unzipFileIndir = new File(unzipFile.getAbsolutePath()
                            + File.separator + zipName);
                    // 跳过解压目标目录之外的条目
                    if (!unzipFileIndir.getCanonicalPath().startsWith(unzipFile.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // 目录条目只建目录
                    if (zipEntry.isDirectory()) {
                        unzipFileIndir.mkdirs();
                        continue;
                    }
                    // Parent folders are created here because an archive may list nested files
                    // without separate directory entries.
                    File subDir = new File(unzipFileIndir.getParent());
                    if (!subDir.exists()) {
                        subDir.mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(unzipFileIndir);
                    dest = new BufferedOutputStream(fileOutputStream,
                            DEFAULT_BUFFER_SIZE);
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so the outer loop moves on with getNextEntry.
                    while ((count = zipInputStream.read(buffer, 0,
                            DEFAULT_BUFFER_SIZE)) != -1) {
                        dest.write(buffer, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (dest != null) dest.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
            zipInputStream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (zipInputStream != null) zipInputStream.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }


    /**
     * 将数据写入到指定文件夹的指定文件中
     *
     * @param folderPath 文件夹的路径
     * @param fileName   文件的名称 例如： D:/myFolder/myFile1.txt目录下面,那么folderPath就是D:/myFolder
     *                   fileName就是myFile1.txt
     * @param baocun     传入的文件数据
     */

    public static void writeDataToFile(String folderPath, String fileName,
                                       String baocun) {
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 构建创建的文件的对象
        File filePath = new File(folderPath + "/" + fileName);
        // 创建追加的文件输出流对象
        FileOutputStream fileOutputStream = null;
        try {
            // True opens the file in append mode, so repeated calls add to the end instead of
            // replacing it; getBytes uses the platform default charset.
            fileOutputStream = new FileOutputStream(filePath, true);
            // 将数据写到文件中
            fileOutputStream.write(baocun.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

}
