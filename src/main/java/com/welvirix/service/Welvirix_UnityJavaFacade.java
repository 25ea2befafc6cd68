/*
 * Routes calls that Unity makes by method name to the Welvirix service layer and reports each
 * outcome back to the Unity object "GPCNativeUnityManager" through its "HandleMessage" method.
 * invokeJava turns the incoming name into an int id through a static lookup table, then switches
 * on that id. Status, nickname, highscore, stop and plugin-version calls run at once on the
 * calling thread, service start is posted to the main looper, and the network-style calls run in
 * AsyncTask background work. Every reply is a string shaped like a JSON array whose first element
 * is a tag such as "getRank:". Shared state lives in static Welvirix_Constants members: context,
 * current activity and a call-stack counter.
 */
package com.welvirix.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.error.Welvirix_UserInfoNotAvailableException;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * This class is a Facade between the Welvirix Native API and Unity C# SDK, in order to allow
 * Unity calling Native SDK methods and retrieving responses.
 *
 * Responses are sent back to Unity as JSON messages :
 *
 *         UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "message to send as string");
 *
 */

public final class Welvirix_UnityJavaFacade {
    /**
     * Constants methods identifiers.
     */
    /* Here is maintained and centralized all of our methods identifiers and names for Unity */
    private static final int gpcMethod_ShowLeaderboardId = 0; private static final String gpcMethod_ShowLeaderboardName = "showLeaderboard";
    /**
     * Each id is a switch case label in invokeJava, so ids must stay distinct compile-time
     * constants. The paired name is both the key Unity sends and the tag that opens the reply.
     */
    private static final int gpcMethod_PostScoreId = 1; private static final String gpcMethod_PostScoreName = "postScore";
    private static final int gpcMethod_GetLeaderboardByIdId = 2; private static final String gpcMethod_GetLeaderboardByIdName = "getLeaderboardById";
    /**
     * The id and name constants are worded differently here. The map entry below is what ties them
     * together, so both must be kept in step.
     */
    private static final int gpcMethod_GetStructureLeaderboardByIdId = 3; private static final String gpcMethod_GetStructureLeaderboardsByIdName = "getStructureLeaderboardsById";
    private static final int gpcMethod_PostUserEventId = 4; private static final String gpcMethod_PostUserEventName = "postUserEvent";
    private static final int gpcMethod_InitServiceId = 5; private static final String gpcMethod_InitServiceName = "initService";
    private static final int gpcMethod_StopServiceId = 6; private static final String gpcMethod_StopServiceName = "stopService";
    private static final int gpcMethod_PauseServiceId = 7; private static final String gpcMethod_PauseServiceName = "pauseService";
    private static final int gpcMethod_UpdateNicknameId = 8; private static final String gpcMethod_UpdateNicknameName = "updateNickname";
    private static final int gpcMethod_GetNicknameId = 9; private static final String gpcMethod_GetNicknameName = "getNickname";
    private static final int gpcMethod_GetHighscoreId = 10; private static final String gpcMethod_GetHighscoreName = "getHighscore";
    private static final int gpcMethod_GetRankId = 11; private static final String gpcMethod_GetRankName = "getRank";
    /**
     * This call sends no reply. It only stores the version string passed as the first parameter.
     */
    private static final int gpcMethod_SetUnityPluginVersionId = 12; private static final String gpcMethod_SetUnityPluginVersionName = "setUnityPluginVersion";
    /**
     * The reply for this call is tagged with the onWelvirixServiceStatusGet event name, not with
     * this method name.
     */
    private static final int gpcMethod_IsWelvirixServiceActiveId = 13; private static final String gpcMethod_IsWelvirixServiceActiveName = "isWelvirixServiceActive";
    private static final int gpcMethod_ShowVotingLeaderboardId = 14; private static final String gpcMethod_ShowVotingLeaderboardName = "showVotingLeaderboard";
    private static final int gpcMethod_PostVoteId = 15; private static final String gpcMethod_PostVoteName = "postVote";
    private static final int gpcMethod_GetUserVoteId = 16; private static final String gpcMethod_GetUserVoteName = "getUserVote";



