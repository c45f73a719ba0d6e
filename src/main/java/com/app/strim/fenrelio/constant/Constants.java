/*
 * Holds the app's shared string keys, status codes, date patterns, ready-built SimpleDateFormat
 * instances and a few flags as static fields of one class with no methods, and other code reads
 * them directly. Apart from literals, class initialisation builds the date-format instances, the
 * storage folder path, the boxed activity ids and the server URLs, once, when the class first
 * loads. Many values repeat under different names, so equals() cannot tell such fields apart.
 * Final fields holding literals are compile-time constants that javac copies into the classes that
 * use them, so changing one means rebuilding those classes, while non-final fields are read at run
 * time.
 */
package com.app.strim.fenrelio.constant;

import android.os.Environment;

import java.text.SimpleDateFormat;

public class Constants {

    /**
     * For three of these five the value differs from the end of the field name
     * (APP_TYPE_MOBILE_SURVEY holds SURVEYOR, for example), so compare against the field rather
     * than a string built from its name.
     */
    public static final String APP_TYPE_CIT = "CIT";
    public static final String APP_TYPE_COLLECTION = "COLLECTION";
    public static final String APP_TYPE_MOBILE_INSTALLER = "INSTALLER";
    public static final String APP_TYPE_MOBILE_SURVEY = "SURVEYOR";
    public static final String APP_TYPE_MOBILE_WAREHOUSE = "WAREHOUSE";

    public static final String REQUEST = "REQUEST";
    public static final String OPEN = "OPEN";
    public static final String CANCEL = "CANCEL";
    public static final String CLOSE = "CLOSE";
    public static final String RECALL = "RECALL";
    public static final String INCOMING = "INCOMING";
    public static final String INCOMING_TASK = "INCOMING_TASK";
    public static final String OUTGOING = "OUTGOING";
    public static final String ONHAND = "ONHAND";
    public static final String ARCHIVE = "ARCHIVE";
    /**
     * The value contains a space, TRADE IN, not an underscore like the field name.
     */
    public static final String TRADE_IN = "TRADE IN";
    public static final String ACTIVITY_NEWS = "NEWS";
    public static final String UNCOMPLETED = "UNCOMPLETED";
    public static final String RETURN = "RETURN";
    /**
     * Unlike its neighbours this field is not final, so it is not a compile-time constant: it
     * cannot serve as a switch case label, and an assignment anywhere changes it for every reader.
     */
    public static String TRAINING = "TRAINING";
    public static final String AGENT = "AGENT";
    public static final String INPROGRES = "INPROGRES";
    public static final String REJECTED = "REJECTED";
    public static final String CANCELLED = "CANCELLED";
    public static final String COMPLETED = "COMPLETED";
    public static final String PENARIKAN = "PENARIKAN";
    /**
     * The value is INSTALLATION, although the field name is INSTALASI; the boxed
     * ACTIVITY_INSTALASI id and ACTION_JOB_INSTALASI key further down are separate values.
     */
    public static final String INSTALASI = "INSTALLATION";

    /**
     * STATUS_CLOSE, STATUS_NEW and STATUS_COMPLETED hold the same strings as CLOSE, NEW and
     * COMPLETED above and JOB_STATUS_CLOSE and JOB_STATUS_NEW below, so any of them matches the
     * same stored status; STATUS_COLLECT holds COLLECTED, with a trailing D.
     */
    public static final String STATUS_CLOSE = "CLOSE";
    public static final String STATUS_NEW = "NEW";
    public static final String STATUS_PROCESS = "PROCESS";
    public static final String STATUS_WAITING = "WAITING";
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_COLLECT = "COLLECTED";
    public static final String STATUS_APPROVED = "APPROVED";

    /**
     * The cash-out set, the route set, YES, NO and ENABLED_GEOFENCE share the single letters C, Y
     * and N, so a Y saved through one set equals the matching value of every other set.
     */
    public static final String CASHOUT_STATUS_COMPLETED = "C";
    public static final String CASHOUT_STATUS_VISIT = "Y";
    public static final String CASHOUT_STATUS_NEW = "N";

    public static final String STATUS_ROUTE_COMPLETED = "C";
    public static final String STATUS_ROUTE_VISIT = "Y";
    public static final String STATUS_ROUTE_NEW = "N";

