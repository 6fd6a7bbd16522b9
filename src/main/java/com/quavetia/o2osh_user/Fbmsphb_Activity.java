/*
 * Shows one shop's details and its list of comments, fetched from the server. onCreate reads the
 * shop and corp ids; when offline it only shows a connection notice, otherwise it shows a loading
 * placeholder, schedules ShDetailHandler one second later, sets up the XListView and wires the
 * buttons. ShDetailHandler fetches the detail JSON, stores its comment array in pl, calls
 * getCpList to turn it into rows in listItem, fills the shop text views and logo, and hides the
 * placeholder. ListViewAdapter draws listItem, which it shares by reference, as comment rows.
 * CommentHandler posts a comment for this shop and corp and expects the plain text reply
 * "success".
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;
import com.quavetia.o2osh_user.view.XListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the list's pull and load-more gestures call onRefresh and
 * onLoadMore below.
 */
public class Fbmsphb_Activity extends Activity implements XListView.IXListViewListener{
	
	String get_shop_id;
	String get_corp_id;
	String img_url;
	String get_shop_logourl;
	TextView tvTitle;
	TextView shop_addr;
	TextView shop_name;
	TextView rq_num;
	TextView dp_num;
	TextView member_name;
	TextView dp_rbly;
	private Button btnReturn;
	private Button btn_fb;
	private Button btn_xzdp;
	private Button btn_tjdp;
	TextView et_comment;
	private ProgressDialog progressdialog;
	HttpPost httppost;
    int TIMEOUT_MILLISEC = 10000; // = 10 seconds
    /**
     * Bound to the thread that created the activity, so the detail request and all view updates
     * run on that thread.
     */
    private ShDetailHandler mShDetailHandler = new ShDetailHandler();
    
    private ImageView imageView;
    String full_img_url;
    String shopaddr_bz;
    private CommentHandler mCommentHandler = new CommentHandler();
	/**
	 * Only created in the online branch of onCreate; onLoadMore relies on it.
	 */
	private Handler mHandler;
    JSONArray jArray1;
    /**
     * Comment array from the detail reply; getCpList reads it, so it must be set before that call.
     */
    JSONArray pl;
    ListView listView;
    /**
     * The adapter holds this same list, so rows appended here show up after notifyDataSetChanged.
     */
    ArrayList<HashMap<String,String>> listItem;//存放评论文字信息
    ListViewAdapter adapter;//适配器
    int j;
    /**
     * Number of comments in the last array parsed by getCpList.
     */
    int totalitem;
    String id;
    private CheckBox chkphoto;
    
    private XListView mListView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();//得到传过来的bundle
   	 	get_shop_id = bundle.getString("shop_id") ;//读出数据
   	 	// Both ids come from the intent extras, which must be present or the reads above throw.
   	 	get_corp_id = bundle.getString("corp_id") ;//读出数据
		setContentView(R.layout.fbmsphb);
		
