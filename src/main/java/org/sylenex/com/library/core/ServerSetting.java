/*
 * Lets the user view, save and update a name and path for two server types kept in the
 * ServerSetting table, where Local Server is stored as Type 0 and Remote Server as Type 1.
 * Choosing a spinner entry loads that type's stored row into the two fields. Save inserts a new
 * row for the chosen type and is disabled once two rows exist; Update rewrites the rows of the
 * chosen type.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class ServerSetting extends Activity implements AdapterView.OnItemSelectedListener{
	public Button btnSave,btnupdate;
	public EditText txtname,txtpath;
	private Spinner spnSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serversetting);
		
		btnSave = (Button) findViewById(R.id.btnsave);
		btnupdate = (Button) findViewById(R.id.btnUpdate);
		txtname=(EditText)findViewById(R.id.editname);
		txtpath=(EditText)findViewById(R.id.editpath);
		
		
		spnSetting = (Spinner) findViewById(R.id.spinner2);
		
		List<String> list = new ArrayList<String>();
		list.add("Local Server");
		list.add("Remote Server");
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spnSetting.setAdapter(dataAdapter);
		spnSetting.setOnItemSelectedListener(this);
		btnupdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String ServerName=txtname.getText().toString();
				String Path=txtpath.getText().toString();
				// The spinner label is mapped back to the Type column value; anything other than
				// Local Server counts as 1.
				int dest=(String.valueOf(spnSetting.getSelectedItem()).equals("Local Server"))?0:1;
				SQLiteDatabase db = SylenexApplication.openDatabase();
				String ins_Sett="update ServerSetting set Servername=?,Path=? where Type=?";
				db.execSQL(ins_Sett, new Object[] { ServerName, Path, dest });
				Toast.makeText(getApplicationContext(), "Updated", Toast.LENGTH_LONG).show();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					String type=String.valueOf(spnSetting.getSelectedItem());
					String ServerName=txtname.getText().toString();
					String Path=txtpath.getText().toString();
					int dest=(type.equals("Local Server"))?0:1;
					SQLiteDatabase db = SylenexApplication.openDatabase();
					// Values are given in column order Type, name, path, the same order
					// onItemSelected reads back through indexes 1 and 2.
					String ins_Sett="insert into ServerSetting values(?,?,?);";
					db.execSQL(ins_Sett, new Object[] { dest, ServerName, Path });
					Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
				}catch(Exception e){
					// A failed insert is only printed, and the Saved toast is skipped.
					e.printStackTrace();
				}
			}
		});	
}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		parent.getItemAtPosition(position).toString();
		// Fields are cleared first, so a type with no stored row shows empty fields; if several
		// rows share the type, the last one read stays in the fields.
		txtname.setText("");txtpath.setText("");
		SQLiteDatabase db = SylenexApplication.openDatabase();
		String type=(position==0)?"0":"1";
		int count = 0;
		String rawSearchQuery="select * from ServerSetting where Type="+type;
		Cursor cr=db.rawQuery(rawSearchQuery, null);
		while(cr.moveToNext()){
			String name=cr.getString(1);
			String path=cr.getString(2);
			txtname.setText(name);
			txtpath.setText(path);
		}
		String rawSearchQuery1="select * from ServerSetting";
		// Counts every stored row, of either type, to decide whether Save stays available.
		Cursor cr1=db.rawQuery(rawSearchQuery1, null);
		while(cr1.moveToNext()){
			count++;
		}
		cr.close();
		cr1.close();
		SylenexApplication.closeDatabase(db);
		// both server types are already stored, so only updates are allowed
		if(count>=2){
			btnSave.setEnabled(false);
		}
		

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
