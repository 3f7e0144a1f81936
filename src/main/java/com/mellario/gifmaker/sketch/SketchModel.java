/*
 * Holds one hand-drawn frame: the path of the frame's image file and the pen paths drawn on it,
 * returning the same string and list it was given.
 */
package com.mellario.gifmaker.sketch;

import com.mellario.gifmaker.sketch.workbox.PointPath;

import java.util.ArrayList;

/**
 * 一帧手绘：帧图片的路径和这帧的画笔路径
 */
public class SketchModel {

    private String bitmapPath;
    private ArrayList<PointPath> paths;

    public SketchModel(String bitmapPath, ArrayList<PointPath> paths) {
        this.bitmapPath = bitmapPath;
        this.paths = paths;
    }

    public String getCrrentFrameBitmap() {
        return bitmapPath;
    }

    public ArrayList<PointPath> getCrrentFrameUserAllPaths() {
        return paths;
    }
}
