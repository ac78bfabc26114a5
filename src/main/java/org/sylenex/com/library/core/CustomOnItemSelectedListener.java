/*
 * Shows a toast with the chosen item's text on each selection, then reads every row of the
 * ServerSetting table.
 */
package org.sylenex.com.library.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.sylenex.com.library.SylenexApplication;

public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	String name;
	String path;
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Toast.makeText(parent.getContext(), 
				"OnItemSelectedListener : " + parent.getItemAtPosition(pos).toString(),
				Toast.LENGTH_SHORT).show();
		SQLiteDatabase db = SylenexApplication.openDatabase();
        String rawSearchQuery = "select * from ServerSetting";
		Cursor cr =db.rawQuery(rawSearchQuery, null);
		// After the loop, name and path hold columns 1 and 2 of the last row read; an empty table
		// leaves their earlier values.
		while(cr.moveToNext()){
			name=cr.getString(1);
			path=cr.getString(2);
			Log.i("name"+name, "path"+path);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	}
