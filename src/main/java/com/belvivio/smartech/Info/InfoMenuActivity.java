/*
 * Shows a menu whose three buttons each open one screen: project details, notes or company info.
 * onCreate inflates the layout, then binds each button to a listener field that launches its
 * screen with startActivityForResult.
 */
package com.belvivio.smartech.Info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvivio.smartech.R;
import com.belvivio.smartech.TopMenuBarActivity;

public class InfoMenuActivity extends TopMenuBarActivity {
	
	Button projectDetailsButton;
	Button projectNotesButton;
	Button companyInfoButton;
	
	View.OnClickListener projectDetailsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		Intent i = new Intent(InfoMenuActivity.this, ProjectDetailsActivity.class);
    		// All three launches use request code 1, so the code alone cannot tell which screen
    		// returned.
    		startActivityForResult(i, 1);
        }
    };
    
    View.OnClickListener projectNotesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		Intent i = new Intent(InfoMenuActivity.this, NotesActivity.class);
    		startActivityForResult(i, 1);
        }
    };
    
    View.OnClickListener companyInfoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		// CompanyInfoActivity saves its fields and calls finish() from onStop, returning here
    		// with RESULT_OK.
    		Intent i = new Intent(InfoMenuActivity.this, CompanyInfoActivity.class);
    		startActivityForResult(i, 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	/*
    	 * Basics: set the content view from the layout and 
    	 * attach a click listener to each menu button. 
    	 */
    	super.onCreate(savedInstanceState);
    	// The layout must be set before the findViewById calls below; otherwise they return null
    	// and setOnClickListener throws.
    	setContentView(R.layout.info_menu_activity);
    	
    	projectDetailsButton = findViewById(R.id.projectDetailsButton);
    	projectDetailsButton.setOnClickListener(projectDetailsOnClickListener);
    	
    	projectNotesButton = findViewById(R.id.projectNotesButton);
    	projectNotesButton.setOnClickListener(projectNotesOnClickListener);
    	
    	companyInfoButton = findViewById(R.id.companyInfoButton);
    	companyInfoButton.setOnClickListener(companyInfoOnClickListener);
    }
}
