package com.selroren.model;

/**
 * The ad slot an AdView asks for: kind of ad (adSize), slot id, number of ads and size in dp.
 */
public class AdSize {

    private int adSize;
    /**
     * Unset, a request carries "adId=" and "adNumber=1".
     */
    private String adId = "";
    private int adNumber = 1;
    /**
     * Width and height are in dp, 0 unless set, and go out as w and h.
     */
    private int width;
    private int height;

    public int getAdSize() {
        return adSize;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    /**
     * The getter is spelled getAdid.
     */
    public String getAdid() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAdNumber() {
        return adNumber;
    }

    public void setAdNumber(int adNumber) {
        this.adNumber = adNumber;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
