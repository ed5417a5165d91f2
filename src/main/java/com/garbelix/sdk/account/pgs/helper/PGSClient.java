/*
 * Wraps the Play Games sign-in and players clients so callers get plain callbacks instead of
 * Tasks. Each of isAuthenticated, signIn, requestServerSideAccess and getPlayer starts a Play
 * Games task and hands its listener a GPCException (noneException on success, otherwise one of the
 * string codes below), the underlying cause, and a result value. Failures are sorted the same way
 * in all four: the task failed with an exception, failed without one, handling the result threw,
 * or the call threw before a task was returned. requestServerSideAccess reads serverClientId and
 * forceRefreshToken, so setForceRefreshToken must come before it to take effect.
 */
package com.garbelix.sdk.account.pgs.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garbelix.sdk.account.pgs.helper.bean.PGSPlayer;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

public class PGSClient {

    public static final String TAG = "PGSClient";

    /**
     * isAuthenticated codes: 9000 task failed with an exception, 9001 the call itself threw, 9002
     * task failed with no exception, 9003 handling the result threw.
     */
    public static final String IS_AUTHENTICATED_EXCEPTION_FAIL = "9000";
    public static final String IS_AUTHENTICATED_THROWABLE_FAIL = "9001";
    public static final String IS_AUTHENTICATED_UNKNOWN_FAIL = "9002";
    public static final String IS_AUTHENTICATED_HANDLE_RESULE_THROWABLE_FAIL = "9003";
    public static final String IS_AUTHENTICATED_TASK_TIMEOUT = "9005";
    
    /**
     * signIn codes: 9010 task exception, 9011 call threw, 9012 failure without exception, 9013
     * handling the result threw.
     */
    public static final String SIGN_IN_EXCEPTION_FAIL = "9010";
    public static final String SIGN_IN_THROWABLE_FAIL = "9011";
    public static final String SIGN_IN_UNKNOWN_FAIL = "9012";
    public static final String SIGN_IN_HANDLE_RESULE_HROWABLE_FAIL = "9013";
    public static final String SIGN_IN_TASK_TIMEOUT = "9014";


    /**
     * Server-side access codes: 9020 task exception, 9021 call threw, 9022 failure without
     * exception, 9023 null or empty auth code, 9024 handling the result threw.
     */
    public static final String REQUEST_SERVER_SIDE_ACCESS_EXCEPTION_FAIL = "9020";
    public static final String REQUEST_SERVER_SIDE_ACCESS_THROWABLE_FAIL = "9021";
    public static final String REQUEST_SERVER_SIDE_ACCESS_UNKNOWN_FAIL = "9022";
    public static final String REQUEST_SERVER_SIDE_ACCESS_DATG_EMPTY_FAIL = "9023";
    public static final String REQUEST_SERVER_SIDE_ACCESS_HANDLE_RESULE_THROWABLE_FAIL = "9024";
    public static final String REQUEST_SERVER_SIDE_ACCESS_TASK_TIMEOUT = "9025";

    /**
     * getCurrentPlayer codes: 9030 task exception, 9031 call threw, 9032 failure without
     * exception, 9033 null player, 9034 handling the result threw.
     */
    public static final String GET_PLAYER_EXCEPTION_FAIL ="9030";
    public static final String GET_PLAYER_THROWABLE_FAIL  = "9031";
    public static final String GET_PLAYER_UNKNOWN_FAIL = "9032";
    public static final String GET_PLAYER_UNKNOWN_DATG_EMPTY_FAIL = "9033";
    public static final String GET_PLAYER_HANDLE_RESULE_THROWABLE_FAIL = "9034";
    public static final String GET_PLAYER_TASK_TIMEOUT = "9035";

    public static final long TASK_TIMEOUT = 3000;



    public Activity activity;
    public final GamesSignInClient gamesSignInClient;
    public final PlayersClient playersClient;
    public final String serverClientId;



    /**
     * Passed as the forceRefreshToken argument of each requestServerSideAccess call; false unless
     * setForceRefreshToken changed it.
     */
    public boolean forceRefreshToken = false;
    public PGSClient(Activity activity,String serverClientId) {
        this.activity = activity;
        // Both Play Games clients are obtained once from this activity and reused by every later
        // call.
        gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        playersClient = PlayGames.getPlayersClient(activity);
        this.serverClientId = serverClientId;
    }


