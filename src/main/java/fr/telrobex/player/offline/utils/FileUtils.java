/*
 * File-system helpers for offline storage. They delete a video directory tree, measure how much
 * disc space a directory uses and how much is free, read a whole text file, and choose between
 * external and internal app storage. Space figures come from StatFs, with separate branches for
 * the long-returning getters added in API 18.
 */
package fr.telrobex.player.offline.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

public abstract class FileUtils {

    /**
     * Renames the directory to its path plus the current time in milliseconds before deleting it,
     * so the original path is free at once while the old tree is removed. If the rename fails,
     * deletion is attempted on the new, absent path and returns false.
     */
    public static boolean deleteDirectory(String oldPath) {
        File newPath = new File(oldPath + System.currentTimeMillis());
        new File(oldPath).renameTo(newPath);
        return deleteDirectory(newPath);
    }

    /**
     * Recurses depth first, deleting files and subdirectories before the directory itself. The
     * result reflects only the final delete of this directory. When listFiles returns null, the
     * method returns true without deleting anything.
     */
    private static boolean deleteDirectory(File directoryToBeDeleted) {
        if (directoryToBeDeleted.exists()) {

            File[] files = directoryToBeDeleted.listFiles();
            if (null == files) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (directoryToBeDeleted.delete());
    }

    /**
     * Adds each directory's own length and rounds every file up to whole blocks.
     */
    private static long getDirectorySizeInBytes(File dir, long blockSize) {
        long result = dir.length();

        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for (File child : fileList) {
                if (child.isDirectory())
                    result += getDirectorySizeInBytes(child, blockSize);
                else {
                    long fileSize = child.length();
                    // Always adds one block past the integer quotient. With 4096-byte blocks, 5000
                    // bytes count as 8192, exactly 4096 bytes also count as 8192, and an empty
                    // file counts as 4096.
                    long fileInBlock = (fileSize / blockSize + 1) * blockSize;
                    result += fileInBlock;
                }
            }
        }
        return result;
    }

    /**
     * Available blocks times block size, or 0 when the directory is null or missing. Before API 18
     * the int getters are widened to long before multiplying, so the product cannot overflow int.
     */
    public static long getFreeSpaceInBytes(File storageDirectory) {
        long freeSpace = 0;
        if (storageDirectory != null && storageDirectory.exists()) {
            StatFs fileStatFs = new StatFs(storageDirectory.getAbsolutePath());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                freeSpace = fileStatFs.getAvailableBlocksLong() * fileStatFs.getBlockSizeLong();
            } else {
                freeSpace = (long) fileStatFs.getAvailableBlocks() * (long) fileStatFs.getBlockSize();
            }
        }
        return freeSpace;
    }

    /**
     * @param directory a existing directory
     * @return the space in bytes used by all the content in the directory and its children.
     */
    public static long getDirectorySizeInBytes(File directory) {
        long size = 0;
        if (directory != null && directory.exists()) {
            size = getDirectorySizeInBytes(directory, getBlockSize(directory));
        }
        return size;
    }

    private static long getBlockSize(File dir) {
        StatFs stat = new StatFs(dir.getAbsolutePath());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong();
        } else {
            return stat.getBlockSize();
        }
    }

    /**
     * The \\A delimiter matches only at the start of input, so next() returns the whole file as
     * one token. An empty file makes next() throw NoSuchElementException, and a missing file
     * throws FileNotFoundException.
     */
    public static String getStringFromFile(String path) throws Exception {
        FileInputStream fin = new FileInputStream(path);
        String string = new Scanner(fin, "UTF-8").useDelimiter("\\A").next();
        return string;
    }

    /**
     * Return the path of a storage directory.
     * In priority we return the external files directory if it exists and device is mounted.
     * Otherwise, return the internal files dir.
     */
    public static String getAvailableStorageDirectoryPath(Context context) {
        File filesDir = (context.getExternalFilesDir(null) != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ?
                context.getExternalFilesDir(null) : context.getFilesDir();
        return filesDir.getAbsolutePath();
    }


}
