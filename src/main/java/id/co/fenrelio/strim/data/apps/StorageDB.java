/*
 * Keeps the app's local SQLite store behind one shared instance. A nested SQLiteOpenHelper creates
 * thirteen tables: news, points of interest, surveys with their form items and options, tickets
 * and ticket details, master points of interest, wsid mappings, office mappings, configuration,
 * and spare parts with their transactions. Building the instance opens the database and loads
 * every survey, news item and point of interest into in-memory lists, and the cached getters read
 * those lists without touching the database. Most data methods call open, run one query or write,
 * then call close. Because close does nothing, the single connection in the db field stays open
 * for the life of the instance. Writes to news, points of interest and surveys also patch the
 * matching cached list so it keeps following the table.
 */
package id.co.fenrelio.strim.data.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.main.AppMain;

import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.MappingOfficeAgent;
import id.co.fenrelio.strim.model.apps.MasterConfig;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.NewsItem;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.model.apps.Sparepart;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.Ticket;
import id.co.fenrelio.strim.model.apps.TicketDetail;
import id.co.fenrelio.strim.model.apps.TrxSparepart;
import id.co.fenrelio.strim.model.apps.Wsid;
import id.co.fenrelio.strim.util.apps.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Only one instance is meant to exist, reached through getInstance, since the constructor is
 * private and the instance is held in a static field.
 */
public class StorageDB implements SystemParam {
    /**
     * Log tag used by addPoI, getMasterDataPoi and addTrxSparePart; other methods pass their own
     * literal tags.
     */
    String TAG = "StorageDB";

	/**
	 * Created once in the constructor with the fixed name and version; open asks it for the
	 * connection, which runs onCreate or onUpgrade the first time.
	 */
	private DBHelper dbHelper;
	
	/**
	 * The shared instance, created lazily by getInstance and kept for as long as the class stays
	 * loaded.
	 */
	private static StorageDB keyDb;
	
	/**
	 * Cache of news rows, first filled in news_id descending order; addNews then inserts by
	 * timestamp, newest first.
	 */
	private ArrayList<NewsItem> newsData;
	/**
	 * Cache of every survey row, ordered by survey name at load and appended to by addSurvey; the
	 * survey filters in this class all read from it.
	 */
	private ArrayList<Survey> surveys;
	/**
	 * Cache of point-of-interest rows, ordered by name at load; addPoI appends at the end, so
	 * later additions are not kept in name order.
	 */
	private ArrayList<PoIItem> pois;
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
	 * file; fresh installs run onCreate only.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * File name of the database; a different name would open a new, empty database rather than the
	 * existing one.
	 */
	private static final String DATABASE_NAME = "strim_new_24.sqllite";

	//table name
	private static final String TABLE_POI_NAME = "poi";
	private static final String TABLE_NEWS_NAME = "news";
	private static final String TABLE_SURVEY_NAME = "surveys";
	private static final String TABLE_SURVEY_FORM_ITEM_NAME = "form_items";
	private static final String TABLE_OPTIONS_NAME = "options";
	private static final String TABLE_OFFICE= "office";
	private static final String TABLE_MASTER_CONFIG = "master_config";
	private static final String TABLE_MASTER_POI = "master_poi";
	private static final String TABLE_MASTER_WSID = "master_wsid";
	private static final String TABLE_TICKET = "ticket_master";
	private static final String TABLE_TICKET_DETAIL = "ticket_detail";
	private static final String TABLE_SPAREPART = "sparepart";
	private static final String TABLE_TRX_SPAREPART= "trx_sparepart";
	
	
	/**
	 * Autoincrement row id for the news, poi, surveys, form_items, options and ticket_detail
	 * tables; in the office table the same column instead holds the supplied branch mapping id.
	 */
	private static final String KEY_ID = "_id";				
	
	//poi table
	private static final String KEY_POI_ID = "poi_id";
	private static final String KEY_POI_NAME = "poi_name";
	private static final String KEY_POI_ROUTE_ID = "poi_route_id";
	private static final String KEY_POI_ADDRESS = "poi_address";
	private static final String KEY_POI_VILLAGE = "poi_village";
	private static final String KEY_POI_SUBDISTRICT = "poi_subdistrict";
	private static final String KEY_POI_CITY = "poi_city";
	private static final String KEY_POI_PROVINCE = "poi_province";
	private static final String KEY_POI_LATITUDE = "poi_latitude";
	private static final String KEY_POI_LONGITUDE = "poi_longitude";
	private static final String KEY_POI_VISIT_STATUS = "poi_visit_status";
	private static final String KEY_POI_ATTRIBUTE1 = "poi_attributes1";
	private static final String KEY_POI_TICKET_ID ="poi_ticket_id";
	private static final String KEY_POI_ROUTE_STATUS ="poi_route_status";
	private static final String KEY_POI_ROUTE_DATE = "poi_route_date";
	
	//news table
	private static final String KEY_NEWS_ID = "news_id";
	private static final String KEY_NEWS_CONTENT = "news_content";
	private static final String KEY_NEWS_SOURCE = "news_source";
	private static final String KEY_NEWS_TIMESTAMP = "news_timestamp";
	
	//survey table
	private static final String KEY_SURVEY_ID = "survey_id";
	private static final String KEY_SURVEY_NAME = "survey_name";
	private static final String KEY_SURVEY_TABLE_NAME = "survey_table_name";
	private static final String KEY_SURVEY_VERSION = "survey_version";
	private static final String KEY_SURVEY_TYPE = "survey_type";
	private static final String KEY_SURVEY_SLA_TYPE = "survey_sla_type";
	
	//Survey form item table
	private static final String KEY_FORM_ITEM_ID = "form_item_id";
	private static final String KEY_FORM_ITEM_NAME = "form_item_name";
	private static final String KEY_FORM_ITEM_TYPE = "form_item_type";
	private static final String KEY_FORM_ITEM_LABEL = "form_item_label";
	private static final String KEY_FORM_ITEM_OPTION_NAME = "form_item_option_name";
	private static final String KEY_FORM_ITEM_MANDATORY = "form_item_mandatory";
	private static final String KEY_FORM_ITEM_READONLY = "form_item_readonly";
	private static final String KEY_FORM_ITEM_DATATYPE = "form_item_datatype";
	private static final String KEY_FORM_ITEM_MAX_LENGTH = "form_item_max_length";
	private static final String KEY_FORM_ITEM_SEQUENCE = "form_item_seq";
	private static final String KEY_FORM_ITEM_SLA_TYPE = "form_item_sla_type";
	
	//options table
	private static final String KEY_OPTION_ID = "option_id";
	private static final String KEY_OPTION_LABEL = "option_label";
	private static final String KEY_OPTION_VALUE = "option_value";
	
	//office table
	private static final String KEY_OFFICE_ID = "office_id";
	private static final String KEY_OFFICE_AGENT_ID = "agent_id";
	
	//config table
	private static final String KEY_CONFIG_GEOMAX = "geo_max";
	private static final String KEY_CONFIG_ENABLE_GEO = "enable_geo";
	private static final String KEY_CONFIG_ARCHIVE = "archive_max";
	private static final String KEY_CONFIG_PICTURE = "picture_max";
	private static final String KEY_CONFIG_UPDATE_POI = "update_poi";
	private static final String KEY_CONFIG_SEND_PERIOD = "send_period";
	private static final String KEY_CONFIG_TRACKING_PERIOD = "tracking_period";
	private static final String KEY_CONFIG_LATLON = "update_poi_latlon";
	/**
	 * Same column name as KEY_ID, so the config row's primary key is also called _id and is
	 * supplied by the caller.
	 */
	private static final String KEY_CONFIG_ID = "_id";
	
	//master POI TABLE
	private static final String KEY_MASTER_POI_ID = "poi_id";
	/**
	 * The master POI column names are the same strings as the poi table's, so a KEY_POI_* constant
	 * names the same column in either table; getPoiByMaxPoi relies on this.
	 */
	private static final String KEY_MASTER_POI_NAME = "poi_name";
	private static final String KEY_MASTER_POI_ADDRESS = "poi_address";
	private static final String KEY_MASTER_POI_VILLAGE = "poi_village";
	private static final String KEY_MASTER_POI_SUBDISTRICT = "poi_subdistrict";
	private static final String KEY_MASTER_POI_CITY = "poi_city";
	private static final String KEY_MASTER_POI_PROVINCE = "poi_province";
	private static final String KEY_MASTER_POI_LATITUDE = "poi_latitude";
	private static final String KEY_MASTER_POI_LONGITUDE = "poi_longitude";
	private static final String KEY_MASTER_POI_ATTRIBUTE1 = "poi_attributes1";
	
	
	//Master Wsid Table
	private static final String KEY_WSID_MAP_ID = "map_poi_id";
	/**
	 * map_poi_id is the primary key of master_wsid; poi_id links a mapping back to a master point
	 * of interest.
	 */
	private static final String KEY_WSID_POI_ID = "poi_id";
	private static final String KEY_WSID_NAME= "wsid";
	private static final String KEY_WSID_POI_NAME = "poi_name";
	private static final String KEY_WSID_STATUS = "status";
	private static final String KEY_WSID_LASTUPDATE = "last_update";
	private static final String KEY_WSID_COMP_ID = "comp_id";
	
	
	//Ticket Table
	private static final String KEY_TICKET_ID = "ticketId";
	/**
	 * The ticket's answer-type value is stored under KEY_TICKET_SLA, whose column is named
	 * answerType.
	 */
	private static final String KEY_TICKET_ROUTE_ID = "routeId";
	private static final String KEY_TICKET_POI = "poiId";
	private static final String KEY_TICKET_POI_NAME = "poiName";
	private static final String KEY_TICKET_STATUS = "ticketStatus";
	private static final String KEY_TICKET_DESC = "ticketDesc";
	private static final String KEY_TICKET_SLA = "answerType";
	private static final String KEY_TICKET_SURVEY_ID = "surveyId";
	private static final String KEY_TICKET_CREATE_DATE = "createdDate";
	private static final String KEY_TICKET_CREATED_NAME = "createdName";
	private static final String KEY_TICKET_AGENT_ID = "agentId";
	private static final String KEY_TICKET_AGENT_NAME = "agentName";
	private static final String KEY_TICKET_COMP_ID = "compId";
	private static final String KEY_TICKET_MASTER_ID = "masterId";
	private static final String KEY_TICKET_TYPE = "ticketType";
	private static final String KEY_TICKET_REMARK_AGENT = "remark_agent";
	private static final String KEY_TICKET_UPDATED_DATE = "updatedDate";
	private static final String KEY_TICKET_UPDATED_NAME = "updatedName";
	private static final String KEY_TICKET_REMARK = "remark";
	
	
	//Ticket detail
	private static final String KEY_TICKET_DTL_ID="ticketId";
	private static final String KEY_TICKET_DTL_VISIT_ID = "visitId";
	private static final String KEY_TICKET_DTL_VISIT_DATE = "visitDate";
	private static final String KEY_TICKET_DTL_AGENT_ID = "agentId";
	private static final String KEY_TICKET_DTL_AGENT_NAME = "agentName";
	private static final String KEY_TICKET_DTL_HEADER = "ticketHeader";
	private static final String KEY_TICKET_DTL_DETAIL = "ticketDetail";
	
	//SPARE PART
	private static final String KEY_SPAREPART_ID = "partId";
	private static final String KEY_SPAREPART_NAME = "partName";
	private static final String KEY_SPAREPART_UNIT= "partUnit";
	private static final String KEY_SPAREPART_PRICE = "partPrice";
	private static final String KEY_SPAREPART_SLA= "partSla";
	private static final String KEY_SPAREPART_MERK= "partMerk";
	private static final String KEY_SPAREPART_BARCODE= "partBarcode";
	
	
	//TRANSAKSI SPARE PART
	private static final String KEY_TRX_ID = "trxId";
	/**
	 * Shares the name partId with the sparepart primary key; the transaction joins compare the two
	 * columns.
	 */
	private static final String KEY_TRX_SPAREPART_ID = "partId";
	private static final String KEY_TRX_QTY= "qty";
	private static final String KEY_TRX_PRICE= "price";
	private static final String KEY_TRX_AGENT_ID= "agentId";
	private static final String KEY_TRX_POI_ID = "poiId";
	private static final String KEY_TRX_WSID = "wsid";
	private static final String KEY_TRX_STATUS = "status";
	private static final String KEY_TRX_TICKET_ID = "ticketId";
	private static final String KEY_TRX_TICKET_DESC = "ticketDesc";
	private static final String KEY_TRX_CREATE_DATE = "createdDate";
	private static final String KEY_TRX_LATITUDE= "latitude";
	private static final String KEY_TRX_LONGITUDE= "longitude";
	
	/**
	 * Returns the shared connection, which stays null if the constructor could not open the
	 * database.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Replaces the connection that every method uses; open reopens it only if it has been closed.
	 */
	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * The connection shared by all methods; open sets it and the no-op close never clears it.
	 */
	private SQLiteDatabase db;

	/**
	 * The first call builds the instance with the given context; later calls ignore their context
	 * and return the same object.
	 */
	public static StorageDB getInstance(Context context) {
		if(keyDb== null)
			keyDb = new StorageDB(context);
		return keyDb;
	}
	
