/*
 * Shows a paged list of the shops in another member's ranking list, using the phb_id, phb_name,
 * member_id and usernick extras of the starting intent. Each page request runs in CpListHandler,
 * which posts to the server with ordertype, phb_id, startnum, number and member_id in the query
 * string. getCpList turns the reply's datalist into maps and appends them to listItem, which
 * ListViewAdapter draws. startnum moves on by 20 for each page, onLoadMore asks for the next page,
 * and a new sort choice clears the list and starts again at offset 0. Tapping a row opens
 * Trmsphbdpxq_Activity with that shop and the ranking data.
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

/**
 * Implements IXListViewListener so that pulling up at the list's end calls onLoadMore.
 */
public class Trmsphbdp_Activity extends Activity  implements XListView.IXListViewListener{
	
	private Handler mHandler;
	private XListView mListView;
	/**
	 * Built with the activity on the UI thread, so its handleMessage runs there and can change
	 * views directly.
	 */
	private CpListHandler mCpListHandler = new CpListHandler();
	ListViewAdapter adapter;
	
	HttpPost httppost;
	Button btn_search;
	/**
	 * This same list object is given to the adapter, so rows appended by getCpList appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> listItem;
	
	String img_url;
	String zxtype;
	String zxid;
	
	/**
	 * One bundle is reused for every row click, and each putString replaces the value the previous
	 * click left under that key.
	 */
	Bundle bundle = new Bundle();
	
	TextView tvTitle;		//标题
	
	//设置筛选条件
	String  ordertype="1";		//筛选类别
	Button et_sort;				//筛选框
	String show_ordertype;		//筛选框显示内容
	TextView et_keyword;		//关键词框
	EditText et_search;			//关键字搜索框
	
	String phb_id;				//排行榜ID
	String phb_name;			//排行榜名称
	String member_id;	
	String usernick;
	
	
	/**
	 * The index chosen in the dialog selects the case in the switch below, so this order must
	 * match cases 0 and 1.
	 */
	String[] sortTxt = new String[]{
			"按人气排序", "按点评数排序"
	};  

