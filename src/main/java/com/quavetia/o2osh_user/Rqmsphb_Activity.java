/*
 * Fetches pages of ranking entries from a web service and lists each with its name, two index
 * texts, a shop count, a date and a running rank number; tapping a row opens Rqphbdp_Activity with
 * the entry's id and name. The first load, the search button and onLoadMore all schedule
 * CpListHandler, which requests one page and hands its "datalist" array to getCpList; that appends
 * maps to listItem and advances startnum, and ListViewAdapter draws them. When no connection is
 * reported at start, only the network message is shown.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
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

public class Rqmsphb_Activity extends Activity implements XListView.IXListViewListener{
	
	/**
	 * Created only in onCreate's connected branch, and used only by onLoadMore.
	 */
	private Handler mHandler;
    private XListView mListView;
    ListViewAdapter adapter;
    ArrayList<HashMap<String, String>> listItem;
    HttpPost httppost;
    int default_image;
    /**
     * Shared by every row click; "phb_id" and "phb_name" are overwritten on each click before the
     * Bundle goes into the Intent.
     */
    Bundle bundle = new Bundle();
    String zxid, zxtype, keyword;
    Button btn_search;
    EditText et_search;
    
    int TIMEOUT_MILLISEC = 10000;// = 10 seconds
    /**
     * number is the page size sent as limitnum; startnum is the offset of the next page and also
     * the base of the rank numbers.
     */
    Integer number=20,startnum=0;
    TextView tvTitle, et_keyword;
    
    /**
     * Built while the Activity is constructed on the main thread, so its messages are handled on
     * the UI thread and can update views.
     */
    private CpListHandler mCpListHandler = new CpListHandler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lv1);
        
        tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("人气美食排行榜");
        
        // Offline at start, nothing below runs: no adapter, no list data and no button listeners.
        if(O2osh_userApp.isConnectInternet == false){
    		findViewById(android.R.id.empty).setVisibility(View.VISIBLE); 
        	findViewById(R.id.emptyProgress).setVisibility(View.GONE); 
        	findViewById(R.id.loadingText).setVisibility(View.GONE); 
        	findViewById(R.id.connText).setVisibility(View.VISIBLE);
    	}else{
        	Button btnReturn = (Button)findViewById(R.id.topbar_btnReturn);
        	btnReturn.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Rqmsphb_Activity.this.finish();
    			}
    		});
        	
        	findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            listItem = new ArrayList<HashMap<String, String>>();
        	// The first fetch comes a second later; the adapter set up below is in place by then,
        	// since the message is only handled after onCreate returns.
        	mCpListHandler.sleep(1000);
            
            mListView = (XListView)findViewById(R.id.xListView);
    		adapter = new ListViewAdapter(this,listItem);
    		mListView.setAdapter(adapter);
    		// Only loading more at the bottom is enabled; onRefresh does nothing.
    		mListView.setPullRefreshEnable(false);
    		mListView.setXListViewListener(this);
    		mHandler = new Handler();
    		
    		btn_search = (Button) findViewById(R.id.btn_search);
    		btn_search.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				et_search = (EditText) findViewById(R.id.et_search);
    		    	keyword = et_search.getText().toString();
    		    	findViewById(R.id.no_result).setVisibility(View.GONE);
    				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    				
    				// A new search restarts paging and rank numbers at 0 and empties the list
    				// before the fetch is scheduled.
    				startnum = 0;
					listItem.clear();
					adapter.notifyDataSetChanged();
					mCpListHandler.sleep(1000);
    			}
    		});
    	}
    }
 
    @Override
	public void onRefresh() {}
    
    @Override
	public void onLoadMore() {
		// The runnable schedules the next page with a 1 ms delay and stops the indicators; the
		// page itself arrives in a later handler message.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    mCpListHandler.sleep(1);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
	}


    // Called by CpListHandler
	public void getCpList(JSONArray jArray)
	{
			try{
				// Each JSON object becomes one map; if a field is missing the loop stops, rows
				// already added remain and startnum keeps its old value.
				for(int i=0;i<jArray.length();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject json_data = jArray.getJSONObject(i);

					map.put("id", json_data.getString("id"));
					// Stored under "phbmc", the key the adapter and the click listener read for
					// the name.
					map.put("phbmc", json_data.getString("name"));
					// Index and count lines are stored with their labels already attached, ready
					// for display.
					map.put("tv_rqzs", "人气指数：" + json_data.getString("rq_num"));
					map.put("tv_dpzs", "点评指数：" + json_data.getString("dp_num"));
					map.put("tv_dpsl", "店铺数量：" + json_data.getString("md_num"));
					map.put("tv_date", json_data.getString("fb_date"));
					// The rank goes on from the page's offset, so the second page starts at No.21.
					map.put("tv_num", "No." + String.valueOf(startnum+i+1));
					listItem.add(map);
				}
				// Raised by a fixed 20 per page whatever the row count; this happens after the
				// rank numbers above are computed from the old value.
				startnum = startnum + 20;
				// Fewer rows than the page size means the last page: 20 rows keep load-more on, 12
				// turn it off.
				if(jArray.length() < number ){
					mListView.setPullLoadEnable(false);	
				}else{
					mListView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			}catch (Exception e) {
				Log.e("log_tag", "Error parsing data "+e.toString());
			}   
	}
	
	
	/**
	 * One request per message: a client with 10-second connect and read timeouts posts to a URL
	 * carrying keyword, startnum and limitnum, then the "result" field decides between the
	 * no-result panel and getCpList.
	 */
	class CpListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try{

			   JSONObject json = new JSONObject();//传给网络的json

		       // 网络请求类设置
			   HttpParams httpParams = new BasicHttpParams();
	           HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC); 
	           HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC); 	       
	           HttpClient httpclient = new DefaultHttpClient(httpParams);
	       
	           // Until a search is made the query carries keyword=null as text; afterwards the
	           // typed text is URL-encoded as UTF-8.
	           if(keyword != null){
	        	   String sqlurl = "http://api.shop.example/app/user_multi/android/phpWebservice_V2/kkxc/rqmsphb.php?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&startnum=" + startnum + "&limitnum=" + number;
	        	   httppost = new HttpPost(sqlurl);
	           }else{
	        	   String sqlurl = "http://api.shop.example/app/user_multi/android/phpWebservice_V2/kkxc/rqmsphb.php?keyword=null&startnum=" + startnum + "&limitnum=" + number;
	        	   httppost = new HttpPost(sqlurl);
	           }
	           
	           // Only an empty JSON object goes in the body and the "json" header; the URL carries
	           // all parameters.
	           try {
	              // Add your data
	              httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
	              //设置json头
	              httppost.setHeader("json", json.toString());
	         
	              //Execute HTTP Post Request
	              HttpResponse response = httpclient.execute(httppost);
	              HttpEntity entity = response.getEntity();

					
				  if (entity != null) {
				      InputStream instream = entity.getContent();//获取返回数据流
				      String result= RestClient.convertStreamToString(instream);//获取返回信息 	
					  JSONObject json1=new JSONObject(result);
					  int result1=json1.getInt("result");//result为成功与失败的标识，失败为负整数
					    
					  // A negative result shows the no-result panel and hides loading, adding no
					  // rows.
					  if(result1<0){
						findViewById(R.id.no_result).setVisibility(View.VISIBLE);
						findViewById(android.R.id.empty).setVisibility(View.GONE); 
					  }else{
						findViewById(R.id.no_result).setVisibility(View.GONE);  
			
					    // The rows come from executing the same POST again and reading its body as
					    // a string through BasicResponseHandler.
					    ResponseHandler<String> responseHandler = new BasicResponseHandler();
					    String responseBody = httpclient.execute(httppost, responseHandler);
				    
				        // A Simple JSON Response Read
					    JSONObject json2 = new JSONObject(responseBody);//json2为转换后的Json数据
					    JSONArray jArray1= json2.getJSONArray("datalist");//datalist为传输数据的特殊名字

						getCpList(jArray1);
						
						// Loading is hidden only after the rows are handed to getCpList; a failure
						// while reading the second response skips this.
						findViewById(android.R.id.empty).setVisibility(View.GONE);
					  }
					  }
					} catch (ClientProtocolException e) {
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
				// Anything else thrown is printed and the views keep their current state.
				t.printStackTrace();
			}
		}
		/**
		 * Cancels a pending fetch before queuing a new one, so only the last trigger within the
		 * delay makes a request.
		 */
		public void sleep(long delayMillis){  
	        this.removeMessages(0);  
	        sendMessageDelayed(obtainMessage(0), delayMillis);  
	    }  
	}
	
	
	//adapter customized ListView
    class ListViewAdapter extends BaseAdapter{
        Context context;
        /**
         * The same list object as listItem, so the activity's changes show once
         * notifyDataSetChanged is called.
         */
        ArrayList<HashMap<String, String>> data;
        ImageLoader imageLoader;
        LayoutInflater inflater;
        public ListViewAdapter(Context context,
                ArrayList<HashMap<String, String>> arraylist){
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
            // No item objects are exposed; clicks read the row map straight from data.
            return null;
        }
 
        @Override
        public long getItemId(int position) {
            return 0;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call and filled from the map at position.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.lv1_rqmsphb_text, parent, false);
            HashMap<String, String> resultp = new HashMap<String, String>();
            resultp = data.get(position);
            
            TextView phbmc = (TextView) itemView.findViewById(R.id.phbmc);
            TextView tv_rqzs = (TextView) itemView.findViewById(R.id.tv_rqzs);
            TextView tv_dpzs = (TextView) itemView.findViewById(R.id.tv_dpzs);
            TextView tv_dpsl = (TextView) itemView.findViewById(R.id.tv_dpsl);
            TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            TextView tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            
            // All six texts are copied as stored; the rank label was built in getCpList.
            phbmc.setText(resultp.get("phbmc"));
            tv_rqzs.setText(resultp.get("tv_rqzs"));
            tv_dpzs.setText(resultp.get("tv_dpzs"));
            tv_dpsl.setText(resultp.get("tv_dpsl"));
            tv_date.setText(resultp.get("tv_date"));
            tv_num.setText(resultp.get("tv_num"));
            
            itemView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view){
                	// The map is looked up again at click time from the captured position.
                	HashMap<String, String> resultp = new HashMap<String, String>();
                    resultp = data.get(position);
                    
                    String phb_id = resultp.get("id");
                    bundle.putString("phb_id", phb_id);
                    
                    String phb_name = resultp.get("phbmc");
                    bundle.putString("phb_name", phb_name);

                    // Both id and name travel in the shared Bundle to the next screen.
                    Intent i = new Intent(Rqmsphb_Activity.this,Rqphbdp_Activity.class);
                    i.putExtras(bundle);
                    context.startActivity(i);
                }
            });
            return itemView;
        }
 
    }
}
