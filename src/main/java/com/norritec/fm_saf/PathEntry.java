package com.norritec.fm_saf;

import a.j.a.a_2;

/* this is the folder tree path */
public class PathEntry {
    /**
     * Text shown as the current path. It joins folder names from the root with "/".
     */
    public String name;
    public a_2 document;
}
