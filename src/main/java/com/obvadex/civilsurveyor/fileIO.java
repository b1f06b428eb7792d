/*
 * Moves point coordinates between CSV streams and the coordinates table, with two small path
 * helpers. LoadCsvFile inserts or updates one row per CSV line, keyed by point name. SaveCsvFile
 * writes every row out in a layout the loader can read back in the same mode. The mode argument
 * picks the layout: 2 adds a leading counter column, and otherwise the name comes first. Both
 * return 1 on success and -1 when an outer step throws.
 */
package com.obvadex.civilsurveyor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class fileIO {
	/**
	 * Columns read for export; info01 to info08 are written after the coordinates in this order.
	 */
	static private String[] clm = new String[]{
        "_id",
        "ptname",
        "n",
        "e",
        "z",
        "info01",
        "info02",
        "info03",
        "info04",
        "info05",
        "info06",
        "info07",
        "info08"
	};
	
	static private String CRLF = System.getProperty("line.separator");

	public static int LoadCsvFile(Context context ,InputStream is, SQLiteDatabase mdb, int mode) throws Exception {
		BufferedReader br;
		try{
			br = new BufferedReader(new InputStreamReader(is));
			String text ;
			while((text = br.readLine()) != null ) {
				// Limit -1 keeps trailing empty fields, so P1,1,2,3,, still yields 6 fields and
				// the empty info slots stay empty strings.
				String[] field = text.split("," ,-1) ;
				ContentValues values = new ContentValues();
				try{
    	    		// Mode 2 needs at least counter, name, n, e and z. Shorter lines, and every
    	    		// line when mode is neither 1 nor 2, are skipped without notice.
    	    		if(mode == 2 && field.length >= 5){
						values.put("ptname", field[1].replaceAll(" ", ""));
						// A blank or all-space coordinate is stored as 0.0, and others go through
						// calc.Str2DecimalString. For example 3,P1,100.5, ,10 stores e as 0.0.
						if(field[2].replaceAll(" ", "").equals("")==true){
							values.put("n", "0.0");
						}else{
							values.put("n", calc.Str2DecimalString(field[2]));
						};
						if(field[3].replaceAll(" ", "").equals("")==true){
							values.put("e", "0.0");
						}else{
							values.put("e", calc.Str2DecimalString(field[3]));
						};
						if(field[4].replaceAll(" ", "").equals("")==true){
							values.put("z", "0.0");
						}else{
							values.put("z", calc.Str2DecimalString(field[4]));
						};
						// A missing trailing column throws ArrayIndexOutOfBoundsException, which
						// is caught to store an empty string instead.
						try{
							values.put("info01", field[5]);
						}catch (Exception e) {
							values.put("info01", "");
						};
						try{
							values.put("info02", field[6]);
						}catch (Exception e) {
							values.put("info02", "");
						};
						try{
							values.put("info03", field[7]);
						}catch (Exception e) {
							values.put("info03", "");
						};
						try{
							values.put("info04", field[8]);
						}catch (Exception e) {
							values.put("info04", "");
						};
						try{
							values.put("info05", field[9]);
						}catch (Exception e) {
							values.put("info05", "");
						};
						try{
							values.put("info06", field[10]);
						}catch (Exception e) {
							values.put("info06", "");
						};
						try{
							values.put("info07", field[11]);
						}catch (Exception e) {
							values.put("info07", "");
						};
						try{
							values.put("info08", field[12]);
						}catch (Exception e) {
							values.put("info08", "");
						};

                        // Upsert by space-stripped name: an existing name is updated in place
                        // through its _id, otherwise a new row is inserted. A name repeated within
                        // one file therefore keeps the last line's values.
                        int found = calc.ptnameCheckExist(field[1].replaceAll(" ", ""),mdb);
                        if(found<0){
                    	   mdb.insert("coordinates", null, values);
						}else{
						  mdb.update("coordinates", values, "_id = ?", new String[]{calc.ptnameGetid(field[1].replaceAll(" ", ""),mdb).toString()});
						};
               		}else if(mode == 1 && field.length >= 4){
						// Mode 1 has no counter column, so every index is one lower than in mode
						// 2.
						values.put("ptname", field[0].replaceAll(" ", ""));
						if(field[1].replaceAll(" ", "").equals("")==true){
							values.put("n", "0.0");
						}else{
							values.put("n", calc.Str2DecimalString(field[1]));
						};
						if(field[2].replaceAll(" ", "").equals("")==true){
							values.put("e", "0.0");
						}else{
							values.put("e", calc.Str2DecimalString(field[2]));
						};
						if(field[3].replaceAll(" ", "").equals("")==true){
							values.put("z", "0.0");
						}else{
							values.put("z", calc.Str2DecimalString(field[3]));
						};
						try{
							values.put("info01", field[4]);
						}catch (Exception e) {
							values.put("info01", "");
						};
						try{
							values.put("info02", field[5]);
						}catch (Exception e) {
							values.put("info02", "");
						};
						try{
							values.put("info03", field[6]);
						}catch (Exception e) {
							values.put("info03", "");
						};
						try{
							values.put("info04", field[7]);
						}catch (Exception e) {
							values.put("info04", "");
						};
						try{
							values.put("info05", field[8]);
						}catch (Exception e) {
							values.put("info05", "");
						};
						try{
							values.put("info06", field[9]);
						}catch (Exception e) {
							values.put("info06", "");
						};
						try{
							values.put("info07", field[10]);
						}catch (Exception e) {
							values.put("info07", "");
						};
						try{
							values.put("info08", field[11]);
						}catch (Exception e) {
							values.put("info08", "");
						};

                       int found = calc.ptnameCheckExist(field[0].replaceAll(" ", ""),mdb);
                       if(found<0){
                    	   mdb.insert("coordinates", null, values);
                       }else{
						  mdb.update("coordinates", values, "_id = ?", new String[]{calc.ptnameGetid(field[0].replaceAll(" ", ""),mdb).toString()});
                       };
					};
				} catch (Exception e) {
					// A failing line only shows a toast, and reading continues with the next line.
					Toast.makeText(context, "load error: "+e.toString(), Toast.LENGTH_LONG).show();	
				};      	    		
			}
			br.close();
			return 1;
		} catch (Exception e) {
			// Only errors outside the per-line handler reach here, such as a failed read from the
			// stream.
			return -1;
		}
	}
	
	public static int SaveCsvFile(Context context ,OutputStream os, SQLiteDatabase mdb, int mode) throws Exception {
		Cursor cursor = null;
		try{
			// Rows come out highest _id first.
			cursor = mdb.query("coordinates", clm, null, null, null, null, "_id DESC");
	
            int record_count = cursor.getCount();
            for (int i = 0; i < record_count; i++) {
                if (i == 0) {
                    // はじめてカーソル移動するときは moveToFirst()
                    cursor.moveToFirst();
                } else {
                    // 2回目以降は moveToNext()
                    cursor.moveToNext();
                }
				
	           String ptname = cursor.getString(cursor.getColumnIndex("ptname"));
	           String n = cursor.getString(cursor.getColumnIndex("n"));
	           String e = cursor.getString(cursor.getColumnIndex("e"));
	           String z = cursor.getString(cursor.getColumnIndex("z"));
	           String info01 = cursor.getString(cursor.getColumnIndex("info01"));
	           String info02 = cursor.getString(cursor.getColumnIndex("info02"));
	           String info03 = cursor.getString(cursor.getColumnIndex("info03"));
	           String info04 = cursor.getString(cursor.getColumnIndex("info04"));
	           String info05 = cursor.getString(cursor.getColumnIndex("info05"));
	           String info06 = cursor.getString(cursor.getColumnIndex("info06"));
	           String info07 = cursor.getString(cursor.getColumnIndex("info07"));
	           String info08 = cursor.getString(cursor.getColumnIndex("info08"));
		    
			   //書き込み	           
			   String data = "";
			   // Mode 2 puts a 1-based row counter first, so the third row written starts with 3;
			   // LoadCsvFile in mode 2 ignores that column. Each field goes through
			   // calc.replaceStr.
			   if(mode == 2){
				   data = (i+1) +","+ calc.replaceStr(ptname) +","+ calc.replaceStr(n) +","+ calc.replaceStr(e) +","+ calc.replaceStr(z)+","+ calc.replaceStr(info01)+","+ calc.replaceStr(info02)+","+ calc.replaceStr(info03)+","+ calc.replaceStr(info04)+","+ calc.replaceStr(info05) +","+ calc.replaceStr(info06) +","+ calc.replaceStr(info07) +","+ calc.replaceStr(info08)+CRLF;
			   }else{
				   data = calc.replaceStr(ptname) +","+ calc.replaceStr(n) +","+ calc.replaceStr(e) +","+ calc.replaceStr(z)+","+ calc.replaceStr(info01)+","+ calc.replaceStr(info02)+","+ calc.replaceStr(info03)+","+ calc.replaceStr(info04)+","+ calc.replaceStr(info05) +","+ calc.replaceStr(info06) +","+ calc.replaceStr(info07) +","+ calc.replaceStr(info08)+CRLF;	   
			   };
               // Bytes are encoded with the platform default charset.
               os.write(data.getBytes());
			}
	
			cursor.close();
			return 1;
		} catch (Exception e) {
			// The cursor is closed on failure as well as on success.
			if (cursor != null) cursor.close();
			return -1;
		}		
	}
	
    /**
     * Returns the MediaStore DATA column for the uri, or the uri's own path when that column is
     * null or the query gives no cursor (as for a file: uri).
     */
    public static String getPath(Context context, Uri uri) 
    { 
        String[] projection = { MediaStore.Images.Media.DATA }; 
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null); 
        String path = null;
        if(cursor != null) 
        {
            if(cursor.moveToFirst()){ 
                // Column 0 is DATA, the only column projected.
                path = cursor.getString(0); 
            }
            cursor.close(); 
        }
        if(path == null){
            path = uri.getPath();
        }
        return path;
    }
    /**
     * Removes everything from the last dot on: points.csv gives points and a.b.csv gives a.b. A
     * name with no dot is returned as is, and null gives null.
     */
    public static String getPreffix(String filename) 
    { 
        if(filename == null){
            return null;
        }
    	int dotPos = filename.lastIndexOf("."); 
    	if( dotPos != -1 ) { 
    	    return filename.substring(0, dotPos); 
    	} 
        return filename; 
    }

}
