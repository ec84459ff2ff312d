/*
 * Plain data holder for one city, used by the picker. Id, name, pinyin and coordinates are read
 * back, while cityCode and poiCount only have setters here. Unset strings stay null and unset
 * coordinates stay 0.
 */
package cn.dralalio.tujing.cityselect.model;

/**
 * 城市（id为行政区划代码）
 */
public class City {
    private String id;
    private String name;
    private String cityCode;
    private String pinyin;
    /**
     * lat and lon default to 0 when never set, the same values pick sends for all cities.
     */
    private double lat;
    private double lon;
    private String poiCount;

    public City() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * The picker takes the first character of this value as a section title, so it must be
     * non-null and non-empty.
     */
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setPoiCount(String poiCount) {
        this.poiCount = poiCount;
    }
}
