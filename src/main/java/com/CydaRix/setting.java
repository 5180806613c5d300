/*
 * Activity for the login settings form with server, user name, password and channel fields.
 * onCreate first loads the saved FileLogMsg record list from setFileName through a class-filtered
 * ObjectInputStream. It then picks a layout by orientation, fills the fields from the newest
 * record, and sizes and wires the bottom buttons from the display dimensions. Saving moves or
 * appends the entered record to the end of the list and rewrites the whole object to the same
 * file. The back key returns to the CydaRix activity with view_no set to "2", the history button
 * opens the history activity, and the close button ends the process.
 */
package com.CydaRix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/***********************************************************************************
 ********************************************************************
 功能描述	：	设置登录界面
 ***************************************************************************************
 ***************************************************************************************/
public class setting extends Activity{
	
    public static final String PREFS_NAME = "MyPrefsFile";
    private ImageButton mname_top;
    private ImageButton msetbtn_top;
    private ImageButton mpass_top;
    private ImageButton mchan_top;
    private TextView btn_save;
    private TextView btn_his;
    private ImageButton btn_close;
    private ImageButton mname_left;
    private ImageButton mnameedit_top;
    private ImageButton mchnedit_top;
    private ImageButton mpassedit_top;
    private TextView mchannel;
    private TextView mpassword;
    private TextView mname;
    private TextView mserver;
    private EditText server;
    private EditText name;
    private EditText password;
    private EditText channel;
     
    /**
     * Holds the empty instance until ReadFile succeeds and replaces it wholesale with the
     * deserialized object; save_input edits and rewrites this same object.
     */
    private FileLogMsg setFileLogMsg = new FileLogMsg() ; //用来读取或存储登录信息
    private String String_input = null;
    private String String_output = null;
    private String server_output = null;
    private String name_output = null;
    private String pass_output = null;
    private String chn_output = null;
    private MyDatabaseHelper mSQLset = null;
    int SQLData_No = 0;
    
