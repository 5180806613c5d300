/*
 * Shows the entries of a history file as a selectable list and lets the user reorder or delete
 * them, or leave with one chosen. onCreate reads a serialized FileLogMsg from hisFileName through
 * an ObjectInputStream that only accepts classes passing isHistoryClass. getData then turns its
 * Logmsg array into adapter rows, newest (highest index) first. Clicks store the list position in
 * selected, which maps to array index DvrCount-1-selected. list_to_file moves that entry to the
 * end of the array and listview_del removes it, and each rewrites the whole file. The bottom
 * buttons and the back key leave for CydaRix or setting, and the close button ends the process.
 */
package com.CydaRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class hisorty extends Activity
{
	/**
	 * Read once in onCreate and overwritten in full by list_to_file and listview_del.
	 */
	public static String hisFileName = "/sdcard/cydarix.dat";
    /**
     * Keeps this freshly constructed instance if reading the file fails, and every list and file
     * operation below acts on it.
     */
    private  FileLogMsg hisFileLogMsg = new FileLogMsg(); 	
	private TextView btn_back;
	private TextView btn_del;
	private ListView list;
	private TextView mback;
	private TextView mdel;
	private TextView mplay;
	private ImageButton mclose;
	private ImageButton title;
	private int h;
	private int w;
	Intent intent;
	/**
	 * Text of the row last clicked, long-clicked or selected.
	 */
	private String getlistData;
	private ArrayList<HashMap<String, Object>> listItem;
	private MyDatabaseHelper mdba = null;
	private LinearLayout ll = null;
	private ListView lv = null;
	private MyDatabaseHelper mSQLhis = null;
	/**
	 * List position of the chosen row, or -1 for none. Position p refers to Logmsg[DvrCount-1-p],
	 * so 0 is the newest entry.
	 */
	private int selected = -1;
	/**
	 * Only read in onAttachedToWindow and never changed, so it is always true.
	 */
	private boolean catchHomeKey = true;
	/**
	 * Checkmark of the previously clicked row, unchecked on the next click so that only one row
	 * shows checked.
	 */
	private CheckedTextView last = null; 

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
            setContentView(R.layout.history);

		   Display display = getWindowManager().getDefaultDisplay(); 
		   int w = display.getWidth(); 
		   int h = display.getHeight();
		   
		   // Display size decides the drawables: h > w picks the portrait set in bottom_btn.
		   bottom_btn(h,w);
		   
		   // Must run before getData below, which builds rows from hisFileLogMsg.
		   ReadLogMsg();
		    
			list = (ListView) findViewById(R.id.MyListView);
			// getData puts only "ItemText" into each row map, so "img" finds no value in any row.
			SimpleAdapter listitemAdapter = new SimpleAdapter(this,getData(),//数据源  
	                R.layout.jyhvlist,//ListItem的XML布局实现  
	                new String[] {"ItemText", "img" },  
	                new int[] { R.id.ItemText,R.id.img}  
	            );  
			
			list.setAdapter(listitemAdapter);// 设置适配器
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{  
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	            { 
	            	// The position in the title is zero-based, with 0 being the newest entry.
	            	setTitle("点击第"+position+"个项目");
	                selected = position;
	            	if(last!=null)
	            		last.setChecked(false);
	                // Precondition: the row view is a LinearLayout whose third child (index 2) is
	                // a CheckedTextView, otherwise the cast throws ClassCastException.
	                LinearLayout ly=(LinearLayout)view;
	                CheckedTextView ctv=(CheckedTextView)ly.getChildAt(2);
	                ctv.setChecked(true);
	                last=ctv;

	                
	                // Items are the maps built by getData, hence the cast.
	                HashMap<String, Object> data = (HashMap<String, Object>)list.getItemAtPosition(position);
	                //获取ListView中保存的数据对象，强制转换为String类型  
	                final String content = (String)data.get("ItemText");
	                getlistData = content;
	                Toast.makeText(getApplicationContext(),content, Toast.LENGTH_SHORT).show();   
                	                
	            }
	        });
			
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					
	                // A long press can reorder the file without any earlier click, so the position
	                // is stored here before list_to_file reads it.
	                selected = position;
	                HashMap<String, Object> data = (HashMap<String, Object>)list.getItemAtPosition(position);
	                //获取ListView中保存的数据对象，强制转换为String类型  
	                final String content = (String)data.get("ItemText");
	                getlistData = content;
					
					// Saves the reordered history before leaving. For position 0 the entry is
					// already last, so nothing is written.
					list_to_file();
					Intent Isetting = new Intent(hisorty.this,setting.class);
	                startActivity(Isetting);
	                finish();
					// true marks the long click as handled.
					return true;
				}});
			
			// Builds a two-item context menu with ids 0 and 1 that only carry titles.
			list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("长按菜单-ContextMenu");  
			        menu.add(0, 0, 0, "弹出长按菜单0");  
			         
			        menu.add(0, 1, 0, "弹出长按菜单1");  
			         
			        Log.i("on", "menuListener");
				}});
			
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstViewitem,
						int visibleitemcount, int totalltemcount) {
				}
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}});
					
			// Keyboard or trackball selection updates getlistData and the title but not selected,
			// so delete and play still act on the last clicked or long-pressed row.
			list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
	                setTitle("点击第"+position+"个项目");
	                
	                HashMap<String, Object> data = (HashMap<String, Object>)list.getItemAtPosition(position);
	                //获取ListView中保存的数据对象，强制转换为String类型  
	                final String content = (String)data.get("ItemText");
	                getlistData = content;
	               
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}});

    }
	
    /**
     * Builds one map per history entry, keyed "ItemText", walking Logmsg backwards from the last
     * used slot.
     */
    private List<Map<String, Object>> getData() {

    	int listview_No = 0;
       List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
       
       // newest entries first, at most 50
       for(int i=hisFileLogMsg.DvrCount - 1;i>-1;i--)
       {
           Map<String, Object> map = new HashMap<String, Object>(); 
		   // The counter is raised before the check, so the 51st pass breaks. Example: DvrCount 60
		   // gives rows for Logmsg[59] down to Logmsg[10], and DvrCount 0 gives an empty list.
		   listview_No++;
		   if(listview_No>50)
			   break;
           map.put("ItemText", hisFileLogMsg.Logmsg[i].DvrName);
           list.add(map);
       }
       return list;
    }
    
    /**
     * Any failure (missing file, rejected class, wrong type) is caught and printed, and true is
     * returned regardless, so the caller cannot tell a read from a failure.
     */
    private boolean ReadLogMsg()
    {
    	try (FileInputStream file = new FileInputStream(hisFileName);
    	ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(file))
    	{
    		@Override
    		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    		{
    			// Throwing here stops the read before an object of a rejected class is created,
    			// and the exception reaches the catch below.
    			if(!isHistoryClass(desc.getName()))
    				throw new InvalidClassException(desc.getName(), "unexpected class in history file");
    			return super.resolveClass(desc);
    		}
    	})
    	{
    	// The cast assumes the top-level object is a FileLogMsg. Anything else throws
    	// ClassCastException, which is caught below.
    	hisFileLogMsg = (FileLogMsg)in.readObject();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return true;
    }
    
    /**
     * Allows only com.CydaRix. and java.lang. classes, arrays of them, and arrays of primitives.
     * Each leading '[' adds one array level. A single remaining char, as in "[[I", is a primitive
     * element type, and "[Lcom.CydaRix.X;" is unwrapped to the class name before the prefix
     * test.
     */
    private static boolean isHistoryClass(String name)
    {
    	int i = 0;
    	// Counts leading '[' characters, one per array dimension.
    	while(i < name.length() && name.charAt(i) == '[')
    		i++;
    	String n = name.substring(i);
    	if(i > 0)
    	{
    		// Example: "[[I" leaves "I", a primitive element, accepted without a prefix check.
    		if(n.length() == 1)
    			return true;
    		if(n.startsWith("L") && n.endsWith(";"))
    			n = n.substring(1, n.length() - 1);
    		else
    			return false;
    	}
    	// Non-array names are tested here directly. "java.util.HashMap" fails both prefixes, while
    	// "[Ljava.lang.String;" passes once unwrapped to "java.lang.String".
    	return n.startsWith("com.CydaRix.") || n.startsWith("java.lang.");
    }
    
    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	if(catchHomeKey && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    	{
    		// keyguard window type so the home key is delivered to onKeyDown; later platforms
    		// refuse a type change once the window is attached
    		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
    		Log.i("homekey","true");
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean caught = false;
    	// The home key is passed to the superclass, and its answer becomes the return value.
    	if(keyCode== KeyEvent.KEYCODE_HOME)
    	{
    		Log.i("dd","homekeydown");
    		caught = super.onKeyDown(keyCode, event);
    	}
    	
    	else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		// Back opens setting and closes this screen, yet caught stays false.
    		Intent Isetting = new Intent(this,setting.class);
            startActivity(Isetting);
            finish();
    	}
    	
    	// false for every key except home, so no other key is reported as consumed.
    	return caught;
    }
 
    
    // moves the selected entry to the end of the history (most recent) and saves it
    private void list_to_file()
    {
    	// Position 0 is already the last array entry, so there is nothing to move or save.
    	if(selected!=0)
    	{
	        // Example: DvrCount 5 and selected 2 pick index 2. Entries 3 and 4 shift down to 2 and
	        // 3, and the saved entry goes to index 4.
	        LogMsg saveserver = hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1 - selected];
	        
	        for(int i=hisFileLogMsg.DvrCount-1-selected;i<hisFileLogMsg.DvrCount-1;i++)
	        {
	        	hisFileLogMsg.Logmsg[i] = hisFileLogMsg.Logmsg[i+1];
	        }
	        hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = saveserver;
	        // 写入文件
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(hisFileName))))
			{
				// The whole object replaces the file contents. A write failure is only printed,
				// and the in-memory order stays changed.
				out.writeObject(hisFileLogMsg);
				out.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
    }
    
    private void listview_del()
    {
    	// Example: DvrCount 5 and selected 1 remove index 3. Logmsg[3] takes Logmsg[4], slot 4
    	// becomes null and the count drops to 4. Position 0 is the last slot, which is simply
    	// nulled.
    	if(selected!=0)
    	{
	        for(int i=hisFileLogMsg.DvrCount-1-selected;i<hisFileLogMsg.DvrCount-1;i++)
	        {
	        	hisFileLogMsg.Logmsg[i] = hisFileLogMsg.Logmsg[i+1];
	        }
	        hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
    	}
    	else
    	{
    		hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
    	}
        // Precondition: DvrCount is at least 1. The caller only gets here after a row was chosen.
        hisFileLogMsg.DvrCount--;
        // The deleted row is gone, so delete and play wait until a row is chosen again.
        selected = -1;
		// 写入文件
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(hisFileName))))
		{
			out.writeObject(hisFileLogMsg);
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		// Rows are rebuilt from the shrunken history with the historylistview layout. The click
		// handler still reads a CheckedTextView at child index 2 of each row.
		SimpleAdapter listitemAdapter = new SimpleAdapter(this,getData(),//数据源  
                R.layout.historylistview,//ListItem的XML布局实现  
                new String[] {"ItemText" },  
                new int[] { R.id.ItemText}  
            );  
		
		list.setAdapter(listitemAdapter);// 设置适配器
    }
    
    /**
     * Gives the delete, play and close buttons a pressed look on touch or focus, using portrait
     * drawables when h > w and landscape ones otherwise, then attaches their click actions.
     */
    private void bottom_btn(int h,int w)
    {
    	mdel = (TextView)findViewById(R.id.his_delete);
    	mplay = (TextView)findViewById(R.id.his_play);
    	mclose = (ImageButton)findViewById(R.id.his_close);
    	        
        if(h>w)
        {
        	mdel.setOnTouchListener(new View.OnTouchListener(){

    			public boolean onTouch(View v, MotionEvent event) {
    				// Returning false leaves the touch unconsumed, so the view still sees it and
    				// the click listener set below still fires.
    				if(event.getAction() == MotionEvent.ACTION_DOWN)
    				{
    					mdel.setBackgroundResource(R.drawable.saveback1);
    				}
    				else if(event.getAction() == MotionEvent.ACTION_UP)
    				{
    					mdel.setBackgroundResource(R.drawable.saveback);
    				}
    			return false;}});
        	
        	mplay.setOnTouchListener(new View.OnTouchListener(){

    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN)
    				{
    					mplay.setBackgroundResource(R.drawable.hisback1);
    				}
    				else if(event.getAction() == MotionEvent.ACTION_UP)
    				{
    					mplay.setBackgroundResource(R.drawable.hisback);
    				}
    			return false;}});
        	
        	mclose.setOnTouchListener(new View.OnTouchListener(){

    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN)
    				{
    					mclose.setImageResource(R.drawable.jyhcolse1);
    				}
    				else if(event.getAction() == MotionEvent.ACTION_UP)
    				{
    					mclose.setImageResource(R.drawable.jyhcolse);
    				}
    			return false;}});
        	
        	// Focus listeners repeat the pressed look for buttons reached by keyboard or D-pad
        	// focus, where no touch event occurs.
        	mdel.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                    	mdel.setBackgroundResource(R.drawable.saveback1);
                    }
                    else
                    {
                    	mdel.setBackgroundResource(R.drawable.saveback);
                    }
                }
            });
        	
        	mclose.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                    	mclose.setImageResource(R.drawable.jyhcolse1);
                    }
                    else
                    {
                    	mclose.setImageResource(R.drawable.jyhcolse);
                    }
                }
            });
        	
        	mplay.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                    	mplay.setBackgroundResource(R.drawable.hisback1);
                    }
                    else
                    {
                    	mplay.setBackgroundResource(R.drawable.hisback);
                    }
                }
            });
        	
        }
        else
        {
        	// Landscape branch, the same pattern with the land drawables.
        	mdel.setOnTouchListener(new View.OnTouchListener(){

    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN)
    				{
    					mdel.setBackgroundResource(R.drawable.savebacklandb);
    				}
    				else if(event.getAction() == MotionEvent.ACTION_UP)
    				{
    					mdel.setBackgroundResource(R.drawable.savebacklanda);
    				}
    			return false;}});
            
        	mplay.setOnTouchListener(new View.OnTouchListener(){

    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN)
    				{
    					mplay.setBackgroundResource(R.drawable.historybacklandb);
    				}
    				else if(event.getAction() == MotionEvent.ACTION_UP)
    				{
    					mplay.setBackgroundResource(R.drawable.historybacklanda);
    				}
    			return false;}});
        	
        	mclose.setOnTouchListener(new View.OnTouchListener(){

    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN)
    				{
    					mclose.setImageResource(R.drawable.closebacklandb);
    				}
    				else if(event.getAction() == MotionEvent.ACTION_UP)
    				{
    					mclose.setImageResource(R.drawable.closebacklanda);
    				}
    			return false;}});
        	
        	
        	mdel.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                    	mdel.setBackgroundResource(R.drawable.savebacklandb);
                    }
                    else
                    {
                    	mdel.setBackgroundResource(R.drawable.savebacklanda);
                    }
                }
            });
        	
        	mclose.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                    	mclose.setImageResource(R.drawable.closebacklandb);
                    }
                    else
                    {
                    	mclose.setImageResource(R.drawable.closebacklanda);
                    }
                }
            });
        	
        	mplay.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                    	mplay.setBackgroundResource(R.drawable.historybacklandb);
                    }
                    else
                    {
                    	mplay.setBackgroundResource(R.drawable.historybacklanda);
                    }
                }
            });
        	
        	
        }
        
        
    	// Delete does nothing until a row is chosen, and listview_del resets selected to -1
    	// afterwards.
    	mdel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(selected!=-1)
					listview_del();
			}});
    	mplay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Needs a selection. view_no is stored as "3", then the chosen entry is saved as
				// the last, most recent one before CydaRix opens.
				if(selected!=-1)
				{
					((DemoApplication)getApplication()).put("view_no","3");
					// Saving first moves the chosen entry to the end of the history file before
					// CydaRix is started.
					list_to_file();
			        Intent ihistoryIntent = new Intent(hisorty.this,CydaRix.class);
			        startActivity(ihistoryIntent);
			        finish();
				}
			}});
    	mclose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			finish();
			// Ends the whole process after finishing this activity, not just this screen.
			System.exit(0);//退出进程；
			}});
   }
}
