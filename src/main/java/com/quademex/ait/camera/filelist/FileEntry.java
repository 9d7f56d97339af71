package com.quademex.ait.camera.filelist;

/**
 * One file of the camera's "dir" list: its name, its path on the camera (e.g. /SD/DCIM/X.MOV), its
 * size and its time ("yyyy-MM-dd HH:mm:ss").
 */
public class FileEntry {

    public String name;

    public String path;

    public long size;

    public String time;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