    /**
     * PRODUCT_STATUS_RUSAK and PRODUCT_STATUS_BAIK equal RUSAK and BAIK declared further down, and
     * PRODUCT_STATUS_INCOMING equals INCOMING above.
     */
    public static final String PRODUCT_STATUS_UNCHECK = "UNCHECK";
    public static final String PRODUCT_STATUS_RUSAK = "RUSAK";
    public static final String PRODUCT_STATUS_BAIK = "BAIK";
    public static final String PRODUCT_STATUS_INCOMING = "INCOMING";

    public static final String NEW = "NEW";
    public static final String WARNING = "Warning";

    public static final String YES = "Y";
    public static final String NO = "N";

    /**
     * These uppercase words do not equal the lowercase two-letter SETTING_LANGUAGE_ values or the
     * three-letter LANGUANGE_IND, so a value stored in one form will not match a comparison in
     * another.
     */
    public static final String ENGLISH = "ENGLISH";
    public static final String INDONESIA = "INDONESIA";

    /**
     * Labels mix case and spacing, and equals() is case-sensitive: FIELD_TICKET_ID holds Ticket No
     * and FIELD_TICKET_NO holds TICKET NO, which stay distinct under equals() but collide under
     * equalsIgnoreCase().
     */
    public static final String FIELD_ACTIVITY = "Activity";
    public static final String FIELD_ADDRESS = "ADDRESS";
    public static final String FIELD_CUSTOMER_NAME = "Customer Name";
    public static final String FIELD_FAKTUR_NO = "Faktur No";
    public static final String FIELD_LOCATION_NAME = "LOCATION NAME";
    public static final String FIELD_NAME = "Product Name";
    public static final String FIELD_PART_NO = "Part No";
    public static final String FIELD_POI_NAME = "Poi Name";
    public static final String FIELD_PROBLEM = "Problem";
    public static final String FIELD_PRODUCT_ID = "Product Id";
    public static final String FIELD_SERIAL_NO = "Serial No";
    public static final String FIELD_TICKET_ID = "Ticket No";
    public static final String FIELD_TICKET_NO = "TICKET NO";
    public static final String FIELD_TRANS_NO = "Trans No";
    public static final String FIELD_WSID = "WSID";

    /**
     * Pattern strings for SimpleDateFormat: MM is month and mm is minute, HH counts hours 0 to 23
     * and hh counts 1 to 12, so the letter case in these field names is no guide to the pattern
     * they hold.
     */
    public static final String yyyyMMdd = "yyyy-MM-dd";
    public static final String yyyyMMdd2 = "yyyy/MM/dd";
    /**
     * This pattern is the same as LONG_DATE_SECOND_FORMAT.
     */
    public static final String ddMMyyyyHHmmss = "dd/MM/yyyy HH:mm:ss";
    /**
     * yyyyMMddhhmmss2 and LONG_DATE_SECOND_FORMAT3 hold the same pattern; year-first, fixed-width
     * output like this sorts chronologically when compared as plain strings.
     */
    public static final String yyyyMMddhhmmss2 = "yyyy-MM-dd HH:mm:ss";
    public static final String LONG_DATE_SECOND_FORMAT3 = "yyyy-MM-dd HH:mm:ss";
    /**
     * No separators: 4+2+2+2+2+2 gives exactly 14 digits, the same shape sdf_filetime produces.
     */
    public static final String yyyymmddhhmmss = "yyyyMMddHHmmss";
    public static final String SHORT_DATE_FORMAT = "dd/MM/yyyy";
    public static final String SHORT_DATE_FORMAT_2 = "dd-MM-yyyy";
    public static final String SHORT_TIME_FORMAT = "HH:mm";
    public static final String LONG_DATE_FORMAT = "dd/MM/yyyy HH:mm";
    public static final String LONG_DATE_SECOND_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String LONG_DATE_SECOND_FORMAT2 = "dd-MM-yyyy HH:mm:ss";
    /**
     * SHORT_MONTH_FORMAT and SHORT_MONTH_CALENDAR_FORMAT share one pattern; MMM yields the
     * locale's short month name, so the text depends on the locale in use.
     */
    public static final String SHORT_MONTH_FORMAT = "MMM yyyy";
    public static final String SHORT_MONTH_CALENDAR_FORMAT = "MMM yyyy";
    /**
     * Five or more E or M letters select the full day and month names, SSS adds milliseconds and Z
     * adds an RFC 822 offset such as +0700, so the output length varies with the names and the
     * locale.
     */
    public static final String DAY_LONG_DATE_FORMAT = "EEEEE dd MMMMM yyyy HH:mm:ss.SSSZ";
    public static final String MMYYYY = "MM/yyyy";

