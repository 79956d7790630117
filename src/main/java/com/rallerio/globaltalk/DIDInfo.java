/*
 * Shows the user's DID number and plan, with one button to recharge and one to cancel the service.
 * Recharge opens Shop with type "recharge" and closes this screen. Cancel goes through a confirm
 * dialog, and confirming runs DIDCancelTask behind a spinner. The task's result then picks the
 * success or failure dialog. All dialogs are managed ones, keyed by the DIALOG_ ids through
 * showDialog and onCreateDialog. The progressDialog field is shared between the task's pre and
 * post callbacks.
 */
package com.rallerio.globaltalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DIDInfo extends Activity implements View.OnClickListener{
	
		 /**
		  * Ids passed to showDialog and switched on in onCreateDialog; they must stay distinct.
		  */
		 private static final int DIALOG_SURE=1;
		 private static final int DIALOG_SUCCESS=2;
		 private static final int DIALOG_FAIL=3;
		 
		 Client client;
		 TextView didInfoDetail;
		 Button recharge;
		 Button cancelDID;
		 
		 /**
		  * Created in onPreExecute and dismissed in onPostExecute of the cancel task.
		  */
		 private ProgressDialog progressDialog;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	Window window = getWindow();
	    	// The window feature must be requested before setContentView, or Android throws.
	    	window.requestFeature(Window.FEATURE_LEFT_ICON);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.did_info);
	        setTitle(R.string.did_info);
	        // The left icon can only be set after the content view exists.
	        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_setting_did);
	        // Its did_number and did_plan fill the detail text below.
	        client = new Client(getApplicationContext());
	        
			WindowManager wm = this.getWindowManager();
			Display display = wm.getDefaultDisplay();
			WindowManager.LayoutParams   params   =   getWindow().getAttributes();   
			// The dialog-styled window is sized to 99% of the screen width, truncated to int; for
			// example, 480 px gives 475.
			params.width   =(int)(display.getWidth()*0.99);
			getWindow().setAttributes(params);
			
	        didInfoDetail=(TextView)findViewById(R.id.did_info_detail);
	        recharge=(Button)findViewById(R.id.recharge);
	        cancelDID=(Button)findViewById(R.id.cancel_did);
	        recharge.setOnClickListener(this);
	        cancelDID.setOnClickListener(this);
	        String didNum=client.did_number;
	        String productName=client.did_plan;
	        // Both placeholders are swapped into the HTML resource; String.replace needs non-null
	        // values, so did_number and did_plan must be set.
	        String didInfoStr=this.getResources().getString(R.string.did_info_detail).replace("%did_num%", didNum)
				.replace("%product_name%", productName);
	        didInfoDetail.setText(Html.fromHtml(didInfoStr));
	    }
	    
		@Override
		public void onClick(View v) {
			// Clicks are matched by reference against the two button fields.
			if(v==recharge){		    	
			    	Intent intent=new Intent(this,Shop.class);
			    	intent.putExtra("type", "recharge");
			    	startActivity(intent);
			    	// This screen closes so that returning from Shop skips it.
			    	finish();
			}else if(v==cancelDID){
				showDialog(DIALOG_SURE);
			}
			
		}
	    /**
	     * Android calls this once per id on its first showDialog and reuses the dialog built here
	     * afterwards.
	     */
	    protected Dialog onCreateDialog(int id) {    	
	 		Dialog dialog = null;
	 		AlertDialog.Builder builder;
	 		switch (id) {
	 			case DIALOG_SURE:
	 				builder = new AlertDialog.Builder(this);
	 				builder.setTitle("Cancel DID Service")
	 						.setIcon(R.drawable.dialog_alter)
	 						.setMessage("Are you sure you want to cancel DID service,you will can not recevie call from this DID number?")
	 						.setCancelable(false)
	 						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	 							public void onClick(DialogInterface dialog, int id) {
	 								// The confirm dialog closes before the background cancel
	 								// starts.
	 								dialog.cancel();
	 								new DIDCancelTask().execute();
	 							}
	 						})
	 						.setNegativeButton("No",
	 								new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
				 								dialog.cancel();
											}
	 								});
	 				dialog = builder.create();
	 				break;
	 			case DIALOG_SUCCESS:
	 				builder = new AlertDialog.Builder(this);
	 				builder.setTitle("Cancel DID Service Success!!")
	 						.setIcon(R.drawable.dialog_success)
	 						.setMessage("You have canceled DID Service,thank you for using.")
	 						.setCancelable(false)
	 						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 							public void onClick(DialogInterface dialog, int id) {
	 								dialog.cancel();
	 							}
	 						})
	 						;
	 				dialog = builder.create();				
	 				break;
	 			case DIALOG_FAIL:
	 				builder = new AlertDialog.Builder(this);
	 				builder.setTitle(this.getResources().getString(R.string.cancel_did_fail_title))
	 						.setIcon(R.drawable.dialog_alter)
	 						.setMessage(this.getResources().getString(R.string.cancel_did_fail_content))
	 						.setCancelable(false)
	 						.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	 							public void onClick(DialogInterface dialog, int id) {
	 								dialog.cancel();
	 							}
	 						})
	 						;
	 				dialog = builder.create();				
	 				break;
	 			default:
	 				dialog = null;
	 				break;
	 		}
	 		return dialog;
 	}
	    
	    

	    /**
	     * Cancels the DID and then calls provision, both off the UI thread. Only the cancelDID
	     * outcome decides which result dialog is shown.
	     */
	    class DIDCancelTask extends AsyncTask<String, String, Boolean> {

    		/**
    		 * These initializers run when the task is built on the UI thread, and the task uses
    		 * its own Client instead of the activity's.
    		 */
    		Context context = getApplicationContext();
    		Client client = new Client(context);
    		    		
    		@Override
    		protected Boolean doInBackground(String... args) {
    			// The result is taken before provision runs, and provision runs whatever the
    			// cancel outcome.
    			Boolean cancelResult = client.cancelDID();
    			client.provision();
    			return cancelResult;
    		}

    		@Override
    		protected void onPostExecute(Boolean result) {
    			// This is the spinner shown in onPreExecute.
    			progressDialog.dismiss();
    			// The Boolean is unboxed here.
    			if(result==true){
    				showDialog(DIALOG_SUCCESS);
    			}else{
    				showDialog(DIALOG_FAIL);    				
    			}
    		}

    		@Override
    		protected void onPreExecute() {
    			progressDialog = new ProgressDialog(DIDInfo.this);
    	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	        // The spinner can't be dismissed by the user, so it stays until the task posts its
    	        // result.
    	        progressDialog.setCancelable(false);
    	        progressDialog.setMessage(getResources().getString(R.string.progessing));
    	        progressDialog.show();    			
    		}

    		@Override
    		protected void onProgressUpdate(String... progress) {
    		}
    	}
}
