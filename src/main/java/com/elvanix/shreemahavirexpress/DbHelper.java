/*
 * Keeps the app's local SQLite store: one login record, captured signatures keyed by document
 * number, lookup lists of areas, reasons, products and centers, and Drs sheets made of a
 * Drs_Master row plus Drs_Detail document rows joined on Drs_Id. SQLiteOpenHelper runs onCreate to
 * build all eight tables the first time a database handle is requested, and each public method
 * then fetches a readable or writable handle on demand, so callers only construct the helper with
 * a Context. Query methods hand back a live Cursor for the caller to walk. Most write methods
 * print and swallow exceptions rather than throw. deleteDrsRecords is the one method that clears
 * both sides of a sheet.
 */
package com.elvanix.shreemahavirexpress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final String LOG = "Databasehelper";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "smesplOnline";

    // Table Names
    private static final String TABLE_USER_MASTER = "User_master";             //Table Login Detail
    private static final String TABLE_DIGITAL_SIGN = "Digital_sign";             //Table Digital Signature
    private static final String TABLE_AREA_MASTER = "Area_List";             //Table Area
    private static final String TABLE_REASON_MASTER = "Reason_Master";             //Table Reason
    private static final String TABLE_PRODUCTS = "Products";             //Table Products
    private static final String TABLE_CENTERLIST = "CenterList";             //Table Center
    private static final String TABLE_DRS_MASTER = "Drs_Master";             //Table Drs_Master
    private static final String TABLE_DRS_DETAIL = "Drs_Detail";             //Table Drs_Detail

    //Column For (All table)
    private static final String COL_ENTRY_ID = "Entry_Id";
    private static final String COL_USERNAME = "Username";
    private static final String COL_FROM_CENTER = "FromCenter";
    private static final String COL_CENTER_ID = "Center_Id";
    private static final String COL_PASSWORD = "Password";
    private static final String COL_DESIGNATION = "Designation";
    private static final String COL_REFERENCE = "Reference";
    private static final String COL_ACCESS_PATTERN = "Access_Pattern";

    //Column For Table Drs_Master and Drs_Detail
    private static final String COL_DRS_ID = "Drs_Id";
    private static final String COL_DRS_DETAIL_ID = "DetailId";
    private static final String COL_DRS_NO = "DrsNo";
    private static final String COL_AREA = "Area";
    private static final String COL_DOC_NO = "DocNo";
    private static final String COL_PRODUCT_NAME = "P_Name";
    private static final String COL_PROD_TYPE = "Product";
    /**
     * Holds the delivery status text that insertRecordToDoc writes, stored in a Drs_Detail column
     * named Reason.
     */
    private static final String COL_STATUS = "Reason";
    private static final String COL_REC_NAME = "RecName";
    private static final String COL_REMARK = "Remark";

    //Column For Table Areamaster
    private static final String COL_AREA_ID = "Area_Id";
    private static final String COL_AREA_CODE = "Area_Code";
    private static final String COL_AREA_NAME = "Area_Name";

    //Column For Table Digital Sign
    private static final String COL_SIGN_IMAGEPATH = "Imagepath";
    private static final String COL_SIGN_DATE = "signDate";
    private static final String COL_SIGN_DOC_NO = "Doc_no";
    private static final String COL_SIGN_REC_NAME = "name";
    private static final String COL_SIGN_MOB_NO = "mobile";

    //Column For Table Reason_Master
    private static final String COL_REASON_ID = "Reason_Id";
    private static final String COL_REASON_NAME = "Reason_Name";

    //Column For Table CenterList
    private static final String COL_CENTER_NAME = "CenterName";
    private static final String COL_CENTER_CODE = "CenterCode";
    //Column For Table Drs_Master
    private static final String COL_IMAGEPATH = "Imagepath";
    private static final String COL_TOT_DOCS = "totDoc";

    /**
     * AUTOINCREMENT makes SQLite assign Area_Id and never reuse an id after a delete. updateArea,
     * deleteArea and isAreaCodeExist all address rows by this id.
     */
    private static final String CREATE_TABLE_AREA_MASTER = "CREATE TABLE " + TABLE_AREA_MASTER + "(" + COL_AREA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_AREA_CODE + " TEXT," + COL_AREA_NAME + " TEXT" + ")";

    /**
     * Reason_Id is plain TEXT with no key, so inserting the same reason twice keeps both rows.
     * deleteReasonList is the only way to clear them.
     */
    private static final String CREATE_TABLE_REASON_MASTER = "CREATE TABLE " + TABLE_REASON_MASTER + "(" + COL_REASON_ID + " TEXT," + COL_REASON_NAME + " TEXT" + ")";

    private static final String CREATE_TABLE_PRODUCTS = "CREATE TABLE " + TABLE_PRODUCTS + "(" + COL_PRODUCT_NAME + " TEXT" + ")";

    private static final String CREATE_TABLE_CENTERLIST = "CREATE TABLE " + TABLE_CENTERLIST + "(" + COL_CENTER_NAME + " TEXT," + COL_CENTER_CODE + " TEXT" + ")";

    private static final String CREATE_TABLE_USER_MASTER = "CREATE TABLE " + TABLE_USER_MASTER + "(" + COL_ENTRY_ID + " INTEGER," +
            COL_USERNAME + " TEXT," + COL_CENTER_ID + " INTEGER," + COL_PASSWORD + " TEXT," +
            COL_DESIGNATION + " TEXT," + COL_REFERENCE + " INTEGER," + COL_ACCESS_PATTERN + " TEXT" + ")";

    private static final String CREATE_TABLE_DIGITAL_SIGN = "CREATE TABLE " + TABLE_DIGITAL_SIGN + "(" + COL_SIGN_DOC_NO + " TEXT," +
            COL_SIGN_IMAGEPATH + " TEXT," + COL_SIGN_DATE + " TEXT," + COL_SIGN_REC_NAME + " TEXT," + COL_SIGN_MOB_NO + " TEXT" + ")";

    /**
     * An INTEGER PRIMARY KEY aliases the rowid, so inserts that omit Drs_Id get one above the
     * current highest. lastInsertDrsId relies on that to read the new id back.
     */
    private static final String CREATE_TABLE_DRS_MASTER = "CREATE TABLE " + TABLE_DRS_MASTER + "(" + COL_DRS_ID + " INTEGER PRIMARY KEY NOT NULL ," +
            COL_DRS_NO + " INTEGER," + COL_AREA + " TEXT," + COL_IMAGEPATH + " TEXT," + COL_TOT_DOCS + " TEXT" + ")";
    /**
     * DetailId is assigned the same way. Drs_Id here has no foreign-key constraint, so detail rows
     * stay linked to their sheet only through the values the caller passes and the deletes in
     * deleteDrsRecords.
     */
    private static final String CREATE_TABLE_DRS_DETAIL = "CREATE TABLE " + TABLE_DRS_DETAIL + "(" + COL_DRS_DETAIL_ID + " INTEGER PRIMARY KEY NOT NULL ," +
            COL_DRS_ID + " INTEGER," + COL_DOC_NO + " TEXT," + COL_FROM_CENTER + " TEXT," + COL_REC_NAME + " TEXT," + COL_PROD_TYPE + " TEXT," +
            COL_STATUS + " TEXT," + COL_REMARK + " TEXT" + ")";


    public DbHelper(Context context) {
        // The null factory selects the default cursor factory. With version 1, onUpgrade runs only
        // once this number is raised.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables are created inside one try, so if a statement throws, the remaining tables
        // are not created and the error is only printed.
        try {
            db.execSQL(CREATE_TABLE_USER_MASTER);
            db.execSQL(CREATE_TABLE_DIGITAL_SIGN);
            db.execSQL(CREATE_TABLE_AREA_MASTER);
            db.execSQL(CREATE_TABLE_REASON_MASTER);
            db.execSQL(CREATE_TABLE_PRODUCTS);
            db.execSQL(CREATE_TABLE_CENTERLIST);
            db.execSQL(CREATE_TABLE_DRS_MASTER);
            db.execSQL(CREATE_TABLE_DRS_DETAIL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion picks the starting step. Case 1 ends in break, so an upgrade from 1 only
        // alters Digital_sign, and only an upgrade from 2 reaches the table creation.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE Digital_sign ADD COLUMN" + "name TEXT");
                db.execSQL("ALTER TABLE Digital_sign ADD COLUMN" + "mobile TEXT");
                break;
            case 2:
                try {
                    db.execSQL(CREATE_TABLE_AREA_MASTER);
                    db.execSQL(CREATE_TABLE_REASON_MASTER);
                    db.execSQL(CREATE_TABLE_PRODUCTS);
                    db.execSQL(CREATE_TABLE_CENTERLIST);
                    db.execSQL(CREATE_TABLE_DRS_MASTER);
                    db.execSQL(CREATE_TABLE_DRS_DETAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * SQLiteOpenHelper caches one database object, so closing it here ends the handle every method
     * shares; the next call to any method reopens it.
     */
    public void closeDb() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Entry_Id has no unique constraint, so each call adds another User_master row.
     * delete_User_Detail is what empties the table.
     */
    public void insert_Dboy_Detail(DataModelUserDetail dbClass) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_ENTRY_ID, dbClass.getIntEntryId());
            cv.put(COL_CENTER_ID, dbClass.getIntCenterId());
            cv.put(COL_USERNAME, dbClass.getStrUserName());
            cv.put(COL_PASSWORD, dbClass.getStrPassword());
            cv.put(COL_DESIGNATION, dbClass.getStrDesignation());
            cv.put(COL_REFERENCE, dbClass.getIntReference());
            cv.put(COL_ACCESS_PATTERN, dbClass.getStrAccessPattern());
            db.insert(TABLE_USER_MASTER, null, cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every user row with columns in this order: Entry_Id, Center_Id, Username, Password,
     * Access_Pattern, Reference, Designation. Code that reads by index depends on this order, and
     * the caller must close the cursor.
     */
    public Cursor getUserDetail(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQry = "Select " + COL_ENTRY_ID + "," + COL_CENTER_ID + "," + COL_USERNAME + "," + COL_PASSWORD + "," + COL_ACCESS_PATTERN
                + "," + COL_REFERENCE + "," + COL_DESIGNATION + " from " + TABLE_USER_MASTER;
        Cursor c = db.rawQuery(selectQry, null);
        return c;
    }

    /**
     * Matches on the model's own entry id and rewrites every column, Entry_Id included. Returns
     * the number of rows changed, which is 0 when no stored row has that id.
     */
    public int update_Dboy_Detail(DataModelUserDetail dbClass) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_ENTRY_ID, dbClass.getIntEntryId());
        cv.put(COL_CENTER_ID, dbClass.getIntCenterId());
        cv.put(COL_USERNAME, dbClass.getStrUserName());
        cv.put(COL_PASSWORD, dbClass.getStrPassword());
        cv.put(COL_DESIGNATION, dbClass.getStrDesignation());
        cv.put(COL_REFERENCE, dbClass.getIntReference());
        cv.put(COL_ACCESS_PATTERN, dbClass.getStrAccessPattern());

        return db.update(TABLE_USER_MASTER, cv, COL_ENTRY_ID + " = ?", new String[]{String.valueOf(dbClass.getIntEntryId())});
    }

    //Change Password
    public void changePassword(String paramPass, String paramEntryId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_PASSWORD, paramPass);
            // Only Password changes. An entry id that matches no row updates nothing and raises no
            // error.
            db.update(TABLE_USER_MASTER, cv, COL_ENTRY_ID + " = ?", new String[]{String.valueOf(paramEntryId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void delete_User_Detail(){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes every user row in one statement; the table itself stays.
            String deleteQty = "delete FROM " + TABLE_USER_MASTER;
            db.execSQL(deleteQty);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //for Digital_sign Table
    public Boolean isDigSignDocNoExist(String strDocNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Doc_no is not unique, so this check lets a caller choose between insertDigitalSign and
        // updateDigitalSign. It is true as soon as one row matches.
        Cursor c = db.rawQuery("select " + COL_SIGN_DOC_NO + " from " + TABLE_DIGITAL_SIGN +
                " where " + COL_SIGN_DOC_NO + "=?", new String[]{String.valueOf(strDocNo)});
        if (c.moveToFirst()) {
            return true;
        } else {
            return false;
        }
    }

    public int getDigSignCount(){
        SQLiteDatabase db = this.getReadableDatabase();
        // An aggregate query returns exactly one row even on an empty table, so an empty table
        // yields 0 from count itself. count(Doc_no) skips rows whose Doc_no is NULL.
        String strQry = "select count(" + COL_SIGN_DOC_NO + ") as totcount from " + TABLE_DIGITAL_SIGN;
        Cursor c = db.rawQuery(strQry,null);
        if(c.moveToFirst()){
            return c.getInt(c.getColumnIndex("totcount"));
        }
        else{
            return 0;
        }
    }

    public Cursor getDigSignDocumentData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns come back in the order Doc_no, Imagepath, signDate, name, mobile.
        Cursor c = db.rawQuery("select " + COL_SIGN_DOC_NO + "," +
                COL_SIGN_IMAGEPATH + "," + COL_SIGN_DATE + "," + COL_SIGN_REC_NAME +"," + COL_SIGN_MOB_NO +" from " + TABLE_DIGITAL_SIGN, null);
        return c;
    }

    public void insertDigitalSign(String strDoNo, String strImagePath, String strDate,String recName, String mobNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_SIGN_DOC_NO, strDoNo);
        cv.put(COL_SIGN_IMAGEPATH, strImagePath);
        cv.put(COL_SIGN_DATE, strDate);
        cv.put(COL_SIGN_REC_NAME, recName);
        cv.put(COL_SIGN_MOB_NO, mobNo);
        // No uniqueness is checked here, so calling this for a document number already stored adds
        // a second row.
        db.insert(TABLE_DIGITAL_SIGN, null, cv);
    }

    public void updateDigitalSign(String strDoNo, String strImagePath, String strDate,String recName, String mobNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_SIGN_IMAGEPATH, strImagePath);
        cv.put(COL_SIGN_DATE, strDate);
        cv.put(COL_SIGN_REC_NAME, recName);
        cv.put(COL_SIGN_MOB_NO, mobNo);
        // Updates every row with this document number and leaves Doc_no itself unchanged. If no
        // row matches, nothing is written.
        db.update(TABLE_DIGITAL_SIGN, cv, COL_SIGN_DOC_NO + " = ?", new String[]{String.valueOf(strDoNo)});
    }

    public void deleteDigSignDocNo(String strDocNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes all signature rows for the document number, including duplicates.
        db.delete(TABLE_DIGITAL_SIGN, COL_SIGN_DOC_NO + " = ?", new String[]{String.valueOf(strDocNo)});
    }

    public String getSignedImageName(String strdocNo){
        // The empty string is returned when no row matches. If there are duplicates, the first row
        // the query returns supplies the path.
        String imgName = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String strQry = "Select " + COL_SIGN_IMAGEPATH + " from " +  TABLE_DIGITAL_SIGN + " where "
                + COL_SIGN_DOC_NO + "=?";
        Cursor c = db.rawQuery(strQry,new String[]{String.valueOf(strdocNo)});
        if(c.moveToFirst()){
            imgName = c.getString(c.getColumnIndex(COL_SIGN_IMAGEPATH));
        }
        return imgName;
    }

    public void insertArea(String areaCode,String areaName){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_AREA_CODE,areaCode);
            cv.put(COL_AREA_NAME,areaName);
            // Area_Id is filled by AUTOINCREMENT. Code uniqueness is not enforced here, so
            // isAreaCodeExist is the check that guards against duplicates.
            db.insert(TABLE_AREA_MASTER,null,cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateArea(int areaId, String code, String name){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_AREA_CODE,code);
            cv.put(COL_AREA_NAME,name);
            db.update(TABLE_AREA_MASTER,cv, COL_AREA_ID + " = ?", new String[]{String.valueOf(areaId)});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Cursor getAreaList(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorts by name with SQLite's default binary collation, so uppercase names sort before
        // lowercase ones.
        Cursor cr = db.rawQuery("select " +COL_AREA_ID + "," + COL_AREA_CODE + "," + COL_AREA_NAME + " from " + TABLE_AREA_MASTER + " order by " + COL_AREA_NAME,null);
        return cr;
    }

    public void deleteArea(int areaId){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from "+ TABLE_AREA_MASTER + " where " + COL_AREA_ID + "=" + areaId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteAllArea(){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from "+ TABLE_AREA_MASTER );
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * In "ADD" mode any row with the code counts. Any other mode excludes the row being edited, so
     * saving an area with its unchanged code is not a clash. Example: if area 4 holds code "A1",
     * editing area 4 and keeping "A1" gives false, while editing area 5 to "A1" gives true. Any
     * exception gives false.
     */
    public Boolean isAreaCodeExist(String areaCode,String mode,int areaId){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c ;
            if(mode.equals("ADD")) {
                c = db.rawQuery("select " + COL_AREA_ID + " from " + TABLE_AREA_MASTER + " where " + COL_AREA_CODE + "=?", new String[]{String.valueOf(areaCode)});
            }
            else{
                c = db.rawQuery("select " + COL_AREA_ID + " from " + TABLE_AREA_MASTER + " where " + COL_AREA_CODE + "=? and " + COL_AREA_ID + "<>" + areaId, new String[]{String.valueOf(areaCode)});
            }
            return (c.moveToFirst() ? true :false) ;
        }
        catch (Exception e){
            return false;
        }
    }

    public void insertReason(String reasonId, String reasonName){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_REASON_ID,reasonId);
            cv.put(COL_REASON_NAME,reasonName);
            // Duplicates are allowed, so reloading the list without deleteReasonList first repeats
            // every entry.
            db.insert(TABLE_REASON_MASTER,null,cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Cursor getReasonList(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Only names are returned; Reason_Id is never read back by this class.
        Cursor cr = db.rawQuery("select " + COL_REASON_NAME + " from " + TABLE_REASON_MASTER,null);
        return cr;
    }

    public void deleteReasonList(){
            // Unlike the insert methods there is no try here, so a failure reaches the caller.
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from "+ TABLE_REASON_MASTER);
    }

    public void insertProduct(String productName){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_PRODUCT_NAME,productName);
            db.insert(TABLE_PRODUCTS,null,cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Cursor getProductList(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cr = db.rawQuery("select " + COL_PRODUCT_NAME + " from " + TABLE_PRODUCTS,null);
        return cr;
    }

    public void deleteProductList(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_PRODUCTS);
    }

    public void insertCenter(String centerName){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Only CenterName is set, so CenterCode stays NULL for every row added through this
            // method.
            cv.put(COL_CENTER_NAME,centerName);
            db.insert(TABLE_CENTERLIST,null,cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Cursor getCenterList(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cr = db.rawQuery("select " + COL_CENTER_NAME + " from " + TABLE_CENTERLIST,null);
        return cr;
    }

    public Boolean isCenterExist(String centerName){
        SQLiteDatabase db = this.getReadableDatabase();
        // Uses SQLite's default =, which compares the name exactly and case-sensitively. It
        // returns true when at least one row matches.
        Cursor c = db.rawQuery("select " + COL_CENTER_NAME + " from " + TABLE_CENTERLIST +" where " + COL_CENTER_NAME + "=?",new String[]{String.valueOf(centerName)});
        if(c.moveToFirst()){
            return true;
        }
        else{
            return false;
        }
    }

    public void deleteCenterList(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_CENTERLIST);
    }

    //=====table  Drs_Master =====

    public int getDrsCount(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts Drs_Master rows. Drs_Id is NOT NULL, so this equals the number of sheets.
        Cursor c = db.rawQuery("select count(" +COL_DRS_ID + ") as drsCount from " + TABLE_DRS_MASTER,null);
        if(c.moveToFirst()){
            return c.getInt(c.getColumnIndex("drsCount"));
        }
        else{
            return 0;
        }
    }

    public int getMaxDRSNo(){
        SQLiteDatabase db = this.getReadableDatabase();
        // On an empty table max() still yields one row holding NULL. moveToFirst therefore
        // succeeds, and the result comes from getInt on that NULL rather than from the else
        // branch.
        Cursor c = db.rawQuery("select max(" +COL_DRS_NO + ") as maxCnt from " + TABLE_DRS_MASTER,null);
        if(c.moveToFirst()){
            return c.getInt(c.getColumnIndex("maxCnt"));
        }
        else{
            return 0;
        }
    }

    public int lastInsertDrsId(){
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite assigns an omitted Drs_Id as one above the current highest id. Right after
        // insertRecordToDrs, the maximum is therefore the new row: with ids 1, 2 and 5 stored, the
        // insert gets 6 and this returns 6. This holds only while no other insert comes in
        // between.
        Cursor c = db.rawQuery("select max(" + COL_DRS_ID + ") as maxCnt from "+  TABLE_DRS_MASTER,null);
        if(c.moveToFirst()){
            return c.getInt(c.getColumnIndex("maxCnt"));
        }
        else{
            return 0;
        }
    }

    public Cursor getDrsDetail(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns come back in the order Drs_Id, DrsNo, Area, Imagepath, totDoc.
        Cursor c = db.rawQuery("select " + COL_DRS_ID + "," + COL_DRS_NO + "," + COL_AREA + "," + COL_IMAGEPATH + "," + COL_TOT_DOCS + " from " + TABLE_DRS_MASTER,null);
        return c;
    }

    public Cursor getDrsWiseDocuments(int drsID){
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the document rows of one sheet in the order DocNo, FromCenter, RecName, Product,
        // Reason, Remark.
        Cursor c = db.rawQuery("select " + COL_DOC_NO + "," + COL_FROM_CENTER + "," + COL_REC_NAME + "," + COL_PROD_TYPE + "," +
                COL_STATUS + "," + COL_REMARK +" from " + TABLE_DRS_DETAIL + " where " + COL_DRS_ID + " = " + drsID ,null);
        return c;
    }

    public void insertRecordToDrs(Integer drsNo, String area , String imgpath,String totalDocs){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_DRS_NO,drsNo);
            // Area is stored upper-cased. A null area throws inside the try, so the row is skipped
            // and only a stack trace is printed.
            cv.put(COL_AREA,area.toString().toUpperCase());
            cv.put(COL_IMAGEPATH,imgpath);
            cv.put(COL_TOT_DOCS,totalDocs);
            // Drs_Id is left out so SQLite assigns it. Callers read it back with lastInsertDrsId.
            db.insert(TABLE_DRS_MASTER,null,cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateDrs(Integer drsId, String area , String imgpath,String totalDocs){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_AREA,area.toString().toUpperCase());
            cv.put(COL_IMAGEPATH,imgpath);
            cv.put(COL_TOT_DOCS,totalDocs);
            // Matches on Drs_Id and leaves DrsNo unchanged.
            db.update(TABLE_DRS_MASTER,cv,COL_DRS_ID + " = ?", new String[]{String.valueOf(drsId)});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void insertRecordToDoc(String docNo,Integer DrsNo,String fromCenter ,String recName,String pName,String DelStatus,String remark){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // The DrsNo parameter is stored in Drs_Id, so the value that links a document to its
            // sheet is the master row's Drs_Id, not its DrsNo.
            cv.put(COL_DRS_ID,DrsNo);
            cv.put(COL_DOC_NO,docNo);
            // Every text field except docNo is upper-cased. A null in any of them throws inside
            // the try, so the row is not inserted.
            cv.put(COL_FROM_CENTER,fromCenter.toString().toUpperCase().toString());
            cv.put(COL_REC_NAME,recName.toString().toUpperCase());
            cv.put(COL_PROD_TYPE,pName.toString().toUpperCase());
            cv.put(COL_STATUS,DelStatus.toString().toUpperCase());
            cv.put(COL_REMARK,remark.toString().toUpperCase());
            db.insert(TABLE_DRS_DETAIL,null,cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteDRSWiseDocuments(Integer drsId){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes only the sheet's document rows and leaves its Drs_Master row, so
            // insertRecordToDoc can add the documents again.
            db.execSQL("Delete from " + TABLE_DRS_DETAIL + " Where " + COL_DRS_ID + " = " + drsId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteDrsRecords(int drsId){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // The two deletes run without a transaction, so if the second throws, the master row
            // is already gone and the detail rows remain.
            db.execSQL("delete from "+ TABLE_DRS_MASTER + " where " + COL_DRS_ID + " = " + drsId);
            db.execSQL("delete from "+ TABLE_DRS_DETAIL + " where " + COL_DRS_ID + " = " + drsId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
