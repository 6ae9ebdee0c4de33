/*
 * Shows a screen with three switches that mirror DebugInfo's stored flags. On creation each switch
 * is checked when its getter returns true, and then one shared listener writes every toggle back
 * through the matching setter. The title bar's back button closes the screen, and a label shows
 * the current language id from AppStrings.
 */
package ch.sbb.oevnavi.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

import com.splunk.mint.Mint;

public class DebugSettingsActivity extends ATITrackerActivity 
	implements TitleBarDelegate
{
	private TitleBarController titleBarController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_settings);

		// Starts a Mint session for this application before the views are wired up.
		Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
		
		 // Update the switch
	     final CompoundButton swi1 = (CompoundButton) findViewById(R.id.switch1);
	     // The ids do not follow the getter order: switch1 is server location, switch2 is LCID
	     // display, and switch3 is all stations active.
	     final CompoundButton swi2 = (CompoundButton) findViewById(R.id.switch2);
	     final CompoundButton swi3 = (CompoundButton) findViewById(R.id.switch3);

	     // The initial states are set before any listener is attached, so checking them here
	     // writes nothing back to preferences.
	     if (DebugInfo.getDisplayLCIDs(this))
	     	swi2.setChecked(true);

	     if (DebugInfo.getUseServerLocation(this))
		     swi1.setChecked(true);

	     if (DebugInfo.getAllStationsActive(this))
	     	swi3.setChecked(true);
	     
		final DebugSettingsActivity activity = this;

		CompoundButton.OnCheckedChangeListener myListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Dispatches on the view id because the same listener instance serves all three
				// switches; any other id is ignored.
				switch (buttonView.getId()) {
				case R.id.switch1:
					if (isChecked)
						DebugInfo.setUseServerLocation(activity,true);
					else
						DebugInfo.setUseServerLocation(activity,false);

					break;

				case R.id.switch2:
					if (isChecked)
						DebugInfo.setDisplayLCIDs(activity,true);
					else
						DebugInfo.setDisplayLCIDs(activity,false);
					break;

				case R.id.switch3:
					if (isChecked)
						DebugInfo.setAllStationsActive(activity,true);
					else
						DebugInfo.setAllStationsActive(activity,false);
					break;

				default:
					break;
				}
				    
			}
		};

	     ((Switch)findViewById(R.id.switch1)).setOnCheckedChangeListener(myListener);
	     ((Switch)findViewById(R.id.switch2)).setOnCheckedChangeListener(myListener);
	     ((Switch)findViewById(R.id.switch3)).setOnCheckedChangeListener(myListener);
		 
		View title = findViewById(R.id.titleBarCtrl);
		// Registers this activity as the delegate, so back clicks in the title bar arrive in
		// onTitleBarBackClicked.
		titleBarController = new TitleBarController(title,this);
		titleBarController.setDelegate(this);
		 
		titleBarController.setTitle("Debug settings");
		
		TextView textLC = (TextView)findViewById(R.id.textLCID);
		String old = AppStrings.getLCIDString(this,"LCID");
		textLC.setText("Aktuelle SpracheID: "+old);
		
		
	}

	@Override
	public void onTitleBarBackClicked() 
	{
		finish();
	}
	
	
	public static void show(Context context)
	{
		// No extras are passed, because the screen reads all of its state from preferences.
		Intent intent = new Intent(context,DebugSettingsActivity.class);
		context.startActivity(intent);
	}
}
