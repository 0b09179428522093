/*
 * Runs the shop screen, with ten rows of items: six bought with in-game gold kept in the
 * "inventory" preferences and four sold through the Google Play In-app Billing version 3 service.
 * onCreate sizes the views, shows a progress dialog and binds the billing service. Once connected,
 * a worker thread fetches prices and owned items, restores the steel_boat capacity and consumes an
 * expired double_score item. It then builds the list adapter on the UI thread and closes the
 * dialog. Play purchases come back through onActivityResult. The fields money, totalWeight,
 * currentWeight and isHasDoubleScore are shared between the activity and the adapter, which reads
 * them to enable or disable each buy button.
 */
package com.is.oib.apps.whatsword;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ShopActivity extends Activity {

	/**
	 * Mirrors the "money" long in "inventory"; loaded in onCreate and written back right after
	 * each change.
	 */
	private long money=0;
         /**
          * Carrying capacity in kilograms: 10 by default, 25 after the gold upgrade in row 5, and
          * 50 after steel_boat.
          */
         private int totalWeight=0;
	/**
	 * Weight of all owned items, recomputed by updateWeight and compared with totalWeight before a
	 * gold purchase.
	 */
	private float  currentWeight=0;
	/**
	 * Play product IDs. Entry i belongs to list row i+6 and to purchasePrices[i], and code
	 * elsewhere uses indexes 2 and 3 directly, so the order matters.
	 */
	private String[] purchaseID= new String[]{"gold_bag","gold_chest","steel_boat","double_score"};	
	/**
	 * Shown as the price until getSkuDetails returns a price for the matching product ID; an entry
	 * stays as it is if the query fails.
	 */
	private String[] purchasePrices= new String[]{"???","???","???","???"};	
	private ListAdapter adapter=null;
	private SoundPool soundPool=null;
	/**
	 * Sample IDs returned by SoundPool.load; doneLoading is set by the load-complete listener, and
	 * the click handlers play sounds only once it is true.
	 */
	private int backSoundId=-1;
	private int clickSoundId=-1;
	private boolean doneLoading=false;
		
/**
 * Sound is on unless the "playSound" setting has been stored as false.
 */
private boolean isPlaySound() {
		SharedPreferences settings=getSharedPreferences("settings",MODE_PRIVATE);
		return settings.getBoolean("playSound", true);		
	}

         /**
          * Walks the items_weight resource, where index i is both the list row and the inventory
          * key String.valueOf(i). Entries of "0" and items with no count are skipped. Example:
          * weights {"0","1.5"} with a count of 2 under key "1" give 3.0, shown as "3/10KG" because
          * "##.##" drops trailing zeros.
          */
         private void updateWeight() {

                 String[] items_weight= getResources().getStringArray(R.array.items_weight);                
                 // This local shadows the capacity field, so the label below reads the capacity
                 // through this.totalWeight.
                 float totalWeight=0;
                 SharedPreferences sp=getSharedPreferences("inventory", MODE_PRIVATE);
                 for (int i=0; i<items_weight.length; i++)
                 {
                	 if (items_weight[i].equals("0"))
                	 {
                		 continue;
                	 }
                	 int no=sp.getInt(String.valueOf(i),0);
                	 if (no==0)
                	 {
                		 continue;
                	 }
                	 totalWeight+=no * Float.valueOf(items_weight[i]);
                 }
                                  
                 // Kept so the adapter's buy handler can work out the free room without
                 // recomputing it.
                 currentWeight=totalWeight;
                 TextView tv=(TextView)findViewById(R.id.wieght_text);
                 tv.setText(new DecimalFormat("##.##").format(totalWeight)+"/"+this.totalWeight+"KG");
         }
         
    /**
     * Reads "double_score" as "start/end" in milliseconds. It returns true only while start <= now
     * <= end, and sets needToRemove[0] when the value is absent or the end has passed. Example:
     * "1000/87401000" at now=5000 returns true with the flag false. A malformed value is caught
     * and returns false.
     */
    private boolean checkDoubleScoreItem(boolean[] needToRemove) {
                boolean hasDoubleScore=false;
        try
        {
                needToRemove[0]=false;
                SharedPreferences sp=getSharedPreferences("inventory", MODE_PRIVATE);
                // The literal "null" is the default when the key is absent.
                String data=sp.getString("double_score","null");
                if (data.equals("null"))
                {//Expired..
                        needToRemove[0]=true;
                }
                else
                {
                        long startTime=Long.parseLong(data.substring(0,data.indexOf("/")));
                        long endTime=Long.parseLong(data.substring(data.indexOf("/")+1,data.length()));
                        if (System.currentTimeMillis() > endTime )
                        {//Expired..
                                needToRemove[0]=true;
                        } 
                        else if (System.currentTimeMillis() >= startTime) 
                        {//is in double score time.. sir!
                                hasDoubleScore=true;
                        }
                        else
                        {
                                //no double score and item is not expired..
                        }
                }
        }
        catch (Exception ex)
        {
                ex.printStackTrace();
        }
        return hasDoubleScore;
    }
    
	/**
	 * Billing interface, non-null only between onServiceConnected and onServiceDisconnected;
	 * onDestroy unbinds only when it is set.
	 */
	private IInAppBillingService inappService=null;	
	private ServiceConnection connection = null;	
	/**
	 * Only builds the connection object; onCreate must call this before bindService, which
	 * receives the connection.
	 */
	private void establishConnection() {
		
		   connection = new ServiceConnection() {
			   @Override
			   public void onServiceDisconnected(ComponentName name) {
			       inappService = null;
			   }
			   
			   @Override
			   public void onServiceConnected(ComponentName name, 
			      IBinder service) {
				   
				   inappService = IInAppBillingService.Stub.asInterface(service);
				   
				   //Run from a thread
				   new Thread(new Runnable() {							
					@Override
					public void run() {
	               ArrayList<String> skuList = new ArrayList<String> ();
	               for (String sku: purchaseID)
	               {
	               skuList.add(sku); 
	               }
	               Bundle querySkus = new Bundle();
	               querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	               try {
	               // A non-zero result means inapp billing is unsupported. The throw skips the
	               // price and ownership queries, but the adapter is still created below.
	               int support=inappService.isBillingSupported(3, getPackageName(), "inapp");
	               if (support != 0)
	               {
	            	   //TODO: Notify that this device doesn't support in app purchase billing..
	            	   throw new Exception("Not support inapp billing..");
	               }
	               Bundle skuDetails = inappService.getSkuDetails(3, 
	                          getPackageName(), "inapp", querySkus);
	               int response = skuDetails.getInt("RESPONSE_CODE");
	               if (response == 0) {
	                  ArrayList<String> responseList
	                     = skuDetails.getStringArrayList("DETAILS_LIST");
	                  
	                  // Each entry of DETAILS_LIST is a JSON string; its price is stored at the
	                  // index whose product ID matches, and unknown products are ignored.
	                  for (String thisResponse : responseList) {
	                     JSONObject object = new JSONObject(thisResponse);
	                     String sku = object.getString("productId");
	                     String price = object.getString("price");
	                     for (int i=0; i< purchaseID.length; i++)
	                     {
	                     	if (purchaseID[i].equals(sku))
	                     	{
	                     		purchasePrices[i]=price;break;
	                     	}
	                     }
	                  }
	               }
	               // A null continuation token requests the first page of owned items.
	               Bundle ownedItems = inappService.getPurchases(3, getPackageName(), "inapp", null);
	               response = ownedItems.getInt("RESPONSE_CODE");
	               if (response == 0) {
	                 ArrayList<String> ownedSkus =
	                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					                 
					                 // Owning steel_boat means a capacity of 50. If the stored
					                 // capacity is lower, it is raised and persisted, and the
					                 // weight label is refreshed on the UI thread because this
					                 // code runs on the worker.
					                 if (ownedSkus.contains(purchaseID[2]))
					                 {
					                	 if (totalWeight < 50)
										{
					                	 totalWeight=50;
					                	 SharedPreferences.Editor editor=getSharedPreferences("inventory", MODE_PRIVATE).edit();
					       				editor.putInt("total_weight", 50);			
					       				editor.apply();
					       				//Invalidate weight value..
					       				runOnUiThread(new Runnable() {									
												@Override
												public void run() {
													updateWeight();	
												}
											});
										}
					                 }
					                // double_score is consumable. When the local window is missing
					                // or expired, the purchase is consumed so it can be bought
					                // again. The result also sets isHasDoubleScore, which the
					                // adapter uses to disable row 9.
					                if (ownedSkus.contains(purchaseID[3]))
					                {
					                	boolean[] needToRemove=new boolean[1];
					                	isHasDoubleScore=checkDoubleScoreItem(needToRemove);
					                	if (needToRemove[0] && !isHasDoubleScore)
					                	{//Consume item.												
										 ArrayList<String>  purchaseDataList =
										   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
										// INAPP_PURCHASE_DATA_LIST runs parallel to the SKU list,
										// so the same index gives the JSON holding this item's
										// purchaseToken.
										int index=ownedSkus.indexOf(purchaseID[3]);																				
										JSONObject object = new JSONObject(purchaseDataList.get(index));                 	        	 
										String token=object.getString("purchaseToken");										  
										int consumed=inappService.consumePurchase(3, getPackageName(), token);
										// The local record is removed only when Play reports the
										// consume succeeded with 0.
										if (consumed == 0)
										{
					                	 SharedPreferences.Editor editor=getSharedPreferences("inventory", MODE_PRIVATE).edit();
					                	 editor.remove("double_score");
					                	 editor.commit();
										}
					                	}
					                }
					                
	               }
	               }
				   catch (Exception ex)
				   {
					   ex.printStackTrace();
				   }				                
	               //Notify the main thread to update the items info from google..
	       	    	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {							
							ListView listView= (ListView)findViewById(R.id.listView1);
				        	// The adapter exists only from this point on; onActivityResult checks
				        	// it for null before refreshing.
				        	adapter=new ListAdapter();
				    		listView.setAdapter(adapter);		
				    		progress.dismiss();
						}
					});	               
					}
			    }).start();   				   
			   }
			};
	}
	
	/**
	 * Sizes views as percentages of the display. Example: at a width of 1280 the list is 960 wide.
	 * Text size is 14.5 plus 1 for every half inch of diagonal above 3 inches, so a 5-inch screen
	 * gets 18.5 and screens under 3 inches get less.
	 */
	private void  matchScreenSizes() {	
 
		int windowWidth=getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight=getWindowManager().getDefaultDisplay().getHeight();		
		
		ListView listView=(ListView)findViewById(R.id.listView1);
		LinearLayout moneyPanel=(LinearLayout)findViewById(R.id.money_panel);		
		TextView goldText=(TextView)findViewById(R.id.textView1);
		TextView wieghtText=(TextView)findViewById(R.id.wieght_text);
		ImageView goldImage=(ImageView)findViewById(R.id.imageView1);
		ImageButton  back=(ImageButton)findViewById(R.id.imageButton1);
		
		    listView.getLayoutParams().width=(int)((windowWidth/100f)*75f);						
		    listView.getLayoutParams().height=(int)((windowHeight/100f)*72f);
		    
		    ViewGroup.LayoutParams layoutParams=moneyPanel.getLayoutParams();
		    int temp=(int)((windowHeight/100f)*13.9f);
		    layoutParams.height=temp;
		    ((RelativeLayout.LayoutParams)moneyPanel.getLayoutParams()).setMargins((int)((windowWidth/100f)*0.78f),(int)((windowHeight/100f)*1.38),0,0);
		    
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // The diagonal in inches is computed from pixel counts divided by dots per inch on
		    // each axis.
		    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		    double screenInches = Math.sqrt(x+y);	    
		    float textSize=14.5f;
		    textSize+=(1*((screenInches-3)/0.5));
		    
		    		 
		    goldText.setTextSize(textSize);
		    ((LinearLayout.LayoutParams)goldText.getLayoutParams()).setMargins(0,0,(int)((windowWidth/100f)*0.46f),0);
		    goldText.setPadding((int)((windowWidth/100f)*0.78f),0,0,0);
		    
		    // The gold icon is half the height of the money panel.
		    goldImage.getLayoutParams().width=temp/2;
		    goldImage.getLayoutParams().height=temp/2;
		    
		    wieghtText.setTextSize(textSize+2);
		    
		    back.getLayoutParams().width=(int)((windowWidth/100f)*15.5f);
		   back.getLayoutParams().height=(int)((windowHeight/100f)*13.8f);
		   ((RelativeLayout.LayoutParams)back.getLayoutParams()).setMargins(0,0,(int)((windowWidth/100f)*0.78f),(int)((windowHeight/100f)*1.38));		   

	}
	private void updateMoneyWindow() {		
		TextView textView=(TextView)findViewById(R.id.textView1);
		textView.setText(String.valueOf(money));
	}
        
        /**
         * Created in onCreate and dismissed by the worker thread's UI callback.
         */
        private ProgressDialog progress=null;
        /**
         * Set only by the billing thread.
         */
        private boolean isHasDoubleScore=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_layout);
		// The SoundPool is created only when sound is enabled, so every later use checks it for
		// null.
		if (isPlaySound())
    	{
    		soundPool=new SoundPool(1, AudioManager.STREAM_MUSIC,0);
    			if (soundPool != null)
    			{
    			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {			
						doneLoading=true;					
					}
				});		
    		 	backSoundId=soundPool.load(this, R.raw.back, 1);
    		 	clickSoundId=soundPool.load(this, R.raw.main_menu_c, 1);
    			}
    	}
		
		matchScreenSizes();
		
        // The dialog can be cancelled, and cancelling finishes the activity; its theme depends on
        // the API level.
        progress=	ProgressDialog.show( new ContextThemeWrapper(this,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Dialog),"Please Wait", "Loading data..", true,
	            true, new DialogInterface.OnCancelListener() {	                
		               @Override
		               public void onCancel(DialogInterface dialog) {
		                       finish();                    
		               }
		       });
      
		establishConnection();
		// Binds to the Play Store billing service. The explicit package is set on the intent
		// because newer Android versions reject implicit service intents.
		bindService(new 
			      Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), connection, Context.BIND_AUTO_CREATE);
		
        // Service callbacks are delivered on the main thread after onCreate returns, so money and
        // capacity are loaded before the worker reads them.
        money=getSharedPreferences("inventory", MODE_PRIVATE).getLong("money", 0);
        SharedPreferences sp=getSharedPreferences("inventory",MODE_PRIVATE);
      // Capacity defaults to 10 kg when nothing is stored.
      this. totalWeight=sp.getInt("total_weight", 10);
            updateMoneyWindow();    
            updateWeight();
       
	}
	
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {	  
		if (requestCode == 1001 && data != null)
		{
			int responseCode=data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData=data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode != Activity.RESULT_OK || responseCode != 0)
	        {
	        Toast.makeText(this, "Failed to purchase the required item!", Toast.LENGTH_SHORT).show();
	        }
			//TODO: Could add  signature validations..
			else
			{				
				//1.Add the new item to the inventory
				try
				{
					 JSONObject object = new JSONObject(purchaseData);                 	        	 
					 String productId=object.getString("productId");
					 // gold_bag adds 3000 gold and gold_chest adds 6000, each persisted at once
					 // with commit.
					 if  (productId.equals(purchaseID[0]))
		       	     {
						money+=3000;
						//update inventory..
						SharedPreferences sp=getSharedPreferences("inventory",MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit();
						editor.putLong("money",money );
						editor.commit();
						updateMoneyWindow();
		       	     }
					 else if  (productId.equals(purchaseID[1]))
		       	     {
						money+=6000;
						//update inventory..
						SharedPreferences sp=getSharedPreferences("inventory",MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit();
						editor.putLong("money",money );
						editor.commit();
						updateMoneyWindow();
		       	     }	
					 else if  (productId.equals(purchaseID[2]))
		       	     {
						// steel_boat sets the capacity to 50 and refreshes the rows, which
						// disables row 8 and the row 5 upgrade.
						totalWeight=50;
						SharedPreferences sp=getSharedPreferences("inventory",MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit();
						editor.putInt("total_weight", 50);			
						editor.commit();
						updateWeight();
						if (adapter!= null)
						{
						adapter.notifyDataSetChanged();		
						}
		       	     }
					 else if  (productId.equals(purchaseID[3]))
		       	     {
						//24h double score
						SharedPreferences sp=getSharedPreferences("inventory",MODE_PRIVATE);						
						SharedPreferences.Editor editor=sp.edit();
						// Stores a window from now to now plus 86,400,000 ms (24 hours), in the
						// "start/end" form that checkDoubleScoreItem parses.
						editor.putString("double_score",System.currentTimeMillis()+"/"+(System.currentTimeMillis()+(1000L * 60l*60l*24l)));
						editor.commit();
						if (adapter!= null)
						{
						adapter.notifyDataSetChanged();		
						}
		       	     }
					 else
					 {
			        // An unknown product ID falls through to the catch block, which shows the
			        // failure toast.
			        throw new Exception("???");
					 }
					 
				}
				catch (Exception ex)
				{
					  Toast.makeText(this, "Failed to purchase the required item", Toast.LENGTH_SHORT).show();
					  ex.printStackTrace();					  
				}
			}
		}
	 }

	/**
	 * Handles the back image button: plays the back sound once loaded, then leaves through
	 * onBackPressed.
	 */
	public void onClick(View v) {
		
		if (v.getId() == R.id.imageButton1)
		{//TODO: Fix sound overlapping..
			  if (soundPool != null)
	    	  {
				  if (doneLoading)
				  {
	    		  try
				  {
	    		  soundPool.play(backSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
				  }
	    		  catch (Exception ex){}
				  }
	    	  }
			onBackPressed();
		}
	}
		
	@Override
	public void onBackPressed() {
		finish();
		// Replaces the default exit animation with a slide-down transition.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when the service is connected.
		if (inappService != null)
		{
			unbindService(connection);
		}
		if (soundPool!= null)
		{
			try
			{
			         soundPool.release();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		Runtime.getRuntime().gc();
	}
		
	/**
	 * Backs the fixed ten-row list. Rows 0–5 cost gold from items_price, and rows 0–4 show counts
	 * stored under keys "0" to "4". Row 5 is the one-time upgrade to 25 kg. Rows 6–9 are Play
	 * products at index pos-6.
	 */
	protected class ListAdapter extends  BaseAdapter {
		private String[] title=null;
		private String[] describation=null;
		private int[] price=null;
		/**
		 * The field initializer uses the enclosing activity's preferences, so the adapter can only
		 * be built inside the activity.
		 */
		private SharedPreferences sp=getSharedPreferences("inventory", MODE_PRIVATE);
		private String  language="";
		private String[] items_weight=null;
		private int windowWidth;
	    private double screenInches;
		
		public ListAdapter() {
			language=Locale.getDefault().getLanguage();
			title=getResources().getStringArray(R.array.items_title);
			items_weight= getResources().getStringArray(R.array.items_weight);
			describation=getResources().getStringArray(R.array.items_describaion);
			price=getResources().getIntArray(R.array.items_price);
			windowWidth=getWindowManager().getDefaultDisplay().getWidth();
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		    screenInches = Math.sqrt(x+y);
		}

		@Override
		public int getCount() {
			// The row count is fixed, so every items_* resource array must hold at least ten
			// entries.
			return 10;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {			
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {			
			View v=convertView;
			if (convertView == null)
			{
				v =getLayoutInflater().inflate(R.layout.shop_list_item, parent,false);
			}
			TextView titleText=(TextView)v.findViewById(R.id.title);
			titleText.setText(title[pos]);	
                        // Items with a weight get a "(w KG)" suffix on their title.
                        if (!items_weight[pos].equals("0"))
                     titleText.setText(titleText.getText() + "("+items_weight[pos]+" KG)" );
			TextView describationText=(TextView)v.findViewById(R.id.desc);
			describationText.setText(describation[pos]);
			
			TextView priceText=(TextView)v.findViewById(R.id.price);
			
			if (pos > 5)
			{
				// Play rows show the price fetched from getSkuDetails.
				priceText.setText(purchasePrices[pos-6]);				
			}
			else
			{
				priceText.setText(price[pos]+(language.equals("iw") ? " מטבעות" : " Gold"));
			}			
			
			ImageView logo=(ImageView)v.findViewById(R.id.logo);
			logo.setImageResource((pos == 0 ?  R.drawable.whirlpool : pos == 1 ? R.drawable.gun : pos == 2 ? R.drawable.clock_time :  pos == 3 ? R.drawable.clue_item : pos == 4 ? R.drawable.engine : pos == 5 ? R.drawable.more_boat : pos == 6 ? R.drawable.gold_bag :  pos == 7 ? R.drawable.chest_item : pos == 8 ? R.drawable.super_boat :  R.drawable.double_score));
			TextView no=(TextView)v.findViewById(R.id.no);
			// Counts appear only for rows 0–4.
			no.setText((pos >= 5 ? "" : language.equals("iw")  ? "יש לך: "+sp.getInt(String.valueOf(pos), 0) : "You have: "+sp.getInt(String.valueOf(pos), 0)));
			Button b=(Button)v.findViewById(R.id.buy_button);
			if (pos < 6)
			{  
				// The row 5 upgrade is disabled once capacity is above 10, since it only lifts
				// capacity to 25.
				if (pos== 5  && totalWeight > 10)
				{
					b.setBackgroundResource(language.equals("iw") ? R.drawable.buy_2_no : R.drawable.buy_no);
					b.setEnabled(false);
				}
				else
				{
			b.setBackgroundResource(language.equals("iw") ? R.drawable.buy_button_heb : R.drawable.buy_button_selector);
			b.setEnabled(true);
				}
			}
			else
			{
				//Weight is full..
				if ((((pos== 8) && totalWeight >= 50)) || ((pos== 9) && isHasDoubleScore))
				{
					// Row 8 is disabled at a capacity of 50, and row 9 while a double-score window
					// is active.
					b.setBackgroundResource(language.equals("iw") ? R.drawable.purchase_2_no : R.drawable.purchase_no);
					b.setEnabled(false);
				}
				else
				{
			b.setBackgroundResource(language.equals("iw") ? R.drawable.purchase_button_heb : R.drawable.purchase_button_selector);
			b.setEnabled(true);
				}
			}					
			b.setOnClickListener(new View.OnClickListener() {
														
						@Override
						public void onClick(View v) {
							if (soundPool != null)
					    	  {
								  if (doneLoading)
								  {
					    		  try
								  {
					    		  soundPool.play(clickSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
								  }
								  catch (Exception ex){}
								  }
					    	  }
							// A gold purchase checks money first, then free room. Example:
							// capacity 10, current 8.5 and item weight 2 leave 1.5 free, which is
							// less than 2, so the purchase is refused.
							if (pos < 6)
							{
								if (money < price[pos])
								{
									//TODO: Check if this works..
									Toast.makeText(ShopActivity.this, language.equals("iw") ? "אין לך מספיק כסף לקנות את המוצר" :  "You don't have enough money to buy this item", Toast.LENGTH_SHORT).show();
								}
								else if ((totalWeight-currentWeight) < Float.valueOf(items_weight[pos]))
								{
									Toast.makeText(ShopActivity.this, language.equals("iw") ? "אין לך מספיק מקום בשביל מוצר זה" :  "You have no more room for this item", Toast.LENGTH_SHORT).show();	
								}
								//TODO:Check -(double value is not smaller than float value)
								else
								{   
									int no=sp.getInt(String.valueOf(pos),0);
									//TODO: Support back the more boat as buyer item..
									SharedPreferences.Editor editor=sp.edit();
									// Rows 0–4 add one to the stored count.
									if (pos != 5)
									{
									no+=1;
									editor.putInt(String.valueOf(pos), no);			
									}
									else
									{
										// Row 5 adds no count and sets capacity 25; at 50 it
										// returns before any gold is charged.
										if (totalWeight == 50)
										{
											//user goes to double max weight without even buying the first one.. TODO:show notice..'
											return;
										}
										else
										{
											totalWeight=25;
											editor.putInt("total_weight", 25);
										}
									}
									// The gold deduction and the count or capacity change go out
									// in a single commit, then the money label, weight label and
									// rows refresh.
									money-=price[pos];
									editor.putLong("money",money );
									editor.commit();
									updateMoneyWindow();
									updateWeight();									
									notifyDataSetChanged();									
								}
							}
							else
							{
								//TODO: Show popup wait the sdk main thread could hangup..
								Bundle buyIntentBundle=null;
								try
			                   		{
									 // Requests a buy intent for product pos-6; the purchase
									 // result arrives in onActivityResult with request code 1001.
									 // If the service is not connected, the call throws and the
									 // catch shows a toast.
									 buyIntentBundle = inappService.getBuyIntent(3, getPackageName(), purchaseID[pos-6], "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");				
								int	response = buyIntentBundle.getInt("RESPONSE_CODE");
									
									if (response == 0)
									{
										PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
										startIntentSenderForResult(pendingIntent.getIntentSender(),
												   1001, new Intent(), Integer.valueOf(0),	
												   Integer.valueOf(0), Integer.valueOf(0));
									}
									else
									{
										// A non-zero response code becomes the exception message
										// shown in the toast.
										throw new Exception(""+buyIntentBundle.getInt("RESPONSE_CODE"));								
									}
			                   	}
			                   	catch (Exception ex)
			                   		{
			                   		Toast.makeText(ShopActivity.this, "Couldn't purchase this item right now..("+ex.getMessage()+")", Toast.LENGTH_SHORT).show();
			                   		}								
							}							
						}
					});
					
	
         //Set the customize view sizes..
         if (convertView == null)
         {
	        // Sizing runs only for newly inflated rows, because recycled views keep their sizes;
	        // the logo is a square 7.8% of the screen width.
	        logo.getLayoutParams().width=(int)((windowWidth/100f)*7.8f);
	    	    
	         logo.getLayoutParams().height=(int)((windowWidth/100f)*7.8f);			    
	        int temp=(int)((windowWidth/100f)*0.78f);
	        logo.setPadding(temp,temp,temp,temp);		
	        
	        
		    float textSize=12;
		    // Row text is 12 plus 1.1 for every half inch of diagonal above 3 inches, and the
		    // secondary texts are 2 smaller.
		    textSize+=(1.1*((screenInches-3)/0.5));		    
	        titleText.setTextSize(textSize);
	     describationText.setTextSize(textSize-2); 
	     priceText.setTextSize(textSize-2);
	     no.setTextSize(textSize-2);
	        
	       ViewGroup.LayoutParams layoutParams= b.getLayoutParams();
	       temp=(int)((windowWidth/100f)*12.5f);
	       layoutParams.width=temp;
		
	       // The button height is 36.8% of its width.
	       b.getLayoutParams().height=(int)((temp/100f)*36.8f);
         }
         
	     
			return v;
		}		
	}
	


}
