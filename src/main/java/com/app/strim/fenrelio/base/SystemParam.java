/*
 * Shared constants for the app: configuration key names, status and action strings, user-facing
 * messages, date formatters and storage folder paths. Code implements or references the interface
 * to reach them. Nothing here holds logic, and the formatter objects are the only state.
 */
package com.app.strim.fenrelio.base;

import android.os.Environment;

import java.text.SimpleDateFormat;

public interface SystemParam {
    
	/**
	 * Values are configuration key names. Code that matches them depends on the exact text, so
	 * keep each string as written, even where it differs from its constant name.
	 */
	public static final String CONFIG_TRACKING_PERIOD  = "trackingPeriod";
	public static final String CONFIG_PENDING_SEND_PERIOD  = "sendingPeriod";
	public static final String CONFIG_PICTURES_PERIOD  = "picturesPeriod";
	public static final String CONFIG_UPDATE_POI  = "updatePoi";
	public static final String CONFIG_MULTI_BRANCH  = "multiBranch";
	public static final String CONFIG_ENABLE_GEOFENCING  = "enableGeoFancing";
	public static final String CONFIG_LANGUAGE  = "enableLanguage";
	public static final String CONFIG_OFFICE_ID  = "officeId";
	public static final String CONFIG_MAX_RANGE  = "maxRange";
	public static final String CONFIG_ARCHIVE_PERIOD  = "archivePeriod";
	public static final String CONFIG_MAX_GEOFENCE  = "maxGeofence";
	public static final String CONFIG_DELTA_LATEST_POSITION  = "deltaLatestPosition";
	
	public static final String OPEN = "OPEN";
	public static final String CLOSE = "CLOSE";
	
	/**
	 * Here each value equals its constant's name, so the key text and the identifier read the
	 * same.
	 */
	public static final String EMAIL_USER_NAME = "EMAIL_USER_NAME";
	public static final String EMAIL_USER_PASSWORD = "EMAIL_USER_PASSWORD";
	public static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
	public static final String EMAIL_FLAG_SENDER = "EMAIL_FLAG_SENDER";
	public static final String AUTO_SEND_EMAIL = "AUTO_SEND_EMAIL";
	
	public static final String AGENT_ID  = "AGENT_ID";
    public static final String AGENT_NAME  = "AGENT_NAME";
    
    public static final String FAILED = "FAILED";
    public static final String SUCCESS = "SUCCESS";
    public static final String CANCEL = "CANCEL";
    public static final String OK = "OK";
	
	public static final String ACTION_UPLOAD = "ACTION_UPLOAD";
	public static final String ACTION_CHECK_TICKET = "ACTION_CHECK_TICKET";
	public static final String CHECK_TICKET  = "CHECK_TICKET";
	public static final String SEND_TRX_SPAREPART = "SEND_TRX_SPAREPART";
	public static final String RELOAD_TRX_SPAREPART = "RELOAD_TRX_SPAREPART";
	public static final String REFRESH_SPAREPART  = "REFRESH_SPAREPART";
	public static final String RELOAD_SPAREPART  = "RELOAD_SPAREPART";
	public static final String ACTION_GET_TICKET  = "ACTION_GET_TICKET";
	public static final String REFRESH_TICKET  = "REFRESH_TICKET";
	public static final String RELOAD_TICKET  = "RELOAD_TICKET";
	public static final String METHOD_SEND_EMAIL  = "METHOD_SEND_EMAIL";
	public static final String ACTION_GET_SPAREPART  = "ACTION_GET_SPAREPART";
	public static final String ACTION_SEND_SPAREPART  = "ACTION_SEND_SPAREPART";
	public static final String ACTION_GET_TICKET_DETAIL  = "ACTION_GET_TICKET_DETAIL";
	public static final String CREATE_TICKET_KEBERSIHAN  = "CREATE_TICKET_KEBERSIHAN";
	/**
	 * Unlike the entries around it, the value drops the METHOD_ prefix and is just SPAREPART.
	 */
	public static final String METHOD_SPAREPART  = "SPAREPART";
	public static final String METHOD_TICKET  = "TICKET";
	public static final String ACTION_SEND_EMAIL  = "ACTION_SEND_EMAIL";
	
    /**
     * The first two values are flag strings; only the three after them are display text.
     */
    public static final String FLAG_PROGRESS = "FLAG_PROGRESS";
    public static final String STOP_PROGRESS = "STOP_PROGRESS";
    public static final String LOADING_PROGRESS = "Loading. Please wait...";
    public static final String PLEASE_WAIT = "Please Wait...";
    public static final String PROGRESS_MSG_POI = "Download Data Poi. Please wait..";
    
    public static final String FEEDBACK_SUBMITTED = "Your message has been sent to Smutplus!";
    /**
     * This is only message text; nothing in this interface checks the limit of five.
     */
    public static final String FEEDBACK_MAX = "5 Maximum feedback per day, sorry.";
    public static final String FEEDBACK_EMPTY = "Please fill in your message!";
    public static final String WARNING = "Warning";
    public static final String INFO = "Information";
    public static final String QUESTION = "Question";
    
    /**
     * Interface fields are implicitly static and final, so these references can't be reassigned.
     * Each formatter is still one object shared by every caller.
     */
    public static SimpleDateFormat longFormat = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy");
    public static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat( "yyyy-MM-dd" );
    public static SimpleDateFormat shortdate = new SimpleDateFormat( "yyyyMMdd" );
    /**
     * Six digits with no separators, so 14:30:05 formats as 143005.
     */
    public static SimpleDateFormat shortime = new SimpleDateFormat( "HHmmss" );
    /**
     * Fourteen digits, year through second, with no spaces or colons, so the result can go into
     * file names; yyyyMMddmm below stops at minutes with twelve digits.
     */
    public static SimpleDateFormat filetime = new SimpleDateFormat("yyyyMMddHHmmss");
    public static SimpleDateFormat yyyyMMddmm = new SimpleDateFormat("yyyyMMddHHmm");
    public static SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm");
    
	/**
	 * These are not compile-time constants: the external storage path is read when the interface
	 * is initialized and kept from then on.
	 */
	public static final String FILE_LOCATION_DEFAULT = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Both app folders end with a slash so a file name can be appended directly; the images folder
	 * sits inside the smutplus folder.
	 */
	public static final String FILE_LOCATION_SMUTPLUS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smutplus/";
	public static final String FILE_LOCATION_SMUTPLUS_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smutplus/images/";
	
}
