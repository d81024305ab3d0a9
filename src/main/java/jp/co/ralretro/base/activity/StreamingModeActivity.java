/*
 * Streams a remote game session into this activity. startStreaming reads the host, port, token and
 * session details from the launching intent, sets up audio and rendering through GCGamePad, and
 * starts a GameThread. That thread posts a progress indicator to the UI-thread handler, arms a
 * ten-second render timeout and opens the native session. Native code calls back through the
 * static render, stop and app-message methods, which depend on static state
 * (mStreamingModeActivity, gameServerConnected, m_bInputonly) set by the current instance. onPause
 * pauses the host, and three minutes in the background end the session; errors show a dialog at
 * once when resumed, or are deferred through pendingDialog until onResume.
 */
package jp.co.ralretro.base.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.preference.W;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import client.config.settings.StreamingSettings;
import client.core.app.streaming.activity.StreamingBaseActivity;
import client.core.app.streaming.view.GCClientBufferView;
import client.core.app.streaming.view.GCClientSurfaceView;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.falcom.kisekifc.R;
import jp.gcluster.app.SharedApplication;
import jp.gcluster.browser.GCBrowserActivity;

/*
 *  GC-Browser Streaming Mode
 */
public class StreamingModeActivity //
        extends StreamingBaseActivity //
        implements View.OnClickListener {
    
    // タグ
    private static final String TAG = "streaming";

    /**
     * Connection thread created by each valid startStreaming call and started only after the
     * server address and token are handed to GCGamePad; onDestroy drops the reference.
     */
    private GameThread gameThread = null;

    // ゲーム名
    static String currentGameId;
    
    // ゲーム ID

    private static final int GAMEPAD_RES_NONE = 0;
    /**
     * Title codes compared with m_game_title; in onClick only MURDEREDSOULSUSPECT selects settings
     * category 1, and every other value selects category 0.
     */
    private static final int LASTREMNANT = 4;
    private static final int FINALFANTACY1 = 8;
    private static final int FINALFANTACY13 = 2;
    private static final int FINALFANTACY13_2 = 5;
    private static final int FINALFANTACY13_3 = 7;
    private static final int MURDEREDSOULSUSPECT = 6;
    private static final int SEASONOFMISTERY = 3;
    private static final int FINALFANTACY2 = 9;
    private static final int FINALFANTACY3 = 10;
    private static final int FINALFANTACY7 = 0;
    private static final int FINALFANTACY8 = 1;
    
    /**
     * Set on the UI thread from the first entry of the GAME_CONFIG int array;
     * recvAppMsgCallbackForNative sends a freshly allocated int[2], so the value stored there is
     * 0.
     */
    private static int m_game_title;
    
    /**
     * Sent as a button code by the system-menu click: pressed with value 1, then released with
     * value 0 after 100 ms.
     */
    private static final int MESSAGE_TYPE_CLOSEMENU     = 20;    
    
    /**
     * Codes passed as the first argument of GCGamePad.sendButton for stick axes; the second
     * argument then carries the scaled position from GamepadInputHandler.analog.
     */
    private static final int GC_AXIS_ANALOGL_X = 128;
    private static final int GC_AXIS_ANALOGL_Y = 129;
    private static final int GC_AXIS_ANALOGR_X = 130;
    private static final int GC_AXIS_ANALOGR_Y = 131;
    private static final int GC_AXIS_MOUSE_X = 256;
    private static final int GC_AXIS_MOUSE_Y = 257;
    private static final int GC_AXIS_MOUSE_BUTTON_LEFT = 258;
    private static final int GC_AXIS_MOUSE_BUTTON_RIGHT = 259;
    /**
     * Output range of GamepadInputHandler.analog: stick -1 maps to the minimum, 1 to the maximum,
     * and the centre 0 to 0.
     */
    private static final int ANALOG_MIN_DATA = -65535;
    private static final int ANALOG_MAX_DATA = 65535;


    public static final String LOCAL_FILE = "falcom_kisekifc";
    private static final String INPUT_DEVICE_HEADER = "SQEX ";
    /**
     * Handed to GCGamePad.setInputDeviceName once the server connects.
     */
    private static final String INPUT_DEVICE_VALUE = "SingleGameApp Android2";
    private static final String INPUT_DEVICE_FOOTER = ";Android";

    public static final String INTENT_KEY_RESTART_GAME = "restart_game";

    /**
     * Bundle key for the int array of a GAME_CONFIG message; MESSAGE_ERROR is the key for the
     * GAMESTART result carried by FAIL_START.
     */
    private static final String MESSAGE_KEY = "sendValue";
    private static final String MESSAGE_ERROR = "error";    
    
    /**
     * Set when the GAMESTART request is sent, so later portal messages never send it a second
     * time; nothing shown resets it, but onDestroy kills the process.
     */
    private static boolean m_bStartGameMsg = false;
    /**
     * Keeps the GAME_CONFIG message to one post per process, however many INPUTCONFIG messages
     * arrive.
     */
    private static boolean m_bConnectGame = false;
    /**
     * Set once the game's or ribbon input config is seen, or after a portal message is handled;
     * stopCallbackForNative clears it, and a portal message that arrives while it is set stops the
     * session.
     */
    private static boolean m_bstartingGame = false;
    /**
     * Set when the host reports its exit confirmation; it keeps handleConnectionStatus from
     * showing the connect-failure message on an input-only stop.
     */
    private static boolean m_bSystemEnd = false;
    
    
    // ゲーム画面描画用サーフェース
    private static GCClientBufferView gcclientBuffuerView;

    // ゲーム画面描画用サーフェース
    GCClientSurfaceView surfaceView = null;
    
    /**
     * Current instance, set first thing in onCreate; the static native callbacks and
     * StreamingHandler reach the activity only through it.
     */
    static StreamingModeActivity mStreamingModeActivity;

    // 通知
    static NotificationManager notificationManager;    

    // ゲームパッドUI表示設定
    private boolean gamepadCheckboxShown = true;

    // ゲーム画面表示フラグ
    static boolean gameServerConnected;
    /**
     * True when the security token contains INPUTONLY; then no frames are drawn, the system type
     * is forced to 0x100, and GAMESTART is sent on the portal message.
     */
    static boolean m_bInputonly;
    /**
     * While set, content changes, touches and focus changes refresh the UI control's layout; a
     * touch or focus change clears it again.
     */
    boolean menuOpened = false;
    /**
     * True from the start of startStreaming until stopStreaming; while it is false, menu clicks
     * only close the menu.
     */
    boolean sessionActive = false;

    // 設定画面
    private boolean settingsOpened = false;
    // 課金モード
    private boolean purchase;
    
    /**
     * Sent in the GAMESTART request when purchase is false; a purchase sends 1 and -1 in place of
     * 0 and the play time.
     */
    private int playTime;

    /**
     * Read from the intent; it picks the audio sample rate and whether a buffer view or a surface
     * view renders the game.
     */
    static String systemType;
    static String userInfo;

    // メッセージハンドラ(UIスレッド動作)
    @SuppressLint("HandlerLeak")
    static final Handler mHandler = new StreamingHandler(Looper.myLooper());

    // UIコントロール
    static StreamingUiControl mStreamingUiControl;    

    // 接続タイムアウトタイマー
    static Timer mRenderTimer;

    /**
     * What codes for mHandler; StreamingHandler acts only on CONNECT_SERVER, START_RENDER,
     * GAME_CONFIG, FAIL_START and FAIL_START_OTHER, and its switch has no default, so any other
     * code does nothing.
     */
    private static final int MESSAGE_TYPE_DPAD = 1;
    private static final int MESSAGE_TYPE_KEY = 2;
    private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
    private static final int MESSAGE_TYPE_MOUSE_POS = 4;
    private static final int MESSAGE_TYPE_ANALOGL = 5;
    private static final int MESSAGE_TYPE_ANALOGR = 6;
    private static final int MESSAGE_TYPE_MODECHG = 7;
    private static final int MESSAGE_TYPE_GAME_CONFIG = 10;
    private static final int MESSAGE_TYPE_FAIL_START = 11;
    private static final int MESSAGE_TYPE_FAIL_START_OTHER = 12;    

    private static final int MESSAGE_TYPE_START_RENDER = 41;    

    private static final int MESSAGE_TYPE_CONNECT_SERVER = 30;    

    // ブロードキャストレシーバ
    
    public static final String STOP_SESSION_BROADCAST_NAME =
            "jp.co.falcom.stopStreamingSession";
    
    /**
     * Both actions are registered in onCreate and unregistered in onDestroy; the stop action ends
     * the session, and the resume action clears settingsOpened.
     */
    public static final String RESUME_SESSION_BROADCAST_NAME =
            "jp.co.falcom.resumeStreamingSession";

    static native void gc_set_object();

    private ViewGroup rootLayout;
    private View gamepadLayout;
    private View baseLayout;
    
    // レシーバ
    private StopSessionReceiver stopReceiver = new StopSessionReceiver(this);
    /**
     * Receivers hold this instance; they are registered on every onCreate and unregistered in
     * onDestroy.
     */
    private ResumeSessionReceiver resumeReceiver = new ResumeSessionReceiver(this);
    
    // ポーズ制御変数
    private int pendingDialog = 0;
    /**
     * Deferred progress state: 2 makes the next onResume hide the progress indicator; onCreate and
     * a backgrounded stopStreaming set 1, which onResume does not act on.
     */
    private int pendingState = 0;
    /**
     * True until the first onPause; after that, only an onResume that follows a pause sets it
     * again. It decides whether dialogs and progress changes happen now or wait for onResume.
     */
    private boolean resumed = true;

    /**
     * Stays null until the server connects, so key and motion events reach the default dispatch
     * until then.
     */
    private GamepadInputHandler inputHandler = null;

    /**
     * Bit 0x01 is set by onPause and 0x02 by onStop; onResume unpauses the host only when 0x01 is
     * set, then clears both bits.
     */
    private int pauseFlags = 0;

    /**
     * Three-minute timer started in onPause and cancelled in onResume; onServerConnected treats a
     * non-null value as a connection that finished while in the background.
     */
    private Timer idleTimer = null;
    
    /**
     * Text for the next error dialog; showErrorDialog fills in defaults when either is null.
     */
    private String dialogMessage = null;
    private String dialogTitle = null;
    
    // プロセス間制御メソッド
    public static void renderCallbackForNative() {
    	
        // The first rendered frame cancels the ten-second connect timeout; later frames find the
        // timer already null.
        if(mRenderTimer != null){
        	mRenderTimer.cancel();
        	mRenderTimer.purge();
        	mRenderTimer = null;
        }

        // Redraws are requested only after the session has connected, only when a buffer view
        // exists, and never in input-only mode.
        if(gameServerConnected) {
            if (gcclientBuffuerView != null )
            {
                if (!m_bInputonly) {
                    gcclientBuffuerView.requestRender();
                }
            }
        }
    }

    /**
     * Called by native code when the session stops: the starting flag is cleared first, then
     * handleConnectionStatus runs on the UI thread through the current instance.
     */
    public static void stopCallbackForNative() {
    	m_bstartingGame = false;
        mStreamingModeActivity.runOnUiThread(new StopCallbackRunnable());
    }

    public static void recvAppMsgCallbackForNative(final String jsonres) {
        Message msg = null;
        int startIdx = -1;
        int endIdx = -1;
        
        // Either the game's own input config or the ribbon config marks the game as starting
        // before anything else is checked.
        int titleConfigIdx = jsonres.indexOf("INPUTCONFIG:FalcomEd6KisekiFC");
        int ribbonConfigIdx = jsonres.indexOf("INPUTCONFIG:ribbon");
        
        // One message may carry several tags; the INPUTCONFIG, GAMESTART and exit-confirmation
        // checks run in this order, and each branch that returns skips the later ones.
        int inputConfigIdx = jsonres.indexOf("INPUTCONFIG:");
        int gameStartIdx = jsonres.indexOf("GAMESTART:");
        
        if( titleConfigIdx != -1 || ribbonConfigIdx != -1  ) {
        	m_bstartingGame = true;
        }	        
        	
        if (inputConfigIdx!=-1){
        	
        	// A portal config while the game is already starting stops the session. Otherwise, in
        	// input-only mode, GAMESTART is sent once: for user "abc" with no purchase and
        	// playTime 30 it reads GAMESTART:<game id>;pabc;0;30; and with a purchase it ends in
        	// ;1;-1;.
        	int portalIdx = jsonres.indexOf("portal");
        	if( portalIdx != -1){
        		
        		if(m_bstartingGame){
        			GCGamePad.stopSession();
        		}
        		else{
        			if(!m_bStartGameMsg){
        				if(m_bInputonly) {
        					m_bStartGameMsg = true;
        					if(mStreamingModeActivity.purchase){
        						String startMessage = String.format("GAMESTART:%s;p%s;1;-1;","FalcomEd6KisekiFC",userInfo);
        						GCGamePad.sendAppMessage(startMessage);
        					}
        					else{
        						String startMessage = String.format("GAMESTART:%s;p%s;0;%d;","FalcomEd6KisekiFC",userInfo,mStreamingModeActivity.playTime);
        						GCGamePad.sendAppMessage(startMessage);
        					}
        				}
        			}
        			m_bstartingGame = true;
        		}
        		return;
        	}
        	
        	// "PUTCONFIG:" is found inside "INPUTCONFIG:" and is 10 characters long, so the id
        	// runs from startIdx+10 to the next colon; for example, "INPUTCONFIG:ribbon:x" yields
        	// "ribbon", which is then mapped to the expected game id.
        	startIdx = jsonres.indexOf("PUTCONFIG:");
        	if( startIdx != -1){
        		endIdx = jsonres.indexOf(":", startIdx+10);
        	}	    

        	if( startIdx != -1 && endIdx != -1 ) {
        		currentGameId = jsonres.substring(startIdx+10, endIdx);
        		if(currentGameId.equals("ribbon")) {
        			currentGameId = "FalcomEd6KisekiFC";
        		}
        		// Any other game id posts FAIL_START_OTHER, which stops streaming and finishes the
        		// activity.
        		if( !currentGameId.equals("FalcomEd6KisekiFC")){
        			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER));
        			return;
        		}

        		// Only the first matching config message posts GAME_CONFIG; its first array entry
        		// becomes m_game_title on the UI thread.
        		if( !m_bConnectGame ){
		        	int[] config = new int[2];
		        	Bundle bundle = new Bundle();
		            bundle.putIntArray(MESSAGE_KEY, config);
		            msg = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
		            msg.setData(bundle);
		            mHandler.sendMessage(msg);

		            m_bConnectGame = true;
        		}
        	}        
        }   
        
        if (gameStartIdx!=-1){
            // Captures the characters after GAMESTART: up to the semicolon. "GAMESTART:1;" passes,
            // while "GAMESTART:-3;" posts FAIL_START carrying -3, which shows the general error
            // dialog.
            final String DATA_MATCH_PATTERN = "GAMESTART:([-|\\d]+);";
            final Pattern pattern = Pattern.compile(DATA_MATCH_PATTERN); 
            final Matcher matcher = pattern.matcher(jsonres);

            if (matcher.find()) {
                int result = Integer.parseInt( matcher.group( 1 ) );
                if( result != 1 ) {
                    Bundle bundle = new Bundle();
    	            bundle.putInt(MESSAGE_ERROR, result);
    	            msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
    	            msg.setData(bundle);
    	            mHandler.sendMessage(msg);
    	            return;
                }
            }
        }
        
        // Checked last and reached only when no earlier branch returned.
        if (jsonres.indexOf("GC_ExitFromSystemMenuConfirmation") != -1){
            m_bSystemEnd = true;
        } 
    }

    /**
     * Finishes the given activity; every shown caller runs stopStreaming just before it.
     */
    static void finishToBrowser(StreamingModeActivity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), GCBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
    }
    
    /**
     * Runs on GameThread: the progress indicator is posted to the UI thread, and a daemon timer
     * reports a failure if no frame arrives within 10000 ms.
     */
    public void connectToServer() {
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_CONNECT_SERVER));
        // 接続タイムアウトタイマーセット
        mRenderTimer = new Timer("RenderTimer",true);
    	mRenderTimer.schedule(new RenderTimeoutTask( this ), 10000);
    }
	
    /**
     * Runs on GameThread after startSession succeeds. Input handling starts here, and the pending
     * state is set to 2 when the activity is paused, so onResume hides the progress indicator
     * later.
     */
    public void onServerConnected() {
		gameServerConnected = true;
		GCGamePad.setInputDeviceName(INPUT_DEVICE_VALUE);
        inputHandler = new GamepadInputHandler(this);
        inputHandler.start();
        
        pendingState = resumed ? 0 : 2;

        // A non-null idleTimer means onPause ran while connecting. After a 500 ms wait, the
        // notification is shown and the host paused, unless the pause came from opening settings.
        if (idleTimer != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                W.r(e);
            }

            if (!settingsOpened) {
                updateNotification(true);
                pressPauseButton(1);
            }
        }
	}
    

    // ゲームと通信してエラーが出たらアラートダイアログを表示する
    protected void handleConnectionStatus(){
        // Reads the native stop result and reason; how each is handled depends on input-only mode.
        final int res = GCGamePad.getResult();
        final int reason = GCGamePad.getReason();

        // Input-only: result 0 with reason -1 on an unexpected stop shows the connect-failure
        // message; result 6, or 0 with any other reason, shows the general error; any other result
        // stops streaming and finishes without a dialog.
        if( m_bInputonly ) {
            if(!m_bSystemEnd && !m_bstartingGame && res==0 && reason==-1){
            	String msg = getResources().getString(R.string.error_message_connect_fail);  
                showMessage(W.o(), msg);          
            }
            else {
        		if( res == 6 || (res==0 && reason!=-1)){
        			String msg = getResources().getString(R.string.error_normal);
                    showMessage(W.o(), msg);
        		}
            	else{
            		stopStreaming();
            		Intent intent = new Intent(getApplicationContext(),GCBrowserActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		finish();
            	}
            }       	            	
        } 
        else {
            // Full mode: result 1 shows the idle-timeout notice, 2 and 3 the paid-time notice, 13
            // the stuck-connection message; every other result stops streaming and finishes at
            // once.
            switch(res) {
            case 1: {
                dialogTitle  = SharedApplication.getInstance().getString(R.string.streaming_notice);
                dialogMessage = SharedApplication.getInstance().getString(R.string.streaming_idle_timeout);
                break;
            }
            case 2:
            case 3: {
                dialogTitle  = SharedApplication.getInstance().getString(R.string.streaming_notice);
                dialogMessage = SharedApplication.getInstance().getString(R.string.streaming_paid_time_exceed);
                break;
            }
            case 13:{
                dialogTitle = W.o();
                dialogMessage = SharedApplication.getInstance().getString(R.string.streaming_stuck_connection);
                break;
            }
            default:
                stopStreaming();
                finish();
                return;
            }
            // The dialog waits for onResume when the activity is not in the foreground.
            if(resumed) {
                showErrorDialog();
            } else {
                pendingDialog = 1;
            }
        }
    }

    // ストリーミングを停止する
    final void stopStreaming() {


    	// Tells the browser side to end its web session before the native session stops.
    	String[] actions = new String[] {
    			"jp.gcluster.browser.stopWebSession",
            };
    	
    	for (int i = 0; i < actions.length; i++) {
            this.sendBroadcast(new Intent(actions[i]));
        }


        // Hiding the progress indicator waits for onResume when the activity is paused.
        if(resumed) {
            hideProgress();
        } else{
            pendingState = 1;
        }
        
        // The native session is stopped before the buffer view and GCGamePad are released.
        GCGamePad.stopSession();
        
        if (gcclientBuffuerView != null) {
            gcclientBuffuerView.release();
            gcclientBuffuerView = null;
        }        
        if (surfaceView != null) {
            surfaceView = null;
	        }
        
        GCGamePad.release();

        mStreamingUiControl.release();

        gameServerConnected = false;
        sessionActive = false;

        // Also clears the ongoing background notification posted by updateNotification.
        notificationManager.cancelAll();
    }
    
    // ホストへポーズ/ポーズ解除ボタンを送る
    private void pressPauseButton(int pause) {
    	// A nonzero argument presses code 116 and a zero argument code 117; the release is
    	// scheduled 150 ms later on a daemon timer, only when the press was accepted, while
    	// setPause is always called.
    	if (pause != 0) {
            if (GCGamePad.sendButton(116, 1)) {
                new Timer("PauseButtonReleaseTimer",true).schedule(new PauseButtonReleaseTask(this), 150);
            }
            GCGamePad.setPause(pause);
        } else {
            if (GCGamePad.sendButton(117, 1)) {
                new Timer("PauseButtonReleaseTimer",true).schedule(new UnpauseButtonReleaseTask(this), 150);
            }
            GCGamePad.setPause(pause);
    	}
    }

    /**
     * Re-fetches the notification service on every call, so stopStreaming and onDestroy can cancel
     * through the static field.
     */
    private void updateNotification(boolean enable) {

    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	
        if (enable) {
            // Ongoing notification whose tap reopens this activity with SINGLE_TOP and NEW_TASK;
            // onNewIntent then replaces the stored intent.
            final Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            NotificationCompat.Builder n = new NotificationCompat.Builder(this, "Notification");
            n.setSmallIcon(R.drawable.notification_icon);
            n.setContentTitle(getResources().getString(R.string.app_title));
            n.setContentText(getResources().getString(R.string.notification_message));
            n.setOngoing(true);
            n.setTicker(getResources().getString(R.string.notification_ticker));
            n.setContentIntent(pendingIntent);
            // Uses the message's resource id as the notification id; the disable path clears it
            // with cancelAll.
            notificationManager.notify(R.string.notification_message, n.build());
        } else {
            notificationManager.cancelAll();
        }
    }        
    
    // UIオプションメニュー
    @Override
    public void onClick(View v) {
    	
        // The menu closes on every click, before the session check.
        mStreamingUiControl.closeMenu();
        
        // Without an active session a click only closes the menu.
        if(!sessionActive) {
            return;
        }

        switch (v.getId()) {
            case R.id.system_menu: {
                // The close-menu code is held for 100 ms on the UI thread, then released.
                GCGamePad.sendButton(MESSAGE_TYPE_CLOSEMENU, 1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }                
                GCGamePad.sendButton(MESSAGE_TYPE_CLOSEMENU, 0);
                break;
            }
            // Opens the input-only or the full preference screen; both get category 1 only for
            // MURDEREDSOULSUSPECT, plus the user info.
            case R.id.settings: {
            	mStreamingUiControl.onSettingsOpened();
            	menuOpened = true;
            	int cate = 0;
               	Intent intent;
            
            	if( StreamingModeActivity.m_bInputonly ){
                    intent = new Intent(getApplicationContext(), StreamingModeInputOnlyPreferenceActivity.class);
            		if(StreamingModeActivity.m_game_title != MURDEREDSOULSUSPECT ) {
            			cate = 0;
            		}
            		else {
            			cate = 1;
            		}
            					
           		}
            	else{
                    intent = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
            		if(StreamingModeActivity.m_game_title != MURDEREDSOULSUSPECT ) {
            			cate = 0;
            		}
            		else {
            			cate = 1;
            		}
           		}
                                    
                intent.putExtra("gamepadmode", cate);
                intent.putExtra("userinfo",StreamingModeActivity.userInfo);                
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Makes the coming onPause pause the host without an idle timer or notification,
                // until the resume broadcast clears it.
                settingsOpened = true;
            break;
            }
            // Exit confirmation: OK stops streaming and finishes, while Cancel, Back or a
            // dismissal only restores fullscreen and the session goes on.
            case R.id.exit_menu: {

                final Resources r = getResources();
            	AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.GclusterDialogStyle);
            	dialog.setTitle("");
            	dialog.setMessage(r.getString(R.string.inputonly_gamepad_exit));
            	dialog.setPositiveButton(r.getString(R.string.general_ok), new ExitDialogOkListener(this));
            	dialog.setNegativeButton(r.getString(R.string.general_cancel), new ExitDialogCancelButtonListener(this));
            	dialog.setOnCancelListener(new ExitDialogOnCancelListener(this));
            	dialog.setOnKeyListener(new ExitDialogKeyListener(this));
            	dialog.show();
            	break;
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Refreshes the UI control's layout when the menu is open and the content view changes.
        if (menuOpened) {
            mStreamingUiControl.refreshLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch after the menu opened refreshes the layout; every touch is forwarded to
        // the UI control and consumed.
        if (menuOpened) {
            menuOpened = false;
            mStreamingUiControl.refreshLayout();
        }

        mStreamingUiControl.handleTouchEvent(event);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // A focus change refreshes the layout when the menu is open or a game id has been parsed.
        if (menuOpened || currentGameId != null) {
            menuOpened = false;
            mStreamingUiControl.refreshLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before startStreaming, so native callbacks and handler messages have an instance to
        // reach.
        mStreamingModeActivity = this;
        menuOpened = false;
        rootLayout = new StreamingRootLayout(this, mStreamingModeActivity);
        currentGameId = null;
        
        // Looks up the gamepad layout by name in the package's resources, falling back to the
        // built-in layout when no such id exists (0).
        int res = getResources().getIdentifier("streaming_gamepad", "layout", getPackageName());
        gamepadLayout = (res != 0)?getLayoutInflater().inflate(res,null):getLayoutInflater().inflate(R.layout.streaming_gamepad,null);
        baseLayout = getLayoutInflater().inflate(R.layout.baselayout,null);

        loadDisplaySettings();

        // onCreate starts with pending state 1; onResume acts only on 2.
        pendingState = 1;        
        
        // インテントから接続先情報取得、⇒スレッド接続開始	
        startStreaming();
     
        // startStreaming has already created at most one render view, and it is added below the
        // base and gamepad layouts.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
       
        if (gcclientBuffuerView != null)
            rootLayout.addView(gcclientBuffuerView);
        if (surfaceView != null)
            rootLayout.addView(surfaceView);
                	
        // Layout, UI control fragment, view start and button setup happen only on a fresh start,
        // not when restoring saved state.
        if (savedInstanceState == null) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            rootLayout.addView(baseLayout);
            rootLayout.addView(gamepadLayout);
            setContentView(rootLayout);

            mStreamingUiControl = new StreamingUiControl();
            mStreamingUiControl.init(rootLayout,gamepadLayout,mHandler);
            transaction.add(mStreamingUiControl, null);
            transaction.commit();
            
            if (gcclientBuffuerView!=null){
                gcclientBuffuerView.start();
            }
            if (surfaceView!=null){
                surfaceView.start();
            }
        	
            // Marks the menu as open, so the first touch or focus change refreshes the layout.
            menuOpened = true;

            Button systemMenuButton = findViewById(R.id.system_menu);
            systemMenuButton.setOnClickListener(this);
            Button settingsButton = findViewById(R.id.settings);
            settingsButton.setOnClickListener(this);
            
            // The system menu and settings buttons get their click listener but stay hidden.
            systemMenuButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);            
            
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            rootLayout.setKeepScreenOn(true);
                        
        }
        
        // Registered on every create; onDestroy unregisters both.
        final IntentFilter stopFilter = new IntentFilter(STOP_SESSION_BROADCAST_NAME);
        this.registerReceiver(stopReceiver, stopFilter);

        final IntentFilter resumeFilter = new IntentFilter(RESUME_SESSION_BROADCAST_NAME);
        this.registerReceiver(resumeReceiver, resumeFilter);
        
        applyFullscreen();

    }

    @Override
    protected void onPause() {
    	
        super.onPause();

        // onResume checks this bit to send the unpause press.
        pauseFlags |= 0x01;

        if (gcclientBuffuerView!=null){
            if (!m_bInputonly) {
                gcclientBuffuerView.onPause();
            }
        }

        if (surfaceView!=null){
            surfaceView.onPause();
        }

        // A finishing activity gets a three-minute timer that stops streaming if it has not been
        // destroyed by then.
        if( isFinishing() ){
            idleTimer = new Timer("BackgroundedIdleTimer",true);
            idleTimer.schedule(new FinishingIdleTimerTask(this), 3 * 60 * 1000);
        }
        else if (settingsOpened) {
            // Pause button on settings activity

            pressPauseButton(1);

        } else {
            // Backgrounded: the UI resets, a notification is posted, the host is paused, and after
            // three minutes the session ends and the activity finishes.
            mStreamingUiControl.resetUiState();
            updateNotification(true);

            pressPauseButton(1); // Pause Host
            idleTimer = new Timer("BackgroundedIdleTimer",true);
            idleTimer.schedule(new BackgroundIdleTimerTask(this), 3 * 60 * 1000);
        }

        // Set last, so anything shown during the pause is deferred to onResume.
        resumed = false;
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Recorded only; onResume checks just bit 0x01.
        pauseFlags |= 0x02;
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyFullscreen();

        // Cancels the pending background or finishing timeout, and marks the connection as no
        // longer backgrounded for onServerConnected.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
            idleTimer = null;
        }

        updateNotification(false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The gamepad layout is enabled unless the preference is false (default true); input-only
        // mode then forces the flag true.
        gamepadCheckboxShown = preferences.getBoolean("streaming_gamepad_show_checkbox_key",true);

        // ゲームパッドUIの有効/無効切り替え
        RelativeLayout gamepadUiLayout = findViewById(R.id.gamepad_layout);
        if (gamepadUiLayout != null) {
            if (gamepadCheckboxShown) {
                gamepadUiLayout.setEnabled(true);
    		} else {
                gamepadUiLayout.setEnabled(false);
    		}
    	}

        // onPauseでデフォルト状態に切り替えたUIの状態を再描画
        mStreamingUiControl.restoreUiState();

        // ゲームパッドモード時は常に表示
        if (m_bInputonly)
        {
    		gamepadCheckboxShown = true;
    	}

        // Unpauses the host and the render views only after an onPause, so the first resume after
        // onCreate sends no unpause press.
        if ((pauseFlags & 0x01) != 0) {
            pauseFlags = 0;

            pressPauseButton(0); // Unpause Host

            if (gcclientBuffuerView!=null){
                if (!m_bInputonly) {
                    gcclientBuffuerView.onResume();
                }
            }

            if (surfaceView!=null){
                surfaceView.onResume();
            }

            resumed = true;
        }

        // Start streaming if we're not already
        if (!gameServerConnected && !sessionActive) {
            startStreaming();
        }

        // Flushes what was deferred while paused: a pending error dialog and a pending hide of the
        // progress indicator.
        if(resumed) {
            if(pendingDialog != 0) {
                pendingDialog = 0;
                showErrorDialog();
            }

            if(pendingState == 2) {
                hideProgress();
                pendingState = 0;
            }
        }
   
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so a later startStreaming reads the newest connection extras.
        setIntent(intent);
    }

    // ダイアログ表示
    private void showErrorDialog() {
        // Any deferred progress state is cleared, because the dialog replaces the progress
        // indicator.
        hideProgress();
        pendingState = 0;

        // ダイアログメッセージ未設定時のデフォルト
        if (dialogTitle  == null )    dialogTitle  = W.o();
        // Input-only mode defaults to the connect-failure message.
        if (dialogMessage == null )   dialogMessage = (m_bInputonly)? getResources().getString(R.string.error_message_connect_fail) : W.n();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.GclusterDialogWideStyle);
        alertDialogBuilder.setTitle(dialogTitle);
        alertDialogBuilder.setMessage(dialogMessage);
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        // OK, a cancel and Back on release each stop streaming and finish.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.general_ok),
            new ErrorDialogOkListener(this));

        alertDialogBuilder.setOnCancelListener(new ErrorDialogOnCancelListener(this));
        alertDialogBuilder.setOnKeyListener(new ErrorDialogKeyListener( this ));

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOwnerActivity(this);
        alertDialog.show();
    }


    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
    	// ゲームパッド処理
        if (inputHandler != null && inputHandler.handleMotionEvent(event)) {
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// ゲームパッド処理
        if (inputHandler != null && inputHandler.handleKeyEvent(event)) {
            return true;
        }
        
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // The end-call key stops streaming, but the event is still passed to the default
            // dispatch.
            if(KeyEvent.KEYCODE_ENDCALL == event.getKeyCode()) {
                stopStreaming();
            }
        }
        
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Progress is hidden only when resumed, and any pending state is discarded.
        if(resumed) {
            hideProgress();
        }

        pendingState = 0;

        updateNotification(false);

        // Matches the two registrations in onCreate.
        unregisterReceiver(stopReceiver);
        unregisterReceiver(resumeReceiver);
        
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        gameServerConnected = false;
        gameThread = null;

        gcclientBuffuerView = null;
        surfaceView = null;

        // Kills the app's own process, which also discards every static flag, so the next launch
        // starts with fresh state.
        Process.killProcess(Process.myPid());
        super.onDestroy();

    }
        
    public void stopUiControl() {
    	
        // Resets the UI control to its default state.
        mStreamingUiControl.resetUiState();
    }

    public void openWaitScreen() {
        // When resumed, the progress indicator is hidden and the wait screen opens with no
        // transition; otherwise only the hiding is deferred, and the wait screen is not opened
        // later.
        if(resumed) {
            hideProgress();
            pendingState = 0;
            startActivity(new Intent(getApplicationContext(), StreamingWaitActivity.class));
            overridePendingTransition(0, 0);
        } else {
            pendingState = 2;
        }
    }    

    public Boolean isInputOnly() {
    	return m_bInputonly;
    }
    
	private void startStreaming() {

        // Set before validation, so an invalid intent still counts as an active session until its
        // error dialog stops streaming.
        sessionActive = true;

        final Intent intent = getIntent();

        // Recomputed on every call from the current intent's token.
        m_bInputonly = false;
        
        int port = 0;
        String targetHostname = null;
        String securityToken = null;
        long intentTime = 0;
        
        // Intentから接続先情報を取得
        final Bundle b = intent.getExtras();
        if (b != null) {
        	targetHostname = b.getString("hostname");
        	port = b.getInt("port");
        	securityToken = b.getString("securitytoken");
        	intentTime = b.getLong("starttime");
            userInfo = b.getString("userinfo");
            systemType = b.getString("systemtype");
            purchase = b.getBoolean("purchase");
            playTime = b.getInt("playtime");
            // An input-only token forces system type 0x100, which picks 44100 Hz audio and the
            // buffer view.
            if( securityToken != null && securityToken.indexOf("INPUTONLY") != -1 ){
            	m_bInputonly = true;
            	systemType = "0x100";
            }         
        }
        
        // 無効なインテントの場合、レンダ画面は出さずにエラーとする
        final long currentTime = System.currentTimeMillis();
        // Intents older than five seconds are rejected. For example, a starttime 6000 ms ago gives
        // a delay of 6000 > 5000 and shows the error dialog, and a missing starttime reads as 0,
        // so it is always rejected.
        final long delayTime = currentTime - intentTime;
        final boolean isLongTime = delayTime > (5 * 1000);
        
        
        if( targetHostname != null && port != 0 && securityToken != null && isLongTime == false){
        	
            int desiredAudioBufferHints = 0;
           
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The audio buffer size comes from the device's output frames per buffer, or 1024 when
            // the property is absent; a positive latency setting replaces it.
            final String value = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if(value != null){
                desiredAudioBufferHints = Integer.parseInt(value);
            }else{
                desiredAudioBufferHints = 1024;
            }
                     
            int streamingSampleRate = 0;
            
            // 0x200 and 0x100 stream at 44100 Hz; every other system type uses 48000 Hz.
            if(systemType.equals("0x200")||systemType.equals("0x100")){
            	streamingSampleRate = 44100;
            }
            else{
            	streamingSampleRate = 48000;
            }           
           	
           	int audioBuffHints  = desiredAudioBufferHints;
           	int audioLatencyMS = StreamingSettings.getAudioLatency();
           	
           	if(audioLatencyMS > 0){
           		audioBuffHints = audioLatencyMS;
           	}   		
   
            GCGamePad.setAudioConfig(streamingSampleRate,audioBuffHints);

            // 設定ファイルから取得
            int renderOption = StreamingSettings.getRenderOption();
 
            int graphicMode = 0;
            
            // 0x100 and 0x101 draw through the buffer view with render mode 0; others use the
            // surface view with mode 1.
            if(systemType.equals("0x100")||systemType.equals("0x101")){
            	gcclientBuffuerView = new GCClientBufferView(SharedApplication.getInstance().getApplicationContext());
            }
            else{
            	surfaceView = new GCClientSurfaceView(SharedApplication.getInstance().getApplicationContext());
            	graphicMode = 1;
            }
            
            GCGamePad.setRenderMode(graphicMode, renderOption);
            
            gameThread = new GameThread(this);// スレッド準備、起動
            GCGamePad.setServerAddress(targetHostname, port);
            GCGamePad.setSecurityToken(securityToken);
            gameThread.start();    
        }
        else {
            // Missing host, zero port, missing token or a stale intent shows the error dialog
            // instead of connecting.
            String msg = W.n();
            showMessage(W.o(), msg);
        }
    }

    public void showMessage(String title, String msg) {
        // Stores the text, then shows the dialog now or marks it pending for onResume.
        dialogMessage = msg;
        dialogTitle = title;
        if(resumed) {
            showErrorDialog();
        } else {
            pendingDialog = 1;
        }
    }

    // 接続スレッド
    static class GameThread extends Thread {
        private final StreamingModeActivity activity;

        GameThread(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The progress indicator and render timeout are set up before startSession; on failure
            // neither is cleared here, so the timeout's failure dialog follows.
            activity.connectToServer();
            if (GCGamePad.startSession()) {
                // On success, input handling starts, and START_RENDER hides the progress indicator
                // if the activity is in the foreground.
                activity.onServerConnected();
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_START_RENDER));
            }
        }
    }

    // メッセージハンドラ: the current activity, on the UI thread
    static class StreamingHandler extends Handler {
        StreamingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the current instance when the message is handled, not when it was posted.
            final StreamingModeActivity activity = mStreamingModeActivity;
            switch (msg.what) {
                case MESSAGE_TYPE_CONNECT_SERVER:
                    activity.showProgress();
                    break;
                case MESSAGE_TYPE_START_RENDER:
                    // When paused, the pending state 2 set in onServerConnected lets onResume hide
                    // the progress indicator instead.
                    if (activity.resumed) {
                        activity.hideProgress();
                    }
                    break;
                case MESSAGE_TYPE_GAME_CONFIG:
                    m_game_title = msg.getData().getIntArray(MESSAGE_KEY)[0];
                    break;
                case MESSAGE_TYPE_FAIL_START:
                    activity.showMessage(W.o(), activity.getResources().getString(R.string.error_normal));
                    break;
                case MESSAGE_TYPE_FAIL_START_OTHER:
                    activity.stopStreaming();
                    finishToBrowser(activity);
                    break;
            }
        }
    }

    static class StopCallbackRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread, posted by stopCallbackForNative.
            mStreamingModeActivity.handleConnectionStatus();
        }
    }

    // 接続タイムアウト: no first frame in ten seconds
    static class RenderTimeoutTask extends TimerTask {
        private final StreamingModeActivity activity;

        RenderTimeoutTask(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Moves from the timer thread to the UI thread; no dialog is shown once the activity
            // is finishing.
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing()) {
                    activity.showMessage(W.o(), activity.getResources().getString(R.string.error_message_connect_fail));
                }
            });
        }
    }

    static class PauseButtonReleaseTask extends TimerTask {
        PauseButtonReleaseTask(StreamingModeActivity activity) {
        }

        @Override
        public void run() {
            // Releases the pause code pressed by pressPauseButton 150 ms earlier.
            GCGamePad.sendButton(116, 0);
        }
    }

    static class UnpauseButtonReleaseTask extends TimerTask {
        UnpauseButtonReleaseTask(StreamingModeActivity activity) {
        }

        @Override
        public void run() {
            // Releases the unpause code pressed by pressPauseButton 150 ms earlier.
            GCGamePad.sendButton(117, 0);
        }
    }

    // Three minutes in the background end the session.
    static class BackgroundIdleTimerTask extends TimerTask {
        private final StreamingModeActivity activity;

        BackgroundIdleTimerTask(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the UI thread; onResume cancels this timer when the user comes back within
            // three minutes.
            activity.runOnUiThread(() -> {
                activity.stopStreaming();
                finishToBrowser(activity);
            });
        }
    }

    // A finishing activity still there after three minutes stops streaming.
    static class FinishingIdleTimerTask extends TimerTask {
        private final StreamingModeActivity activity;

        FinishingIdleTimerTask(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Stops streaming only when the activity is not yet destroyed.
            activity.runOnUiThread(() -> {
                if (!activity.isDestroyed()) {
                    activity.stopStreaming();
                }
            });
        }
    }

    static class StopSessionReceiver extends BroadcastReceiver {
        private final StreamingModeActivity activity;

        StopSessionReceiver(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reached from the stop-session broadcast registered in onCreate.
            activity.stopStreaming();
            finishToBrowser(activity);
        }
    }

    // The settings screen has closed: the next pause is a trip to the background again.
    static class ResumeSessionReceiver extends BroadcastReceiver {
        private final StreamingModeActivity activity;

        ResumeSessionReceiver(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The next onPause is again treated as going to the background.
            activity.settingsOpened = false;
        }
    }

    // ゲームパッド入力: gamepad and D-pad keys, joystick sticks
    static class GamepadInputHandler {
        /**
         * Set by onServerConnected through start, so events before the connection fall through.
         */
        private boolean started = false;

        GamepadInputHandler(StreamingModeActivity activity) {
        }

        void start() {
            started = true;
        }

        boolean handleKeyEvent(KeyEvent event) {
            final int source = event.getSource();
            // Only keys from sources with the gamepad or D-pad bits are sent; each sends its key
            // code with 1 on ACTION_DOWN and 0 for any other action.
            if (!started || ((source & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
                    && (source & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD)) {
                return false;
            }
            GCGamePad.sendButton(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0);
            return true;
        }

        boolean handleMotionEvent(MotionEvent event) {
            // Every joystick event sends all four axes: X and Y as the left stick, Z and RZ as the
            // right.
            if (!started || (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
                return false;
            }
            GCGamePad.sendButton(GC_AXIS_ANALOGL_X, analog(event.getAxisValue(MotionEvent.AXIS_X)));
            GCGamePad.sendButton(GC_AXIS_ANALOGL_Y, analog(event.getAxisValue(MotionEvent.AXIS_Y)));
            GCGamePad.sendButton(GC_AXIS_ANALOGR_X, analog(event.getAxisValue(MotionEvent.AXIS_Z)));
            GCGamePad.sendButton(GC_AXIS_ANALOGR_Y, analog(event.getAxisValue(MotionEvent.AXIS_RZ)));
            return true;
        }

        // -1..1 to ANALOG_MIN_DATA..ANALOG_MAX_DATA
        private static int analog(float value) {
            // Worked values: 0 gives -65535 + 0.5 × 131070 = 0, 1 gives 65535, and -0.5 gives
            // -32767.5, which Math.round makes -32767.
            return Math.round(ANALOG_MIN_DATA + (value + 1) / 2 * (ANALOG_MAX_DATA - ANALOG_MIN_DATA));
        }
    }

    // エラーダイアログ: OK, a cancel or Back each stop streaming and return to the browser
    static class ErrorDialogOkListener implements DialogInterface.OnClickListener {
        private final StreamingModeActivity activity;

        ErrorDialogOkListener(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stops streaming and finishes; ExitDialogOkListener reuses this for the exit
            // confirmation.
            activity.stopStreaming();
            finishToBrowser(activity);
        }
    }

    static class ErrorDialogOnCancelListener implements DialogInterface.OnCancelListener {
        private final StreamingModeActivity activity;

        ErrorDialogOnCancelListener(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A dismissed error dialog ends the session the same way OK does.
            activity.stopStreaming();
            finishToBrowser(activity);
        }
    }

    static class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {
        private final StreamingModeActivity activity;

        ErrorDialogKeyListener(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only Back on key release ends the session; every other key returns false, so the
            // dialog handles it as usual.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            activity.stopStreaming();
            finishToBrowser(activity);
            return true;
        }
    }

    // 終了ダイアログ: OK ends the session, anything else closes the dialog and the session goes on
    static class ExitDialogOkListener extends ErrorDialogOkListener {
        /**
         * Inherits onClick, so OK stops streaming and finishes.
         */
        ExitDialogOkListener(StreamingModeActivity activity) {
            super(activity);
        }
    }

    static class ExitDialogCancelButtonListener implements DialogInterface.OnClickListener {
        private final StreamingModeActivity activity;

        ExitDialogCancelButtonListener(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog and restores fullscreen; the session keeps running.
            dialog.dismiss();
            activity.applyFullscreen();
        }
    }

    static class ExitDialogOnCancelListener implements DialogInterface.OnCancelListener {
        private final StreamingModeActivity activity;

        ExitDialogOnCancelListener(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A dismissal only restores fullscreen.
            activity.applyFullscreen();
        }
    }

    static class ExitDialogKeyListener implements DialogInterface.OnKeyListener {
        private final StreamingModeActivity activity;

        ExitDialogKeyListener(StreamingModeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back on release closes the dialog and restores fullscreen; other keys are left to
            // the dialog.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            dialog.dismiss();
            activity.applyFullscreen();
            return true;
        }
    }
}
