/*
 * Holds the settings for one map: the poiId it belongs to, zoom limits and default, four edge
 * coordinates, opacity, map and thumbnail URLs, and file details. It moves between Android
 * components as a Parcelable. writeToParcel writes every field in a fixed order, and the Parcel
 * constructor reads them back in that same order with matching types. Any field that is added or
 * reordered must therefore change in both places together, or each later value is read into the
 * wrong field.
 */
package cn.dralalio.tujing.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MapDescriptor implements Parcelable {

    /**
     * Written first and read first, as a long on both sides.
     */
    private long poiId;
    private float zoomMax;
    private float zoomMin;
    /**
     * The four edges are parceled as doubles in the order east, south, west, north; swapping two
     * in only one of the two methods would silently exchange their values on read.
     */
    private double east;
    private double south;
    private double west;
    private double north;
    private float opacity;
    private String mapUrl;
    private String thumbUrl;
    private float zoomDefault;
    private float zoomVisible;
    private String oriFilename;
    private String contentType;
    /**
     * Held as an int, so the largest value it can carry is Integer.MAX_VALUE.
     */
    private int fileSize;

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(poiId);
        dest.writeFloat(zoomMax);
        dest.writeFloat(zoomMin);
        dest.writeDouble(east);
        dest.writeDouble(south);
        dest.writeDouble(west);
        dest.writeDouble(north);
        dest.writeFloat(opacity);
        dest.writeString(mapUrl);
        dest.writeString(thumbUrl);
        dest.writeFloat(zoomDefault);
        dest.writeFloat(zoomVisible);
        dest.writeString(oriFilename);
        dest.writeString(contentType);
        dest.writeInt(fileSize);
    }
    /**
     * Android uses CREATOR to rebuild instances when unparceling; newArray only allocates an empty
     * array of the requested length.
     */
    public static final Creator<MapDescriptor> CREATOR = new Creator<MapDescriptor>() {
        @Override
        public MapDescriptor createFromParcel(Parcel in) {
            return new MapDescriptor(in);
        }

        @Override
        public MapDescriptor[] newArray(int size) {
            return new MapDescriptor[size];
        }
    };


    /**
     * Protected, so only CREATOR and subclasses build an instance from a Parcel; there must be one
     * read per write in writeToParcel, in the same order.
     */
    protected MapDescriptor(Parcel in) {
        poiId = in.readLong();
        zoomMax = in.readFloat();
        zoomMin = in.readFloat();
        east = in.readDouble();
        south = in.readDouble();
        west = in.readDouble();
        north = in.readDouble();
        opacity = in.readFloat();
        mapUrl = in.readString();
        thumbUrl = in.readString();
        zoomDefault = in.readFloat();
        zoomVisible = in.readFloat();
        oriFilename = in.readString();
        contentType = in.readString();
        fileSize = in.readInt();
    }

    /**
     * Leaves every number at zero and every String null until the setters run.
     */
    public MapDescriptor() {
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public float getZoomMax() {
        return zoomMax;
    }

    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
    }

    public float getZoomMin() {
        return zoomMin;
    }

    public void setZoomMin(float zoomMin) {
        this.zoomMin = zoomMin;
    }

    public double getEast() {
        return east;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public double getSouth() {
        return south;
    }

    public void setSouth(double south) {
        this.south = south;
    }

    public double getWest() {
        return west;
    }

    public void setWest(double west) {
        this.west = west;
    }

    public double getNorth() {
        return north;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public float getZoomDefault() {
        return zoomDefault;
    }

    public void setZoomDefault(float zoomDefault) {
        this.zoomDefault = zoomDefault;
    }

    public float getZoomVisible() {
        return zoomVisible;
    }

    public void setZoomVisible(float zoomVisible) {
        this.zoomVisible = zoomVisible;
    }

    public String getOriFilename() {
        return oriFilename;
    }

    public void setOriFilename(String oriFilename) {
        this.oriFilename = oriFilename;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