    /**
     * save_input writes to this path and ReadFile reads from it, while ReadFile's existence check
     * uses a literal spelling of the same path.
     */
    public static String setFileName = "/sdcard/MSur.dat";
    Intent intent;
    private boolean catchHomeKey = true;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before EditText_input below, because the form fields are filled from the record
        // list this call loads.
        ReadFile();  
        // Pixel size of the default display; btn_bottom compares height against width to choose
        // between its portrait and landscape sizing.
        Display display = getWindowManager().getDefaultDisplay();
    	int width = display.getWidth();
    	int height = display.getHeight();

        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){  
        	Log.i("info","landscape");  
        	setContentView(R.layout.setpackland);  
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){  
        	Log.i("info","portrait");  
        	setContentView(R.layout.setpack);  
        }  
        // Only logs whether the CydaRix activity can be resolved; the result does not change what
        // this method does next.
        Intent qIntent = new Intent();
		qIntent.setClassName("com.CydaRix", "com.CydaRix.CydaRix");
		if (null == this.getPackageManager().resolveActivity(qIntent, 0)) {
			Log.i("CydaRix","nonoonononono");
		} else {
			Log.i("CydaRix","111111111111111111");
		}
        // These lookups depend on setContentView above having inflated a layout that contains
        // these ids.
        server = (EditText)findViewById(R.id.server_edit);
        name = (EditText)findViewById(R.id.name_edit);
        password = (EditText)findViewById(R.id.pass_edit);
        channel = (EditText)findViewById(R.id.channel_edit);
        EditText_input(height,width);
        btn_bottom(height,width);
    }
    @Override
    public void onAttachedToWindow() { 
    	super.onAttachedToWindow();
    	if(catchHomeKey && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    	// 设为锁屏窗口类型，以便拦截Home键；ICS 起窗口附加后不能再改类型
	    	this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD); 
	    	Log.i("homekey","true");
    	} 
    	} 
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Stays false except for HOME, where the superclass result is returned, so BACK and every
		 // other key report not handled.
		 boolean KeyDownFlag = false;
	  
	  if (keyCode == KeyEvent.KEYCODE_HOME) {

	   Log.i("dd", "homekeydown");
	   
		KeyDownFlag = super.onKeyDown(keyCode, event);

	  } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //返回键回到播放界面
		((DemoApplication) this.getApplication()).put("view_no","2");    
		Intent Isvideo = new Intent(this,CydaRix.class);
		this.startActivity(Isvideo);
		this.finish();  
	  }
		 return KeyDownFlag;
	 }
	 
    /**
     * Fills the form from Logmsg[DvrCount-1], the newest record, since save_input always appends
     * at the end; with DvrCount 3 it reads Logmsg[2], and with no records the fields are left as
     * laid out.
     */
    private void EditText_input(int h, int w){
	    Log.i("h","w");
        if(setFileLogMsg.DvrCount > 0 ){
	    	server.setText(setFileLogMsg.Logmsg[setFileLogMsg.DvrCount-1].DvrName);
	    	name.setText(setFileLogMsg.Logmsg[setFileLogMsg.DvrCount-1].UserName);
	    	password.setText(setFileLogMsg.Logmsg[setFileLogMsg.DvrCount-1].PassWord);
	    	// A stored channel of 0 leaves the channel field empty instead of showing "0".
	    	if(setFileLogMsg.Logmsg[setFileLogMsg.DvrCount-1].Channel != 0){
	    		channel.setText(Short.toString(setFileLogMsg.Logmsg[setFileLogMsg.DvrCount-1].Channel));
	    	}
	    }
    }
    /**
     * Returns false only when an exception escapes, for example an unparsable channel or a failed
     * final write; it also returns true when nothing was saved because the server text was too
     * short.
     */
    private boolean save_input(){
        try {
    		Log.i("saveinput","in");
        	String server_input = server.getText().toString().trim();
        	String name_input = name.getText().toString().trim();
            String pass_input = password.getText().toString().trim();
            String chn_input = channel.getText().toString().trim();
            // An empty channel becomes "1"; any other text must parse as a short in Short.valueOf
            // below, so "abc" or "40000" throws and the method returns false.
            if(chn_input.length() == 0){
            	Log.i("dddd","ddddddd");
            	chn_input = "1";
            }
            // These length branches only log and do not affect whether the record is saved.
            int len = server_input.length();
            if(len == 14){
            	Log.i("len","14");
            }else if(len == 15){
            	Log.i("len","15");
            }else if(len == 13){
            	Log.i("len","13");
            }
            // Only a trimmed server string longer than 10 characters is stored; the null test
            // never fails because toString never returns null.
            if(server_input != null && 10 < server_input.length()){
            	if(setFileLogMsg.DvrCount>500){
    				Log.i("file","full");
    			}
    			// Removes any existing record with the same server name, so saving it again moves
    			// it to the end; with records A, B, C, saving B gives A, C and then A, C, B after
    			// the append.
    			for(int i=0;i<setFileLogMsg.DvrCount;i++){
    				// 已存在同名服务器时先删除旧记录
    				if(setFileLogMsg.Logmsg[i].DvrName.equals(server_input)){
    					Log.i("......","equals");
    					for(int j=i;j<setFileLogMsg.DvrCount;j++){
        					setFileLogMsg.Logmsg[j] = setFileLogMsg.Logmsg[j+1];
        				}
    					setFileLogMsg.Logmsg[setFileLogMsg.DvrCount-1]=null;
    					setFileLogMsg.DvrCount-=1;
    					// Persists the shortened list right away; a failure here is only printed
    					// and the append below still runs.
    					try (ObjectOutputStream out =  new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(setFileName)))) {
    		    			out.writeObject(setFileLogMsg);
    		    			out.flush();
    		    		}catch (Exception e) {
    		    			e.printStackTrace();
    		    		}
    				}
    			}
    			// Appends at index DvrCount and then increments the count, so the last slot always
    			// holds the newest save that EditText_input shows next time.
    			setFileLogMsg.Logmsg[setFileLogMsg.DvrCount] = new LogMsg(server_input,name_input,pass_input,Short.valueOf(chn_input));
    			setFileLogMsg.DvrCount++;
    			// Rewrites the whole object including the new record; a failure here is not caught
    			// locally, so it reaches the outer catch and makes the method return false.
    			try (ObjectOutputStream out =  new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(setFileName)))) {
    				out.writeObject(setFileLogMsg);
    				out.flush();
    			}
    			Log.i("save","end");
            }
        } catch (Exception e) {    
        	e.printStackTrace();    
        	Log.i("save","error");
        	return false;    
        }
        return true;
    }
    
 // 读取文件    
    private boolean ReadFile() {  
        try {  
        	File logframe = new File("/sdcard/MSur.dat");
			if(logframe.exists() == false){
				return false;
			} 
            
        } catch (Exception e) {    
    		e.printStackTrace(); 
    		return false;
        }  
        try (FileInputStream file = new FileInputStream(setFileName);
            ObjectInputStream in =  openLogInput(new BufferedInputStream(file))) {
            // Throws if openLogInput's filter rejects any class in the stream; the exception is
            // printed and the field keeps its previous object.
            setFileLogMsg = (FileLogMsg)in.readObject();
        } catch (Exception e) {  
    		e.printStackTrace(); 
        }
        return true;
    }

    // 只接受登录记录所用的类型
    private static ObjectInputStream openLogInput(InputStream is) throws IOException {
        return new ObjectInputStream(is) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isLogClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Strips array brackets first, so "[Lcom.CydaRix.LogMsg;" becomes "Lcom.CydaRix.LogMsg;" and
     * then "com.CydaRix.LogMsg", which is accepted by its package prefix; a single remaining
     * character such as "S" from "[S" is a primitive element type and is accepted. Names outside
     * this package, String and the listed java.lang wrapper types are refused.
     */
    private static boolean isLogClass(String n) {
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("com.CydaRix.")
                || n.equals("java.lang.String") || n.equals("java.lang.Number")
                || n.equals("java.lang.Short") || n.equals("java.lang.Integer")
                || n.equals("java.lang.Long") || n.equals("java.lang.Byte")
                || n.equals("java.lang.Boolean") || n.equals("java.lang.Character")
                || n.equals("java.lang.Float") || n.equals("java.lang.Double");
    }
    private void edit_name(int h, int w){
    	mchannel = (TextView)findViewById(R.id.channel);
    	mpassword = (TextView)findViewById(R.id.password);
    	mname = (TextView)findViewById(R.id.name);
    	mserver = (TextView)findViewById(R.id.server);
    }
    
    /**
     * When height exceeds width (portrait), each of the three buttons gets width w/3,
     * integer-divided before the float conversion, so w=480 gives 160. Otherwise each gets height
     * 70/240 of h, so h=720 gives 210, and h=480 is pinned to 127 instead of the computed 140.
     */
    private void btn_bottom(int h, int w){
    	if(h>w){
    		float btn_width = w/3;
    		
    		btn_save = (TextView)findViewById(R.id.btn_save);
    	 	btn_his = (TextView)findViewById(R.id.btn_his);
    		btn_close = (ImageButton)findViewById(R.id.btn_colse);
    		ViewGroup.LayoutParams savepara = btn_save.getLayoutParams();
    		ViewGroup.LayoutParams hispara = btn_his.getLayoutParams();
    		ViewGroup.LayoutParams closepara = btn_close.getLayoutParams();
    		closepara.width = (int) btn_width;
    		hispara.width = (int) btn_width;
    		savepara.width = (int) btn_width;
    		btn_save.setLayoutParams(savepara);
    		btn_his.setLayoutParams(hispara);
    		btn_close.setLayoutParams(closepara);
    		// Swaps to the pressed drawable on ACTION_DOWN and back on ACTION_UP; returning false
    		// leaves the event unconsumed, so the click listeners below still fire.
    		btn_save.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN){
    					btn_save.setBackgroundResource(R.drawable.saveback1);
    				}else if(event.getAction() == MotionEvent.ACTION_UP){
    					btn_save.setBackgroundResource(R.drawable.saveback);
    				}
    				return false;
    			}
    		});
    		btn_his.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN){
    					btn_his.setBackgroundResource(R.drawable.hisback1);
    				}else if(event.getAction() == MotionEvent.ACTION_UP){
    					btn_his.setBackgroundResource(R.drawable.hisback);
    				}
    				return false;
    			}
    		});
    		btn_close.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN){
    					btn_close.setImageResource(R.drawable.jyhsetclose1);
    				}else if(event.getAction() == MotionEvent.ACTION_UP){
    					btn_close.setImageResource(R.drawable.jyhsetclose);
    				}
    				return false;
    			}
    		});
    		// Shows the same pressed drawable while a button holds focus, so focus moves also
    		// change the look in portrait.
    		btn_save.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean isFocused) {
    				if(isFocused){
    					btn_save.setBackgroundResource(R.drawable.saveback1);
    				}else{
    					btn_save.setBackgroundResource(R.drawable.saveback);
    				}
    			}
    		});
    		btn_his.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean isFocused) {
    				if(isFocused){
    					btn_his.setBackgroundResource(R.drawable.hisback1);
    				}else{
    					btn_his.setBackgroundResource(R.drawable.hisback);
    				}
    			}
    		});
    		btn_close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
    			public void onFocusChange(View v, boolean isFocused) {
    				if(isFocused){
    					btn_close.setImageResource(R.drawable.jyhsetclose1);
    				}else{
    					btn_close.setImageResource(R.drawable.jyhsetclose);
    				}
    			}
    		});
    	}else{
    		btn_save = (TextView)findViewById(R.id.btn_save);
    	 	btn_his = (TextView)findViewById(R.id.btn_his);
    		btn_close = (ImageButton)findViewById(R.id.btn_colse);
    		float btn_height = 70/240.0f*h;      
    		if(480 == h){
    			btn_height = 127;
    		}
    		
    		ViewGroup.LayoutParams savepara = btn_save.getLayoutParams(); 
    		ViewGroup.LayoutParams hispara = btn_his.getLayoutParams();
    		ViewGroup.LayoutParams closepara = btn_close.getLayoutParams();
    		closepara.height = (int) btn_height; 
    		hispara.height = (int) btn_height;
    		savepara.height = (int) btn_height;
    		btn_save.setLayoutParams(savepara);
    		btn_his.setLayoutParams(hispara);
    		btn_close.setLayoutParams(closepara);

    		btn_save.setOnTouchListener(new View.OnTouchListener() {
    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN){
    	        		btn_save.setBackgroundResource(R.drawable.savebacklandb);
    	    		}else if(event.getAction() == MotionEvent.ACTION_UP){
    	    			btn_save.setBackgroundResource(R.drawable.savebacklanda);
    	    		}  
    				return false;
    			}
    		});
    		btn_his.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN){
    					btn_his.setBackgroundResource(R.drawable.historybacklandb);
    	    		}else if(event.getAction() == MotionEvent.ACTION_UP){
    	    			btn_his.setBackgroundResource(R.drawable.historybacklanda);
    	    		}
    				return false;
    			}
    		});
    		btn_close.setOnTouchListener(new View.OnTouchListener() {
    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN){
    					btn_close.setImageResource(R.drawable.closebacklandb);
    				}else if(event.getAction() == MotionEvent.ACTION_UP){
    					btn_close.setImageResource(R.drawable.closebacklanda);
    				}
    				return false;
    			}
    		});
    		// The landscape focus listeners do nothing, so in landscape only touch changes the
    		// button drawables.
    		btn_save.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
    			public void onFocusChange(View v, boolean hasFocus) {
    			}
    		});
    		btn_his.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
    			public void onFocusChange(View v, boolean hasFocus) {
    			}
    		});
    		btn_close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
    			public void onFocusChange(View v, boolean hasFocus) {
    			}
    		});
    	}
    	// Both orientation branches share these click handlers; the result of save_input is
    	// ignored and no message is shown.
    	btn_save.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			save_input();
    		}
    		
    	});
    	btn_his.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Opens the history activity and finishes this one, so going back from history
    			// does not return here.
    			Intent ihistory = new Intent(setting.this,history.class);
	    		startActivity(ihistory);
	    		setting.this.finish();
    		}
    		
    	});
    	
    	// Finishes the activity and then exits the process, so nothing after this handler runs and
    	// no state is saved beyond what save_input already wrote.
    	btn_close.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			
    			setting.this.finish();
    			System.exit(0);  //结束整个进程
    		}
    	});    	
    }
}