    /**
     * Fixed-width digits with no separators, 2+2+4+2+2+2+3 = 17 characters, so parsing depends on
     * every field having exactly its width.
     */
    public static final String DATAEXCHANGE_DATETIME_FORMAT = "ddMMyyyyHHmmssSSS";
    public static final String DATAEXCHANGE_DATE_FORMAT = "ddMMyyyy";
    /**
     * Eight digits, the same pattern that sdf_shortdate formats with.
     */
    public static final String fileyyyyMMdd = "yyyyMMdd";


    /**
     * Each instance is built once at class load with the default locale of that moment; later
     * locale changes do not reach them. DateFormat parsing is lenient by default, so an
     * out-of-range field such as month 13 rolls into January of the next year instead of failing.
     */
    public static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdf_shortdate = new SimpleDateFormat("yyyyMMdd");
    /**
     * Six digits; appending this output to the eight digits of sdf_shortdate for the same moment
     * gives the 14 digits that sdf_filetime produces.
     */
    public static SimpleDateFormat sdf_shortime = new SimpleDateFormat("HHmmss");
    public static SimpleDateFormat sdf_filetime = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Twelve digits, minute precision: the sdf_filetime pattern without the trailing seconds.
     */
    public static SimpleDateFormat sdf_yyyyMMddmm = new SimpleDateFormat("yyyyMMddHHmm");
    public static SimpleDateFormat sdf_HHmm = new SimpleDateFormat("HH:mm");
    /**
     * Same pattern as sdf_yyyyMMdd, so the two format any date identically.
     */
    public static SimpleDateFormat ddmm = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Mutable process-wide flags that default to true; any assignment changes them for every later
     * reader.
     */
    public static boolean compressedHttp = true;
    public static boolean enableLog = true;

    // salt added to values before hashing
    public static String addToHash = "YOUR_HASH_SALT";

    public static final int MAX_SIZE_FOTO = 2560;

    public static String APP_FONT_NAME = "karla_regular.ttf";

    public static String SETTING_STATUS_NOTIFIKASI = "SETTING_STATUS_NOTIFIKASI";
    public static String SETTING_STATUS_FIND_JOB = "SETTING_STATUS_FIND_JOB";
    /**
     * Lowercase two-letter values, unlike ENGLISH, INDONESIA and LANGUANGE_IND, so they never
     * equal those fields.
     */
    public static String SETTING_LANGUAGE = "lang";
    public static String SETTING_LANGUAGE_INDONESIA = "in";
    public static String SETTING_LANGUAGE_ENGLISH = "en";

    /**
     * Job-type values are uppercase words; JOBTYPE_PERMANEN holds PERMANENT, with a T the field
     * name lacks.
     */
    public static String JOBTYPE_PERMANEN = "PERMANENT";
    public static String JOBTYPE_DAILY = "DAILY";
    public static String JOBTYPE_CONTRACT = "CONTRACT";

    public static String ADDMORE_CATEGORY_LANGUAGE = "ADDMORE_LANGUAGE";
    public static String ADDMORE_CATEGORY_SKILL = "ADDMORE_SKILL";
    public static String ADDMORE_CATEGORY_DOCUMENT = "ADDMORE_DOCUMENT";
    public static String ADDMORE_CATEGORY_BENEFIT = "ADDMORE_BENEFIT";
    public static String ADDMORE_CATEGORY_SCREENING = "ADDMORE_SCREENING";
    public static String ADDMORE_CATEGORY_PAYROLL = "ADDMORE_PAYROLL";
    public static String ADDMORE_CATEGORY_DRESS = "ADDMORE_DRESS";
    public static String ADDMORE_WORKING_HISTORY = "WORKING_HISTORY";
    public static String ADDMORE_INVITE = "ADDMORE_INVITE";

