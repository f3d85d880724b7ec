package com.dramevel.kooclassandroidcommonmodule.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File helpers: folder paths and Java-serialized objects (the download's .qxcconfig key file).
 */
public class FileUtil {

    /** The path with one trailing separator ("a/b" gives "a/b/"); null stays null. */
    public static String addLastSeparator(String path) {
        if (path == null || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }

    /** The object serialized in the file; null when it is missing or unreadable. */
    public static Object readObjectFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Serializes the object into the file, making its folder; false when it cannot be written. */
    public static boolean writeObjToFile(Object object, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject((Serializable) object);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
