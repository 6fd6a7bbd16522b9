/*
 * Shows one ranking's shops as a paged list that can be sorted by popularity or by review count;
 * the ranking's id and name arrive in the launching intent's extras. onCreate sets up the list and
 * the sort dialog, then queues a message on CpListHandler. That handler builds a query from
 * ordertype, phb_id, startnum and number, posts it and passes the returned JSON to getCpList,
 * which appends rows to listItem and advances startnum. ListViewAdapter draws each row from the
 * same listItem and opens the detail screen when a row is tapped. Changing the sort order clears
 * the list and resets startnum before requesting again.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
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

public class Rqphbdp_Activity extends Activity implements XListView.IXListViewListener {
	   /**
	    * Reused for the extras of every detail launch; each tap overwrites the same four keys. The
	    * local variable in onCreate hides this field.
	    */
	   Bundle bundle = new Bundle();
	   HttpPost httppost;
	   
	   Button btn_search; 
	   TextView et_keyword;
	   EditText et_search;
	   
	   private XListView mListView;
	   ListViewAdapter adapter;
	   ArrayList<HashMap<String, String>> listItem; 
	   private Handler mHandler; 


	   /**
	    * ordertype is sent as the query parameter and is only ever "1" or "2". img_url is scratch
	    * space that getCpList overwrites for each row.
	    */
	   String ordertype = "1",img_url,show_ordertype;
	   String[] sortTxt = new String[] { "按人气排序", "按点评数排序"};
	   Button et_sort;
	   
	   int TIMEOUT_MILLISEC = 10000;  
	   /**
	    * number is the page size, sent as limitnum. startnum is the offset of the next page and
	    * grows by 20 after each parsed page.
	    */
	   Integer number=20,startnum=0;
	   
	   String zxtype,zxid;
	   String phb_id,phb_name;
	   TextView top_title;
	   
	   TextView tvTitle;
	   
	   
		@Override
	   	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);	//设置无标题栏	
		  setContentView(R.layout.lv2);

		  new Bundle();
		  // Requires the intent to carry extras; phb_id and phb_name are used in the request URL,
		  // the title and the detail extras.
		  Bundle bundle = this.getIntent().getExtras();
		  phb_id = bundle.getString("phb_id");
		  phb_name = bundle.getString("phb_name");
		  
	   	  tvTitle=(TextView) findViewById(R.id.topbar_tvTitle);
	   	  tvTitle.setText("人气排行榜店铺");
	   	  top_title=(TextView) findViewById(R.id.top_title);
	   	  top_title.setText(phb_name);
		  
		  // When offline, only the connection message is shown; no list, handler or listeners are
		  // set up in this branch.
		  if(O2osh_userApp.isConnectInternet==false){
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			    findViewById(R.id.loadingText).setVisibility(View.GONE);
			    findViewById(R.id.connText).setVisibility(View.VISIBLE);
		  }
		  else{	
			   /* 标题栏 - 返回键 */
			   Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
			   btnReturn.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   finish();
				   }
			   });
			   findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			   listItem = new ArrayList<HashMap<String, String>>();
			   // The message is delayed, so the adapter and mListView assigned below are already
			   // set when handleMessage runs.
			   mCpListHandler.sleep(1000);     
			   
			   mListView = (XListView) findViewById(R.id.xListView);
			   adapter = new ListViewAdapter(this,listItem);
			   mListView.setAdapter(adapter);
		       // Only the load-more footer is used, which is why onRefresh is empty.
		       mListView.setPullRefreshEnable(false);//下拉刷新 
		       mListView.setXListViewListener(this);
		       mHandler = new Handler();
			   
			   et_sort=(Button) findViewById(R.id.filter1);
			   et_sort.setText("按人气指数排序");
			   et_sort.setOnClickListener(new View.OnClickListener() { 
                  @Override 
                    public void onClick(View v) { 
                     new AlertDialog.Builder(Rqphbdp_Activity.this) 
                     	.setTitle("请选择搜索范围") 
                     	.setItems(sortTxt , new DialogInterface.OnClickListener() { 
                     		@Override 
                     		public void onClick(DialogInterface dialog,int which) { 
                                // Maps the chosen item to its code: index 0 gives "1"
                                // (popularity), index 1 gives "2" (reviews).
                                switch (which) { 
                                case 0: 
                                   show_ordertype = "按人气指数排序";
                                   ordertype = "1";
                                  break; 
                                case 1:
                                  show_ordertype = "按点评指数排序";
                                  ordertype = "2";
                                     break; 
                                } 
                               	et_sort.setText(show_ordertype); 
                               	findViewById(R.id.no_result).setVisibility(View.GONE);
                                findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                                // Clearing the rows and resetting startnum to 0 makes the new
                                // order load from its first page instead of appending to the old
                                // order's rows.
                                listItem.clear();
                                adapter.notifyDataSetChanged();
                                startnum=0;
								mCpListHandler.sleep(1000);	
                            } 
                        }) 
                           .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
                              @Override 
                           public void onClick(DialogInterface dialog, int which) { 
                              dialog.dismiss(); 
                           } 
                        }).show(); 
                    } 
             });
		  }		  	
	   } 
		
	   @Override
	   public void onRefresh() {
	   }
	 
	   @Override
	   public void onLoadMore() {

		   // After one second, queues the next page fetch. The footer is stopped in the same run,
		   // before that queued message is handled.
		   mHandler.postDelayed(new Runnable() {
			   @Override
			   public void run() {
				   mCpListHandler.sleep(1);
				   mListView.stopRefresh();
				   mListView.stopLoadMore();
			   }
		   }, 1000);
	   }
	   
	   /**
	    * Appends one row per array element to listItem. A missing key makes getString throw. The
	    * exception is logged, and any rows already added stay in the list, but startnum is not
	    * advanced and the adapter is not notified.
	    */
	   public void getCpList(JSONArray jArray)
		{
			try
			{   
			    
				for (int i=0;i<jArray.length();i++)
				{						
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject json_data = jArray.getJSONObject(i);
					
					// An empty shop_logo gives the placeholder image; otherwise the URL is built
					// from shop_small_logo, a different key.
					if(json_data.getString("shop_logo").equals("")){
					   img_url = "http://www.shop-app.example/images/nopic.jpg";
					}
					else{
						img_url = "http://www.shop-app.example/pics/corp/" + json_data.getString("shop_small_logo");
					}
					
					map.put("shop_id", json_data.getString("shop_id"));
					map.put("shop_logo", img_url);
					map.put("shop_name", json_data.getString("shop_name"));
					map.put("shop_addr", json_data.getString("shop_addr"));
					map.put("tv_rqzs", "人气指数:" + json_data.getString("rq_num"));
					map.put("tv_dpzs", "点评指数:" + json_data.getString("dp_num"));
					map.put("rb_pf", json_data.getString("dp_pf"));
					
					listItem.add(map);
				}
				
				// Example: from startnum 0, a full page of 20 rows moves it to 20 and keeps
				// load-more enabled. A page of 7 rows also moves it to 20, but 7 < 20 turns
				// load-more off.
				startnum=startnum+20;
				if(jArray.length()<number){
		    		mListView.setPullLoadEnable(false);
		    	}
				else
		    	{
		    		mListView.setPullLoadEnable(true);
		    	}
				
				adapter.notifyDataSetChanged();
				
				return;
			}
			catch(Exception e)
			{
				Log.e("log_tag", "Error parsing data "+e.toString());
			}
	}
		 
 	   /**
 	    * Each message performs one request for the page at the current startnum. The handler is
 	    * created without an explicit Looper, so it runs on the thread that builds the activity and
 	    * changes views directly from handleMessage.
 	    */
 	   class CpListHandler extends Handler {
		   @Override
		   public void handleMessage(Message msg) {       
			   try{
				
				   // The empty object serializes to "{}", which is sent as both the body and the
				   // "json" header.
				   JSONObject json = new JSONObject(); /*创建对象传递*/
			   	   
				   //请求超时  
				   HttpParams httpParameters = new BasicHttpParams();  
				   HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);  
				   HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);  
				   HttpClient httpclient = new DefaultHttpClient(httpParameters);
				   
			   	   //接收参数设置
				   String sqlurl="http://api.shop-app.example/o2o_App/shop_user_multi/android/phpWebservice_V2/kkxc/rqphbdp.php?ordertype="+ordertype+"&phb_id="+phb_id+"&startnum="+startnum+"&limitnum="+number;
			          
			   	   httppost = new HttpPost(sqlurl);  			  	 		   	  	   
			 	  
			   	  /*发送请求并等待响应*/   
			   	  try {
			   		   httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
			           //把json格式转换成string类型，使用setHeader将Json放置header中来传递			           
			           httppost.setHeader("json", json.toString());			    	                              
		               HttpResponse response = httpclient.execute(httppost);		   		  
		    	       HttpEntity entity = response.getEntity();
		               // The first response body is discarded. The request is then sent again with
		               // BasicResponseHandler, which returns the body as a string and throws an
		               // HttpResponseException, a ClientProtocolException, for status codes of 300
		               // and above.
		               if (entity!=null){         
		            	   entity.consumeContent();
		            	   ResponseHandler<String> responseHandler = new BasicResponseHandler();
		            	   String responseBody = httpclient.execute(httppost, responseHandler);
		            	   JSONObject json1 = new JSONObject(responseBody);	            
		            	   int result1 = json1.getInt("result");
		            	   // A negative result code shows the no-result view and hides the loading
		            	   // view.
		            	   if (result1<0){      
		            		   findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		            		   findViewById(android.R.id.empty).setVisibility(View.GONE); 	    
		            	   }
		            	   else{
		            		   JSONObject phbinfo = json1.getJSONObject("phbinfo");
		            		   String md_num = phbinfo.getString("md_num");		            		 
		            		   // The title is rebuilt from phb_name each time, so the shop count
		            		   // is replaced on each page rather than appended.
		            		   top_title.setText(phb_name+"【"+md_num+"家店铺】");
		            		   findViewById(R.id.no_result).setVisibility(View.GONE);
		            		   JSONArray jArray1 = json1.getJSONArray("datalist");
		                       getCpList(jArray1);	                                                   
		                       findViewById(android.R.id.empty).setVisibility(View.GONE); 
		            	   } 
		    	       }		          
			   	  }   
			   	  catch (ClientProtocolException e) {
			   		  // Protocol errors are only printed, and the loading view stays visible.
			   		  e.printStackTrace();
			   	  } catch (IOException e) {
			   		  // Any I/O failure (offline, a timeout, an unreachable server) ends the loading with the network message.
							findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
							findViewById(R.id.emptyProgress).setVisibility(View.GONE);
						    findViewById(R.id.loadingText).setVisibility(View.GONE);
						    findViewById(R.id.connText).setVisibility(View.VISIBLE);
			   		  e.printStackTrace();
			   	  }
		   }catch(Throwable t){       
		      t.printStackTrace();
		   }
	   } 

		/**
		 * Removing any pending message 0 first means that calls made within the delay collapse
		 * into one request. Example: two sort choices less than a second apart produce a single
		 * fetch using the latest ordertype.
		 */
		public void sleep(long delayMillis) {
	      this.removeMessages(0);
	      sendMessageDelayed(obtainMessage(0), delayMillis);
		}
 	}
 	   
 	   private CpListHandler mCpListHandler = new CpListHandler();
   
	  /**
	   * Holds the same list object as listItem, so the activity's clear and add calls show up
	   * after notifyDataSetChanged.
	   */
	  class ListViewAdapter extends BaseAdapter{
	   	
	        Context context;  
		    LayoutInflater inflater;  
		    ArrayList<HashMap<String, String>> data;  
		    ImageLoader imageLoader;
 
		    public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {    
		            this.context = context; 
		            data = arraylist;
		            imageLoader = new ImageLoader(context);
		    }  
		     
		    @Override  
		    public int getCount() {  
		    	return data.size();  
		    }  
		  
		    @Override  
		    public Object getItem(int position) {  
		        return null;  
		    }  
		  
		    @Override  
		    public long getItemId(int position) {  
		        return 0;  
		    }  
		     
			@Override  
		    public View getView( final int position, View convertView, ViewGroup parent) {  
		          // A new row view is inflated on every call; convertView is not reused.
		          inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		          View itemView = inflater.inflate(R.layout.lv1_rqdplb_text, parent, false);  
		          HashMap<String,String> resultp = new HashMap<String,String>();
		          resultp = data.get(position);	      
			    
			      TextView shop_name = (TextView) itemView.findViewById(R.id.shop_name);
				  TextView shop_addr = (TextView) itemView.findViewById(R.id.shop_addr);
				  TextView tv_rqzs = (TextView) itemView.findViewById(R.id.tv_rqzs);
			      TextView tv_dpzs = (TextView) itemView.findViewById(R.id.tv_dpzs);
			      RatingBar rb_pf=(RatingBar)itemView.findViewById(R.id.rb_pf);
			      ImageView shop_logo = (ImageView) itemView.findViewById(R.id.shop_logo);
			      
			      shop_name.setText(resultp.get("shop_name"));
			      shop_addr.setText(resultp.get("shop_addr"));
			      tv_rqzs.setText(resultp.get("tv_rqzs"));
			      tv_dpzs.setText(resultp.get("tv_dpzs"));
			      
				  // Defaults to 5 stars when dp_pf is the text "null", which is what org.json's
				  // getString returns for a JSON null. Example: "4.5" gives 4.5 stars; other
				  // non-numeric text makes parseFloat throw.
				  float df_pf = 5; 
				  if(!resultp.get("rb_pf").equals(null) && !resultp.get("rb_pf").equals("null")){
					  df_pf=Float.parseFloat(resultp.get("rb_pf"));
				  }
				  rb_pf.setRating(df_pf);
					  
				  // Uses the logo URL that getCpList built, either the placeholder or the shop's
				  // small logo.
				  imageLoader.DisplayImage(resultp.get("shop_logo"), shop_logo); //图片加载
				    
		          /* 列表项点击事件  */
		          itemView.setOnClickListener(new View.OnClickListener() {  
			 	      @Override  
			 	      public void onClick(View arg0) {
			 	    	    // Looks up the row through the position captured when the view was
			 	    	    // built.
			 	    	    HashMap<String,String> resultp = new HashMap<String,String>();
		 	    	  		resultp = data.get(position);			 	    	  		
		 	    	  	    String shop_id = resultp.get("shop_id");
		 	    	  	    bundle.putString("shop_id", shop_id);
		 	    	  	    
		 	    	  	    String shop_name = resultp.get("shop_name");
		 	    	  	    bundle.putString("shop_name", shop_name);
		 	    	  	    
		 	    	  	    // Forwards the ranking id and name along with the shop, so the detail
		 	    	  	    // screen keeps the ranking context.
		 	    	  	    bundle.putString("phb_id", phb_id);
		 	    	  	    bundle.putString("phb_name", phb_name);
		 	    	  	    
		 	    	  	    Intent i = new Intent(Rqphbdp_Activity.this,Phbdpxq_Activity.class);
			    		    i.putExtras(bundle);
		 	    	  	    // context is this activity, passed to the adapter in onCreate.
		 	    	  	    context.startActivity(i);	 
			    	    }
		            });  
		          return itemView;  
		    }  
	    }
 
}