	/**
	 * A non-static inner helper, so its CREATE statements can read the outer class's table and
	 * column constants.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

	
		/**
		 * partId is a plain primary key without autoincrement, so the id comes from the caller,
		 * and a second insert with the same id fails.
		 */
		private final String CREATE_TABLE_SPAREPART = "CREATE TABLE  IF NOT EXISTS "+TABLE_SPAREPART+"("
				+KEY_SPAREPART_ID+" INTEGER PRIMARY KEY  , "+KEY_SPAREPART_PRICE+" INTEGER, "+KEY_SPAREPART_SLA+" INTEGER, "+
				KEY_SPAREPART_NAME+" TEXT  NOT NULL, "+KEY_SPAREPART_MERK+" TEXT,"+KEY_SPAREPART_BARCODE+" TEXT,"+KEY_SPAREPART_UNIT+" TEXT )";
		
		
		/**
		 * trxId is assigned by SQLite. Quantity is REAL so it can be fractional, and latitude and
		 * longitude are kept as text.
		 */
		private final String CREATE_TABLE_TRX_SPAREPART = "CREATE TABLE  IF NOT EXISTS "+TABLE_TRX_SPAREPART+"("
				+KEY_TRX_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+KEY_TRX_SPAREPART_ID+" INTEGER, "+KEY_TRX_QTY+" REAL, "+
				KEY_TRX_PRICE+" INTEGER, "+KEY_TRX_AGENT_ID+" INTEGER, "+KEY_TRX_POI_ID+" INTEGER, "+KEY_TRX_CREATE_DATE+" TEXT, "+
				KEY_TRX_LATITUDE+" TEXT, "+KEY_TRX_TICKET_ID+" INTEGER, "+KEY_TRX_TICKET_DESC+" TEXT, "+KEY_TRX_LONGITUDE+" TEXT, "+
				KEY_TRX_STATUS+" TEXT, "+KEY_TRX_WSID+" TEXT )";
		
		
		/**
		 * ticketId is supplied by the caller. Because ticketStatus is NOT NULL, an insert without
		 * a status fails and addTicket returns false.
		 */
		private final String CREATE_TABLE_TICKET = "CREATE TABLE  IF NOT EXISTS "+TABLE_TICKET+"("
				+KEY_TICKET_ID+" INTEGER PRIMARY KEY  , "+KEY_TICKET_ROUTE_ID+" INTEGER, "+KEY_TICKET_POI+" INTEGER, "+
				KEY_TICKET_POI_NAME+" TEXT, "+KEY_TICKET_STATUS+" TEXT NOT NULL, "+KEY_TICKET_DESC+" TEXT, "+KEY_TICKET_SLA+" TEXT, "+
				KEY_TICKET_SURVEY_ID+" INTEGER, "+KEY_TICKET_CREATE_DATE+" TEXT, "+KEY_TICKET_CREATED_NAME+" TEXT, "+KEY_TICKET_AGENT_ID+" INTEGER, "+
				KEY_TICKET_AGENT_NAME+" TEXT, "+KEY_TICKET_COMP_ID+" INTEGER, "+KEY_TICKET_MASTER_ID+" INTEGER, "+ 
				KEY_TICKET_TYPE+" TEXT, "+KEY_TICKET_REMARK_AGENT+" TEXT, "+KEY_TICKET_UPDATED_DATE+" TEXT, "+KEY_TICKET_UPDATED_NAME+" TEXT, "+
				KEY_TICKET_REMARK+" TEXT )";
		
		
		/**
		 * Each detail row gets its own autoincrement _id, so one ticketId can have many detail
		 * rows.
		 */
		private final String CREATE_TABLE_TICKET_DETAIL = "CREATE TABLE  IF NOT EXISTS "+TABLE_TICKET_DETAIL+"("
				+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+KEY_TICKET_DTL_ID+" INTEGER, "+KEY_TICKET_DTL_VISIT_ID+" INTEGER, "+
				KEY_TICKET_DTL_VISIT_DATE+" TEXT, "+KEY_TICKET_DTL_AGENT_ID+" INTEGER, "+KEY_TICKET_DTL_AGENT_NAME+" TEXT, "+
				KEY_TICKET_DTL_HEADER+" TEXT, "+KEY_TICKET_DTL_DETAIL+" TEXT) ";
		
		
		/**
		 * Content, source and timestamp are NOT NULL, so addNews fails for a news item missing any
		 * of them.
		 */
		private final String CREATE_TABLE_NEWS_QUERY = "CREATE TABLE  IF NOT EXISTS "+TABLE_NEWS_NAME+"("
											+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+KEY_NEWS_ID+" INTEGER, "+
											KEY_NEWS_CONTENT+" TEXT NOT NULL, "+KEY_NEWS_SOURCE+" TEXT NOT NULL, "+
											KEY_NEWS_TIMESTAMP+" TEXT NOT NULL)";
		
		/**
		 * poi_id is not unique here, so the same point can appear once per route row. updatePoI
		 * and deletePoI match on poi_id and therefore hit every such row.
		 */
		private final String CREATE_TABLE_POI_QUERY = "CREATE TABLE IF NOT EXISTS "+ TABLE_POI_NAME+"(" +
										KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+KEY_POI_ID+" INTEGER, "+
										KEY_POI_ROUTE_ID+" INTEGER, "+KEY_POI_NAME+" TEXT NOT NULL, "+KEY_POI_ADDRESS+" TEXT, "+
										KEY_POI_VILLAGE+" TEXT, "+KEY_POI_SUBDISTRICT+" TEXT, "+
										KEY_POI_CITY+" TEXT, "+KEY_POI_PROVINCE+" TEXT, "+KEY_POI_LATITUDE+" REAL, "+KEY_POI_LONGITUDE+" REAL, "+
										KEY_POI_ATTRIBUTE1+" TEXT, "+KEY_POI_VISIT_STATUS+" INTEGER,"+KEY_POI_ROUTE_STATUS+" INTEGER, "
										+KEY_POI_ROUTE_DATE+" TEXT, "
										+KEY_POI_TICKET_ID+" INTEGER )";

		/**
		 * survey_table_name is what getSurveyInfo(String) matches against; survey_sla_type
		 * separates SLA surveys from plain ones in the filters.
		 */
		private final String CREATE_TABLE_SURVEY_QUERY = "CREATE TABLE  IF NOT EXISTS "+ TABLE_SURVEY_NAME+"(" +
					KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+KEY_SURVEY_ID+" INTEGER, "+
					KEY_SURVEY_NAME+" TEXT NOT NULL, "+KEY_SURVEY_TABLE_NAME+" TEXT NOT NULL, "+
					KEY_SURVEY_TYPE+" TEXT, "+KEY_SURVEY_SLA_TYPE+" TEXT, "+KEY_SURVEY_VERSION+" INTEGER)";
		
		/**
		 * Each form item carries its survey_id, so deleteSurvey and getSurveyFormData can select
		 * one survey's items.
		 */
		private final String CREATE_TABLE_SURVEY_FORM_ITEM_QUERY = "CREATE TABLE  IF NOT EXISTS "+ TABLE_SURVEY_FORM_ITEM_NAME+"(" +
					KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					KEY_SURVEY_ID+" INTEGER, "+KEY_FORM_ITEM_ID+" INTEGER, "+
					KEY_FORM_ITEM_NAME+" TEXT NOT NULL, "+KEY_FORM_ITEM_LABEL+" TEXT NOT NULL, "+
					KEY_FORM_ITEM_TYPE+" INTEGER, "+KEY_FORM_ITEM_SEQUENCE+" INTEGER, "+
					KEY_FORM_ITEM_MANDATORY+" INTEGER, "+KEY_FORM_ITEM_READONLY+" INTEGER, "+
					KEY_FORM_ITEM_DATATYPE+" INTEGER, "+KEY_FORM_ITEM_MAX_LENGTH+" INTEGER, "+KEY_FORM_ITEM_OPTION_NAME+" TEXT,"+KEY_FORM_ITEM_SLA_TYPE+" TEXT)";
		
		/**
		 * Options are stored per survey and form item pair; deleteSurvey removes them by both ids.
		 */
		private final String CREATE_TABLE_COMBO_OPTIONS_QUERY = "CREATE TABLE  IF NOT EXISTS "+ TABLE_OPTIONS_NAME+"(" +
					KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+KEY_SURVEY_ID+" INTEGER, "+
					KEY_FORM_ITEM_ID+" INTEGER, "+KEY_OPTION_VALUE+" TEXT NOT NULL, "+KEY_OPTION_LABEL+" TEXT NOT NULL,"+
					KEY_OPTION_ID+" INTEGER)";
		
		/**
		 * Unlike the tables above, the master tables are created without IF NOT EXISTS, so running
		 * this statement on an existing table throws.
		 */
		private final String CREATE_TABLE_MASTER_POI = "CREATE TABLE "+TABLE_MASTER_POI+"("
				+KEY_MASTER_POI_ID+" INTEGER PRIMARY KEY, "+
				KEY_MASTER_POI_NAME+" TEXT NOT NULL, "+KEY_MASTER_POI_ADDRESS+" TEXT, "+
				KEY_MASTER_POI_VILLAGE+" TEXT, "+KEY_MASTER_POI_SUBDISTRICT+" TEXT, "+
				KEY_MASTER_POI_CITY+" TEXT, "+KEY_MASTER_POI_PROVINCE+" TEXT, "+KEY_MASTER_POI_LATITUDE+" REAL, "+KEY_MASTER_POI_LONGITUDE+" REAL, "+
				KEY_MASTER_POI_ATTRIBUTE1+" TEXT )";
		
								
		/**
		 * last_update is stored as an integer; getLastUpdateWsid reads its maximum.
		 */
		private final String CREATE_TABLE_MASTER_WSID = "CREATE TABLE "+TABLE_MASTER_WSID+"("
				+KEY_WSID_MAP_ID+" INTEGER PRIMARY KEY, "+KEY_WSID_POI_ID+" INTEGER, "+
				KEY_WSID_NAME+" TEXT, "+ KEY_WSID_POI_NAME +" TEXT, "
				+KEY_WSID_STATUS+" TEXT, "+KEY_WSID_LASTUPDATE+" INTEGER, "+KEY_WSID_COMP_ID+" INTEGER) ";
		
		
		/**
		 * Maps agents to offices; _id carries the supplied branch mapping id rather than an
		 * autoincrement value.
		 */
		private final String CREATE_TABLE_OFFICE = "CREATE TABLE "+TABLE_OFFICE+"("
				+KEY_ID+" INTEGER PRIMARY KEY, "+KEY_OFFICE_ID+" INTEGER, "+
				KEY_OFFICE_AGENT_ID+" INTEGER) ";
		
		
		/**
		 * Holds configuration rows keyed by _id; the multiBranch column name is written as a
		 * literal here and in the config methods.
		 */
		private final String CREATE_TABLE_MASTER_CONFIG = "CREATE TABLE "+TABLE_MASTER_CONFIG+"("
				+KEY_CONFIG_ID+" INTEGER PRIMARY KEY, "+KEY_CONFIG_GEOMAX+" INTEGER, "+
				KEY_CONFIG_ENABLE_GEO+" INTEGER, "+ KEY_CONFIG_ARCHIVE +" INTEGER, "
				+KEY_CONFIG_PICTURE+" INTEGER, "+KEY_CONFIG_UPDATE_POI+" INTEGER, "
				+KEY_CONFIG_SEND_PERIOD+" INTEGER, "
				+KEY_CONFIG_TRACKING_PERIOD+" INTEGER, "
				+"multiBranch INTEGER, "
				+KEY_CONFIG_LATLON+" INTEGER) ";
		
		/**
		 * Runs only when the database file does not yet exist. All statements share one try, so if
		 * one fails, the tables after it are not created and the error is only logged.
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {
			try {
				database.execSQL(CREATE_TABLE_NEWS_QUERY);
				database.execSQL(CREATE_TABLE_POI_QUERY);
				database.execSQL(CREATE_TABLE_SURVEY_QUERY);
				database.execSQL(CREATE_TABLE_SURVEY_FORM_ITEM_QUERY);
				database.execSQL(CREATE_TABLE_COMBO_OPTIONS_QUERY);
				database.execSQL(CREATE_TABLE_TICKET);
				database.execSQL(CREATE_TABLE_TICKET_DETAIL);
				database.execSQL(CREATE_TABLE_MASTER_POI);
				database.execSQL(CREATE_TABLE_MASTER_CONFIG);
				database.execSQL(CREATE_TABLE_MASTER_WSID);
				database.execSQL(CREATE_TABLE_OFFICE);
				database.execSQL(CREATE_TABLE_SPAREPART);
				database.execSQL(CREATE_TABLE_TRX_SPAREPART);
				
			}catch (Exception e) { Log.e("createDb", e.getMessage(), e);}
			
		}

		/**
		 * On a version bump this only runs the master_wsid CREATE. That statement has no IF NOT
		 * EXISTS, so on a database that already has the table it throws and is just logged; the
		 * helper still records the new version, and no other table changes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
			try{
				database.execSQL(CREATE_TABLE_MASTER_WSID);
				
				
				Log.e("onUpgradeDb", "CREATE_TABLE_MASTER_WSID");
				
				
			}catch (Exception e) { Log.e("onUpgradeDb", e.getMessage(), e);}
		}
	}
	
	/**
	 * Returns the live cached list, not a copy, so changes made by the caller alter the cache that
	 * getNews searches.
	 */
	public ArrayList<NewsItem> getNewsData(){
		return newsData;
	}
	
	/**
	 * Filters the cached surveys. A null type returns the live cache itself; otherwise a new list
	 * is built, and each survey's type must be non-null because compareTo is called on it.
	 */
	public ArrayList<Survey> getSurveys(String type){
		// Read from the app's preferences with a default of 1, so the poi survey stays visible
		// unless the preference is stored as 0.
		int updatePoi = AppMain.secPref.getInt("updatePoi", 1);
		if(type != null){
			ArrayList<Survey> dataList = new ArrayList<Survey>();
			for(Survey survey : surveys){
				// Surveys with an SLA type are always left out. A survey without one is left out
				// only when its type equals the requested type or GLOBAL, its name is poi in any
				// case, and updatePoi is 0. Example: a GLOBAL survey named POI is dropped when
				// updatePoi is 0 and kept when it is 1.
				if((survey.getType().compareTo(type) != 0 && survey.getType().compareTo("GLOBAL") != 0
						|| survey.getSla_type() != null || !survey.getName().equalsIgnoreCase("poi") || updatePoi != 0)
						&& survey.getSla_type()==null){
					dataList.add(survey);
				}
			}
			return dataList;
		}else{
			return surveys;
		}
	}
	
	/**
	 * Returns the cached surveys whose SLA type matches sla_type ignoring case; a null argument
	 * returns the whole live cache, including surveys without an SLA type.
	 */
	public ArrayList<Survey> getSurveySla(String sla_type){
		if(sla_type != null){
			ArrayList<Survey> dataList = new ArrayList<Survey>();
			
			
			for(Survey survey : surveys){
				// Logs every cached survey, not only those that match.
				Log.e("Survey",survey.getName()+", "+survey.getSla_type()+", "+survey.getType());
					if(survey.getSla_type()!=null && survey.getSla_type().equalsIgnoreCase(sla_type)){
						dataList.add(survey);
					}
				
				
			}
			return dataList;
		}else{
			return surveys;
		}
	}
	
	/**
	 * Returns every cached survey that has any non-null SLA type, as a new list.
	 */
	public ArrayList<Survey> getSurveySlaAll(){
			ArrayList<Survey> dataList = new ArrayList<Survey>();
			
			
			for(Survey survey : surveys){
				Log.e("Survey",survey.getName()+", "+survey.getSla_type()+", "+survey.getType());
					if(survey.getSla_type()!=null){
						dataList.add(survey);
					}
				
				
			}
			return dataList;
	}

	/**
	 * Returns the live cached list of points of interest; getPoisRefresh refills this same object.
	 */
	public ArrayList<PoIItem> getPois() {
		return pois;
	}
	
