/*
 * Shows which country's dialing habit is in use and the long-distance and local dialing rules for
 * it. When the habit code is "US", both rules carry US examples; otherwise only the long-distance
 * rule gets an example. Cancel closes the screen. Modify opens ModifyCountry and closes this one.
 * The buttons use the listener fields rather than the interface's onClick.
 */
package com.rallerio.globaltalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DialUpHabit extends Activity implements View.OnClickListener{
	Client client;
	
	TextView dialUpHabitInfo;
	TextView longDistanceCallRule;
	TextView localCallRule;
	
    private Button cancel = null;
    private Button modify = null;    
    
    @Override    
	protected void onCreate(Bundle savedInstanceState) { 
    	Window window = getWindow();
    	// The feature must be requested before setContentView.
    	window.requestFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);    	
        setContentView(R.layout.dial_up_habit);
        setTitle(R.string.dial_up_habit);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_setting_calls);
        client = new Client(getApplicationContext());
        
        
        
        
        cancel = (Button)findViewById(R.id.cancel);
        // The listener fields are initialized at construction, so they are non-null by the time
        // onCreate wires them.
        cancel.setOnClickListener(cancelchoose);
        
        modify = (Button)findViewById(R.id.modify);
        modify.setOnClickListener(modifychoose);
        
        
       
        
        dialUpHabitInfo =(TextView)findViewById(R.id.dial_up_habit_info);
        longDistanceCallRule= (TextView)findViewById(R.id.long_distance_call_rule);
        localCallRule= (TextView)findViewById(R.id.local_call_rule);
        
        
        // display html text
        String dial_up_info = this.getResources().getString(R.string.dial_up_habit_info);
        // The country name is looked up in the client's map by the stored habit code.
        dial_up_info = dial_up_info.replace("%country%", client.countryName.get(client.dial_up_habit));
        dialUpHabitInfo.setText(Html.fromHtml(dial_up_info));
        
        // An exact, case-sensitive match on the code; any other value takes the generic branch.
        if(client.dial_up_habit.equals("US")){
        	   // The rule and its example are separated by two HTML breaks, which Html.fromHtml
        	   // renders.
        	   String longDistanceCallRuleInfo = this.getResources().getString(R.string.long_distance_call_rule)+"<br><br>"
        	   		+this.getResources().getString(R.string.long_distance_call_eg_us);
        	   this.longDistanceCallRule.setText(Html.fromHtml(longDistanceCallRuleInfo));
        	   
        	   String localCallRuleInfo = this.getResources().getString(R.string.local_call_rule)+"<br><br>"
           		   +this.getResources().getString(R.string.local_call_eg_us);
        	   this.localCallRule.setText(Html.fromHtml(localCallRuleInfo));
        	   
        }else{
        	   String longDistanceCallRuleInfo = this.getResources().getString(R.string.long_distance_call_rule)+"<br><br>"
     	   		+this.getResources().getString(R.string.long_distance_call_eg_other);
     	   	this.longDistanceCallRule.setText(Html.fromHtml(longDistanceCallRuleInfo));
     	   
     	   	// Outside the US the local rule is shown with no example.
     	   	String localCallRuleInfo =this.getResources().getString(R.string.local_call_rule);
     	   	this.localCallRule.setText(Html.fromHtml(localCallRuleInfo));
        };
        

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams   params   =   getWindow().getAttributes();   
		// Width is 99% of the display width, as in the other setting screens.
		params.width   = (int)(display.getWidth()*0.99);
		getWindow().setAttributes(params);
	}
    

	/**
	 * Left empty; neither button is registered with this listener.
	 */
	@Override
	public void onClick(View v) {
				
	}	
    private View.OnClickListener cancelchoose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialUpHabit.this.finish();
		}
    };
    
    private View.OnClickListener modifychoose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			   Intent i = new Intent(getApplication(),ModifyCountry.class);
			   startActivity(i);
			   // This screen closes so that going back from ModifyCountry skips it.
			   DialUpHabit.this.finish();
		}
    };
};
