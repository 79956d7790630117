/*
 * Shows a progress screen while the client is provisioned in the background, then hands off to
 * SipHome. onCreate builds the Client and GCMHandler that the task shares and starts
 * InitStartTask. If the client was already initialised, onCreate also opens SipHome and finishes
 * at once. The task provisions, refreshes basic info and registers for push messages off the UI
 * thread. Back on the UI thread it either opens SipHome and calls initHelper, or shows the
 * INIT_FAIL dialog, whose retry button relaunches this activity.
 */
package com.rallerio.globaltalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.csipsimple.db.DBAdapter;
import com.csipsimple.ui.SipHome;

import java.util.HashMap;

public class GlobalTalk extends Activity {

	private static final String THIS_FILE = "GlobalTalk";
	
	protected DBAdapter db;
	
	/**
	 * Dialog ID handed to showDialog and matched in onCreateDialog; any other ID makes
	 * onCreateDialog return a null dialog.
	 */
	private static final int INIT_FAIL = 1;
	private HashMap<String, String> clientInfo;
	
	private TelephonyManager telMgr;
	
	Client client;
	GCMHandler gcmhandler;
	ProgressBar progressBar;
	TextView progressMessage;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Must come before setContentView, since window features cannot be requested once content
    	// has been set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView (R.layout.global_talk);

    	progressBar = (ProgressBar)findViewById(R.id.progressBar);
    	progressMessage = (TextView)findViewById(R.id.progressMessage);
    	
    	client = new Client(this);
    	gcmhandler = new GCMHandler(this);
    	
    	InitStartTask task = new InitStartTask();
    	// The task starts before the hasInit check below, so it keeps running even when this
    	// activity finishes at once; onPostExecute reads hasInit again after provision.
    	task.execute(client.hasInit);
                
        if(client.hasInit)
        {
        	Intent csip = new Intent(getApplication(), SipHome.class);
        	startActivity (csip);
        	finish();
        }        		
    }
        
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog localDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {

		case INIT_FAIL:

			// Not cancelable, so Back cannot dismiss it and the user must choose between finishing
			// and retrying.
			builder.setTitle(R.string.init_fail)
					.setIcon(R.drawable.dialog_alter)
					.setMessage(R.string.init_fial_message)
					.setCancelable(false)
					.setPositiveButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.try_again,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
				                	// Retry starts a fresh GlobalTalk and finishes this one, so
				                	// onCreate runs the whole provisioning flow again from the
				                	// start.
				                	Intent intent = new Intent(getApplication(), GlobalTalk.class);
				                	startActivity (intent);      
				                	finish();				
								}
							});	
			localDialog = builder.create();

			break;
		}

		return localDialog;
	}
    
    /**
     * provision runs off the UI thread; onPreExecute, onProgressUpdate and onPostExecute run on the
     * UI thread.
     */
    class InitStartTask extends AsyncTask<Boolean, String, Boolean> {
	   Context c = getApplicationContext();
	   String responseError = null;
	   Boolean firstRun = false;
		   
	   @Override
	   protected Boolean doInBackground(Boolean... params) {
		   // The basic info refresh and push registration run only when provisioning succeeds; the
		   // returned boolean is what onPostExecute branches on.
		   boolean presult = client.provision();
		   if(presult) {
			   client.updateBasicInfo(false);
			   gcmhandler.reg();
		   }
	   	   return presult;
	   }

       @Override
       protected void onPostExecute(Boolean result) {
           if(result) {//success
       			// When hasInit was already true, onCreate has opened SipHome itself, so nothing
       			// more is done here.
       			if(!client.hasInit)
	        	{
        			String label = getResources().getString(R.string.application_start);
        			this.publishProgress(label);
	        		Intent csip = new Intent(getApplication(), SipHome.class);
	        		startActivity (csip);
	        		// initHelper runs after SipHome has been started and before this activity
	        		// finishes.
	        		client.initHelper();
	        		finish();
	        	}
           	}
           else
           {
               // Skipped when the activity is already finishing, so no dialog gets attached to a
               // closing window.
               if(!client.hasInit && !isFinishing()) {
            	   showDialog(INIT_FAIL);
               }
           }
       }

       @Override
       protected void onPreExecute() {
    	   String label = getResources().getString(R.string.initializing);
    	   progressMessage.setText(label);
       }

       @Override
       protected void onProgressUpdate(String... values) {
    	   progressMessage.setText(values[0]);
       }
    }

}
