package com.miberex.daisho.core.utils;

import java.io.File;
import java.util.HashMap;

/**
 * Provides temporary folders and files. The temporary directories are placed at ".tmp" within the
 * applications execution directory, they are deleteOnExit. Calls without a folder id use the
 * default folder TEMP_ID; pass ids to getTempFolder/getTempFile to get distinct folders.
 * 
 */
public class TemporaryFileUtil {

    /**
     * Maps folder ids to folders for the lifetime of the JVM; not synchronized, so concurrent
     * first calls can create two folders for one id.
     */
    private final static HashMap<String, File> folderMap = new HashMap<>();

    private final static String BASE_TEMP_FOLDER = ".tmp";

    private static File BASE_DIR = null;

    private static int COUNTER = 0;

    /**
     * The temporary directory ID used by default
     */
    public static String TEMP_ID = "TemporaryFileUtil.id";

    private static File getBaseDir() {
        if (BASE_DIR == null) {
            BASE_DIR = new File(BASE_TEMP_FOLDER);
            if (BASE_DIR.exists()) {
                // delete() removes only an empty directory; a non-empty leftover ".tmp" stays and
                // is reused.
                BASE_DIR.delete();
            }
            BASE_DIR.mkdir();
            // deleteOnExit succeeds for directories only if they are empty at exit, and entries
            // are removed in reverse order of registration, so files go before their folder.
            BASE_DIR.deleteOnExit();
        }
        return BASE_DIR;
    }

    private static File getEmptyFolder() {
        File dir = new File(getBaseDir(), BASE_TEMP_FOLDER + COUNTER);
        // Skips names already on disk, e.g. leftover ".tmp0" from an earlier run leads to ".tmp1".
        while (dir.exists()) {
            COUNTER++;
            dir = new File(getBaseDir(), BASE_TEMP_FOLDER + COUNTER);
        }
        dir.mkdir();
        dir.deleteOnExit();
        return dir;
    }

    /**
     * Returns the default folder in the temporary directory. Each call returns the same folder,
     * which is created on first use.
     * 
     * @return The default temporary folder.
     */
    public static File getTempFolder() {
        return getTempFolder(TEMP_ID);
    }

    /**
     * Returns a distinctive folder in the temporary directory. Each call with a new id creates
     * and returns a different temporary folder, each call with the same id returns the same
     * temporary folder. A null or empty id uses the default folder.
     * 
     * @param id Identifier for a folder
     * @return The temporary folder for the id.
     */
    public static File getTempFolder(String id) {
        if (id == null || id.isEmpty()) {
            id = TEMP_ID;
        }

        File folder = folderMap.get(id);
        if (folder == null) {
            folder = getEmptyFolder();
            folderMap.put(id, folder);
        }

        return folder;
    }

    /**
     * Returns a file with the given name in the default temporary folder. The file is not needed
     * to exist
     * 
     * @param name
     *            The name of the temporary file
     * @return A temporary file.
     */
    public static File getTempFile(String name) {
        return getTempFile(name, TEMP_ID);
    }

    /**
     * Returns a temporary file with the given name in the folder for the given id. If a folder
     * with the string id was already used, returns the file within the same directory. The file will
     * be deleteOnExit. The file does not exist and has to be created if needed.
     * 
     * @param name
     *            The name of the temporary file
     * @param id
     *            Identifier of the temporary folder
     * @return A temporary file
     */
    public static File getTempFile(String name, String id) {
        File folder = getTempFolder(id);
        folder = new File(folder, name);
        // Registered after its folder, so it is deleted before the folder at exit.
        folder.deleteOnExit();
        return folder;
    }
}
