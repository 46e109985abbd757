package com.miberex.daisho.update.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * The launcher ini file (daisho.ini in the installation folder). After an update '-clean' is put
 * into it so the next start clears the cached plug-in state; that start takes it out again.
 */
public class DaishoIniFile {

    private static final String FILE_NAME = "daisho.ini"; //$NON-NLS-1$
    private static final String CLEAN = "-clean"; //$NON-NLS-1$
    private static final String VM_ARGS = "-vmargs"; //$NON-NLS-1$

    private final File file;
    private final List<String> lines;

    /**
     * Reads the file; throws if it cannot be read (e.g. when the program was not started by its
     * launcher).
     */
    public DaishoIniFile() throws IOException {
        // The file part of the install location URL is used as the folder path.
        File installDir = new File(Platform.getInstallLocation().getURL().getFile());
        file = new File(installDir, FILE_NAME);
        // Held in memory; every save rewrites the whole file from this list.
        lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
    }

    /**
     * Adds '-clean' to the program arguments, which come before '-vmargs'.
     */
    public void scheduleClean() throws IOException {
        // Already present: nothing is written, so repeated calls add no duplicate.
        for (String line : lines) {
            if (line.trim().equals(CLEAN)) {
                return;
            }
        }
        // Appended at the end when there is no '-vmargs', otherwise inserted before it, since the
        // lines after it go to the JVM.
        int index = lines.size();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).trim().equals(VM_ARGS)) {
                index = i;
                break;
            }
        }
        lines.add(index, CLEAN);
        save();
    }

    /**
     * Removes '-clean'; the file is only written when it held one.
     */
    public void cancelClean() throws IOException {
        boolean removed = false;
        // Walks backwards so a removal does not shift lines still to be checked; every occurrence
        // is removed.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).trim().equals(CLEAN)) {
                lines.remove(i);
                removed = true;
            }
        }
        if (removed) {
            save();
        }
    }

    private void save() throws IOException {
        Files.write(file.toPath(), lines, Charset.defaultCharset());
    }
}
