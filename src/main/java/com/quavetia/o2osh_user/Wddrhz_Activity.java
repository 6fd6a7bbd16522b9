/*
 * Shows a member's expert badges. After a one-second delay, DrhzlHandler asks the server for the
 * member's badges and shows the badge count. It then reveals up to four badge images and picks a
 * level image from how many entries datalist holds. Buttons switch to the store badge list,
 * passing member_id, or open Hqjyz_Activity with member_id and the count.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Wddrhz_Activity extends Activity {
	 
	String member_id ;
	/**
	 * Badge count text from the server; it stays null until a successful reply sets it.
	 */
	String wzhznum ;
	TextView tvTitle;
	ImageView iv_hz1,iv_hz2,iv_hz3,iv_hz4,iv_jb;

    /**
     * Created at construction with the no-argument constructor, so its work runs on the activity
     * thread's looper and can touch views.
     */
    private DrhzlHandler mDrhzlHandler=new DrhzlHandler();
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
       member_id = getIntent().getExtras().getString("member_id");
      	

	   setContentView(R.layout.drhz);
	   
	   tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
       tvTitle.setText("我的达人徽章");     
       
       
       Button btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
       btnReturn.setOnClickListener(new View.OnClickListener(){
    		
 			@Override
			public void onClick(View v) {
    			
    			Wddrhz_Activity.this.finish();
 			}
        });   
       
        Button btn_dphz=(Button)findViewById(R.id.btn_dphz);
        btn_dphz.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 
				Bundle bundle=new Bundle();
		        bundle.putString("member_id", member_id);	
		         
				Intent i=new Intent(Wddrhz_Activity.this,Wddphz_Activity.class);
				 i.putExtras(bundle);
		         startActivity(i); 
			}
        });
        
        Button btn_ok=(Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 
				Bundle bundle=new Bundle();
		         bundle.putString("member_id", member_id);	
		         // Passes whatever wzhznum holds at click time, which is null if the reply has not
		         // arrived or failed.
		         bundle.putString("wzhznum", wzhznum);	
		         Intent i=new Intent(Wddrhz_Activity.this,Hqjyz_Activity.class);
				 i.putExtras(bundle);
		         startActivity(i); 
			}
        });
        
        // These views are kept as fields so the handler can show badges and set the level image
        // after the reply.
        iv_hz1 = (ImageView) findViewById(R.id.iv_hz1);
        iv_hz2 = (ImageView) findViewById(R.id.iv_hz2);
        iv_hz3 = (ImageView) findViewById(R.id.iv_hz3);
        iv_hz4 = (ImageView) findViewById(R.id.iv_hz4);
        iv_jb = (ImageView) findViewById(R.id.iv_jb);

        //显示空页面
        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		// Schedules the single badge fetch one second after creation.
		mDrhzlHandler.sleep(1000);
		
		

	   }//end oncreat
	   
		/*** 读取当前用户的达人徽章，显示处理 */ 
		class DrhzlHandler  extends Handler {
			
			
			@Override
			public void handleMessage(Message msg) {
					
				try {
					    
					
			
			 //开始访问网络
	           HttpClient httpclient=new DefaultHttpClient();
		       // Only member_id is sent, as a query parameter; the POST has no body.
		       String urlString="http://api.shop-demo.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/mywzhz.php?member_id="+member_id;      
		            	                
		        HttpPost request = new HttpPost(urlString);
				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				
				if (entity != null){
				
	        	// A Simple JSON Response Read
	        	InputStream instream = entity.getContent();
	        	String result= RestClient.convertStreamToString(instream);
	            
	        	
	        	 JSONObject json1 = new JSONObject(result);	
	        	 int result1 = json1.getInt("result");  
	             // A negative result means no record: show no_result and a short toast.
	             if(result1 < 0){
	        	     findViewById(R.id.no_result).setVisibility(View.VISIBLE);
	        	    	 findViewById(android.R.id.empty).setVisibility(View.GONE);
	        	     Toast.makeText(getApplicationContext(), "查无此记录！", Toast.LENGTH_SHORT).show(); 
	        	    	  
	             } else {
	            	 
	            	 findViewById(R.id.no_result).setVisibility(View.GONE);
					 
			         findViewById(android.R.id.empty).setVisibility(View.GONE);	
	            	    
	        	      // The count is taken from wzhznum, while the images below follow the length
	        	      // of datalist.
	        	      wzhznum=json1.getString("wzhznum");         	      
	        	      TextView tv_wzhznum = (TextView) findViewById(R.id.tv_wzhznum);	
	        	      tv_wzhznum.setText(wzhznum); 

	        	      //按返回的徽章数量显示徽章和级别图
	        	       JSONArray jArray1 = json1.getJSONArray("datalist");
	        	   
	        	        // Level image by entry count: 0 gives a2, 1 gives a4, 2 gives a6, 3 gives
	        	        // a, 4 gives a9; beyond 4, no badge is shown and the level image is left
	        	        // unchanged.
	        	        if(jArray1.length()==0){  		        	        	 
	        	        	 iv_jb.setImageResource(R.drawable.a2);    		        	         
	        	    	 } 
	        	         
		        	     // Badge slots are revealed in order, so 1 entry shows iv_hz1 and 3
		        	     // entries show iv_hz1 to iv_hz3.
		        	     if(jArray1.length()==1){  
		        	    	 
		        	    	 iv_hz1.setVisibility(View.VISIBLE);
		        	    	 iv_jb.setImageResource(R.drawable.a4);    		        	         
		        	    	 } 
	        	         
	        	         if(jArray1.length()==2){  
	        	        	 iv_hz1.setVisibility(View.VISIBLE); 
	        	        	 iv_hz2.setVisibility(View.VISIBLE); 
	        	        	 iv_jb.setImageResource(R.drawable.a6);    		        	         
	        	    	 } 
	        	         
	        	       if(jArray1.length()==3){  
	        	        	 iv_hz1.setVisibility(View.VISIBLE); 
	        	        	 iv_hz2.setVisibility(View.VISIBLE); 
	        	        	 iv_hz3.setVisibility(View.VISIBLE); 
	           	        	 iv_jb.setImageResource(R.drawable.a);    		        	         
	           	    	 } 
		        	     
		        	     if(jArray1.length()==4){  
		           	        	 iv_hz1.setVisibility(View.VISIBLE); 
		           	        	 iv_hz2.setVisibility(View.VISIBLE); 
		           	        	 iv_hz3.setVisibility(View.VISIBLE); 
		           	        	 iv_hz4.setVisibility(View.VISIBLE); 
		              	        	 iv_jb.setImageResource(R.drawable.a9);    		        	         
		              	    	 } 
	        	        
	             } // end if
	          
				   }//end if
				
				
				
		      } catch (Exception ex){
				           ex.printStackTrace();
			} finally {
			    // The empty view is hidden after every attempt, whether it succeeded or failed.
			    findViewById(android.R.id.empty).setVisibility(View.GONE);	
			    
			  }
			
			
			
		  }// end handle
		
		 /**
		  * Removing any pending message first means only the latest scheduled fetch runs.
		  */
		 public void sleep(long delayMillis) {
		        this.removeMessages(0);
		        sendMessageDelayed(obtainMessage(0), delayMillis);
		  }     
		
		
	    
		
		}
	 
}
