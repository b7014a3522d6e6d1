package movies.fimplus.vn.andtv.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Security hardened ZIP archive utility.
 * Prevents path traversal attacks (Zip Slip), restricts archive extraction limits,
 * and cleans up during failure.
 */
public class ZipUtils {

    private static final int DEFAULT_MAX_SIZE = 1024 * 1024 * 64; // 64MB limit on total extracted size
    private static final int DEFAULT_MAX_ENTRIES = 1024; // Max file count
    private static final int BUFFER_SIZE = 16384;

    /**
     * Unzip file with strict payload limits
     *
     * @param zipIn Source ZIP file
     * @param zipOut Target output folder
     */
    public static void unzip(File zipIn, File zipOut) throws UnzipException, IOException {
        // Defaults allow at most 1024 entries and 64 MiB (67,108,864 bytes) of extracted output in
        // total.
        unzip(zipIn, zipOut, DEFAULT_MAX_ENTRIES, DEFAULT_MAX_SIZE);
    }

    /**
     * Unzip file with specific count and size limits
     *
     * @param zipIn Source ZIP file
     * @param zipOut Target output folder
     * @param maxEntries Maximum allowed file count in ZIP
     * @param maxSize Maximum allowed cumulative extracted size
     */
    public static void unzip(File zipIn, File zipOut, final int maxEntries, final int maxSize)
            throws UnzipException, IOException {
        
        // The destination must be empty or absent, because a failure deletes the whole destination
        // directory.
        if (zipOut.exists()) {
            if (zipOut.list().length > 0) {
                throw new IOException("Your destination directory is not empty!");
            }
        } else {
            zipOut.mkdirs();
        }

        try (FileInputStream fileInputStream = new FileInputStream(zipIn);
             ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(fileInputStream))) {

            ZipEntry ze;
            int entryCount = 0;
            long totalSizeArchive = 0;

            // The byte count carries across entries, so the size limit applies to the whole
            // archive rather than to each file.
            while ((ze = inZip.getNextEntry()) != null) {
                byte[] buffer = new byte[BUFFER_SIZE];
                String entryName = ze.getName();

                // Verify path traversal protection
                String outputPathString = validateZipEntry(entryName, zipOut);

                if (!ze.isDirectory()) {
                    File newFile = new File(outputPathString);
                    // Parent directories are created because a file entry may come before its
                    // directory entry, or have none.
                    newFile.getParentFile().mkdirs();

                    try (FileOutputStream fos = new FileOutputStream(outputPathString);
                         BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE)) {
                        
                        int len;
                        // Stream on input in chunks, tracking total output accumulated size
                        while (totalSizeArchive <= maxSize && (len = inZip.read(buffer, 0, (int) Math.min(BUFFER_SIZE, maxSize - totalSizeArchive + 1))) != -1) {
                            bos.write(buffer, 0, len);
                            totalSizeArchive += len;
                        }
                        bos.flush();
                        // Syncing forces each file to disk before the next entry is read.
                        fos.getFD().sync();
                        
                        // Check for total output exceeding payload size
                        if (totalSizeArchive > maxSize) {
                            throw new IllegalStateException("Too much output from ZIP");
                        }
                    }
                } else {
                    new File(outputPathString).mkdirs();
                }

                inZip.closeEntry();
                
                // The count is checked after the entry is written, so entry maxEntries + 1 reaches
                // disk before the rollback removes it.
                entryCount++;
                if (entryCount > maxEntries) {
                    throw new IllegalStateException("Too many entries in ZIP");
                }
            }
        } catch (Throwable e) {
            if (zipOut.exists()) {
                // Rollback incomplete directories if the unzip operation failed or was blocked
                delete(zipOut);
            }
            throw new UnzipException("Problem in unzip operation, rolling back", e);
        }
    }

    /**
     * Deletes a file or directory recursively
     */
    public static boolean delete(File file) {
        // Children are removed first because File.delete fails on a non-empty directory. The walk
        // stops at the first failure and returns false.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (!delete(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Resolves the entry's output path and rejects paths outside the destination directory
     */
    private static String validateZipEntry(String entryName, File destDir) throws IOException {
        // Canonical paths resolve ".." segments and symlinks, so "../x" maps to its real location.
        File outFile = new File(destDir, entryName);
        String canonicalPath = outFile.getCanonicalPath();
        String destPath = destDir.getCanonicalPath();

        // Appending the separator stops a sibling like "/out2" from matching the destination
        // "/out".
        if (!canonicalPath.equals(destPath) && !canonicalPath.startsWith(destPath + File.separator)) {
            throw new IllegalStateException("ZIP entry tried to write outside destination directory");
        }
        return canonicalPath;
    }

    public static class UnzipException extends Exception {
        public UnzipException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
