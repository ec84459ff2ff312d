/*
 * Data holder for one entry of a fetched JSON list; every field is optional. Unset strings stay
 * null, and poiId, lat and lng stay 0. Entries from different lists fill different subsets of the
 * fields.
 */
package cn.dralalio.tujing.model.json;

/**
 * One entry of the /json/*.json lists (facilities around, VR scenes).
 */
public class JsonResult {
    private String name;
    private String text;
    private String img;
    private String url;
    /**
     * A primitive long, so a missing id reads as 0 and cannot be told apart from an id of 0.
     */
    private long poiId;
    private String address;
    private String tel;
    private String level;
    private String time;
    /**
     * Primitive doubles, so 0 means either unset or a real zero coordinate.
     */
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
