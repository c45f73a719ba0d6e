/*
 * Holds the app-wide constants: build switches, intent extra and preference keys, marker strings,
 * server response codes, the external storage folder and the web service endpoints. The class has
 * no methods and only static fields, so other code reads the values directly. The fields are set
 * once, when the class is first loaded.
 */
package id.co.fenrelio.strim.model.apps;

import android.os.Environment;

public class Constants {

	/**
	 * These static final boolean literals are compile-time constants, so javac copies their values
	 * into every class that reads them. After changing one, rebuild all callers, not just this
	 * class.
	 */
	public static final boolean isPOI = false;
	public static final boolean isSparePart = false;
	public static final boolean isTicket = false;

	public static final boolean isTitle = true;

	public static final boolean isQCLAYANAN = true;
	public static final boolean isBackup = true;

	/**
	 * An extra key must be exactly the same string when it is put and when it is read. Any
	 * difference means the read finds no value.
	 */
	public static final String POI_ATRIBUTES1_EXTRA = "id.co.fenrelio.strim.POI_ATTRIBUTES1";
	public static final String POI_SCHEDULED_ROUTED = "id.co.fenrelio.strim.POI_SCHEDULED_ROUTE";
	public static final String POI_PLAN = "id.co.fenrelio.strim.POI_PLAN";
	public static final String SURVEY_ID_EXTRA  = "id.co.fenrelio.strim.SURVEY_ID";
	public static final String POI_ID_EXTRA  = "id.co.fenrelio.strim.POI_ID";
	public static final String POI_TICKET_ID  = "id.co.fenrelio.strim.TICKET_ID";
	public static final String POI_TICKET_TYPE  = "id.co.fenrelio.strim.POI_TICKET_TYPE";
	public static final String POI_TICKET  = "id.co.fenrelio.strim.POI_TICKET";
	public static final String FRAGMENT_NEW_POI = "id.co.fenrelio.strim.FRAGMENT_NEW_POI";
	public static final String POI_BUNDLE = "id.co.fenrelio.strim.POI_BUNDLE";
	/**
	 * This is a plain table name without the package prefix that the keys above carry.
	 */
	public static final String POI_SURVEY_TABLE_NAME = "poi";
	public static final String POI_LOCATION_SURVEY_NAME = "POI Location";

	public static final String UPDATE_TASK_ACTION = "UPDATE_TASK_ACTION";

	public static final String POI_LATITUDE = "poi_latitude";
	public static final String POI_LONGITUDE = "poi_longitude";

	/**
	 * The suffix below is this marker followed by "options". For example, a field named "city"
	 * gives the option name "city-_-options".
	 */
	public static final String MARKER_SYMBOL = "-_-";
	public static final String POI_GLOBAL_TYPE = "GLOBAL";
	public static final String FORM_DATA_OPTION_NAME_SUFFIX = "-_-options";
	public final static String SUCCESS = "SUCCESS";
	public final static String FAILED = "FAILED";
	/**
	 * These are literal texts such as the four letters "null", not Java null references, so they
	 * are compared with equals against strings.
	 */
	public static final String responseNull = "null";
	public static final String responseNullUser = "nullUser";
	public static final String responseNullSession = "nullSession";
	public static final String responseNullImei = "nullImei";

	/**
	 * This is read once, when the class loads. The field is not final, so it can be reassigned
	 * later, but the two paths below keep the value they were built from.
	 */
	public static String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Both paths end in a slash so a file name can be appended directly. For example, a storage
	 * root of "/storage/emulated/0" gives "/storage/emulated/0/Strim/".
	 */
	public static final String imageStoragePath = sdcardPath.concat("/Strim/");
	public static final String imageStoragePath2 = sdcardPath.concat("/Strim/");

	private static int PORT_SERVER_CHANNEL_1 = 1231;
	private static int PORT_SERVER_CHANNEL_2 = 9191;

	public static final String PREFS_TRACK_INTERVAL = "id.co.fenrelio.strim.PREFS_TRACK_INTERVAL";
	public static final String PREFS_AGENT_ID = "id.co.fenrelio.strim.PREFS_AGENT_ID";
	public static final String PREFS_AGENT_NAME = "id.co.fenrelio.strim.PREFS_AGENT_NAME";
	/**
	 * Unlike the keys above, these two keys have no package prefix.
	 */
	public static final String USER_LOGIN = "USER_LOGIN";
	public static final String USER_PASSWORD = "USER_PASSWORD";

	public static final String uriConfiguration = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/config/list_config_multi_branch";
	public static final String uriSpringUpload = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/spring/upload";
	public static final String uriSpringUploadBase64 = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/spring/uploadBase64";
	public static final String uriStrimService = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/spring/service";
	public static final String uriCaptureImgServlet = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/capImage";
	public static final String uriCaptureImgPoiServlet = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/capImagePoi";
	/**
	 * This is a String.format template with the arguments in the order userId, longitude,
	 * latitude, timestamp. For example, (7, 106.8, -6.2, 1000L) gives
	 * userId=7&longitude=106.800000&latitude=-6.200000&timestamp=1000. Passing a double where %d
	 * expects an integer throws IllegalFormatConversionException.
	 */
	public static final String uriTracking = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/location/track?userId=%d&longitude=%f&latitude=%f&timestamp=%d";
	/**
	 * The endpoint ends in "cid=" so the caller concatenates the value onto it as is.
	 */
	public static final String uriUpdateCheck = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/auth/update?ty=2&cid=";

	/**
	 * Like the poi_id and name endpoints below, this ends in "=" and needs the query value
	 * appended.
	 */
	public static final String uriOptionList = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/option/list_new?name=";
	public static final String uriWsidList = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/option/wsid_list";
	public static final String uriSurveySubmit = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/survey/saveNew";
	public static final String uriSurveySubmitTicket = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/survey/save_ticket";
	public static final String uriSurveyList = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/survey/list_new";
	public static final String uriRouteList = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/route_new";
	public static final String uriSurveyDetail = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/survey/detail_new";
	public static final String uriSurveyDetailBulk = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/survey/detail_new_bulk";
	public static final String uriPoiDetail = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/detail?poi_id=";
	public static final String uriNewsList = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/news/recent_new";
	/**
	 * These three are not final, so code can reassign them while the app runs. Readers always get
	 * the current value.
	 */
	public static String uriLogin = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/auth/login";
	public static String uriLoginNew = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/auth/login_new_version";
	public static String uriNewsDetail = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/news/detail";
	public static final String uriOfficeList = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/config/list_office";
	public static final String uriSearchRouteList = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name=";
	public static final String uriSearchRouteListMultiBranch = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/poi_multi_branch?name=";
	public static final String uriSendRegId = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/gcm/reg";
	public static final String uriSendUnreg = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/gcm/unreg";
	public static final String uriSendGCMUpdated = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/gcm/dataUpdatedSuccess";
	public static final String uriSendPoiVersion = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/putOutletVersion";

	/**
	 * The base ends in a slash, and every rest endpoint above starts with this text, followed by a
	 * path such as survey/list_new.
	 */
	public static final String webServiceBaseUri = "http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/";

}