    /**
     * Checks Play Games authentication and passes the result's isAuthenticated flag on success;
     * every failure path passes false together with a non-null cause.
     */
    public void isAuthenticated(final OnAuthenticateListener listener){
        LogUtils.i(TAG,"isAuthenticated");


        try {
            // With no executor given, the Tasks API runs this listener on the main thread, so the
            // caller's listener is called there.
            gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    try {

                        LogUtils.i(TAG,"isAuthenticated onComplete "+task.isSuccessful());
                        if (task.isSuccessful()){
                            LogUtils.i(TAG,"isAuthenticated result: "+task.getResult().isAuthenticated());
                            // getResult is read only after isSuccessful, since on a failed task it
                            // throws instead of returning.
                            listener.onComplete(GPCException.noneException(),null,task.getResult().isAuthenticated());

                        }else if (task.getException()!=null){
                            //is returned false and exception
                            LogUtils.e(TAG,"isAuthenticated exception",task.getException());
                            listener.onComplete(GPCException.exception(IS_AUTHENTICATED_EXCEPTION_FAIL),task.getException(),false);
                        }else {
                            //is returned false and exception
                            LogUtils.e(TAG,"isAuthenticated exception unknown");
                            listener.onComplete(GPCException.exception(IS_AUTHENTICATED_UNKNOWN_FAIL),new Exception("PGS isAuthenticated unknown exception"),false);

                        }


                    } catch (Throwable t) {

                        LogUtils.e(TAG,"isAuthenticated Throwable",t);
                        //is returned false
                        listener.onComplete(GPCException.exception(IS_AUTHENTICATED_HANDLE_RESULE_THROWABLE_FAIL),new Exception(t),false);
                    }
                }
            });

        }catch (Throwable t){
            LogUtils.e(TAG,"isAuthenticated Throwable",t);
            //is returned false
            listener.onComplete(GPCException.exception(IS_AUTHENTICATED_THROWABLE_FAIL),new Exception(t),false);
        }
        

    }

    /**
     * Requests Play Games sign-in and reports the resulting isAuthenticated flag; as in
     * isAuthenticated, failures pass false with a cause.
     */
    public void signIn(final OnSignInListener listener) {
        LogUtils.i(TAG,"signIn");


        try {
            gamesSignInClient.signIn()
                             .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    LogUtils.i(TAG,"signIn onComplete 1");
                    // A null listener only stops reporting from the completion callback.
                    if (listener ==null){
                        LogUtils.i(TAG,"signIn onComplete 2");
                        return;
                    }
                    try {
                        LogUtils.i(TAG,"signIn onComplete 111");

                        LogUtils.i(TAG,"signIn onComplete "+task.isSuccessful());
                        if (task.isSuccessful()){
                            listener.onComplete(GPCException.noneException(),null,task.getResult().isAuthenticated());

                        }else if (task.getException()!=null){
                            LogUtils.e(TAG,"signIn exception",task.getException());
                            listener.onComplete(GPCException.exception(SIGN_IN_EXCEPTION_FAIL),task.getException(),false);
                        }else {
                            LogUtils.e(TAG,"signIn exception unknown");
                            listener.onComplete(GPCException.exception(SIGN_IN_UNKNOWN_FAIL),new Exception("PGS signIn unknown exception"),false);
                        }

                    } catch (Throwable t) {
                        LogUtils.e(TAG,"signIn Throwable",t);
                        listener.onComplete(GPCException.exception(SIGN_IN_HANDLE_RESULE_HROWABLE_FAIL),new Exception(t),false);
                    }
                }
            });
        }catch (Throwable t){
            LogUtils.e(TAG,"signIn Throwable",t);
            listener.onComplete(GPCException.exception(SIGN_IN_THROWABLE_FAIL),new Exception(t),false);
        }

    }

    /**
     * Asks Play Games for a server auth code for serverClientId, honouring forceRefreshToken, and
     * passes it as result only when it is non-empty; every other path passes null.
     */
    public void requestServerSideAccess(final OnRequestServerSideAccessListener listener) {
        LogUtils.i(TAG,"requestServerSideAccess");
        try {
            gamesSignInClient.requestServerSideAccess(serverClientId,forceRefreshToken)
                             .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    try {
                        LogUtils.i(TAG,"requestServerSideAccess onComplete "+task.isSuccessful());
                        if (task.isSuccessful()){
                            // TextUtils.isEmpty is true for both null and "", so either becomes
                            // code 9023 rather than a success with no code.
                            if (!TextUtils.isEmpty(task.getResult())){
                                listener.onComplete(GPCException.noneException(),null,task.getResult());
                            }else {
                                LogUtils.e(TAG,"requestServerSideAccess result is null");
                                listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_DATG_EMPTY_FAIL),new Exception("PGS requestServerSideAccess result is null"),null);

                            }
                        }else if (task.getException()!=null){
                            LogUtils.e(TAG,"requestServerSideAccess exception",task.getException());
                            listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_EXCEPTION_FAIL),task.getException(),null);
                        }else {
                            LogUtils.e(TAG,"requestServerSideAccess exception unknown");
                            listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_UNKNOWN_FAIL),new Exception("PGS requestServerSideAccess unknown exception"),null);

                        }
                    }catch (Throwable t){
                        LogUtils.e(TAG,"requestServerSideAccess Throwable",t);
                        listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_HANDLE_RESULE_THROWABLE_FAIL),new Exception(t),null);

                    }
                }
            });

        }catch (Throwable t){
            LogUtils.e(TAG,"requestServerSideAccess Throwable",t);
            listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_THROWABLE_FAIL),new Exception(t),null);

        }

    }

    /**
     * player is non-null only on success, where bonError is noneException and cause is null.
     */
    public interface OnGetPlayerListener {
        void onComplete(GPCException bonError, Exception cause, PGSPlayer player);
    }
    /**
     * Fetches the current player and copies id, display name, title and retrieval timestamp into a
     * new PGSPlayer, so callers get a plain bean rather than the Play Games Player.
     */
    public void getPlayer(final OnGetPlayerListener listener) {
        LogUtils.i(TAG,"getPlayer");
        try {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    try {
                        LogUtils.i(TAG,"getPlayer onComplete "+task.isSuccessful());
                        if (task.isSuccessful()){
                            Player player1 = task.getResult();
                            // A successful task with a null Player is reported as failure 9033.
                            if (player1!=null){
                                PGSPlayer player = new PGSPlayer();
                                player.setPlayerId(player1.getPlayerId());
                                player.setDisplayName(player1.getDisplayName());
                                player.setTitle(player1.getTitle());
                                player.setRetrievedTimestamp(player1.getRetrievedTimestamp());

                                LogUtils.d(TAG,"player :"+player1.getPlayerId()+", "+player1.getDisplayName());
                                listener.onComplete(GPCException.noneException(),null,player);

                            }else{
                                LogUtils.e(TAG,"getPlayer result is null");
                                listener.onComplete(GPCException.exception(GET_PLAYER_UNKNOWN_DATG_EMPTY_FAIL),new Exception("PGS getPlayer result is null"),null);
                            }
                        }else if (task.getException()!=null){
                            LogUtils.e(TAG,"getPlayer exception",task.getException());
                            listener.onComplete(GPCException.exception(GET_PLAYER_EXCEPTION_FAIL),task.getException(),null);

                        }else {
                            LogUtils.e(TAG,"getPlayer exception unknown");
                            listener.onComplete(GPCException.exception(GET_PLAYER_UNKNOWN_FAIL),new Exception("PGS getPlayer unknown exception"),null);

                        }

                    }catch (Throwable t){
                        LogUtils.e(TAG,"getPlayer Throwable",t);
                        listener.onComplete(GPCException.exception(GET_PLAYER_HANDLE_RESULE_THROWABLE_FAIL),new Exception(t),null);


                    }
                }
            });
        }catch (Throwable t){
            LogUtils.e(TAG,"getPlayer Throwable",t);
            listener.onComplete(GPCException.exception(GET_PLAYER_THROWABLE_FAIL),new Exception(t),null);

        }
    }



    /**
     * Only affects requestServerSideAccess calls made after it.
     */
    public void setForceRefreshToken(boolean forceRefreshToken) {
        this.forceRefreshToken = forceRefreshToken;
    }



    /**
     * isAuthenticated is false on every failure path of signIn.
     */
    public interface OnSignInListener{
        void onComplete(GPCException bonError, Exception cause, boolean isAuthenticated);

    }

    /**
     * Same shape as OnSignInListener; isAuthenticated is false whenever bonError is not
     * noneException.
     */
    public interface OnAuthenticateListener {

        void onComplete(GPCException bonError, Exception cause, boolean isAuthenticated);
    }
    /**
     * result is the non-empty auth code on success and null on every failure.
     */
    public interface OnRequestServerSideAccessListener {
        void onComplete(GPCException bonError, Exception cause, String result);

    }
}
