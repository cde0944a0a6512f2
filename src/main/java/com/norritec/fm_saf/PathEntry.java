package com.norritec.fm_saf;

import androidx.documentfile.provider.DocumentFile;

/* this is the folder tree path */
public class PathEntry {
    /**
     * Text shown as the current path. It joins folder names from the root with "/".
     */
    public String name;
    public DocumentFile document;
}
