/*
 * Holds app-wide settings for tracking, geofencing, retrying unsent data, language, archive and
 * picture periods and POI updates in one lazily created shared instance. getInstance without
 * arguments creates it with built-in defaults on first use. The overloads with arguments either
 * create it from the given values or, if it already exists, overwrite some of its fields in place
 * and return the same object. Every caller sees the last values written, and whichever overload
 * runs first decides which constructor fills fields that are not passed.
 */
package id.co.fenrelio.strim.data.apps;

public class ActiveConfiguration {

    /**
     * Single shared instance; null until the first getInstance call of any overload.
     */
    private static ActiveConfiguration config;

    private int trackingInterval;
    private int geofencingValidRange;
    private int maxGeolocationValidTime;
    private boolean enableGeofencing;
    private int periodRetrySendingUnsentData;
    private String language;
    private int archivePeriod;
    private int picturesPeriod;
    private int updatePoi;

    /**
     * Baseline values for a first getInstance() call with no arguments; archivePeriod,
     * picturesPeriod and updatePoi all start at 1 here.
     */
    private ActiveConfiguration(){
        //default config
        trackingInterval = 60;
        geofencingValidRange = 1000;
        maxGeolocationValidTime = 5;
        enableGeofencing = false;
        periodRetrySendingUnsentData = 120;
        language = "IND";
        archivePeriod = 1;
        picturesPeriod = 1;
        updatePoi = 1;
    }

    /**
     * Leaves updatePoi at the int default 0, unlike the no-argument constructor's 1, so a config
     * first built through the eight-value getInstance reports getUpdatePoi() == 0 until
     * setUpdatePoi is called. The parameter order puts maxGeolocationValidTime before
     * geofencingValidRange.
     */
    private ActiveConfiguration(int trackingInterval, int maxGeolocationValidTime, int geofencingValidRange, boolean enableGeofencing, int periodRetrySendingUnsentData, String language, int archivePeriod, int picturesPeriod) {
        this.trackingInterval = trackingInterval;
        this.maxGeolocationValidTime = maxGeolocationValidTime;
        this.geofencingValidRange = geofencingValidRange;
        this.enableGeofencing = enableGeofencing;
        this.periodRetrySendingUnsentData = periodRetrySendingUnsentData;
        this.language = language;
        this.archivePeriod = archivePeriod;
        this.picturesPeriod = picturesPeriod;
    }

    private ActiveConfiguration(int trackingInterval, int maxGeolocationValidTime, int geofencingValidRange, boolean enableGeofencing, int periodRetrySendingUnsentData, String language, int archivePeriod, int picturesPeriod, int updatePoi) {
        this.trackingInterval = trackingInterval;
        this.maxGeolocationValidTime = maxGeolocationValidTime;
        this.geofencingValidRange = geofencingValidRange;
        this.enableGeofencing = enableGeofencing;
        this.periodRetrySendingUnsentData = periodRetrySendingUnsentData;
        this.language = language;
        this.archivePeriod = archivePeriod;
        this.picturesPeriod = picturesPeriod;
        this.updatePoi = updatePoi;
    }

    /**
     * Returns the existing instance untouched if any overload already created it, so values from
     * earlier calls survive; the defaults are built only when no instance exists yet.
     */
    public static ActiveConfiguration getInstance(){
        if(config == null){
            config = new ActiveConfiguration();
        }

        return config;
    }

    /**
     * On an existing instance only the six settings from trackingInterval through language are
     * reassigned. archivePeriod and picturesPeriod take effect only when this call creates the
     * instance; otherwise they must be changed through setArchivePeriod or setPicturesPeriod.
     */
    public static ActiveConfiguration getInstance(int trackingInterval, int maxGeolocationValidTime, int geofencingValidRange, boolean enableGeofencing, int periodRetrySendingUnsentData, String language, int archivePeriod, int picturesPeriod){
        if (config == null){
            config = new ActiveConfiguration(trackingInterval, maxGeolocationValidTime, geofencingValidRange, enableGeofencing, periodRetrySendingUnsentData, language, archivePeriod, picturesPeriod);
        } else {
            // These setters change the shared object, so references obtained earlier see the new
            // values too.
            config.setTrackingInterval(trackingInterval);
            config.setMaxGeolocationValidTime(maxGeolocationValidTime);
            config.setGeofencingValidRange(geofencingValidRange);
            config.setEnableGeofencing(enableGeofencing);
            config.setPeriodRetrySendingUnsentData(periodRetrySendingUnsentData);
            config.setLanguage(language);
        }

        return config;
    }

    /**
     * Works like the eight-value overload but also reassigns updatePoi on an existing instance;
     * archivePeriod and picturesPeriod still take effect only when this call creates the instance.
     */
    public static ActiveConfiguration getInstance(int trackingInterval, int maxGeolocationValidTime, int geofencingValidRange, boolean enableGeofencing, int periodRetrySendingUnsentData, String language, int archivePeriod, int picturesPeriod, int updatePoi) {
        if (config == null){
            config = new ActiveConfiguration(trackingInterval, maxGeolocationValidTime, geofencingValidRange, enableGeofencing, periodRetrySendingUnsentData, language, archivePeriod, picturesPeriod, updatePoi);
        } else {
            config.setTrackingInterval(trackingInterval);
            config.setMaxGeolocationValidTime(maxGeolocationValidTime);
            config.setGeofencingValidRange(geofencingValidRange);
            config.setEnableGeofencing(enableGeofencing);
            config.setPeriodRetrySendingUnsentData(periodRetrySendingUnsentData);
            config.setLanguage(language);
            config.setUpdatePoi(updatePoi);
        }

        return config;
    }

    public int getTrackingInterval() {
        return trackingInterval;
    }

    public void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    public int getMaxGeolocationValidTime() {
        return maxGeolocationValidTime;
    }

    public void setMaxGeolocationValidTime(int maxGeolocationValidTime) {
        this.maxGeolocationValidTime = maxGeolocationValidTime;
    }

    public int getGeofencingValidRange() {
        return geofencingValidRange;
    }

    public void setGeofencingValidRange(int geofencingValidRange) {
        this.geofencingValidRange = geofencingValidRange;
    }

    public boolean isEnableGeofencing() {
        return enableGeofencing;
    }

    public void setEnableGeofencing(boolean enableGeofencing) {
        this.enableGeofencing = enableGeofencing;
    }

    public int getPeriodRetrySendingUnsentData() {
        return periodRetrySendingUnsentData;
    }

    public void setPeriodRetrySendingUnsentData(int periodRetrySendingUnsentData) {
        this.periodRetrySendingUnsentData = periodRetrySendingUnsentData;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getArchivePeriod() {
        return archivePeriod;
    }

    public void setArchivePeriod(int archivePeriod) {
        this.archivePeriod = archivePeriod;
    }

    public int getPicturesPeriod() {
        return picturesPeriod;
    }

    public void setPicturesPeriod(int picturesPeriod) {
        this.picturesPeriod = picturesPeriod;
    }

    public int getUpdatePoi() {
        return updatePoi;
    }

    public void setUpdatePoi(int updatePoi) {
        this.updatePoi = updatePoi;
    }
}
