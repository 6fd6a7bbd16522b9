/*
 * Lets a user write a comment about one item in a shop and posts it to the server as JSON.
 * onCreate reads the shop and item ids and names from the intent extras, fills the two title views
 * and wires the buttons. The OK button checks the comment length, shows a progress dialog and
 * schedules CommentHandler one second later. The handler sends the member id, ids and text, then
 * reads an integer "result": a negative value keeps the screen open with a toast, any other value
 * closes it. The dialog is dismissed whether the post succeeds, fails or throws.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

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

public class Dpphbdp_Activity extends Activity {
	
	String get_corp_id;
	String get_shop_id;
	String get_shop_name;
	String get_phb_id;
	String get_phb_name;
	String get_comment;
	TextView tvTitle;
	private Button btnReturn;
	private Button btn_ok;
	TextView et_comment;
	private ProgressDialog progressdialog;
	HttpPost httppost;
    /**
     * Used for both the connection timeout and the socket read timeout of the post, in
     * milliseconds.
     */
    int TIMEOUT_MILLISEC = 10000; // = 10 seconds
    /**
     * Created with the activity, so its messages run on the thread that built the activity, and
     * the network post runs there too.
     */
    private CommentHandler mCommentHandler = new CommentHandler();
    JSONArray jArray1;
    ListView listView;
    private CheckBox chkphoto;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = new Bundle();
        // getExtras returns null when the intent carries no extras, and the reads below would then
        // throw, so callers must always pass this bundle.
        bundle = this.getIntent().getExtras();//得到传过来的bundle
   	 	get_shop_id = bundle.getString("shop_id") ;//读出数据
   	 	get_shop_name = bundle.getString("shop_name") ;//读出数据
   	 	get_phb_name = bundle.getString("phb_name") ;//读出数据
   	 	get_phb_id = bundle.getString("phb_id") ;//读出数据
   	 	
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.dpphbdp);


        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
        tvTitle.setText(R.string.comment_edit);

        final TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(get_phb_name);
        
        final TextView top_title2 = (TextView) findViewById(R.id.top_title2);
        top_title2.setText(get_shop_name);

        btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
        btnReturn.setOnClickListener(new OnClickListener() {
        	public void onClick(View v){
        		
        		 finish();
        	}
        });
        
        // 取消、确定按钮触发事件
        
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				et_comment = (TextView) findViewById(R.id.et_comment);
				
				// Stored in a field because CommentHandler reads get_comment later, when the
				// delayed message arrives.
				get_comment = et_comment.getText().toString();
				
				// Text shorter than four characters is rejected with a toast and nothing is sent;
				// for example "abc" (length 3) stays on screen.
				if(get_comment.length() < 4){
					
					Toast.makeText(getApplicationContext(), "亲，请多点评几句吧...", Toast.LENGTH_SHORT).show();
					
				}else{
				// Kept in a field so the handler's finally block can dismiss it.
				progressdialog = ProgressDialog.show(Dpphbdp_Activity.this, "请等待...", "正在发布点评...");
				
				// sleep drops any pending message first, so several taps within one second lead to
				// a single post.
				mCommentHandler.sleep(1000);
				}
			}
        });
        
	}
	
    /**
     * Builds the JSON request, posts it, and turns the numeric "result" in the reply into a toast
     * and, on success, closing the screen.
     */
    class CommentHandler extends Handler {
   	 
        @Override
        public void handleMessage(Message msg) {
        	
        	int result;
        	
            try {
            	
            	JSONObject json = new JSONObject();
            	
            	// The member id comes from a static field on Login_Activity, so a login must have
            	// set it first.
            	json.put("member_id", Login_Activity.member_id);
            	json.put("shop_id", get_shop_id);
            	json.put("phb_id", get_phb_id);
            	json.put("plcontent", get_comment);
                
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
                // 	Set the default socket timeout (SO_TIMEOUT)
                // 	in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
                
                HttpClient client = new DefaultHttpClient(httpParameters);
                
                String url = "http://api.backend.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/kkxc/phb_adddppl.php";
                
                HttpPost request = new HttpPost(url);
                // The same UTF-8 JSON text goes in both the body and a "json" header.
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
                    
                    // The reply must be a JSON object with an integer "result"; non-JSON text or a
                    // missing key throws and lands in the catch below.
                    JSONObject jobj = new JSONObject(resStr);
                    result = jobj.getInt("result");
                    
                    // Only values below zero count as failure; zero and positive values show
                    // success and finish the activity.
                    if(result < 0){
                    	
                    	Toast.makeText(getApplicationContext(), "发布失败，请重新输入！", Toast.LENGTH_SHORT).show();
                    	
                    }else{
                    	
                    	Toast.makeText(getApplicationContext(), "评论发布成功！", Toast.LENGTH_SHORT).show();
                    	
                    	finish();
                    }
                    
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
          	  // Runs on success, on failure and after an exception, so the dialog never stays on
          	  // screen.
          	  progressdialog.dismiss();
            }
        }
 
        /**
         * Replaces any queued message 0 with a new one delivered after delayMillis.
         */
        public void sleep(long delayMillis) {
           this.removeMessages(0);
           sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
	
}
