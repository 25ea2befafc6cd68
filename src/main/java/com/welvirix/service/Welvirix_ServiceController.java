package com.welvirix.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetUserRankCall;
import com.welvirix.api.get.Welvirix_GetVoteCall;
import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.Welvirix_PostVoteCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.error.Welvirix_UserInfoNotAvailableException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_ViewIdentifier;
import com.welvirix.storedInfo.Welvirix_SessionManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.Gson;

import lombok.SneakyThrows;

import org.OpenUDID.OpenUDID_manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welvirix's entry point. It includes the functionality used to call the services.
 * It relies on the activity called Welvirix_View which has to be declared in the Android Manifest file the next way:
 * <activity android:name="com.welvirix.view.Welvirix_View"></activity>
 * This activity is the one that manages the content shown on screen
 * The repeated call to the stopService will be controlled. You won't need to care about this
 */
public final class Welvirix_ServiceController
{
	/**
	 * Method to reinitialize the service with a new configuration
	 * @param source      The running source of the service
	 * @param configValue Configuration params required by the service
	 * @return true if the configuration values are valid and the service is running
	 */
	public static boolean restartService(final Welvirix_Constants.RunningSource source, String ... configValue)
	{
		//Clean stackCount
		Welvirix_Constants.cleanStackCall();
		// The stack count is cleared first so that stopService passes its empty-stack check and
		// actually ends the running session before the new configuration is applied.
		Welvirix_ServiceController.stopService();
		return Welvirix_ServiceController.initService(source, configValue);
	}

	/**
	 * Method to initialize the service.
	 * @param source      The running source of the service
	 * @param configValue Configuration params required by the service
	 * @return true if the configuration values are valid and the service is running
	 */
	public static boolean initService(final Welvirix_Constants.RunningSource source,String ... configValue)
	{
		boolean initService = false;
		try
		{
			//Here goes the checking of the embedded params.
			if(Welvirix_Constants.checkConfigValues(configValue))
			{
				//Only initialize when the service is not active yet
				if(Welvirix_Constants.isServiceActive() == false)
				{
					//Initialize basic stuff
					OpenUDID_manager.sync(Welvirix_Constants.getServiceContext());
					Welvirix_ListenerManager.init();
					// The active flag is set right away, before the background task runs
					// Welvirix_Constants.init. A second initService in the meantime skips
					// reinitialization, and public calls already see the service as active.
					Welvirix_Constants.setServiceActive(true);
					Welvirix_Constants.setRunningSource(source);

					//Set the defined params to access the values anywhere
				    new AsyncTask<Void, Void, Void>()
				    {
						@Override
						protected Void doInBackground(Void... params)
						{
							//Init needed params
							Welvirix_Constants.init(source);
							//After activating the Service proceed with the recovery process if needed.
							Welvirix_RecoverySystem.init();
				            //Start Call
							try
							{
								// Only one of the two start events is sent. A failure is just
								// logged in debug mode and does not clear the active flag.
								if (Welvirix_SessionManager.isFirstServiceSession())
								{
									new Welvirix_PostFirstSessionStartCall().runCall();
								}
								else
								{
									new Welvirix_PostSessionStartCall().runCall();
								}
							} catch (final Exception e1)
							{
								if (Welvirix_Constants.isDEBUG())
								{
									Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session start event: " + e1.getMessage());
								}
							}

				            return null;
						}
			    	}.execute();

					if (Welvirix_Constants.isDEBUG())
					{
						Log.d(Welvirix_ServiceController.class.toString(), "Welvirix service initialized");
					}
				}

				// Runs for every valid configuration, even when the service was already active.
				// Repeated init calls therefore stack up and need as many stops, and each still
				// returns true.
				Welvirix_Constants.addStackCall();
				initService = true;
			}
		} catch (Welvirix_ConfigurationErrorException e)
		{
			if(Welvirix_Constants.isDEBUG())
			{
				e.printStackTrace();
			}
		}

		return initService;
	}

