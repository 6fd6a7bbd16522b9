/*
 * Shows a paged, sortable list of users returned by a remote service, 20 rows per page. onCreate
 * sets up the list and a sort dialog, then schedules CpListHandler, whose handleMessage posts a
 * request built from ordertype, startnum and number and passes the returned datalist to getCpList.
 * getCpList turns each entry into a HashMap row in listItem, moves startnum forward and turns
 * pull-to-load on or off. ListViewAdapter draws those rows and opens Trmsphb_Activity for a tapped
 * row. listItem, startnum and ordertype are shared by all of these, so a sort change must clear
 * the list and reset startnum before the next fetch.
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
import android.widget.ImageView;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Msdrb_Activity extends Activity implements XListView.IXListViewListener{
	ArrayList<HashMap<String, String>> listItem;
	private XListView mListView;
	private Handler mHandler;
	ListViewAdapter adapter;
	TextView et_keyword,tvTitle;
	Button et_sort;
	String zxid;
	String zxtype;
	String drnum;
	/**
	 * One Bundle is reused for every row click, so each click overwrites the same two keys before
	 * the Intent is sent.
	 */
	Bundle bundle = new Bundle();
	/**
	 * Server sort code, one of "1", "2" or "3", set by the sort dialog from the index into
	 * sortTxt; "1" matches the first label, which is the default.
	 */
	String ordertype = "1";
	String[] sortTxt={"按达人人气排序","按排行榜数排序","按时间排序"}; 
	String show_ordertype;
	String usernick;
	Integer zdhzgrade;
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Page size sent as limitnum, and also the threshold getCpList uses to decide whether more
	 * pages may exist.
	 */
	Integer number = 20;
	/**
	 * Offset of the next page, sent as startnum; getCpList advances it and a sort change resets it
	 * to 0.
	 */
	Integer startnum =0;
	String img_url1,img_url2,img_url3,img_url4;
	HttpPost httppost;

    /**
     * Created with the field, so its messages are handled on the looper of the thread that built
     * the activity.
     */
    private CpListHandler mCpListHandler = new CpListHandler();
	
	class CpListHandler extends Handler {
		 
         @Override
         public void handleMessage(Message msg) {
                 // 在这里可以进行UI操作
        		 try {
        	 	     // The empty JSONObject serializes as "{}", which is sent both as the body and
        	 	     // as the "json" header; the query string carries the real parameters.
        	 	     JSONObject json = new JSONObject();
        			 HttpParams httpParams = new BasicHttpParams();
        			 HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC); 
        			 HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC); 
        			 HttpClient httpclient = new DefaultHttpClient(httpParams); 
        			 
        			 // The query is read from the fields at the moment the message runs, so a sort
        			 // change or page advance made before that moment is picked up.
        			 String sqlurl = "http://app.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/msdrb.php?ordertype="+ordertype+"&startnum="+startnum+"&limitnum="+number;
        			 httppost = new HttpPost(sqlurl);
        			 String json2 = "";
        			 try {
        			     httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
        			     httppost.setHeader("json", json.toString());
        			     HttpResponse response = httpclient.execute(httppost);
        			     HttpEntity entity = response.getEntity();
        			     if (entity != null) {
        				     InputStream instream = entity.getContent();
        				     json2 = RestClient.convertStreamToString(instream);        				     
                			 JSONObject json1 = new JSONObject(json2);
            				 int result = json1.getInt("result");						// 提取花括号内的信息
           					 // A negative result shows the no-result view; listItem and startnum
           					 // are left unchanged.
           					 if(result<0){ 
           	        			 findViewById(R.id.no_result).setVisibility(View.VISIBLE);
           	        			 findViewById(android.R.id.empty).setVisibility(View.GONE);
           					 }else{
            					 
           						// The total count from the reply goes into the page title, not the
           						// number of rows on this page.
           						drnum = json1.getString("drnum");
           						TextView top_title = (TextView) findViewById(R.id.top_title);
           						String show_title = "美食达人数:"+drnum+"人";
           						top_title.setText(show_title);
           						
            					 	findViewById(R.id.no_result).setVisibility(View.GONE);
            					 
                				 	JSONArray jArray1 = json1.getJSONArray("datalist");
        		        			getCpList(jArray1);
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
         
        /**
         * removeMessages(0) drops any fetch still pending, so repeated calls within the delay
         * collapse into a single request.
         */
        public void sleep(long delayMillis) {
                this.removeMessages(0);
                sendMessageDelayed(obtainMessage(0), delayMillis);
        }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState){
    		super.onCreate(savedInstanceState);
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.lv2);
            
            tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
            tvTitle.setText("美食达人榜");
            
    	     	// When offline at start, only the connection message is shown; the list, adapter,
    	     	// mHandler and sort button are never set up.
    	     	if(!O2osh_userApp.isConnectInternet)
    	     	{
    	     		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    	     		findViewById(R.id.emptyProgress).setVisibility(View.GONE);
    	     		findViewById(R.id.loadingText).setVisibility(View.GONE);
    				findViewById(R.id.connText).setVisibility(View.VISIBLE);
    					
    	     	}else{
    	     	
 		        Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
 		        
 		       btnReturn.setOnClickListener(new View.OnClickListener() {
 				@Override
 			    public void onClick(View view) {
 					finish();
 				}		
 		       });
 		        
 		        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
 				
 				listItem = new ArrayList<HashMap<String, String>>();
 			
 					// 刷新获得数据
 					mCpListHandler.sleep(1000);
 					
 		            mListView = (XListView) findViewById(R.id.xListView);
 		            adapter = new ListViewAdapter(this, listItem);
 		            mListView.setAdapter(adapter);
 		            // Pull-to-refresh stays off; onRefresh below has no body, so only load-more
 		            // fetches pages.
 		            mListView.setPullRefreshEnable(false);
 		            
 		            mListView.setXListViewListener(this);
 		            mHandler = new Handler();
 		        
 		        //排序筛选
 				 et_sort = (Button) findViewById(R.id.filter1);
 				 et_sort.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 					    new AlertDialog.Builder(Msdrb_Activity.this)
 							.setTitle("请选择排序类型")
 							.setItems(sortTxt, new DialogInterface.OnClickListener(){
 								@Override
 								public void onClick(DialogInterface dialog,int which){
 									switch (which){
									case 0:
										show_ordertype = "按达人人气排序";
										ordertype = "1";
										break;
									case 1:
										show_ordertype = "按排行榜数排序";
										ordertype = "2";
										break;
									case 2:
										show_ordertype = "按时间排序";
										ordertype = "3";
										break;
 						            }
 									
 									// 重新加载列表数据
 									et_sort.setText(show_ordertype);
 									findViewById(R.id.no_result).setVisibility(View.GONE);
 									findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
 									
 									// Clearing rows and resetting startnum to 0 makes the
 									// re-sorted list start from the first page; without it the new
 									// order would be appended at the old offset.
 									listItem.clear();
 									adapter.notifyDataSetChanged();
 									startnum =0;
 									
 			 	     				mCpListHandler.sleep(1000);                
 								}
 							})
 							.setNegativeButton("取消", new DialogInterface.OnClickListener(){
 								@Override
 								public void onClick(DialogInterface dialog,int which){
 									dialog.dismiss();
 								}
 							}).show();
 					}
 				 });
 				
    	     	}
    }
	
	 
   @Override
   public void onRefresh() {
        // 下拉刷新数据接口
   }
   @Override
   public void onLoadMore() {
        // 加载更多 接口
   	mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
				mCpListHandler.sleep(1);
				
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, 1000);
   }
   
   public void getCpList(JSONArray jArray) {

   	try {
   			for (int i = 0; i < jArray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json_data = jArray.getJSONObject(i);

				map.put("id",json_data.getString("id"));
				// An empty nickname is replaced by the mobile number with characters 3 to 6
				// masked. For "12345678901", prefix is "123", suffix is "8901" and the result is
				// "123****8901". A number shorter than 7 characters throws, which the outer catch
				// logs, and later rows of this batch are skipped.
				if(json_data.getString("usernick").equals("")){
					// 无昵称时显示部分隐藏的手机号
					String mobile = json_data.getString("mobile");
					int length = mobile.length();
					String newString = mobile.substring(3);
	                    String prefix =  mobile.substring(0, length - newString.length());
	                    String suffix =  mobile.substring(7);
	                    String masked = prefix+"****"+suffix;
					System.out.println(masked);
					usernick = masked;
				}else{
					usernick = json_data.getString("usernick");
				}
				map.put("tv_nc",usernick); 
				// Row values are stored already formatted with their labels, so getView copies
				// them to the TextViews unchanged.
				map.put("tv_phb","排行榜："+json_data.getString("phb_num"));
				map.put("tv_xfdp","消费店铺："+json_data.getString("xfdp_num")); 
				
					String show_dt = "";
					// A date of "0" means no update yet and selects the fixed no-update text.
					if(json_data.getString("phbfbdate").equals("0")){
						show_dt = "达人最新动态：暂无动态";
					}else{
						show_dt = "达人最新动态：于"+json_data.getString("phbfbdate")+"发布了新的排行榜";
					}
				map.put("tv_drdt",show_dt);
					
			    zdhzgrade =  json_data.getInt("zdhzgrade");
				map.put("zdhzgrade",String.valueOf(zdhzgrade));

				
				listItem.add(map);
			}
			// The offset always moves by 20 whatever count came back. For example, a first page of
			// 20 rows sets startnum to 20 and keeps load-more on; a second page of 7 rows sets it
			// to 40 and turns load-more off.
			startnum=startnum+20;
			if(jArray.length()<number){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();
   	} catch (Exception e) {
   			// A parse failure partway leaves the rows already added in listItem, but startnum and
   			// the load-more state are not updated for this batch.
   			Log.e("log_tag", "Error parsing data " + e.toString());
   	}
   }	 
	 
	//ListView适配器
	class ListViewAdapter extends BaseAdapter {

		/**
		 * Holds the same list object as listItem, so rows added or cleared by the activity show
		 * after notifyDataSetChanged.
		 */
		ArrayList<HashMap<String, String>> data;
		Context context;
		LayoutInflater inflater;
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
			// getItem and getItemId return placeholders; rows are read directly from data by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call and convertView is not reused, so each row
			// starts from the layout's default icon visibility before the switch below.
			View itemView = inflater.inflate(R.layout.lv2_msdrb_text, parent,
						false);

				HashMap<String, String> resultp = new HashMap<String, String>();
				resultp = data.get(position);

				TextView tv_nc = (TextView) itemView
						.findViewById(R.id.tv_nc);
				
				TextView tv_phb = (TextView) itemView
						.findViewById(R.id.tv_phb);
				
				TextView tv_xfdp = (TextView) itemView
						.findViewById(R.id.tv_xfdp);
				
				TextView tv_drdt = (TextView) itemView
						.findViewById(R.id.tv_drdt);

				ImageView user_logo = (ImageView) itemView
						.findViewById(R.id.user_logo);
				
				ImageView iv_hz1 = (ImageView) itemView
						.findViewById(R.id.iv_hz1);
				ImageView iv_hz2 = (ImageView) itemView
						.findViewById(R.id.iv_hz2);
				ImageView iv_hz3 = (ImageView) itemView
						.findViewById(R.id.iv_hz3);
				ImageView iv_hz4 = (ImageView) itemView
						.findViewById(R.id.iv_hz4);
				
				// A grade from 1 to 4 shows that many badge icons; any other value leaves every
				// icon at its layout default.
				switch (Integer.parseInt(resultp.get("zdhzgrade"))){
				case 1:
					iv_hz1.setVisibility(View.VISIBLE);
					break;
				case 2:
					iv_hz1.setVisibility(View.VISIBLE);
					iv_hz2.setVisibility(View.VISIBLE);
					break;
				case 3:
					iv_hz1.setVisibility(View.VISIBLE);
					iv_hz2.setVisibility(View.VISIBLE);
					iv_hz3.setVisibility(View.VISIBLE);
					break;
				case 4:
					iv_hz1.setVisibility(View.VISIBLE);
					iv_hz2.setVisibility(View.VISIBLE);
					iv_hz3.setVisibility(View.VISIBLE);
					iv_hz4.setVisibility(View.VISIBLE);
					break;
				}

				tv_nc.setText(resultp.get("tv_nc"));
				tv_phb.setText(resultp.get("tv_phb"));
				tv_xfdp.setText(resultp.get("tv_xfdp"));
				tv_drdt.setText(resultp.get("tv_drdt"));
				
				// getCpList never stores a "user_logo" key, so the loader is passed null here.
				imageLoader.DisplayImage(resultp.get("user_logo"), user_logo);
				
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HashMap<String, String> resultp = new HashMap<String, String>();
						// The row is looked up again by the captured position when the click
						// happens, not from the map read while drawing.
						resultp = data.get(position);
						// 传值
						String member_id = resultp.get("id");
						bundle.putString("member_id", member_id);

						String usernick = resultp.get("tv_nc");
						bundle.putString("usernick", usernick);
						
						Intent i = new Intent(Msdrb_Activity.this,
								Trmsphb_Activity.class);
						// 把Bundle塞入Intent里面
						i.putExtras(bundle);
						context.startActivity(i);
					}
				});
				return itemView;
			}
	} 
}