		//判断网络有没连接上
		if(!O2osh_userApp.isConnectInternet){
			// Offline path: only the status views change, and no request, list setup or button
			// wiring happens.
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);			
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		}else{
		
		// The empty view serves as a loading placeholder until ShDetailHandler's finally block
		// hides it.
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		// The one-second delay lets onCreate finish and the layout appear before the request runs.
		mShDetailHandler.sleep(1000);
		
		/** 初始化列表组件 */
		listItem = new ArrayList<HashMap<String, String>>();// 新建 List
		mListView = (XListView) findViewById(R.id.xListView); // 列表XML
		//适配器
		adapter = new ListViewAdapter(this,listItem);
		mListView.setAdapter(adapter);
		//下拉
		mListView.setPullRefreshEnable(false);
		// 上啦加载监听器
		mListView.setXListViewListener(Fbmsphb_Activity.this);
		mHandler = new Handler();
		
final Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
        
        btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
        		 finish();
        	}
        });
        
        // Opens Xzdp_Activity without extras; btn_tjdp below does the same.
        btn_xzdp = (Button) findViewById(R.id.btn_xzdp);
        btn_xzdp.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(Fbmsphb_Activity.this,Xzdp_Activity.class);
				//启动
		        startActivity(i);
	    		
			}});
        
        btn_tjdp = (Button) findViewById(R.id.btn_tjdp);
        btn_tjdp.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(Fbmsphb_Activity.this,Xzdp_Activity.class);
				//启动
		        startActivity(i);
	    		
			}});
        
        btn_fb = (Button) findViewById(R.id.btn_fb);
        btn_fb.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}});
        
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
        // Fetches nothing; after one second it only resets the list's header and footer state.
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
	}
	
    /**
     * Turns each object in pl into a map with keys plinfo, pltime and pluser, prefixing the user
     * with a label, and appends it to listItem. Rows are appended, not replaced, so each call adds
     * the whole array again; for example, a pl of 3 objects sets totalitem to 3 and grows listItem
     * by 3. If an element lacks a key, earlier elements stay appended, the adapter is not notified
     * and the error is only logged.
     */
    public void getCpList() {

        try {

            JSONArray jArray = pl;

            HashMap<String, String> map;
            
            totalitem = jArray.length();
            
            for (int i = 0; i < jArray.length(); i++) {
            	
            	map = new HashMap<String, String>();
            	
            JSONObject json_data = jArray.getJSONObject(i);
            
            
            map.put("plinfo", json_data.getString("plinfo"));
            map.put("pltime", json_data.getString("pltime"));
            map.put("pluser", "评论人："+json_data.getString("pluser"));
            listItem.add(map);
            
            }
            
            adapter.notifyDataSetChanged();
            
            // Load-more is switched off once the list is filled, because the whole list arrives in
            // one reply.
            mListView.setPullLoadEnable(false);
            
            } catch (Exception e) {

            Log.e("log_tag", "Error parsing data " + e.toString());
            
            }

    }
    
    /**
     * Posts member, shop and corp ids as JSON and treats a plain text reply of "success" as
     * success, showing a toast and finishing; any other reply shows a failure toast.
     */
    class CommentHandler extends Handler {
    	 
        @Override
        public void handleMessage(Message msg) {
        	
            try {
            	
            	JSONObject json = new JSONObject();
            	
            	json.put("member_id", Login_Activity.member_id);
            	json.put("shop_id", get_shop_id);
            	json.put("corp_id", get_corp_id);
                
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
                // 	Set the default socket timeout (SO_TIMEOUT)
                // 	in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
                
                HttpClient client = new DefaultHttpClient(httpParameters);
                
                String url = "http://api.backend.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/o2osh_comment_nopic.php";
                
                HttpPost request = new HttpPost(url);
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                request.setHeader("json", json.toString());
                
                HttpResponse response = client.execute(request);  
                  
                // receive response as inputStream  
                HttpEntity entity = response.getEntity();  
                
                String resStr = "";
                  
                if (entity != null) {  
                    
                    // convert response to string  
                	InputStream instream = entity.getContent();
                    resStr = RestClient.convertStreamToString(instream);
                  
                    // Newlines are stripped so a reply such as "success\n" still matches.
                    resStr = resStr.replace("\n", "");
                 
                    if(resStr.equals("success")){
                    	
                    	Toast.makeText(getApplicationContext(), "评论发布成功！", Toast.LENGTH_SHORT).show();
                    	finish();
                    	
                    }else{
                    	
                    	Toast.makeText(getApplicationContext(), "发布失败，请重新输入！", Toast.LENGTH_SHORT).show();
                    }
                    
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
          	  // In finally, so it runs after success, failure or an exception.
          	  progressdialog.dismiss();
            }
        }
 
        public void sleep(long delayMillis) {
           this.removeMessages(0);
           sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
    
    /**
     * Loads the shop detail: the shop id is sent as a query parameter. The first reply, with
     * spaces and newlines removed, is compared with "error". Otherwise the same request is sent a
     * second time and that body is parsed as JSON.
     */
    class ShDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
            	
                HttpClient client = new DefaultHttpClient();
                StringBuilder builder = new StringBuilder();
                
                String urlString = "http://api.backend.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/kkxc/phbdpxq.php?shop_id="+get_shop_id;
                HttpPost request = new HttpPost(urlString);
               
                HttpResponse response = client.execute(request);  
                  
                // receive response as inputStream  
                HttpEntity entity = response.getEntity();  
                  
                if (entity != null) {  
                    
                    // convert response to string  
                	InputStream instream = entity.getContent();
                    String resStr = RestClient.convertStreamToString(instream);
                    // These replacements only serve the "error" check; the JSON parsed below comes
                    // from the second response, not from this string.
                    resStr = resStr.replace(" ", "");
                    resStr = resStr.replace("\n", "");
                    
                    if(!resStr.equals("error")){
                    
                    // Second call to the same request; readLine strips line breaks, so the lines
                    // are joined into one string before parsing.
                    HttpResponse response1 = client.execute(request);
                    //get response in stringBuilder
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response1.getEntity().getContent()));  
                    String line = reader.readLine();  
                    while(line!=null) {  
                        builder.append(line);  
                        line = reader.readLine();  
                   
                    }  

					// The reply must hold "result" and an "infodetail" object with pl, id,
					// shop_name, shop_addr, rq_num, dp_num, dp_rbly and shop_logo; a missing key
					// throws, leaving the views after that point unfilled.
					JSONObject jsonObject = new JSONObject(builder.toString());  
					//get first value "result" 
					String result = jsonObject.getString("result"); 
					
					//get second value "infodetail"
					JSONObject infodetail = jsonObject.getJSONObject("infodetail"); 
					
					//get comment list
                    pl = infodetail.getJSONArray("pl");
                    
                    // 取出列表显示
                    getCpList();
					
                    infodetail.getString("id");  

                   	shop_name = (TextView) findViewById(R.id.shop_name);
                   	shop_name.setText(infodetail.getString("shop_name"));
                   	
                   	shop_addr = (TextView) findViewById(R.id.shop_addr);
                   	shop_addr.setText("地址:"+infodetail.getString("shop_addr"));
                   	
                   	rq_num = (TextView) findViewById(R.id.tv_rqzs);
                   	rq_num.setText("人气指数:"+infodetail.getString("rq_num"));
                   	
                   	dp_num = (TextView) findViewById(R.id.tv_dpzs);
                   	dp_num.setText("点评指数:"+infodetail.getString("dp_num"));
                   	
                   	dp_rbly = (TextView) findViewById(R.id.tv_rbly);
                   	dp_rbly.setText(infodetail.getString("dp_rbly"));

                   	
                   	// With an empty logo name a placeholder image is shown and full_img_url keeps
                   	// its earlier value (null at first).
                   	if(infodetail.getString("shop_logo").equals("")){
                  		img_url = "http://www.backend.example/images/nopic.jpg";
                  	}else{
                                  	
                   	// Thumbnail request sized 210 by 144; full_img_url points at the full-size
                   	// file for the image viewer.
                   	img_url = "http://www.backend.example/getImage.php?type=2&fname="+infodetail.getString("shop_logo")+"&w=210&h=144";
                   	full_img_url = "http://www.backend.example/pics/corp/"+infodetail.getString("shop_logo");
                   	}
                   	// The bitmap is downloaded on this handler's thread before it is shown.
                   	Bitmap bitmap=GetHttpImage.getHttpBitmap(img_url);
					//根据Id在Layout中找到对应的ImageView的实例  
					imageView= (ImageView)findViewById(R.id.shop_logo);  

					//显示拿到的图片  
					imageView.setImageBitmap(bitmap); 
					
					// Tapping the logo opens ShowPic_Activity and passes full_img_url under the
					// "img_url" key.
					imageView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							
							Bundle bundle = new Bundle();

							bundle.putString("img_url", full_img_url);

							Intent i = new Intent(Fbmsphb_Activity.this,ShowPic_Activity.class);
							i.putExtras(bundle);

							//启动
							startActivity(i);
				    		
				    } });
                  
                    }else{
                    	
                    	Toast.makeText(getApplicationContext(), "查无此记录！", Toast.LENGTH_SHORT).show();
                    }
                  
                }
                  
            }catch (Exception e) {
                e.printStackTrace();
            }finally{
              // Hides the placeholder after success, an "error" reply or an exception.
              findViewById(android.R.id.empty).setVisibility(View.GONE);
            }
        }
 
        public void sleep(long delayMillis) {
           this.removeMessages(0);
           sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
 
    /**
     * Draws the shared list of comment maps; getItem returns null and getItemId returns 0, so rows
     * are built only from data.
     */
    class ListViewAdapter extends BaseAdapter {  
        LayoutInflater inflater;  
        Context context;  
        ArrayList<HashMap<String, String>> data;  
        ImageLoader imageLoader;  

        public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> listItem) {
        	this.context = context;
    		data = listItem;
    		imageLoader = new ImageLoader(context);

		}

		/**
		 * Follows the size of the shared list, so the row count matches listItem after
		 * notifyDataSetChanged.
		 */
		public int getCount() {  
            return data.size();  
        }

                public Object getItem(int position) {  
                        return null;  
                 }  

    public long getItemId(int position) {  
            return 0;  
        }  

        public View getView(int position, View convertView, ViewGroup parent) {  

            View vi = convertView; 
            inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the convertView value assigned above is
            // replaced here.
            vi = inflater.inflate(R.layout.pllist_text, parent, false); 

            HashMap<String, String> result = new HashMap<String, String>();  
            result = data.get(position);  

            // Locate the TextViews in the item layout  
            TextView plinfo = (TextView) vi.findViewById(R.id.plinfo);
            TextView pltime = (TextView) vi.findViewById(R.id.pltime);
            TextView pluser = (TextView) vi.findViewById(R.id.pluser);
            
            // Capture position and set results to the TextViews  
            plinfo.setText(result.get("plinfo"));  
            // Each row shows the three map values stored by getCpList, with the pluser value
            // already carrying its label.
            pltime.setText(result.get("pltime"));
            pluser.setText(result.get("pluser"));
            
            return vi; 

        }  

                        } 
    
}