    public static String USER_NAME = "USER_NAME";
    public static String PHOTO_USER = "PHOTO_USER";



    // -------------------------------------------------------------------------------------------
    // SHARED PREFERENCE KEY
    public static String SECPREF_USER = "user";
    public static String SECPREF_PROFILE = "profile";
    public static String SECPREF_GCM_TOKEN = "gcmToken";
    public static String GCM_TYPE_MESSAGE = "typeMessage";
    public static String SENDER_ID = "YOUR_SENDER_ID";
    public static String API_KEY_EMPLOYEE = "YOUR_API_KEY_EMPLOYEE";
    public static String API_KEY_EMPLOYEER = "YOUR_API_KEY_EMPLOYEER";

    public static String USER_ID_ACTIVATION = "USER_ID_ACTIVATION";

    /**
     * BROADCAST_KEY_MESSAGE equals REQUEST_MESSAGE, and BROADCAST_KEY_FROM_NAME and
     * BROADCAST_KEY_SENT_DATE equal MSG_FROM and MSG_DATE, so either name addresses the same map
     * entry.
     */
    public static String BROADCAST_NEW_MESSAGE = "newMessagebroadcast";
    public static String BROADCAST_KEY_MESSAGE = "message";
    public static String BROADCAST_KEY_FROM_NAME = "fromName";
    public static String BROADCAST_KEY_FROM_ID = "fromId";
    public static String BROADCAST_KEY_MESSAGE_ID = "messageId";
    public static String BROADCAST_KEY_IMAGE_NAME = "imageName";
    public static String BROADCAST_KEY_SENT_DATE = "sentDate";

    /**
     * KEY further down holds the same string as KEY_FILTER_WORK_TIME, so both read and write one
     * entry.
     */
    public static String KEY_FILTER_WORK_TIME = "filter_work_time";
    public static String KEY_FILTER_WORK_SALARY = "filter_work_salary";
    public static String KEY_FILTER_WORK_TYPE = "filter_work_typey";
    public static String KEY_FILTER_WORK_CATEGORY = "filter_work_category";
    public static String KEY_FILTER_AREA = "filter_area";
    public static String KEY_FILTER_ADDRESS = "filter_address";
    public static String KEY_FILTER_DATE = "filter_date";

    public static String INCOMING_MESSAGE = "INCOMING_MESSAGE";
    public static String REFRESH_JOB_LIST = "joblist";
    public static String RELOAD_BADGE = "RELOAD_BADGE";
    public static String REFRESH_BARCODE = "REFRESH_BARCODE";

    /**
     * Most request values are lowercase; REQUEST_QRCODE, ACTION_DELETE and ACTION_CANCEL are
     * uppercase, and comparisons are case-sensitive.
     */
    public static String REQUEST_ACTION = "action";
    public static String REQUEST_MAPVIEW = "mapview";
    public static String REQUEST_APPLY = "apply";
    public static String REQUEST_PROGRESS = "progress";
    public static String REQUEST_EDIT = "edit";
    public static String REQUEST_DELETE = "delete";
    public static String REQUEST_ANSWER_INBOX = "answer_inbox";
    public static String REQUEST_QRCODE = "QRCODE";
    public static String REQUEST_FORWARD = "forward";
    public static String ACTION_DELETE = "ACTION_DELETE";
    public static String ACTION_CANCEL = "ACTION_CANCEL";

    public static String REQUEST_MESSAGE_INBOX = "message_inbox";
    public static String REQUEST_MESSAGE_LOKER = "message_loker";
    public static String REQUEST_MESSAGE = "message";
    public static String REQUEST_SAVE = "save";
    public static String REQUEST_SAVE_INBOX = "save_inbox";

    public static String REFRESH_NEED_ACTION = "need_action";
    public static String REFRESH_JOB_APPLIED = "job_applied";
    public static String REFRESH = "refresh";
    public static final String REFRESH_TRACK = "refresh_track";

    public static String DOWNLOAD_RECEIVER = "DOWLOAD_RECEIVER";
    public static String SMS_RECEIVER = "SMS_RECEIVER";
    public static String CLOSING_RECEIVER = "CLOSING_RECEIVER";

