/*
 * Shows a paged list of the shops whose badges a member holds, fetched from a web service.
 * onCreate reads member_id and wires the buttons. If the device is online, it asks CpListHandler
 * to fetch the first page after one second. The handler posts startnum, limitnum and member_id and
 * reads the JSON reply. If the reply is valid, it sets the header count and passes datalist to
 * getCpList, which appends rows to the shared listItem, advances startnum and refreshes the
 * adapter. onLoadMore queues the next fetch through the same handler, and ListViewAdapter draws
 * each stored row.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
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

public class Wddphz_Activity extends Activity implements XListView.IXListViewListener{
	
	TextView tvTitle;
	TextView top_title;
	TextView top_title2;
	Bundle bundle =new Bundle();
	HttpPost httppost;
	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds.
	 */
	int TIMEOUT_MILLISEC = 10000;
	ListViewAdapter adapter;  //自定义基础适配器
	/**
	 * The same list instance is given to the adapter, so rows appended in getCpList appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,String>> listItem;
	String member_id;
	String phb_id;
	String phb_name;
	String img_url;
	String zxid;
	String zxtype;
	String usernick;
	private XListView mListView;
    private Handler mHandler;
    /**
     * Page size sent as limitnum, and the threshold for deciding whether more pages exist.
     */
    Integer number = 20;
    /**
     * Offset of the next page sent as startnum; getCpList moves it forward by 20 per parsed page.
     */
    Integer startnum = 0;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so its
     * messages run on that thread's looper and it can change views directly.
     */
    private CpListHandler mCpListHandler = new CpListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.lv7);
 
        // The launching intent must carry a member_id extra; it is used in every request.
        member_id = getIntent().getExtras().getString("member_id");  
 
        //-----------------自定义标题栏
        tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("我的店铺徽章"); 
        top_title=(TextView)findViewById(R.id.top_title);
        top_title.setText("");
        
        //-----------------返回
        Button btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Wddphz_Activity.this.finish();
			}
        }); 
		
        //-----------------店铺达人徽章
        Button btn_drhz=(Button)findViewById(R.id.btn_drhz);
        btn_drhz.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 
				Bundle bundle=new Bundle();
		         bundle.putString("member_id", member_id);	
		         Intent i=new Intent(Wddphz_Activity.this,Wddrhz_Activity.class);
				 i.putExtras(bundle);
		         startActivity(i); 
			}
        });
	 
        //----------------加速滚动的列表
		if(O2osh_userApp.isConnectInternet)
     	{ 
			// The empty view stays visible with its progress content until a reply hides it.
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	         listItem = new ArrayList<HashMap<String,String>>();
	         mCpListHandler.sleep(1000);	 
	         
	        mListView = (XListView) findViewById(R.id.xListView);
	        adapter = new ListViewAdapter(this,listItem);
	        mListView.setAdapter(adapter);
	        // Only load-more paging is used; onRefresh does nothing.
	        mListView.setPullRefreshEnable(false);
	        mListView.setXListViewListener(this);
	        // mHandler exists only in the online branch, and onLoadMore relies on it.
	        mHandler = new Handler();
      
     	}else{
     		// Offline state: hide the spinner and loading text and show the connection message
     		// instead.
     		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
     		findViewById(R.id.emptyProgress).setVisibility(View.GONE);
     		findViewById(R.id.loadingText).setVisibility(View.GONE);
     		findViewById(R.id.connText).setVisibility(View.VISIBLE);
     	
     	}//end if
  
      }//onCreate

	
	/**
	 * 下拉刷新已关闭，不做处理
	 */
    @Override
    public void onRefresh() {
    }
    
	/**
	 * 加载更多数据
	 */
	@Override  
	public void onLoadMore() { 
		// After a one-second delay, fetches the next page almost at once and ends both list
		// animations; startnum already points past the rows loaded so far.
		mHandler.postDelayed(new Runnable() {
	      @Override
	      public void run() {
		    	mCpListHandler.sleep(1);
		    	mListView.stopRefresh();
		    	mListView.stopLoadMore();
	        }
	     }, 1000);
	}
 
	//解析返回的列表数据，加入listItem
	public void getCpList(JSONArray jArray) {
		try {
			//循环，取出返回的JSONArra 里的JSONObject
	       for (int i = 0; i < jArray.length(); i++) { 
	             HashMap<String, String> map = new HashMap<String, String>();	
	             JSONObject json_data = jArray.getJSONObject(i);
				 // An empty small_logo gets a placeholder image URL, otherwise the file name is
				 // appended to the shop picture path.
				 if((json_data.getString("small_logo")).equals("")){
					 img_url = "http://www.shop-demo.example/images/nopic.jpg"; 
				 } else {
					 img_url = "http://www.shop-demo.example/pics/corp/"+json_data.getString("small_logo"); 
				 }
				 map.put("small_logo", img_url);	
				 String img_url1;
				 // An empty badge logo stays empty so the adapter can skip showing the badge for
				 // that row.
				 if((json_data.getString("logo")).equals("")){ 
					 img_url1 = "";
				 } else {
					 img_url1 = "http://api.shop-demo.example/pics/hztb/"+json_data.getString("logo"); 
				 }
				 map.put("logo", img_url1);
	        	 map.put("corp_name",json_data.getString("corp_name")); 	
	        	 map.put("corp_addr",json_data.getString("corp_addr")); 	
	        	 map.put("yhq_name",json_data.getString("yhqname")); 	 
	        					       
	        	 listItem.add(map); //添加至listItem
	      }//end for
	       
	       // Advances by a fixed 20 rather than by the number parsed, e.g. 0 becomes 20 after the
	       // first page.
	       startnum = startnum+20;
			// A short page ends paging: 7 rows, being fewer than 20, disables load-more, while
			// exactly 20 keeps it on.
			if(jArray.length() < number){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			} 

	        adapter.notifyDataSetChanged();
	 
	    } catch(Exception e) {
	       Log.e("log_tag", "Error parsing data "+e.toString());
	  	} 
	}//getCpList
	 
	/**
	 * 获取列表数据
	 */
    class CpListHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	try {
		        JSONObject json = new JSONObject();
		        HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams); 
		        // The paging window and member are sent only as query parameters; the body is an
		        // empty JSON object.
		        String sqlurl = "http://api.shop-demo.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/mydphz.php?startnum="+startnum+"&limitnum="+number+ "&member_id="+member_id;  
		        httppost = new HttpPost(sqlurl); 
				try { 
					 //发出店铺徽章列表请求
		             httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
		             httppost.setHeader("json",json.toString());
		             HttpResponse response=httpclient.execute(httppost);
					 HttpEntity entity = response.getEntity();
					 // The first response's entity is consumed and discarded. The parsed body
					 // comes from a second execution through BasicResponseHandler, which returns
					 // the body as text and throws for status 300 or above.
					 if (entity != null) {
						 entity.consumeContent();
						 ResponseHandler<String> responseHandler = new BasicResponseHandler();
		        	     String responseBody = httpclient.execute(httppost,responseHandler);
		        	    
		        	     JSONObject json1 = new JSONObject(responseBody);	
		        	     int result1 = json1.getInt("result");  
		        	     // A negative result code means no badges; it shows the no_result view
		        	     // instead of the list.
		        	     if(result1 < 0){
		        	    	 findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		        	    	 findViewById(android.R.id.empty).setVisibility(View.GONE);
		        	     } else {
		        	      // dphznum is the total reported by the server, not the number of rows
		        	      // loaded so far.
		        	      String dphznum=json1.getString("dphznum"); 
		        	      top_title.setText("共拥有"+dphznum+"家店铺的徽章"); 
		        	      findViewById(R.id.no_result).setVisibility(View.GONE);
		        	      //取出返回的JSONArray
		        	      JSONArray jArray = json1.getJSONArray("datalist");
					      //执行getCpList处理返回数据jArray
						  getCpList(jArray);  
						  findViewById(android.R.id.empty).setVisibility(View.GONE);
		        	     }// end if
					 }//end if	
				
				} catch (ClientProtocolException e) { 
				    	e.printStackTrace(); 
				} catch (IOException e) {  
			    	// 顯示網絡上出現故障，請稍後再試
			    	 findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		     		 findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		     		 findViewById(R.id.loadingText).setVisibility(View.GONE);
		     		 findViewById(R.id.connText).setVisibility(View.VISIBLE);
				    e.printStackTrace();
				}//end try ---catch(if 中)
	    	} catch (Throwable t) {
	            t.printStackTrace();
	        }
	 
	    }
	 
	    public void sleep(long delayMillis) {
	      // Dropping any pending message first means repeated calls within the delay lead to a
	      // single fetch.
	      this.removeMessages(0);
	      sendMessageDelayed(obtainMessage(0), delayMillis);
	    }
		
	} //end of CpListHandler
	
	 /**
	  * Draws one row per map in listItem; getItem and getItemId return fixed placeholders.
	  */
	 class ListViewAdapter extends BaseAdapter {
		 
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
	      
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	      
	        // Declare Variables
	        TextView shop_name,shop_addr,yhq_name;
	        ImageView shop_logo,iv_hz1;
	        // Each call inflates a new row and does not reuse convertView, so every row starts
	        // from the layout's own state.
	        inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      
	        View itemView = inflater.inflate(R.layout.lv8_wddphz_text, parent, false); 
	        HashMap<String, String> resultp = new HashMap<String, String>();
	        resultp = data.get(position);
	 
	        shop_name = (TextView) itemView.findViewById(R.id.shop_name);
	        shop_addr = (TextView) itemView.findViewById(R.id.shop_addr);
	        yhq_name = (TextView) itemView.findViewById(R.id.yhq_name);
	        shop_logo = (ImageView) itemView.findViewById(R.id.shop_logo);
	 
	        // The badge image is made visible and loaded only when a logo URL was stored;
	        // otherwise iv_hz1 keeps its layout visibility.
	        if(!(resultp.get("logo")).equals("")){	//有徽章图标时显示徽章

				iv_hz1 = (ImageView) itemView.findViewById(R.id.iv_hz1); 
				iv_hz1.setVisibility(View.VISIBLE); 
			    imageLoader.DisplayImage(resultp.get("logo"),iv_hz1); 
			 
			}// end if
	   
	        shop_name.setText(resultp.get("corp_name"));
	        shop_addr.setText(resultp.get("corp_addr"));
	        yhq_name.setText(resultp.get("yhq_name"));
	         
	        
	        imageLoader.DisplayImage(resultp.get("small_logo"),shop_logo); 

	        return itemView;
		  
		  }//public View getView
		  
	}//end of ListViewAdapter
	 
}//end Wddphz_Activity
