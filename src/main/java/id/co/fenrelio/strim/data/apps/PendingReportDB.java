/*
 * Keeps survey reports, their images and tracking requests in a local SQLite database of three
 * tables, which the inner helper creates and upgrades. Report and image rows carry an integer
 * status: the writers store 2 when the save type is "DRAFT" and 0 otherwise, and the marking
 * methods later set a report and all its images to 1. Each list and count method filters on one of
 * those status values, and most also filter with a LIKE match on the extra column. Every public
 * method calls open() before using the shared db field, and open() fetches a database from the
 * helper only when none is held or the held one is closed. Image rows are tied to a report by the
 * row id that addUnsentReport returns, passed in as reportId.
 */
package id.co.fenrelio.strim.data.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import id.co.fenrelio.strim.model.apps.UnsentReportImageItem;
import id.co.fenrelio.strim.model.apps.UnsentReportItem;

import java.util.ArrayList;

public class PendingReportDB {
    private String TAGNAME="PendingReportDB";
    /**
     * Changing this name makes the helper open a different, empty database file.
     */
    private static final String DATABASE_NAME = "strim_pending_new24";
    private static final String TABLE_UNSENT_REPORTS_NAME = "unsent_reports";
    private static final String TABLE_UNSENT_TRACKING_NAME = "unsent_trackings";
    /**
     * Single shared instance handed out by getInstance; it lives in a static field, so it lasts as
     * long as the process.
     */
    private static PendingReportDB keyDb;

    private static final String TABLE_UNSENT_IMAGES_NAME = "unsent_images";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs, which drops and
     * recreates the reports and images tables with all their rows.
     */
    private static final int DATABASE_VERSION = 7;

    private static final String KEY_ID = "_id";


    private static final String KEY_UNSENT_REPORT_NAME = "report_name";
    private static final String KEY_UNSENT_REPORT_SURVEY = "report_survey";
    private static final String KEY_UNSENT_REPORT_TIME = "report_time";
    private static final String KEY_UNSENT_REPORT_EXTRA = "report_extra";
    private static final String KEY_UNSENT_REPORT_STATUS = "report_status";
    private static final String KEY_UNSENT_REPORT_REQUEST = "report_request";

    private static final String KEY_UNSENT_TRACKING_OWNER = "tracking_owner";
    private static final String KEY_UNSENT_TRACKING_REQUEST = "tracking_request";

    private static final String KEY_UNSENT_IMAGE_REPORT_ID = "image_report_id";
    private static final String KEY_UNSENT_IMAGE_NAME = "image_name";
    private static final String KEY_UNSENT_IMAGE_FILE = "image_file";
    private static final String KEY_UNSENT_IMAGE_STATUS = "image_status";
    private static final String KEY_UNSENT_IMAGE_EXTRA = "image_extra";
    private static final String KEY_UNSENT_IMAGE_SURVEY = "image_survey";
    private static final String KEY_UNSENT_IMAGE_TIME = "image_time";

    /**
     * Shared handle used by every query method; open() fills or refreshes it, and setDb can
     * replace it from outside.
     */
    private SQLiteDatabase db;

    private DBHelper dbHelper;

