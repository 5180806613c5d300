/*
 * Shows the saved history entries as a list, newest first, and lets the user delete one, open it
 * for playback or jump to settings. ReadLogMsg deserializes a FileLogMsg from hisFileName into
 * hisFileLogMsg, and getData turns its Logmsg array into at most 50 adapter rows in reverse order,
 * so row position p addresses array index DvrCount - 1 - p. Taps and the bottom buttons share the
 * selected and saveItem fields. list_to_file, listview_del and del edit the array in place, and
 * the file is rewritten by list_to_file or by RefreshList, which also rebuilds the adapter.
 * onCreate must set the layout before bottom_btn and load the file before getData.
 */
package com.CydaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class history extends Activity {

	/**
	 * Serialized FileLogMsg store; ReadLogMsg reads it, and both list_to_file and RefreshList
	 * overwrite it whole with the current hisFileLogMsg.
	 */
	public static String hisFileName = "/sdcard/MSur.dat";
	private TextView btn_back,btn_del;
	private ImageButton title;
	private TextView mback;
	private TextView mdel;
	private TextView mplay;
	private ImageButton mclose;
	/**
	 * Starts as an empty FileLogMsg so that getData still has an object to read when the file is
	 * absent or unreadable; ReadLogMsg replaces it only on success.
	 */
	private FileLogMsg hisFileLogMsg = new FileLogMsg();
	private ListView list;		
	private MyDatabaseHelper mdba = null;
	private LinearLayout ll = null; 
	private ListView lv = null;
	private MyDatabaseHelper mSQLhis = null;
	private int count = 0; 
	private long firClick = 0;
	private long secClick = 0;
	/**
	 * Row position of the previous tap, used by onItemClick to spot a second tap on the same row;
	 * reset to -1 after a delete so the next tap never counts as a repeat.
	 */
	private int saveItem = -1;
	/**
	 * Row position the buttons act on, -1 when nothing is chosen; the delete and play clicks do
	 * nothing at -1, and the list code converts it to array index DvrCount - 1 - selected.
	 */
	private int selected = -1;
	private boolean catchHomeKey = true;
	Intent intent;
	private String getlistData;
	/**
	 * Check mark of the previously tapped row, cleared on the next tap so at most one tapped row
	 * shows as checked.
	 */
	private CheckedTextView last = null;
	private ArrayList<HashMap<String, Object>> listItem;
	private int h, w;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The raw display size picks the button geometry in bottom_btn; it is passed as (height,
		// width) to match that method's (h, w) order.
		Display display = getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    int height = display.getHeight();

		 // Portrait and landscape use different layouts; both must contain the ids looked up below
		 // and in bottom_btn.
		 if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			 Log.i("info", "landscape");
			 setContentView(R.layout.historyland);    	
		 } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			 Log.i("info", "portrait");
			 setContentView(R.layout.history);    	
		 }
      
		 bottom_btn(height,width);
	    // The file must be loaded before getData builds the rows from hisFileLogMsg.
	    ReadLogMsg(); 
		list = (ListView)findViewById(R.id.MyListView); 
		// Keys ItemText and img in each row map are bound to the row's text and image views;
		// RefreshList builds the same adapter after every change.
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, getData(),       //需要绑定的数据    
				R.layout.jyhvlist,                                   //每一行的布局    
				new String[] {"ItemText", "img"},    //动态数组中的数据源的键对应到定义布局的View中   
				new int[] {R.id.ItemText,R.id.img}
				);    
		list.setAdapter(listitemAdapter);               //为ListView绑定适配器
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) { 
			   // A second tap on the row already tapped moves its entry to newest, saves, and
			   // opens settings; the method keeps running after finish, so the check mark and
			   // toast below are still applied.
			   if (saveItem == position)
			   {
				   list_to_file();
				   Intent Isetting = new Intent(history.this,setting.class); 
	               history.this.startActivity(Isetting); 
	               history.this.finish();
			   }
		       saveItem = position; 
			   selected = position;
			   
			   if (last != null)
			   {
	         	  last.setChecked(false);
	      	   }
			   // Rows from jyhvlist are a LinearLayout whose third child, index 2, is the check
			   // mark.
			   LinearLayout ly = (LinearLayout) view;
	     	   CheckedTextView mCheckedTextView = (CheckedTextView) ly.getChildAt(2);
	     	   Log.i("ddd", "dddddddddddddddd");
	     	   mCheckedTextView.setChecked(true);
	     	   last = mCheckedTextView;
		   
				// SimpleAdapter returns the row's map, so ItemText here is the entry's DvrName.
				HashMap<String,Object> map=(HashMap<String,Object>) list.getItemAtPosition(position);
				String content = (String) map.get("ItemText");
				getlistData = content;
		        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show(); 
		   }
		}); 
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{	
				// A long press skips the double tap: it selects the row, moves its entry to
				// newest, saves and goes to settings at once; returning true marks the press as
				// handled.
				selected = position;
				HashMap<String,Object> map=(HashMap<String,Object>) list.getItemAtPosition(position);
			    String content = (String) map.get("ItemText");
				getlistData = content;
				
				list_to_file();
				Intent Isetting = new Intent(history.this,setting.class); 
	            history.this.startActivity(Isetting); 
	            history.this.finish();
				return true;
			}
			});
		
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// Adds two items with ids 0 and 1; onContextItemSelected puts the chosen id into
				// the title.
				menu.setHeaderTitle("长按菜单-ContextMenu");
				menu.add(0,0,0,"弹出长按菜单0");
				menu.add(0,1,0,"弹出长按菜单1");
				Log.i("on", "menuListener");					
			}
			});

	    list.setOnScrollListener(new AbsListView.OnScrollListener()
	    {
			@Override
			public void onScroll(AbsListView view, int firstViewitem, int visibleitemcount, int totalltemcount)
			{
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				//滚动停止时触发
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					loadRemnantListItem();
				}
			}
	  });				
			
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// Keyboard or trackball selection only records the row's text; it does not change
			// selected, so the buttons ignore it.
			public void	onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String,Object> map=(HashMap<String,Object>) list.getItemAtPosition(position);
			    String content = (String) map.get("ItemText");
				getlistData = content;
			}
			
			public void	onNothingSelected(AdapterView<?> v)
			{
			}
		});
			
	} 
	
	/**
	 * Walks the array from index DvrCount - 1 down to 0, so row 0 is the newest entry; the counter
	 * is raised before the check, so the 51st pass breaks. Example: DvrCount 60 gives rows 0 to 49
	 * for indices 59 to 10, and indices 9 to 0 never show. DvrCount 0 gives an empty list.
	 */
	private List<Map<String, Object>> getData() { 
					
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
		int listview_No = 0;
		int i = 0;
        for(i = (hisFileLogMsg.DvrCount - 1); i > -1; i--)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			listview_No++;
			if (listview_No > 50)
			{
				break;
			}
			map.put("ItemText", hisFileLogMsg.Logmsg[i].DvrName); 
			map.put("img", R.drawable.icon36); 
			list.add(map); 
		}
		return list; 		
	}

	
	/**
	 * Any failure, including a missing file or a class refused by openLogInput, is only printed
	 * and leaves hisFileLogMsg unchanged; the result is always true, so callers cannot tell a load
	 * from a failure.
	 */
	private boolean ReadLogMsg()      
	{      
		try (FileInputStream file = new FileInputStream(hisFileName);
	    	ObjectInputStream in = openLogInput(new BufferedInputStream(file)))
		{
	    	hisFileLogMsg = (FileLogMsg)in.readObject();
		} 
		catch (Exception e)
        {
			e.printStackTrace();
        }
		return true;
	}

	/**
	 * Builds the stream that reads the history file. Every class named in the stream must be a
	 * primitive array, or have a name, after any array wrapping is removed, starting with
	 * com.CydaRix. or java.lang.; anything else throws InvalidClassException before the class is
	 * loaded.
	 */
	private static ObjectInputStream openLogInput(InputStream is) throws IOException
	{
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				int dims = 0;
				while (dims < name.length() && name.charAt(dims) == '[')
				{
					dims++;
				}
				String elem = name.substring(dims);
				boolean primitiveArray = dims > 0 && elem.length() == 1;
				if (dims > 0 && elem.startsWith("L") && elem.endsWith(";"))
				{
					// Object arrays are named like "[Lcom.CydaRix.LogMsg;"; removing the L and
					// the semicolon leaves the plain class name for the prefix check.
					elem = elem.substring(1, elem.length() - 1);
				}
				if (!primitiveArray && !elem.startsWith("com.CydaRix.") && !elem.startsWith("java.lang."))
				{
					throw new InvalidClassException(name, "Unexpected class in history file");
				}
				// Only names that passed the prefix check reach the normal class lookup.
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
			{
				// Dynamic proxies are refused outright, whatever interfaces they list.
				throw new InvalidClassException("Unexpected proxy class in history file");
			}
		};
	}
	/**
	 * The keyguard window type lets the HOME key reach onKeyDown on platforms before ICS; later
	 * ones throw on a type change once the window is attached. catchHomeKey is set to true and
	 * never changed here.
	 */
	@Override 
	public void onAttachedToWindow() { 
		super.onAttachedToWindow();
		if(catchHomeKey && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){ 
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD); 
			Log.i("homekey","true");
		} 
	} 	
	/**
	 * HOME goes to the superclass handler and returns its answer. BACK opens settings and closes
	 * this screen; BACK and every other key skip the superclass handler and return false.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean returnValue=false; 
        
        if (keyCode==KeyEvent.KEYCODE_HOME) 
        { 
             Log.i("dd","homekeydown"); 
             returnValue=super.onKeyDown(keyCode,event); 
		} 
        else 
        { 
        	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        	{
				Intent Isetting = new Intent(history.this,setting.class); 
                history.this.startActivity(Isetting); 
                finish();
        	}
	        returnValue=false; 
		} 
        
        return returnValue; 
	} 

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	// The id is 0 or 1, one of the two items added in the context menu listener.
    	setTitle("点击了长按菜单里面的第" + item.getItemId() + "个项目");
    	return super.onContextItemSelected(item);
    }

	private void loadRemnantListItem()
	{
	}

	/**
	 * Moves the entry at row selected to the last array slot, which getData shows as row 0, then
	 * writes the whole object to hisFileName. Example: with DvrCount 5 and selected 2, index 2 is
	 * picked, indices 3 and 4 shift to 2 and 3, and the picked entry goes to 4. With selected 0
	 * the entry is already newest, so neither the array nor the file is touched.
	 */
	private void list_to_file()
	{
		//把选中的记录移到最后（最新）的位置
		if (selected != 0)
		{
			// Kept aside because the shift below overwrites its slot.
			LogMsg saveserver = hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1 - selected];
	        for(int i = (hisFileLogMsg.DvrCount - 1 - selected); i < hisFileLogMsg.DvrCount; i++)
	        {
	        	hisFileLogMsg.Logmsg[i] = hisFileLogMsg.Logmsg[i+1];
	        }
	        
	        hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = saveserver;		
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(hisFileName))))
			{
				out.writeObject(hisFileLogMsg);
				out.flush();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

   /**
    * Deletes the row in selected. When the entry's DvrName equals CydaRix.save_Sever, a dialog
    * asks first and the removal runs only in its OK callback, after this method has already
    * returned.
    */
   private boolean listview_del()
   {
	   // Dialog texts are loaded up front for whichever branch needs them.
	   CharSequence prompt = getString(R.string.prompt);
	   CharSequence pmsg = getString(R.string.pmsg);
	   CharSequence ok = getString(R.string.ok);
	   CharSequence cancel = getString(R.string.cannel);
	   // Row 0 is the last array slot, so removing it needs no shift: the slot is nulled and the
	   // count lowered.
	   if (selected == 0)
	   {
			   if (CydaRix.save_Sever != null)
			   {
				   if (CydaRix.save_Sever.equals(hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1].DvrName))
				   {
				       //save_Sever is the same as the newest entry, ask before deleting
					   Log.i("do not del", "same");	   
		               // Not cancelable, so the entry stays until OK or Cancel is pressed, and
		               // Cancel only logs.
		               new AlertDialog.Builder(this).
		               setTitle(prompt).
		               setCancelable(false).
		               setMessage(pmsg).
		               setPositiveButton(ok, new DialogInterface.OnClickListener() 
				       { 
					      public void onClick(DialogInterface dialog, int i) 
					      { 
					    	  Log.i("del", "ok");
						      hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
						      hisFileLogMsg.DvrCount--;
						      // RefreshList saves and redraws; the selection is cleared afterwards
						      // because the row numbers have shifted.
						      RefreshList();
						      saveItem = -1;
						      selected = -1;
					      } 
				       }).
				       setNegativeButton(cancel, new DialogInterface.OnClickListener() 
				       { 
					      public void onClick(DialogInterface dialog, int which)
					      { 
					    	  Log.i("del", "no"); 
					       } 
				      }).show();
				   }
				   else //save_Sever is not the same as the newest entry
				   {					   
				       hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
				       hisFileLogMsg.DvrCount--;
				       RefreshList();
				       saveItem = -1;
				       selected = -1;
				   }
			   }
			   else //save_Sever is null
			   {
			       hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
			       hisFileLogMsg.DvrCount--;
			       RefreshList();
			       saveItem = -1;
			       selected = -1;
			   }
		   
	   }
	   //selected > 0
	   else
	   {
		   if (CydaRix.save_Sever == null)
		   {
			   // Same shift as list_to_file, but the last slot is then cleared instead of
			   // refilled. Example: with DvrCount 4 and selected 1, index 2 is removed; index 3
			   // moves to 2, slot 3 is nulled and DvrCount becomes 3.
			   for (int i = (hisFileLogMsg.DvrCount - 1  - selected); i < hisFileLogMsg.DvrCount; i++)
			   {
				   hisFileLogMsg.Logmsg[i] = hisFileLogMsg.Logmsg[i+1];
			   }
			   hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
			   hisFileLogMsg.DvrCount--;
			   RefreshList();
			   saveItem = -1;
			   selected = -1;
		   }
		   else
		   {
			   // Compares against the selected entry, not the newest one, since selected is above
			   // 0 here.
			   if (CydaRix.save_Sever.equals(hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount-1-selected].DvrName))
			   {
			       Log.i("do not del", "same selected >0");	   
		           new AlertDialog.Builder(this).
		           setTitle(prompt).
		           setCancelable(false).
		           setMessage(pmsg).
		           setPositiveButton(ok, new DialogInterface.OnClickListener() 
				   { 
					   public void onClick(DialogInterface dialog, int which) 
					   { 
						   Log.i("del selected >0", "ok");	   
						   // del reads selected when OK is pressed, not when the dialog was built.
						   del();
						   RefreshList();					   
						   saveItem = -1;
						   selected = -1;
					   } 
				   }).setNegativeButton(cancel, new DialogInterface.OnClickListener()
				   { 
					  public void onClick(DialogInterface dialog, int which) 
					  { 
						  Log.i("del", "no"); 
					  } 
				   }).show();
			   }
			   else
			   {
				   for (int i = (hisFileLogMsg.DvrCount - 1  - selected); i < hisFileLogMsg.DvrCount; i++)
				   {
				       hisFileLogMsg.Logmsg[i] = hisFileLogMsg.Logmsg[i+1];
				   }
				   hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
				   hisFileLogMsg.DvrCount--;
				   RefreshList();					   
				   saveItem = -1;
				   selected = -1;
			   }
		   
		  }
	   }
	   
	   // Also reached right after a dialog is shown, so returning true does not mean an entry was
	   // removed.
	   Log.i("del", "one his");	   
	   return true;
   }
   
   /**
    * Saves the whole history object first and rebuilds the adapter from it afterwards; the list
    * on screen is rebuilt even if writing throws, so its rows keep matching the array. Always
    * returns true.
    */
   public boolean RefreshList()
   {
   	try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(hisFileName))))
   	  {
   		  out.writeObject(hisFileLogMsg);
          out.flush();
   	  }
   	  catch(Exception e)
   	  {
   		  e.printStackTrace();
   	  }
   	SimpleAdapter listitemAdapter = new SimpleAdapter(this, getData(),       //需要绑定的数据    
   			R.layout.jyhvlist,                                   //每一行的布局    
   			new String[] {"ItemText", "img"},    //动态数组中的数据源的键对应到定义布局的View中   
   			new int[] {R.id.ItemText,R.id.img});    
   	list.setAdapter(listitemAdapter);               //为ListView绑定适配器
	return true;
   	
   }
   
   /**
    * Removes the entry at row selected by shifting later entries one slot toward the front,
    * nulling the last slot and lowering DvrCount; it neither saves nor redraws, which the caller
    * does through RefreshList.
    */
   public boolean del()
   {
	   int i;
	   Log.i("/////////////","//////////");
	   
	   for (i = hisFileLogMsg.DvrCount - 1  - selected; i < hisFileLogMsg.DvrCount; i++ )
	   {
		   Log.i("in while","lllllll");
		   hisFileLogMsg.Logmsg[i] = hisFileLogMsg.Logmsg[i + 1];
	   }
       hisFileLogMsg.Logmsg[hisFileLogMsg.DvrCount - 1] = null;
       hisFileLogMsg.DvrCount--;
       return true;
   }
	
	/**
	 * Sizes the three bottom buttons from the display and gives each one pressed and focused
	 * looks. In portrait (h > w) the width is split in three; w / 3 is integer division, so w 480
	 * gives 160 each. Landscape sets the height instead.
	 */
	private void bottom_btn(int h, int w)
	{
	    mdel = (TextView) findViewById(R.id.his_delete);
	    mplay = (TextView) findViewById(R.id.his_play);
	    mclose = (ImageButton) findViewById(R.id.his_close);
	    
	    float btn_width,btn_height;
	    
	    btn_width = w / 3;
	    
	    ViewGroup.LayoutParams delpara = mdel.getLayoutParams();
	    ViewGroup.LayoutParams playpara = mplay.getLayoutParams();
	    ViewGroup.LayoutParams closepara = mclose.getLayoutParams();
	    
	    if (h > w)
	    {
  //竖屏
		    delpara.width = (int)btn_width;
		    playpara.width = (int)btn_width;
		    closepara.width = (int)btn_width;
        
		    mdel.setLayoutParams(delpara);
		    mplay.setLayoutParams(playpara);
		    mclose.setLayoutParams(closepara);
		    
	        mdel.setOnTouchListener(new View.OnTouchListener() 
	        {
	        	public boolean onTouch(View v, MotionEvent event) 
			    {
			      if (event.getAction() == MotionEvent.ACTION_DOWN)
			      {
			          mdel.setBackgroundResource(R.drawable.saveback1);
			      }
			      else if (event.getAction() == MotionEvent.ACTION_UP)
			      {
			    	   mdel.setBackgroundResource(R.drawable.saveback);
			      }
    		      // Returning false leaves the event unconsumed, so the click listeners set at the
    		      // end still fire.
    		      return false;
			    }
	        });
	        
	    
	    mplay.setOnTouchListener(new View.OnTouchListener() 
	    {
	        	public boolean onTouch(View v, MotionEvent event) 
			    {
			      if (event.getAction() == MotionEvent.ACTION_DOWN)
			      {
			          mplay.setBackgroundResource(R.drawable.hisback1);
			      }
			      else if (event.getAction() == MotionEvent.ACTION_UP)
			      {
			    	  mplay.setBackgroundResource(R.drawable.hisback);
			      }
    		      return false;
			    }
	   });
	    
	    mclose.setOnTouchListener(new View.OnTouchListener() 
	    {
	        	public boolean onTouch(View v, MotionEvent event) 
			    {
			      if (event.getAction() == MotionEvent.ACTION_DOWN)
			      {
			          mclose.setImageResource(R.drawable.jyhsetclose1);
			      }
			      else if (event.getAction() == MotionEvent.ACTION_UP)
			      {
			    	  mclose.setImageResource(R.drawable.jyhsetclose);
			      }
    		      return false;
			    }
	   });
	    
	    // Focus listeners give the same highlighted look when the buttons are reached by keys
	    // rather than by touch.
	    mdel.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
				public void onFocusChange(View v, boolean isFocused) 
				{
					
					if(isFocused)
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
				public void onFocusChange(View v, boolean isFocused) 
				{					
					if(isFocused)
					{
						mclose.setImageResource(R.drawable.jyhsetclose1);
					}
					else
					{
						mclose.setImageResource(R.drawable.jyhsetclose);
					}
				}
			});
	    
	    mplay.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
				public void onFocusChange(View v, boolean isFocused) 
				{					
					if(isFocused)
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
    //横屏
	    	btn_height = 70/240.0f*h;//获取比例关系
	    	
	    	// A 480-pixel height uses 127 instead of the 140 that the ratio would give.
	    	if(480 == h)
	    	{
	    		btn_height = 127;
	    	}        
	    	
		    delpara.height = (int)btn_height;
		    playpara.height = (int)btn_height;
		    closepara.height = (int)btn_height;
        
		    mdel.setLayoutParams(delpara);
		    mplay.setLayoutParams(playpara);
		    mclose.setLayoutParams(closepara);
		    
	        mdel.setOnTouchListener(new View.OnTouchListener() 
	        {
	        	public boolean onTouch(View v, MotionEvent event) 
			    {
			      if (event.getAction() == MotionEvent.ACTION_DOWN)
			      {
			          mdel.setBackgroundResource(R.drawable.savebacklandb);
			      }
			      else if (event.getAction() == MotionEvent.ACTION_UP)
			      {
			    	   mdel.setBackgroundResource(R.drawable.savebacklanda);
			      }
    		      return false;
			    }
	        });
	        
	    
	    mplay.setOnTouchListener(new View.OnTouchListener() 
	    {
	        	public boolean onTouch(View v, MotionEvent event) 
			    {
			      if (event.getAction() == MotionEvent.ACTION_DOWN)
			      {
			          mplay.setBackgroundResource(R.drawable.historybacklandb);
			      }
			      else if (event.getAction() == MotionEvent.ACTION_UP)
			      {
			    	  mplay.setBackgroundResource(R.drawable.historybacklanda);
			      }
    		      return false;
			    }
	   });
	    
	    mclose.setOnTouchListener(new View.OnTouchListener() 
	    {
	        	public boolean onTouch(View v, MotionEvent event) 
			    {
			      if (event.getAction() == MotionEvent.ACTION_DOWN)
			      {
			          mclose.setImageResource(R.drawable.closebacklandb);
			      }
			      else if (event.getAction() == MotionEvent.ACTION_UP)
			      {
			    	  mclose.setImageResource(R.drawable.closebacklanda);
			      }
    		      return false;
			    }
	   });
	    
	    mdel.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
				public void onFocusChange(View v, boolean isFocused) 
				{
					
					if(isFocused)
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
				public void onFocusChange(View v, boolean isFocused) 
				{					
					if(isFocused)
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
				public void onFocusChange(View v, boolean isFocused) 
				{					
					if(isFocused)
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

	    // Delete and play need a chosen row; with selected at -1 they do nothing.
	    mdel.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
			  if(selected != -1)
			  {
		        listview_del();					
			  }
			}			
		});
	    
	    mplay.setOnClickListener(new View.OnClickListener()  
		{ 
			@Override  
			public void onClick(View v) { 					
				// Stores view_no 3 in the application object, makes the chosen entry newest and
				// saves it, then opens the CydaRix screen and closes this one.
				if(selected != -1)
				{
					((DemoApplication) getApplication()).put("view_no", "3");
					list_to_file();
					Intent ihistoryIntent = new Intent(history.this,CydaRix.class); 
		            history.this.startActivity(ihistoryIntent); 
		            history.this.finish(); 
				}         
			}	
		}); 
		  
	    mclose.setOnClickListener(new View.OnClickListener() 
	    {				 			
				@Override 
				public void onClick(View v) 
				{ 
					// System.exit ends the whole process right after finishing, not just this
					// screen.
					finish();
					System.exit(0);
				} 
		});  		  
	}

	/**
	 * Touches that no view handles are logged and reported as consumed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event){	 
         Log.i("sssss","sssssssssssssssssssss");
         return true;
     }    	
}
