/*
 * Edits one setting, "chkopencallerpopupaftercall", saved as the string "1" or "0" in the shared
 * preferences named after the package; the call service reads the same key to decide whether to
 * open the floating window. onStart writes the default "1" when the key is missing and then ticks
 * the checkbox to match. Save writes the checkbox state and closes the screen, and Cancel closes
 * it without writing.
 */
package com.caltaria.smartvoicechanger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

@SuppressWarnings("deprecation")
public class settingsui extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsui);
		setButtomBarLayout();
		setButtomBarButtonsListeners();
	}

	/**
	 * Each button gets half the display width, so the two fill the bottom bar side by side.
	 */
	private void setButtomBarLayout() {
		Display display =  getWindow().getWindowManager().getDefaultDisplay();
		int width=display.getWidth()/2;
		Button btn=(Button) findViewById(R.id.settings_savebutton);
		btn.setWidth(width);
		btn=(Button) findViewById(R.id.settings_cancelbutton);
		btn.setWidth(width);
	}
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences savedSession =getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE); 
		// On the first start the default is written, and the preferences are fetched again before
		// being read.
		if(savedSession.contains("chkopencallerpopupaftercall")==false)
		{
			createthedefaultsettings();
			savedSession =getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		}
		// Shows the saved value each time the screen starts, also when it comes back.
		if(savedSession.getString("chkopencallerpopupaftercall", "0").equals("1"))
			((CheckBox)findViewById(R.id.chkopencallerpopupaftercall)).setChecked(true);
	}
	/**
	 * commit writes synchronously, so the value can be read back right away in onStart.
	 */
	private void createthedefaultsettings() {
		SharedPreferences.Editor editor 	= getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
		editor.putString("chkopencallerpopupaftercall", "1");
		editor.commit();
	}

	private void setButtomBarButtonsListeners() {
		((Button)findViewById(R.id.settings_savebutton)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
						// Only the save button writes; when the stored value is "0", onStart
						// leaves the checkbox in the state the layout gives it.
						if(((CheckBox)findViewById(R.id.chkopencallerpopupaftercall)).isChecked())
							editor.putString("chkopencallerpopupaftercall", "1");
						else
							editor.putString("chkopencallerpopupaftercall", "0");
						editor.commit();
						finish();
					}
				}
				);

		((Button)findViewById(R.id.settings_cancelbutton)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}
				);
	}
}
