package com.welvirix.view;

import android.util.Log;

import com.welvirix.objectsIdentifier.Welvirix_ViewIdentifier;
import com.welvirix.utils.Welvirix_Constants;

/**
 * This class is to create the right view manager for the requested view identifier.
 * 
 */
public class Welvirix_ViewManagerFactory 
{	
	/**
     * This method gets the appropriate instance of the view manager according to the view identifier.
     * 
     * @param view
     * @param viewIdentifier
     */
	static Welvirix_ViewManager getManager(Welvirix_View view, int viewIdentifier)
	{
		// If the lookup returns null, the switch below throws NullPointerException.
		Welvirix_ViewIdentifier.ViewIdentifier identifier = Welvirix_ViewIdentifier.ViewIdentifier.getIdentifierFromValue(viewIdentifier);
		
		Welvirix_ViewManager manager;
		
		switch(identifier)
		{
			case GPCLEADERBOARDVIEW:
				// Leaderboard managers get the activity to start intents and show dialogs; the
				// default manager gets none.
				manager =  new Welvirix_LeaderboardViewManager(view);
				
				//Debug information
				if (Welvirix_Constants.isDEBUG()) 
					Log.d(Welvirix_ViewManager.class.toString(), "Leaderbord view activated");
				break;
				
			case GPCVOTINGLEADERBOARDVIEW:
				manager = new Welvirix_VotingLeaderboardViewManager(view);			
				
				//Debug information
				if (Welvirix_Constants.isDEBUG()) 
					Log.d(Welvirix_ViewManager.class.toString(), "Voting leaderboard view activated");
				break;
				
			// Any other identifier falls back here, so a manager is always returned.
			default:
				manager = new Welvirix_DefaultViewManager();
				
				//Debug information
				if (Welvirix_Constants.isDEBUG()) 
					Log.d(Welvirix_ViewManager.class.toString(), "Default view activated");
		}
				
		return manager;
	}
}
