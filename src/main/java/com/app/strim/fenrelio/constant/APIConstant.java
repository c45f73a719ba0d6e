/*
 * Central list of server addresses and endpoint paths. A request URL joins a base URL ending in a
 * slash with one of the relative rest/ paths, after any braced segments are replaced with real
 * values. The nested Error class holds numeric codes kept apart from the paths.
 */
package com.app.strim.fenrelio.constant;

/**
 * All API (Endpoint) need to be saved here
 * just edit BASE URL to switch staging or production
 */


public class APIConstant {

	/**
	 * Static but not final, so this can be reassigned at runtime. Because it is not a compile-time
	 * constant, its current value is read on each use rather than copied into callers.
	 */
	public static String BASE_STAGING_URL =  "http://mobile-host.example:9090/api-ws/";
    /**
     * Holds the same string as BASE_STAGING_URL and is likewise static but not final.
     */
    public static String BASE_PRODUCTION_URL = "http://mobile-host.example:9090/api-ws/";

    /** Root URLs */
	public static final String HOST  = "http://mobile-host.example:9090";
	/**
	 * HOST_2 uses https with the default port, while HOST and HOST_V1 use http with explicit
	 * ports.
	 */
	public static final String HOST_2  = "https://app-host.example";
	public static final String HOST_V1  = "http://mobile-host.example:8888";
	
	/**
	 * Concatenations of final String constants are themselves compile-time constants, so callers
	 * hold copies and must be recompiled when a host changes.
	 */
	public static final String POI_URI  = HOST_2 + "/poi/";
	public static final String PICTURE_URI  = HOST_2 + "/picture/";
	public static final String IMAGE_URI  = HOST_2 + "/survey/";
	/**
	 * REPORT_URI is built on HOST, not on HOST_2 like the three roots above it.
	 */
	public static final String REPORT_URI  = HOST + "/report/";
    
    /**
     * Endpoint paths have no leading slash, so LOGIN appended to a base ending in /api-ws/ yields
     * a path ending in /api-ws/rest/login_new.
     */
    public static final String LOGIN = "rest/login_new";
    public static final String PARAM_TICKET = "rest/param_eticket";
    public static final String PARAM = "rest/param";
    public static final String UPLOAD = "rest/upload";
    /**
     * Braced segments must be replaced before the request; with userId 7 and lang en this becomes
     * rest/task_by_list/7/en.
     */
    public static final String TASKBYLIST = "rest/task_by_list/{userId}/{lang}";
    public static final String TASK = "rest/task";
    public static final String TASK_BY_DATE = "rest/task_by_date";
    public static final String TASK_CASHIN = "rest/task_cashin";
    public static final String TASK_DEPOSIT = "rest/task_cashin_deposit";
    public static final String TASK_CASHOUT = "rest/task_cashout";
    public static final String SUBMIT_VISIT = "rest/submit_visit/{userId}/{lang}";
    public static final String SUBMIT_VISIT_WTIH_FILE = "rest/submit_visit_file/{userId}/{lang}";
    public static final String SUBMIT_VISIT_WTIH_FILE_NEW = "rest/submit_visit_file_new/{userId}/{lang}";
    public static final String SUBMIT_VISIT_CASHIN = "rest/submit_visit_cashin/{userId}/{lang}";
    public static final String SUBMIT_VISIT_CASHOUT = "rest/submit_visit_cashout/{userId}/{lang}";
    /**
     * Three placeholders, in the order transId, userId and lang. Position matters, because once
     * filled the path carries values without their names.
     */
    public static final String SUBMIT_CANCEL_OPD = "rest/cancel_opd/{transId}/{userId}/{lang}";
    public static final String GET_PRODUCT = "rest/getproduct";
    public static final String SUBMIT_NEW_TICKET = "rest/ticket_new/{userId}/{lang}";
    public static final String LOOKUP = "rest/lookup";
    public static final String PRODUCT_ACCEPT = "rest/product_accept";
    public static final String PRODUCT_STOCK = "rest/product_stock";
    /**
     * The status segment sits between userId and lang, so userId 7, status 1 and lang en fill it
     * as rest/strimservice/7/1/en.
     */
    public static final String STRIM_MAIN_SERVICE = "rest/strimservice/{userId}/{status}/{lang}";
    public static final String MAIN_SERVICE = "rest/mainservice/{userId}/{lang}";
    public static final String TASK_BCA = "rest/task_bca";
    public static final String SUBMIT_SPD_LEMBUR = "rest/submit_spd_lembur_opd/{userId}/{lang}";
    /**
     * Four placeholders: transId, userId, taskType, then lang.
     */
    public static final String SUBMIT_CANCEL_TASKOVERTIME = "rest/cancel_taskovertime/{transId}/{userId}/{taskType}/{lang}";
    public static final String REGISTER = "rest/register";
    
    public static final String UPLOAD_SIGN = "rest/upload_sign";
    public static final String UPLOAD_SIGN_RESEND = "rest/upload_sign_resign";
    public static final String UPLOAD_PEMBAYARAN = "rest/upload_pembayaran";
    public static final String POI_TICKET = "rest/poi_ticket";
    public static final String TASK_MOVER = "rest/ticket_mover";
    /**
     * The archive variant takes userId, status and lang, while TASK_MOVER above and
     * TASK_MOVER_DETAIL below take none.
     */
    public static final String TASK_MOVER_ARCHIVE = "rest/ticket_mover_archive/{userId}/{status}/{lang}";
    public static final String TASK_MOVER_DETAIL = "rest/ticket_mover_detail";
    public static final String NEWS = "rest/news";
    public static final String SUBMIT_MOVER_TICKET = "rest/submit_mover_ticket/{userId}/{lang}";
    public static final String SUBMIT_INBOX = "rest/submitInbox";
    public static final String FORGOT_PASSWORD = "rest/forgot";
    public static final String CHANGE_PASSWORD = "rest/change_password";
    public static final String DELETE = "rest/delete";
    public static final String SAVE_MOVER_TICKET = "rest/save_ticket_mover/{userId}/{lang}";
    public static final String SAVE_TRACK = "rest/saveTrack";
    public static final String UPLOAD_DOCUMENT = "rest/upload_document";
    
