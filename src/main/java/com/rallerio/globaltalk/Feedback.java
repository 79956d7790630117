/*
 * Collects a feedback message and a reply email, then sends them through Client.feedback in a
 * background task. The email field's hint shows the first Google account name. A blank email falls
 * back to that name, or to "" when there is no account. An empty message is refused with a toast.
 * While sending, a progress bar shows; on success a toast appears and the screen closes, and on
 * failure the client's apiResponseError is shown.
 */
package com.rallerio.globaltalk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Feedback extends Activity {

	Button submit;
	Button cancel;
	EditText body;
	EditText email;
	ProgressBar progressBarSubmit;
	
	String bodyString;
	String emailStr;
	String gmail = null;
	
	/**
	 * Returns the first account of type "com.google", or null when the device has none.
	 */
	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	Window window = getWindow();
    	window.requestFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setTitle(R.string.feed_back);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_setting_feed_back);
        
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams   params   =   getWindow().getAttributes();   
		// For example, an 800 px tall and 480 px wide display gives a 536 by 475 window.
		params.height   =(int)(display.getHeight()*0.67);
		params.width   =(int)(display.getWidth()*0.99);
		getWindow().setAttributes(params);
        
		// get UI element
		
        email=(EditText)findViewById(R.id.email);
        submit=(Button)findViewById(R.id.submit);
        body=(EditText)findViewById(R.id.body);
        cancel=(Button)findViewById(R.id.cancel);
        
        
        //get users login email, if user not have google account, it would be empty
        AccountManager accountManager = AccountManager.get(this);
        Account account = getAccount(accountManager);
        if (account == null) {
			// Without an account, the fallback email is the empty string, not null.
			gmail  = "";
        } else {
        	gmail  = account.name;
        }
        
        // Set only as a hint, so getText stays empty unless the user types.
        email.setHint(gmail);
        progressBarSubmit = (ProgressBar)findViewById(R.id.progressBarSubmit);
        
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Feedback.this.finish();
			}
		});
        
        
        submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// get User Input
				
				bodyString=body.getText().toString();
				emailStr=email.getText().toString();
				Log.d("Feedback","feedback:"+bodyString);
				// A whitespace-only entry counts as blank and is replaced by the account name.
				if (emailStr.trim().length()==0) {
					emailStr = gmail;
				}
				
				
				/*
				 * Check the entered information is not null,
				 */
				
				if(bodyString.trim().length()>0) { 
			    	// A new task is needed for each submit because an AsyncTask runs only once.
			    	PageTask task = new PageTask();
		    		task.execute(); 				    		
				}else {
					// The toast text is two string resources joined together.
					Toast.makeText(Feedback.this, getResources().getString(R.string.description)+getResources().getString(R.string.no_null), Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
	
	class PageTask extends AsyncTask<String, Integer, Boolean> {
        
    	/**
    	 * The task reads emailStr and bodyString from the activity, as set by the click just
    	 * before execute.
    	 */
    	Context context = getApplicationContext();
        Client client =new Client(context);
        @Override
		protected Boolean doInBackground(String ... params){
        	return client.feedback(emailStr , bodyString);
        }
        @Override
		protected void onPostExecute(Boolean result) {
        	progressBarSubmit.setVisibility(View.INVISIBLE);        	
        	// On success the toast uses the application context because the activity finishes
        	// right after.
        	if(result){
        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
        		finish();
        	}else {
        		// apiResponseError is read from the same Client instance that made the feedback
        		// call.
        		Toast.makeText(getApplicationContext(), client.apiResponseError, Toast.LENGTH_SHORT).show();
        	}
        }
        @Override
		protected void onPreExecute() {
    		progressBarSubmit.setVisibility(View.VISIBLE);   
    	}
	}
	
}
