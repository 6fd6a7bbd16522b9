/*
 * Shows one shop's entry in a ranking list. The shop and ranking ids come from the launching
 * intent; after a one-second delay, ShDetailHandler posts them to the server and fills in the
 * name, address, counts, rating, logo, the first comment and its reply. ShopclickHandler runs when
 * the user taps to enter the shop; it reports the visit and then opens the shop detail screen.
 * Both handlers are created with the activity, so their HTTP calls and view updates run on its
 * thread, and they share the activity's fields.
 */
package com.quavetia.o2osh_user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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

@SuppressLint("HandlerLeak") public class Wdmsphbdpxq_Activity extends Activity {
	/**
	 * Values read from the launching intent's extras; they feed every request URL and every intent
	 * that the click listeners start.
	 */
	String get_phb_name, get_phb_id, get_shop_id, get_shop_name,get_corp_id, get_usernick, get_member_id;
	TextView shop_name, shop_addr, rq_num, dp_num, dp_rbly, shopmenu_xq,plinfo,pltime,pluser,top_title2,tv_pl,member_name,tv_xg;
	String get_shop_addr, get_shop_logourl,img_url,full_img_url;
	/**
	 * Comment rows from the detail response's "pl" array; only its first element is shown here.
	 */
	JSONArray pl;
	private ProgressDialog progressdialog;
	Msdrb_Activity.ListViewAdapter adapter;
	LinearLayout ll_rbly,ll_pl1,ll_pl_more,ll_xc,ll_share,ll_pl;
	RelativeLayout rl_pl,rl_rbly;
	int totalitem, j;
    float df_pf;
    String s_df_pf;
    String shopaddr_bz;
    RatingBar rb_pf;
    private ImageView imageView;
	String id;
	/**
	 * The shop's "dp_rbly" text, set by the detail load and replaced by the edit screen's result
	 * in onActivityResult.
	 */
	String rbly;
	TextView tvTitle;
	private XListView mListView;
	ArrayList<HashMap<String, String>> listItem;
	private ShDetailHandler mShDetailHandler = new ShDetailHandler();
	private ShopclickHandler mShopclickHandler = new ShopclickHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 Bundle bundle=new Bundle();
		 bundle = this.getIntent().getExtras();
		 // Bundle.getString gives null for a missing key, and string concatenation then puts the
		 // text "null" into the request URLs.
		 get_phb_name = bundle.getString("phb_name");
		 get_shop_id = bundle.getString("shop_id");
		 get_shop_name = bundle.getString("shop_name");
		 get_phb_id = bundle.getString("phb_id");
		 get_usernick = bundle.getString("usernick"); 
		 get_member_id = bundle.getString("member_id");
		 
		setContentView(R.layout.phbdpxq);
		
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("排行榜店铺详情");
		
		LinearLayout ll_usernick = (LinearLayout) findViewById(R.id.ll_usernick);
		ll_usernick.setVisibility(View.GONE);
		
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(get_phb_name);
	
		//判断当前是否已经连接网络 
         
