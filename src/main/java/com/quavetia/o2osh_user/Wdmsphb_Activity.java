/*
 * Shows the user's own food ranking lists as a paged list, with sort and category filters and a
 * tab that opens Xjmsphb_Activity. Each load is a message sent to CpListHandler. The handler posts
 * a query built from the shared fields ordertype, startnum, number, get_member_id, needpz and
 * catalog. It then fills flid and flname from the reply's category list and appends the reply's
 * rows to listItem through getCpList. Changing a filter clears listItem, resets startnum to 0 and
 * schedules a fresh load, while XListView's load-more callback schedules the next page.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Registers itself as the XListView listener; only the load-more callback does work, since the
 * refresh callback is empty and pull refresh is switched off.
 */
public class Wdmsphb_Activity extends Activity implements XListView.IXListViewListener{
	
	private XListView mListView;
	private Handler mHandler;
	
	Button btn_search,et_sort,et_lb;
	EditText et_search;
	TextView tvTitle,et_keyword;
	String get_member_id,get_usernick,show_ordertype,zxid,show_flname,zxtype;
	Bundle bundle = new Bundle();
	/**
	 * ordertype is the sort code sent to the server: "1" for the first entry of sortTxt, "2" for
	 * the second; flid and flname stay null until a reply arrives, then hold parallel arrays so
	 * flname[k] names category flid[k].
	 */
	String ordertype="1",flid[],flname[];
	String sortTxt[] = new String[]{"按人气指数排序","按点评指数排序"};
	ListViewAdapter adapter;
	HttpPost httppost;
	JSONArray phbflArray;
	ArrayList<HashMap<String, String>> listItem;
	int TIMEOUT_MILLISEC = 10000,default_image;
	/**
	 * number is the page size sent as limitnum; startnum is the offset of the next page and grows
	 * by 20 after each page, e.g. 0, then 20, then 40.
	 */
	Integer number = 20,startnum=0;
	String needpz = "1",catalog="";
	/**
	 * Created while the Activity is constructed on the main thread, so handleMessage runs there
	 * and can change views directly.
	 */
	private CpListHandler mCpListHandler = new CpListHandler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        new Bundle();
		// The local bundle hides the field of the same name; the starting Intent must carry
		// extras, and the member_id read here is sent with every request and handed on to the next
		// screens.
		Bundle bundle=getIntent().getExtras();
		get_member_id = bundle.getString("member_id");
		get_usernick = bundle.getString("usernick");
        setContentView(R.layout.lv10);

        //显示顶部标题
        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("我的美食排行榜");
        
    	//选中我的排行榜背景色
        LinearLayout ll_wdphb = (LinearLayout) findViewById(R.id.ll_wdphb);
        ll_wdphb.setBackgroundColor(Color.parseColor("#F5F5DC"));
        
