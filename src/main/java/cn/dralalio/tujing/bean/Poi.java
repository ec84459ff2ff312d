/*
 * Carries one point of interest: ids for itself, its parent and its region, descriptive text,
 * geographic and local coordinates, an iBeacon major and minor pair, prices and display URLs.
 * Beyond holding values, its job is Parcelable transfer: writeToParcel and the Parcel constructor
 * walk all 32 fields in the same fixed order with matching types. BeaconDetectService compares
 * major and minor against scanned beacons, so those two ints decide which beacon maps to this Poi.
 * toString returns only the name.
 */
package cn.dralalio.tujing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Poi implements Parcelable {

    private long poiId;
    private int provId;
    private int cityId;
    private int districtId;
    private long parentPoiId;
    private int depth;
    private String poiName;
    private String number;
    private String poiAddress;
    private String poiState;
    private String poiType;
    /**
     * lng, lat and alt are doubles while x, y and z are floats; the parcel reads each value back
     * at the same width it was written.
     */
    private double lng;
    private double lat;
    private double alt;
    private float x;
    private float y;
    private float z;
    private float poiRange;
    /**
     * Matched as an exact pair against a scanned beacon's major and minor, so two Pois with the
     * same pair look alike to the scanning service.
     */
    private int major;
    private int minor;
    private String orderBy;
    private long clickCount;
    private String ssLevel;
    private String openTime;
    private String ticketPrice;
    private long poiCount;
    private String icon;
    private String mapUrl;
    private double distance;
    /**
     * A BigDecimal, parceled through writeSerializable and readSerializable rather than a
     * primitive slot, while ticketPrice stays a String.
     */
    private BigDecimal appPrice;
    private String vrUrl;
    private String smallTitle;

    /**
     * Each read must match the write at the same position in writeToParcel: 32 values, with the
     * serialized appPrice between distance and vrUrl.
     */
    protected Poi(Parcel in) {
        poiId = in.readLong();
        provId = in.readInt();
        cityId = in.readInt();
        districtId = in.readInt();
        parentPoiId = in.readLong();
        depth = in.readInt();
        poiName = in.readString();
        number = in.readString();
        poiAddress = in.readString();
        poiState = in.readString();
        poiType = in.readString();
        lng = in.readDouble();
        lat = in.readDouble();
        alt = in.readDouble();
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
        poiRange = in.readFloat();
        major = in.readInt();
        minor = in.readInt();
        orderBy = in.readString();
        clickCount = in.readLong();
        ssLevel = in.readString();
        openTime = in.readString();
        ticketPrice = in.readString();
        poiCount = in.readLong();
        icon = in.readString();
        mapUrl = in.readString();
        distance = in.readDouble();
        // The cast holds because writeToParcel puts the BigDecimal appPrice at exactly this
        // position.
        appPrice = (BigDecimal) in.readSerializable();
        vrUrl = in.readString();
        smallTitle = in.readString();
    }

    /**
     * Leaves every number at zero and every String and appPrice null until the setters run.
     */
    public Poi() {
    }

    /**
     * Android calls createFromParcel to rebuild a Poi that was written with writeToParcel;
     * newArray only allocates an empty array of the requested length.
     */
    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            return new Poi(in);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes sets the parcel layout, so adding a field means inserting its
        // write and its read at the same position.
        dest.writeLong(poiId);
        dest.writeInt(provId);
        dest.writeInt(cityId);
        dest.writeInt(districtId);
        dest.writeLong(parentPoiId);
        dest.writeInt(depth);
        dest.writeString(poiName);
        dest.writeString(number);
        dest.writeString(poiAddress);
        dest.writeString(poiState);
        dest.writeString(poiType);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeDouble(alt);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(z);
        dest.writeFloat(poiRange);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeString(orderBy);
        dest.writeLong(clickCount);
        dest.writeString(ssLevel);
        dest.writeString(openTime);
        dest.writeString(ticketPrice);
        dest.writeLong(poiCount);
        dest.writeString(icon);
        dest.writeString(mapUrl);
        dest.writeDouble(distance);
        // Written last, matching the last reads in the Parcel constructor.
        dest.writeSerializable(appPrice);
        dest.writeString(vrUrl);
        dest.writeString(smallTitle);
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getProvId() {
        return provId;
    }

    public void setProvId(int provId) {
        this.provId = provId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public long getParentPoiId() {
        return parentPoiId;
    }

    public void setParentPoiId(long parentPoiId) {
        this.parentPoiId = parentPoiId;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public String getPoiState() {
        return poiState;
    }

    public void setPoiState(String poiState) {
        this.poiState = poiState;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getPoiRange() {
        return poiRange;
    }

    public void setPoiRange(float poiRange) {
        this.poiRange = poiRange;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public long getClickCount() {
        return clickCount;
    }

    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }

    public String getSsLevel() {
        return ssLevel;
    }

    public void setSsLevel(String ssLevel) {
        this.ssLevel = ssLevel;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public BigDecimal getAppPrice() {
        return appPrice;
    }

    public void setAppPrice(BigDecimal appPrice) {
        this.appPrice = appPrice;
    }

    public long getPoiCount() {
        return poiCount;
    }

    public void setPoiCount(long poiCount) {
        this.poiCount = poiCount;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public void setVrUrl(String vrUrl) {
        this.vrUrl = vrUrl;
    }

    public String getSmallTitle() {
        return smallTitle;
    }

    public void setSmallTitle(String smallTitle) {
        this.smallTitle = smallTitle;
    }

    /**
     * Returns the same CREATOR instance as the static field.
     */
    public static Creator<Poi> getCREATOR() {
        return CREATOR;
    }

    @Override
    public String toString() {
        // Returns poiName as it is, so a Poi with no name set gives null here.
        return poiName;
    }

}
