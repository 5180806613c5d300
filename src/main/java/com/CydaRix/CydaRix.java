/*
 * Runs the live-video screen: it logs in to a server through a CoreHandle view, shows the picture,
 * and lets the user switch among up to 25 channels and drive camera-control codes. onCreate reads
 * the last saved login, sizes the video area from the screen dimensions and orientation, wires the
 * bottom bar, channel and PTZ buttons, and may ask for a login. startThread runs run() on a worker
 * thread, which starts the core session and then schedules a one-second TimerTask. Each tick posts
 * GUINULLDVR to the main-thread handler, which polls the channel buffers, stops or restarts a
 * vanished channel, redraws the buttons and turns error codes into dialogs. Shutdown paths (back
 * key, close button, onPause, onDestroy) share static flags with the decode side and wait briefly
 * for decoding to stop.
 */
package com.CydaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state is held in public static fields, so flags such as login, Display and the channel
 * buffers carry over when a new instance is created, for example after returning from the settings
 * screen, while instance fields start fresh each time.
 */
public class CydaRix extends Activity implements Runnable
{
	public static boolean fdialogexit= false;
	private File path = new File( "/sdcard/himi" );
	private File file = new File( "/sdcard/himi/himi.db" );
	/**
	 * Path of the serialized FileLogMsg that the login dialog rewrites and ReadLogMsg reads;
	 * ReadLogMsg tests and creates the file through a literal path with the same text, so both
	 * must change together.
	 */
	public static String iniFileName = "/sdcard/MSur.dat";
	public static int mplayermodl=0;
	/**
	 * Holds the saved logins; the entry at DvrCount-1 is treated as the most recent and supplies
	 * servername, username, password and channel.
	 */
	private FileLogMsg fileLogMsg = new FileLogMsg();
	/**
	 * Raw display size from onCreate; comparing the two decides portrait versus landscape here, in
	 * ChangchNo and in Refresh_Ch.
	 */
	public static float screen_width;
	public static float screen_height;
	/**
	 * Size of the video area handed to jyhchangedst, jyhInitDisplay and Display_init; onTouchEvent
	 * changes width when toggling full screen.
	 */
	public static float width;
	public static float height;
	/**
	 * Message codes for the handler; GUINULLDVR (258) doubles as the periodic tick and as the
	 * login-failure signal.
	 */
	private static final int GUINETSUCESSMSG = 0;
	private static final int GUINETFAILMSG = 16;
	public static CharSequence str_chn = null;
	public static CharSequence str_sys = null;
	/**
	 * The value 100 marks "not chosen yet": change_chn stays 100 until a channel button is
	 * pressed, and string_to_byte and the handler both test for it.
	 */
	public static int getchn = 100;
	public static int view_chn = 100;
	public static int change_chn = 100;
	public static int set_chn = 100;
	/**
	 * One-shot channel numbers that the handler copies out of Del_chbuf and New_chbuf; save_Del_ch
	 * remembers the channel that vanished while it was being viewed so it can be restarted when it
	 * comes back.
	 */
	public static int Del_ch = 0;
	public static int New_ch = 0;
	public static int save_Del_ch = 0;
	private MyDatabaseHelper mSQLmain = null;
	/**
	 * Server name of the last successful login; onCreate compares it with the loaded name to
	 * decide whether a reconnect is needed.
	 */
	public static String save_Sever = null;
	/**
	 * stop is set by every shutdown path and by the full-screen toggle; the waits in those paths
	 * run only while decode stays true.
	 */
	public static boolean stop = false;
	public static boolean Display = false;
	public static boolean isdisp = false;
	public static boolean decode = true;
	public static  boolean start_decode = true;
	public static boolean ToantherACT = false;
	public static int jyhdecoderet = 0;
	public static boolean login = false;
	public static boolean mbDraw = false;
	PowerManager.WakeLock wakeLock;
	/**
	 * chn_buf is 50 bytes but only slots 0 to 24 are read; slot i holds the number i+1 when that
	 * channel exists and 0 otherwise, which the channel buttons and Refresh_Ch rely on.
	 */
	public static byte[] chn_buf;
	/**
	 * Single-byte outboxes filled by jyhgetchnno; the handler reads a nonzero value once and
	 * zeroes it so the same event is not handled twice.
	 */
	public static byte[] Del_chbuf ;
	public static byte[] New_chbuf ;
	/**
	 * Static so the anonymous listeners can reach it as CydaRix.view; each onCreate replaces it
	 * with a new CoreHandle.
	 */
	static CoreHandle view;
	ImageButton mCam;
	ImageButton mClose;
	ImageButton mSet;
	ImageButton mLogin;
	ImageButton mch1;
	ImageButton mch2;
	ImageButton mch3;
	ImageButton mch4;
	ImageButton mch5;
	ImageButton mchsw;
	ImageButton mptz;
	ImageButton mct;
	ImageButton mup;
	ImageButton mdown;
	ImageButton mleft;
	ImageButton mright;
	/**
	 * Shown by startThread unless view_no is 3, and dismissed by run on both the success and
	 * failure branches.
	 */
	ProgressDialog progressDialog;
	/**
	 * One past the last channel of the page shown; the five buttons map to next_page_ch-5 through
	 * next_page_ch-1, so page 1 holds 6, page 2 holds 11, up to 26 for page 5.
	 */
	int next_page_ch = 1;
	/**
	 * Current channel page, 1 to 5; the channel listeners and Refresh_Ch pick the chn_buf slots
	 * and images from it.
	 */
	int Btn_ChangchNo_no = 1;
	/**
	 * A value of 3 read back from the application map skips the progress dialog and forces the
	 * reconnect logic in onCreate; run sets it to 1 afterwards.
	 */
	int view_no = 0;
	/**
	 * Result of jyhStartCoreHand, or a negative jyhgetinfo result stored by the handler; 1 means
	 * success, values at or below 0 raise an error dialog and are then reset to 1.
	 */
	int ret_getcore = 1;
	/**
	 * Number of empty slots among chn_buf[0..24] when the buttons were last redrawn; the handler
	 * redraws only when this count changes.
	 */
	int save_chn = 0;
	protected static final int GUINULLDVR = 258;
	ByteBuffer channelbuf;
	ByteBuffer delbuf;
	ByteBuffer newbuf;
	private String servername = null;
	private String username = null;
	private String password = null;
	private String channel = null;
	private String saveservername = null;
	/**
	 * Instance field, so it is false on every new instance and the core and decoder are
	 * initialised in each onCreate.
	 */
	private boolean inidata = false;
	private boolean mLongTouch = false;
	private boolean catchHomeKey = true;
	/**
	 * One Timer for the instance; once onDestroy cancels it, any further schedule call throws
	 * IllegalStateException, which run catches.
	 */
	private final Timer timer = new Timer();
	/**
	 * The repeating tick task; run cancels the previous one before creating its own so only the
	 * newest keeps posting.
	 */
	private TimerTask task;
	/**
	 * Set from the screen dimensions in onCreate; onTouchEvent reacts only when Land is true and
	 * Port is false.
	 */
	public static boolean Land = true;
	public static boolean Port = true;
	private EditText server_login;
	private EditText name_login;
	private EditText password_login;
	public static boolean net_off = true;
	/**
	 * Extra message codes; Notset_servername and servername_error make the handler show a warning
	 * through WarnMsg.
	 */
	protected static final int Info_user_pw = 256;
	protected static final int Notset_servername = 257;
	protected static final int servername_error = 259;
	public static boolean ctrldialog = false;
	/**
	 * True while the PTZ pad is showing; most bottom-bar and channel listeners ignore touches
	 * then, and the back key hides the pad and clears it.
	 */
	public static boolean ptzbtn = false;
	/**
	 * Counts how many times onCreate has taken the landscape branch.
	 */
	public static int landnumber = 0;
	private static TextView mchn ;
	private static final TextView log = null;
	/**
	 * Label made visible by the handler when the viewed channel disappears and hidden again when a
	 * channel is chosen or restored.
	 */
	private static TextView server_side_dis;
	public static boolean server_side = false;
	public static String server_side_str = null;
	/**
	 * Video origin and channel-label size, computed in onCreate from the screen size.
	 */
	public static float mstartX;
	public static float mstartY;
	public static float chn_w;
	public static float chn_h;
	ImageButton mzoomred;
	ImageButton mzoomadd;
	ImageButton mfocured;
	ImageButton mfocuadd;
	ImageButton mcircered;
	ImageButton mcirceadd;
	private ImageButton iright;
	private ImageButton ileft;
	private ImageButton idown;
	private ImageButton iup;
	private ImageButton irightred;
	private ImageButton ileftred;
	private ImageButton ictrlred;
	private ImageButton irightadd;
	private ImageButton ileftadd;
	private ImageButton ictrladd;
	private ImageButton iptzback;
	private RelativeLayout dialogview;
	private Dialog dialog;
	View viewland = null;
	View viewport = null;
	View viewfull = null; // the video view that the last double tap added, with viewland over it
	/**
	 * Double-tap state for onTouchEvent: count of downs so far and the times of the first and
	 * second down; Fullscreen records which layout is shown.
	 */
	private int count = 0;
	private long firClick = 0;
	private long secClick = 0;
	private boolean Fullscreen = false;
	/**
	 * Builds the screen in a fixed order: cached strings, network warning, saved login, wake lock,
	 * orientation flags, fresh channel buffers, a new CoreHandle, state restored from settings,
	 * then one of two layouts, and finally the connect and login-icon logic. The video view is
	 * added before any inflated layout so the layouts sit on top of it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resource strings are copied into statics so code without a Context can read them.
		str_chn = getString(R.string.channel_no);
		str_sys = getString(R.string.systeminfo);
		server_side_str = getString(R.string.serverside);
		ConnectivityManager conn = ( ConnectivityManager ) getSystemService (CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		// With no active network only a dialog is shown; setup continues and a later login attempt
		// will fail on its own.
		if(net != null && net.isAvailable()) 
		{
			Log.i("net", "yes  ----------");
		}
		else{
			Log.i("net", "not  ----------");
			dialognonet();	
		}
		// Must run before the layout branches: a loaded servername makes the portrait branch skip
		// the login dialog, and string_to_byte below uses the loaded values.
		ReadLogMsg();
		PowerManager pm = ( PowerManager ) getSystemService( POWER_SERVICE );
		// The bright-screen lock is held from here on; onPause releases it and onResume takes it
		// again.
		wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity" );
	 	wakeLock.acquire();
		Display display = getWindowManager().getDefaultDisplay();	
       	screen_width = display.getWidth();// 取得屏幕的宽
       	screen_height = display.getHeight();// 取得屏幕的高
       	// A taller-than-wide display counts as portrait; a square one is taken as landscape.
       	if(screen_height>screen_width)
       	{
       		Log.i("port", "00000");
       		CydaRix.Port = true;
    		CydaRix.Land = false;
       	}else{   
       		Log.i("Land", "111111");
       		CydaRix.Port = false; 
    		CydaRix.Land = true;
       	}
       	// New buffers on every creation, so channel state from before a recreate is dropped until
       	// the next poll fills them.
       	CydaRix.chn_buf = new byte[50];
       	CydaRix.Del_chbuf = new byte[1];
       	CydaRix.New_chbuf = new byte[1];
       	CydaRix.Del_chbuf[0] = 0;
       	CydaRix.New_chbuf[0] = 0;
       	for(int i=0; i<CydaRix.chn_buf.length; i++){
       	   CydaRix.chn_buf[i] = 0;
   		}
       	view = new CoreHandle(CydaRix.this);
       	// Core and decoder set up with a 352 by 288 decode size before any display sizing below.
       	if(!inidata){
            view.jyhInitCoreHand(1,1,1,1);
        	view.jyhInitDecode(352, 288);
        	inidata = true;
       	}
       	// Set by the settings button before it finishes this activity; the page, switch number,
       	// view number, server name and Display flag were stored in the application map as strings
       	// and a Boolean.
       	if(ToantherACT){
       		Log.i("tosetting", "ooooooo");
       		DemoApplication app = ( DemoApplication ) getApplication();
        	String stri = (String) app.get("ch_no");
        	next_page_ch = Integer.parseInt(stri);
        	stri = (String) app.get("sw_no");
        	Btn_ChangchNo_no = Integer.parseInt(stri); 
        	stri = (String) app.get("view_no");
        	view_no = Integer.parseInt(stri); 
        	saveservername = (String) app.get("servername");
        	isdisp = (Boolean) app.get("Display"); 
        	Display = isdisp;
       	}
       	// Steps back one page because ChangchNo adds 5 again; for example a stored 11 becomes 6,
       	// and ChangchNo brings it back to 11, the same page.
       	if(next_page_ch > 1)
       		next_page_ch -= 5;
       	addContentView(view, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
       	int orientation = getResources().getConfiguration().orientation;        //取得手机屏幕的方向
       	if(orientation==Configuration.ORIENTATION_LANDSCAPE)                    //横向
		{       
       		Log.i("info", "landscape");
       		landnumber++;
       		ptzbtn = false;
       		viewland = getLayoutInflater().inflate(R.layout.jyhmainland,null);
       		addContentView(viewland, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
       		// Only the formula below decides the landscape width: 280/320 of the screen width, so
       		// 480 gives 420 and 800 gives 700, except 854 gives 760 and 432 gives 390; height is
       		// the full screen height.
       		width = 320;
       		height = screen_height;
       		if(320 == screen_width && 240 == screen_height){
           		width = 320;
           	}else if(480 == screen_width && 320 == screen_height){
           		width = 370;
           	}else if(800 == screen_width && 480 == screen_height){
           		width = 618;
           	}
       		float w = 320;
           	width = 280/w*screen_width;
           	if(854 == screen_width){
           		width = 760;
           	}else if(432 == screen_width){
           		width = 390;
           	}
        	mstartX = 0;
        	mstartY = 0;
        	// The display is torn down and rebuilt at the new size: decoding is paused, display
        	// released, decoding re-enabled, then after a 100 ms pause the destination and display
        	// are set up again.
        	view.jyhsetnodecode();
       		view.Display_fini();
        	view.jyhsetdecode();
        	view.jyhFiniDisplay();
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	view.jyhchangedst((int)width, (int)height);
        	view.jyhInitDisplay((int)width, (int)height);
        	view.Display_init((int)width, (int)height);
        	// Arguments are height then width, so in landscape the smaller first value sends
        	// Bottom_btn to its landscape branch.
        	Bottom_btn((int)screen_height,(int)screen_width);
        	// Finds the on-screen PTZ buttons and hides them so the pad starts closed.
        	getptz();
        	view.PlayVideo(null);
		}else if(orientation==Configuration.ORIENTATION_PORTRAIT)               //竖向
		{
			Log.i("info", "portrait");    
	       	ptzbtn = false;
	       	viewport = getLayoutInflater().inflate(R.layout.jyhmainptz,null);       //插入竖排的主界面
	       	addContentView(viewport, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	       	// Only the assignments after the first if-chain decide the portrait values: width is
	       	// the screen width and height is 214/320 of the screen height, so 640 gives 428, with
	       	// fixed 312, 530, 580 and 290 for heights 480, 800, 854 and 432.
	       	width = 240;
	       	height = 204;
	       	mstartX = 0;
	       	mstartY = 15;
	       	if(320 == screen_height && 240 == screen_width){
	       		width = 240;
	       		height = 214;
	       		mstartX = 0;
	        	mstartY = 15;
	        	chn_w = 150;
	        	chn_h=10;
	       	}else if(320 == screen_width && 480 == screen_height){
	       		width = 300;
	       		height = 248;
	       		mstartX = 10;
	        	mstartY = 60;
	        	chn_w = 125;
	        	chn_h = 50;
	       	}else if(480 == screen_width && 800 == screen_height){
	       		width = 466;
	       		height = 386;
	       		mstartX = 10;
	        	mstartY = 100;
	        	chn_w = 240;
	        	chn_h = 80;
	       	}
	       	width = screen_width;
	       	float w = 240;
	       	float h = 320;
	       	height = 214/h*screen_height;
	       	if(480 == screen_height){
	       		height = 312;
	       	}else if(800 == screen_height){
	       		height = 530;
	       	}else if(854 == screen_height){
	       		height = 580;
	       	}else if(432 == screen_height){
	       		height = 290;
	       	}
	       	// Offsets scale from a 240 by 320 reference: for a 320 by 480 screen mstartY is
	       	// 15/320*480 = 22.5, chn_w is 150/240*320 = 200 and chn_h is 15.
	       	mstartX = 0;
        	mstartY = 15/h*screen_height;
        	chn_w = 150/w*screen_width;
        	chn_h=10/h*screen_height;
        	view.jyhsetnodecode();
        	view.Display_fini();
        	view.jyhFiniDisplay();
        	view.jyhsetdecode();
        	// Buttons are wired before the display is rebuilt; Bottom_Ch must come before
        	// ChangchNo so Refresh_Ch finds the five channel buttons.
        	Bottom_btn((int)screen_height,(int)screen_width);
        	Bottom_Ch((int)screen_height,(int)screen_width);
        	Ch_switch((int) screen_height, (int) screen_width);
        	getptz(); 
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	view.jyhchangedst((int)width, (int)height);
        	view.jyhInitDisplay((int)width, (int)height);
        	view.Display_init((int)width, (int)height);
        	view.PlayVideo(null);  
        	// login can still be true from a previous instance; the tick timer is restarted here
        	// because the new instance has its own Timer.
        	if(login){
        		Timer();
        	}
        	// The first call moves next_page_ch from 1 to 6, so page 1 maps its buttons to
        	// channels 1 to 5, and redraws them.
        	ChangchNo();
        	// Only when nothing was loaded from the saved file does the user get the login form.
        	if(servername==null){
        		View textlogin = LayoutInflater.from(this).inflate(R.layout.login, (ViewGroup)findViewById(R.id.login));
            	server_login = (EditText)textlogin.findViewById(R.id.etserver);
            	name_login = (EditText)textlogin.findViewById(R.id.etname);
            	password_login = (EditText)textlogin.findViewById(R.id.etpw);
         		CharSequence ok = getString(R.string.ok);
         		CharSequence cancel = getString(R.string.cannel);
         		new AlertDialog.Builder(this).setView(textlogin).setPositiveButton(ok, new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int which) { 
                        Log.i("ok", "ok");
                        // The channel is fixed to "1"; a button press later overrides it through
                        // change_chn.
                        String server_input = server_login.getText().toString().trim();
                        String name_input = name_login.getText().toString().trim();
                        String pass_input = password_login.getText().toString().trim();
                        String chn_input = "1";
                        servername = server_input;
                        username = name_input;
                        password = pass_input;
                        channel = chn_input;
                        // Only a server name of exactly 14 characters is saved and used to
                        // connect; any other length just leaves the typed values in the fields
                        // without connecting.
                        if((server_input != null) && (14 == server_input.length())){
                        	// The new entry is appended at DvrCount, so it becomes the entry
                        	// ReadLogMsg picks next time.
                        	fileLogMsg.Logmsg[fileLogMsg.DvrCount] = new LogMsg(server_input,
        							name_input, pass_input, Short.valueOf(chn_input));
        					fileLogMsg.DvrCount++;
        					// The whole FileLogMsg, old entries included, is rewritten; a write
        					// error is only logged and the connection attempt below still runs.
        					try (ObjectOutputStream out = new ObjectOutputStream(
        								new BufferedOutputStream(new FileOutputStream(
        										iniFileName)))) {
        						out.writeObject(fileLogMsg);
        						out.flush();
        						Log.i("save", "end");   
        					} catch (Exception e) {
        						e.printStackTrace();
        						Log.i("save", "error");   
        					}        					
                        	// string_to_byte passes the new credentials to the core before
                        	// startThread opens the session.
                        	string_to_byte();
                        	startThread();
                        }
                    } 
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() { 
                	 public void onClick(DialogInterface dialog, int whichButton) { 
                		 Log.i("can", "can");   	           
                 } 
                }).show();        		
        	}
		}
		// Runs in both orientations with whatever credentials are loaded at this point; a login
		// typed in the dialog calls it again later.
		string_to_byte();
		// Coming back with view_no 3 reconnects when the server changed or no session is active,
		// or when no server was ever saved; an active session to the same server is kept.
		if(3 == view_no){	
			Log.i("historytomain", "3333333");
			if(save_Sever != null){
				if(!(save_Sever.equals(servername))){
	        		Log.i("ddd", "jjjjjjjjjjj");
	        		startThread();
	        	}else{
	        		if(login == false)
	        			startThread();
	        	}
			}else{
				Log.i("dddddddd", "ddddddddddddddd");
				startThread();
			}
			Display = true;
    	}	       
		// The login icon shows the Display flag: succlogin when the picture is shown, jyhlogin
		// otherwise; in landscape mLogin is never looked up, so it stays null there.
		if(login == true){
	   		if(false == Display){
	   			Log.i("false", "mbdraw");
				if(mLogin != null){
					mLogin.setImageResource(R.drawable.jyhlogin);
				}
	   	   	}else if(true == Display){
		   	   	Log.i("true", "mbdraw");
				if(mLogin != null){
					mLogin.setImageResource(R.drawable.succlogin);
				}
	    	}
		}
	}

/**
 * Builds a translucent dialog with a 240 by 320 RelativeLayout of image buttons arranged in three
 * rows under a title, then shows it. Each button with a listener sends its own code to jyhcontrol
 * when pressed (up 0, down 1, left 2, right 3, 4 to 9 for the add and red buttons) and 10 on
 * release; the remaining buttons have no listener. onPause dismisses the dialog.
 */
protected void dialogptz(){
	dialog = new Dialog(this, R.style.dialog);
	WindowManager.LayoutParams lpd = dialog.getWindow().getAttributes();
	// Both the window alpha and the dim amount are 0.2, so the dialog is mostly see-through and
	// barely darkens the video behind.
	lpd.alpha = 0.2f;
	lpd.dimAmount = 0.2f;
	dialog.getWindow().setAttributes(lpd);
	ImageButton title = new ImageButton(this);
	title.setBackgroundResource(R.drawable.ctrltop);
	RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	titleparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	titleparams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	title.setId(1);
	ImageButton ptzleftl = new ImageButton(this);
	ptzleftl.setBackgroundResource(R.drawable.left2);
	RelativeLayout.LayoutParams ptzleftlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	// Each button's id is set before the next button's rule reads it with getId(), so the RIGHT_OF
	// and BELOW chains depend on this order.
	ptzleftlParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzleftlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	ptzleftl.setId(89);
	ImageButton ptzleft = new ImageButton(this);
	ptzleft.setBackgroundResource(R.drawable.left);
	RelativeLayout.LayoutParams ptzleftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzleftParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzleftParams.addRule(RelativeLayout.RIGHT_OF,ptzleftl.getId());
	ptzleft.setId(3);
	ImageButton ptzleftr = new ImageButton(this);
	ptzleftr.setBackgroundResource(R.drawable.leftl);
	RelativeLayout.LayoutParams ptzleftrParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzleftrParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzleftrParams.addRule(RelativeLayout.RIGHT_OF,ptzleft.getId());
	ptzleftr.setId(4);
	ImageButton ptzup = new ImageButton(this);
	ptzup.setBackgroundResource(R.drawable.up);
	RelativeLayout.LayoutParams ptzupParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzupParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzupParams.addRule(RelativeLayout.RIGHT_OF,ptzleftr.getId());
	ptzup.setId(5);
	ImageButton ptzupr = new ImageButton(this);
	ptzupr.setBackgroundResource(R.drawable.leftl);
	RelativeLayout.LayoutParams ptzuprParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzuprParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzuprParams.addRule(RelativeLayout.RIGHT_OF,ptzup.getId());
	ptzupr.setId(6);
	ImageButton ptzdown = new ImageButton(this);
	ptzdown.setBackgroundResource(R.drawable.down);
	RelativeLayout.LayoutParams ptzdownParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzdownParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzdownParams.addRule(RelativeLayout.RIGHT_OF,ptzupr.getId());
	ptzdown.setId(7);
	ImageButton ptzdownr = new ImageButton(this);
	ptzdownr.setBackgroundResource(R.drawable.leftl);
	RelativeLayout.LayoutParams ptzdownrParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzdownrParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzdownrParams.addRule(RelativeLayout.RIGHT_OF,ptzdown.getId());
	ptzdownr.setId(8);
	ImageButton ptzright = new ImageButton(this);
	ptzright.setBackgroundResource(R.drawable.right);
	RelativeLayout.LayoutParams ptzrightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzrightParams.addRule(RelativeLayout.BELOW, title.getId());
	ptzrightParams.addRule(RelativeLayout.RIGHT_OF,ptzdownr.getId());
	ptzright.setId(9);
	ImageButton ptzbackup = new ImageButton(this);
	ptzbackup.setBackgroundResource(R.drawable.ptzbackup);
	RelativeLayout.LayoutParams ptzbackupParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzbackupParams.addRule(RelativeLayout.BELOW, ptzupr.getId());
	ptzbackupParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	ptzbackup.setId(1001);
	ImageButton ptzcleftaddl = new ImageButton(this);
	ptzcleftaddl.setBackgroundResource(R.drawable.ptzlefta);
	RelativeLayout.LayoutParams ptzleftaddlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzleftaddlParams.addRule(RelativeLayout.BELOW, ptzbackup.getId());
	ptzleftaddlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	ptzcleftaddl.setId(1005);
	ImageButton ptzleftadd = new ImageButton(this);
	ptzleftadd.setBackgroundResource(R.drawable.add);
	RelativeLayout.LayoutParams ptzleftaddParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzleftaddParams.addRule(RelativeLayout.BELOW, ptzbackup.getId());
	ptzleftaddParams.addRule(RelativeLayout.RIGHT_OF,ptzcleftaddl.getId());
	ptzleftadd.setId(1006);
	ImageButton ptzleftaddr = new ImageButton(this);
	ptzleftaddr.setBackgroundResource(R.drawable.add_ctrl);
	RelativeLayout.LayoutParams ptzleftaddrParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzleftaddrParams.addRule(RelativeLayout.BELOW, ptzbackup.getId());
	ptzleftaddrParams.addRule(RelativeLayout.RIGHT_OF,ptzleftadd.getId());
	ptzleftaddr.setId(1013);
	ImageButton ptzctrladd = new ImageButton(this);
	ptzctrladd.setBackgroundResource(R.drawable.add);
	RelativeLayout.LayoutParams ptzctrladdParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzctrladdParams.addRule(RelativeLayout.BELOW, ptzbackup.getId());
	ptzctrladdParams.addRule(RelativeLayout.RIGHT_OF,ptzleftaddr.getId());
	ptzctrladd.setId(1002);
	ImageButton ptzctrladdr = new ImageButton(this);
	ptzctrladdr.setBackgroundResource(R.drawable.add_ctrl);
	RelativeLayout.LayoutParams ptzctrladdrParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzctrladdrParams.addRule(RelativeLayout.BELOW, ptzbackup.getId());
	ptzctrladdrParams.addRule(RelativeLayout.RIGHT_OF,ptzctrladd.getId());
	ptzctrladdr.setId(1003);
	ImageButton ptzrightadd = new ImageButton(this);
	ptzrightadd.setBackgroundResource(R.drawable.add);
	RelativeLayout.LayoutParams ptzrightaddParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzrightaddParams.addRule(RelativeLayout.BELOW, ptzbackup.getId());
	ptzrightaddParams.addRule(RelativeLayout.RIGHT_OF,ptzctrladdr.getId());
	ptzrightadd.setId(1004);
	ImageButton ptzback = new ImageButton(this);
	ptzback.setBackgroundResource(R.drawable.ffdd);
	RelativeLayout.LayoutParams ptzbackParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzbackParams.addRule(RelativeLayout.BELOW, ptzctrladd.getId());
	ptzbackParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	ptzback.setId(1007);
	ImageButton ptzctrlredl = new ImageButton(this);
	ptzctrlredl.setBackgroundResource(R.drawable.add_ctrl);
	RelativeLayout.LayoutParams ptzctrlredlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzctrlredlParams.addRule(RelativeLayout.BELOW, ptzback.getId());
	ptzctrlredlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	ptzctrlredl.setId(1011);
	ImageButton ptzleftred = new ImageButton(this);
	ptzleftred.setBackgroundResource(R.drawable.red);
	RelativeLayout.LayoutParams ptzleftredParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzleftredParams.addRule(RelativeLayout.BELOW, ptzback.getId());
	ptzleftredParams.addRule(RelativeLayout.RIGHT_OF,ptzcleftaddl.getId());
	ptzleftred.setId(1012);
	ImageButton ptzleftredr = new ImageButton(this);
	ptzleftredr.setBackgroundResource(R.drawable.add_ctrl);
	RelativeLayout.LayoutParams ptzleftredrParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzleftredrParams.addRule(RelativeLayout.BELOW, ptzback.getId());
	ptzleftredrParams.addRule(RelativeLayout.RIGHT_OF,ptzleftred.getId());
	ptzleftredr.setId(1014);
	ImageButton ptzctrlred = new ImageButton(this);
	ptzctrlred.setBackgroundResource(R.drawable.red);
	RelativeLayout.LayoutParams ptzctrlredParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzctrlredParams.addRule(RelativeLayout.BELOW, ptzback.getId());
	ptzctrlredParams.addRule(RelativeLayout.RIGHT_OF,ptzleftredr.getId());
	ptzctrlred.setId(1008);
	ImageButton ptzctrlredr = new ImageButton(this);
	ptzctrlredr.setBackgroundResource(R.drawable.add_ctrl);
	RelativeLayout.LayoutParams ptzctrlredrParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzctrlredrParams.addRule(RelativeLayout.BELOW, ptzback.getId());
	ptzctrlredrParams.addRule(RelativeLayout.RIGHT_OF,ptzctrlred.getId());
	ptzctrlredr.setId(1009);
	ImageButton ptzrightred = new ImageButton(this);
	ptzrightred.setBackgroundResource(R.drawable.red);
	RelativeLayout.LayoutParams ptzrightredParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	ptzrightredParams.addRule(RelativeLayout.BELOW, ptzback.getId());
	ptzrightredParams.addRule(RelativeLayout.RIGHT_OF,ptzctrlredr.getId());
	ptzrightred.setId(1010);
	ImageButton below = new ImageButton(this);
	below.setBackgroundResource(R.drawable.ctrltop);
	RelativeLayout.LayoutParams belowparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	belowparams.addRule(RelativeLayout.BELOW, ptzctrlred.getId());
	belowparams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	title.setId(1011);
	
	dialogview = new RelativeLayout(this);
	dialogview.setLayoutParams(new RelativeLayout.LayoutParams(240,320));		
	dialogview.addView(title, titleparams);
	dialogview.addView(ptzleftl, ptzleftlParams);
	dialogview.addView(ptzupr, ptzuprParams);
	dialogview.addView(ptzdown, ptzdownParams);
	dialogview.addView(ptzdownr, ptzdownrParams);
	dialogview.addView(ptzright, ptzrightParams);
	dialogview.addView(ptzleft, ptzleftParams);
	dialogview.addView(ptzleftr, ptzleftrParams);
	dialogview.addView(ptzup, ptzupParams);
	dialogview.addView(ptzbackup, ptzbackupParams);
	dialogview.addView(ptzcleftaddl, ptzleftaddlParams);
	dialogview.addView(ptzctrladd, ptzctrladdParams);
	dialogview.addView(ptzctrladdr, ptzctrladdrParams);
	dialogview.addView(ptzrightadd, ptzrightaddParams);
	dialogview.addView(ptzleftaddr, ptzleftaddrParams);
	dialogview.addView(ptzleftadd, ptzleftaddParams);
	dialogview.addView(ptzback, ptzbackParams);
	dialogview.addView(ptzctrlred, ptzctrlredParams);
	dialogview.addView(ptzctrlredr, ptzctrlredrParams);
	dialogview.addView(ptzrightred, ptzrightredParams);
	dialogview.addView(ptzctrlredl, ptzctrlredlParams);
	dialogview.addView(ptzleftred, ptzleftredParams);
	dialogview.addView(ptzleftredr, ptzleftredrParams);
	// Listeners are attached after show; every one returns false so the touch continues to the
	// button's normal handling.
	dialog.setContentView(dialogview);
	dialog.show();
	ptzup.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(0);
				Log.i("down", "yes");
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
				Log.i("up", "yes");
			}
			return false;
		}
	});
	ptzdown.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(1);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
	ptzright.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(3);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
	ptzleft.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(2);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
	ptzctrladd.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(8);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
	ptzrightadd.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(4);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
	ptzleftadd.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(6);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});	
	ptzctrlred.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(9);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
	ptzrightred.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(5);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
	ptzleftred.setOnTouchListener(new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				CydaRix.view.jyhcontrol(7);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				CydaRix.view.jyhcontrol(10);
			}
			return false;
		}
	});
}
/**
 * Shows a one-button alert about the missing network; the button only closes it.
 */
