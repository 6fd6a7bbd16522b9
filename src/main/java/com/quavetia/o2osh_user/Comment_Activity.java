/*
 * Shows the comments posted for one shop, twenty at a time, in a pull-to-load-more list, and opens
 * the comment editor from two buttons. onCreate reads shop_id and corp_id from the launching
 * intent and builds the adapter over listItem. The CpListHandler message then downloads one page
 * and hands the posts array to getCpList, which fills listItem and moves the startnum offset.
 * Load-more and a return from the editor both go back through the handler's sleep method. The
 * handler's delay and its removal of pending messages decide when, and how many times, a page is
 * fetched.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavetia.o2osh_user.Function.GetHttpImage;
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
 * Registers itself as the XListView listener, so the list calls onRefresh and onLoadMore here.
 */
public class Comment_Activity extends Activity implements XListView.IXListViewListener{
	private Handler mHandler;
	/**
	 * Backing list shared with listItemAdapter; each map is one row keyed by the names bound in
	 * the adapter, plus comment_id and comment_photo_url, which are not displayed.
	 */
	ArrayList<HashMap<String, Object>> listItem;
    SimpleAdapter listItemAdapter;
    String get_shop_id,get_corp_id,img_url;
    /**
     * Used both as the connect timeout and as the socket read timeout for each page request.
     */
    int TIMEOUT_MILLISEC = 10000; // = 10 seconds
    /**
     * Page size, sent as limitnum and compared with each returned batch to decide whether more
     * pages exist.
     */
    Integer number=20;
    /**
     * Row offset of the next page to request; getCpList advances it after every successful page.
     */
    Integer startnum=0;
    private Button btnReturn;
    private Button btn_ok;
    Button btn_comment;
    TextView tvTitle;
    HttpPost httppost;
    private XListView mListView;
    /**
     * Built during field initialisation, which happens on the thread creating the activity, so
     * handleMessage runs on the UI thread and may touch views directly.
     */
    private CpListHandler mCpListHandler = new CpListHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bb = new Bundle();
		// The launching intent must carry extras with shop_id and corp_id; both are later copied
		// into the request URL and into the editor's extras.
		bb=this.getIntent().getExtras();
        get_shop_id=bb.getString("shop_id");
        get_corp_id=bb.getString("corp_id");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
        tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText(R.string.comment);
        // Offline, only the connection message is shown: no listeners, adapter or load are set up,
        // so the buttons and list stay inert.
        if(!O2osh_userApp.isConnectInternet){
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		}else{
        btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
        btnReturn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        btn_ok=(Button)findViewById(R.id.btn_ok);
        btn_comment=(Button)findViewById(R.id.btn_comment);
        // Both buttons start the same editor for this shop; whatever it returns, onActivityResult
        // reloads the list.
        btn_comment.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		         Bundle bb = new Bundle();
		         bb.putString("shop_id",get_shop_id);    
		         bb.putString("corp_id",get_corp_id);           
		         Intent it = new Intent(Comment_Activity.this,Comment_Edit_Activity.class);
		         it.putExtras(bb);                 
		         startActivityForResult(it, 1);
			}
        });
        btn_ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		         Bundle bb = new Bundle();
		         bb.putString("shop_id",get_shop_id);    
		         bb.putString("corp_id",get_corp_id);           
		         Intent it = new Intent(Comment_Activity.this,Comment_Edit_Activity.class);
		         it.putExtras(bb);                 
		         startActivityForResult(it, 1);
			}
        });
        // Keeps the loading view visible until the handler hides it after a page arrives or a
        // request fails.
        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        listItem = new ArrayList<HashMap<String, Object>>();
		// Queues the first page load for one second later. The adapter and list set up below are
		// ready before it runs, because the message is handled on this same thread after onCreate
		// returns.
		mCpListHandler.sleep(1000);
        mListView=(XListView)findViewById(R.id.xListView);
        listItemAdapter = new SimpleAdapter(Comment_Activity.this,listItem,
        R.layout.comment_list_text,
        new String[]{"comment_content","comment_inputmember","comment_input_date","comment_photo"},
        new int[]{R.id.comment_content,R.id.comment_inputmember,R.id.comment_inputdate,R.id.comment_photo}
        );
        // Only a Bitmap going into an ImageView is bound here; returning false for everything else
        // leaves SimpleAdapter's default binding, such as text into TextViews.
        listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder(){			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean isSetViewValueOk = false;

				if(view instanceof ImageView && data instanceof Bitmap){
					ImageView iv = (ImageView)view;
					iv.setImageBitmap((Bitmap) data);
					isSetViewValueOk = true;
				}
				return isSetViewValueOk;
			}        	
        });
        
        mListView.setAdapter(listItemAdapter);
        // Pull-to-refresh is off, so onRefresh is never needed; only the load-more footer is used.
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
		// After a one-second pause, queues the next page almost at once. The footer is reset right
		// away, before that page has actually arrived.
		mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
       		     mCpListHandler.sleep(1);     
                mListView.stopRefresh();  
                 mListView.stopLoadMore();  
            }  
        }, 1000);  
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		listItem.clear();
		listItemAdapter.notifyDataSetChanged();
		// the list was cleared, so reload from the first page
		startnum=0;
		mCpListHandler.sleep(1000);
    }		
	
	/**
	 * Each array element holds a "post" field whose value is itself JSON text, so it is parsed a
	 * second time to reach the comment fields.
	 */
	public void getCpList(JSONArray jArray){
		try{
			 for (int i = 0; i < jArray.length(); i++) {
				 HashMap<String, Object> map = new HashMap<String, Object>();
				  // Get the JSON object representing the post
          			String get_posts = jArray.getJSONObject(i).getString("post");              
                  JSONObject post_obj = new JSONObject(get_posts);                
                  map.put("comment_id", post_obj.getString("id"));
                  map.put("comment_content", (post_obj.getString("content")));
                  // The picture is fetched synchronously while parsing. Rows without a picname get
                  // no comment_photo key, and the binder leaves them to the default handling.
                  if(!post_obj.getString("picname").equals("")){
                	  img_url = "http://www.lifeshop.example/pics/pltp/"+post_obj.getString("picname");
                      Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
                      map.put("comment_photo", bitmap);
                      map.put("comment_photo_url", img_url);
                  }	   
                  // Without a usable nickname the poster's mobile number is masked: characters
                  // 0–2, then four stars, then characters 7–10, e.g. "12345678901" becomes
                  // "123****8901".
                  if((!post_obj.getString("usernick").equals("null"))&&(!post_obj.getString("usernick").equals(""))&&(post_obj.getString("usernick")!=null))
                	  map.put("comment_inputmember", "发布者："+post_obj.getString("usernick"));
                  else{
                	  String mobile_L = post_obj.getString("mobile").substring(0, 3);
                	  String mobile_R = post_obj.getString("mobile").substring(7, 11);
                	  String mobile = mobile_L+"****"+mobile_R;
                	  map.put("comment_inputmember", "发布者："+mobile);
                  }
                  map.put("comment_input_date", "输入时间："+post_obj.getString("input_date"));
                  listItem.add(map);	
			 }
			 
			 // Moves the offset by one page of 20, so the next request starts after the rows just
			 // added.
			 startnum=startnum+20;
			 // A short batch means the last page was reached. For example, 13 posts is fewer than
			 // 20, so load-more is switched off; exactly 20 keeps it on.
			 if(jArray.length()<number){
				 mListView.setPullLoadEnable(false);
			 }else{
				 mListView.setPullLoadEnable(true);
			 }
			 listItemAdapter.notifyDataSetChanged();
		  } catch (Exception e) {
            Log.e("log_tag", "Error parsing data "+e.toString());
		  }
	}
	
    class CpListHandler extends Handler {
	   /**
	    * Builds a client with the timeout, posts to the list endpoint with the current startnum
	    * and number, and checks the body for an error marker. Only otherwise does it parse the
	    * posts and hide the loading view.
	    */
	   public void handleMessage(Message msg) {
	   	  try {	     
			  JSONObject json = new JSONObject();
			  HttpParams httpParameters = new BasicHttpParams();
			  HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
			  HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
			  HttpClient httpclient = new DefaultHttpClient(httpParameters);
		      String sqlurl = "http://api.lifeshop.example/app/android/phpWebservice_V2/commentList.php?shop_id="+get_shop_id+"&corp_id="+get_corp_id+"&startnum="+startnum+"&limitnum="+number;
			  httppost = new HttpPost(sqlurl);
			  try {
				    // The request body and the "json" header both carry an empty JSON object; the
				    // parameters travel in the URL.
				    httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
			        httppost.setHeader("json", json.toString());
			        HttpResponse response = httpclient.execute(httppost);
			        HttpEntity entity = response.getEntity();
			        
			        if (entity != null) {
			             InputStream instream = entity.getContent();
			        	 String result= RestClient.convertStreamToString(instream);
			        	  result=result.replace("\n","");
			        	 // Any occurrence of "error" in the response counts as no comments, which
			        	 // shows the no-result view in place of the loading view.
			        	 if(result.indexOf("error")>=0){
								findViewById(R.id.no_result).setVisibility(View.VISIBLE);
								findViewById(android.R.id.empty).setVisibility(View.GONE);
					     }else{
	                		    findViewById(R.id.no_result).setVisibility(View.GONE);
							    ResponseHandler<String> responseHandler = new BasicResponseHandler();
							    // The post is executed a second time to obtain the body again as a
							    // string for JSON parsing, since the first response stream has
							    // already been read.
							    String response1 = httpclient.execute(httppost, responseHandler);
							    JSONObject json_data = new JSONObject(response1);
							    JSONArray jArray = json_data.getJSONArray("posts");
							    getCpList(jArray);
							    findViewById(android.R.id.empty).setVisibility(View.GONE);
					     }
			        } 
			      } catch (ClientProtocolException e) {
				     e.printStackTrace();
			      } catch (IOException e) {
			        // Any I/O failure (offline, server unreachable, timeout) ends the loading with
			        // the network message.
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
  public void sleep(long delayMillis) {
	    // Dropping pending message 0 first makes rapid calls collapse into a single request, sent
	    // after the latest delay.
	    this.removeMessages(0);
	    sendMessageDelayed(obtainMessage(0), delayMillis);
	}    	
 }
}
