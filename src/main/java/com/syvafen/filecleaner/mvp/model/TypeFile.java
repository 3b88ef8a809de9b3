/*
 * Maps a path to a numeric file kind using only the text after its last dot, compared in
 * lowercase.
 */
package com.syvafen.filecleaner.mvp.model;

import java.util.Locale;

/**
 * The kind of a file, by its extension: 0 picture, 1 video, 2 audio, 3 document, 4 APK,
 * 5 archive, 8 anything else.
 */
public final class TypeFile {
    private TypeFile() {
    }

    public static int getType(String path) {
        // Locale.US keeps the lowercasing independent of the device language, so "IMG.JPG" matches
        // "jpg".
        String name = path.toLowerCase(Locale.US);
        // With no dot, lastIndexOf gives -1 and the whole lowercased path becomes the extension.
        // For example, "readme" falls through to 8.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return 0;
            case "mp4": case "3gp": case "mkv": case "avi": case "mov":
                return 1;
            case "mp3": case "wav": case "aac": case "flac": case "ogg": case "m4a":
                return 2;
            case "txt": case "pdf": case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx":
                return 3;
            case "apk":
                return 4;
            case "zip": case "rar": case "7z":
                return 5;
            default:
                return 8;
        }
    }
}
