/*
 * Shows the shops in one of the member's rankings as a paged list, and lets the member add shops
 * on another screen, delete a shop or publish the ranking. onCreate reads phb_id, phb_name and
 * member_id from the launch extras and, when online, schedules CpListHandler. CpListHandler posts
 * the page request, and getCpList appends the returned rows to listItem, which backs
 * ListViewAdapter. The three handlers are created with the activity, so their handleMessage runs
 * on the UI thread, and each sleep() replaces that handler's pending message. They share startnum,
 * md_num, del_shop_id and progressdialog; publishing is allowed only when md_num is between 6 and
 * 20.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Wdmsphbdp_Activity extends Activity implements XListView.IXListViewListener  { 
	Button btn_search;//搜索按钮
	Button et_sort;//排序按钮
	private ProgressDialog progressdialog;
	private Handler mHandler;
    EditText et_search;
    TextView tvTitle,top_title2,et_keyword,top_title;
    /**
     * One bundle is reused for every row click into the detail screen, so each click overwrites
     * the same keys before the bundle is attached to the intent.
     */
    Bundle bundle = new Bundle();
    String show_ordertype;
    String ordertype = "1";
    String[] sortTxt={"按人气排序","按点评数排序"};
	/**
	 * md_num stays null until the first successful page load sets it from the server's phbinfo,
	 * and the publish button ignores clicks until then; del_shop_id holds the row chosen for
	 * deletion until delshopHandler sends it.
	 */
	String member_id,usernick,img_url,phb_id,phb_name,zxid,zxtype,md_num,del_shop_id;
	
	ListViewAdapter adapter;
	ArrayList<HashMap<String, String>> listItem;


	
	/**
	 * Used as both the connect timeout and the socket read timeout by every handler.
	 */
	int TIMEOUT_MILLISEC = 10000; // = 10 seconds  
	/**
	 * number is sent as limitnum, and startnum as the row offset; getCpList advances startnum by
	 * 20 after each page, and a full reload resets it to 0.
	 */
	Integer number = 20;
	Integer startnum = 0;
	/**
	 * Each handler binds to the looper of the thread that builds the activity, so its network call
	 * and view updates run on that thread.
	 */
	private CpListHandler mCpListHandler = new CpListHandler();  
	private delshopHandler mdelshopHandler = new delshopHandler(); 
	private FbphbHandler mFbphbHandler = new FbphbHandler(); 
	/**
	 * Shared by CpListHandler and delshopHandler; whichever runs last leaves its request here.
	 */
	HttpPost httppost;
	private XListView mListView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.lv11);
        Bundle bundle = new Bundle();	    
        // The launch intent must carry extras with phb_id, phb_name and member_id; if getExtras
        // returns null, the next line throws.
        bundle = this.getIntent().getExtras();
        phb_id = bundle.getString("phb_id");
        phb_name = bundle.getString("phb_name");
        member_id = bundle.getString("member_id");

        tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("我的美食排行榜店铺");
        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(phb_name);


	    // When offline, only the connection message is shown; no button listeners are set and no
	    // load is scheduled, so mHandler, mListView and adapter stay null.
	    if (!O2osh_userApp.isConnectInternet){
 	    	findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	   	   
	        findViewById(R.id.emptyProgress).setVisibility(View.GONE);
	        findViewById(R.id.loadingText).setVisibility(View.GONE);
	        findViewById(R.id.connText).setVisibility(View.VISIBLE);
 	    }else{
	        Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
	        btnReturn.setOnClickListener(new Button.OnClickListener() {
	            public void onClick(View v) {
	                finish();
	            }
	        });
	        Button btn_tjdp = (Button) findViewById(R.id.btn_tjdp);
	        btn_tjdp.setOnClickListener(new Button.OnClickListener() {
	            public void onClick(View v) {
	       	        Bundle bundle = new Bundle();
	       	        bundle.putString("phb_id", phb_id);
	       	        bundle.putString("member_id", member_id);
	       	        bundle.putString("phb_name", phb_name);
	       	        Intent i = new Intent(Wdmsphbdp_Activity.this, Xzdp_Activity.class);
	       	        i.putExtras(bundle);   		     
	                // Request code 1 is the one onActivityResult checks, and the add screen
	                // reports changes through a "change" extra.
	                Wdmsphbdp_Activity.this.startActivityForResult(i,1);
	            }
	        });	       
	        Button btn_fb = (Button) findViewById(R.id.btn_fb);
	        btn_fb.setOnClickListener(new Button.OnClickListener() {
	            public void onClick(View v) {
	    	        if(md_num == null){	//店铺数未加载时不处理
	    	        	return;
	    	        }
	    	        // Bounds are inclusive: md_num "5" gives the first toast, "21" gives the
	    	        // second, and "12" publishes. Integer.valueOf throws NumberFormatException on
	    	        // non-numeric text.
	    	        if(Integer.valueOf(md_num) < 6){
	    		        Toast mToast = Toast.makeText(getApplicationContext(),
	    		                "错误：排行榜店铺不能少于6家",
	    		                Toast.LENGTH_SHORT);
	    		        mToast.show();	    				    	        	
	    	        }else if(Integer.valueOf(md_num) > 20){
	    		        Toast mToast = Toast.makeText(getApplicationContext(),
	    		                "错误：排行榜店铺不能超过20家",
	    		                Toast.LENGTH_SHORT);	    		        
	    		        mToast.show();	  
	    	        }else{
		    	        // The dialog is dismissed in the finally block of
		    	        // FbphbHandler.handleMessage.
		    	        progressdialog = ProgressDialog.show(Wdmsphbdp_Activity.this, "请等待...", "正在发布排行榜...");
			        	mFbphbHandler.sleep(1000);	    	        		
	    	        }
	            }
	        });	        
		     findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	
		     listItem = new ArrayList<HashMap<String, String>>();		 			
		     // The load is queued before mListView and adapter are assigned below; the message is
		     // delivered on this looper only after onCreate returns, so by then those fields are
		     // set.
		     mCpListHandler.sleep(1000);			
			mListView = (XListView) findViewById(R.id.xListView);		 
			adapter = new ListViewAdapter(this, listItem);  
			mListView.setAdapter(adapter);  		   
			// Pull-to-refresh is off, which matches the empty onRefresh; load-more is turned on or
			// off by getCpList according to each page's size.
			mListView.setPullRefreshEnable(false);
			mListView.setXListViewListener(this);  
			mHandler = new Handler(); 
 	    }
    }
  
	@Override
    public void onRefresh() {
    }  
  
	@Override
    public void onLoadMore() {
    	// After one second, this queues the next page with the current startnum and then resets
    	// the list's refresh and load-more indicators. The indicators are reset before that page
    	// has arrived.
    	mHandler.postDelayed(new Runnable() {  
            
            @Override
            public void run() {
            		mCpListHandler.sleep(1);  
                    mListView.stopRefresh();  
                    mListView.stopLoadMore();  
                
            }  
      
        }, 1000);
    } 

	
	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   
	     // data is null when the child activity ends without a result intent, for example when the
	     // back key is pressed.
	     if (data == null) {
	      return;
	     }
	     //返回信息
	     if (requestCode == 1){
	      Bundle bunde = data.getExtras();
	      if (bunde!=null){
	       String change = data.getStringExtra("change");//获取返回信息
		       // Only "1" triggers a reload. A result with extras but no "change" string makes
		       // change null, and this line throws.
		       if(change.equals("1")){
			        // A full reload rewinds the offset to 0, shows the empty view, clears the rows
			        // and redraws before fetching page one again.
			        startnum = 0;
				    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	            			
		    	    listItem.clear();     
		    	    adapter.notifyDataSetChanged();
		        	mCpListHandler.sleep(1000);  					    
		       }	       
	      }	      
	      
	     }
	     
    }	

	    /**
	     * Turns each element of the server's datalist into a row map keyed by the names
	     * ListViewAdapter reads. The popularity and review counts are stored with their label text
	     * already prepended.
	     */
	    public void getCpList(JSONArray jArray){
	    	try {        	       	    
		        for(int i=0;i<jArray.length();i++){
		        	HashMap<String, String> map = new HashMap<String, String>();
					JSONObject json_data = jArray.getJSONObject(i);  
	 

					// An empty shop_logo selects the placeholder image; otherwise the URL is built
					// from shop_small_logo, not from shop_logo.
					if(json_data.getString("shop_logo").equals("")){
						img_url = "http://www.shopapp.example/images/nopic.jpg";
					}else{
						img_url  = "http://www.shopapp.example/pics/corp/"+json_data.getString("shop_small_logo");
					}
					
	 	    		map.put("shop_id", json_data.getString("shop_id"));
	 	    		map.put("shop_logo", img_url);
	    			map.put("shop_name", json_data.getString("shop_name"));
	    			map.put("shop_addr", json_data.getString("shop_addr"));
	    			map.put("tv_rqzs", "人气指数:"+json_data.getString("rq_num"));
	    			map.put("tv_dpzs", "点评指数:"+json_data.getString("dp_num"));
	    			map.put("rb_pf", json_data.getString("dp_pf"));	    					   
 					listItem.add(map); 		        		
	        	 }	

			        // The offset moves by 20 whatever the row count, which equals number. Example:
			        // page one returns 20 rows, so startnum becomes 20 and load-more stays on;
			        // page two returns 7, so startnum becomes 40 and load-more is switched off.
			        startnum = startnum + 20;    
			        if(jArray.length()<number){
		                // hide footer view  
		            	mListView.setPullLoadEnable(false); 
			        }else{
		            	mListView.setPullLoadEnable(true); 		
			        }
			        adapter.notifyDataSetChanged();	
		} catch (Exception e) {  
			Log.e("log_tag", "Error parsing data " + e.toString());
		}	

	    }
	
    class CpListHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {  
        	try {  
              // The body is an empty JSON object, because every parameter travels in the query
              // string.
              JSONObject json = new JSONObject();
        	  
	    	  HttpParams httpParams = new BasicHttpParams();
	    	  HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);  
	    	  HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);  
	    	  HttpClient httpclient = new DefaultHttpClient(httpParams);  	      
	    	  String sqlurl;
	    	  // Sends phb_id, the current startnum, number as limitnum, and member_id.
	    	  sqlurl = "http://api.shopapp.example/o2o_App/shopapp_user_multi/android/phpWebservice_V2/kkxc/trmsphbdp.php?phb_id="+phb_id+"&startnum="+startnum+"&limitnum="+number+"&member_id="+member_id;
	    	  httppost = new HttpPost(sqlurl);
	    	
	    	    	
    	      try {
              HttpResponse response;
              httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
              httppost.setHeader("json", json.toString());
              
			response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();      	      			
            if (entity != null) {
              // The first response's entity is discarded, and the body is taken from a second
              // execute of the same post. BasicResponseHandler returns it as a string and throws
              // HttpResponseException, a ClientProtocolException, when the status is 300 or above.
              entity.consumeContent();
              ResponseHandler<String> responseHandler = new BasicResponseHandler();  
              String responseBody = httpclient.execute(httppost, responseHandler);
			  JSONObject json1 = new JSONObject(responseBody);
	          
	          int result = json1.getInt("result");    		          

		      // A negative result shows the no-result view and hides the loading view; md_num and
		      // the title are then left unchanged.
		      if(result <0 ){
		    	  findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		    	  findViewById(android.R.id.empty).setVisibility(View.GONE);		          
		      }else{
		    	  JSONObject phbinfo = json1.getJSONObject("phbinfo");  
		    	   // Kept for the publish bounds check; the title shows the count against the
		    	   // limit of 20 shops.
		    	   md_num = phbinfo.getString("md_num");
		    	  top_title.setText(phb_name+"【"+md_num+" / 20家店铺】");
				  findViewById(R.id.no_result).setVisibility(View.GONE);             	        	
	        	  JSONArray jArray = json1.getJSONArray("datalist"); 				
				  getCpList(jArray);
				  findViewById(android.R.id.empty).setVisibility(View.GONE);       	    			  
			  }
            }
			} catch (ClientProtocolException e) {
			  e.printStackTrace();
            } catch (IOException e) {
       	 	    	findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	   	   
       		     findViewById(R.id.emptyProgress).setVisibility(View.GONE);
       	      	 findViewById(R.id.loadingText).setVisibility(View.GONE);
       		     findViewById(R.id.connText).setVisibility(View.VISIBLE);		  
              e.printStackTrace();
            }
        } catch (Throwable t) {  
            t.printStackTrace();  
        }  
        }  

    	// Replaces any pending load with one that runs after the given delay
	    public void sleep(long delayMillis) {
	    	this.removeMessages(0);
	    	sendMessageDelayed(obtainMessage(0), delayMillis);
	    }
    }    

  
    /**
     * Wraps the activity's listItem list itself, so rows added or cleared there appear after
     * notifyDataSetChanged. A new row view is inflated on every call, and convertView is not
     * reused.
     */
    class ListViewAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;
        ImageLoader imageLoader ;	
        
        public ListViewAdapter(Context context,
                ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
			imageLoader = new ImageLoader(context);        
        }

	    @Override
	    public int getCount() {
	     return data.size();
	    }
	    @Override
	    public Object getItem(int arg0) {
	     // Always returns null, and getItemId always returns 0, so positions are the only way to
	     // reach rows.
	     return null;
	    }
	    @Override
	    public long getItemId(int position) {
	     return 0;
	    }
	    public View getView(final int position, View convertView, ViewGroup parent) {
	     // Declare Variables
	     TextView shop_name;
	     TextView shop_addr;
	     TextView tv_rqzs;
	     TextView tv_dpzs;
	     ImageView shop_logo;
	     ImageView iv_del;
	     float df_pf;

	     RatingBar rb_pf;

	     inflater = (LayoutInflater) context
	      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	     View itemView = inflater.inflate(R.layout.lv1_wdmsphbdp_text, parent, false);  
	     
	       HashMap<String, String> resultp = new HashMap<String, String>();  
	       resultp = data.get(position);  

	       shop_name = (TextView) itemView.findViewById(R.id.shop_name);
	       shop_addr = (TextView) itemView.findViewById(R.id.shop_addr);
	       tv_rqzs = (TextView) itemView.findViewById(R.id.tv_rqzs);
	       tv_dpzs = (TextView) itemView.findViewById(R.id.tv_dpzs);
	       rb_pf = (RatingBar) itemView.findViewById(R.id.rb_pf);
	       shop_logo = (ImageView) itemView.findViewById(R.id.shop_logo);	   	    	                
		   iv_del = (ImageView) itemView.findViewById(R.id.iv_del);	         
		   shop_name.setText(resultp.get("shop_name"));	    			                  
		   shop_addr.setText(resultp.get("shop_addr"));	    			    
		   tv_rqzs.setText(resultp.get("tv_rqzs"));
		   tv_dpzs.setText(resultp.get("tv_dpzs"));
		    // org.json's getString gives the text "null" for a JSON null, and that case shows 5
		    // stars. Any other value is parsed as a float and throws if it is not numeric.
		    if(resultp.get("rb_pf").equals(null) || resultp.get("rb_pf").equals("null")){
		  	      df_pf = 5.0f;
		   }else{
			     df_pf = Float.parseFloat(resultp.get("rb_pf"));
		   }
		   rb_pf.setRating(df_pf); 
		   imageLoader.DisplayImage(resultp.get("shop_logo"), shop_logo);

		    // The row's shop id is copied into del_shop_id before the confirm dialog opens, so
		    // delshopHandler sends the row the member confirmed last.
		    iv_del.setOnClickListener(new View.OnClickListener() {
					 	
							@Override
							public void onClick(View arg0) {
							   HashMap<String, String> resultp = new HashMap<String, String>();  
							   resultp = data.get(position); 		
							   del_shop_id = resultp.get("shop_id");
							   
							   String shop_name=resultp.get("shop_name"); 		   
							 	
							   new AlertDialog.Builder(Wdmsphbdp_Activity.this)
							   .setTitle("删除")
							   .setMessage("确定删除:"+shop_name+"吗？")
							   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int which) {
									// The delete request and a full reload are each queued with a
									// one-second delay on separate handlers, and the rows are
									// cleared at once.
									progressdialog = ProgressDialog.show(Wdmsphbdp_Activity.this, "请等待...", "正在删除排行榜店铺...");
						        	mdelshopHandler.sleep(1000);			
									
								       startnum = 0;
							           findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	            			
				    	               listItem.clear();     
				    	               adapter.notifyDataSetChanged();
				        	           mCpListHandler.sleep(1000);  
							    } 
							   }) 
							   .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
							    public void onClick(DialogInterface dialog, int whichButton) { 
							    } 
							   }).show();	
							}
		       });
	       
	    	// Opens the detail screen with the shop, the ranking and the member identifiers in the
	    	// shared bundle.
	    	itemView.setOnClickListener(new View.OnClickListener() {
				 	
				@Override
				public void onClick(View arg0) {
				   HashMap<String, String> resultp = new HashMap<String, String>();  
				   resultp = data.get(position); 		
				   String shop_id = resultp.get("shop_id");
			   	   bundle.putString("shop_id", shop_id);    	
		   	       String shop_name=resultp.get("shop_name"); 			   
			   	   bundle.putString("shop_name", shop_name);    	  	            
		          bundle.putString("phb_id", phb_id); 
		          bundle.putString("phb_name", phb_name); 
		          bundle.putString("usernick", usernick); 	   	   
		          bundle.putString("member_id", member_id); 
                  Intent i = new Intent(Wdmsphbdp_Activity.this, Wdmsphbdpxq_Activity.class);
                  i.putExtras(bundle);
                  context.startActivity(i);		   
				}
           });
			return itemView;
 		}

 }
     
 /**
  * Sends member_id and phb_id as a JSON body, and again in a "json" header, to the publish
  * endpoint. It then reads the reply's integer result field.
  */
 class FbphbHandler extends Handler {
	 @Override
 	public void handleMessage(Message msg) {  
       	try {  
 		  JSONObject json = new JSONObject();
 		  json.put("member_id", member_id);	  
 	      json.put("phb_id", phb_id);	  
 	
  	      HttpParams httpParams = new BasicHttpParams();
  	      HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);  
  	      HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);  
  	      HttpClient httpclient = new DefaultHttpClient(httpParams);  	      
  	
  	      String sqlurl = "http://api.shopapp.example/o2o_App/shopapp_user_multi/android/phpWebservice_V2/kkxc/phb_fbphb.php";
  	      HttpPost request = new HttpPost(sqlurl);

      	try {
           HttpResponse response;
            request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
           request.setHeader("json", json.toString());
           response = httpclient.execute(request);
           HttpEntity entity = response.getEntity();  

           if (entity != null) {  
           InputStream instream = entity.getContent();  
           String result= RestClient.convertStreamToString(instream);  
 	       JSONObject json1 = new JSONObject(result);
           int result1 = json1.getInt("result");    		          

		   // A negative result means the publish failed and the screen stays open; any other value
		   // shows success and closes the activity.
		   if(result1 <0 ){
		            Toast mToast = Toast.makeText(getApplicationContext(),
		                    "发布排行榜失败！",
		                    Toast.LENGTH_SHORT);	
		            
		            mToast.show();
		      }else{
		            Toast mToast = Toast.makeText(getApplicationContext(),
		                    "发布排行榜成功！",
		                    Toast.LENGTH_SHORT);	
		            
		            mToast.show();
			        Wdmsphbdp_Activity.this.finish();  
			        
		      }
     	
          } 
         
          
 		} catch (Exception e) {  
 		
              e.printStackTrace(); 		
 		}finally{
 	         // This runs after every request attempt, whether it succeeded or failed, and closes
 	         // the dialog opened by the publish button.
 	         progressdialog.dismiss();
  		}        	
         

 		}  catch (Exception e) {  
 			e.printStackTrace();        
 		} 
 	} 	    
 	public void sleep(long delayMillis) {
 		this.removeMessages(0);
 		sendMessageDelayed(obtainMessage(0), delayMillis);
 	}   

 }
    
    
 /**
  * Same request shape as FbphbHandler, but it adds shop_id from del_shop_id. It only reports the
  * outcome, because the list reload is queued separately by the confirm dialog.
  */
 class delshopHandler extends Handler {
	 @Override
 	public void handleMessage(Message msg) {  
       	try {  
 		  JSONObject json = new JSONObject();
 		  json.put("member_id", member_id);	  
 	      json.put("phb_id", phb_id);	  
 	      json.put("shop_id", del_shop_id);	  


  	      HttpParams httpParams = new BasicHttpParams();
  	      HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);  
  	      HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);  
  	      HttpClient httpclient = new DefaultHttpClient(httpParams);  	      
  	
  	      String sqlurl = "http://api.shopapp.example/o2o_App/shopapp_user_multi/android/phpWebservice_V2/kkxc/phb_delphbdp.php";
  	      // This reuses the activity-wide httppost field that CpListHandler also assigns.
  	      httppost = new HttpPost(sqlurl);

      	try {
           HttpResponse response;
            httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
           httppost.setHeader("json", json.toString());
           response = httpclient.execute(httppost);
           HttpEntity entity = response.getEntity();  

           if (entity != null) {  
           InputStream instream = entity.getContent();  
           String result= RestClient.convertStreamToString(instream);  
 	       JSONObject json1 = new JSONObject(result);
           int result1 = json1.getInt("result");    		          

		   if(result1 <0 ){
		            Toast mToast = Toast.makeText(getApplicationContext(),
		                    "排行榜店铺删除失败，请重试！",
		                    Toast.LENGTH_SHORT);	
		            
		            mToast.show();
		      }else{
		            Toast mToast = Toast.makeText(getApplicationContext(),
		                    "排行榜店铺删除成功！",
		                    Toast.LENGTH_SHORT);	
		            
		            mToast.show();
			        
		      }
     	
          } 
         
          
 		} catch (Exception e) {  
 		
              e.printStackTrace(); 		
 		}finally{
 	         // Closes the dialog opened when the member confirmed the delete.
 	         progressdialog.dismiss();
  		}        	
         

 		}  catch (Exception e) {  
 			e.printStackTrace();        
 		} 
 	} 	    
 	public void sleep(long delayMillis) {
 		this.removeMessages(0);
 		sendMessageDelayed(obtainMessage(0), delayMillis);
 	}   

 }  
    
    
}