protected void dialognonet(){
	CharSequence prompt = getString(R.string.prompt);
	CharSequence not_net = getString(R.string.not_net);
	CharSequence ok = getString(R.string.ok);
	Dialog dialog = new AlertDialog.Builder(CydaRix.this).setTitle(prompt).setMessage(not_net).setPositiveButton(ok, new DialogInterface.OnClickListener() { 
       public void onClick(DialogInterface dialog, int whichButton) { 
        } 
   }).create();
	dialog.show();
}
	/**
	 * Loads the saved logins and copies the latest entry into servername, username, password and
	 * channel. A missing file is created empty and false is returned; any read error is logged and
	 * true is still returned, leaving the fields unchanged, which covers an empty file and a
	 * DvrCount of 0.
	 */
	private boolean ReadLogMsg() {
		try {
			File f = new File("/sdcard/MSur.dat");
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		try (FileInputStream file = new FileInputStream(iniFileName);
			ObjectInputStream in = new ObjectInputStream(
					new BufferedInputStream(file)) {
				// Every class named in the stream is checked with isLogMsgClass before it is
				// loaded; a class outside that list ends the read with InvalidClassException,
				// which the outer catch logs.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!isLogMsgClass(name)) {
						throw new InvalidClassException(name, "Unexpected class in log file");
					}
					return super.resolveClass(desc);
				}
			}) {
			fileLogMsg = (FileLogMsg) in.readObject();
			servername = fileLogMsg.Logmsg[fileLogMsg.DvrCount-1].DvrName;
			username = fileLogMsg.Logmsg[fileLogMsg.DvrCount-1].UserName;
			password = fileLogMsg.Logmsg[fileLogMsg.DvrCount-1].PassWord;
			channel = Short.toString(fileLogMsg.Logmsg[fileLogMsg.DvrCount-1].Channel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Decides whether a class name from the saved stream may be loaded. Leading array markers are
	 * stripped and an L...; descriptor is unwrapped, so "[Lcom.CydaRix.LogMsg;" becomes
	 * "com.CydaRix.LogMsg" and passes; a primitive array such as "[S" leaves one letter and
	 * passes; everything else must be in com.CydaRix or be String, Number, Short or Integer, so
	 * "java.util.HashMap" fails.
	 */
	private static boolean isLogMsgClass(String name) {
		String element = name;
		while (element.startsWith("[")) {
			element = element.substring(1);
		}
		if (element.startsWith("L") && element.endsWith(";")) {
			element = element.substring(1, element.length() - 1);
		} else if (name.startsWith("[") && element.length() == 1) {
			return true;
		}
		return element.startsWith("com.CydaRix.")
				|| element.equals("java.lang.String")
				|| element.equals("java.lang.Number")
				|| element.equals("java.lang.Short")
				|| element.equals("java.lang.Integer");
	}
	/**
	 * Starts the one-second GUINULLDVR tick, first after one second, but only when a session is
	 * already active.
	 */
	public void Timer()
	{
		if(login == true)
		{
			task = new TimerTask() {
	            public void run() {
	                Message message = new Message();   
		            message.what = GUINULLDVR;
		            handler.sendMessage(message);
	            }
	        };
	        timer.schedule(task, 1000, 1000);
		}		
	}
	/**
	 * Works out set_chn and hands the credentials to the core. For example channel "3" with
	 * change_chn 100 gives set_chn 3, while an earlier press of the button for channel 7 makes it
	 * 7; jyhInitlInfo is called only for server names longer than 10 characters.
	 */
	public void string_to_byte()
	{
		Log.i("in", "string_to_byte");
		if((channel != null) && (channel.length() > 0))
			set_chn = Integer.parseInt(channel);
		if(100 != change_chn)
			set_chn = change_chn; 	
		if((servername != null) && (servername.length() > 10))  
			view.jyhInitlInfo(servername, username, password, set_chn);
	}
	/**
	 * Starts run() on a new thread. When not logged in it first rejects a server name shorter than
	 * 10 characters by posting servername_error, and otherwise shows the wait dialog unless
	 * view_no is 3; a null name skips the length check. When already logged in it goes straight to
	 * run, which ends the old session first.
	 */
	public void startThread()
	{
		if(!login){
			if((servername != null) && (10 > servername.length()))
			{
				Message message = new Message();   
				message.what = servername_error;
				handler.sendMessage(message);
				return;
			}
			CharSequence str_wait = getString(R.string.wait);
			CharSequence str_ing = getString(R.string.linking);
			if(3 != view_no){
				progressDialog = ProgressDialog.show(this, str_wait, str_ing,true);
			}
		}
		new Thread(this).start();
	}
	/**
	 * Worker-thread body that (re)opens the core session: any active session is ended, channel
	 * state is cleared, the core is started and queried once, login and save_Sever are updated on
	 * success, and the result is posted to the handler. The tick is always scheduled at the end,
	 * so polling runs after a failure too.
	 */
	@Override
	public void run()  
    {
		if(login){
    		// Ends the previous session and waits 300 ms before starting a new one;
    		// Thread.interrupted() only clears this thread's interrupt flag.
    		view.jyhFiniCoremaster();
			Log.i("master", "stop");
    	  	try{
        		Thread.sleep(300);
  			}catch(Exception e){}
			Thread.interrupted();
			login = false;
    	}
		// Clears the 25 channel slots so buttons show no channels until the first poll after
		// login.
		for(int j=0; j<25; j++)
		   	   CydaRix.chn_buf[j] = 0; 
		CydaRix.view_chn = 0;
		if(task != null)
			task.cancel();
		task = new TimerTask() {
            public void run() {
                Message message = new Message();   
	            message.what = GUINULLDVR;
	            handler.sendMessage(message);
            }
        };
		Log.i("jyhplayerrun", "start login");
		// Only a result of exactly 1 counts as success below; any other value, positive ones
		// included, takes the failure branch.
		ret_getcore = view.jyhStartCoreHand();
		// One immediate poll so chn_buf holds the available channels as soon as the login
		// finishes.
		view.jyhgetinfo();
		view.jyhgetchnno(chn_buf, Del_chbuf, New_chbuf);
		int n=0;
	    for(int j=0; j<25; j++){
	    	n = chn_buf[j]; 
	    	if(n != 0)
	    		break;
	    }
	    if(n != 0){
	    	Log.i("000000", "gggggg");
	    }		
		if(ret_getcore == 1){
			Log.i("ddddd55555", "ddfd666666");
			Log.i("start", "success");
			server_side =false;
			if(3 != view_no)
        		progressDialog.dismiss();
        	else
        		view_no = 1;
			save_Sever = servername; 
			// login is set before posting the success message, so the first tick already polls
			// channel state.
			login = true;
			Message message = new Message();
			message.what = GUINETSUCESSMSG;
		    handler.sendMessage(message);
		}else{
			Log.i("start", "error");
			login = false;
			server_side =true;
			Message message = new Message();
			// With login false the handler skips polling and goes straight to the ret_getcore
			// error handling.
			message.what = GUINULLDVR;
		    handler.sendMessage(message);
			if(3 != view_no)
        		progressDialog.dismiss();
        	else
        		view_no = 1;
		}
		Log.i("loginstart", "end");
		// onDestroy cancels the timer; scheduling on a cancelled Timer throws
		// IllegalStateException, which is caught so a login that finishes after the screen is gone
		// does not crash.
		try {
			timer.schedule(task, 1000, 1000);
		} catch (IllegalStateException e) {
			Log.i("loginstart", "screen already destroyed");
		}
    }
	/**
	 * Looks up and wires the bottom bar for the given orientation (height larger than width means
	 * portrait). It returns false, before attaching any listener, if a needed button is missing
	 * from the inflated layout. Portrait gets login, snapshot, settings, close and PTZ buttons;
	 * landscape gets only snapshot, close and PTZ, scaled in height.
	 */
	private boolean Bottom_btn(int height, int width)
	{
		if(height > width)
		{
			Log.i("pordlf", "09999999999999");
			server_side_dis = ( TextView ) findViewById(R.id.chn_side);
			if(server_side_dis != null){
				// The channel-lost label starts hidden and red; the handler shows it when the
				// viewed channel disappears.
				server_side_dis.setVisibility(View.GONE);
				server_side_dis.setTextColor(Color.RED);
			}
			mLogin = ( ImageButton ) findViewById(R.id.btn_login);
			mCam = ( ImageButton ) findViewById(R.id.btn_cam);
			mSet = ( ImageButton ) findViewById(R.id.btn_set);
			mClose = ( ImageButton ) findViewById(R.id.btn_colse);
			mchsw = ( ImageButton ) findViewById(R.id.btn_chsw);
			mptz = ( ImageButton ) findViewById(R.id.btn_ptz);
			if((mLogin == null) || (mCam == null) || (mSet == null) || (mClose == null) || (mchsw ==null)||(mptz == null)){
				return false;
			}
			mLogin.setOnTouchListener(new OnTouchListener()
			{
			    public boolean onTouch(View v, MotionEvent event)
				{
					// When not logged in, a press starts a login; when logged in it toggles
					// Display along with the icon and server_side, leaving the session open.
					if(!ptzbtn){
				    if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(!login)
						{
							startThread();
						}
						else if(login == true){
				    		 Log.i("login", "stop");
				    		 Log.i("master", "stop");
				    		 if(true == Display)
				    		 {
				    	   			Display = false;
				    	   			Log.i("false", "mbdraw");
									mLogin.setImageResource(R.drawable.jyhlogin);
									server_side = true;
				    	   	 }else{
				    	   			Display = true;
				    	   			Log.i("true", "mbdraw");
									mLogin.setImageResource(R.drawable.succlogin);	
									server_side = false;
				    	   	 }
						}				
				    }else if(event.getAction() == MotionEvent.ACTION_UP){
				    }
					}
				return false;
				}
			});	
			mCam.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					    if(event.getAction() == MotionEvent.ACTION_DOWN){
							mCam.setImageResource(R.drawable.jyhcam1);
							if(login){
								try {
									view.SaveBitmap();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
					    }else if(event.getAction() == MotionEvent.ACTION_UP){
					    	mCam.setImageResource(R.drawable.jyhcam);
					    }
					}
					return false;
				}
			});	
			mSet.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					    if(event.getAction() == MotionEvent.ACTION_DOWN){
					    	// Marks the hand-off so the next onCreate restores the page numbers,
					    	// server name and Display flag from the application map; this activity
					    	// then finishes and setting starts with FLAG_ACTIVITY_CLEAR_TOP.
					    	ToantherACT = true;
					    	mSet.setImageResource(R.drawable.jyhset1);
					    	DemoApplication app = ( DemoApplication ) getApplication();
					    	String stri = Integer.toString(next_page_ch);
					    	app.put("ch_no", stri);
					    	String sd = Integer.toString(Btn_ChangchNo_no);
					    	app.put("sw_no", sd);
					    	app.put("servername", servername);
							app.put("Display", Display);
							Intent Isetting = new Intent(CydaRix.this, setting.class);
							Isetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(Isetting);
							finish();
					    }else if(event.getAction() == MotionEvent.ACTION_UP){
							mSet.setImageResource(R.drawable.jyhset);
					    }
					}
					return false;
				}
			});
			mClose.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					    if(event.getAction() == MotionEvent.ACTION_DOWN){
							mClose.setImageResource(R.drawable.jyhcolse1);
							closeapp();
					    }else if(event.getAction() == MotionEvent.ACTION_UP){
					    	mClose.setImageResource(R.drawable.jyhcolse);
					    }
					}
					return false;
				}
			});
			mptz.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
						// The touch listener only swaps the pressed image; it returns false so the
						// click listener below still runs and opens the pad.
						if(login){
							if(event.getAction() == MotionEvent.ACTION_DOWN){
								mptz.setImageResource(R.drawable.jyhptz1);
							}else if(event.getAction() == MotionEvent.ACTION_UP){
								mptz.setImageResource(R.drawable.jyhptz);
							}
						}
					}
					return false;
				}
			});
			mptz.setOnFocusChangeListener(new OnFocusChangeListener()
			{
			  	public void onFocusChange(View v, boolean isFocused)
			  	{
			  		if(!ptzbtn){
			  			if(isFocused){
			  				mptz.setImageResource(R.drawable.jyhptz1);
			  			}else{
			  				mptz.setImageResource(R.drawable.jyhptz);
			  			}
			  		}
			  	}
		   });		
			mptz.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					mptz.setImageResource(R.drawable.jyhptz);
					// Opens the on-screen PTZ pad only with an active session; ptzbtn then makes
					// the other buttons ignore touches until back hides the pad.
					if(login && !ptzbtn){
						ptzbtn = true;
			   			ptzctrl();
					}
				}
			}); 	
		}else{
			Log.i("land5555555", "land55555555");
			float hi = 240;
			// Button height scales as 70/240 of the screen height, so 320 gives 93; a 480-pixel
			// height is fixed at 130 instead of 140.
			float btn_height = 70/hi * height;
			if(480 == height){
				btn_height = 130;
			}
			mCam = ( ImageButton ) findViewById( R.id.lcam );
			mClose = ( ImageButton ) findViewById(R.id.lclose);
			mptz = (ImageButton) findViewById(R.id.lptz);
			if((mCam == null) || ( mClose == null ) ||(mptz == null) ){
				return false;
			}	
			LayoutParams campara = mCam.getLayoutParams();
			LayoutParams closepara = mClose.getLayoutParams();
			LayoutParams ptzpara = mptz.getLayoutParams();
			ptzpara.height = (int)btn_height;
        	closepara.height = (int)btn_height;
        	campara.height = (int)btn_height;
        	mCam.setLayoutParams(campara);
			mClose.setLayoutParams(closepara);	
			mptz.setLayoutParams(ptzpara);	
			mCam.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
				    if(event.getAction() == MotionEvent.ACTION_DOWN){
						mCam.setImageResource(R.drawable.jyhcamland1);
						if(login){
							try {
								view.SaveBitmap();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}                           
				    }else if(event.getAction() == MotionEvent.ACTION_UP){
				    	mCam.setImageResource(R.drawable.jyhcamland);
				    }
					}
					return false;
				}
			});
			mClose.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
				    if(event.getAction() == MotionEvent.ACTION_DOWN){
						mClose.setImageResource(R.drawable.jyhcloseland1);
						closeapp();
				    }else if(event.getAction() == MotionEvent.ACTION_UP){
				    	mClose.setImageResource(R.drawable.jyhcloseland);
				    }
					}
					return false;
				}
			});
			mptz.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(login && !ptzbtn){
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							mptz.setImageResource(R.drawable.jyhptzland1);
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							mptz.setImageResource(R.drawable.jyhptzland);
						}
					}
					return false;
				}
			});
			mptz.setOnFocusChangeListener(new OnFocusChangeListener()
			{
			  	public void onFocusChange(View v, boolean isFocused)
			  	{
			  		if(!ptzbtn){
			  			if(isFocused){
			  				mptz.setImageResource(R.drawable.jyhptzland1);
			  			}else{
			  				mptz.setImageResource(R.drawable.jyhptzland);
			  			}
			  		}
			  	}
		   });			
			mptz.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					mptz.setImageResource(R.drawable.jyhptzland);
					if(login && !ptzbtn){
						ptzbtn = true;
			   			ptzctrl();
					}
				}
			});
		}return true;
	}
	/**
	 * Shuts the app down: waits for decode to turn false for about a second at most (101 polls of
	 * 10 ms), sets stop, ends decoding, and with an active session ends the server, the master and
	 * then the core handle with a 100 ms pause between. Errors are only logged, then finish and
	 * System.exit(0) end the process.
	 */
	private boolean closeapp()
	{
		if(login)
		{
			int i = 0;
			mbDraw = false;
			while(decode)
			{
				i++;
				Log.i("onKeyDown", "dnotend");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(100 < i)
				{
					break;           				
				}
			}
			start_decode = false;
			mbDraw = false;
		}
		stop = true;
		decode = false;
		try
		{
			Log.i("onkeydown", "back");
			view.jyhFiniDecode();
			if(login)
			{
				view.jyhFiniCoreserver();
				Log.i("server", "stop");
				view.jyhFiniCoremaster();
				Log.i("master", "stop");
				Thread.sleep(100);
				view.jyhFiniCoreHand();
				Log.i("fini", "corehand");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		decode = false;
		finish();              		
		System.exit(0);
		return true;
	}
	/**
	 * Wires the five portrait channel buttons. Button k on page p acts only when
	 * chn_buf[(p-1)*5+k-1] holds (p-1)*5+k; a press then switches the core to next_page_ch-(6-k),
	 * stores it in change_chn, hides the channel-lost label and shows the connected icon. For
	 * example on page 3 next_page_ch is 16, so mch2 needs chn_buf[11] to be 12 and switches to 12.
	 * Absent channels ignore the touch.
	 */
	private boolean Bottom_Ch(int height, int width)
	{
		if(height > width)
		{
			mchn = ( TextView ) findViewById(R.id.chn);
			mch1 = ( ImageButton ) findViewById(R.id.btn_ch1);
			mch2 = ( ImageButton ) findViewById(R.id.btn_ch2);
			mch3 = ( ImageButton ) findViewById(R.id.btn_ch3);
			mch4 = ( ImageButton ) findViewById(R.id.btn_ch4);
			mch5 = ( ImageButton ) findViewById(R.id.btn_ch5);
			if((mch1 == null) || ( mch2 == null ) ||( mch3 == null) || ( mch4 == null ) || ( mch5 == null ))
			{
				return false;
			}
			mch1.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					// Page 1 checks slot 0 for channel 1; later branches move five slots per page,
					// so page 5 checks slot 20 for channel 21.
					if((1 == Btn_ChangchNo_no) && (1 == chn_buf[0]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)                   //如果手指按下
						{
							Log.i("1", "down");
							view.jyhchangech(next_page_ch - 5);
							// change_chn makes string_to_byte reuse this channel on the next login
							// and stops the handler from overriding getchn.
							change_chn = next_page_ch - 5;
							mch1.setImageResource(R.drawable.ch1c);                       //通道按钮切换成被按下的图片
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);                //联通图片切换成已联通图片
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)                //如果手指松开
						{
							Log.i("1", "up");
							mch1.setImageResource(R.drawable.ch1b);
						}
					}
					else if((2 == Btn_ChangchNo_no) && (6 == chn_buf[5]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch1.setImageResource(R.drawable.ch6c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 5);
							change_chn = next_page_ch - 5;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch1.setImageResource(R.drawable.ch6b);
						}
					}
					else if((3 == Btn_ChangchNo_no) && (11 == chn_buf[10]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch1.setImageResource(R.drawable.ch11c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 5);
							change_chn = next_page_ch - 5;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch1.setImageResource(R.drawable.ch11b);
						}
					}
					else if((4 == Btn_ChangchNo_no) && (16 == chn_buf[15]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch1.setImageResource(R.drawable.ch16c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 5);
							change_chn = next_page_ch - 5;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch1.setImageResource(R.drawable.ch16b);
						}
					}	
					else if((5 == Btn_ChangchNo_no) && (21 == chn_buf[20]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch1.setImageResource(R.drawable.ch21c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 5);
							change_chn = next_page_ch - 5;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch1.setImageResource(R.drawable.ch21b);
						}
					}	
					}
					return false;
				}
			});	
			// Second button: slots 1, 6, 11, 16, 21 for channels 2, 7, 12, 17, 22, switching to
			// next_page_ch-4.
			mch2.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					if((1 == Btn_ChangchNo_no) && (2 == chn_buf[1]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							Log.i("2", "down");
							view.jyhchangech(next_page_ch - 4);
							change_chn = next_page_ch - 4;
							mch2.setImageResource(R.drawable.ch2c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							Log.i("2", "up");
							mch2.setImageResource(R.drawable.ch2b);
						}
					}
					else if((2 == Btn_ChangchNo_no) && (7 == chn_buf[6]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch2.setImageResource(R.drawable.ch7c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 4);
							change_chn = next_page_ch - 4;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch2.setImageResource(R.drawable.ch7b);
						}
					}
					else if((3 == Btn_ChangchNo_no) && (12 == chn_buf[11]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch2.setImageResource(R.drawable.ch12c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 4);
							change_chn = next_page_ch - 4;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch2.setImageResource(R.drawable.ch12b);
						}
					}
					else if((4 == Btn_ChangchNo_no) && (17 == chn_buf[16]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch2.setImageResource(R.drawable.ch17c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 4);
							change_chn = next_page_ch - 4;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch2.setImageResource(R.drawable.ch17b);
						}
					}	
					else if((5 == Btn_ChangchNo_no) && (22 == chn_buf[21]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch2.setImageResource(R.drawable.ch22c);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							view.jyhchangech(next_page_ch - 4);
							change_chn = next_page_ch - 4;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch2.setImageResource(R.drawable.ch22b);
						}
					}
					}
					return false;
				}
			});	
			// Third button: slots 2, 7, 12, 17, 22 for channels 3, 8, 13, 18, 23, switching to
			// next_page_ch-3.
			mch3.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					if((1 == Btn_ChangchNo_no) && (3 == chn_buf[2]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							Log.i("3", "down");
							view.jyhchangech(next_page_ch - 3);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 3;
							mch3.setImageResource(R.drawable.ch3c);
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							Log.i("3", "up");
							mch3.setImageResource(R.drawable.ch3b);
						}
					}
					else if((2 == Btn_ChangchNo_no) && (8 == chn_buf[7]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch3.setImageResource(R.drawable.ch8c);
							view.jyhchangech(next_page_ch - 3);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 3;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch3.setImageResource(R.drawable.ch8b);
						}
					}
					else if((3 == Btn_ChangchNo_no) && (13 == chn_buf[12]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch3.setImageResource(R.drawable.ch13c);
							view.jyhchangech(next_page_ch - 3);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 3;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch3.setImageResource(R.drawable.ch13b);
						}
					}
					else if((4 == Btn_ChangchNo_no) && (18 == chn_buf[17]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch3.setImageResource(R.drawable.ch18c);
							view.jyhchangech(next_page_ch - 3);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 3;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch3.setImageResource(R.drawable.ch18b);
						}
					}	
					else if((5 == Btn_ChangchNo_no) && (23 == chn_buf[22]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch3.setImageResource(R.drawable.ch23c);
							view.jyhchangech(next_page_ch - 3);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 3;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch3.setImageResource(R.drawable.ch23b);
						}
					}
					}
					return false;
				}
			});	
			// Fourth button: slots 3, 8, 13, 18, 23 for channels 4, 9, 14, 19, 24, switching to
			// next_page_ch-2.
			mch4.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					if((1 == Btn_ChangchNo_no) && (4 == chn_buf[3]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							Log.i("4", "down");
							view.jyhchangech(next_page_ch - 2);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 2;
							mch4.setImageResource(R.drawable.ch4c);
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							Log.i("4", "up");
							mch4.setImageResource(R.drawable.ch4b);
						}
					}
					else if((2 == Btn_ChangchNo_no) && (9 == chn_buf[8]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch4.setImageResource(R.drawable.ch9c);
							view.jyhchangech(next_page_ch - 2);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 2;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch4.setImageResource(R.drawable.ch9b);
						}
					}
					else if((3 == Btn_ChangchNo_no) && (14 == chn_buf[13]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch4.setImageResource(R.drawable.ch14c);
							view.jyhchangech(next_page_ch - 2);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 2;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch4.setImageResource(R.drawable.ch14b);
						}
					}
					else if((4 == Btn_ChangchNo_no) && (19 == chn_buf[18]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch4.setImageResource(R.drawable.ch19c);
							view.jyhchangech(next_page_ch - 2);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 2;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch4.setImageResource(R.drawable.ch19b);
						}
					}	
					else if((5 == Btn_ChangchNo_no) && (24 == chn_buf[23]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch4.setImageResource(R.drawable.ch24c);
							view.jyhchangech(next_page_ch - 2);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 2;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch4.setImageResource(R.drawable.ch24b);
						}
					}
					}
					return false;
				}
			});	
			// Fifth button: slots 4, 9, 14, 19, 24 for channels 5, 10, 15, 20, 25, switching to
			// next_page_ch-1.
			mch5.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					if((1 == Btn_ChangchNo_no) && (5 == chn_buf[4]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							Log.i("5", "down");
							view.jyhchangech(next_page_ch - 1);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 1;
							mch5.setImageResource(R.drawable.ch5c);
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							Log.i("5", "up");
							mch5.setImageResource(R.drawable.ch5b);
						}
					}
					else if((2 == Btn_ChangchNo_no) && (10 == chn_buf[9]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch5.setImageResource(R.drawable.ch10c);
							view.jyhchangech(next_page_ch - 1);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 1;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch5.setImageResource(R.drawable.ch10b);
						}
					}
					else if((3 == Btn_ChangchNo_no) && (15 == chn_buf[14]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch5.setImageResource(R.drawable.ch15c);
							view.jyhchangech(next_page_ch - 1);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 1;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch5.setImageResource(R.drawable.ch15b);
						}
					}
					else if((4 == Btn_ChangchNo_no) && (20 == chn_buf[19]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch5.setImageResource(R.drawable.ch20c);
							view.jyhchangech(next_page_ch - 1);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 1;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch5.setImageResource(R.drawable.ch20b);
						}
					}	
					else if((5 == Btn_ChangchNo_no) && (25 == chn_buf[24]))
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mch5.setImageResource(R.drawable.ch25c);
							view.jyhchangech(next_page_ch - 1);
							server_side_dis.setVisibility(View.GONE);
							server_side = false;
							mLogin.setImageResource(R.drawable.succlogin);
							change_chn = next_page_ch - 1;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mch5.setImageResource(R.drawable.ch25b);
						}
					}
					}
					return false;
				}
			});	
		}
		return true;
	}
	/**
	 * Wires the portrait page switch: each press advances Btn_ChangchNo_no from 1 to 5 and back to
	 * 1, and ChangchNo moves next_page_ch five channels in step and redraws the buttons.
	 */
	private boolean Ch_switch(int height, int width)
	{
		if(height > width)
		{
			mchsw = ( ImageButton ) findViewById(R.id.btn_chsw);
			mchsw.setBackgroundResource(R.drawable.btnchsw1);
			if(mchsw == null)
			{
				return false;
			}
			mchsw.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(!ptzbtn){
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						mchsw.setImageResource(R.drawable.btnchsw2);
						Btn_ChangchNo_no++;
						if(Btn_ChangchNo_no > 5)
						{
							Btn_ChangchNo_no = 1;
						}
						ChangchNo();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						mchsw.setImageResource(R.drawable.btnchsw1);
					}
					}
					return false;
				}
			});	
		}
		return true;
	}
	/**
	 * Looks up the eleven PTZ buttons of the current layout and hides them through ptzno_Dis;
	 * lookups that fail leave the fields null.
	 */
	private boolean getptz()
	{
		iptzback = (ImageButton) findViewById(R.id.ptzback);
		iup = ( ImageButton ) findViewById(R.id.ptzup);
		idown = ( ImageButton ) findViewById(R.id.ptzdown);
		ileft = ( ImageButton ) findViewById(R.id.ptzleft);
		iright = ( ImageButton ) findViewById(R.id.ptzright);
		ileftadd = (ImageButton)findViewById(R.id.ptzleftadd);
		ictrladd = (ImageButton)findViewById(R.id.ptzctadd);
		irightadd = (ImageButton)findViewById(R.id.ptzrightadd);
		ileftred = (ImageButton)findViewById(R.id.ptzleftred);
		ictrlred = (ImageButton)findViewById(R.id.ptzctred);
		irightred = (ImageButton)findViewById(R.id.ptzrightred);
		ptzno_Dis();
		return true;
	}
	/**
	 * Hides the PTZ pad only when all eleven buttons were found and returns true; otherwise
	 * nothing changes and it returns false. The back key also calls this to close the pad.
	 */
	private boolean ptzno_Dis()
	{
		if((iptzback != null)&& (iup != null) && (idown != null) 
				&& (ileft != null) && (iright != null)&& (ileftadd != null) &&(ictrladd != null)
				&& (irightadd != null) && (ileftred != null) && (ictrlred != null) && (irightred != null))
		{
			iptzback.setVisibility(View.GONE);
			iup.setVisibility(View.GONE);
			idown.setVisibility(View.GONE);
			ileft.setVisibility(View.GONE);
			iright.setVisibility(View.GONE);
			ileftadd.setVisibility(View.GONE);
			ictrladd.setVisibility(View.GONE);
			irightadd.setVisibility(View.GONE);
			ileftred.setVisibility(View.GONE);
			ictrlred.setVisibility(View.GONE);
			irightred.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	/**
	 * Shows the on-screen PTZ pad when all eleven buttons exist and attaches listeners that send a
	 * code to jyhcontrol on press and 10 on release, using the same codes as dialogptz; iptzback
	 * gets no listener. Each call replaces the previous listeners, and it returns false without
	 * showing anything if a button is missing.
	 */
	private boolean ptzctrl()
	{
		if((iptzback != null)&& (iup != null) && (idown != null) 
		&& (ileft != null) && (iright != null)&& (ileftadd != null) &&(ictrladd != null)
		&& (irightadd != null) && (ileftred != null) && (ictrlred != null) && (irightred != null))
		{
			iptzback.setVisibility(View.VISIBLE);//显示
			iup.setVisibility(View.VISIBLE);
			idown.setVisibility(View.VISIBLE);
			ileft.setVisibility(View.VISIBLE);
			iright.setVisibility(View.VISIBLE);
			ileftadd.setVisibility(View.VISIBLE);
			ictrladd.setVisibility(View.VISIBLE);
			irightadd.setVisibility(View.VISIBLE);
			ileftred.setVisibility(View.VISIBLE);
			ictrlred.setVisibility(View.VISIBLE);
			irightred.setVisibility(View.VISIBLE);
			iup.setOnTouchListener(new OnTouchListener()  //按钮触发
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(0);
						Log.i("down", "yes");
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
						Log.i("up", "yes");
					}
					return false;
				}
			});
			idown.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(1);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			iright.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(3);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			ileft.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(2);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			ictrladd.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(8);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			irightadd.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(4);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			ileftadd.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(6);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});	
			ictrlred.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(9);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			irightred.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(5);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			ileftred.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()== MotionEvent.ACTION_DOWN)
					{
						CydaRix.view.jyhcontrol(7);
					}
					else if(event.getAction()== MotionEvent.ACTION_UP)
					{
						CydaRix.view.jyhcontrol(10);
					}
					return false;
				}
			});
			return true;
		}
		return false;
	}
	/**
	 * Advances next_page_ch by one page of five in portrait: a value above 23 first wraps to 1, so
	 * 6 goes to 11 and 26 goes to 6. Kept in step with Btn_ChangchNo_no by Ch_switch, then redraws
	 * the buttons.
	 */
	private void ChangchNo()
	{		
		if(screen_height > screen_width)
		{
			if(next_page_ch > 23)
			{
				next_page_ch = 1;
			}
			next_page_ch++;
			next_page_ch++;
			next_page_ch++;
			next_page_ch++;
			next_page_ch++;
			Refresh_Ch();
		}
	}
	/**
	 * Redraws the five channel buttons for the current page: every button first gets its "a"
	 * image, then each slot in the page's range of chn_buf that holds one of the page's channel
	 * numbers switches the matching button to its "b" image. Returns false only in portrait when a
	 * button is missing.
	 */
	private boolean Refresh_Ch()
	{
		if(screen_height > screen_width)
		{
			int n = 0;
			if((mch1 == null) || ( mch2 == null) ||  ( mch3 == null)  ||  ( mch4 == null) ||  ( mch5 == null))
			{
				return false;
			}
			if(Btn_ChangchNo_no == 1)
			{
				mch1.setImageResource(R.drawable.ch1a);
				mch2.setImageResource(R.drawable.ch2a);
				mch3.setImageResource(R.drawable.ch3a);
				mch4.setImageResource(R.drawable.ch4a);
				mch5.setImageResource(R.drawable.ch5a);
				// Page 1 reads slots 0 to 4; later pages read the next five slots each, up to
				// slots 20 to 24 for page 5.
				for(int i=0; i<5; i++){
					n = chn_buf[i]; 
					if(n == 1)
					{
						mch1.setImageResource(R.drawable.ch1b);
					}
					else if(n == 2)
					{
						mch2.setImageResource(R.drawable.ch2b);
					}
					else if(n == 3)
					{
						mch3.setImageResource(R.drawable.ch3b);
					}
					else if(n == 4)
					{
						mch4.setImageResource(R.drawable.ch4b);
					}
					else if(n == 5)
					{
						mch5.setImageResource(R.drawable.ch5b);
					}
				}
			}
			if(Btn_ChangchNo_no == 2)
			{
				mch1.setImageResource(R.drawable.ch6a);
				mch2.setImageResource(R.drawable.ch7a);
				mch3.setImageResource(R.drawable.ch8a);
				mch4.setImageResource(R.drawable.ch9a);
				mch5.setImageResource(R.drawable.ch10a);
				for(int i=5; i<10; i++){
					n = chn_buf[i]; 
					if(n == 6)
					{
						mch1.setImageResource(R.drawable.ch6b);
					}
					else if(n == 7)
					{
						mch2.setImageResource(R.drawable.ch7b);
					}
					else if(n == 8)
					{
						mch3.setImageResource(R.drawable.ch8b);
					}
					else if(n == 9)
					{
						mch4.setImageResource(R.drawable.ch9b);
					}
					else if(n == 10)
					{
						mch5.setImageResource(R.drawable.ch10b);
					}
				}
			}
			if(Btn_ChangchNo_no == 3)
			{
				mch1.setImageResource(R.drawable.ch11a);
				mch2.setImageResource(R.drawable.ch12a);
				mch3.setImageResource(R.drawable.ch13a);
				mch4.setImageResource(R.drawable.ch14a);
				mch5.setImageResource(R.drawable.ch15a);
				for(int i=10; i<15; i++){
					n = chn_buf[i]; 
					if(n == 11)
					{
						mch1.setImageResource(R.drawable.ch11b);
					}
					else if(n == 12)
					{
						mch2.setImageResource(R.drawable.ch12b);
					}
					else if(n == 13)
					{
						mch3.setImageResource(R.drawable.ch13b);
					}
					else if(n == 14)
					{
						mch4.setImageResource(R.drawable.ch14b);
					}
					else if(n == 15)
					{
						mch5.setImageResource(R.drawable.ch15b);
					}
				}
			}
			if(Btn_ChangchNo_no == 4)
			{
				mch1.setImageResource(R.drawable.ch16a);
				mch2.setImageResource(R.drawable.ch17a);
				mch3.setImageResource(R.drawable.ch18a);
				mch4.setImageResource(R.drawable.ch19a);
				mch5.setImageResource(R.drawable.ch20a);
				for(int i=15; i<20; i++){
					n = chn_buf[i]; 
					if(n == 16)
					{
						mch1.setImageResource(R.drawable.ch16b);
					}
					else if(n == 17)
					{
						mch2.setImageResource(R.drawable.ch17b);
					}
					else if(n == 18)
					{
						mch3.setImageResource(R.drawable.ch18b);
					}
					else if(n == 19)
					{
						mch4.setImageResource(R.drawable.ch19b);
					}
					else if(n == 20)
					{
						mch5.setImageResource(R.drawable.ch20b);
					}
				}
			}
			if(Btn_ChangchNo_no == 5)
			{
				mch1.setImageResource(R.drawable.ch21a);
				mch2.setImageResource(R.drawable.ch22a);
				mch3.setImageResource(R.drawable.ch23a);
				mch4.setImageResource(R.drawable.ch24a);
				mch5.setImageResource(R.drawable.ch25a);
				for(int i=20; i<25; i++){
					n = chn_buf[i]; 
					if(n == 21)
					{
						mch1.setImageResource(R.drawable.ch21b);
					}
					else if(n == 22)
					{
						mch2.setImageResource(R.drawable.ch22b);
					}
					else if(n == 23)
					{
						mch3.setImageResource(R.drawable.ch23b);
					}
					else if(n == 24)
					{
						mch4.setImageResource(R.drawable.ch24b);
					}
					else if(n == 25)
					{
						mch5.setImageResource(R.drawable.ch25b);
					}
				}
			}
		}	
		return true;
	}
	/**
	 * Created on the main thread, so its messages from the timer thread and the worker thread run
	 * on the UI thread, where views can be changed.
	 */
	Handler handler = new Handler()
	{
		 // GUINULLDVR does most of the work: with an active session it polls the core, handles a
		 // channel that vanished or came back, clears the slots when the picture is hidden, picks
		 // getchn, and redraws on change; then it reports any stored error once. The other cases
		 // only set the login icon or show a warning.
		 public void handleMessage(Message msg)
		 {
			 switch(msg.what)
			 {										
				 case GUINETFAILMSG://服务器连接失败
					 if(mLogin != null){
						 mLogin.setImageResource(R.drawable.jyhlogin);
					 }
					 break;
				 case GUINULLDVR:
						 if(login == true)
						 {
							 Log.i("999", "ppppppp");
							 // The wrappers share the arrays; jyhgetchnno below writes into the
							 // same arrays directly.
							 channelbuf = ByteBuffer.wrap(chn_buf);
							 delbuf = ByteBuffer.wrap(Del_chbuf);
							 newbuf = ByteBuffer.wrap(New_chbuf);
							 int ret = view.jyhgetinfo();
							 // A negative poll result is stored so the error branch further down
							 // handles it in this same tick.
							 if(ret < 0)
							 {
								 ret_getcore = ret;
							 }
							 view.jyhgetchnno(chn_buf,Del_chbuf,New_chbuf);
							 if(Del_chbuf[0] != 0)
							 {
								 Del_ch = Del_chbuf[0];
								 Del_chbuf[0] = 0;
								 Log.i("Del_ch946", Integer.toString(Del_ch));
							 }
							 if(New_chbuf[0] != 0)
							 {
								 Log.i("New_chbuf", Integer.toString(New_chbuf[0]));
								 New_ch = New_chbuf[0];
								 New_chbuf[0] = 0;
								 Log.i("view_chn948", Integer.toString(view_chn));
								 Log.i("New_ch", Integer.toString(New_ch));
							 }
							 // When the channel being viewed was dropped: show the label, stop
							 // that channel, remember it in save_Del_ch, and set Del_ch to -1 so
							 // later ticks do not match it again.
							 if((view_chn == Del_ch) && (0 != Del_ch)){
								 Log.i("del one ch952", "del one ch");
								 if(server_side_dis != null){
									 server_side_dis.setVisibility(View.VISIBLE);
								 }
								 server_side =true; 
								 view.jyhstopch(Del_ch);
								 Log.i("Del_ch953", Integer.toString(Del_ch));
								 if(mLogin != null){
									 mLogin.setImageResource(R.drawable.jyhlogin);
								 }
								 save_Del_ch = Del_ch;
								 Del_ch = -1;
							 }
							 // The remembered channel has reappeared: restart it, hide the label
							 // and clear both markers so this runs once.
							 if((save_Del_ch == New_ch) && (0 != New_ch)){
								 if(server_side_dis != null){
									 server_side_dis.setVisibility(View.GONE);
								 }
								 server_side = false;
								 Log.i("new one ch", "new one ch");
								 Log.i("New_ch971", Integer.toString(New_ch));
								 view.jyhstartch(New_ch);
								 New_ch = 0;
								 save_Del_ch = 0;
								 if(mLogin != null){
									 mLogin.setImageResource(R.drawable.succlogin);
								 }
							 }
							 // With the picture hidden the slots are cleared, so the count below
							 // changes and the buttons redraw as unavailable.
							 if(!Display){
								 for(int i=0; i<25; i++)
								   	   CydaRix.chn_buf[i] = 0; 
							 }
							 // In portrait with no button pressed yet, getchn takes the configured
							 // channel if its slot is filled, otherwise the first filled slot; for
							 // example set_chn 3 with chn_buf starting 1, 2, 0 gives getchn 1.
							 if(login && Port && (change_chn == 100) && (set_chn != 0)){
								 Log.i("setno ", "!=0");
								 if(chn_buf[set_chn-1] == 0){
									 // 设置的通道不可用时取第一个可用通道
									 for(int i=0;i<25; i++){
										 if(chn_buf[i] != 0){
											 getchn = chn_buf[i];
											 break;
										 }
									 }
								 }else{
									 getchn = chn_buf[set_chn-1];
								 }
							 }
							 byte no = chn_buf[0];
							 int num=0;
							 // Counts empty slots among the first 25; with 4 channels present num
							 // is 21, and only a change from the stored count triggers a redraw.
							 for(int i=0;i<25;i++){
						 		 no = chn_buf[i];
						 		 if(no == 0){
						 			num++;
						 		 }
						    }
							if(num != save_chn){
								Log.i(".........", "change chn NO");
								Refresh_Ch();
								save_chn = num;
							}
						 }
						 // A result of 0 or below, from login or from a poll, resets the icon,
						 // redraws the buttons and then reports or retries; ret_getcore returns to
						 // 1 afterwards, so each error is shown once.
						 if(ret_getcore <= 0){
							 if(mLogin != null){
								 mLogin.setImageResource(R.drawable.jyhlogin);
							 }
							 Log.i("retgetcore", "<0");
							 Refresh_Ch();
							 // For -4006 the master is ended and the core restarted after 100 ms;
							 // the dialog appears only if the restart does not return 1, and login
							 // stays as it was.
							 if(ret_getcore == -4006){
								 Log.i("-4006", "net close");
								 Log.i("-4006", "serverfiniend");
								 view.jyhFiniCoremaster();
								 Log.i("-4006", "finiend");
								 try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								 if(view.jyhStartCoreHand() != 1){
								 Log.i("-1", "startcoreend");
								if(mLogin != null){
									 mLogin.setImageResource(R.drawable.jyhlogin);
								 }
								 CharSequence str_error = getString(R.string.error);
								 CharSequence btn_ok = getString(R.string.ok);						
								 CharSequence errorText = getString(R.string.net_error);
								 new AlertDialog.Builder(CydaRix.this).setTitle(str_error).setCancelable(false).setMessage(errorText).setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialoginterface, int i)
								 { 
										dialoginterface.cancel();
								 } 
								 }).show();
								 }
								 Log.i("-4006", "startcoreend");
							 }else{
								 CharSequence str_error = getString(R.string.error);
								 CharSequence btn_ok = getString(R.string.ok);						
								 CharSequence errorText;
								 // Each other code picks its own message resource; -4000 and
								 // anything not listed, such as 0, fall back to the network error
								 // text.
								 if(ret_getcore == -4000 || ret_getcore == -4006){
									 Log.i("-4000", "error");  
									 errorText = getString(R.string.net_error);
								 }else if(ret_getcore == -4001){
									 Log.i("-4001", "error");    
									 errorText = getString(R.string.server_error);
								 }else if(ret_getcore == -4002){
									 Log.i("-4002", "error");    
									 errorText = getString(R.string.name_error);
								 }else if(ret_getcore == -4003){
									 Log.i("-4003", "error");    
									 errorText = getString(R.string.chnerror);
								 }else if(ret_getcore == -4004){
									 Log.i("-4004", "error");    
									 errorText = getString(R.string.masternet_error);
								 }else if(ret_getcore == -4005){
									 Log.i("-4005", "error");    
									 errorText = getString(R.string.servername_error);
								 }else{
									 Log.i("-1", "error");    
									 errorText = getString(R.string.net_error);
								 }
								 new AlertDialog.Builder(CydaRix.this).setTitle(str_error).setCancelable(false).setMessage(errorText).setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialoginterface, int i)
								 { 
									 dialoginterface.cancel();
								 } 
								 }).show();
							 }
							 ret_getcore = 1;
						 }else if(ret_getcore > 0){
							 // Positive results other than 1 are only logged here.
							 if(ret_getcore == 10){
								 Log.i("10", "mpeg4");
							 }else if(ret_getcore == 100){
								 Log.i("100", "h264");
							 }
						 }			 					 				 
					break;
				case GUINETSUCESSMSG:
					if(mLogin != null){
						mLogin.setImageResource(R.drawable.succlogin);
					}
					break;
				case Notset_servername:
					WarnMsg("没有设置服务器名!");		
					break;
				case servername_error:
					WarnMsg("服务器名不对");		
					break;
			 }
		}
	};
	/**
	 * Dismisses the PTZ dialog, releases the wake lock and, during an active session not already
	 * stopping, waits up to about one second for decode to turn false before marking decoding and
	 * the screen as stopped.
	 */
	@Override
	protected void onPause()
		{
			int i = 0;
				if(dialog != null)
					dialog.dismiss();
			Log.i("7877878787", "787878787");
			if(wakeLock != null && wakeLock.isHeld())
			{
				wakeLock.release();
			}
			mbDraw = false;
			if(login && !stop){				
				while(decode)
				{
					i++;
					Log.i("onpause", "dnotend");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}     		           
					if(100 < i)
					{
						break;           				
					}
				}
				start_decode = false;
			}
			stop = true;
			Log.i("565659999", "444444444444444444444");
			super.onPause();
		Log.i("onPause", "onPause");            
	}
	/**
	 * Takes the wake lock again when returning, since onPause released it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
	}
	/**
	 * Clears the decode flags during an active session and cancels the tick timer; a run() that
	 * finishes later then hits the IllegalStateException that it catches.
	 */
	@Override
	protected void onDestroy()
	{
		if(login && !stop){
			decode = false;
			start_decode = false;
			mbDraw = false;
		}
		stop = true;
		timer.cancel();
		super.onDestroy();
		Log.i("ondestroy", "ondestroy");
	}
	/**
	 * Shows a non-cancelable warning whose single button only closes it.
	 */
	private void WarnMsg(String msg)
    {
		new AlertDialog.Builder(CydaRix.this).setTitle("警告").setCancelable(false).setMessage(msg).setPositiveButton("确认", new DialogInterface.OnClickListener() { 
       public void onClick(DialogInterface dialoginterface, int i) 
			{ 
			dialoginterface.cancel(); 
			} 
		}).show();
    }