    public static String LOGIN_EMAIL = "LOGIN_EMAIL";
    public static String ALREADY_INSTALL = "ALREADY_INSTALL";

    public static String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static String LOGIN_CHECKBOX = "CHECKBOX";
    public static String IS_LOGIN = "IS_LOGIN";
    public static String LOGOUT = "LOGOUT";
    public static String ACTIVATION = "ACTIVATION";

    public static String RECREATE = "RECREATE";

    public static String IMAGE_DIRECTORY_NAME = "jojoba";
    public static String YOUTUBE_URL = "YOUTUBE_URL";

    /**
     * Evaluated once at class load: the File returned by Environment is turned into its path
     * string and /foss/ is appended, so the result ends with a slash and a file name can be
     * concatenated directly.
     */
    public static String folder = Environment.getExternalStorageDirectory() + "/foss/";
    public static String VISIBLE = "VISIBLE";

    public static String LANGUANGE_IND = "IND";
    public static String REGISTERED = "REGISTERED";
    public static String UNREGISTERED = "UNREGISTERED";
    public static String REGISTER_STATUS = "REGISTER_STATUS";
    public static String MODE_PESAWAT = "MODE_PESAWAT";
    public static String ABSENT_TYPE = "ABSENT_TYPE";

    public static final String LOCATION_UPDATE_ACTION = "LOCATION_UPDATE_ACTION";

    public static String ACTIVE_CODE = "activeCode";
    public static String USER_ID = "userId";
    public static String USER_OFFICE_ID = "officeId";
    public static String USER_PASSWORD_SHA = "passwordSha";
    public static String MEMBER_ID = "memberId";

    public static String PRODUCT_ID = "productId";
    public static String FAMILY_ID = "familyId";
    public static String INBOX_ID = "inboxId";
    public static String POI_ID = "poiId";
    /**
     * A compile-time constant: javac folds branches on it and copies the value into calling
     * classes, so changing it takes effect only once those classes are recompiled.
     */
    public static final boolean isSTRIM = true;

    public static String PROGRESS = "PROGRESS";
    public static String ISQUERY = "ISQUERY";
    public static String TICKET_ID = "ticketId";
    public static String ACTIVITY_ID = "ACTIVITY_ID";
    public static String HEADER_ID = "headerId";

    public static String APP_DOC_ID = "docId";
    public static String APP_EDUCATION_ID = "appEduId";
    public static String APP_EXPERIENCE_ID = "appExpId";

    public static String PROVINSI = "PROVINSI";
    public static String KOTA = "KOTA";
    public static String PROFILE = "PROFILE";
    public static String KECAMATAN = "KECAMATAN";
    public static String KELURAHAN = "KELURAHAN";
    public static String POSTGRES = "POSTGRES";
    public static String HOME = "HOME";
    public static String DOMISILI = "DOMISILI";
    public static String LATLONG = "LATLONG";
    public static String RESTART_SERVICE = "RestartService";
    public static final String RELOAD_DATA_SERVICE = "RELOAD_DATA_SERVICE";
    public static String SERVICE_PRODUCT_TRANFER = "SERVICE_PRODUCT_TRANFER";
    public static String SERVICE_LOAD_POI = "SERVICE_LOAD_POI";
    public static String SERVICE_LOAD_PRODUCT = "SERVICE_LOAD_PRODUCT";
    public static String SERVICE_SEND_VISIT = "SERVICE_SEND_VISIT";
    public static String SERVICE_LOAD_DATA = "SERVICE_LOAD_DATA";
    public static String SERVICE_LOAD_STOCK = "SERVICE_LOAD_STOCK";
    public static String SERVICE_SUBMIT_TRANSACTION = "SERVICE_SUBMIT_TRANSACTION";
    public static String SERVICE_CHANGE_TIME = "SERVICE_CHANGE_TIME";
    public static String SERVICE_PLANED_MODE = "SERVICE_PLANED_MODE";
    public static String REFRESH_SPINNER = "REFRESH_SPINNER";

    public static String INFO = "INFO";
    public static String PARAM = "PARAM";
    public static String LIST = "LIST";

    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";