    /**
     * Event tags label replies that are not tied one-to-one to a method name. Both the leaderboard
     * and the voting leaderboard calls send onDashboardPresented.
     */
    private static final String gpcEvent_OnDashboardPresentedName = "onDashboardPresented";

    /**
     * Sent only from sendCloseDashboardEvent, with the same three-element layout as a successful
     * onDashboardPresented.
     */
    private static final String gpcEvent_OnDashboardClosedName = "onDashboardClosed";
    /**
     * Sent by both the stop call and the stopping branch of the pause call, and only when the
     * service reports inactive afterwards.
     */
    private static final String gpcEvent_OnWelvirixServiceStoppedName = "onServiceStopped";
    /**
     * Sent from the main-thread runnables of the init call and of the starting branch of the pause
     * call.
     */
    private static final String gpcEvent_OnWelvirixServiceInitializedName = "onServiceInitialized";
    /**
     * Reply tag for the status query; the message carries just this tag and one boolean.
     */
    private static final String gpcEvent_OnWelvirixServiceStatusGetName = "onWelvirixServiceStatusGet";

    /**
     *
     * Here is the list of methods that can be called by Unity. Methods are treated @ 3 different ways :
     *      - DoSomething is called directly
     *      - DoSomething is launched by the UI Thread but val == void
     *      - DoSomething is called asynchronously
     *
     * */


    // In order to pass through a string as the identifier, we save the list identifiers with their corresponding id in an associative array, built as
    // a static result.
    private static final HashMap<String, Integer> methodIdentifiers = new HashMap<String, Integer>() {
        // An anonymous HashMap subclass is Serializable, so it declares its own serialVersionUID.
        private static final long serialVersionUID = 1L;

        {
            // This instance initializer runs once, when the static field is set up at class load.
            // A repeated name would overwrite the earlier id, so names must stay unique.
            put(gpcMethod_ShowLeaderboardName, gpcMethod_ShowLeaderboardId);
            put(gpcMethod_PostScoreName, gpcMethod_PostScoreId);
            put(gpcMethod_GetLeaderboardByIdName, gpcMethod_GetLeaderboardByIdId);
            put(gpcMethod_GetStructureLeaderboardsByIdName, gpcMethod_GetStructureLeaderboardByIdId);
            put(gpcMethod_PostUserEventName, gpcMethod_PostUserEventId);
            put(gpcMethod_InitServiceName, gpcMethod_InitServiceId);
            put(gpcMethod_StopServiceName, gpcMethod_StopServiceId);
            put(gpcMethod_PauseServiceName, gpcMethod_PauseServiceId);
            put(gpcMethod_UpdateNicknameName, gpcMethod_UpdateNicknameId);
            put(gpcMethod_GetNicknameName, gpcMethod_GetNicknameId);
            put(gpcMethod_GetHighscoreName, gpcMethod_GetHighscoreId);
            put(gpcMethod_GetRankName, gpcMethod_GetRankId);
            put(gpcMethod_SetUnityPluginVersionName, gpcMethod_SetUnityPluginVersionId);
            put(gpcMethod_IsWelvirixServiceActiveName, gpcMethod_IsWelvirixServiceActiveId);
            put(gpcMethod_ShowVotingLeaderboardName, gpcMethod_ShowVotingLeaderboardId);
            put(gpcMethod_PostVoteName, gpcMethod_PostVoteId);
            put(gpcMethod_GetUserVoteName, gpcMethod_GetUserVoteId);
        }
    };