	/**
	 * Method to stop the Service and encapsulate all the closing tasks
	 */
	public static void stopService()
	{
		// Does nothing while the call stack is not empty. Each successful initService adds one
		// entry, so only the matching final stop ends the session.
		if(Welvirix_Constants.isCallStackEmpty())
		{
			if (Welvirix_Constants.isServiceActive())
			{
				// The flag is cleared before the listeners stop and the session end event is
				// queued. Calls made from here on take their inactive path.
				Welvirix_Constants.setServiceActive(false);

				//Unregister the listeners
				Welvirix_ListenerManager.stop();


				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
			            //End Call
				        try
						{
				        	new Welvirix_PostSessionEndCall().runCall();
						} catch (Exception e)
						{
							if(Welvirix_Constants.isDEBUG())
							{
								Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session end event: " +e.getMessage());
							}
						}

						return null;
					}
				}.execute();


				Welvirix_Constants.shutDown();
			}
			else
			{
				if(Welvirix_Constants.isDEBUG())
				{
					// Stopping a service that is not active does nothing beyond a debug trace.
					new Welvirix_NotInitializationException("stopService").printStackTrace();
				}
			}
		}
	}

	public static boolean isServiceActive()
	{
		return Welvirix_Constants.isServiceActive();
	}

	/**
	 * Uses the hierarchy call and forces JSON format. When the service is inactive, an empty
	 * JSONObject is returned instead of an exception. An unparsable response becomes
	 * Welvirix_ResponseFormatingErrorException.
	 */
	public static JSONObject getLeaderboardStructureRawDataById(final int leaderboardId) throws Welvirix_ResponseFormatingErrorException
	{
		JSONObject resultData = new JSONObject();
		try
		{
			if (Welvirix_Constants.isServiceActive())
			{
				Welvirix_GetHierarchyLeaderboardByIdCall call = new Welvirix_GetHierarchyLeaderboardByIdCall();
				//We oblige the call to send back a JSON
				String response = call.runCall(leaderboardId, Welvirix_GetCall.Format.JSON);
	
				resultData = new JSONObject(response);
			}
			else
			{
				if(Welvirix_Constants.isDEBUG())
				{
					new Welvirix_NotInitializationException("getLeaderboardStructureRawDataById").printStackTrace();
				}
			}
		} catch (JSONException e)
		{
			throw new Welvirix_ResponseFormatingErrorException("Response formating error: " + e.getMessage(),e.getStackTrace());		}
		
		return resultData;
	}

	/**
	 * Same contract as the id-based variant, but the schema id goes to the nearest-leaderboard
	 * call.
	 */
	public static JSONObject getLeaderboardStructureRawDataBySchemaId(final int leaderboardSchemaId) throws Welvirix_ResponseFormatingErrorException
	{
		JSONObject resultData = new JSONObject();
		try
		{
			if (Welvirix_Constants.isServiceActive())
			{
				Welvirix_GetNearestLeaderboardByIdCall call = new Welvirix_GetNearestLeaderboardByIdCall();
				//We oblige the call to send back a JSON
				String response = call.runCall(leaderboardSchemaId, Welvirix_GetCall.Format.JSON);
	
				resultData = new JSONObject(response);
			}
			else
			{
				if(Welvirix_Constants.isDEBUG())
				{
					new Welvirix_NotInitializationException("getLeaderboardStructureRawDataBySchemaId").printStackTrace();
				}
			}
		} catch (JSONException e)
		{
			throw new Welvirix_ResponseFormatingErrorException("Response formqting error: " + e.getMessage(),e.getStackTrace());		}
		
		return resultData;
	}
	
	/**
	 * Returns an empty JSONObject when the service is inactive. A response that is not valid JSON
	 * is wrapped in Welvirix_ResponseFormatingErrorException.
	 */
	public static JSONObject getLeaderboardById(final int leaderboardId) throws Welvirix_ResponseFormatingErrorException
	{
		JSONObject resultData = new JSONObject();
		try
		{
			if (Welvirix_Constants.isServiceActive())
			{
				Welvirix_GetLeaderboardByIdCall call = new Welvirix_GetLeaderboardByIdCall();
				//We oblige the call to send back a JSON
				String response = call.runCall(leaderboardId, Welvirix_GetCall.Format.JSON);

				resultData = new JSONObject(response);
			}
			else
			{
				if(Welvirix_Constants.isDEBUG())
				{
					new Welvirix_NotInitializationException("getLeaderboardById").printStackTrace();
				}
			}
		} catch (JSONException e)
		{
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(),e.getStackTrace());
		}

		return resultData;
	}
	
	/**
	 * Throws Welvirix_NotInitializationException when the service is inactive. Only a high score
	 * triggers a refresh of the local player from the server.
	 */
	@SneakyThrows
	public static Welvirix_ScoreResponse postScore(final int gameScore, final int schemaId)
	{
		Welvirix_ScoreResponse scoreResponse = new Welvirix_ScoreResponse();
		if (Welvirix_Constants.isServiceActive())
		{
		    Welvirix_PostScoreCall call = new Welvirix_PostScoreCall();
		    scoreResponse = call.runCall(gameScore,schemaId);
		    if(scoreResponse.isHighScore())
		    {
		    	Welvirix_Constants.getLocalPlayer().updateFromServer();
		    }
		}
		else
		{
			Welvirix_NotInitializationException exception = new Welvirix_NotInitializationException("postScore");
			if(Welvirix_Constants.isDEBUG())
			{
				exception.printStackTrace();
			}
		    throw exception;
		}

		return scoreResponse;
	}
	
	public static boolean postUserEvent(final String eventTag, final HashMap<String,Object> optionalContextData)
	throws Welvirix_HostNotReachableException,Welvirix_ResponseFormatingErrorException
	{
		boolean eventSent = false;
		
		// The context data is serialized before the active check, so this happens even when the
		// event is not sent. A null map is sent as the JSON text "null".
		Gson gson = new Gson();
		String optionalData = gson.toJson(optionalContextData);
	
		// When inactive, nothing is sent and false is returned.
		if (Welvirix_Constants.isServiceActive())
		{
		    Welvirix_PostUserEventCall call = new Welvirix_PostUserEventCall(eventTag,optionalData);
		    eventSent = call.runCall();
		}
		else
		{
			if(Welvirix_Constants.isDEBUG())
			{
				new Welvirix_NotInitializationException("postUserEvent").printStackTrace();
			}
		}

		return eventSent;
	}

	/**
	 * Forwards -1 as the leaderboard id, so only the schema id is meaningful to the view.
	 */
	public static void showLeaderboard(final int leaderboardSchemaId)
	{
		Welvirix_ServiceController.showLeaderboard(-1, leaderboardSchemaId);
	}

	public static void showLeaderboard(final int leaderboardId, final int leaderboardSchemaId)
	{
		// Does not check whether the service is active. It needs a current activity, and
		// Welvirix_View has to be declared in the manifest. The extra keys are what the view is
		// opened with.
		Intent myIntent = new Intent(Welvirix_Constants.getCurrentActivity(), Welvirix_View.class);
		myIntent.putExtra("GPC_LBIDPARAM",leaderboardId);
		myIntent.putExtra("GPC_LBSCHEMAPARAM",leaderboardSchemaId);
		myIntent.putExtra("GPC_VIEWMANAGER", Welvirix_ViewIdentifier.ViewIdentifier.GPCLEADERBOARDVIEW.getIdValue());
		Welvirix_Constants.getCurrentActivity().startActivity(myIntent);
	}

	public static void invokeJavaFacade(String jsFacadeName, ArrayList<Object> params)
	{
		Welvirix_UnityJavaFacade.invokeJava(jsFacadeName, params);
	}

	/**
	 * Runs without checking whether the service is active. The cached nickname changes only when
	 * the server reports it as available.
	 */
	public static Welvirix_NicknameResponse updateUserNickname(final String nickname)
	throws Welvirix_HostNotReachableException,Welvirix_ResponseFormatingErrorException
	{
		Welvirix_PostNicknameCall call = new Welvirix_PostNicknameCall();
		Welvirix_NicknameResponse nicknameResponse = call.runCall(nickname);
		
		//If the update nickname is done we should update the cached nickname of the user
		if(nicknameResponse.isNicknameAvailable())
		{
			if(Welvirix_Constants.isDEBUG())
			{
				Log.d(Welvirix_ServiceController.class.toString(), "Update nickname done");
			}
			Welvirix_Constants.getLocalPlayer().setNickname(nickname);
		}
		else
		{
			if(Welvirix_Constants.isDEBUG())
			{
				Log.d(Welvirix_ServiceController.class.toString(), "Update nickname fail");
			}
		}
		
		return nicknameResponse;
	}
	
	/**
	 * Unlike the leaderboard getters, this throws when the service is inactive instead of
	 * returning empty data.
	 */
	public static JSONArray getPlayerRank(final int leaderboardSchemaId, final int globalUserId) 
	throws Welvirix_NotInitializationException,Welvirix_ResponseFormatingErrorException
	{
		JSONArray rankData = new JSONArray();

		if (Welvirix_Constants.isServiceActive())
		{
		    Welvirix_GetUserRankCall call = new Welvirix_GetUserRankCall();

		    rankData = call.runCall(leaderboardSchemaId,globalUserId, Welvirix_GetCall.Format.JSON);

		    if(Welvirix_Constants.isDEBUG())
		    {
		    	Log.d(Welvirix_ServiceController.class.toString(),"Returns: "+rankData);
		    }
		}
		else
		{
		    throw new Welvirix_NotInitializationException("getPlayerRank");
		}

		return rankData;
	}

	public static String getPlayerNickname () throws Welvirix_UserInfoNotAvailableException
	{
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		String nickname;

		if(player == null)
		{
			throw new Welvirix_UserInfoNotAvailableException("User info is not available yet.", null);
		}
		else
		{
			nickname = player.getNickname();
			// A missing nickname and the UNKNOWN_PLAYER placeholder both count as unavailable.
			if (nickname == null || nickname.compareTo(Welvirix_LocalPlayer.UNKNOWN_PLAYER) == 0) //If nickname is not set or is set as Unknown_Player it is not available
			{
				throw new Welvirix_UserInfoNotAvailableException("User nickname is not available yet.", null);
			}
		}

		return player.getNickname();
	}

	public static JSONArray getPlayerGlobalHighscore () throws Welvirix_UserInfoNotAvailableException
	{
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		JSONArray highscore;

		if(player == null)
		{
			throw new Welvirix_UserInfoNotAvailableException("User info is not available yet.", null);
		}
		else
		{
			highscore = player.getHighscore();
			// A player without loaded highscores is reported as unavailable rather than given an
			// empty array.
			if (highscore == null)
			{
				throw new Welvirix_UserInfoNotAvailableException("User highscores are not available yet.", null);
			}
		}

		return highscore;
	}
	
	public static void showVotingLeaderboard(final int leaderboardSchemaId)
	{
		// Forwards -1 as the leaderboard id, as showLeaderboard does.
		Welvirix_ServiceController.showVotingLeaderboard(-1, leaderboardSchemaId);
	}
	
	public static void showVotingLeaderboard(final int leaderboardId, final int leaderboardSchemaId)
	{
		Intent myIntent = new Intent(Welvirix_Constants.getCurrentActivity(), Welvirix_View.class);
		myIntent.putExtra("GPC_LBIDPARAM",leaderboardId);
		myIntent.putExtra("GPC_LBSCHEMAPARAM",leaderboardSchemaId);
		myIntent.putExtra("GPC_VIEWMANAGER", Welvirix_ViewIdentifier.ViewIdentifier.GPCVOTINGLEADERBOARDVIEW.getIdValue());
		Welvirix_Constants.getCurrentActivity().startActivity(myIntent);
	}
	
	/**
	 * Throws Welvirix_NotInitializationException when the service is inactive. Call failures
	 * surface unwrapped through SneakyThrows.
	 */
	@SneakyThrows
	public static Welvirix_VoteResponse postVote(final int rankingId, final String entityId)
	{
		Welvirix_VoteResponse voteResponse = new Welvirix_VoteResponse();
		if (Welvirix_Constants.isServiceActive())
		{
		    Welvirix_PostVoteCall call = new Welvirix_PostVoteCall();
		    voteResponse = call.runCall(rankingId,entityId);
		}
		else
		{
			Welvirix_NotInitializationException exception = new Welvirix_NotInitializationException("postVote");
			if(Welvirix_Constants.isDEBUG())
			{
				exception.printStackTrace();
			}
		    throw exception;
		}

		return voteResponse;
	}
	
	@SneakyThrows
	public static Welvirix_VoteResponse getUserVote(final int rankingId)
	{
		Welvirix_VoteResponse voteResponse = new Welvirix_VoteResponse();
		if (Welvirix_Constants.isServiceActive())
		{
			Welvirix_GetVoteCall call = new Welvirix_GetVoteCall();
		    voteResponse = call.runCall(rankingId);
		}
		else
		{
			// The exception is tagged "getVote", not with this method's name.
			Welvirix_NotInitializationException exception = new Welvirix_NotInitializationException("getVote");
			if(Welvirix_Constants.isDEBUG())
			{
				exception.printStackTrace();
			}
		    throw exception;
		}

		return voteResponse;
	}
}
