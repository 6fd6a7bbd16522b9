/*
 * Loads and shows the details of one record named by the "consume_id" intent extra, and lets the
 * user share them as text. onCreate inflates the layout, shows the android.R.id.empty view as a
 * loading indicator and asks YhqDetailHandler to fire one second later. handleMessage then posts
 * to the server, parses the JSON reply, fills the text views and picture, and builds one clickable
 * row per entry of the "shopinfo" array. When "yhqstatus" is "1", it also reveals a button that
 * shows a QR code image. The share button reads the text views that handleMessage filled, so it
 * does nothing until the load has run.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and string field below is filled by handleMessage on the main thread, and the click
 * listeners created there read them later.
 */
public class Usercenter_MyYhqDetail_Activity extends Activity {
	/**
	 * Only tvTitle is bound in onCreate; the other views stay null until a successful load, which
	 * the share listener relies on.
	 */
	TextView tvTitle,corp_name,yhq_name,yhq_introduce,yhq_expire_date,yhq_imageurl,yhq_qrcode;
	LinearLayout LLyhqbtn,LLyhq_qrcode;
	private ImageView imageView;
	/**
	 * Taken from the launching intent and appended both to the detail request URL and to the QR
	 * code image URL.
	 */
	String get_yhq_consume_id;
	String get_yhq_corp_name;
	String get_yhq_name;
	String get_yhq_introduce;
	String get_yhq_expire_date;
	String get_yhq_imageurl;
	/**
	 * Compared with "1" to decide whether the QR code button is shown.
	 */
	String get_yhq_status;
	String get_shopinfo;
	/**
	 * Raw JSON text of the shop list, parsed into a JSONArray after the main fields are set.
	 */
	String shopinfo;
	String shopid;
	String shopname;
	String shopaddr;
	/**
	 * Set for every record, falling back to a fixed placeholder picture when "yhq_pic" is empty.
	 */
	String img_url;
	String shopaddr_bz;
	/**
	 * Assigned only when the record has a picture, so otherwise it keeps its previous value, which
	 * is null on the first load.
	 */
	String full_img_url;
	int shopIndex;
    /**
     * Created when the Activity is constructed on the main thread, so the default Handler
     * constructor binds it to the main looper and handleMessage may touch views.
     */
    private YhqDetailHandler  mYhqDetailHandler = new YhqDetailHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws when the content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		Intent myIntent = getIntent();
		// Expects the launching intent to carry an extras bundle with this key.
		get_yhq_consume_id=myIntent.getExtras().getString("consume_id");
		setContentView(R.layout.usercenter_myyhqdetail);

		tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.yhq_detail);
		// The empty view acts as a loading indicator; the finally block in handleMessage hides it
		// again.
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);		
		// Defers the network load by 1000 ms so the layout is drawn and the indicator is visible
		// first.
		this.mYhqDetailHandler.sleep(1000);
		
		Button btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Usercenter_MyYhqDetail_Activity.this.finish();				
			}
		});
		

		
		Button btn_send = (Button)this.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yhq_name == null) return;  //详情未载入时无可转发
				// For name N, expiry E and company C this yields "N， 有效期：E，C，[示例服务:000-00000000]".
				String sendContent = yhq_name.getText().toString()+"， 有效期："+yhq_expire_date.getText().toString()+"，"+
						corp_name.getText().toString()+"，[示例服务:000-00000000]" ;

				Intent sendIntent=new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
				sendIntent.putExtra(Intent.EXTRA_TEXT, sendContent);
				// The chooser lets the user pick the receiving app under the given title, with the
				// text as EXTRA_TEXT.
				startActivity(Intent.createChooser(sendIntent, "转发给朋友"));

			}
		});	
				

	}
	
    /*! 
     * 使用Handler實作timer功能以達成延遲執行功能 
     */  
    class YhqDetailHandler extends Handler  
    {  
        @Override  
        public void handleMessage(Message msg) {  
            // Everything runs in one try: any I/O or JSON failure is printed and skips the rest of
            // the filling, while the finally block still hides the loading view.
            try {
    			HttpClient httpclient = new DefaultHttpClient();
    		    StringBuilder builder = new StringBuilder();
    		    String url1 ="http://api.shop.example/app/user_multi/android/phpWebservice_V2/usercenter/myyhqdetail.php?consume_id="+get_yhq_consume_id;
    		    HttpPost httppost = new HttpPost(url1);
    		    HttpResponse response = httpclient.execute(httppost);
    		    HttpEntity entity = response.getEntity();
    		    if (entity != null) {		    	
 		               String result = RestClient.convertStreamToString(entity.getContent());
 		               // Removing spaces and newlines lets a padded or multi-line "error" reply
 		               // still match the check below.
 		               result=result.replace(" ", "");
 		               result=result.replace("\n", "");		    
				
    				// The first response is used only to test for the "error" marker; the same
    				// POST is then sent again and its lines are joined without separators into the
    				// JSON text parsed next.
    				if(!result.equals("error")){	    			    				
			    				HttpResponse response1 = httpclient.execute(httppost);
			    				BufferedReader reader = new BufferedReader(new InputStreamReader(response1.getEntity().getContent()));
			    				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
			    		            builder.append(s);
			    		        }
			    				// getString throws JSONException when any of yhqstatus, shopinfo,
			    				// corp_name, name, introduce, expire_date or yhq_pic is missing,
			    				// which drops to the outer catch.
			    				JSONObject jsonObj = new JSONObject(builder.toString());
			    				get_yhq_status= jsonObj.getString("yhqstatus");	
			    				// getString on a nested array returns its JSON text, which is why
			    				// it can be re-parsed as a JSONArray below.
			    				shopinfo=jsonObj.getString("shopinfo");
						    	corp_name=(TextView) findViewById(R.id.corp_name);
						    	corp_name.setText(jsonObj.getString("corp_name"));
						    	yhq_name=(TextView) findViewById(R.id.yhq_name);
						    	yhq_name.setText(jsonObj.getString("name"));						    
					            yhq_introduce=(TextView) findViewById(R.id.yhq_introduce);
					            yhq_introduce.setText(jsonObj.getString("introduce"));	  

					            yhq_expire_date=(TextView) findViewById(R.id.yhq_expire_date);
					            yhq_expire_date.setText(jsonObj.getString("expire_date"));	            
		
					            if (jsonObj.getString("yhq_pic").equals("")) {
				                    img_url =  "http://www.shop.example/images/nopic.jpg";
				                }else{
				            	   img_url = "http://www.shop.example/pics/yhq/" + jsonObj.getString("yhq_pic");
				            	   full_img_url = "http://www.shop.example/pics/yhq/" + jsonObj.getString("yhq_pic");
				                }
				                Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
				                //取得图片UI
				                imageView = (ImageView) findViewById(R.id.yhq_pic);
				                imageView.setImageBitmap(bitmap);
				                // Opens ShowPic_Activity with full_img_url under the key
				                // "img_url".
				                imageView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
		    							bundle.putString("img_url",full_img_url);
		    							Intent intent = new Intent(Usercenter_MyYhqDetail_Activity.this,ShowPic_Activity.class);
		    							intent.putExtras(bundle);	    							
		    							Usercenter_MyYhqDetail_Activity.this.startActivity(intent);
										
									}
								});
				                
				                // Rows are appended without clearing, so each run of handleMessage
				                // adds its rows after any existing ones.
				                LinearLayout llShopinfo = (LinearLayout) findViewById(R.id.llShopinfo);
								        // This inner try confines a malformed shop list to the
								        // shop rows, so the status check and QR code below still
								        // run.
								        try {
								        	JSONArray jsonAry= new JSONArray(shopinfo);						                
								        	// Each shop entry becomes one row: a vertical column
								        	// with name and address text, plus a map icon at the
								        	// right. Two entries give two rows.
								        	for (shopIndex = 0; shopIndex < jsonAry.length(); shopIndex++) {
	                                             	 JSONObject shopDetail=jsonAry.getJSONObject(shopIndex);
	                                                 shopid=shopDetail.getString("id");		                                                 
	                                                 shopname=shopDetail.getString("shop_name");
	                                                 shopaddr=shopDetail.getString("shop_addr");
	                                                 shopaddr_bz=shopDetail.getString("addr_bz");
	                                               RelativeLayout rlshop = new RelativeLayout(Usercenter_MyYhqDetail_Activity.this);
	                                               rlshop.setPadding(0, 10, 0, 0);
		                                           LinearLayout llshop = new LinearLayout(Usercenter_MyYhqDetail_Activity.this);
		                                           llshop.setOrientation(LinearLayout.VERTICAL);//設置LinearLayout屬性為上下則Mode為Vertical
		                                           TextView  T_shop= new  TextView(Usercenter_MyYhqDetail_Activity.this);
		                                           T_shop.setText(shopname);
		                                           // The id travels in the view tag because shopid and
		                                           // the other fields are overwritten by each later
		                                           // iteration, so listeners must read their own view's
		                                           // tag.
		                                           T_shop.setTag(shopid);
		                                           T_shop.setPadding(3, 0, 20, 3);
		                                           T_shop.setTextSize(18);
		                                           T_shop.setTextColor(Color.rgb(0, 0, 0));  //设置字体颜色
		                                           llshop.addView(T_shop);
		                                           TextView  T_add= new  TextView(Usercenter_MyYhqDetail_Activity.this);
		                                           T_add.setText(shopaddr);
		                                           // The "addr_bz" value is the map key; an empty
		                                           // string means no map is available.
		                                           T_add.setTag(shopaddr_bz);
		                                           T_add.setPadding(3, 0, 0, 0);
		                                           T_add.setTextSize(14);
		                                           T_add.setTextColor(Color.rgb(0, 0, 0));  //设置字体颜色
		                                           llshop.addView(T_add);
		                                           
		                                           RelativeLayout rl =new RelativeLayout(Usercenter_MyYhqDetail_Activity.this); //加入相對佈局		 
		                    						// The map icon is fixed at 35 by 35 pixels, pinned
		                    						// to the right edge and centred vertically within
		                    						// its row.
		                    						ViewGroup.MarginLayoutParams mp =new ViewGroup.MarginLayoutParams(35, 35);  //設置寬、高
		                    						RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(mp); //視窗介面描述，LayoutParams 繼承自ViewGroup.LayoutParams	
		                    						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		                    						lp.addRule(RelativeLayout.CENTER_VERTICAL); 	
		                    						ImageView I_map = new ImageView(Usercenter_MyYhqDetail_Activity.this);	                                               		                                            
		                    						I_map.setBackgroundResource(R.drawable.ic_address_unselected);
		                    						I_map.setTag(shopaddr_bz);
		                    						I_map.setLayoutParams(lp);		                    	   		
		                    						rl.addView(I_map);
	 	                                            // The text column and the icon layer share one
	 	                                            // RelativeLayout, so the right-aligned icon overlays
	 	                                            // the row's right side.
	 	                                            rlshop.addView(llshop);		                                           
	 	                                            rlshop.addView(rl);
		                                            llShopinfo.addView(rlshop);
	 		                                        	    
		                                            
		                                            T_shop.setOnClickListener(new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
															Bundle bundle = new Bundle();
							    							// Passes the shop id read from the tapped name to
							    							// ShDetail_Activity under "shop_id".
							    							bundle.putString("shop_id",v.getTag().toString());
							    							Intent intent = new Intent(Usercenter_MyYhqDetail_Activity.this,ShDetail_Activity.class);
							    							intent.putExtras(bundle);	    							
							    							Usercenter_MyYhqDetail_Activity.this.startActivity(intent);
															
														}
													});
		                                            T_add.setOnClickListener(new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
							                                // An empty map key shows a toast; otherwise
							                                // ShowMap_Activity receives it as "shopaddr_bz".
							                                if(v.getTag().toString().equals("")){
							                                	Toast.makeText(Usercenter_MyYhqDetail_Activity.this, "暂无地图信息!", Toast.LENGTH_LONG).show();
							                                }else{						                                	
							                                	Bundle bundle = new Bundle();
						    							        bundle.putString("shopaddr_bz",v.getTag().toString());
						    							        Intent intent = new Intent(Usercenter_MyYhqDetail_Activity.this,ShowMap_Activity.class);
						    							        intent.putExtras(bundle);	    							
						    							        Usercenter_MyYhqDetail_Activity.this.startActivity(intent);
							                                }
													
														
													}
													});
		                                            // The icon carries the same tag and follows the same
		                                            // rule as the address text above.
		                                            I_map.setOnClickListener(new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
							                                if(v.getTag().toString().equals("")){
							                                	Toast.makeText(Usercenter_MyYhqDetail_Activity.this, "暂无地图信息!", Toast.LENGTH_LONG).show();
							                                }else{						                                	
							                                	Bundle bundle = new Bundle();
						    							        bundle.putString("shopaddr_bz",v.getTag().toString());
						    							        Intent intent = new Intent(Usercenter_MyYhqDetail_Activity.this,ShowMap_Activity.class);
						    							        intent.putExtras(bundle);	    							
						    							        Usercenter_MyYhqDetail_Activity.this.startActivity(intent);
							                                }
													
														
														}
													});
	                                          }

								        } catch (JSONException e) {
	                                        System.out.println("Jsons parse error !");
	                                        e.printStackTrace();
								          }	  
					
					            //控制顯示“消費”二維碼按鈕
								if(get_yhq_status.equals("1")){	
					                // Only status "1" makes the button row visible; this code
					                // never shows it for any other value.
					                LLyhqbtn = (LinearLayout) findViewById(R.id.LLyhqbtn);
					                LLyhqbtn.setVisibility(View.VISIBLE);
					                Button btn_yhq_qrcode = (Button)findViewById(R.id.btn_yhq_qrcode);
					                btn_yhq_qrcode.setOnClickListener(new View.OnClickListener() {
 
											@Override
											public void onClick(View view) {
												// The QR image is already loaded below; the button
												// only makes its container visible.
												LLyhq_qrcode = (LinearLayout) findViewById(R.id.LLyhq_qrcode);
												LLyhq_qrcode.setVisibility(View.VISIBLE);												
												
											}							
								             });
					                
					                // The QR code image is requested from the server by the same
					                // consume id.
					                Bitmap yhqbitmap = GetHttpImage.getHttpBitmap("http://www.shop.example/qrcode/showqrcode.php?id="+get_yhq_consume_id);
					                //取得图片UI
					                imageView = (ImageView) findViewById(R.id.yhq_qrcode);
					                imageView.setImageBitmap(yhqbitmap);
								}		
						
    				}else{
    					// Reached only when the trimmed first reply equals "error".
    					Toast.makeText(getApplicationContext(), "查无此记录！", Toast.LENGTH_SHORT).show();
    				}
    		    
    		         }
    			} catch (Exception e) {
    				e.printStackTrace();
			
    		   } finally {
    			   // Runs on success, on the "error" reply and on any exception, so the indicator
    			   // never stays visible.
    			   findViewById(android.R.id.empty).setVisibility(View.GONE); 
    	       }
        }  
          
        /*! 
         * 使用Handler實作timer功能以達成延遲執行功能 
         * @param delayMillis 延遲時間以mille單位 
         */  
        public void sleep(long delayMillis)  
        {  
            // Dropping a pending message first means repeated calls leave at most one load
            // scheduled.
            this.removeMessages(0);  
            sendMessageDelayed(obtainMessage(0), delayMillis);  
        }  
    }; 

}