    public static final String LAST_LATITUDE_PREFS = "LAST_LATITUDE_PREFS";
    public static final String LAST_LONGITUDE_PREFS = "LAST_LONGITUDE_PREFS";
    public static final String LAST_POSITION_TIME_PREFS = "LAST_POSITION_TIME_PREFS";

    public static String _ID = "id";
    public static String TAGIHAN_ID = "tagihan_id";
    public static String ROUTE_ID = "route_id";
    /**
     * DecimalFormat takes the grouping size from the last group, three digits here, and allows at
     * most two fraction digits without trailing zeros: in a locale with comma grouping and a dot
     * for decimals, 1234567.5 formats as 1,234,567.5 and 1234.567 rounds half-even to 1,234.57.
     */
    public static String DECIMAL_FORMAT = "##,###,###,###.##";
    public static String APPLID = "APPLID";
    public static String ENABLED_GEOFENCE = "Y";

    public static String JENJANG = "JENJANG";
    public static String JURUSAN = "JURUSAN";
    public static String DELETE_EXPERIENCE = "DELETE_EXPERIENCE";
    public static String DELETE_DOCUMENT = "DELETE_DOCUMENT";
    public static String DELETE_EDUCATION = "DELETE_EDUCATION";
    public static String DELETE_PELATIHAN = "DELETE_PELATIHAN";
    public static String DELETE_FAMILY = "DELETE_FAMILY";
    public static final String MODUL_NAME = "MODUL_NAME";
    /**
     * Module values are short uppercase words that differ from MODUL_NAME, which holds the key
     * string itself.
     */
    public static final String MODUL_INBOX = "INBOX";
    public static final String MODUL_LOKER = "LOKER";

    public static String TIPE_ACTION = "ACTION";
    public static String TIPE_REPAIR = "REPAIR";
    public static String TIPE_DAMAGE = "DAMAGE";
    public static String ACTION_TAKEN = "DAMAGE";

    public static String TICKET_STATUS = "TICKET_STATUS";
    /**
     * These equal the STATUS_ values above for NEW, WAITING, PROCESS and CLOSE; JOB_STATUS_CALL
     * has no STATUS_ counterpart.
     */
    public static String JOB_STATUS_NEW = "NEW";
    public static String JOB_STATUS_WAIT = "WAITING";
    public static String JOB_STATUS_PROCESS = "PROCESS";
    public static String JOB_STATUS_CALL = "CALL";
    public static String JOB_STATUS_CLOSE = "CLOSE";


    public static String WORK_TYPE = "WORK_TYPE";

    public static String MSG_TYPE = "msgType";
    public static String MSG_DATE = "sentDate";
    public static String MSG_DESC = "msgDesc";
    public static String MSG_FROM = "fromName";
    public static String MSG_TITLE = "msgTitle";
    public static String MSG_MODUL = "modulName";

    public static String MSG_JOBID = "jobId";
    public static String MSG_SOURCEID = "sourceId";
    public static String MSG_TARGETID = "targetId";

    public static String PDF_FILENAME = "pdfFileName";

    /**
     * Private and read only by the URL fields below, which concatenate it with their path during
     * class initialisation; those finals keep the value they got then.
     */
    private static String host = "http://192.168.1.6:8088";

    /**
     * Declared without public, so only classes in this package can read it; like the two URLs
     * below it ends with a slash, so a path segment is appended directly after it.
     */
    static final String wsurl = host + "/fossws/";
    /**
     * The result is the host string followed by /profile/, and the next field has the same form
     * with /userfile/; neither is a compile-time constant, because the host field is not final.
     */
    public static final String getProfileImageurl = host + "/profile/";
    public static final String getUserFileImageurl = host + "/userfile/";

    public static String BARCODE_VALUE = "BARCODE_VALUE";

    public static String ACTION_TYPE = "ACTION_TYPE";

    public static String ACTION_BARCODE_RETURN = "ACTION_BARCODE_RETURN";

    public static String ABSENSI = "ABSENSI";