	/**
	 * Used for both the connection timeout and the socket read timeout.
	 */
	int TIMEOUT_MILLISEC = 10000;  												// = 10 seconds
	/**
	 * number is the page size sent as limitnum and compared with the returned count, and startnum
	 * is the offset of the next page.
	 */
	Integer number= 20;
	Integer startnum= 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//把标题去掉
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lv9);
        
        Bundle bundle = new Bundle();
        
        // getExtras returns null when the intent has no extras, so the reads below require the
        // caller to supply them.
        bundle = this.getIntent().getExtras();
        
		phb_id=bundle.getString("phb_id");				//排行榜ID	
		phb_name=bundle.getString("phb_name");			//排行榜名称
		member_id=bundle.getString("member_id");		//用户ID
		
		usernick=bundle.getString("usernick");
			
		 tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
	     tvTitle.setText("他人美食排行榜店铺");
	     
	     // The first successful response later rewrites this title to add the shop count.
	     top_title=(TextView)findViewById(R.id.top_title);
		 top_title.setText(phb_name);
		 top_title2=(TextView)findViewById(R.id.top_title2);
		 top_title2.setText(usernick+"的美食排行榜");
		 
		// When offline, only the connection message is shown and onCreate returns before the list,
		// the handler request and the click listeners are set up.
		if(!O2osh_userApp.isConnectInternet){
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
			return;
		}
		
	      //返回上一个页面 
       Button btnReturn = (Button)findViewById(R.id.topbar_btnReturn);
       btnReturn.setOnClickListener(new View.OnClickListener() {
		   
			@Override
			public void onClick(View v) {
				finish();
				
			}
       });
       
       // The empty view, with its progress indicator, stays visible until a response hides it.
       findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		
		  listItem = new ArrayList<HashMap<String, String>>();
	      
		  // Asks for the first page at offset 0 after one second.
		  mCpListHandler.sleep(1000);
		  
		  mListView = (XListView) findViewById(R.id.xListView);
	      adapter=new ListViewAdapter(this, listItem);//listItem 是要传入进去的集合
	      mListView.setAdapter(adapter);
	      // Only loading more is used, which is why onRefresh below does nothing.
	      mListView.setPullRefreshEnable(false);
	      mListView.setXListViewListener(this);
	      mHandler = new Handler();
	      
	     //筛选条件
	     et_sort=(Button) findViewById(R.id.filter1);
	     et_sort.setText("按人气指数排序");
		 et_sort.setOnClickListener(new View.OnClickListener() {
		   
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(
						Trmsphbdp_Activity.this)
				.setTitle("请选择搜索范围").setItems(sortTxt,
							new DialogInterface.OnClickListener(){
						
								@Override
 								
								public void onClick(DialogInterface dialog, int which) {
									switch(which){
				            		case 0:
				            			show_ordertype = "按人气指数排序";
				            			ordertype = "1";
				            			break;
			            		 	case 1:
			            		 		show_ordertype = "按点评指数排序";
			            		 		ordertype = "2";
				            			break;
                        
			            		 	}   	
				            		//如果筛选条件改变，则再查询一次
				            		et_sort.setText(show_ordertype); 
				            		findViewById(R.id.no_result).setVisibility(View.GONE);
				            		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	
				            		// The old rows are dropped and the offset reset so the new
				            		// order starts at its first page; without the reset, rows
				            		// would be fetched from the old offset.
				            		listItem.clear();
				            		adapter.notifyDataSetChanged();
				            		startnum= 0;
				            		mCpListHandler.sleep(1000);
								}					
					}).setNegativeButton("取消",
                       
					new DialogInterface.OnClickListener(){
 						@Override
 						public void onClick(DialogInterface dialog, int which) {
 							dialog.dismiss();
 						}
 										
 					})
					.show();

		 			}
	     
	          });
	     }
		 
		 TextView top_title;
		 TextView top_title2;
		 

	/*
	 * 实现XListView的接口，刷新响应方法
	 */	
    public void onRefresh() { }
    
    /**
     * After one second, queues the next page with a 1 ms delay and stops the list's indicators;
     * the request runs later on the same looper, so the indicators stop before the data arrives.
     */
    public void onLoadMore() {
    	mHandler.postDelayed(new Runnable() {
    		public void run() {
    			mCpListHandler.sleep(1);
    			mListView.stopRefresh();
    			mListView.stopLoadMore();
    		};
    	},1000);
    }
	    
	
	
	
	
	/**
	 * If any element fails to parse, the loop stops there; rows added before it stay in listItem,
	 * but startnum is not advanced and the adapter is not notified.
	 */
	public void getCpList(JSONArray jArray){
		try{	
        	// Parse each array element
            for(int i=0;i<jArray.length();i++){
            	HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json_data = jArray.getJSONObject(i);
               
                //店铺图片判断
                if (json_data.getString("shop_logo").equals("")) {
                	img_url="http://www.shop-service.example/images/nopic.jpg";
     			}else{
     				img_url="http://www.shop-service.example/pics/corp/"+json_data.getString("shop_small_logo");
     			}	
                
                // Retrive JSON Objects
                map.put("shop_id", json_data.getString("shop_id"));
                map.put("shop_logo", img_url);
                map.put("shop_name", json_data.getString("shop_name"));                
                map.put("shop_addr",json_data.getString("shop_addr"));
                // The popularity and review counts are stored with their labels already added,
                // ready for display.
                map.put("tv_rqzs","人气指数:"+ json_data.getString("rq_num"));
                map.put("tv_dpzs", "点评指数:"+json_data.getString("dp_num"));
                // The raw rating string is kept here and parsed into a float in getView.
                map.put("rb_pf", json_data.getString("dp_pf"));
                
               listItem.add(map);
            }
            
            //数据刷新
            startnum=startnum+20;
            
          	// A short page means the last page: with startnum 0, a reply of 20 rows leaves
          	// load-more on and startnum 20, while a reply of 7 rows also gives startnum 20 but
          	// turns load-more off.
          	if (jArray.length() < number){
        		mListView.setPullLoadEnable(false);
        	} else {
        		mListView.setPullLoadEnable(true);
        	}
        	adapter.notifyDataSetChanged();
        }
		 catch(Exception e)
        {
        	 Log.e("log_tag", "Error parsing data "+e.toString());
        }
        	  
	}
	
	 class CpListHandler extends Handler {
	    	public void handleMessage(Message msg) {
	            try
	            {
	            	// This object is never filled, so the body and the json header both carry only
	            	// "{}", and all parameters travel in the URL.
	            	JSONObject json = new JSONObject();
	            	
	            	HttpParams httpParams = new BasicHttpParams();
	            	HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
	            	HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
	    	        HttpClient httpclient = new DefaultHttpClient(httpParams);
	            	String sqlurl="http://api.shop-service.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/trmsphbdp.php?ordertype="+ordertype+"&phb_id="+phb_id+"&startnum="+startnum+"&limitnum="+number+"&member_id="+member_id;
	            	httppost = new HttpPost(sqlurl);
	            	

	            	try {	            		
	            		httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
	            		httppost.setHeader("json", json.toString());
	            		
	            		// The first response's entity is consumed and discarded; the body that is
	            		// parsed comes from executing the same post again below.
	            		HttpResponse response = httpclient.execute(httppost);
	            		
	                	HttpEntity entity = response.getEntity();
	       
	                	if (entity != null) {
	                		entity.consumeContent();
	                		ResponseHandler<String> responseHandler = new BasicResponseHandler();
	                		// BasicResponseHandler returns the body as a string and throws for a
	                		// status of 300 or more, which lands in the ClientProtocolException
	                		// branch and is only printed.
	                		String responseBody = httpclient.execute(httppost, responseHandler);
	                		
	                    	JSONObject json1 = new JSONObject(responseBody);
	                    	
	                    	// A negative result shows the no-result view; otherwise phbinfo gives
	                    	// the shop count and datalist gives the rows.
	                    	int result1 = json1.getInt("result");
	                        
	                    	if(result1<0){
	                    		findViewById(R.id.no_result).setVisibility(View.VISIBLE);
	                    		findViewById(android.R.id.empty).setVisibility(View.GONE);
	                    	}else{
	                    		JSONObject phbinfo = json1.getJSONObject("phbinfo");
		                  
	                    		String md_num = phbinfo.getString("md_num"); 
                    
	                    		// For example, phb_name "Hotpot" and md_num "12" give
	                    		// "Hotpot【12家店铺】".
	                    		top_title.setText(phb_name+"【"+md_num+"家店铺】");
	                    		findViewById(R.id.no_result).setVisibility(View.GONE);
	                    		
	                    		JSONArray jArray = json1.getJSONArray("datalist");
	                    		getCpList(jArray);
	                    		// The loading view is hidden only after the rows have been added.
	                    		findViewById(android.R.id.empty).setVisibility(View.GONE);
	                    		}
	                    	}
	            	} catch (ClientProtocolException e) {
	            		e.printStackTrace();
	            	}
	            	catch (IOException e){
	            		// Any I/O failure (offline, a timeout, an unreachable server) ends the loading with the network message.
	            			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		            		findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		            		findViewById(R.id.loadingText).setVisibility(View.GONE);
		            		findViewById(R.id.connText).setVisibility(View.VISIBLE);
	            		e.printStackTrace();
	            	}
	            }
	            catch(Throwable t){
	                t.printStackTrace();
	            }
	        }
	    	
	    	/**
	    	 * Removing the pending what-0 message first means rapid calls, such as two quick sort
	    	 * choices, produce one request, delayed from the last call.
	    	 */
	    	public void sleep(long delayMillis)
            {
                this.removeMessages(0);
                sendMessageDelayed(obtainMessage(0), delayMillis);
            }
	    };
	    
	    
	    /**
	     * Draws each map in listItem as a shop row with its name, address, counts, rating and
	     * logo.
	     */
	    class ListViewAdapter extends BaseAdapter {

			// Declare Variables
			Context context;
			LayoutInflater inflater;
			ArrayList<HashMap<String, String>> data;
			ImageLoader imageLoader;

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
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * convertView is ignored, so a new row view is inflated on every call.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View itemView = inflater.inflate(R.layout.lv1_rqdplb_text, parent, false);
                
				HashMap<String, String> resultp = new HashMap<String, String>();
				resultp = data.get(position);
				
		        TextView shop_name =  (TextView) itemView.findViewById(R.id.shop_name);
		        TextView shop_addr =  (TextView) itemView.findViewById(R.id.shop_addr);
		        TextView tv_rqzs =  (TextView) itemView.findViewById(R.id.tv_rqzs);
		        TextView tv_dpzs =  (TextView) itemView.findViewById(R.id.tv_dpzs);
		        RatingBar rb_pf = (RatingBar) itemView.findViewById(R.id.rb_pf);
		        ImageView shop_logo = (ImageView) itemView.findViewById(R.id.shop_logo);
		        
		        shop_name.setText(resultp.get("shop_name"));
				shop_addr.setText(resultp.get("shop_addr"));
				tv_rqzs.setText(resultp.get("tv_rqzs"));
				tv_dpzs.setText(resultp.get("tv_dpzs"));
				
				float df_pf;
		        // The text "null" gives a full rating of 5; otherwise the string is parsed, so
		        // "3.5" gives 3.5.
		        if (resultp.get("rb_pf").equals(null)||resultp.get("rb_pf").equals("null")){
		        	df_pf = 5;
		        }else{
		        	df_pf= Float.parseFloat(resultp.get("rb_pf")); 
		        	String.valueOf(Math.round(Float.parseFloat(resultp.get("rb_pf")) * 10) / 10.0F);
		        }
				rb_pf.setRating(df_pf);
				
				// Hands the logo URL to ImageLoader to show in this row's ImageView.
				imageLoader.DisplayImage(resultp.get("shop_logo"), shop_logo);
			    
				// Capture button clicks on ListView items
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {	
						// position is captured as final, so the row's map is read when the click
						// happens.
						HashMap<String, String> resultp = new HashMap<String, String>();
						resultp = data.get(position);
	 					       
		                String shop_id = resultp.get("shop_id");			              
		     		    bundle.putString("shop_id",shop_id);
		     		    String shop_name = resultp.get("shop_name");
		     		    bundle.putString("shop_name", shop_name);

		     			bundle.putString("phb_id",phb_id);
		     			bundle.putString("phb_name",phb_name);	
		     			
		     			bundle.putString("usernick",usernick);	
		     			bundle.putString("member_id",member_id);	
		     			
						Intent i = new Intent(Trmsphbdp_Activity.this, Trmsphbdpxq_Activity.class);
						i.putExtras(bundle);
						// The adapter's context is this activity, so the detail screen starts from
						// here.
						context.startActivity(i);
						
					}
				});
				return itemView;
			}
	    }
}