    public PendingReportDB(Context context) {
        dbHelper = new DBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Synchronized so two threads calling at once on first use still get one instance; the context
     * of any later call is ignored because the instance already exists.
     */
    public static synchronized PendingReportDB getInstance(Context context) {
        if(PendingReportDB.keyDb == null){
            if(PendingReportDB.keyDb != null){
                PendingReportDB.keyDb = null;
            }
            keyDb = new PendingReportDB(context);
        }
        return keyDb;
    }

    //open db
    public void open() throws SQLException {
        // The first getWritableDatabase call is where the helper runs onCreate or onUpgrade, so
        // schema changes take effect here rather than in the constructor.
        try {
            if(db!= null){
                if(!db.isOpen()){
                    db = dbHelper.getWritableDatabase();
                }
            }
            if(db == null){
                db = dbHelper.getWritableDatabase();
            }
        } catch (SQLException e) {
            // If a writable database cannot be obtained, a readable one is stored instead and the
            // error is only logged, so the calling method carries on with that handle.
            db = dbHelper.getReadableDatabase();
            Log.e(TAGNAME,e.getMessage(),e);
        }
    }

    //close db
    public void close() {
    }

    /**
     * Returns the new row id, or 0 when any exception is caught, including a null tipe failing at
     * equalsIgnoreCase; the returned id is what image rows store as their report id.
     */
    public long addUnsentReport(UnsentReportItem unsentReport,String tipe) {
        long insertId = 0;
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_UNSENT_REPORT_NAME, unsentReport.getName());
            contentValues.put(KEY_UNSENT_REPORT_EXTRA, unsentReport.getExtraInfo());
            contentValues.put(KEY_UNSENT_REPORT_REQUEST, unsentReport.getRequest());
            contentValues.put(KEY_UNSENT_REPORT_SURVEY, unsentReport.getSurvey());
            contentValues.put(KEY_UNSENT_REPORT_TIME, unsentReport.getTime());
            // The same DRAFT check appears in updateUnsentDraft and in both picture writers. It
            // must stay in step so that reports and images land on the same status values.
            if(tipe.equalsIgnoreCase("DRAFT")){
                contentValues.put(KEY_UNSENT_REPORT_STATUS, 2);
            }else {
                contentValues.put(KEY_UNSENT_REPORT_STATUS, 0);
            }
            open();
            // The report columns other than status are declared NOT NULL, so a null name, extra,
            // survey or request makes this insert fail instead of storing a row.
            insertId = db.insert(TABLE_UNSENT_REPORTS_NAME,null,contentValues);
            close();
        }catch (Exception e){
            Log.e(TAGNAME,e.getMessage(),e);
        }
        return insertId;
    }

    /**
     * Rewrites every field of the report with id reportId; passing a save type other than "DRAFT"
     * moves the row to status 0, which moves it out of getDraftReports and into getUnsentReports.
     */
    public boolean updateUnsentDraft(UnsentReportItem unsentReportItem, String saveType, long reportId){
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_UNSENT_REPORT_NAME, unsentReportItem.getName());
            contentValues.put(KEY_UNSENT_REPORT_EXTRA, unsentReportItem.getExtraInfo());
            contentValues.put(KEY_UNSENT_REPORT_REQUEST, unsentReportItem.getRequest());
            contentValues.put(KEY_UNSENT_REPORT_SURVEY, unsentReportItem.getSurvey());
            contentValues.put(KEY_UNSENT_REPORT_TIME, unsentReportItem.getTime());
            if(saveType.equalsIgnoreCase("DRAFT")){
                contentValues.put(KEY_UNSENT_REPORT_STATUS, 2);
            }else {
                contentValues.put(KEY_UNSENT_REPORT_STATUS, 0);
            }
            open();
            // Returns true only when a row with that id existed; an unknown id gives false, and so
            // does any caught exception.
            if (db.update(TABLE_UNSENT_REPORTS_NAME, contentValues, KEY_ID + " = " + reportId, null) > 0) {
                result = true;
            }
            Log.e(TAGNAME, "reportId : "+reportId+" saveTipe: "+saveType);
            close();
        }catch (Exception e){
            Log.e(TAGNAME,e.getMessage(),e);
        }
        return result;
    }


    /**
     * Sets status 1, the value getSentReports and both expiry methods select on. Exceptions are
     * not caught here and reach the caller.
     */
    public boolean updateUnsentReport(long reportId){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNSENT_REPORT_STATUS, 1);
        open();
        boolean r = db.update(TABLE_UNSENT_REPORTS_NAME,contentValues, KEY_ID+" = "+reportId,null) > 0;
        close();
        return r;
    }

    /**
     * No row is removed: the report is set to status 1, and only when that update matched a row
     * are its images set to status 1 as well. For example, an unknown id returns false and leaves
     * images untouched.
     */
    public boolean deleteUnsentReport(long reportId) throws Exception{
        boolean r = updateUnsentReport(reportId);
        if (r) {
            updateUnsentPicture(reportId);
        }
        return r;
    }

    /**
     * Lists reports with status 0 whose extra column contains textSearch. An empty search becomes
     * "%%", which matches every non-null extra, so all status-0 reports come back; a null search
     * is concatenated as the text "%null%".
     */
    public ArrayList<UnsentReportItem> getUnsentReports(String textSearch){
        ArrayList<UnsentReportItem> unsentReportItems = new ArrayList<UnsentReportItem>();
        try {
            open();

            Cursor cursor = db.query(TABLE_UNSENT_REPORTS_NAME,
                    new String[]{KEY_ID, KEY_UNSENT_REPORT_NAME, KEY_UNSENT_REPORT_EXTRA, KEY_UNSENT_REPORT_REQUEST, KEY_UNSENT_REPORT_SURVEY, KEY_UNSENT_REPORT_TIME},
                    KEY_UNSENT_REPORT_STATUS + " == 0" + " AND " + KEY_UNSENT_REPORT_EXTRA + " LIKE ?", new String[]{"%" + textSearch + "%"}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes follow the projection order above, so reordering that array
                    // means reordering these arguments too.
                    unsentReportItems.add(new UnsentReportItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4),Long.valueOf(cursor.getLong(5))));
                }while (cursor.moveToNext());
            }
            cursor.close();
            close();
        }catch (Exception e){
            // On any failure the error is logged and whatever rows were already read are returned,
            // possibly none.
            Log.e("getUnsentReports", e.getMessage(), e);
        }
        return unsentReportItems;
    }

    /**
     * Same query and mapping as getUnsentReports, but selecting status 2, the value written for
     * "DRAFT" saves.
     */
    public ArrayList<UnsentReportItem> getDraftReports(String textSearch){
        ArrayList<UnsentReportItem> unsentReportItems = new ArrayList<UnsentReportItem>();
        try {
            open();

            Cursor cursor = db.query(TABLE_UNSENT_REPORTS_NAME,
                    new String[]{KEY_ID, KEY_UNSENT_REPORT_NAME, KEY_UNSENT_REPORT_EXTRA, KEY_UNSENT_REPORT_REQUEST, KEY_UNSENT_REPORT_SURVEY,KEY_UNSENT_REPORT_TIME},
                    KEY_UNSENT_REPORT_STATUS + " == 2" + " AND " + KEY_UNSENT_REPORT_EXTRA + " LIKE ?", new String[]{"%" + textSearch + "%"}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    unsentReportItems.add(new UnsentReportItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4),Long.valueOf(cursor.getLong(5))));
                }while (cursor.moveToNext());
            }
            cursor.close();
            close();
        }catch (Exception e){
            Log.e("getUnsentReports", e.getMessage(), e);
        }
        return unsentReportItems;
    }

    /**
     * Lists status-1 reports matching the search text. Unlike the two lists above it has no try
     * block, so query errors reach the caller.
     */
    public ArrayList<UnsentReportItem> getSentReports(String textSearch){
        ArrayList<UnsentReportItem> sentReportItems = new ArrayList<UnsentReportItem>();
        open();
        Cursor cursor = db.query(TABLE_UNSENT_REPORTS_NAME,
                new String[]{KEY_ID, KEY_UNSENT_REPORT_NAME, KEY_UNSENT_REPORT_EXTRA,KEY_UNSENT_REPORT_REQUEST,KEY_UNSENT_REPORT_SURVEY,KEY_UNSENT_REPORT_TIME},
                KEY_UNSENT_REPORT_STATUS + " == 1" + " AND " + KEY_UNSENT_REPORT_EXTRA + " LIKE ?", new String[]{"%" + textSearch + "%"}, null, null, null);
        if(cursor.moveToFirst()){
            do {
                sentReportItems.add(new UnsentReportItem(cursor.getLong(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),Long.valueOf(cursor.getLong(5))));
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return sentReportItems;
    }

    /**
     * Deletes status-1 reports whose time is at or before currentTime minus expiredIn, in whatever
     * unit the stored times use. Example: currentTime 10000 and expiredIn 3000 remove rows with
     * time 7000 or less. A null currentTime throws NullPointerException when unboxed.
     */
    public boolean deleteSentReportsExpired(int expiredIn,Long currentTime){
        open();
        boolean r = db.delete(TABLE_UNSENT_REPORTS_NAME, KEY_UNSENT_REPORT_TIME +" <= " +(currentTime - expiredIn) +" AND "+KEY_UNSENT_REPORT_STATUS + " == 1 ", null) > 0;
        close();
        return r;
    }

    /**
     * Same cut-off rule as deleteSentReportsExpired, applied to image rows with status 1; images
     * are not joined to their reports, so each table expires on its own times.
     */
    public boolean deleteSentPicturesExpired(int expiredIn,Long currentTime){
        open();
        boolean r = db.delete(TABLE_UNSENT_IMAGES_NAME, KEY_UNSENT_IMAGE_TIME +" <= " +(currentTime - expiredIn) +" AND "+KEY_UNSENT_IMAGE_STATUS + " == 1", null) > 0;
        close();
        return r;
    }

    /**
     * With the same expiredIn and currentTime, this lists a subset of the rows
     * deleteSentPicturesExpired would remove, narrowed by the text match; rows with a null extra
     * never match LIKE and are left out.
     */
    public ArrayList<UnsentReportImageItem> getSentPicturesExpired(int expiredIn,Long currentTime,String textSearch){
        ArrayList<UnsentReportImageItem> unsentReportImageItems = new ArrayList<UnsentReportImageItem>();
        open();
        Cursor cursor = db.query(TABLE_UNSENT_IMAGES_NAME,
                new String[]{KEY_UNSENT_IMAGE_NAME, KEY_UNSENT_IMAGE_FILE, KEY_UNSENT_IMAGE_STATUS,KEY_UNSENT_IMAGE_EXTRA,KEY_UNSENT_IMAGE_SURVEY},
                KEY_UNSENT_IMAGE_TIME + " <= " + (currentTime - expiredIn) + " AND "+KEY_UNSENT_IMAGE_STATUS + " == 1" + " AND " + KEY_UNSENT_IMAGE_EXTRA + " LIKE ?", new String[]{"%" + textSearch + "%"}, null, null, null);
        if(cursor.moveToFirst()){
            do {
                Log.i("REPORT", cursor.getString(0) +" "+ cursor.getString(1));
                unsentReportImageItems.add(new UnsentReportImageItem(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return unsentReportImageItems;
    }

    public int countUnsentReports(String textSearch){
        int count = 0;
        open();
        // COUNT(*) always yields exactly one row, so the loop below reads a single value; count
        // stays 0 only if no row comes back.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+TABLE_UNSENT_REPORTS_NAME+" WHERE "+KEY_UNSENT_REPORT_STATUS +" ==0 AND "+KEY_UNSENT_REPORT_EXTRA+" LIKE ?", new String[]{"%"+textSearch+"%"});
        if(cursor.moveToFirst()){
            do {
                count = cursor.getInt(0);
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return count;
    }

    public int countDraftReports(String textSearch){
        int count = 0;
        open();
        // Counts the status-2 rows that getDraftReports would list for the same search text.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+TABLE_UNSENT_REPORTS_NAME+" WHERE "+KEY_UNSENT_REPORT_STATUS +" == 2 AND "+KEY_UNSENT_REPORT_EXTRA+" LIKE ?", new String[]{"%"+textSearch+"%"});
        if(cursor.moveToFirst()){
            do {
                count = cursor.getInt(0);
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return count;
    }

    public int countSentReports(String textSearch){
        int count = 0;
        open();
        // Counts the status-1 rows that getSentReports would list for the same search text.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+TABLE_UNSENT_REPORTS_NAME+" WHERE "+KEY_UNSENT_REPORT_STATUS +" == 1 AND "+KEY_UNSENT_REPORT_EXTRA+" LIKE ?", new String[]{"%"+textSearch+"%"});
        if(cursor.moveToFirst()){
            do {
                count = cursor.getInt(0);
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return count;
    }

    /**
     * Stores the item's name as the tracking owner and its request as the tracking request;
     * returns false when the insert reports -1.
     */
    public boolean addUnsentTracking(UnsentReportItem unsentTracking) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNSENT_TRACKING_OWNER, unsentTracking.getName());
        contentValues.put(KEY_UNSENT_TRACKING_REQUEST, unsentTracking.getRequest());
        open();
        boolean result = db.insert(TABLE_UNSENT_TRACKING_NAME,null,contentValues) != -1;
        close();
        return result;
    }

    /**
     * Removes one tracking row by its id; true only if a row with that id existed.
     */
    public boolean deleteUnsentTracking(long id){
        open();
        boolean r = db.delete(TABLE_UNSENT_TRACKING_NAME, KEY_ID +" = " +id, null) > 0;
        close();
        return r;
    }

    /**
     * Returns every tracking row with no filter, built with the three-argument item constructor:
     * id, owner and request.
     */
    public ArrayList<UnsentReportItem> getUnsentTrackings(){
        ArrayList<UnsentReportItem> unsentReportItems = new ArrayList<UnsentReportItem>();
        open();
        Cursor cursor = db.query(TABLE_UNSENT_TRACKING_NAME,
                new String[]{KEY_ID, KEY_UNSENT_TRACKING_OWNER, KEY_UNSENT_TRACKING_REQUEST},
                null, null, null, null, null);
        if(cursor.moveToFirst()){
            do {
                unsentReportItems.add(new UnsentReportItem(cursor.getLong(0),cursor.getString(1),cursor.getString(2)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return unsentReportItems;
    }



    /**
     * Builds one image row for reportId: time goes into the extra column, base64 into the survey
     * column and longTime into the time column. Any exception is rethrown after the finally block
     * ends the transaction and calls close().
     */
    public boolean addUnsentPicture(long reportId,String fileName, String file, String time,String base64,Long longTime,String tipe) throws Exception{
        boolean result = false;

        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put(KEY_UNSENT_IMAGE_REPORT_ID, reportId);
            contentValues.put(KEY_UNSENT_IMAGE_NAME, fileName);
            contentValues.put(KEY_UNSENT_IMAGE_EXTRA, time);
            if(file != null){
                contentValues.put(KEY_UNSENT_IMAGE_FILE, file);
            }else{
                // The file column is NOT NULL, so a missing file is stored as an empty string to
                // keep the insert from failing.
                contentValues.put(KEY_UNSENT_IMAGE_FILE, "");
            }
            contentValues.put(KEY_UNSENT_IMAGE_SURVEY, base64);
            contentValues.put(KEY_UNSENT_IMAGE_TIME, longTime);
            // Draft images get status 2 and others 0, matching the report status so that draft and
            // pending lists of reports and images line up.
            if(tipe.equalsIgnoreCase("DRAFT")){
                contentValues.put(KEY_UNSENT_IMAGE_STATUS,2);
            }else {
                contentValues.put(KEY_UNSENT_IMAGE_STATUS, 0);
            }
            open();
            db.beginTransaction();
            result = db.insert(TABLE_UNSENT_IMAGES_NAME, null, contentValues) != -1;
            db.setTransactionSuccessful();
        }catch (Exception e){
            throw e;
        }finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    /**
     * The where clause matches on the report id alone, so every image row of that report receives
     * the same name, file, extra, survey, time and status.
     */
    public boolean updateUnsentPicture(long reportId,String fileName, String file, String time,String base64,Long longTime,String tipe) throws Exception{
        int result = 0;

        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put(KEY_UNSENT_IMAGE_REPORT_ID, reportId);
            contentValues.put(KEY_UNSENT_IMAGE_NAME, fileName);
            contentValues.put(KEY_UNSENT_IMAGE_EXTRA, time);
            if(file != null){
                contentValues.put(KEY_UNSENT_IMAGE_FILE, file);
            }else{
                contentValues.put(KEY_UNSENT_IMAGE_FILE, "");
            }
            contentValues.put(KEY_UNSENT_IMAGE_SURVEY, base64);
            contentValues.put(KEY_UNSENT_IMAGE_TIME, longTime);
            if(tipe.equalsIgnoreCase("DRAFT")){
                contentValues.put(KEY_UNSENT_IMAGE_STATUS,2);
            }else {
                contentValues.put(KEY_UNSENT_IMAGE_STATUS, 0);
            }
            open();
            db.beginTransaction();
            result = db.update(TABLE_UNSENT_IMAGES_NAME, contentValues,KEY_UNSENT_IMAGE_REPORT_ID+" = "+reportId,null);
            db.setTransactionSuccessful();
        }catch (Exception e){
            throw e;
        }finally {
            db.endTransaction();
            close();
        }
        return result != -1;
    }



    /**
     * Sets every image of the report to status 1; deleteUnsentReport calls this after marking the
     * report itself.
     */
    public boolean updateUnsentPicture(long reportId) throws Exception{
        boolean result = false;

        ContentValues contentValues = new ContentValues();
        try {
            result = true;
            contentValues.put(KEY_UNSENT_IMAGE_STATUS,1);
            open();
            db.beginTransaction();
            result = db.update(TABLE_UNSENT_IMAGES_NAME,contentValues,KEY_UNSENT_IMAGE_REPORT_ID+" = "+reportId,null)!=-1;
            db.setTransactionSuccessful();
        }catch (Exception e){
            throw e;
        }finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    /**
     * Removes every image row, whatever its status or report; true if at least one row went.
     */
    public boolean deleteUnsentPictures(){
        open();
        boolean r = db.delete(TABLE_UNSENT_IMAGES_NAME, null, null) > 0;
        close();
        return r;
    }

    /**
     * Returns only the status-0 images of one report, with no text filter; draft and marked images
     * of that report are not included.
     */
    public ArrayList<UnsentReportImageItem> getUnsentPictures(long reportId){
        ArrayList<UnsentReportImageItem> unsentReportImageItems = new ArrayList<UnsentReportImageItem>();
        open();
        Cursor cursor = db.query(TABLE_UNSENT_IMAGES_NAME,
                new String[]{KEY_UNSENT_IMAGE_NAME, KEY_UNSENT_IMAGE_FILE, KEY_UNSENT_IMAGE_STATUS,KEY_UNSENT_IMAGE_EXTRA,KEY_UNSENT_IMAGE_SURVEY},
                KEY_UNSENT_IMAGE_REPORT_ID + " = " + reportId + " AND "+KEY_UNSENT_IMAGE_STATUS + " == 0 ", null, null, null, null);
        if(cursor.moveToFirst()){
            do {
                Log.i("REPORT", cursor.getString(0) +" "+ cursor.getString(1));
                // Each item is built from name, file, status, extra and survey in projection
                // order; the row id, report id and time are not read.
                unsentReportImageItems.add(new UnsentReportImageItem(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return unsentReportImageItems;
    }

    /**
     * The != 1 test returns both status-0 and status-2 images across all reports; a row whose
     * status were NULL would not pass it, since NULL compares as unknown.
     */
    public ArrayList<UnsentReportImageItem> getUnsentPictures(String textSearch){
        ArrayList<UnsentReportImageItem> unsentReportImageItems = new ArrayList<UnsentReportImageItem>();
        open();
        Cursor cursor = db.query(TABLE_UNSENT_IMAGES_NAME,
                new String[]{KEY_UNSENT_IMAGE_NAME, KEY_UNSENT_IMAGE_FILE, KEY_UNSENT_IMAGE_STATUS,KEY_UNSENT_IMAGE_EXTRA,KEY_UNSENT_IMAGE_SURVEY},
                KEY_UNSENT_IMAGE_STATUS + " != 1" + " AND " + KEY_UNSENT_IMAGE_EXTRA + " LIKE ?", new String[]{"%" + textSearch + "%"}, null, null, null);
        if(cursor.moveToFirst()){
            do {
                Log.i("REPORT", cursor.getString(0) +" "+ cursor.getString(1));
                unsentReportImageItems.add(new UnsentReportImageItem(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return unsentReportImageItems;
    }

    /**
     * Selects status-2 images across all reports whose extra column contains the search text.
     */
    public ArrayList<UnsentReportImageItem> getDraftPictures(String textSearch){
        ArrayList<UnsentReportImageItem> unsentReportImageItems = new ArrayList<UnsentReportImageItem>();
        open();
        Cursor cursor = db.query(TABLE_UNSENT_IMAGES_NAME,
                new String[]{KEY_UNSENT_IMAGE_NAME, KEY_UNSENT_IMAGE_FILE, KEY_UNSENT_IMAGE_STATUS,KEY_UNSENT_IMAGE_EXTRA,KEY_UNSENT_IMAGE_SURVEY},
                KEY_UNSENT_IMAGE_STATUS + " = 2" + " AND " + KEY_UNSENT_IMAGE_EXTRA + " LIKE ?", new String[]{"%" + textSearch + "%"}, null, null, null);
        if(cursor.moveToFirst()){
            do {
                Log.i("REPORT", cursor.getString(0) +" "+ cursor.getString(1));
                unsentReportImageItems.add(new UnsentReportImageItem(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return unsentReportImageItems;
    }

    /**
     * Applies only the text filter, so images of every status are returned, and those with a null
     * extra are dropped by LIKE.
     */
    public ArrayList<UnsentReportImageItem> getAllPictures(String textSearch){
        ArrayList<UnsentReportImageItem> unsentReportImageItems = new ArrayList<UnsentReportImageItem>();
        open();
        Cursor cursor = db.query(TABLE_UNSENT_IMAGES_NAME,
                new String[]{KEY_UNSENT_IMAGE_NAME, KEY_UNSENT_IMAGE_FILE, KEY_UNSENT_IMAGE_STATUS,KEY_UNSENT_IMAGE_EXTRA,KEY_UNSENT_IMAGE_SURVEY},
                KEY_UNSENT_IMAGE_EXTRA + " LIKE ?", new String[]{"%" + textSearch + "%"}, null, null, null);
        if(cursor.moveToFirst()){
            do {
                Log.i("REPORT", cursor.getString(0) +" "+ cursor.getString(1));
                unsentReportImageItems.add(new UnsentReportImageItem(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return unsentReportImageItems;
    }

    //inner class
    private class DBHelper extends SQLiteOpenHelper {

        /**
         * Every report column except status is NOT NULL, and the id autoincrements, so insert ids
         * returned to callers are not reused after deletes.
         */
        private final String CREATE_TABLE_UNSENT_REPORT_QUERY = "CREATE TABLE  IF NOT EXISTS "+TABLE_UNSENT_REPORTS_NAME+
                "("
                +KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"+", "
                +KEY_UNSENT_REPORT_NAME + " TEXT NOT NULL"+", "
                +KEY_UNSENT_REPORT_EXTRA + " TEXT NOT NULL"+", "
                +KEY_UNSENT_REPORT_SURVEY + " TEXT NOT NULL"+", "
                +KEY_UNSENT_REPORT_TIME + " INTEGER NOT NULL"+", "
                +KEY_UNSENT_REPORT_STATUS + " INTEGER"+", "
                +KEY_UNSENT_REPORT_REQUEST + " TEXT NOT NULL"
                +")";

        private final String CREATE_TABLE_UNSENT_TRACKING_QUERY = "CREATE TABLE  IF NOT EXISTS "+TABLE_UNSENT_TRACKING_NAME +
                "("
                +KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"+", "
                +KEY_UNSENT_TRACKING_OWNER+" TEXT NOT NULL"+", "
                +KEY_UNSENT_TRACKING_REQUEST + " TEXT NOT NULL"
                +")";

        /**
         * The image extra column is nullable, unlike in the reports table, while file and survey
         * are NOT NULL.
         */
        private final String CREATE_TABLE_UNSENT_IMAGE_QUERY = "CREATE TABLE  IF NOT EXISTS "+TABLE_UNSENT_IMAGES_NAME +
                "("
                +KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"+", "
                +KEY_UNSENT_IMAGE_REPORT_ID+" INTEGER"+", "
                +KEY_UNSENT_IMAGE_NAME+" TEXT NOT NULL"+", "
                +KEY_UNSENT_IMAGE_EXTRA + " TEXT"+", "
                +KEY_UNSENT_IMAGE_SURVEY + " TEXT NOT NULL"+", "
                +KEY_UNSENT_IMAGE_TIME + " INTEGER NOT NULL"+", "
                +KEY_UNSENT_IMAGE_STATUS + " INTEGER"+", "
                +KEY_UNSENT_IMAGE_FILE + " TEXT NOT NULL"
                +")";

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Runs once when the database file does not exist yet; IF NOT EXISTS in each statement
            // makes the create statements harmless to run again.
            sqLiteDatabase.execSQL(CREATE_TABLE_UNSENT_REPORT_QUERY);
            sqLiteDatabase.execSQL(CREATE_TABLE_UNSENT_IMAGE_QUERY);
            sqLiteDatabase.execSQL(CREATE_TABLE_UNSENT_TRACKING_QUERY);
            sqLiteDatabase.execSQL(CREATE_TABLE_UNSENT_IMAGE_QUERY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Any version change drops and recreates the images and reports tables, discarding
            // their rows, while the tracking table and its rows are kept as they are.
            sqLiteDatabase.execSQL("DROP TABLE "+TABLE_UNSENT_IMAGES_NAME);
            sqLiteDatabase.execSQL(CREATE_TABLE_UNSENT_IMAGE_QUERY);
            sqLiteDatabase.execSQL("DROP TABLE "+TABLE_UNSENT_REPORTS_NAME);
            sqLiteDatabase.execSQL(CREATE_TABLE_UNSENT_REPORT_QUERY);
        }
    }

}
