package com.rennovan.informes.android.sf.utils;

import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils {

    /**
     * Order matters: the NFD form is tried before NFC.
     */
    private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS = {
        Normalizer.Form.NFD,
        Normalizer.Form.NFC,
    };

    @Inject
    public FileUtils() {
        // Do nothing.
    }

    /**
     * Delete the given directory and all of its sub directories, if possible.
     * If all files and sub directories were deleted successfully, or if there are no files or
     * sub directories, return true and delete the top level directory.
     *
     * @param fileOrDirectory File param.
     * @return True on successful completion, false otherwise.
     */
    public boolean recursiveDelete(final File fileOrDirectory, final FileFilter fileFilter) {

        if (fileOrDirectory == null) {
            throw new NullPointerException();
        }

        boolean success = true;

        if (fileOrDirectory.isDirectory()) {
            final File[] subDirectories = fileOrDirectory.listFiles();
            // listFiles() returns null on an I/O error; that case is treated as an empty
            // directory.
            if (subDirectories != null) {
                for (final File subDirectory : subDirectories) {
                    // The recursive call comes first so every child is attempted even after an
                    // earlier failure.
                    success = recursiveDelete(subDirectory, fileFilter) && success;
                }
            }
        }

        // Entries rejected by the filter are kept and count as success, but a parent that still
        // holds them will then fail its own delete().
        if (success && (fileFilter == null || fileFilter.accept(fileOrDirectory))) {
            return fileOrDirectory.delete();
        } else {
            return success;
        }
    }

    /**
     * Invokes File.createTempFile() passing the specified values.
     */
    public File createTempFile(final String prefix, final String suffix, final File directory)
            throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }

    /**
     * Invokes new File(String) passing the given parameter.
     */
    public File createFile(final String path) {
        return new File(path);
    }

    /**
     * Appends the path to the existing File as a string using
     * the platform-specific path separator, creates a new File and returns it.
     */
    public File appendPathToFile(final File file, final String path) {
        final StringBuilder stringBuilder = new StringBuilder(file.getAbsolutePath());
        // The path is appended as given, e.g. "/data" and "a/b" give "/data/a/b".
        stringBuilder.append(File.separatorChar).append(path);
        return createFile(stringBuilder.toString());
    }

    /**
     * Invokes new StatFs(String) passing the given parameter.
     */
    public StatFs createStatFs(final String path) {
        return new StatFs(path);
    }

    public boolean pathExists(final String pathString) {
        final File file = new File(pathString);
        return file.exists();
    }

    /**
     * If the file path does not exist, tries its unicode-normalized forms and returns the
     * first one that exists.
     *
     * @param filePathString - String of filepath
     * @return Unicode normalized file path
     */
    public String normalizeUnicodeInFilePath(final String filePathString) {

        // An existing path is returned unchanged without trying any normalization.
        if (pathExists(filePathString)) {
            return filePathString;
        }
        for (final Normalizer.Form normalizeForm : UNICODE_NORMALIZATION_FORMS) {
            // A form the path is already in is skipped, since normalizing would yield the same
            // string.
            if (!Normalizer.isNormalized(filePathString, normalizeForm)) {
                final String normalizedFilePathString = Normalizer.normalize(filePathString,
                        normalizeForm);
                if (pathExists(normalizedFilePathString)) {
                    return normalizedFilePathString;
                }
            }
        }
        // If no form exists on disk, the original string is returned, not a normalized one.
        return filePathString;
    }

    /**
     * Calculates the consumed space of the contents within a directory in bytes recursively.
     * NOTE: Doesn't implement any caching mechanisms.
     */
    public long getDirectorySize(final File directory) {
        long size = 0;
        // A missing directory gives 0, as does a plain file, since listFiles() returns null for
        // it.
        if (directory.exists()) {
            final File[] filesList = directory.listFiles();
            if (filesList != null) {
                for (int i = 0; i < filesList.length; i++) {
                    if (filesList[i].isDirectory()) {
                        size += getDirectorySize(filesList[i]);
                    } else {
                        // Adds file lengths in bytes, not the blocks they occupy on disk.
                        size += filesList[i].length();
                    }
                }
            }
        }
        return size;
    }
}