    /**
     * Method invokeJava
     *
     * @param methodName method to invoke
     * @param parametersParam parameters as array of dynamic object
     */
    public static void invokeJava(String methodName, final ArrayList<Object> parametersParam) {
        // The debug log resolves the id a second time. getMethodIdentifier only reads the map, so
        // calling it twice changes nothing.
        if (Welvirix_Constants.isDEBUG()) {
            Log.d(Welvirix_UnityJavaFacade.class.toString(), "invokeJava receive " + methodName
                    + " with id " + getMethodIdentifier(methodName));
        }

        /* Verify that we can handle the method identifier. If not, silently ignore */
        /* Else, call the method themselves */
        switch (getMethodIdentifier(methodName)) {
            /**
             *  FIRST STAGE Calls : We are directly calling our SDK and remain synchronous
             *  (service init is posted to the UI Thread).
             */
            case gpcMethod_GetNicknameId:
                // Every branch answers with four elements: tag, success flag, quoted nickname,
                // quoted error text. For example, nickname Ana gives
                // ["getNickname:",true,"Ana",""].
                if (Welvirix_ServiceController.isServiceActive()) {
                    String returnedNickname;

                    try {
                        returnedNickname = Welvirix_ServiceController.getPlayerNickname();

                        // A nickname equal to the UNKNOWN_PLAYER sentinel means the player is not
                        // known yet. It is reported as a failure with an empty nickname rather
                        // than sent on to Unity.
                        if (returnedNickname.compareTo(Welvirix_LocalPlayer.UNKNOWN_PLAYER) != 0) {
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                                    + gpcMethod_GetNicknameName + ":\",true,\"" + returnedNickname + "\",\"\"]");
                        } else {
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                                    + gpcMethod_GetNicknameName + ":\",false,\"\",\"User nickname is not available yet.\"]");
                        }
                    }
                    catch (Welvirix_UserInfoNotAvailableException e) {
                        // The exception path sends the same text as the sentinel case, so Unity
                        // sees one result for both.
                        UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                                + gpcMethod_GetNicknameName + ":\",false,\"\",\"User nickname is not available yet.\"]");
                    }

                } else {
                    // The service is checked before any lookup, so an inactive service never
                    // reaches getPlayerNickname.
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                            + gpcMethod_GetNicknameName + ":\",false,\"\",\"Welvirix service is not active.\"]");
                }

                break;

            case gpcMethod_GetHighscoreId:
                // Starts as an empty array so that the failure replies still carry valid array
                // text, [], in the third slot.
                JSONArray returnedHighscores = new JSONArray();

                if (Welvirix_ServiceController.isServiceActive()) {
                    try {
                        // If this call throws, returnedHighscores keeps its empty value for the
                        // failure message below.
                        returnedHighscores = Welvirix_ServiceController.getPlayerGlobalHighscore();
                    } catch (Welvirix_UserInfoNotAvailableException e) {
                        // The break inside the catch leaves the whole switch, so the success
                        // message after the try is skipped.
                        UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                                + gpcMethod_GetHighscoreName + ":\",false," + returnedHighscores
                                + ",\"User highscores not available yet.\"]");
                        break;
                    }

                    // A JSONArray concatenates as its JSON text, unquoted. Two entries would give
                    // ["getHighscore:",true,[...,...],""].
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                            + gpcMethod_GetHighscoreName + ":\",true," + returnedHighscores + ",\"\"]");

                } else {
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                            + gpcMethod_GetHighscoreName + ":\",false," + returnedHighscores
                            + ",\"Welvirix service is not active\"]");
                }

                break;

            case gpcMethod_IsWelvirixServiceActiveId:
                // res is declared in this case, but Java scopes it to the whole switch block. The
                // stop and pause cases reuse it and assign it before each read.
                Boolean res = Welvirix_ServiceController.isServiceActive();
                // Only two elements here: the status tag and true or false. There is no error
                // text.
                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                        + "\"" + gpcEvent_OnWelvirixServiceStatusGetName + ":\","
                        + ((res) ? "true" : "false") + "]");
                break;

            case gpcMethod_StopServiceId:
                if (Welvirix_Constants.isDEBUG()) {
                    Log.d(Welvirix_UnityJavaFacade.class.toString(), "Enter in stop service with stack "
                            + Welvirix_Constants.getCALLSTACKCOUNTER());
                }

                // Resets the call-stack counter before stopping. The leaderboard and voting
                // leaderboard calls raise that counter through addStackCall.
                Welvirix_Constants.eraseStackCall();

                Welvirix_ServiceController.stopService();

                // The stopped event goes out only if the service reports inactive after
                // stopService. Otherwise Unity gets no reply at all.
                res = Welvirix_ServiceController.isServiceActive();

                if (res == false) {
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                            + gpcEvent_OnWelvirixServiceStoppedName + ":\",true]");
                }

                break;

            case gpcMethod_PauseServiceId:
                // Pause works as a toggle. An inactive service gets the same start sequence as
                // initService, and an active one gets the same stop sequence as stopService.
                res = Welvirix_ServiceController.isServiceActive();

                if (res == false) {
                    // Posting to the main looper runs the start on the UI thread later, so
                    // invokeJava returns before the service has started.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The context and activity are taken again from
                            // UnityPlayer.currentActivity every time, ahead of initService.
                            Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
                            Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);

                            Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);

                            // Unlike the init call, this branch does not look at the earlier
                            // state. It reports only when initService has left the service active.
                            if (Welvirix_ServiceController.isServiceActive()) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                                        + "\"" + gpcEvent_OnWelvirixServiceInitializedName + ":\",true]");
                            }
                        }
                    };
                    // post queues the runnable and returns at once. Any reply reaches Unity only
                    // after the main thread runs it.
                    mainHandler.post(myRunnable);
                } else {
                    Welvirix_Constants.eraseStackCall();

                    Welvirix_ServiceController.stopService();

                    res = Welvirix_ServiceController.isServiceActive();

                    if (res == false) {
                        UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""
                                + gpcEvent_OnWelvirixServiceStoppedName + ":\",true]");
                    }
                }

                break;

            case gpcMethod_InitServiceId:
                // Run on the UI Thread
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The runnable does the whole start on the UI thread. Its reply, if any, is sent
                // from that thread.
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The state is captured before initService. That way a service that was
                        // already active still produces the initialized event, whatever
                        // initService then does.
                        boolean wasActive = Welvirix_ServiceController.isServiceActive();

                        Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
                        Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);

                        Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);

                        // Reports when either check was true. Example: inactive before and active
                        // after gives true; inactive both times gives false, and no message is
                        // sent.
                        wasActive = (wasActive || Welvirix_ServiceController.isServiceActive());

                        if (wasActive) {
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                                    + "\"" + gpcEvent_OnWelvirixServiceInitializedName + ":\",true]");
                        }
                    }
                };
                // The break follows the post right away, so the service starts after invokeJava
                // has returned.
                mainHandler.post(myRunnable);
                break;
            case gpcMethod_SetUnityPluginVersionId:
                // The first parameter must be a String. Any other type throws ClassCastException
                // back to the caller of invokeJava, since nothing here catches it.
                Welvirix_Constants.setNonNativeClientVersion((String) parametersParam.get(0));
                break;






            /**
             *  SECOND STAGE Calls : Calls that run asynchronously and report their result
             *  back to Unity through a message.
             *
             */
            case gpcMethod_UpdateNicknameId:
                // The activity check runs on the calling thread, before the task starts. The
                // nickname update itself runs in the background.
                if (Welvirix_ServiceController.isServiceActive()) {
                    // doInBackground runs off the calling thread, and UnitySendMessage is called
                    // straight from that worker thread.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            String param0 = (String) parametersParam.get(0);
                            // A default response is made first, so the catch branch can still
                            // format its fields if updateUserNickname throws before assigning one.
                            Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();

                            try {
                                response = Welvirix_ServiceController.updateUserNickname(param0);

                                // The layout is tag, success, suggestion or "none", availability,
                                // requested name, error. Say "Bob" is taken and "Bob12" is
                                // suggested: ["updateNickname:",true,"Bob12",false,"Bob",""]. If
                                // "Bob" is free, the third slot is "none" and the fourth is true.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                                        + "\"" + gpcMethod_UpdateNicknameName + ":\",true"
                                        + ",\"" + ((response.isNicknameAvailable())?"none":response.suggestedNickname) + "\","
                                        + ((response.isNicknameAvailable()) ? "true" : "false") + ","
                                        + "\"" + param0 + "\",\"\"]");
                            }
                            catch(Exception e) {
                                // response holds whatever was assigned before the throw. If
                                // updateUserNickname itself threw, that is the default instance
                                // built above, and e.getMessage() fills the last slot.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                                        + "\"" + gpcMethod_UpdateNicknameName + ":\",false"
                                        + ",\"" + ((response.isNicknameAvailable())?"none":response.suggestedNickname) + "\","
                                        + ((response.isNicknameAvailable()) ? "true" : "false") + ","
                                        + "\"" + param0 + "\",\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                } else {
                    // The inactive reply is built from a fresh default response, so its suggestion
                    // and availability slots show that object's defaults.
                    Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();

                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                            + "\"" + gpcMethod_UpdateNicknameName + ":\",false"
                            + ",\"" + ((response.isNicknameAvailable())?"none":response.suggestedNickname) + "\","
                            + ((response.isNicknameAvailable()) ? "true" : "false") + ","
                            + "\"" + (String) parametersParam.get(0) + "\",\"Welvirix service is not active\"]");
                }

                break;

            case gpcMethod_PostUserEventId:
                // When the service is inactive this case sends no reply.
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // A new Gson instance per event, used only to parse the metrics string
                            // from the second parameter.
                            Gson gson = new Gson();

                            // Retrieve string events name
                            String eventName = (String) parametersParam.get(0);

                            // Retrieve event metrics as serialized formatted string
                            String stringMetrics = (String) parametersParam.get(1);

                            // Map these metrics as HashMap. The value types are whatever the parser
                            // produced. A null metrics string is passed on as a null map.
                            HashMap<String, Object> metrics = gson.fromJson(stringMetrics, HashMap.class);

                            // Send the message itself
                            try {
                                // The value that postUserEvent returns is concatenated as the
                                // second element, and its string form goes straight into the
                                // message. For example, true gives ["postUserEvent:",true,""]. The
                                // failure reply uses the same three slots.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                                        + "\"" + gpcMethod_PostUserEventName + ":\","
                                        + Welvirix_ServiceController.postUserEvent(eventName, metrics)
                                        + ",\"\"]");
                            }
                            catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "["
                                        + "\"" + gpcMethod_PostUserEventName + ":\","
                                        + "false,\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                }

                break;

            // Main Core Methods
            case gpcMethod_ShowLeaderboardId:
                // When the service is inactive nothing is queued and Unity gets no reply.
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Both parameters must arrive boxed as Integer for these casts to
                            // unbox. The casts sit before the try, so a bad type is not caught by
                            // the catch below.
                            int param0 = (int) parametersParam.get(0);
                            int param1 = (int) parametersParam.get(1);

                            // addStackCall runs before showLeaderboard. The counter it raises is
                            // cleared by eraseStackCall in the stop and pause cases.
                            try {

                                // Increment the call stack
                                Welvirix_Constants.addStackCall();

                                // Call Welvirix BLL ShowLeaderboard service
                                Welvirix_ServiceController.showLeaderboard(param0, param1);

                                // onDashboardPresented is sent once showLeaderboard returns. The
                                // close event is sent on its own through sendCloseDashboardEvent.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcEvent_OnDashboardPresentedName + ":\",true,\"done\"]");
                            }
                            catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcEvent_OnDashboardPresentedName + ":\",false,\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                }

                break;

            case gpcMethod_GetUserVoteId:
                // When the service is inactive, the reply has only three elements: tag, false and
                // the error text. Unity must accept that shorter form too.
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The leaderboard argument passed to getUserVote is the first
                            // parameter, unboxed from an Integer.
                            int param0 = (int) parametersParam.get(0);

                            try {
                                // Call Welvirix BLL get user vote
                                Welvirix_VoteResponse res = Welvirix_ServiceController.getUserVote(param0);

                                // Success sends nine elements: tag, true, quoted choice,
                                // first-cast flag, schema, user id, client id, leaderboard info
                                // and "done". The failure reply keeps that count by using false,
                                // -1 placeholders and an empty JSONObject, with the error text
                                // last.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetUserVoteName + ":\",true,\"" + res.getChoice() + "\","
                                                + ((res.isFirstCast()) ? "true" : "false") + ","
                                                + res.getLeaderboardSchema() + "," + res.getUserId() + ","
                                                + res.getClientId()
                                                + "," + res.getLeaderboardInfo() + "," + "\"done\"]");
                            } catch (Exception e) {
                                // Any error occurred.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetUserVoteName + ":\",false,\"\",false,-1,-1,-1,"
                                                + new JSONObject() + ",\"" + e.getMessage() + "\"]");
                            }

                            // AsyncTask<Void,Void,Void> needs a return value, and all results have
                            // already been sent as messages.
                            return null;
                        }
                    }.execute();
                } else {
                    // Service is not available
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                            "[\"" + gpcMethod_GetUserVoteName + ":\",false,\""
                                    + "Welvirix service is not active"
                                    + "\"]");
                }
                break;

            // Replies here have no success flag. A leaderboard id of -1 is what marks a failure.
            case gpcMethod_PostScoreId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Retrieve the leaderboard index
                            int leaderboardIndex = (int) parametersParam.get(0);

                            // Retrieve the score
                            int score = (int) parametersParam.get(1);

                            // Send the message itself
                            try {
                                // postScore takes the score first and the leaderboard index
                                // second, which is the reverse of the order Unity passes them in.
                                Welvirix_ScoreResponse res = Welvirix_ServiceController.
                                                    postScore(score, leaderboardIndex);

                                // The layout is tag, leaderboard id, high-score flag, posted
                                // score, "done". For example, score 500 on leaderboard 3 as a new
                                // best gives ["postScore:",3,true,500,"done"].
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_PostScoreName + ":\","
                                                + res.getLeaderboardId() + ","
                                                + ((res.isHighScore()) ? "true" : "false") + ","
                                                + score + ",\"done\"]");
                            }
                            catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_PostScoreName + ":\",-1,false," + score + ",\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                } else {
                    // The inactive reply sends -1 in the score slot, not the score that was passed
                    // in.
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                            "[\"" + gpcMethod_PostScoreName + ":\",-1,false,-1,\"Welvirix service is not active\"]");
                }
                break;

            case gpcMethod_GetLeaderboardByIdId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The empty object is only a starting value. It is replaced on success
                            // and not sent on failure.
                            JSONObject leaderboardInfo = new JSONObject();

                            int Id = (int) parametersParam.get(0);

                            try {
                                // The id is the first parameter, unboxed from an Integer. The
                                // result is sent as raw JSON object text in the third slot.
                                leaderboardInfo = Welvirix_ServiceController.getLeaderboardById(Id);

                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetLeaderboardByIdName + ":\",true,"
                                                + leaderboardInfo + ",\"\"]");
                            }
                            catch (Exception e) {
                                // On failure the third slot is an empty quoted string, not an
                                // object, so Unity must check the flag before reading it.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetLeaderboardByIdName + ":\",false,\"\",\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                }

                break;

            case gpcMethod_GetStructureLeaderboardByIdId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            JSONObject leaderboardStructureInfo = new JSONObject();

                            int Id = (int) parametersParam.get(0);
                            int schemaId = (int) parametersParam.get(1);

                            try {
                                // An id of -1 switches the lookup to the schema id. (-1, 7)
                                // queries schema 7, while (12, 7) queries id 12 and ignores the 7.
                                leaderboardStructureInfo = (Id != -1) ?
                                        Welvirix_ServiceController.getLeaderboardStructureRawDataById(Id) :
                                        Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(schemaId);

                                // On success the structure data goes in as raw JSON text, in the
                                // same layout as getLeaderboardById.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetStructureLeaderboardsByIdName + ":\",true,"
                                                + leaderboardStructureInfo + ",\"\"]");
                            }
                            catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetStructureLeaderboardsByIdName + ":\",false,\"\",\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                }

                break;

            case gpcMethod_GetRankId:
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Starts empty, so a failed call still sends [] in the rank slot.
                            JSONArray rankList = new JSONArray();

                            int schemaId = (int) parametersParam.get(0);
                            int rankIndex = (int) parametersParam.get(1);

                            try {

                                // The first parameter is the schema id and the second is the rank
                                // index, passed in that order.
                                rankList = Welvirix_ServiceController.getPlayerRank(schemaId, rankIndex);

                                // For example, schema 4 with two rank entries gives
                                // ["getRank:",true,4,[...,...],""]. The schema id is echoed so
                                // Unity can match the reply to its request.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetRankName + ":\","
                                                + "true" + "," + schemaId + "," + rankList + ",\"\"]");
                            }
                            catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_GetRankName + ":\","
                                                + "false" + "," + schemaId + "," + rankList + ",\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                } else {
                    // The inactive reply echoes both raw parameters after the false flag, so the
                    // rank index appears where a rank list would otherwise be.
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                            "[\"" + gpcMethod_GetRankName + ":\","
                                    + "false" + "," + (Integer) parametersParam.get(0) + "," + (Integer) parametersParam.get(1)
                                    + ",\"Welvirix service is not active\"]");
                }

                break;

            case gpcMethod_ShowVotingLeaderboardId:
                // This mirrors the leaderboard case: no reply when inactive, the same stack-call
                // increment, and the same onDashboardPresented tag.
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Both values must be boxed Integers. They go to showVotingLeaderboard
                            // in the order received.
                            int param0 = (int) parametersParam.get(0);
                            int param1 = (int) parametersParam.get(1);

                            try {

                                // Increment the call stack
                                Welvirix_Constants.addStackCall();

                                // Call Welvirix BLL ShowVotingLeaderboard service
                                Welvirix_ServiceController.showVotingLeaderboard(param0, param1);

                                // The tag is the same one the plain leaderboard call sends, so the
                                // message itself does not say which dashboard opened.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcEvent_OnDashboardPresentedName + ":\",true,\"done\"]");
                            }
                            catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcEvent_OnDashboardPresentedName + ":\",false,\"" + e.getMessage() + "\"]");
                            }

                            return null;
                        }
                    }.execute();
                }

                break;

            case gpcMethod_PostVoteId:
                // When inactive, the reply has three elements, the same shorter form the
                // getUserVote call uses.
                if (Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Retrieve the vote choice
                            String voteName = (String) parametersParam.get(0);

                            // Retrieve the schema id
                            int schemaId = (int) parametersParam.get(1);

                            // Send the message itself
                            try {
                                // Call Welvirix BLL post vote
                                Welvirix_VoteResponse res = Welvirix_ServiceController.postVote(schemaId, voteName);

                                // postVote takes the schema id first and the vote name second, the
                                // reverse of Unity's order. Its reply uses the same nine-element
                                // layout as getUserVote, with the same placeholder failure form.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_PostVoteName + ":\",true,\"" + res.getChoice() + "\","
                                        + ((res.isFirstCast()) ? "true" : "false") + ","
                                        + res.getLeaderboardSchema() + "," + res.getUserId() + "," + res.getClientId()
                                                + "," + res.getLeaderboardInfo() + "," + "\"done\"]");
                            }
                            catch (Exception e) {
                                // Any error occurred.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                                        "[\"" + gpcMethod_PostVoteName + ":\",false,\"\",false,-1,-1,-1," + new JSONObject() + ",\"" + e.getMessage() + "\"]");
                            }

                            // Returns null because the result has already gone to Unity as a
                            // message.
                            return null;
                        }
                    }.execute();
                } else {
                    // Service is not available
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",
                            "[\"" + gpcMethod_PostVoteName + ":\",false,\""
                                    + "Welvirix service is not active"
                                    + "\"]");
                }
                // No default case, so an id of -1 from an unknown name falls through every label
                // and is ignored without a reply.
                break;
        }
    }

    /**
     *
     * @param methodName method name as string
     * @return the int representation of our method.
     */
    private static int getMethodIdentifier(String methodName) {
        // -1 lies outside the ids 0 to 16, so an unknown name matches no case label in invokeJava.
        int returnedVal = -1;

        // Checking containsKey before get avoids unboxing a null Integer. A null methodName is
        // simply not found in a HashMap and also yields -1.
        if (methodIdentifiers.containsKey(methodName)) {
            returnedVal = methodIdentifiers.get(methodName);
        }

        return returnedVal;
    }

    /**
     *
     * Tells Unity to resume.
     *
     */
    public static void resumeUnity() {
        // The resume message carries a numeric 0 as its second element, not the true flag the
        // events use.
        UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"resume:\", 0]");
    }

    /**
     *
     * Notifies Unity that the dashboard has been closed.
     *
     */
    public static void sendCloseDashboardEvent(){
        // Sent only from here, with the same three-element layout as a successful
        // onDashboardPresented.
        UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardClosedName + ":\",true,\"done\"]");
    }

}