    /** Start Human Resource Department API */
    public static final String REQUEST_VERIFY_CODE = "rest/verify_code_req";
    public static final String VALIDASI_VERIFY_CODE = "rest/validation_verify_code";
    public static final String SIMULATOR = "rest/simulator";
    /**
     * Only userId is substituted here; no lang segment follows, unlike most submit paths above.
     */
    public static final String DAFTAR = "rest/save_pendaftaran/{userId}";
    public static final String GET_PARAM = "rest/getparam";
    public static final String GET_EXPERT = "rest/getexpert";
    public static final String GET_IDENTITAS_PROFILE = "rest/getprofile";
    public static final String CHANGE_TIME = "rest/changetime";
    public static final String GET_JADWAL_KERJA = "rest/jadwal_kerja";
    public static final String GET_ABSENSI_LIST = "rest/getabsensi";
    public static final String GET_CALENDAR_LIST = "rest/getcalendar";
    public static final String GET_TASK_LEMBUR_LIST = "rest/gettasklembur";
    public static final String GET_TASK_LEMBUR_BY_TYPE = "rest/gettasklembur_type";
    public static final String GET_IZIN_CUTI_LIST = "rest/getizincuti";
    public static final String GET_SLIP_GAJI = "rest/getslip";
    public static final String SUBMIT_ABSENSI = "rest/submit_absensi";
    public static final String SUBMIT_ABSENSI_PENDING = "rest/submit_absensi_pending";
    public static final String SUBMIT_LEAVE = "rest/submit_leave";
    public static final String SUBMIT_LEAVE_PENDING = "rest/submit_leave_pending_new";
    public static final String SUBMIT_REIMBURSE = "rest/submit_reimburse";
    public static final String GET_REIMBURSE = "rest/getreimburse";
    public static final String GET_JOB_APPLY = "rest/getjobapply";
    public static final String DELETE_VISIT = "rest/delete_visit/{userId}/{lang}";
    public static final String GET_PRODUCT_REQUEST = "rest/product_request";
    public static final String GET_PRODUCT_TRANSFER = "rest/product_transfer";
    public static final String GET_PRODUCT_RETURN = "rest/product_return";
    public static final String DELETE_PRODUCT_ACCEPT = "rest/delete_product_transfer";
    public static final String SAVE_ABSENSI = "rest/save_absensi/{userId}";
    public static final String SUBMIT_EXPERIENCE = "rest/save_experience/{userId}";
    public static final String GET_EXPERIENCE = "rest/getexperience";
    public static final String SUBMIT_EDUCATION = "rest/save_education/{userId}";
    public static final String GET_EDUCATION = "rest/geteducation";
    public static final String SUBMIT_FAMILY = "rest/save_family/{userId}";
    public static final String GET_FAMILY = "rest/getfamily";
    public static final String SUBMIT_TRAINING = "rest/save_training/{userId}";
    public static final String GET_TRAINING = "rest/gettraining";
    public static final String GET_JOB = "rest/getjob";
    /**
     * The second placeholder, domisiliFlag, is filled like any other segment after userId.
     */
    public static final String SAVE_ADDRESS = "rest/save_address/{userId}/{domisiliFlag}";
    public static final String SUBMIT_EXPERT = "rest/save_expert/{userId}";
    public static final String SUBMIT_JOB = "rest/apply/{userId}";
    /**
     * Three segments to fill, with image as a path segment of its own after lang.
     */
    public static final String SUBMIT_INVENTORY = "rest/inventory/{userId}/{lang}/{image}";
    /**
     * Of the three inventory submit paths, only this one carries userId and lang in the path.
     */
    public static final String SEND_INVENTORY_MULTIPLE = "rest/submit_inventori_multiple/{userId}/{lang}";
    public static final String SEND_INVENTORY = "rest/submit_inventori";
    public static final String SEND_INVENTORY_LIST = "rest/submit_inventori_list";
    public static final String OUTGOING_LIST = "rest/outgoing_list";
    public static final String SUBMIT_PRODUCT_ENTRY = "rest/productEntry";
    public static final String REPORT_REKAP = "rest/report_rekap";
    public static final String GET_DOCUMENT = "rest/getdocument";
    public static final String SUBMIT_DOCUMENT = "rest/save_document";
    public static final String SUBMIT_IDENTITAS_DOCUMENT = "rest/document";
    public static final String SUBMIT_IDENTITAS_PROFILE = "rest/save_identitas";
    public static final String REPORT_CASHOUT = "rest/report_cashout";
    public static final String GET_REPORT = "rest/ereport";
    public static final String REGENERATE_EREPORT = "rest/generate_ereport";

    /**
     * Numeric codes kept apart from the paths; they are plain int constants, and nothing here maps
     * or handles them.
     */
    public static class Error
    {
    	
    	  /**
    	   * Compile-time int constants, copied into any class that reads them.
    	   */
    	  public static final int INVALID_SESSION = 2006;
    	  public static final int INVALID_TRX_TOKEN = 4013;
    	
    }
    
}
