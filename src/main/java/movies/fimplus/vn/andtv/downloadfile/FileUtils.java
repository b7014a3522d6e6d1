/*
 * Helpers for app-private storage: both getDataDir variants build a folder under the internal
 * files directory and create it if absent, while deleteFile and clearChache remove entries there
 * and swallow any failure.
 */
package movies.fimplus.vn.andtv.downloadfile;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static File getDataDir(Context context)
    {
        String path = context.getFilesDir().getAbsolutePath() + "/SampleZip";

        File dir = new File(path);
        if (!dir.exists()){
            // The mkdirs result is ignored, so the returned File may name a directory that could
            // not be created.
            dir.mkdirs();
        }

        return dir;
    }

    public static File getDataDir(Context context, String subPath)
    {
        String path = context.getFilesDir().getAbsolutePath() + "/" + subPath;

        File dir = new File(path);
        if (!dir.exists()){
            dir.mkdirs();
        }

        return dir;
    }

    public static void deleteFile(File file)
    {
        String[] entries;
        try {
            // file.list() returns null for a non-directory, so the loop throws, the catch ignores
            // it and nothing is deleted.
            entries = file.list();
            // Only direct children are deleted; a child that is itself a non-empty folder stays,
            // and the final delete of this folder then fails too.
            for (int i = 0; i < entries.length; i++) {
                System.out.println(" " + file.getAbsolutePath());
                File f1 = new File(file.getAbsolutePath() + "/" + entries[i]);
                f1.delete();
            }

            file.delete();
        } catch (Exception e) {
        }
    }

    public static void clearChache(Context context){
        String filename = context.getFilesDir().getAbsolutePath();

        File file = new File(filename);

        String[] entries = null;
        try {
            entries = file.list();
            for (int i = 0; i < entries.length; i++) {
                System.out.println(" " + file.getAbsolutePath());
                File f1 = new File(file.getAbsolutePath()+"/" + entries[i]);

                // Entries whose names have five dash-separated parts are removed
                String split[] = f1.getName().split("-");
                // For example, "a-b-c-d-e" splits into five parts and is deleted, while "a-b" is
                // kept.
                if(split.length == 5){
                    deleteFile(f1);
                    f1.delete();
                }
            }
            file.delete();
        } catch (Exception e) {
        }

    }
}