	/**
	 * Makes sure db holds an open connection. It opens a writable one when db is null or closed
	 * and leaves an already open one in place.
	 */
	public void open() throws SQLException {
		try {
			// A connection that was set but later closed, for example through setDb, is replaced
			// with a new writable one.
			if(this.db!=null){
				if(!db.isOpen())
					this.db = dbHelper.getWritableDatabase();
			}
			if(this.db==null)
				this.db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			// If the writable open throws SQLException, a read-only connection is used instead, so
			// later writes can fail.
			this.db = this.dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Opens the database and fills the three caches. Any exception is only printed, which leaves
	 * the instance with empty caches and possibly a null db.
	 */
	private StorageDB(Context context) {
		try {
			this.dbHelper = new DBHelper(context, DATABASE_NAME, null,	DATABASE_VERSION);
			this.newsData = new ArrayList<NewsItem>();
			this.surveys = new ArrayList<Survey>();
			pois = new ArrayList<PoIItem>();
			// Must come first, because the read helpers query db directly and do not open it
			// themselves.
			open();
			readSurveys(null);
			readNews();
			readPoIs();
			close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	// the shared database connection is kept open
	public void close()
	{
	}
	
	/**
	 * Loads every news row into newsData in news_id descending order. It expects db to be open
	 * already and is called only from the constructor.
	 */
	private void readNews(){
		Cursor newsCursor = db.query(TABLE_NEWS_NAME, new String[]{KEY_ID, KEY_NEWS_ID, KEY_NEWS_TIMESTAMP, KEY_NEWS_SOURCE, KEY_NEWS_CONTENT}, 
				null, null, null, null, KEY_NEWS_ID+" DESC");
		if(newsCursor.moveToFirst()){
			do{
				// The query lists _id first, so positions 1 to 4 are news_id, timestamp, source
				// and content, passed to NewsItem in that order.
				NewsItem newsItem = new NewsItem(newsCursor.getLong(1), newsCursor.getString(2), 
						newsCursor.getString(3), newsCursor.getString(4));
				newsData.add(newsItem);
			}while(newsCursor.moveToNext());
		}
		
		newsCursor.close();
	}
	
	/**
	 * Appends survey rows ordered by name to the surveys cache. The constructor, its only caller,
	 * passes null, so all surveys are loaded.
	 */
	private void readSurveys(String type){
		Cursor surveyCursor;
		String whereClause = null;
		if(type != null)
			whereClause = KEY_SURVEY_TYPE+" = "+type;
		surveyCursor = db.query(TABLE_SURVEY_NAME, 
					new String[]{KEY_ID, KEY_SURVEY_ID, KEY_SURVEY_NAME, KEY_SURVEY_TABLE_NAME, KEY_SURVEY_VERSION, KEY_SURVEY_TYPE, KEY_SURVEY_SLA_TYPE}, 
					whereClause, null, null, null, KEY_SURVEY_NAME);
		if(surveyCursor.moveToFirst()){
			do{
				// Position 0 is _id and is skipped; positions 1 to 6 give survey id, name, table
				// name, version, type and SLA type.
				Survey survey = new Survey(surveyCursor.getLong(1), surveyCursor.getString(2), 
						surveyCursor.getString(3), surveyCursor.getInt(4), surveyCursor.getString(5), surveyCursor.getString(6));
				surveys.add(survey);
			}while(surveyCursor.moveToNext());
		}
		
		surveyCursor.close();
	}

	/**
	 * Rebuilds the points-of-interest cache from the table and returns the same list object, so
	 * references obtained earlier from getPois also see the new contents.
	 */
	public ArrayList<PoIItem> getPoisRefresh() {
		open();
		pois.clear();
		readPoIs();
		close();
		return pois;
	}

	/**
	 * Appends every poi row, ordered by name, to the pois cache; it expects db to be open.
	 */
	private void readPoIs(){
		Cursor poiCursor = db.query(TABLE_POI_NAME, 
				new String[]{KEY_ID, KEY_POI_ID, KEY_POI_ROUTE_ID, KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_VILLAGE, KEY_POI_SUBDISTRICT,	
					KEY_POI_CITY, KEY_POI_PROVINCE, KEY_POI_LATITUDE, KEY_POI_LONGITUDE, KEY_POI_VISIT_STATUS, KEY_POI_ATTRIBUTE1, KEY_POI_ROUTE_DATE}, 
				null, null, null, null, KEY_POI_NAME+" ASC");
		if(poiCursor.moveToFirst()){
			do{
				boolean visited = false;
				// The visit status column is stored as an integer, and only the value 1 counts as
				// visited.
				if(poiCursor.getInt(11) == 1)
					visited = true;
				
				// Positions 1 to 13 map to poi id, route id, name, address parts, latitude and
				// longitude, visit flag, attribute and route date; route status and ticket id are
				// not read into the cached items.
				PoIItem poiItem = new PoIItem(poiCursor.getLong(1), poiCursor.getLong(2), 
						poiCursor.getString(3), poiCursor.getString(4), 
						poiCursor.getString(5), poiCursor.getString(6), 
						poiCursor.getString(7), poiCursor.getString(8), 
						new Geoposition(poiCursor.getDouble(9), poiCursor.getDouble(10)), 
						visited, poiCursor.getString(12), poiCursor.getString(13));
				pois.add(poiItem);
			}while(poiCursor.moveToNext());
		}
		
		poiCursor.close();
	}

	/**
	 * Returns master points of interest, all of them or only those whose name contains the query.
	 * The list is empty when nothing matches and null only if an exception occurs before it is
	 * created.
	 */
	public ArrayList<MasterPoi> getMasterPoi(String query) {
		String selectQuery = "SELECT  * FROM " + TABLE_MASTER_POI;
		String[] selectionArgs = null;
		
		// A null or empty query keeps the unfiltered SELECT. Otherwise both sides are uppercased
		// and the bound value is wrapped in percent signs for a substring match, so ab matches
		// Cabang.
		if (query != null && query.length() != 0) {
			selectQuery = "SELECT  * FROM "+ TABLE_MASTER_POI +" where UPPER("+KEY_MASTER_POI_NAME+") like ? ";
			selectionArgs = new String[]{"%"+ query.toUpperCase()+"%"};
		}
		Log.e("getMasterPoi", selectQuery);
		ArrayList<MasterPoi> dataList = null;
		Cursor c = null;
		
		try { 
			open(); 
			dataList = new ArrayList<MasterPoi>();
			c = db.rawQuery(selectQuery, selectionArgs);
			
			// The do-while reads the first row before moving, so it is only entered when the
			// cursor has at least one row.
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					MasterPoi model = new MasterPoi();
					
					model.setId(c.getInt(c.getColumnIndex(KEY_MASTER_POI_ID)));
					model.setName(c.getString(c.getColumnIndex(KEY_MASTER_POI_NAME)));
					model.setAddress(c.getString(c.getColumnIndex(KEY_MASTER_POI_ADDRESS)));
					model.setVillage(c.getString(c.getColumnIndex(KEY_MASTER_POI_VILLAGE)));
					model.setSubDistrict(c.getString(c.getColumnIndex(KEY_MASTER_POI_SUBDISTRICT)));
					model.setCity(c.getString(c.getColumnIndex(KEY_MASTER_POI_CITY)));
					model.setProvince(c.getString(c.getColumnIndex(KEY_MASTER_POI_PROVINCE)));
					model.setLat(c.getDouble(c.getColumnIndex(KEY_MASTER_POI_LATITUDE)));
					model.setLon(c.getDouble(c.getColumnIndex(KEY_MASTER_POI_LONGITUDE)));
					model.setAttribute1(c.getString(c.getColumnIndex(KEY_MASTER_POI_ATTRIBUTE1)));
					
					dataList.add(model);
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			 Log.e("getMasterPoi", ex.getMessage(), ex);
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return dataList;
	}
	
	
	/**
	 * Removes every configuration row; callers that replace configuration clear it first, because
	 * addMasterConfig fails on an existing id.
	 */
	public void deleteAllConfig(){
		open();
		db.delete(TABLE_MASTER_CONFIG, null, null);
		close();	
	}
	
	
	/**
	 * Inserts one configuration row with its own id and returns whether the insert succeeded;
	 * exceptions are logged and give false.
	 */
	public boolean addMasterConfig(MasterConfig model) {
		boolean isSaved = false;
		try {
			ContentValues values = new ContentValues();
			// The id is the primary key, so inserting an id that already exists makes insert
			// return -1 and the method return false.
			values.put(KEY_CONFIG_ID, model.getId());
			values.put(KEY_CONFIG_ENABLE_GEO, model.getEnable_geo());
			values.put(KEY_CONFIG_ARCHIVE, model.getArchive_max());
			values.put(KEY_CONFIG_PICTURE, model.getPicture_max());
			values.put(KEY_CONFIG_UPDATE_POI, model.getUpdate_poi());
			values.put(KEY_CONFIG_SEND_PERIOD, model.getSend_period());
			values.put(KEY_CONFIG_TRACKING_PERIOD, model.getTracking_period());
			values.put(KEY_CONFIG_LATLON, model.getUpdate_poi_latlon());
			values.put("multiBranch", model.getMultiBranch());
			values.put(KEY_CONFIG_GEOMAX, model.getGeo_max());
			open();

			long result = db.insert(TABLE_MASTER_CONFIG, null, values);

			if (result != -1) {
				isSaved = true;
			}

			Log.e("StorageDB", "MASUK DB ");
			close();
		} catch (Exception e) {Log.e("StorageDB", e.getMessage(), e);}

		return isSaved;
	}
	
	
	/**
	 * Updates the configuration row with the model's id and returns true when a row changed.
	 * geo_max is not in the values, so its stored value is left as it was.
	 */
	public boolean updateMasterConfig(MasterConfig model) {
		boolean isUpdated = false;
		int rowid = model.getId();
		ContentValues values = new ContentValues();
		
		values.put(KEY_CONFIG_ENABLE_GEO, model.getEnable_geo());
		values.put(KEY_CONFIG_ARCHIVE, model.getArchive_max());
		values.put(KEY_CONFIG_PICTURE, model.getPicture_max());
		values.put(KEY_CONFIG_UPDATE_POI, model.getUpdate_poi());
		values.put(KEY_CONFIG_SEND_PERIOD, model.getSend_period());
		values.put(KEY_CONFIG_TRACKING_PERIOD, model.getTracking_period());
		values.put(KEY_CONFIG_LATLON, model.getUpdate_poi_latlon());
		values.put("multiBranch", model.getMultiBranch());
			
		open();
		
		isUpdated = db.update(TABLE_MASTER_CONFIG, values, KEY_CONFIG_ID + " = " + rowid, null) > 0;
		
		close();
		
		return isUpdated;
	}
	
	/**
	 * Reads the configuration row with the given id, or returns null when there is none or the
	 * query fails.
	 */
	public MasterConfig getMasterConfig(int key){
		
		String selectQuery = "SELECT  * FROM "+ TABLE_MASTER_CONFIG +" WHERE "+KEY_CONFIG_ID+" = "+key;
		MasterConfig model = null;
		Cursor c = null;
		
		try {
			open();
			c = db.rawQuery(selectQuery, null);
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				// _id is the primary key, so at most one row comes back; if there were more, the
				// last one would win.
				do{
					
					model = new MasterConfig();
					model.setId(c.getInt(c.getColumnIndex(KEY_CONFIG_ID)));
					model.setGeo_max(c.getInt(c.getColumnIndex(KEY_CONFIG_GEOMAX)));
					model.setEnable_geo(c.getInt(c.getColumnIndex(KEY_CONFIG_ENABLE_GEO)));
					model.setArchive_max(c.getInt(c.getColumnIndex(KEY_CONFIG_ARCHIVE)));
					model.setPicture_max(c.getInt(c.getColumnIndex(KEY_CONFIG_PICTURE)));
					model.setUpdate_poi(c.getInt(c.getColumnIndex(KEY_CONFIG_UPDATE_POI)));
					model.setSend_period(c.getInt(c.getColumnIndex(KEY_CONFIG_SEND_PERIOD)));
					model.setTracking_period(c.getInt(c.getColumnIndex(KEY_CONFIG_TRACKING_PERIOD)));
					model.setUpdate_poi_latlon(c.getInt(c.getColumnIndex(KEY_CONFIG_LATLON)));
					model.setMultiBranch(c.getInt(c.getColumnIndex("multiBranch")));
					
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			Log.e("MasterConfig", ex.getMessage(), ex);
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return model;
	}
	

	/**
	 * Linear search of the news cache by news id; returns null when nothing matches.
	 */
	public NewsItem getNews(long id){
		for(NewsItem item : newsData)
			if(item.getId() == id)
				return item;
		return null;
	}
	
	/**
	 * Checks the table, not the cache, for a row with this news id.
	 */
	public boolean isNewsExist(long newsId){
		boolean existed = false;
		open();
		Cursor newsCursor = db.query(TABLE_NEWS_NAME, new String[]{KEY_ID}, KEY_NEWS_ID+" = "+newsId, null, null, null, null);
		if(newsCursor.moveToFirst())
			existed = true;
		newsCursor.close();
		close();
		return existed;
	}
	
	/**
	 * Inserts a news item unless its id is already stored, then places it in the cache. It returns
	 * false for duplicates and for failed inserts.
	 */
	public boolean addNews(NewsItem item){
		ContentValues values = new ContentValues();
		values.put(KEY_NEWS_ID, item.getId());
		values.put(KEY_NEWS_SOURCE, item.getSource());
		values.put(KEY_NEWS_CONTENT, item.getContent());
		values.put(KEY_NEWS_TIMESTAMP, item.getTimestamp());
		
		boolean isSaved = false;
		// Duplicates are detected by news id, so a second item with the same id is rejected even
		// if its content differs.
		if(!isNewsExist(item.getId())){
			open();
			long result = db.insert(TABLE_NEWS_NAME, null, values);
			if(result != -1){
				isSaved = true;
			}
			close();
		}
		else
			return false;
		
		// The item goes before the first cached item that is older, or equally old with a smaller
		// id. Example: with cached times 10:00 and 09:00, an item at 09:30 passes 10:00 and lands
		// at index 1, between them.
		if(isSaved){
			boolean added = false;
			int index = 0;
			Iterator<NewsItem> iter = newsData.iterator();
			try{
				long time = DateUtil.parsePrintableDateTimeString(item.getTimestamp()).getTime();
				while(iter.hasNext()){
					NewsItem currItem = iter.next();
					long currTime = DateUtil.parsePrintableDateTimeString(currItem.getTimestamp()).getTime();
					if(time > currTime || (time == currTime && item.getId() > currItem.getId())){
						newsData.add(index, item);
						added = true;
						break;
					}
					index++;
				}
				// Nothing older was found, so the item is the oldest and goes at the end.
				if(!added){
					newsData.add(item);
				}
			}
			catch(Exception e){
				// If any timestamp fails to parse, the item is simply appended, so cache order is
				// no longer strictly by time.
				newsData.add(item);
			}
		}
		return isSaved;
	}
	
	/**
	 * Deletes every row with this news id, then drops the first cached item with that id; the
	 * cache is only changed when a row was deleted.
	 */
	public boolean deleteNews(long id){
		boolean deleted = false;
		open();
		int deletedRow = db.delete(TABLE_NEWS_NAME, KEY_NEWS_ID+" = "+id, null);
		if(deletedRow > 0)
			deleted = true;
		close();
		
		if(deleted){ 
			Iterator<NewsItem> iter = newsData.iterator();
			while(iter.hasNext()){
				NewsItem currItem = iter.next();
				if(currItem.getId() == id){
					iter.remove();
					break;
				}
			}
		}
		return deleted;
	}
	
	/**
	 * Empties the news table and the cache together so getNews stops returning deleted items.
	 */
	public void deleteAllNews(){
		open();
		db.delete(TABLE_NEWS_NAME, null, null);
		close();
		newsData.clear();
	}
	
	/**
	 * Removes every ticket; detail rows in ticket_detail are not touched.
	 */
	public void deleteAllTicket(){
		open();
		db.delete(TABLE_TICKET, null, null);
		close();
	}
	
	/**
	 * Inserts a point of interest and, on success, appends the same object to the cache. The
	 * location must be non-null because its coordinates are read directly.
	 */
	public boolean addPoI(PoIItem poi){
		ContentValues values = new ContentValues();
		values.put(KEY_POI_ID, poi.getId());
		values.put(KEY_POI_ROUTE_ID, poi.getRouteId());
		values.put(KEY_POI_NAME, poi.getName());
		values.put(KEY_POI_ADDRESS, poi.getAddress());
		values.put(KEY_POI_VILLAGE, poi.getVillage());
		values.put(KEY_POI_SUBDISTRICT, poi.getSubDistrict());
		values.put(KEY_POI_CITY, poi.getCity());
		values.put(KEY_POI_PROVINCE, poi.getProvince());
		// The boolean visited flag is stored by ContentValues as 1 or 0, which readPoIs turns back
		// into true only for 1.
		values.put(KEY_POI_VISIT_STATUS, poi.isVisited());
		Geoposition pos = poi.getLocation();
		values.put(KEY_POI_LATITUDE, pos.getLatitude());
		values.put(KEY_POI_LONGITUDE, pos.getLongitude());
		values.put(KEY_POI_ATTRIBUTE1, poi.getAttribute1());
		values.put(KEY_POI_ROUTE_STATUS, poi.getRouteStatus());
		values.put(KEY_POI_TICKET_ID, poi.getTicketId());
		values.put(KEY_POI_TICKET_ID, poi.getTicketId());
		values.put(KEY_POI_ROUTE_DATE, poi.getRouteDate());
		Log.e(TAG, "MASUK ROUTE DATE "+poi.getRouteDate());
		
	
		boolean isSaved = false;
		open();
		long result = db.insert(TABLE_POI_NAME, null, values);
		if(result != -1)
			isSaved = true;
		close();
		if(isSaved)
			pois.add(poi);
		
		return isSaved;
	}
	
	
	/**
	 * Rewrites every poi row that has this poi id, then copies the new values into the first
	 * cached item with that id. The route status is written to the table but not copied to the
	 * cached item.
	 */
	public boolean updatePoI(PoIItem poi) {
		long id = poi.getId();
		
		ContentValues values = new ContentValues();
		values.put(KEY_POI_ID, id);
		values.put(KEY_POI_ROUTE_ID, poi.getRouteId());
		values.put(KEY_POI_NAME, poi.getName());
		values.put(KEY_POI_ADDRESS, poi.getAddress());
		values.put(KEY_POI_VILLAGE, poi.getVillage());
		values.put(KEY_POI_SUBDISTRICT, poi.getSubDistrict());
		values.put(KEY_POI_CITY, poi.getCity());
		values.put(KEY_POI_PROVINCE, poi.getProvince());
		values.put(KEY_POI_VISIT_STATUS, poi.isVisited());
		values.put(KEY_POI_ATTRIBUTE1, poi.getAttribute1());
		values.put(KEY_POI_ROUTE_STATUS, poi.getRouteStatus());
		
		Geoposition pos = poi.getLocation();
		if(pos != null)
			Log.e("updatePoI","POI Name : "+poi.getName()+" - Latitude : "+pos.getLatitude()+" - " +
					"Longitude : "+pos.getLongitude());
		
		// Without a Geoposition, the separate latitude and longitude fields are stored instead.
		// Example: location null with lat -6.2 and lon 106.8 stores those two numbers.
		if(poi.getLocation() == null){
			values.put(KEY_POI_LATITUDE, poi.getLat());
			values.put(KEY_POI_LONGITUDE, poi.getLon());
		}else{
			values.put(KEY_POI_LATITUDE, pos.getLatitude());
			values.put(KEY_POI_LONGITUDE, pos.getLongitude());
		}

		boolean isUpdated = false;
		open();
		isUpdated = db.update(TABLE_POI_NAME, values, KEY_POI_ID + " = " + id, null) > 0;
		close();
		
		// Fields are copied onto the existing cached object instead of replacing it, so references
		// already held by callers see the update.
		if (isUpdated) {
			Iterator<PoIItem> iter = pois.iterator();
			while (iter.hasNext()) {
				PoIItem currItem = iter.next();
				if (currItem.getId() == id) {
					currItem.setRouteId(poi.getRouteId());
					currItem.setName(poi.getName());			
					currItem.setAddress(poi.getAddress());
					currItem.setVillage(poi.getVillage());
					currItem.setSubDistrict(poi.getSubDistrict());
					currItem.setCity(poi.getCity());
					currItem.setProvince(poi.getProvince());
					currItem.setLocation(poi.getLocation());
					currItem.setVisited(poi.isVisited());
					currItem.setAttribute1(poi.getAttribute1());
					break;
				}
			}
		}

		return isUpdated;
	}
	

	/**
	 * Sets the status and the agent remark of one ticket; returns true when a row changed.
	 */
	public boolean updateTicket(Long ticketId, String status,String remark){
		ContentValues values = new ContentValues();
		values.put(KEY_TICKET_STATUS, status);
		values.put(KEY_TICKET_REMARK_AGENT, remark);
		open();
		boolean isUpdated = db.update(TABLE_TICKET, values, KEY_TICKET_ID + " = " + ticketId,null) > 0;
		close();
		return isUpdated;

	}
	
	/**
	 * Inserts one master point of interest; a non-null location is required, and an id that
	 * already exists makes the insert fail and return false.
	 */
	public boolean addMasterPoI(MasterPoi poi){
		ContentValues values = new ContentValues();
		values.put(KEY_MASTER_POI_ID, poi.getId());
		values.put(KEY_MASTER_POI_NAME, poi.getName());
		values.put(KEY_MASTER_POI_ADDRESS, poi.getAddress());
		values.put(KEY_MASTER_POI_VILLAGE, poi.getVillage());
		values.put(KEY_MASTER_POI_SUBDISTRICT, poi.getSubDistrict());
		values.put(KEY_MASTER_POI_CITY, poi.getCity());
		values.put(KEY_MASTER_POI_PROVINCE, poi.getProvince());
		Geoposition pos = poi.getLocation();
		values.put(KEY_MASTER_POI_LATITUDE, pos.getLatitude());
		values.put(KEY_MASTER_POI_LONGITUDE, pos.getLongitude());
		values.put(KEY_MASTER_POI_ATTRIBUTE1, poi.getAttribute1());
		
	
		boolean isSaved = false;
		open();
		long result = db.insert(TABLE_MASTER_POI, null, values);
		if(result != -1)
			isSaved = true;
		close();
		
		return isSaved;
	}
	
	/**
	 * Same insert as addMasterPoI but without calling open or close, so db must already hold an
	 * open connection when it runs.
	 */
	public boolean addMasterPoINew(MasterPoi poi){

    	ContentValues values = new ContentValues();
	    values.put(KEY_MASTER_POI_ID, poi.getId());
	    values.put(KEY_MASTER_POI_NAME, poi.getName());
	    values.put(KEY_MASTER_POI_ADDRESS, poi.getAddress());
	    values.put(KEY_MASTER_POI_VILLAGE, poi.getVillage());
	    values.put(KEY_MASTER_POI_SUBDISTRICT, poi.getSubDistrict());
	    values.put(KEY_MASTER_POI_CITY, poi.getCity());
	    values.put(KEY_MASTER_POI_PROVINCE, poi.getProvince());
	    Geoposition pos = poi.getLocation();
	    values.put(KEY_MASTER_POI_LATITUDE, pos.getLatitude());
	    values.put(KEY_MASTER_POI_LONGITUDE, pos.getLongitude());
	    values.put(KEY_MASTER_POI_ATTRIBUTE1, poi.getAttribute1());
	    
	    return db.insert(TABLE_MASTER_POI, null, values) != -1;
	}
	
	/**
	 * Rewrites the master row with the model's id, including the location, which must be non-null;
	 * returns true when a row changed.
	 */
	public boolean updateMasterPoI(MasterPoi poi) {
		long id = poi.getId();
		
		ContentValues values = new ContentValues();
		values.put(KEY_MASTER_POI_ID, id);
		values.put(KEY_MASTER_POI_NAME, poi.getName());
		values.put(KEY_MASTER_POI_ADDRESS, poi.getAddress());
		values.put(KEY_MASTER_POI_VILLAGE, poi.getVillage());
		values.put(KEY_MASTER_POI_SUBDISTRICT, poi.getSubDistrict());
		values.put(KEY_MASTER_POI_CITY, poi.getCity());
		values.put(KEY_MASTER_POI_PROVINCE, poi.getProvince());
		Geoposition pos = poi.getLocation();
		values.put(KEY_MASTER_POI_LATITUDE, pos.getLatitude());
		values.put(KEY_MASTER_POI_LONGITUDE, pos.getLongitude());
		values.put(KEY_MASTER_POI_ATTRIBUTE1, poi.getAttribute1());

		boolean isUpdated = false;
		open();
		isUpdated = db.update(TABLE_MASTER_POI, values, KEY_MASTER_POI_ID + " = " + id, null) > 0;
		close();

		return isUpdated;
	}

	/**
	 * Searches the cache for the first point with this id and logs every name it passes on the
	 * way.
	 */
	public PoIItem getPoI(long id){
		for(PoIItem item : pois ) {
			Log.i("getPOI", item.getName());
			if (item.getId() == id)
				return item;
		}
		return null;
	}
	
	/**
	 * Loads one master point of interest by id, or returns null when none exists or the query
	 * fails; failures are logged, not thrown.
	 */
	public MasterPoi getMasterDataPoi(Long poiId) throws Exception{
		String selectQuery = "SELECT  * FROM "+ TABLE_MASTER_POI +" where "+KEY_MASTER_POI_ID+" = ? ";

		
		MasterPoi poi = null;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, new String[]{String.valueOf(poiId)});
			
			// The object is created only when a row exists, which is what makes the method return
			// null for a missing id.
			if (c.getCount() > 0) {
				poi = new MasterPoi();
				c.moveToFirst();
				do{
					poi.setId(c.getInt(c.getColumnIndex(KEY_MASTER_POI_ID)));
					poi.setName(c.getString(c.getColumnIndex(KEY_MASTER_POI_NAME)));
					poi.setAddress(c.getString(c.getColumnIndex(KEY_MASTER_POI_ADDRESS)));
					poi.setVillage(c.getString(c.getColumnIndex(KEY_MASTER_POI_VILLAGE)));
					poi.setSubDistrict(c.getString(c.getColumnIndex(KEY_MASTER_POI_SUBDISTRICT)));
					poi.setCity(c.getString(c.getColumnIndex(KEY_MASTER_POI_CITY)));
					poi.setProvince(c.getString(c.getColumnIndex(KEY_MASTER_POI_PROVINCE)));
					poi.setLat(c.getDouble(c.getColumnIndex(KEY_MASTER_POI_LATITUDE)));
					poi.setLon(c.getDouble(c.getColumnIndex(KEY_MASTER_POI_LONGITUDE)));
					poi.setAttribute1(c.getString(c.getColumnIndex(KEY_MASTER_POI_ATTRIBUTE1)));
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		return poi;
	}
	
	
	/**
	 * Changes only the status and last-update time of the mapping with this map id; returns true
	 * when a row changed.
	 */
	public boolean updateWsid(Wsid wsid) {
		
		boolean isupdated = false;
		ContentValues values = new ContentValues();
		values.put(KEY_WSID_STATUS, wsid.getStatus());
		values.put(KEY_WSID_LASTUPDATE, wsid.getLast_updated());
		open();
		isupdated = db.update(TABLE_MASTER_WSID, values, KEY_WSID_MAP_ID + " = " + wsid.getMap_poi_id(), null) > 0;
		close();
		
		
		return isupdated;
	}
	
	
	/**
	 * Inserts one wsid mapping inside a transaction. A map id that already exists makes insert
	 * return -1, giving false; exceptions are logged and rethrown.
	 */
	public boolean addWsid(Wsid wsid) throws Exception {
		
		
		boolean isSaved = false;
		
		ContentValues values = new ContentValues();
		try {
			values.put(KEY_WSID_MAP_ID, wsid.getMap_poi_id());
			values.put(KEY_WSID_COMP_ID, wsid.getComp_id());
			values.put(KEY_WSID_POI_ID, wsid.getPoi_id());
			values.put(KEY_WSID_NAME, wsid.getWsid());
			values.put(KEY_WSID_POI_NAME, wsid.getPoi_name());
			values.put(KEY_WSID_STATUS, wsid.getStatus());
			values.put(KEY_WSID_LASTUPDATE, wsid.getLast_updated());
			open();
			db.beginTransaction();
			long result = db.insert(TABLE_MASTER_WSID, null, values);
			// Marked successful right after the insert, so the transaction commits in
			// endTransaction whether or not the insert returned -1.
			db.setTransactionSuccessful();
			
			if(result != -1){
				isSaved = true;
			}
			
			Log.e("addWsid", "wsid : "+wsid.getWsid());

		
		} catch (Exception e) {Log.e("addWsid", e.getMessage(), e);throw e;} 
		finally {
			
			// Ends the transaction on every path and commits when it was marked successful.
			db.endTransaction();
			close();
		}
		
		return isSaved;
	}
	
	/**
	 * Returns the highest map id in master_wsid. The status and keyword arguments play no part in
	 * the query.
	 */
	public Long getMaxWsid(String status, String keyword) throws Exception {
		
		// An aggregate without GROUP BY always yields exactly one row, so the loop reads a single
		// value.
		String selectQuery = "SELECT  max("+KEY_WSID_MAP_ID+") as "+KEY_WSID_MAP_ID+" FROM "+ TABLE_MASTER_WSID +" order by "+KEY_WSID_MAP_ID+" desc ";

		
		Long maxid = null;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, null);
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					maxid = c.getLong(c.getColumnIndex(KEY_WSID_MAP_ID));
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return maxid;
	}
	
	/**
	 * Counts mappings with this map id; because it is the primary key, the result is 0 or 1.
	 */
	public int getCountWsidById(Long id) throws Exception {
		
		String selectQuery = "SELECT  count(*) as  total FROM "+ TABLE_MASTER_WSID +" where "+KEY_WSID_MAP_ID+" = "+id;
		int total = 0;
		
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, null);
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					total  = c.getInt(c.getColumnIndex("total"));
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return total;
	}
	
	
	/**
	 * Returns the latest last_update value in master_wsid.
	 */
	public Long getLastUpdateWsid() throws Exception {
		
		// The maximum is aliased to the map id column name, and the read below looks it up by that
		// same alias.
		String selectQuery = "SELECT  max("+KEY_WSID_LASTUPDATE+") as "+KEY_WSID_MAP_ID+" FROM "+ TABLE_MASTER_WSID +" order by "+KEY_WSID_LASTUPDATE+" desc ";

		
		Long lastUpdate = null;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, null);
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					lastUpdate = c.getLong(c.getColumnIndex(KEY_WSID_MAP_ID));
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return lastUpdate;
	}

	/**
	 * Returns the ACTIVE mappings of one master point of interest; the list is empty rather than
	 * null when there are none.
	 */
	public ArrayList<Wsid> getMasterWsid(Long poiId) throws Exception {

		String selectQuery = "SELECT  * FROM "+ TABLE_MASTER_WSID +" where "+KEY_WSID_POI_ID+" = ? and "
				+KEY_WSID_STATUS+" = 'ACTIVE' ";

		
		ArrayList<Wsid> dataList = null;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, new String[]{String.valueOf(poiId)});
			
			
			dataList = new ArrayList<Wsid>();
			Wsid model = new Wsid();
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					model = new Wsid();
					model.setMap_poi_id(c.getLong(c.getColumnIndex(KEY_WSID_MAP_ID)));
					model.setComp_id(c.getLong(c.getColumnIndex(KEY_WSID_COMP_ID)));
					model.setPoi_id(c.getLong(c.getColumnIndex(KEY_WSID_POI_ID)));
					model.setWsid(c.getString(c.getColumnIndex(KEY_WSID_NAME)));
					model.setPoi_name(c.getString(c.getColumnIndex(KEY_WSID_POI_NAME)));
					model.setStatus(c.getString(c.getColumnIndex(KEY_WSID_STATUS)));
					model.setLast_updated(c.getLong(c.getColumnIndex(KEY_WSID_LASTUPDATE)));
					dataList.add(model);
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return dataList;
	}
	
	
	/**
	 * Deletes one spare part transaction by its id; returns true when a row was removed.
	 */
	public boolean deleteTrxSparepart(long trxId){
		boolean isdeleted = false;
		open();
		int deletedrow = db.delete(TABLE_TRX_SPAREPART, KEY_TRX_ID+" = "+trxId, null);
		if(deletedrow > 0){
			isdeleted = true;
		}
		close();
		
		return isdeleted;
	}
	
	/**
	 * Inserts one spare part transaction inside a transaction; trxId is left out so SQLite assigns
	 * it, and an insert error returns false.
	 */
	public boolean addTrxSparePart(TrxSparepart part) throws Exception {
				
		boolean isSaved = false;
		
		ContentValues values = new ContentValues();
		try {
			values.put(KEY_TRX_SPAREPART_ID, part.getPartId());
			values.put(KEY_TRX_QTY, part.getQty());
			values.put(KEY_TRX_PRICE, part.getPrice());
			values.put(KEY_TRX_CREATE_DATE, part.getCreatedDate());
			values.put(KEY_TRX_AGENT_ID, part.getAgentId());
			values.put(KEY_TRX_POI_ID, part.getPoiId());
			values.put(KEY_TRX_WSID, part.getWsid());
			values.put(KEY_TRX_STATUS, part.getStatus());
			values.put(KEY_TRX_LONGITUDE, part.getLongitude());
			values.put(KEY_TRX_LATITUDE, part.getLatitude());
			values.put(KEY_TRX_TICKET_ID, part.getTicketId());
			values.put(KEY_TRX_TICKET_DESC, part.getTicketDesc());
			
			open();
			db.beginTransaction();
			long result = db.insert(TABLE_TRX_SPAREPART, null, values);
			db.setTransactionSuccessful();
			
			if(result != -1){
				isSaved = true;
			}
			
			// Logs after the insert even when it returned -1.
			Log.e(TAG, "Sukses tersimpan Longitude: "+part.getLongitude()+" latitude: "+part.getLatitude() );
			
		} catch (Exception e) {throw e;} 
		finally {
			
			db.endTransaction();
			close();
		}
		
		return isSaved;
	}
	
	
	/**
	 * Loads one spare part transaction with its master point name and part details, or null when
	 * no row matches.
	 */
	public TrxSparepart getTrxSparePartById(Long id) throws Exception{
		
		TrxSparepart model = null;
		Cursor c = null;
		
		open();
		// Columns are read back by position, so the order here must stay in step with the getter
		// indexes 0 to 14 below.
		String selectQuery = "SELECT  a."+KEY_TRX_ID+",a."+KEY_TRX_SPAREPART_ID+",a."+KEY_TRX_QTY+",a."
				+KEY_TRX_PRICE+",a."+KEY_TRX_CREATE_DATE+
				", a."+KEY_TRX_AGENT_ID+",a."+KEY_TRX_POI_ID+", b."+KEY_MASTER_POI_NAME+", a."+KEY_TRX_WSID+",a."+KEY_TRX_STATUS+", "+				
				" c."+KEY_SPAREPART_NAME+", c."+KEY_SPAREPART_UNIT+",c."+KEY_SPAREPART_MERK+", a."+KEY_TRX_TICKET_ID+", a."+KEY_TRX_TICKET_DESC+" ";

		selectQuery +=" FROM  "+ TABLE_TRX_SPAREPART+" a ";
		// Inner joins drop any transaction whose point of interest is not in master_poi or whose
		// part is not in sparepart, so such a transaction returns null.
		selectQuery +="inner join  "+ TABLE_MASTER_POI+" b on b."+KEY_MASTER_POI_ID+" = a."+KEY_TRX_POI_ID+" ";
		selectQuery +="inner join  "+ TABLE_SPAREPART+" c on c."+KEY_SPAREPART_ID+" = a."+KEY_TRX_SPAREPART_ID+" ";
		
		// With a null id every joined transaction is read, and the model ends up holding the last
		// row.
		if(id != null){
			selectQuery += "where a."+KEY_TRX_ID+" = "+id;
		}
		c = db.rawQuery(selectQuery, null);
		
		if (c.getCount() > 0) {
			c.moveToFirst();
			do{
				model = new TrxSparepart();
				model.setTrxId(c.getLong(0));
				model.setPartId(c.getLong(1));
				model.setQty(c.getDouble(2));
				model.setPrice(c.getInt(3));
				model.setCreatedDate(c.getString(4));
				model.setAgentId(c.getLong(5));
				model.setPoiId(c.getLong(6));
				model.setPoiName(c.getString(7));
				model.setWsid(c.getString(8));
				model.setStatus(c.getString(9));
				model.setPartName(c.getString(10));
				model.setPartUnit(c.getString(11));
				model.setPartMerk(c.getString(12));				
				model.setTicketId(c.getLong(13));
				model.setTicketDesc(c.getString(14));
			}while(c.moveToNext());
		}
		
		close();
		return model;
	}
	
	/**
	 * Rewrites every stored field of the transaction with the model's trxId; returns true when a
	 * row changed.
	 */
	public boolean updateTrxSparePart(TrxSparepart model) {
		
		ContentValues values = new ContentValues();
		values.put(KEY_TRX_SPAREPART_ID, model.getPartId());
		values.put(KEY_TRX_QTY, model.getQty());
		values.put(KEY_TRX_PRICE, model.getPrice());
		values.put(KEY_TRX_CREATE_DATE, model.getCreatedDate());
		values.put(KEY_TRX_AGENT_ID, model.getAgentId());
		values.put(KEY_TRX_POI_ID, model.getPoiId());
		values.put(KEY_TRX_WSID, model.getWsid());
		values.put(KEY_TRX_STATUS, model.getStatus());
		values.put(KEY_TRX_LONGITUDE, model.getLongitude());
		values.put(KEY_TRX_LATITUDE, model.getLatitude());
		values.put(KEY_TRX_TICKET_ID, model.getTicketId());
		values.put(KEY_TRX_TICKET_DESC, model.getTicketDesc());
		
		boolean isUpdated = false;
		open();
		isUpdated = db.update(TABLE_TRX_SPAREPART, values, KEY_TRX_ID + " = " + model.getTrxId(), null) > 0;
		close();
		
		return isUpdated;
	}
	
	
/**
 * Changes only the status of one transaction, leaving its other fields as they are.
 */
public boolean updateStatusTrxSparePart(String status, Long trxId) {
		
		
		ContentValues values = new ContentValues();
		values.put(KEY_TRX_STATUS, status);
		
		
		boolean isUpdated = false;
		open();
		isUpdated = db.update(TABLE_TRX_SPAREPART, values, KEY_TRX_ID + " = " + trxId, null) > 0;
		close();
		
		return isUpdated;
	}
	
	
	
	
	/**
	 * Lists joined transactions, optionally filtered by status and agent. The list is empty rather
	 * than null when nothing matches.
	 */
	public ArrayList<TrxSparepart> getTrxSparePartList(String status, Long agentId) throws Exception{

		Cursor c = null;
		ArrayList<TrxSparepart> dataList = null;
		try { 
			open();
			String selectQuery = "SELECT  a."+KEY_TRX_ID+",a."+KEY_TRX_SPAREPART_ID+",a."+KEY_TRX_QTY+",a."
								+KEY_TRX_PRICE+",a."+KEY_TRX_CREATE_DATE+
								", a."+KEY_TRX_AGENT_ID+",a."+KEY_TRX_POI_ID+", b."+KEY_MASTER_POI_NAME+", a."+KEY_TRX_WSID+",a."+KEY_TRX_STATUS+", "+				
								" c."+KEY_SPAREPART_NAME+", c."+KEY_SPAREPART_UNIT+",c."+KEY_SPAREPART_MERK+", a."+KEY_TRX_TICKET_ID+", a."+KEY_TRX_TICKET_DESC+" "
								+", a."+KEY_TRX_LATITUDE+", a."+KEY_TRX_LONGITUDE+" ";

			selectQuery +=" FROM  "+ TABLE_TRX_SPAREPART +" a ";
			selectQuery +="inner join  "+ TABLE_MASTER_POI+" b on b."+KEY_MASTER_POI_ID+" = a."+KEY_TRX_POI_ID+" ";
			selectQuery +="inner join  "+ TABLE_SPAREPART+" c on c."+KEY_SPAREPART_ID+" = a."+KEY_TRX_SPAREPART_ID+" ";
			// trxId is never null for stored rows, so this condition matches everything and lets
			// each filter start with AND.
			selectQuery +=" where  a."+KEY_TRX_ID+"  is not null ";
			String[] selectionArgs = null;
			// A null or empty status means no status filter; otherwise the status is bound as a
			// parameter.
			if(status != null && !status.isEmpty()){
				selectQuery +=" and a."+KEY_TRX_STATUS+" = ?";
				selectionArgs = new String[]{status};
			}
			if(agentId != null){
				selectQuery +=" and a."+KEY_TRX_AGENT_ID+" = "+agentId;
			}
			
			c = db.rawQuery(selectQuery, selectionArgs);
			
			
			dataList = new ArrayList<TrxSparepart>();
			TrxSparepart model = new TrxSparepart();
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					model = new TrxSparepart();
					// Positions 0 to 16 follow the SELECT order above, with latitude and longitude
					// added at 15 and 16.
					model.setTrxId(c.getLong(0));
					model.setPartId(c.getLong(1));
					model.setQty(c.getDouble(2));
					model.setPrice(c.getInt(3));
					model.setCreatedDate(c.getString(4));
					model.setAgentId(c.getLong(5));
					model.setPoiId(c.getLong(6));
					model.setPoiName(c.getString(7));
					model.setWsid(c.getString(8));
					model.setStatus(c.getString(9));
					model.setPartName(c.getString(10));
					model.setPartUnit(c.getString(11));
					model.setPartMerk(c.getString(12));				
					model.setTicketId(c.getLong(13));
					model.setTicketDesc(c.getString(14));
					model.setLatitude(c.getString(15));
					model.setLongitude(c.getString(16));
					dataList.add(model);
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return dataList;
	}
	
	
	/**
	 * Inserts a spare part with its caller-supplied id inside a transaction; an id that already
	 * exists makes the insert return -1 and the method return false.
	 */
	public boolean addSparePart(Sparepart model) throws Exception {
		
		
		boolean isSaved = false;
		
		ContentValues values = new ContentValues();
		try {
			values.put(KEY_SPAREPART_ID, model.getPartId());
			values.put(KEY_SPAREPART_NAME, model.getPartName());
			values.put(KEY_SPAREPART_PRICE, model.getPartPrice());
			values.put(KEY_SPAREPART_SLA, model.getPartSla());
			values.put(KEY_SPAREPART_UNIT, model.getPartUnit());
			values.put(KEY_SPAREPART_MERK, model.getPartMerk());
			values.put(KEY_SPAREPART_BARCODE, model.getPartBarcode());
			
			
			open();
			db.beginTransaction();
			long result = db.insert(TABLE_SPAREPART, null, values);
			db.setTransactionSuccessful();
			
			if(result != -1){
				isSaved = true;
			}

		
		} catch (Exception e) {throw e;} 
		finally {
			
			db.endTransaction();
			close();
		}
		
		return isSaved;
	}
	
	

	
	/**
	 * Loads one spare part by id, or returns null when there is none; the id is the primary key,
	 * so at most one row matches.
	 */
	public Sparepart getSparePartById(Long id) throws Exception{
		
		String whereClause = KEY_SPAREPART_ID+" = "+id;
		
		open();
		Cursor sparepartCursor = db.query(TABLE_SPAREPART, new String[]{
				KEY_SPAREPART_ID, KEY_SPAREPART_NAME, KEY_SPAREPART_UNIT, KEY_SPAREPART_PRICE, KEY_SPAREPART_SLA, KEY_SPAREPART_MERK, KEY_SPAREPART_BARCODE}, 
					whereClause, null, null, null, KEY_SPAREPART_ID+" desc ");
		
		Sparepart model = null;
		if(sparepartCursor.moveToFirst()){
			do{
				model = new Sparepart();
				model.setPartId(sparepartCursor.getLong(0));
				model.setPartName(sparepartCursor.getString(1));
				model.setPartUnit(sparepartCursor.getString(2));
				model.setPartPrice(sparepartCursor.getInt(3));
				model.setPartSla(sparepartCursor.getInt(4));
				model.setPartMerk(sparepartCursor.getString(5));
				model.setPartBarcode(sparepartCursor.getString(6));
			}while(sparepartCursor.moveToNext());
		}
		
		close();
		return model;
	}
	
	/**
	 * Returns all spare parts, or only the one with the given id; the result is empty rather than
	 * null when nothing matches.
	 */
	public ArrayList<Sparepart> getSparePartList(Long id) throws Exception{

		Cursor c = null;
		ArrayList<Sparepart> dataList = null;
		try { 
			open();
			if(id != null){
				
			String selectQuery = "SELECT  * FROM  "+ TABLE_SPAREPART;

							selectQuery += " WHERE "+KEY_SPAREPART_ID+" = ? ";
			
				c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
			}else{
				String selectQuery = "SELECT  * FROM "+ TABLE_SPAREPART;
				c = db.rawQuery(selectQuery, null);
			}
			
			
			dataList = new ArrayList<Sparepart>();
			Sparepart model = new Sparepart();
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					model = new Sparepart();
					model.setPartId(c.getLong(c.getColumnIndex(KEY_SPAREPART_ID)));
					model.setPartName(c.getString(c.getColumnIndex(KEY_SPAREPART_NAME)));
					model.setPartUnit(c.getString(c.getColumnIndex(KEY_SPAREPART_UNIT)));
					model.setPartSla(c.getInt(c.getColumnIndex(KEY_SPAREPART_SLA)));
					model.setPartPrice(c.getInt(c.getColumnIndex(KEY_SPAREPART_PRICE)));
					model.setPartMerk(c.getString(c.getColumnIndex(KEY_SPAREPART_MERK)));
					model.setPartBarcode(c.getString(c.getColumnIndex(KEY_SPAREPART_BARCODE)));		
					
					dataList.add(model);
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return dataList;
	}
	
	/**
	 * Reports whether master_poi has a row with this id. The id must be non-null because comparing
	 * it with 0 unboxes it.
	 */
	public boolean getMasterPoiCheck(Long id) throws Exception{

		String selectQuery = "SELECT  count("+KEY_MASTER_POI_ID+") as total FROM  "+ TABLE_MASTER_POI;
		
		// An id of 0 counts the whole table, so the method then answers whether any master point
		// exists at all.
		if (id !=0) {
			selectQuery = "SELECT  count("+KEY_MASTER_POI_ID+") as total FROM "+ TABLE_MASTER_POI +"  where "+KEY_MASTER_POI_ID+" =  "+id;
		}
 boolean isFound = false;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, null);
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				if(c.getInt(0)>0){
					isFound = true;
				}
				
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return isFound;
	}
	
	/**
	 * Loads the first poi row for a route id, or null when none matches. If several rows match,
	 * each overwrites the same object and the last one wins.
	 */
	public PoIItem getPoiByRouteId(String routeId) throws Exception{
		String selectQuery = "SELECT  * FROM "+ TABLE_POI_NAME +" where "+KEY_POI_ROUTE_ID+" = ? ";

		
		PoIItem poi = null;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, new String[]{routeId});
			
			if (c.getCount() > 0) {
				poi = new PoIItem();
				c.moveToFirst();
				do{
					poi.setId(c.getInt(c.getColumnIndex(KEY_POI_ID)));
					poi.setRouteId(c.getInt(c.getColumnIndex(KEY_POI_ROUTE_ID)));
					poi.setName(c.getString(c.getColumnIndex(KEY_POI_NAME)));
					poi.setAddress(c.getString(c.getColumnIndex(KEY_POI_ADDRESS)));
					poi.setVillage(c.getString(c.getColumnIndex(KEY_POI_VILLAGE)));
					poi.setSubDistrict(c.getString(c.getColumnIndex(KEY_POI_SUBDISTRICT)));
					poi.setCity(c.getString(c.getColumnIndex(KEY_POI_CITY)));
					poi.setProvince(c.getString(c.getColumnIndex(KEY_POI_PROVINCE)));
					poi.setLat(c.getDouble(c.getColumnIndex(KEY_POI_LATITUDE)));
					poi.setLon(c.getDouble(c.getColumnIndex(KEY_POI_LONGITUDE)));
					poi.setAttribute1(c.getString(c.getColumnIndex(KEY_POI_ATTRIBUTE1)));
					poi.setRouteStatus(c.getInt(c.getColumnIndex(KEY_POI_ROUTE_STATUS)));
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		return poi;
	}
	
	/**
	 * Loads a poi row by poi id, or null; poi_id is not unique here, so the last matching row is
	 * what comes back.
	 */
	public PoIItem getPoiByPoiId(Long poiId) throws Exception{
		String selectQuery = "SELECT  * FROM "+ TABLE_POI_NAME +" where "+KEY_POI_ID+" = ? ";

		
		PoIItem poi = null;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, new String[]{String.valueOf(poiId)});
			
			if (c.getCount() > 0) {
				poi = new PoIItem();
				c.moveToFirst();
				do{
					poi.setId(c.getInt(c.getColumnIndex(KEY_POI_ID)));
					poi.setRouteId(c.getInt(c.getColumnIndex(KEY_POI_ROUTE_ID)));
					poi.setName(c.getString(c.getColumnIndex(KEY_POI_NAME)));
					poi.setAddress(c.getString(c.getColumnIndex(KEY_POI_ADDRESS)));
					poi.setVillage(c.getString(c.getColumnIndex(KEY_POI_VILLAGE)));
					poi.setSubDistrict(c.getString(c.getColumnIndex(KEY_POI_SUBDISTRICT)));
					poi.setCity(c.getString(c.getColumnIndex(KEY_POI_CITY)));
					poi.setProvince(c.getString(c.getColumnIndex(KEY_POI_PROVINCE)));
					poi.setLat(c.getDouble(c.getColumnIndex(KEY_POI_LATITUDE)));
					poi.setLon(c.getDouble(c.getColumnIndex(KEY_POI_LONGITUDE)));
					poi.setAttribute1(c.getString(c.getColumnIndex(KEY_POI_ATTRIBUTE1)));
					poi.setRouteStatus(c.getInt(c.getColumnIndex(KEY_POI_ROUTE_STATUS)));
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		return poi;
	}

	/**
	 * Returns the poi rows with the given route status, including visit flag and route date. It
	 * returns null rather than an empty list when none match, and failures are only printed.
	 */
	public ArrayList<PoIItem> getPoiByStatusVisited(int status) {
		
		String selectQuery = "SELECT  * FROM "+ TABLE_POI_NAME +" where "+KEY_POI_ROUTE_STATUS+" = ? ";
		
		// This local list shadows the cache field, so rows read here never enter the pois cache.
		ArrayList<PoIItem> pois = null;
		Cursor c = null;
		
		try {
			open();
			c = db.rawQuery(selectQuery, new String[]{String.valueOf(status)});
			
			if (c.getCount() > 0) {
				pois = new ArrayList<PoIItem>();
				c.moveToFirst();
				do{
					PoIItem poi = new PoIItem();
					poi.setId(c.getInt(c.getColumnIndex(KEY_POI_ID)));
					poi.setRouteId(c.getInt(c.getColumnIndex(KEY_POI_ROUTE_ID)));
					poi.setName(c.getString(c.getColumnIndex(KEY_POI_NAME)));
					poi.setAddress(c.getString(c.getColumnIndex(KEY_POI_ADDRESS)));
					poi.setVillage(c.getString(c.getColumnIndex(KEY_POI_VILLAGE)));
					poi.setSubDistrict(c.getString(c.getColumnIndex(KEY_POI_SUBDISTRICT)));
					poi.setCity(c.getString(c.getColumnIndex(KEY_POI_CITY)));
					poi.setProvince(c.getString(c.getColumnIndex(KEY_POI_PROVINCE)));
					poi.setLat(c.getDouble(c.getColumnIndex(KEY_POI_LATITUDE)));
					poi.setLon(c.getDouble(c.getColumnIndex(KEY_POI_LONGITUDE)));
					poi.setAttribute1(c.getString(c.getColumnIndex(KEY_POI_ATTRIBUTE1)));
					poi.setRouteStatus(c.getInt(c.getColumnIndex(KEY_POI_ROUTE_STATUS)));
					poi.setVisited(c.getInt(c.getColumnIndex(KEY_POI_VISIT_STATUS))== 1 );
					poi.setRouteDate(c.getString(c.getColumnIndex(KEY_POI_ROUTE_DATE)));
										
					pois.add(poi);
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		return pois;
	}
	
	
		
	
	/**
	 * Counts poi rows by route status in one query, returning the counts as strings under cInbox,
	 * cOutbox and cArchive, or null when the query fails.
	 */
	public Map<String, String> getCountTask() {
		
		
		
		// Three one-row subqueries are combined in the FROM clause into a single row. Route status
		// 0 is counted as inbox, -1 as outbox and 1 as archive; count skips rows whose route id is
		// NULL.
		String countQuery = "SELECT *  FROM  (   "
				+"	(SELECT  count("+KEY_POI_ROUTE_ID+") AS cInbox FROM  "+ TABLE_POI_NAME+" where "+KEY_POI_ROUTE_STATUS+" = 0 ) ,  "
				+"	(SELECT  count("+KEY_POI_ROUTE_ID+") AS cOutbox FROM  "+ TABLE_POI_NAME+" where "+KEY_POI_ROUTE_STATUS+" = -1 ) , "
				+"	(SELECT  count("+KEY_POI_ROUTE_ID+") AS cArchive FROM  "+ TABLE_POI_NAME+" where "+KEY_POI_ROUTE_STATUS+" = 1 )   "
				+" )   ";
				
				
		Map<String, String> taskCounts = null;
		Cursor c = null;
		
		try {
			open();
			c = db.rawQuery(countQuery, null);
			if( c!= null && c.getCount() > 0) {
				taskCounts = new HashMap<String, String>();
				c.moveToFirst();
				
				taskCounts.put("cInbox", c.getString(0));
				taskCounts.put("cOutbox", c .getString(1));
				taskCounts.put("cArchive", c.getString(2));
				
			}
			
		} catch (Exception e) {Log.e("getCountTask", e.getMessage(), e);}
		finally{ 
			if(c!=null)
				c.close();
			close();
		}
		
		return taskCounts;
	}
	
	/**
	 * Returns the largest route id in the poi table as a Long. The aggregate always yields one
	 * row, so the value is read from that row.
	 */
	public Long getPoiByMaxRouteId() throws Exception {
		Long id = null;
		open();
		Cursor c = null;
		try {
			c =  db.query(TABLE_POI_NAME, new String[]{"MAX("+KEY_POI_ROUTE_ID+")" }, null, null, null, null, null);
			if( c!= null && c.getCount() > 0) {
				c.moveToFirst();
				id = (long) c.getInt(0);
				
			}
			
		} catch (Exception e) {throw e;}
		finally{ 
			if(c!=null)
				c.close();
			close();
		}
		
		
		return id;
		
	}
	
	/**
	 * Returns the largest id in master_poi, starting from 0 in case no row is read.
	 */
	public Long getPoiByMaxPoi() throws Exception {
		Long id = (long) 0;
		open();
		Cursor c = null;
		try {
			// KEY_POI_ID names the same poi_id column that KEY_MASTER_POI_ID does, which is why
			// this query works against the master table.
			c =  db.query(TABLE_MASTER_POI, new String[]{"MAX("+KEY_POI_ID+")" }, null, null, null, null, null);
			if( c!= null && c.getCount() > 0) {
				c.moveToFirst();
				id = (long) c.getInt(0);
				
			}
			
		} catch (Exception e) {throw e;}
		finally{ 
			if(c!=null)
				c.close();
			close();
		}
		
		
		return id;
		
	}
	
	
	
	/**
	 * Deletes every poi row with this poi id but removes only the first cached match, since the
	 * loop stops there.
	 */
	public boolean deletePoI(long id) {
		boolean deleted = false;
		open();
		int deletedRow = db.delete(TABLE_POI_NAME, KEY_POI_ID+" = "+id, null);
		if(deletedRow > 0)
			deleted = true;
		close();
		
		if(deleted){
			Iterator<PoIItem> iter = pois.iterator();
			while(iter.hasNext()){
				PoIItem currItem = iter.next();
				if(currItem.getId() == id){
					iter.remove();
					break;
				}
			}
		}
		return deleted;
	}
	
	/**
	 * Empties the poi table and the cache together so the cached getters stay in step with the
	 * table.
	 */
	public void deleteAllPoI() {
		open();
		db.delete(TABLE_POI_NAME, null, null);
		close();
		pois.clear();
	}
	
	/**
	 * Empties master_poi only; spare part transactions that point at those ids then drop out of
	 * the joined queries.
	 */
	public void deleteAllMasterPoI() {
		open();
		db.delete(TABLE_MASTER_POI, null, null);
		close();
	}
	
	/**
	 * Looks up a cached survey by its survey id; returns null when none matches.
	 */
	public Survey getSurveyInfo(long id){
		for(Survey survey : surveys){
			if(survey.getId() == id)
				return survey;
		}
		return null;
	}
	
	/**
	 * Looks up a cached survey by its exact, case-sensitive table name; every cached survey must
	 * have a non-null table name.
	 */
	public Survey getSurveyInfo(String name){
		for(Survey survey : surveys){
			if(survey.getTableName().equals(name))
				return survey;
		}
		return null;
	}
	
	/**
	 * Deletes a survey together with its form items and their options, then removes it from the
	 * cache. Items and options are only deleted when the survey row itself existed.
	 */
	public boolean deleteSurvey(long id) {
		boolean deleted = false;
		open();
		int deletedRow = db.delete(TABLE_SURVEY_NAME, KEY_SURVEY_ID+" = "+id, null);
		if(deletedRow > 0)
			deleted = true;
		
		if(deleted){
			//query survey items and delete options if the item requires it (form item types 2 and 3)
			String whereClause = KEY_SURVEY_ID+" = "+id+" AND ("+
									KEY_FORM_ITEM_TYPE+" = "+SurveyFormItem.TYPE_COMBOBOX+
										" OR "+KEY_FORM_ITEM_TYPE+" = "+SurveyFormItem.TYPE_RADIOBUTTON+")";
			// Only combobox and radiobutton items can own options, so only their ids are used to
			// delete option rows.
			Cursor formCursor = db.query(TABLE_SURVEY_FORM_ITEM_NAME, new String[]{KEY_FORM_ITEM_ID},
					whereClause, null, null, null, null);
			if(formCursor.moveToFirst()){
				long formItemId = 0;
				do{
					formItemId = formCursor.getLong(0);
					db.delete(TABLE_OPTIONS_NAME, KEY_FORM_ITEM_ID+" = "+formItemId+" AND "+
							KEY_SURVEY_ID+" = "+id, null);
				}while(formCursor.moveToNext());
			}
			formCursor.close();
			//delete form items
			db.delete(TABLE_SURVEY_FORM_ITEM_NAME, KEY_SURVEY_ID+" = "+id, null);
		}
		close();
		
		if(deleted){
			Iterator<Survey> iter = surveys.iterator();
			while(iter.hasNext()){
				Survey currItem = iter.next();
				if(currItem.getId() == id){
					iter.remove();
					break;
				}
			}
		}
		return deleted;
	}
	
	/**
	 * Clears all three survey tables and the cache; the delete order does not matter because no
	 * foreign keys are declared.
	 */
	public void deleteAllSurvey() {
		open();
        db.delete(TABLE_SURVEY_NAME, null, null);
        db.delete(TABLE_OPTIONS_NAME, null, null);
        db.delete(TABLE_SURVEY_FORM_ITEM_NAME, null, null);
		close();
		surveys.clear();
	}
	
	/**
	 * Inserts one survey and appends it to the cache on success; the name and table name must be
	 * non-null, since those columns are NOT NULL.
	 */
	public boolean addSurvey(Survey survey){
		ContentValues values = new ContentValues();
		values.put(KEY_SURVEY_ID, survey.getId());
		values.put(KEY_SURVEY_NAME, survey.getName());
		values.put(KEY_SURVEY_TABLE_NAME, survey.getTableName());
		values.put(KEY_SURVEY_VERSION, survey.getVersion());
		values.put(KEY_SURVEY_TYPE, survey.getType());
		values.put(KEY_SURVEY_SLA_TYPE, survey.getSla_type());
		
		boolean isSaved = false;
		open();
		long result = db.insert(TABLE_SURVEY_NAME, null, values);
		if(result != -1)
			isSaved = true;
		close();
		if(isSaved)
			surveys.add(survey);
		
		return isSaved;
	}
	
	/**
	 * Inserts a batch of form items and their options. The returned flag reflects only the last
	 * item's insert, and an exception stops the loop and returns the flag as it stood.
	 */
	public boolean addSurveyFormItemList(ArrayList<SurveyFormItem> list){
		boolean isSaved = false;
		open();
		
		try{
			long surveyId = 0;
			long result = 0;
			OptionItem optionItem;
			
			for(SurveyFormItem item : list){
				ContentValues values = new ContentValues();
				values.put(KEY_FORM_ITEM_ID, item.getId());
				values.put(KEY_SURVEY_ID, item.getSurveyId());
				values.put(KEY_FORM_ITEM_NAME, item.getName());
				values.put(KEY_FORM_ITEM_LABEL, item.getLabel());
				values.put(KEY_FORM_ITEM_TYPE, item.getType());
				values.put(KEY_FORM_ITEM_SEQUENCE, item.getSequenceOrder());
				values.put(KEY_FORM_ITEM_READONLY, item.isReadOnly() ? 1 : 0);
				values.put(KEY_FORM_ITEM_MANDATORY, item.isMandatory() ? 1 : 0);
				values.put(KEY_FORM_ITEM_DATATYPE, item.getDataType());
				values.put(KEY_FORM_ITEM_MAX_LENGTH, item.getMaxLength());
				values.put(KEY_FORM_ITEM_SLA_TYPE, item.getSla_Type());
				
				// A null option name is stored as an empty string, not NULL.
				if(item.getOptionName() == null)
					values.put(KEY_FORM_ITEM_OPTION_NAME, "");
				else
					values.put(KEY_FORM_ITEM_OPTION_NAME, item.getOptionName());
				
				result = db.insert(TABLE_SURVEY_FORM_ITEM_NAME, null, values);
				// The flag is overwritten for every item, so an early failure followed by a
				// successful insert still yields true.
				if(result != -1)
					isSaved = true;
				else isSaved = false;
				
				if(isSaved){
					//now insert options, if there are any
					ArrayList<OptionItem> options = item.getOptions();
					if(options != null){
						surveyId = item.getSurveyId();
						long formItemId = item.getId();
						for(int idx = 0; idx < options.size(); idx++){
							optionItem = options.get(idx);
							// The same ContentValues object is cleared and reused for each option
							// row.
							values.clear();
							values.put(KEY_FORM_ITEM_ID, formItemId);
							values.put(KEY_SURVEY_ID, surveyId);
							values.put(KEY_OPTION_LABEL, optionItem.getLabel());
							values.put(KEY_OPTION_VALUE, optionItem.getValue());
							values.put(KEY_OPTION_ID, optionItem.getId());
							// Option insert results are not checked, so a failed option does not
							// change the returned flag.
							result = db.insert(TABLE_OPTIONS_NAME, null, values);
							
							Log.e("Insert", "options data "+values.toString());
						}
					}
				}
			}
		} catch (Exception e){
			Log.e("ERROR", e.getMessage(), e);
			
		} finally {
			close();
		}
		
		
		
		return isSaved;
	}
	
	/**
	 * Inserts one form item and, if that succeeds, its options. Only the item insert decides the
	 * result.
	 */
	public boolean addSurveyFormItem(SurveyFormItem item){
		ContentValues values = new ContentValues();
		values.put(KEY_FORM_ITEM_ID, item.getId());
		values.put(KEY_SURVEY_ID, item.getSurveyId());
		values.put(KEY_FORM_ITEM_NAME, item.getName());
		values.put(KEY_FORM_ITEM_LABEL, item.getLabel());
		values.put(KEY_FORM_ITEM_TYPE, item.getType());
		values.put(KEY_FORM_ITEM_SEQUENCE, item.getSequenceOrder());
		values.put(KEY_FORM_ITEM_READONLY, item.isReadOnly() ? 1 : 0);
		values.put(KEY_FORM_ITEM_MANDATORY, item.isMandatory() ? 1 : 0);
		values.put(KEY_FORM_ITEM_DATATYPE, item.getDataType());
		values.put(KEY_FORM_ITEM_MAX_LENGTH, item.getMaxLength());
		values.put(KEY_FORM_ITEM_SLA_TYPE, item.getSla_Type());
		if(item.getOptionName() == null)
			values.put(KEY_FORM_ITEM_OPTION_NAME, "");
		else
			values.put(KEY_FORM_ITEM_OPTION_NAME, item.getOptionName());
		
		boolean isSaved = false;
		open();
		long result = db.insert(TABLE_SURVEY_FORM_ITEM_NAME, null, values);
		if(result != -1)
			isSaved = true;
		
		if(isSaved){
			//now insert options, if there are any
			ArrayList<OptionItem> options = item.getOptions();
			if(options != null){
				long surveyId = item.getSurveyId();
				long formItemId = item.getId();
				OptionItem optionItem;
				for(int idx = 0; idx < options.size(); idx++){
					optionItem = options.get(idx);
					values.clear();
					values.put(KEY_FORM_ITEM_ID, formItemId);
					values.put(KEY_SURVEY_ID, surveyId);
					values.put(KEY_OPTION_LABEL, optionItem.getLabel());
					values.put(KEY_OPTION_VALUE, optionItem.getValue());
					values.put(KEY_OPTION_ID, optionItem.getId());
					result = db.insert(TABLE_OPTIONS_NAME, null, values);
				}
			}
		}
		close();
		return isSaved;
	}
	
	/**
	 * Builds a survey's form items ordered by their sequence number, attaching max length or
	 * options depending on each item's type.
	 */
	public ArrayList<SurveyFormItem> getSurveyFormData(long surveyId){
		ArrayList<SurveyFormItem> formData = new ArrayList<SurveyFormItem>();
		open();
		Cursor itemCursor = db.query(TABLE_SURVEY_FORM_ITEM_NAME, 
				new String[]{KEY_FORM_ITEM_ID, KEY_FORM_ITEM_NAME, KEY_FORM_ITEM_LABEL, KEY_FORM_ITEM_TYPE, KEY_FORM_ITEM_SEQUENCE, KEY_FORM_ITEM_READONLY, 
					KEY_FORM_ITEM_MANDATORY, KEY_FORM_ITEM_DATATYPE, KEY_FORM_ITEM_MAX_LENGTH, KEY_FORM_ITEM_OPTION_NAME, KEY_FORM_ITEM_SLA_TYPE},
				KEY_SURVEY_ID+" = "+surveyId, null, null, null, KEY_FORM_ITEM_SEQUENCE);
		if(itemCursor.moveToFirst()){
			SurveyFormItem formItem;
			int type = 0;
			do{
				type = itemCursor.getInt(3);
				// Positions follow the query's column list: id, name, label, type and sequence,
				// then the read-only and mandatory flags stored as 1 for true, and the SLA type at
				// position 10.
				formItem = new SurveyFormItem(itemCursor.getLong(0), surveyId, itemCursor.getString(1), 
											itemCursor.getString(2), type, itemCursor.getInt(4), 
											(itemCursor.getInt(5) == 1), (itemCursor.getInt(6) == 1), itemCursor.getString(10));
				formItem.setDataType(itemCursor.getInt(7));
				// Max length is applied only to text fields and text areas; other item types keep
				// their default.
				if(type == SurveyFormItem.TYPE_TEXTFIELD || type == SurveyFormItem.TYPE_TEXTAREA)
					formItem.setMaxLength(itemCursor.getInt(8));
				else if(type == SurveyFormItem.TYPE_COMBOBOX || type == SurveyFormItem.TYPE_RADIOBUTTON){
					//read options, if any
					formItem.setOptionName(itemCursor.getString(9));
					// The options table is read only when the stored option name is SQL NULL, and
					// the lookup is by form item id alone.
					if(formItem.getOptionName() == null){
						Cursor optionsCursor = db.query(TABLE_OPTIONS_NAME, new String[]{KEY_OPTION_VALUE, KEY_OPTION_LABEL, KEY_OPTION_ID}, 
							KEY_FORM_ITEM_ID+" = "+formItem.getId(), null, null, null, null);
						
						if(optionsCursor.moveToFirst()){
							ArrayList<OptionItem> options = new ArrayList<OptionItem>();
							do{
								options.add(new OptionItem(optionsCursor.getString(0), optionsCursor.getString(1),optionsCursor.getLong(2)));
							}while(optionsCursor.moveToNext());
							
							formItem.setOptions(options);
						}
						optionsCursor.close();
					}
				}
				
				formData.add(formItem);
			}while(itemCursor.moveToNext());
		}
		
		itemCursor.close();
		close();
		return formData;
	}
	
	/**
	 * Inserts a ticket inside a transaction with its caller-supplied ticket id; an existing id or
	 * a null status makes insert return -1, giving false.
	 */
	public boolean addTicket(Ticket ticket) throws Exception {
		
		boolean isSaved = false;
		
		ContentValues values = new ContentValues();
		try {
			values.put(KEY_TICKET_ID, ticket.ticketId);
			values.put(KEY_TICKET_ROUTE_ID, ticket.routeId);
			values.put(KEY_TICKET_POI, ticket.poiId);
			values.put(KEY_TICKET_POI_NAME, ticket.poiName);
			values.put(KEY_TICKET_STATUS, ticket.ticketStatus);
			values.put(KEY_TICKET_DESC, ticket.ticketDesc);
			values.put(KEY_TICKET_SLA, ticket.answerType);
			values.put(KEY_TICKET_SURVEY_ID, ticket.surveyId);
			values.put(KEY_TICKET_CREATE_DATE, ticket.createdDate);
			values.put(KEY_TICKET_CREATED_NAME, ticket.createdName);
			values.put(KEY_TICKET_AGENT_ID, ticket.agentId);
			values.put(KEY_TICKET_AGENT_NAME, ticket.agentName);
			values.put(KEY_TICKET_REMARK, ticket.remark);
			values.put(KEY_TICKET_COMP_ID, ticket.compId);
			values.put(KEY_TICKET_MASTER_ID, ticket.masterId);
			values.put(KEY_TICKET_REMARK_AGENT, ticket.remark_agent);
			values.put(KEY_TICKET_UPDATED_DATE, ticket.updatedDate);
			values.put(KEY_TICKET_UPDATED_NAME, ticket.updatedName);
			
			open();
			db.beginTransaction();
			long result = db.insert(TABLE_TICKET, null, values);
			db.setTransactionSuccessful();
			
			if(result != -1){
				isSaved = true;
			}
			
		} catch (Exception e) {throw e;} 
		finally {
			
			db.endTransaction();
			close();
		}
		
		return isSaved;
	}
	
	/**
	 * Returns the highest ticket id, or 0 when the table is empty.
	 */
	public Long lastTicket(){
		Long lastId = (long) 0;
		open();
		Cursor ticketCursor = db.rawQuery("SELECT "+KEY_TICKET_ID+" FROM "+TABLE_TICKET+"  ORDER BY "+KEY_TICKET_ID+" desc limit 1 ", null);
		if(ticketCursor.moveToFirst()){
			do{
				lastId = ticketCursor.getLong(0);
			}while(ticketCursor.moveToNext());
		}
		ticketCursor.close();
		close();
		return lastId;
	}
	
	/**
	 * Sets only the status of one ticket; returns true when a row changed.
	 */
	public boolean updateTicketTemp(long ticketId, String status){
		ContentValues values = new ContentValues();
		values.put(KEY_TICKET_STATUS, status);
		open();
		boolean isUpdated = db.update(TABLE_TICKET, values, KEY_TICKET_ID + " = " + ticketId, null) > 0;
		close();
		return isUpdated;
	}
	
	/**
	 * Deletes one ticket by id; its detail rows remain.
	 */
	public boolean deleteTicket(long ticketId){
		open();
		boolean isDeleted = db.delete(TABLE_TICKET, KEY_TICKET_ID+" = "+ticketId, null) > 0;
		close();
		return isDeleted;
	}
	
	/**
	 * Deletes every ticket whose status matches ignoring case. A null status throws inside the
	 * try, which is logged and returns false.
	 */
	public boolean deleteTicketByStatus(String status){
		boolean isDeleted = false;
		try {
			open();
			int deletedRow = db.delete(TABLE_TICKET, "upper("+KEY_TICKET_STATUS+") = ? ",
					new String[]{status.toUpperCase()});
			if(deletedRow > 0)
				isDeleted = true;
			
			if(isDeleted)
				Log.e("deleteTicketByStatus", "sukses delete ticket "+status);
			else
				Log.e("deleteTicketByStatus", "tidak ada ticket yg didelete");
			
		} catch (Exception e) {Log.e("deleteTicketClose", e.getMessage(), e);}
		finally {
			close();
		}
		return isDeleted;
	}
	
	/**
	 * Empties the sparepart table. The result is always false, so callers learn nothing from it;
	 * the second close call has no effect.
	 */
	public boolean deleteSparepartAll(){
		try {
			open();
			db.delete(TABLE_SPAREPART, null, null);
			close();
		} catch (Exception e) {Log.e("deleteTicketClose", e.getMessage(), e);}
		finally {
			close();
		}
		return false;
	}
	
	/**
	 * Loads one ticket by id, or returns null when it does not exist.
	 */
	public Ticket getTicket(Long id) throws Exception{
		
		String whereClause = KEY_TICKET_ID+" = "+id;
		
		open();
		Cursor ticketCursor = db.query(TABLE_TICKET, new String[]{
				KEY_TICKET_ID, KEY_TICKET_ROUTE_ID, KEY_TICKET_POI, KEY_TICKET_POI_NAME, KEY_TICKET_STATUS, KEY_TICKET_DESC, KEY_TICKET_SLA,
				KEY_TICKET_SURVEY_ID, KEY_TICKET_CREATE_DATE, KEY_TICKET_CREATED_NAME, KEY_TICKET_AGENT_ID, KEY_TICKET_AGENT_NAME, KEY_TICKET_REMARK,
				KEY_TICKET_COMP_ID, KEY_TICKET_MASTER_ID, KEY_TICKET_REMARK_AGENT, KEY_TICKET_UPDATED_DATE, KEY_TICKET_UPDATED_NAME},
					whereClause, null, null, null, KEY_TICKET_ID+" desc ");
		
		Ticket model = null;
		if(ticketCursor.moveToFirst()){
			do{
				// Positions 0 to 17 follow the column list in the query, with remark at 12 and
				// remark_agent at 15.
				model = new Ticket();
				model.ticketId = ticketCursor.getLong(0);
				model.routeId = ticketCursor.getLong(1);
				model.poiId = ticketCursor.getLong(2);
				model.poiName = ticketCursor.getString(3);
				model.ticketStatus = ticketCursor.getString(4);
				model.ticketDesc = ticketCursor.getString(5);
				model.answerType = ticketCursor.getString(6);
				model.surveyId = ticketCursor.getLong(7);
				model.createdDate = ticketCursor.getString(8);
				model.createdName = ticketCursor.getString(9);
				model.agentId = ticketCursor.getLong(10);
				model.agentName = ticketCursor.getString(11);
				model.remark = ticketCursor.getString(12);
				model.compId = ticketCursor.getLong(13);
				model.masterId = ticketCursor.getLong(14);
				model.remark_agent = ticketCursor.getString(15);
				model.updatedDate = ticketCursor.getString(16);
				model.updatedName = ticketCursor.getString(17);
			}while(ticketCursor.moveToNext());
		}
		
		close();
		return model;
	}
	
	/**
	 * Returns the tickets whose status is exactly OPEN, newest id first. The comparison is
	 * case-sensitive, unlike deleteTicketByStatus.
	 */
	public ArrayList<Ticket> getTicketList() throws Exception{
		ArrayList<Ticket> dataList = new ArrayList<Ticket>();
		open();
		Cursor ticketCursor = db.query(TABLE_TICKET, new String[]{
				KEY_TICKET_ID, KEY_TICKET_ROUTE_ID, KEY_TICKET_POI, KEY_TICKET_POI_NAME, KEY_TICKET_STATUS, KEY_TICKET_DESC, KEY_TICKET_SLA,
				KEY_TICKET_SURVEY_ID, KEY_TICKET_CREATE_DATE, KEY_TICKET_CREATED_NAME, KEY_TICKET_AGENT_ID, KEY_TICKET_AGENT_NAME, KEY_TICKET_REMARK,
				KEY_TICKET_COMP_ID, KEY_TICKET_MASTER_ID, KEY_TICKET_REMARK_AGENT, KEY_TICKET_UPDATED_DATE, KEY_TICKET_UPDATED_NAME},
					KEY_TICKET_STATUS+" = 'OPEN' ", null, null, null, KEY_TICKET_ID+" desc ");
		
		if(ticketCursor.moveToFirst()){
			do{
				Ticket model = new Ticket();
				model.ticketId = ticketCursor.getLong(0);
				model.routeId = ticketCursor.getLong(1);
				model.poiId = ticketCursor.getLong(2);
				model.poiName = ticketCursor.getString(3);
				model.ticketStatus = ticketCursor.getString(4);
				model.ticketDesc = ticketCursor.getString(5);
				model.answerType = ticketCursor.getString(6);
				model.surveyId = ticketCursor.getLong(7);
				model.createdDate = ticketCursor.getString(8);
				model.createdName = ticketCursor.getString(9);
				model.agentId = ticketCursor.getLong(10);
				model.agentName = ticketCursor.getString(11);
				model.remark = ticketCursor.getString(12);
				model.compId = ticketCursor.getLong(13);
				model.masterId = ticketCursor.getLong(14);
				model.remark_agent = ticketCursor.getString(15);
				model.updatedDate = ticketCursor.getString(16);
				model.updatedName = ticketCursor.getString(17);
				dataList.add(model);
			}while(ticketCursor.moveToNext());
		}
		
		ticketCursor.close();
		close();
		return dataList;
	}
	
	/**
	 * Filters OPEN tickets by the named field: ticketDesc or poiName by case-insensitive
	 * substring, or ticketId by exact value. Any other field name returns all OPEN tickets, while
	 * a null field throws.
	 */
	public ArrayList<Ticket> getTicketListByKriteria(String field, String keyword) throws Exception{
		ArrayList<Ticket> dataList = new ArrayList<Ticket>();
		open();
		String whereClause = KEY_TICKET_STATUS+" = 'OPEN' ";
		String[] whereArgs = null;
		// The field is compared with the column-name constants ignoring case, so callers pass
		// strings such as ticketDesc or TICKETID.
		if(field.equalsIgnoreCase(KEY_TICKET_DESC)){
			whereClause = KEY_TICKET_STATUS+" = 'OPEN'  AND upper("+KEY_TICKET_DESC+") like ?";
			whereArgs = new String[]{"%"+keyword.toUpperCase()+"%"};
		}else if(field.equalsIgnoreCase(KEY_TICKET_ID)){
			whereClause = KEY_TICKET_STATUS+" = 'OPEN'  AND "+KEY_TICKET_ID+" = ?";
			whereArgs = new String[]{String.valueOf(keyword)};
		}else if(field.equalsIgnoreCase(KEY_TICKET_POI_NAME)){
			whereClause = KEY_TICKET_STATUS+" = 'OPEN'  AND upper("+KEY_TICKET_POI_NAME+") like ?";
			whereArgs = new String[]{"%"+keyword.toUpperCase()+"%"};
		}
		
		Cursor ticketCursor = db.query(TABLE_TICKET, new String[]{
				KEY_TICKET_ID, KEY_TICKET_ROUTE_ID, KEY_TICKET_POI, KEY_TICKET_POI_NAME, KEY_TICKET_STATUS, KEY_TICKET_DESC, KEY_TICKET_SLA,
				KEY_TICKET_SURVEY_ID, KEY_TICKET_CREATE_DATE, KEY_TICKET_CREATED_NAME, KEY_TICKET_AGENT_ID, KEY_TICKET_AGENT_NAME, KEY_TICKET_REMARK,
				KEY_TICKET_COMP_ID, KEY_TICKET_MASTER_ID, KEY_TICKET_REMARK_AGENT, KEY_TICKET_UPDATED_DATE, KEY_TICKET_UPDATED_NAME},
					whereClause, whereArgs, null, null, KEY_TICKET_ID+" desc ");
		
		if(ticketCursor.moveToFirst()){
			do{
				Ticket model = new Ticket();
				model.ticketId = ticketCursor.getLong(0);
				model.routeId = ticketCursor.getLong(1);
				model.poiId = ticketCursor.getLong(2);
				model.poiName = ticketCursor.getString(3);
				model.ticketStatus = ticketCursor.getString(4);
				model.ticketDesc = ticketCursor.getString(5);
				model.answerType = ticketCursor.getString(6);
				model.surveyId = ticketCursor.getLong(7);
				model.createdDate = ticketCursor.getString(8);
				model.createdName = ticketCursor.getString(9);
				model.agentId = ticketCursor.getLong(10);
				model.agentName = ticketCursor.getString(11);
				model.remark = ticketCursor.getString(12);
				model.compId = ticketCursor.getLong(13);
				model.masterId = ticketCursor.getLong(14);
				model.remark_agent = ticketCursor.getString(15);
				model.updatedDate = ticketCursor.getString(16);
				model.updatedName = ticketCursor.getString(17);
				dataList.add(model);
			}while(ticketCursor.moveToNext());
		}
		
		ticketCursor.close();
		close();
		return dataList;
	}
	
	/**
	 * Returns the OPEN tickets for one point of interest, newest id first.
	 */
	public ArrayList<Ticket> getTicketListByPoi(Long poiId) throws Exception{
		ArrayList<Ticket> dataList = new ArrayList<Ticket>();
		open();
		String whereClause = KEY_TICKET_STATUS+" = 'OPEN' AND "+KEY_TICKET_POI+" = "+poiId;
		Cursor ticketCursor = db.query(TABLE_TICKET, new String[]{
				KEY_TICKET_ID, KEY_TICKET_ROUTE_ID, KEY_TICKET_POI, KEY_TICKET_POI_NAME, KEY_TICKET_STATUS, KEY_TICKET_DESC, KEY_TICKET_SLA,
				KEY_TICKET_SURVEY_ID, KEY_TICKET_CREATE_DATE, KEY_TICKET_CREATED_NAME, KEY_TICKET_AGENT_ID, KEY_TICKET_AGENT_NAME, KEY_TICKET_REMARK,
				KEY_TICKET_COMP_ID, KEY_TICKET_MASTER_ID, KEY_TICKET_REMARK_AGENT, KEY_TICKET_UPDATED_DATE, KEY_TICKET_UPDATED_NAME},
					whereClause, null, null, null, KEY_TICKET_ID+" desc ");
		
		if(ticketCursor.moveToFirst()){
			do{
				Ticket model = new Ticket();
				model.ticketId = ticketCursor.getLong(0);
				model.routeId = ticketCursor.getLong(1);
				model.poiId = ticketCursor.getLong(2);
				model.poiName = ticketCursor.getString(3);
				model.ticketStatus = ticketCursor.getString(4);
				model.ticketDesc = ticketCursor.getString(5);
				model.answerType = ticketCursor.getString(6);
				model.surveyId = ticketCursor.getLong(7);
				model.createdDate = ticketCursor.getString(8);
				model.createdName = ticketCursor.getString(9);
				model.agentId = ticketCursor.getLong(10);
				model.agentName = ticketCursor.getString(11);
				model.remark = ticketCursor.getString(12);
				model.compId = ticketCursor.getLong(13);
				model.masterId = ticketCursor.getLong(14);
				model.remark_agent = ticketCursor.getString(15);
				model.updatedDate = ticketCursor.getString(16);
				model.updatedName = ticketCursor.getString(17);
				dataList.add(model);
			}while(ticketCursor.moveToNext());
		}
		
		ticketCursor.close();
		close();
		return dataList;
	}
	
	/**
	 * Appends one detail row for a ticket inside a transaction; the row id comes from
	 * autoincrement, so repeated details for the same ticket are all kept.
	 */
	public boolean addTicketDetail(TicketDetail detail) throws Exception {
		
		boolean isSaved = false;
		
		ContentValues values = new ContentValues();
		try {
			values.put(KEY_TICKET_DTL_ID, detail.ticketId);
			values.put(KEY_TICKET_DTL_VISIT_ID, detail.visitId);
			values.put(KEY_TICKET_DTL_VISIT_DATE, detail.visitDate);
			values.put(KEY_TICKET_DTL_AGENT_ID, detail.agentId);
			values.put(KEY_TICKET_DTL_AGENT_NAME, detail.agentName);
			values.put(KEY_TICKET_DTL_HEADER, detail.ticketHeader);
			values.put(KEY_TICKET_DTL_DETAIL, detail.ticketDetail);
			
			open();
			db.beginTransaction();
			long result = db.insert(TABLE_TICKET_DETAIL, null, values);
			db.setTransactionSuccessful();
			
			if(result != -1){
				isSaved = true;
			}
			
		} catch (Exception e) {throw e;} 
		finally {
			
			db.endTransaction();
			close();
		}
		
		return isSaved;
	}
	
	/**
	 * Inserts one office mapping using its branch mapping id as the primary key; a duplicate id
	 * makes the insert fail and return false.
	 */
	public boolean addOfficeList(MappingOfficeAgent agent){
		ContentValues values = new ContentValues();
		values.put(KEY_ID, agent.getMapBranchId());
		values.put(KEY_OFFICE_AGENT_ID, agent.getAgentId());
		values.put(KEY_OFFICE_ID, agent.getOfficeId());
		
		boolean isSaved = false;
		open();
		isSaved = db.insert(TABLE_OFFICE, null, values) != -1;
		close();
		
		return isSaved;
	}
	
	/**
	 * Returns the office mappings of one agent; the list is empty rather than null when the agent
	 * has none.
	 */
	public ArrayList<MappingOfficeAgent> getMappingOffice(Long agentId) throws Exception {

		String selectQuery = "SELECT  * FROM "+ TABLE_OFFICE +" where "+KEY_OFFICE_AGENT_ID+" = ?  ";

		
		ArrayList<MappingOfficeAgent> dataList = null;
		Cursor c = null;
		
		try { 
			open(); 
			c = db.rawQuery(selectQuery, new String[]{String.valueOf(agentId)});
			
			
			dataList = new ArrayList<MappingOfficeAgent>();
			MappingOfficeAgent model = new MappingOfficeAgent();
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					model = new MappingOfficeAgent();
					model.setMapBranchId(c.getLong(c.getColumnIndex(KEY_ID)));
					model.setOfficeId(c.getLong(c.getColumnIndex(KEY_OFFICE_ID)));
					model.setAgentId(c.getLong(c.getColumnIndex(KEY_OFFICE_AGENT_ID)));
					dataList.add(model);
				}while(c.moveToNext());
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		finally{
			if (c != null)
				c.close();
			close();
		}
		
		return dataList;
	}
}
