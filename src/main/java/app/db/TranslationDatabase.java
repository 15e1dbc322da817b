/*
 * Stores saved translations (source and target language plus source and target text) in the
 * "translator" table of an SQLite database shipped as an app asset, and reads them back as a list.
 * Insert and delete each open the writable database and keep it in the shared db field.
 * getAllTranslations queries through that same field, so openWritableDatabase, or an earlier
 * insert or delete, must run before it. close() closes only the database held in that field.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.evvavia.model.DbModel;

import java.util.ArrayList;

public class TranslationDatabase extends SQLiteAssetHelper {

    private SQLiteDatabase db;

    public TranslationDatabase(Context ctx) {
        // SQLiteAssetHelper builds the database from the asset named "off_trans.db", at schema
        // version 1.
        super(ctx, "off_trans.db", null, 1);

    }

    public long insertTranslation(String srcLang, String tarLang, String srcTxt,
                                  String tarTxt){
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("srcLang", srcLang);
        values.put("tarLang", tarLang);
        values.put("srcText", srcTxt);
        values.put("tarText", tarTxt);
        // Returns the new row id, or -1 if SQLite could not insert the row.
        return db.insert("translator", null, values);
    }

    public long deleteTranslation(String id){
        db = this.getWritableDatabase();
        // The id is bound as an argument to the "_id=?" clause, and the result is the number of
        // rows removed, so 0 means no row had that id.
        return db.delete("translator", "_id=?", new String[]{id});
    }

    @Override
    public void close(){
        if(db != null) {
            db.close();
        }
    }

    public ArrayList getAllTranslations(){
        String orderBy = "_id";
        ArrayList list = new ArrayList();
        // Descending _id puts the row with the highest id first.
        Cursor cursor = db.rawQuery("Select * FROM translator ORDER BY " + orderBy + " DESC", null);
        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list is
        // returned.
        if(cursor.moveToFirst()){
            do{
                DbModel model = new DbModel();
                // getColumnIndexOrThrow throws IllegalArgumentException when the table lacks a
                // column, instead of returning -1.
                model.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                model.setSrcLang(cursor.getString(cursor.getColumnIndexOrThrow("srcLang")));
                model.setTarLang(cursor.getString(cursor.getColumnIndexOrThrow("tarLang")));
                model.setSrcText(cursor.getString(cursor.getColumnIndexOrThrow("srcText")));
                model.setTarText(cursor.getString(cursor.getColumnIndexOrThrow("tarText")));
                list.add(model);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void openWritableDatabase(){
       db = this.getWritableDatabase();
    }
}