/**
 * Passes HOME through. A first BACK press closes the PTZ pad when it is open; otherwise it runs
 * the same shutdown as closeapp and exits the process. Any BACK, repeats included, is reported as
 * handled; other keys go to the superclass.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	int i = 0;
	if (keyCode == KeyEvent.KEYCODE_HOME) {
		Log.i("dd","homekeydown");
		return super.onKeyDown(keyCode, event);
	}
	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		// Returns early so the shutdown below is skipped and only the pad closes.
		if(ptzbtn){
			Log.i("ptz777777","true000000");			
			ptzno_Dis();	
			ptzbtn = false;
			return false;
		}
		if(login == true){
			mbDraw = false;
			ctrldialog = false;
			while(decode){
				i++;
				Log.i("onKeyDown", "dnotend");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}     		           
				if(100 < i){
					break;           				
				}
			}
			start_decode = false;
			mbDraw = false;
		}
		stop = true;
		decode = false;
		try {
			Log.i("onkeydown", "back");
		view.jyhFiniDecode();
		if(login){
		view.jyhFiniCoreserver();
		Log.i("server", "stop");
		view.jyhFiniCoremaster();
		Log.i("master", "stop");
		Thread.sleep(100);
		view.jyhFiniCoreHand();
		Log.i("fini", "corehand");
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		decode = false;
		finish();
        
        System.exit(0);
	}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
		/**
		 * Window-type change only when catchHomeKey is set, and only below Ice Cream Sandwich.
		 */
		@Override
		public void onAttachedToWindow(){
			super.onAttachedToWindow();
			if(catchHomeKey && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD); // 拦截HOME键，ICS 起附加后不能再改类型。
				Log.i("homekey", "true");
			}
		}
