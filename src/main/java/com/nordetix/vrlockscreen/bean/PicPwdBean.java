/*
 * Plain holder for one cell's state, with paired getters and setters and no logic or checks, so
 * any value, a null bitmap or rect included, is stored as given.
 */
package com.nordetix.vrlockscreen.bean;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One cell of PicPwdView: its index 0..8, the image it shows, whether it is chosen, where it is
 * drawn and the rectangle that a touch must hit.
 */
public class PicPwdBean {

    /**
     * Cells are counted row by row, so in the three-column grid cell 4 is the middle one and cell
     * 8 is bottom right.
     */
    private int index;
    private Bitmap pic;
    private boolean isClicked;
    private float startX;
    private float startY;
    private float centerX;
    private float centerY;
    /**
     * Null until setRect is called; the class never creates one.
     */
    private Rect rect;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Bitmap getPic() {
        return pic;
    }

    public void setPic(Bitmap pic) {
        this.pic = pic;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

}