    public static String ACTION_FCM = "FCM";
    public static String ACTION_JOB_UPLOAD = "ACTION_JOB_UPLOAD";
    public static String ACTION_JOB_ZIP = "ACTION_JOB_ZIP";
    public static String ACTION_GOOD_TRANSFER = "ACTION_GOOD_TRANSFER";
    public static String ACTION_JOB_RESEND = "ACTION_JOB_RESEND";
    public static String ACTION_JOB_SHARE = "ACTION_JOB_SHARE";
    public static String ACTION_JOB_ERROR = "ACTION_JOB_ERROR";
    public static String ACTION_JOB_VISIT = "ACTION_JOB_VISIT";
    public static String ACTION_JOB_INFO = "ACTION_JOB_INFO";
    public static String ACTION_JOB_LOCATION = "ACTION_JOB_LOCATION";
    public static String ACTION_JOB_REFRESH = "ACTION_JOB_REFRESH";
    public static String ACTION_JOB_APPLY = "ACTION_JOB_APPLY";
    public static String ACTION_JOB_PROGRESS = "ACTION_JOB_PROGRESS";
    public static String ACTION_JOB_ARCHIVE = "ACTION_JOB_ARCHIVE";
    public static String ACTION_DETAIL = "DETAIL";
    public static String ACTION_ACCEPT = "ACCEPT";

    public static String ACTION_INFO_DETAIL = "ACTION_INFO_DETAIL";
    public static String ACTION_INFO_MAP = "ACTION_INFO_MAP";
    public static String ACTION_CREATE_TICKET = "ACTION_CREATE_TICKET";

    /**
     * RETURN_STOCK and RETURN_TICKET hold STOCK and TICKET, not RETURN, so they do not equal the
     * RETURN field above.
     */
    public static String RETURN_STOCK = "STOCK";
    public static String RETURN_TICKET = "TICKET";

    public static String ACTION_REFRESH = "ACTION_REFRESH";
    public static String ACTION_REFRESH_COLLECTED = "ACTION_REFRESH_COLLECTED";

    /**
     * RUSAK and BAIK equal PRODUCT_STATUS_RUSAK and PRODUCT_STATUS_BAIK; the GOOD and BAD values
     * of TAKEN_FORM_GOOD and TAKEN_FORM_BAD below are separate English strings and match neither.
     */
    public static String RUSAK = "RUSAK";
    public static String BAIK = "BAIK";

    public static String MESSAGE_REQUEST = "MESSAGE_REQUEST";
    public static String MESSAGE_VALUE = "MESSAGE_VALUE";
    public static String MESSAGE_STATUS = "MESSAGE_STATUS";

    public static String VISIT_TYPE_CASHIN_VISIT = "VISIT";
    public static String VISIT_TYPE_CASHIN_DEPOSIT = "DEPOSIT";
    public static String VISIT_TYPE_CASHOUT = "CASHOUT";

    public static String POI_TYPE_INVENTORI = "INVENTORI";
    public static String POI_TYPE_CUSTOMER = "CUSTOMER";
    public static String POI_TYPE_DCM = "DCM";

    public static String ACTION_JOB_INSTALASI = "ACTION_JOB_INSTALASI";
    public static String ACTION_JOB_PENARIKAN = "ACTION_JOB_PENARIKAN";
    public static String ACTION_JOB_TRADEIN = "ACTION_JOB_TRADEIN";
    public static String KEY_BARCODE = "KEY_BARCODE";

    /**
     * Boxed Long, not primitive: compare these with equals() or longValue(), because == on two
     * Long objects compares references and holds only when both came from the same cached valueOf
     * result.
     */
    public static final Long ACTIVITY_PENARIKAN = 8L;
    public static final Long ACTIVITY_INSTALASI = 6L;
    public static final Long ACTIVITY_TRADE_IN = 9L;

    public static String STOP_DIALOG = "STOP_DIALOG";
    public static String ACTION_GET_TASK = "ACTION_GET_TASK";

    /**
     * Field-type markers; WSID here holds the same string as FIELD_WSID, so one value serves both
     * names.
     */
    public static String COMBOBOX = "COMBOBOX";
    public static String FREETEXT = "FREETEXT";
    public static String PICTURE = "PICTURE";
    public static String BARCODE = "BARCODE";
    public static String SIGNATURE = "SIGNATURE";
    public static String TIMER = "TIMER";
    public static String WSID = "WSID";