        //跳转至Xjmsphb_Activity
        LinearLayout ll_fbxphb = (LinearLayout) findViewById(R.id.ll_fbxphb);
        ll_fbxphb.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0){
            	Bundle bundle = new Bundle();
            	bundle.putString("member_id", get_member_id);
            	Intent i = new Intent(Wdmsphb_Activity.this,Xjmsphb_Activity.class);
        		i.putExtras(bundle);
        		startActivity(i);
        	}
        });
        
        Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
        btnReturn.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
			finish();
		}});
        
        // check if you are connected or not
        if(!O2osh_userApp.isConnectInternet){
        	findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        	findViewById(R.id.loadingText).setVisibility(View.GONE);
        	findViewById(R.id.connText).setVisibility(View.VISIBLE);
        }else{
        	findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

			listItem = new ArrayList<HashMap<String, String>>(); 
			// The first load runs one second later; listItem must exist before then because
			// getCpList appends to it, and the adapter is attached within that delay.
			mCpListHandler.sleep(1000);
			
        	mListView = (XListView) findViewById(R.id.xListView);
        	adapter = new ListViewAdapter(this, listItem);
        	mListView.setAdapter(adapter);
        	// 禁用下拉刷新
        	mListView.setPullRefreshEnable(false);
        	mListView.setXListViewListener(this);
        	mHandler = new Handler();
		
	        et_sort = (Button) findViewById(R.id.filter1);
	        et_sort.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View arg0){
					new AlertDialog.Builder(Wdmsphb_Activity.this)
	            	.setTitle("请选择排序类型")
	                .setItems(sortTxt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into sortTxt; the switch maps it to the server
							// code, e.g. tapping the second entry sends ordertype=2.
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
		
							et_sort.setText(show_ordertype);
							
							findViewById(R.id.no_result).setVisibility(View.GONE);
							findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	
							/** 清空listItem **/
							listItem.clear();
							adapter.notifyDataSetChanged();
							/** 设置起始排位 **/
							startnum = 0;		
	
							// Replaces any pending load, so several quick choices lead to one
							// request with the newest settings.
							mCpListHandler.sleep(1000);	
						}
					    })
					    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							}
					    }).show();
	        	}
	        });
	        
	        et_lb = (Button) findViewById(R.id.filter2);
	        et_lb.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View arg0){
					new AlertDialog.Builder(Wdmsphb_Activity.this)
	            	.setTitle("请选择分类")
	                .setItems(flname, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The same index is used in both arrays because both are filled in
							// order from one phbfllist array.
							show_flname = flname[which];
							catalog = flid[which];
							et_lb.setText(show_flname);
							
							findViewById(R.id.no_result).setVisibility(View.GONE);
							findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	
							/** 清空listItem **/
							listItem.clear();
							adapter.notifyDataSetChanged();
							/** 设置起始排位 **/
							startnum = 0;		
	
							mCpListHandler.sleep(1000);	
						}
					    })
					    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
		// Waits a second, queues the next page to load 1 ms later and ends XListView's loading
		// state; the rows arrive afterwards, using the startnum already advanced by the previous
		// page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCpListHandler.sleep(1);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);

	}
	
    //获取分类ID
    public void getFlIdList(JSONArray jArray){
        try{
            // Sized before the loop, so a parse error leaves later slots null while earlier ids
            // stay.
            flid=new String[jArray.length()];
            for(int i=0;i<jArray.length();i++){
                String Id = jArray.getJSONObject(i).getString("id");
                flid[i]=Id;
                }
            }
        catch(Exception e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }    
    }
    //获取分类名称
    public void getFlNameList(JSONArray jArray){
        try{
        	flname=new String[jArray.length()];
            for(int i=0;i<jArray.length();i++){
                String Name = jArray.getJSONObject(i).getString("name");
                flname[i]=Name;
                }
            }
        catch(Exception e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }   
    }
    
    //实例并添加内容至list    
   public void getCpList(JSONArray jArray){
        try{
          for(int i=0;i<jArray.length();i++){
        	  HashMap<String, String> map = new HashMap<String, String>();
              JSONObject json_data = jArray.getJSONObject(i);

              map.put("id", json_data.getString("id"));
              map.put("phbmc", json_data.getString("name"));
              map.put("tv_rqzs","人气指数："+ json_data.getString("rq_num"));
              map.put("tv_dpzs","点评指数："+ json_data.getString("dp_num"));
              map.put("tv_dpsl","店铺数量："+ json_data.getString("md_num"));
              map.put("tv_date",json_data.getString("fb_date"));
              // The rank is offset plus position plus one: with startnum 20 the first row of this
              // page reads No.21.
              map.put("tv_num","No." + String.valueOf(startnum+i+1));
              
			  // Adding HashList to ArrayList
			  listItem.add(map); 
          }
          // Advanced by a fixed 20, matching the page size in number, not by the count of rows
          // received.
          startnum = startnum + 20;
          
          // A page shorter than number is taken as the last one: 7 rows turn load more off, a full
          // page of 20 keeps it on.
          if(jArray.length()<number)
          {
        	  mListView.setPullLoadEnable(false);
          }
          else
          {
        	  mListView.setPullLoadEnable(true);
          }
          
          adapter.notifyDataSetChanged(); 
        }
        catch(Exception e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }    	
    }
    
   class CpListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try{
				JSONObject json = new JSONObject();
		        HttpParams httpParams = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		        HttpClient httpclient = new DefaultHttpClient(httpParams);
		        // Making HTTP Request
		        String sqlurl = "http://app.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/wdmsphb.php?ordertype="+ordertype+"&startnum="+startnum+"&limitnum="+number+"&member_id="+get_member_id+"&needpz="+needpz+"&catalog="+catalog;
		        httppost = new HttpPost(sqlurl);
				    
		        try {
					// Both the body and the json header hold an empty JSON object, "{}".
					httppost.setEntity(new ByteArrayEntity(
					json.toString().getBytes("UTF8")));
					httppost.setHeader("json", json.toString());
				    // Execute HTTP Post Request
				    HttpResponse response = httpclient.execute(httppost);
				    HttpEntity entity = response.getEntity();
				    if (entity != null){
				    	InputStream instream = entity.getContent();
				        String result = RestClient.convertStreamToString(instream);
				        // 校验返回内容为JSON
				        new JSONObject(result);

			            ResponseHandler<String> responseHandler = new BasicResponseHandler();
			            // Sends the same request a second time, and only this reply is parsed and
			            // used; for a status of 300 or more BasicResponseHandler throws
			            // HttpResponseException, a ClientProtocolException, so that case only
			            // prints the trace.
			            final String response1 = httpclient.execute(httppost, responseHandler);
			            JSONObject json1 = new JSONObject(response1);
			            
			            // Categories are refreshed from every reply, replacing flid and flname
			            // each time.
			            phbflArray=json1.getJSONArray("phbfllist");
		                getFlIdList(phbflArray);
		                getFlNameList(phbflArray);
		                
				        int isNull = json1.getInt("result");
	    	            
	    	            // A negative result means no data: no_result replaces the loading view and
	    	            // nothing is added.
	    	            if (isNull < 0){
	    	                findViewById(R.id.no_result).setVisibility(View.VISIBLE); 
	    	                findViewById(android.R.id.empty).setVisibility(View.GONE);
	    	            }
	    	            else
	    	            {
	    	                findViewById(R.id.no_result).setVisibility(View.GONE);
	    	                
	    	                JSONArray jArray1=json1.getJSONArray("datalist");
                            getCpList(jArray1);

	    	                findViewById(android.R.id.empty).setVisibility(View.GONE);
	    	    		}
				    }
				}
				catch(ClientProtocolException e) {
					e.printStackTrace();
				}
				catch(IOException e) {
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
		 * 睡眠
		 * @param delayMillis	毫秒数
		 */
		public void sleep(long delayMillis){	
			// Removing any queued message with what 0 before queuing a new one keeps at most one
			// load pending.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
    }

    /**
     * Holds the same list object as listItem, so clearing or appending there and calling
     * notifyDataSetChanged updates the rows.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Declare Variables
			TextView phbmc;//排行榜名称
			TextView tv_rqzs,tv_dpzs,tv_dpsl,tv_date,tv_num;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row view is inflated on every call; convertView is not reused.
			View itemView = inflater.inflate(R.layout.lv1_rqmsphb_text, parent, false);

			// Get the position
			HashMap<String, String> resultp = new HashMap<String, String>();
			resultp = data.get(position);
			
			// Locate the TextViews in lv1_rqmsphb_text.xml
			phbmc = (TextView) itemView.findViewById(R.id.phbmc);
			tv_rqzs = (TextView) itemView.findViewById(R.id.tv_rqzs);
			tv_dpzs = (TextView) itemView.findViewById(R.id.tv_dpzs);
			tv_dpsl = (TextView) itemView.findViewById(R.id.tv_dpsl);
			tv_date = (TextView) itemView.findViewById(R.id.tv_date);
			tv_num = (TextView) itemView.findViewById(R.id.tv_num);

			// Capture position and set to the TextViews
			phbmc.setText(resultp.get("phbmc"));
			tv_rqzs.setText(resultp.get("tv_rqzs"));
			tv_dpzs.setText(resultp.get("tv_dpzs"));
			tv_dpsl.setText(resultp.get("tv_dpsl"));
			tv_date.setText(resultp.get("tv_date"));
			tv_num.setText(resultp.get("tv_num"));
			
			/**
			* 列表点击
			*/
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Get the position
					HashMap<String, String> resultp = new HashMap<String, String>();
					resultp = data.get(position);

					String phb_id = resultp.get("id");
					// Keys go into the Activity's shared bundle field, so each tap overwrites the
					// previous tap's values before Wdmsphbdp_Activity starts.
					bundle.putString("phb_id", phb_id);

					String phb_name = resultp.get("phbmc");
					bundle.putString("phb_name", phb_name);
					
					bundle.putString("member_id", get_member_id);
					Intent i = new Intent(Wdmsphb_Activity.this,Wdmsphbdp_Activity.class);
					i.putExtras(bundle);
					context.startActivity(i);
				}
			});
			return itemView;
		}
    }
}
