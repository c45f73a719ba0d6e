/*
 * Carries the master configuration values as plain int fields with getters and setters, and can be
 * written with Java serialization. Unset fields stay 0, so a 0 can't be told apart from a value
 * never filled in.
 */
package id.co.fenrelio.strim.model.apps;

import java.io.Serializable;

public class MasterConfig implements Serializable {
    /**
     * Fixed at 1, so adding or removing fields keeps older serialized copies readable; fields
     * missing from the stream then load as 0.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * multiBranch, like the other flags here, is an int; nothing in this class limits it to 0 or
     * 1.
     */
    private int multiBranch;
    private int geo_max;
    private int enable_geo;
    private int archive_max;
    private int picture_max;
    private int update_poi;
    private int send_period;
    private int update_poi_latlon;

    public int getMultiBranch() {
        return multiBranch;
    }

    public void setMultiBranch(int multiBranch) {
        this.multiBranch = multiBranch;
    }

    /**
     * tracking_period is declared below its accessors but is an ordinary instance field,
     * serialized like the others.
     */
    public int getTracking_period() {
        return tracking_period;
    }

    public void setTracking_period(int tracking_period) {
        this.tracking_period = tracking_period;
    }

    private int tracking_period;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGeo_max() {
        return geo_max;
    }

    public void setGeo_max(int geo_max) {
        this.geo_max = geo_max;
    }

    public int getEnable_geo() {

        return enable_geo;
    }

    public void setEnable_geo(int enable_geo) {
        this.enable_geo = enable_geo;
    }

    public int getArchive_max() {
        return archive_max;
    }

    public void setArchive_max(int archive_max) {
        this.archive_max = archive_max;
    }

    public int getPicture_max() {
        return picture_max;
    }

    public void setPicture_max(int picture_max) {
        this.picture_max = picture_max;
    }

    public int getUpdate_poi() {
        return update_poi;
    }

    public void setUpdate_poi(int update_poi) {
        this.update_poi = update_poi;
    }

    public int getSend_period() {
        return send_period;
    }

    public void setSend_period(int send_period) {
        this.send_period = send_period;
    }

    public int getUpdate_poi_latlon() {
        return update_poi_latlon;
    }

    public void setUpdate_poi_latlon(int update_poi_latlon) {
        this.update_poi_latlon = update_poi_latlon;
    }

}