    public static String ACTION_REGENERATE = "ACTION_REGENERATE";

    public static String ACTION_INFO_PRODUCT = "ACTION_INFO_PRODUCT";
    public static String ACTION_INFO_PRODUCT_NAME = "ACTION_INFO_PRODUCT_NAME";
    public static String ACTION_DETAIL_REQUEST = "ACTION_DETAIL_REQUEST";
    public static String ACTION_DETAIL_OUTGOING = "ACTION_DETAIL_OUTGOING";
    public static String ACTION_DETAIL_RETURNSTOCK = "ACTION_DETAIL_RETURNSTOCK";
    public static String ACTION_SEND_ITEM = "ACTION_SEND_ITEM";


    public static String ACTION_EDIT = "ACTION_EDIT";
    public static String TICKET_NO = "ticketNo";
    public static String FILE_PHOTO = "FILE_PHOTO";
    public static String ACTION_SIGNATURE = "ACTION_SIGNATURE";
    public static String FILE_SIGN = "FILE_SIGN";
    public static String FLM_NAME = "FLM_NAME";

    public static String FILE_EREPORT = "FILE_EREPORT";

    public static String ACTION_DELETE_INCOMING = "ACTION_DELETE_INCOMING";


    public static String ACTION_INFO_STOCK = "ACTION_INFO_STOCK";
    public static String TAKEN_FORM_GOOD = "GOOD";
    public static String TAKEN_FORM_BAD = "BAD";
    /**
     * KEY holds the same string as KEY_FILTER_WORK_TIME, so both name one filter entry.
     */
    public static String KEY = "filter_work_time";
    /**
     * These three hold the same strings as FIELD_NAME, FIELD_SERIAL_NO and FIELD_PART_NO, so a
     * filter key equals the matching field label; KEY_FILTER_SN_PART and KEY_FILTER_CATEGORY
     * instead hold their own names.
     */
    public static String KEY_FILTER_PRODUCT_NAME = "Product Name";

    public static String KEY_FILTER_SERIAL_NO = "Serial No";
    public static String KEY_FILTER_PART_NO = "Part No";

    public static String KEY_FILTER_SN_PART = "KEY_FILTER_SN_PART";
    public static String KEY_FILTER_CATEGORY = "KEY_FILTER_CATEGORY";

    public static String FIELD_TYPE = "FIELD_TYPE";

    public static String REFRESH_BARCODE_FIELD = "REFRESH_BARCODE_FIELD";

    /**
     * Only EMAIL_SENDER in this group is final and inlined by javac; the other email keys are read
     * at run time.
     */
    public static final String EMAIL_SENDER = "EMAIL_SENDER";
    public static String USER_EMAIL = "USER_EMAIL";
    public static String USER_PASSWORD = "USER_PASSWORD";
    public static String ENABLED_SEND_EMAIL = "ENABLED_SEND_EMAIL";
    public static String USER_RECIPIENT = "USER_RECIPIENT";
    public static String EMAIL_TITLE = "EMAIL_TITLE";

    public static String EMAIL_BODY = "EMAIL_BODY";

    public static String MANAGER_NAME = "MANAGER_NAME";
    public static String MANAGER_JABATAN = "MANAGER_JABATAN";
    public static String MANAGER_DEPT = "MANAGER_DEPT";
    public static String NIP = "NIP";
    public static String VEHICLE_TYPE = "VEHICLE_TYPE";

    /**
     * IZIN_CUTI and PERJALANAN_DINAS hold values with a space where the field name has an
     * underscore.
     */
    public static String IZIN_CUTI = "IZIN CUTI";
    public static String TUGAS = "TUGAS";
    public static String LEMBUR = "LEMBUR";
    public static String PERJALANAN_DINAS = "PERJALANAN DINAS";
    public static String CUTI = "CUTI";
    public static String OPD = "OPD";

    /**
     * Days are numbered from Sunday 0 to Saturday 6, one below java.util.Calendar, where SUNDAY is
     * 1 and SATURDAY is 7, so a Calendar.DAY_OF_WEEK value needs 1 subtracted before it matches
     * these.
     */
    public static int SUNDAY = 0;
    public static int SATURDAY = 6;
    public static String SECURITY = "SECURITY";


}
