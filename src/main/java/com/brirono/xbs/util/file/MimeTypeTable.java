/*
 * Holds a fixed lookup table from a file suffix to the MIME type used to open it. Each row is a
 * two-element array, with the suffix at index 0 and the type at index 1. Several suffixes share
 * one type, so the table only works from suffix to type, not back.
 */
package com.brirono.xbs.util.file;

/**
 * File name suffixes and the MIME type a viewer is asked to open them as. Longer suffixes come
 * before their prefixes (".docx" before ".doc"), since the first one found in a path is taken.
 */
public final class MimeTypeTable {

    /**
     * Only the .docx/.doc, .xlsx/.xls and .pptx/.ppt pairs depend on their order here. The other
     * suffixes, such as .pps, .pot or .et, can sit anywhere in the list.
     */
    public static final String[][] mimeTypes = {
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".doc", "application/msword"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".xls", "application/vnd.ms-excel"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pps", "application/vnd.ms-powerpoint"},
            {".pot", "application/vnd.ms-powerpoint"},
            {".vsd", "application/vnd.visio"},
            {".pdf", "application/pdf"},
            {".rtf", "application/rtf"},
            {".wps", "application/vnd.ms-works"},
            {".epub", "application/epub+zip"},
            {".txt", "text/plain"},
            {".et", "application/vnd.ms-excel"},
            {".dps", "application/vnd.ms-powerpoint"},
    };

    /**
     * The private constructor keeps the class from being instantiated; it only carries the static
     * table.
     */
    private MimeTypeTable() {
    }
}