/**
 * In landscape with an active session, two ACTION_DOWN events less than 500 ms apart toggle
 * between full-screen and normal video. For example downs at 0 and 300 ms toggle, while downs at 0
 * and 800 ms do nothing and counting starts over, since the counters reset after every second
 * down. Every event is reported as handled.
 */
public boolean onTouchEvent( MotionEvent event){
	int i = 0;
	if(Land && !Port && login){
		if( event.getAction() == MotionEvent.ACTION_DOWN ){
			Log.i("Himi", "ACTION_DOWN");
			count++;
		   	if( count == 1 ){
		   		firClick = System.currentTimeMillis();
		   	}else if( count == 2 ){
		   		secClick = System.currentTimeMillis();
		   		if(secClick - firClick < 500){
		   			// Decoding is stopped and the wait for decode is the same as in onPause before
		   			// the video view is replaced.
		   			mbDraw = false;
		   			if(login && !stop){				
		   				while(decode)
		   				{
		   					i++;
		   					Log.i("onpause", "dnotend");
		   					try {
		   						Thread.sleep(10);
		   					} catch (InterruptedException e) {
		   						e.printStackTrace();
		   					}     		           
		   					if(100 < i)
		   					{
		   						break;           				
		   					}
		   				}
		   				start_decode = false;
		   			}
		   			stop = true;
	                Log.i("droub", "双击事件");
	                // The previous toggle's views are removed; on the first toggle viewfull is
	                // null, so the video view and bar added in onCreate stay underneath.
	                if(viewfull != null){
	                	((ViewGroup)viewfull.getParent()).removeView(viewfull);
	                	((ViewGroup)viewland.getParent()).removeView(viewland);
	                }
	   				// This local view shadows the static field, so listeners that use CydaRix.view
	   				// keep talking to the instance created in onCreate.
	   				CoreHandle view = new CoreHandle(CydaRix.this);
	   				viewfull = view;
	   				addContentView(view, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	   				// Full screen uses the landscape layout with a 480-pixel width; leaving it
	   				// uses the jyhmain layout with 370; height keeps its value from onCreate, and
	   				// the display is rebuilt in the same order as in onCreate.
	   				if(!Fullscreen){
	   					Log.i("Fullscreen", "全屏");
	   					viewland = getLayoutInflater().inflate(R.layout.jyhmainland,null);
	            		addContentView(viewland, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	            		view.jyhsetnodecode();
	            		view.Display_fini();
	                	view.jyhsetdecode();
	                	view.jyhFiniDisplay();
	                	try {
	        				Thread.sleep(100);
	        			} catch (InterruptedException e) {
	        				e.printStackTrace();
	        			}
	                	width = 480;
	                	view.jyhchangedst((int)width, (int)height);
	                	view.jyhInitDisplay((int)width, (int)height);
	                	view.Display_init((int)width, (int)height);
	                	view.PlayVideo(null);
	                    Fullscreen = true;
					}else{
						Log.i("Fullscreen", "非全屏");
						viewland = getLayoutInflater().inflate(R.layout.jyhmain,null);
	                	addContentView(viewland, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	                	view.jyhsetnodecode();
	            		view.Display_fini();
	                	view.jyhsetdecode();
	                	view.jyhFiniDisplay();
	                	try {
	        				Thread.sleep(100);
	        			} catch (InterruptedException e) {
	        				e.printStackTrace();
	        			}
	                	width = 370;
	                	view.jyhchangedst((int)width, (int)height);
	                	view.jyhInitDisplay((int)width, (int)height);
	                	view.Display_init((int)width, (int)height);
	                	view.PlayVideo(null);
	                	Fullscreen = false;
	   				}
		   		}
		   		count = 0;
		   		firClick = 0;
		   	    secClick = 0;
		   	} 
		}else if( event.getAction() == MotionEvent.ACTION_UP ){
			Log.i("Himi", "ACTION_UP");
		}
		else if( event.getAction() == MotionEvent.ACTION_MOVE ){
			Log.i("Himi", "ACTION_MOVE");
		}
	}
	return true;
}
}
