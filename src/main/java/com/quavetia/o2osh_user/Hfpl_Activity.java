/*
 * Lets the user edit and post a reply to a shop review. onCreate reads the shop, ranking and
 * review ids plus any existing reply text from the launching intent's extras and prefills the text
 * field. The confirm button checks the length, shows a progress dialog and schedules
 * CommentHandler one second later. The handler posts the ids and reply as JSON, reads the integer
 * "result" from the response, shows a toast, and closes the screen on success. The dialog is
 * dismissed in the handler's finally block, so it has to be shown before the message is scheduled.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class Hfpl_Activity extends Activity {
	 private Button btnReturn;
	 TextView tvTitle,et_comment;
	 private Button btn_ok;
     	
	 private CheckBox chkphoto;
   
	 //定义ListView
	 ListView listView;
	 
	 HttpPost httppost;
	 JSONArray jArray1; 
	 
	 String get_shop_id,get_shop_name,get_comment;
     String get_phb_id,get_dp_id,get_corp_id,get_hfinfo;
     
     /**
      * Used for both the connect timeout and the socket read timeout in the handler, so each step
      * can wait up to 10 seconds.
      */
     int TIMEOUT_MILLISEC= 10000;
     private ProgressDialog progressdialog;

     /**
      * Created with the activity, so the handler is bound to the main looper and handleMessage
      * runs on the main thread.
      */
     private CommentHandler mCommentHandler = new CommentHandler();
     
	 class CommentHandler extends Handler { 
	    public void handleMessage(Message gg) { 
		   try{
			    // get_comment has already been set by the confirm click listener before this
			    // message is delivered.
			    JSONObject json= new JSONObject();
			    json.put("shop_id",get_shop_id);
			    json.put("phb_id",get_phb_id);
			    json.put("dp_id",get_dp_id);
			    json.put("plhfcontent",get_comment);
			   

				//设置连接和读取超时
		        HttpParams httpParams = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		        HttpClient httpclient= new DefaultHttpClient(httpParams);
		        
		        //打开网络连接
		        String URLs = "http://api.example/app/android/v2/kkxc/phb_xgdpplhf.php";
				HttpPost httppost = new HttpPost(URLs);
			
				//传递json数据的时候，使用这行代码
				httppost.setEntity(new ByteArrayEntity( json.toString().getBytes("UTF8")));
				// The same JSON text is sent both as the UTF-8 body and as a header named json.
				httppost.setHeader("json",json.toString());
				
				HttpResponse response= httpclient.execute(httppost);
				
			 	HttpEntity entity= response.getEntity();
				 // With no entity there is no toast and the screen stays open, though finally
				 // still dismisses the dialog.
				 if (entity != null){ 
					 //获取信息
					 InputStream instream= entity.getContent();
					 String result= RestClient.convertStreamToString(instream);
					 //创建JSON对象
					 JSONObject looresult= new JSONObject(result);			
					 //获取结果
					 int ressult= looresult.getInt("result");
					 // A negative result keeps the screen open so the user can retry; zero or any
					 // positive value counts as success, so -1 gives the failure toast and 0
					 // closes the screen.
					 if(ressult < 0){
						 Toast.makeText(getApplicationContext(), "回复失败，请重新输入！", Toast.LENGTH_SHORT).show();
					 }else{
						 Toast.makeText(getApplicationContext(), "回复评论发布成功！", Toast.LENGTH_SHORT).show();
						 finish();
					 }
				 }	
			   }catch(Exception e){
				   e.printStackTrace();
			   }finally{
				   //关闭进度条
				   progressdialog.dismiss();
			   }	        
	    } 
	     /**
	      * Removing pending what=0 messages first collapses repeated calls, so two taps 300 ms
	      * apart send one request, one second after the second tap.
	      */
	     public void sleep(long delayMillis) { 
	        this.removeMessages(0); 
	        sendMessageDelayed(obtainMessage(0), delayMillis); 
	    } 
	 };

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//点评详解中的商铺ID和商铺名称


		Bundle bundle = new Bundle();
		// Expects the extras to be present; a key that is missing leaves its field null.
		bundle	=this.getIntent().getExtras();//取信息
		get_shop_id	=bundle.getString("shop_id");
		get_shop_name = bundle.getString("shop_name");
		get_phb_id = bundle.getString("phb_id");
		get_dp_id = bundle.getString("dp_id");
		get_hfinfo = bundle.getString("hfinfo");
		setContentView(R.layout.dpphbdp);
		
		//自定义标题栏
		tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("回复评论内容");
		
		//动态获取标题
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(get_shop_name);
		//设置标题栏
		TextView top_title2 = (TextView)findViewById(R.id.top_title2);
		top_title2.setVisibility(View.GONE);
		//初始化评论内容
		
		et_comment = (TextView)findViewById(R.id.et_comment);
		// Prefills the existing reply so the user edits it rather than starting from empty.
		et_comment.setText(get_hfinfo);	
		
		//返回按钮
		btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
	 	btnReturn.setOnClickListener(new Button.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			//关闭
	 			finish();
	 		}	
	 	});
	 	
	 	
	 	//点评发布
	 	btn_ok=(Button)findViewById(R.id.btn_ok);
	 	btn_ok.setOnClickListener(new Button.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			get_comment =et_comment.getText().toString();
	 			// Counts characters, so a two-character reply is rejected with a toast and a
	 			// four-character one is posted.
	 			if(get_comment.length()<4){
	 				Toast.makeText(getApplicationContext(), "亲，请多写几句吧...", Toast.LENGTH_SHORT).show();
	 			}else{	 				
	 				//打开进度条
	 				progressdialog = ProgressDialog.show(Hfpl_Activity.this, "请等待...", "正在发布点评...");
	 				//开始网络连接，传递信息(模拟延迟访问)
	 			    mCommentHandler.sleep(1000);
	 			}
	 		}	
	 	});

	 	
	}
}
