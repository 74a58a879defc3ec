/*
 * Copies a directory tree recursively. Each entry of src gets a same-named entry under dest:
 * subdirectories are created and descended into, and regular files are copied byte for byte
 * through one buffer sized to the file. A destination file that already exists is overwritten from
 * its start.
 */
package com.miralia.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides some often used methods for fileoperations.
 */
public class FileOperation {
    

    /**
     * Copy all file under a given directory into another one. 
     * @param src A directory
     * @param dest A directory, when it doesn't exist it'll be created.
     */
    public static void copyDir(File src, File dest) throws IOException {
        // src must be an existing directory, because listFiles returns null for anything else.
        File[] fileList = src.listFiles();
        if (!dest.exists())
                dest.mkdir();

        for (int i = 0; i < fileList.length; i++) {
            File destFile = new File(dest, fileList[i].getName());

            if (fileList[i].isDirectory() ) {
                    // A subdirectory that already exists is reused, while one that cannot be
                    // created stops the whole copy with an IOException.
                    if (!destFile.exists() && !destFile.mkdir()) {
                         throw new IOException("Cannot create the directory: "
                             + destFile);
                    }
                    copyDir(fileList[i], destFile);
            } else {
                    if (!destFile.exists()) {
                         destFile.createNewFile();
                    }
                 
                    FileInputStream in = new FileInputStream(fileList[i]);
                    FileOutputStream fout  = new FileOutputStream(destFile);
                    
                    try {
                        int readpos = 0;
                        int len = 0;                    
                        // The buffer holds the whole file at once; for an empty file the loop
                        // never runs and an empty copy remains.
                        byte[] buffer = new byte[(int)fileList[i].length()];
                        while (readpos < (int)fileList[i].length()) { 
                            // Each read fills the next free part of the buffer, and the same range
                            // is written out at once, so readpos counts the bytes copied so far; a
                            // negative len means the file ended early.
                            len = in.read(buffer, readpos, buffer.length - readpos);
                            if (len < 0)
                                break;
                            fout.write(buffer, readpos, len);
                            readpos += len;
                        }                   
                        
                    } catch (EOFException e) {
                        // continue copying other files
                    } finally {
                        // Both streams are closed even when a read or write throws.
                        in.close();
                        fout.close();
                    }
            }
        }
    }
}