    	if(!O2osh_userApp.isConnectInternet){
    		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    		findViewById(R.id.emptyProgress).setVisibility(View.GONE);
    		findViewById(R.id.loadingText).setVisibility(View.GONE);
    		findViewById(R.id.connText).setVisibility(View.VISIBLE);
    	}else{
    		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    		// The empty view stays visible until the finally block in ShDetailHandler hides it,
    		// whether the load succeeds or throws.
    		mShDetailHandler.sleep(1000);//延时加载数据
    		
    		//返回
    		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
    		btnReturn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v){
    				Wdmsphbdpxq_Activity.this.finish();
    			}
    		});
    		
 
    		//进入店铺
    		Button btn_jrdp = (Button) findViewById(R.id.btn_jrdp);
    		btn_jrdp.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v){
    				// The dialog must be assigned before the delayed message runs, because
    				// ShopclickHandler's finally block dismisses this field.
    				progressdialog = ProgressDialog.show(Wdmsphbdpxq_Activity.this, "请等待...","正在打开..."); 
    				mShopclickHandler.sleep(1000);//延时加载数据
    			}
    		});
    		

    		//我要评论
    		TextView tv_wypl = (TextView)findViewById(R.id.tv_wypl);
    		tv_wypl.setVisibility(View.GONE);
    		
    		//商户详情页-发送到朋友
    		ll_share = (LinearLayout)findViewById(R.id.ll_share);
    		ll_share.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				// get_shop_addr is filled only by the detail load, so a share sent before the
    				// load finishes carries "null" as the address.
    				String sendContent = get_shop_name + "："+ get_shop_addr + "，http://www.localshops.example/shdh_index.php?shopid=" + get_shop_id;
    				Intent intent = new Intent(Intent.ACTION_SEND);
    				intent.setType("text/plain");
    				intent.putExtra(Intent.EXTRA_SUBJECT,"share");
    				intent.putExtra(Intent.EXTRA_TEXT, sendContent);
    				startActivity(Intent.createChooser(intent,"转发给朋友"));		
    			}
    		});
    		
    		//模块分享功能
    		ll_share = (LinearLayout) findViewById(R.id.ll_share);
    		ll_share.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				String sendContent = get_shop_name + "："+ get_shop_addr + "，http://www.localshops.example/shdh_index.php?shopid=" + get_shop_id;
    				Intent intent = new Intent(Intent.ACTION_SEND);
    				intent.setType("text/plain");
    				intent.putExtra(Intent.EXTRA_SUBJECT,"share");
    				intent.putExtra(Intent.EXTRA_TEXT, sendContent);
    				startActivity(Intent.createChooser(intent,"转发给朋友"));		
    			}
    		});
    		
        	//跳转到店铺相册展
    		ll_xc = (LinearLayout) findViewById(R.id.ll_xc);
    		// Opens the shop's album, passing the ranking and shop ids.
    		ll_xc.setOnClickListener(new View.OnClickListener(){
    			   public void onClick(View v) {
    					Bundle bundle=new Bundle();
    					bundle.putString("phb_id",get_phb_id);
    					bundle.putString("shop_id",get_shop_id);
    					Intent i = new Intent(Wdmsphbdpxq_Activity.this,MyPicslist_Activity.class);
    				    i.putExtras(bundle);
    				    startActivity(i);
    			     }
    		     });   
    		
    		rl_pl = (RelativeLayout)findViewById(R.id.rl_pl);  
    		rl_rbly = (RelativeLayout)findViewById(R.id.rl_rbly);  
    		ll_pl = (LinearLayout)findViewById(R.id.ll_pl);      
    		ll_rbly = (LinearLayout)findViewById(R.id.ll_rbly);
    	 
    		//评论关闭
    		rl_pl.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {               
    			   rl_pl.setVisibility(View.GONE);
    			   ll_pl.setVisibility(View.VISIBLE);
    			   rl_rbly.setVisibility(View.VISIBLE); 
    			   ll_xc.setVisibility(View.VISIBLE);
    			   ll_share.setVisibility(View.VISIBLE);
    			}
    		});    		
    		 
    	}

	}
	
	@Override     
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     if (data == null) {
	    return;
	        }
	// Request code 1 matches the startActivityForResult call on tv_xg. That view is clickable only
	// after the detail load has assigned dp_rbly, so dp_rbly is set before any result arrives.
	if (requestCode == 1 ){
	    Bundle extras = data.getExtras();
	         if (extras != null) {
	        	 rbly = data.getStringExtra("xgrbly");
	        	 dp_rbly.setText(rbly);
	        	 
             }
       }
	}

 	
 	/**
 	 * Loads the shop's ranking detail when the delayed message arrives and writes it into the
 	 * views.
 	 */
 	class ShDetailHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				HttpClient client = new DefaultHttpClient();  
				StringBuilder builder = new StringBuilder();		   
				// The ids are sent as query parameters of a POST with no body.
				String url = "http://api.localshops.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/trphbdpxq.php?shop_id=" + get_shop_id + "&phb_id=" + get_phb_id + "&member_id=" + get_member_id;		
				HttpPost request = new HttpPost(url);

				HttpResponse response = client.execute(request);   
				HttpEntity entity = response.getEntity();   
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = RestClient.convertStreamToString(instream);
					JSONObject result_row = new JSONObject(result);
					// A negative "result" shows the "no such record" toast; zero or more means the
					// detail is available.
					int result_rows = result_row.getInt("result");       
					if (result_rows >= 0) {
						// The same request is executed a second time, and that response body is
						// joined line by line into builder. Only this body is parsed for
						// "shopinfo"; the first response was read only for its "result" value.
						response = client.execute(request);
						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
						for (String s = reader.readLine(); s != null; s = reader.readLine()) {
							builder.append(s);
						}		
						JSONObject jsonObject = new JSONObject(builder.toString());
						JSONObject infodetail = jsonObject.getJSONObject("shopinfo");
							 
	               pl = infodetail.getJSONArray("pl");   

	               JSONArray jArray = pl;   
	               // With no comments, the reply row is hidden, and tapping ll_pl hides it as well
	               // as ll_pl2 and shows a "no comments yet" toast.
	               if (jArray.length() == 0){
	            	   LinearLayout ll_replay = (LinearLayout)findViewById(R.id.ll_replay);
	            	   ll_replay.setVisibility(View.GONE);
	            	   
	   				//评论关闭
		   				ll_pl.setOnClickListener(new View.OnClickListener() {			
		   					@Override
		   					public void onClick(View v) {
		   						ll_pl.setVisibility(View.GONE);
		   						rl_pl.setVisibility(View.VISIBLE);
		   						LinearLayout ll_pl2 = (LinearLayout)findViewById(R.id.ll_pl2);
		   						ll_pl2.setVisibility(View.GONE);
		   						Toast.makeText(getApplicationContext(), "暂无评论", Toast.LENGTH_SHORT).show();
		   					}
		   				});
	               }else {             
	        	   // Only the first comment is filled in; the full list opens from ll_pl_more.
	        	   JSONObject json_data = jArray.getJSONObject(0);               
	               plinfo=(TextView)findViewById(R.id.plinfo);
	               plinfo.setText(json_data.getString("content"));
	   		   		
	               pltime=(TextView)findViewById(R.id.pltime);
	               pltime.setText(json_data.getString("input_date"));
	               
	               pluser=(TextView)findViewById(R.id.pluser);             
	               pluser.setText(json_data.getString("usernick"));
	               
					// The reply row is hidden when the reply text is empty or the reply date is
					// the all-zero timestamp.
					if(json_data.getString("hfcontent").equals("") || json_data.getString("hf_date").equals("0000-00-00 00:00:00")){
						LinearLayout ll_replay = (LinearLayout)findViewById(R.id.ll_replay);
						ll_replay.setVisibility(View.GONE);
					}
	               //评论关闭
		   				ll_pl.setOnClickListener(new View.OnClickListener() {			
		   					@Override
		   					public void onClick(View v) {
		   						ll_pl.setVisibility(View.GONE);
		   						rl_pl.setVisibility(View.VISIBLE);		
		   					}
		   				});
		   			
       		//店铺评论更多	   
	       LinearLayout ll_pl_more = (LinearLayout)findViewById(R.id.ll_pl_more);		   	
	       // Opens the full comment list for this shop in this ranking.
	       ll_pl_more.setOnClickListener(new View.OnClickListener(){
	       public void onClick(View v) {
			    Bundle bundle=new Bundle();
			    bundle.putString("phb_id",get_phb_id);
			    bundle.putString("phb_name",get_phb_name);
			    bundle.putString("shop_id",get_shop_id);
			    bundle.putString("shop_name",get_shop_name);
		
			    Intent i = new Intent(Wdmsphbdpxq_Activity.this,Wdphbdppl_Activity.class);
			    i.putExtras(bundle);
			    startActivity(i);
		     }
	       });
              	   
	        }
	   
					shop_name = (TextView) findViewById(R.id.shop_name);
					shop_name.setText(infodetail.getString("shop_name"));		
	
					shop_addr = (TextView) findViewById(R.id.shop_addr);
					shop_addr.setText("地址:" + infodetail.getString("shop_addr"));
					get_shop_addr = infodetail.getString("shop_addr");
	
					rq_num = (TextView) findViewById(R.id.tv_rqzs);
					rq_num.setText("人气指数:" + infodetail.getString("rq_num"));
	
					dp_num = (TextView) findViewById(R.id.tv_dpzs);
					dp_num.setText("点评指数:" + infodetail.getString("dp_num"));
	
					tv_pl = (TextView) findViewById(R.id.tv_pl);
					// The comment count shown in the label is the same "dp_num" value as the
					// review index.
					String pls = infodetail.getString("dp_num");
					tv_pl.setText("评论(" + pls + ")"); 
				
					dp_rbly = (TextView) findViewById(R.id.tv_rbly);
					rbly = infodetail.getString("dp_rbly");
					dp_rbly.setText(rbly);
	
					rb_pf = (RatingBar) findViewById(R.id.rb_pf);
					if (infodetail.getString("dp_pf").equals(null)
							|| infodetail.getString("dp_pf").equals("null")) {
						df_pf = 5;
						s_df_pf = "5";
					} else {
						df_pf = Float.parseFloat(infodetail.getString("dp_pf"));
						s_df_pf = String.valueOf((Math.round(Float
								.parseFloat(infodetail.getString("dp_pf")) * 10)) / 10.0F);
					}
	
					rb_pf.setRating(df_pf);// 设置评分条默认评分   
					
			           // With an empty logo, the placeholder image is used and full_img_url keeps
			           // its previous value, null on the first load, which the large-image click
			           // then passes on.
			           if(infodetail.getString("shop_logo").equals("")){
			        	   img_url = "http://www.localshops.example/images/nopic.jpg"; 
			           }else{
			        	   img_url = "http://www.localshops.example/getImage.php?type=2&fname="+ infodetail.getString("shop_logo")+"&w=210&h=144"; 
			           		full_img_url = "http://www.localshops.example/pics/corp/" + infodetail.getString("shop_logo");
			           }
			              
			           // The logo is downloaded inside handleMessage before the image view is set.
			           Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
			           imageView = (ImageView)findViewById(R.id.shop_logo); 
			           imageView.setImageBitmap(bitmap);
			           //大图浏览
		               imageView.setOnClickListener(new View.OnClickListener() {
			        	   @Override
			        	   public void onClick(View v) {
			        		  Bundle bundle=new Bundle();
		  	  		          bundle.putString("img_url",full_img_url);

		  	  		          Intent intent=new Intent(Wdmsphbdpxq_Activity.this, ShowPic_Activity.class);   
		  	  		          intent.putExtras(bundle);
		  	  		          startActivity(intent);
			        	   }
			           });	
			           
					TextView tv_xg = (TextView)findViewById(R.id.tv_xg);
					// The edit link appears only for a logged-in user. It opens the edit screen
					// with the current rbly and waits for the result under request code 1.
					if (Login_Activity.isLogin) { 
						tv_xg.setVisibility(View.VISIBLE);
						tv_xg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
        				  Bundle bundle=new Bundle();
				  	  		  bundle.putString("shop_id",get_shop_id);
				  	  		  bundle.putString("phb_id",get_phb_id);
				  	  		  bundle.putString("shop_name",get_shop_name);
				  	  		  bundle.putString("rbly",rbly);

				  	  		  Intent intent=new Intent(Wdmsphbdpxq_Activity.this, Xgrbly_Activity.class);
				  	  		  intent.putExtras(bundle);
				  	  		  startActivityForResult(intent, 1);
							}
						});
					}
			           
				} 
				else {
					Toast.makeText(getApplicationContext(), "查无此记录！", Toast.LENGTH_SHORT).show();		
				}
			}		
				
		} catch (Exception e) {
			e.printStackTrace();  
		} finally {	
			findViewById(android.R.id.empty).setVisibility(View.GONE);
		}
		}

		/**
		 * Removing any pending message first means repeated calls within the delay produce a
		 * single load, timed from the last call.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
 	}
 	
 	/**
 	 * Reports an "enter shop" tap to the server, then opens the shop detail screen when the
 	 * reply's "result" is not negative.
 	 */
 	class ShopclickHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				json.put("shop_id",get_shop_id);
				json.put("phb_id",get_phb_id);
				HttpParams httpParameters = new BasicHttpParams();
	            // 设置连接超时和 Socket 超时  
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient client = new DefaultHttpClient(httpParameters);
				String url = "http://api.localshops.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/phb_showdp.php";
				HttpPost request = new HttpPost(url); 

				// The ids are sent twice, as a UTF-8 JSON body and as the same JSON string in a
				// "json" request header.
				request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				request.setHeader("json", json.toString());
				
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = RestClient.convertStreamToString(instream);
					JSONObject result_row = new JSONObject(result);
					int result_rows = result_row.getInt("result");
					// A negative result shows a "failed to open, please retry" toast and stays on
					// this screen.
					if (result_rows < 0) {
								Toast.makeText(getApplicationContext(), "打开商户页失败，请重试", Toast.LENGTH_SHORT).show();		
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("shop_id",get_shop_id);				
								Intent i = new Intent(Wdmsphbdpxq_Activity.this,ShDetail_Activity.class);
								i.putExtras(bundle);
								startActivity(i);
							}
						}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismisses the dialog shown by the enter-shop click, on success, failure or
				// exception alike.
				progressdialog.dismiss();
			}
		}

		/**
		 * Same coalescing as ShDetailHandler.sleep: a second tap within the delay replaces the
		 * pending message, so the visit is reported once.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	 		
}
