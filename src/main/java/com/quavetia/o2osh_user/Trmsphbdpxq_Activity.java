/*
 * Shows one shop's details as it appears in a user's food ranking list, identified by shop and
 * ranking IDs passed in the launching intent's extras. onCreate fills the title bar, then either
 * shows a no-connection message or shows a loading view and schedules ShDetailHandler to fetch and
 * display the shop one second later; onRestart schedules the same reload. ShDetailHandler and
 * ShopclickHandler are built when the activity is, so their messages run on that thread's looper
 * and may touch views directly. The shop-open button shows a progress dialog and then runs
 * ShopclickHandler, which checks with the server before opening the shop page and always dismisses
 * that dialog.
 */
package com.quavetia.o2osh_user;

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

public class Trmsphbdpxq_Activity extends Activity {

	/**
	 * Values copied from the intent extras in onCreate; get_shop_addr is filled only once the
	 * detail response arrives.
	 */
	String get_phb_name,get_shop_id,get_shop_name,get_phb_id,get_usernick,get_shop_logourl,get_member_id,get_shop_addr,get_corp_id;
	TextView shopmenu_xq,top_title2,tvTitle,shop_name,shop_addr,rq_num,dp_num,plinfo,pltime,pluser,tv_pl,dp_rbly;
	RatingBar rb_pf;
	LinearLayout ll_xc,ll_share,ll_pl,ll_pl1,ll_rbly,ll_pl_more;
	RelativeLayout rl_rbly,rl_pl;
	/**
	 * Comment array from the latest detail response; only its first entry is shown here.
	 */
	JSONArray pl;
	
	private ShDetailHandler mShDetailHandler = new ShDetailHandler();
	private XListView mListView;
	private ProgressDialog progressdialog;
	private ShopclickHandler mShopclickHandler = new ShopclickHandler();
	Msdrb_Activity.ListViewAdapter adapter;
    ArrayList<HashMap<String, String>> listItem;
	private ImageView imageView;
	/**
	 * Logo thumbnail address, chosen per response between a placeholder image and a sized image
	 * built from the shop_logo name.
	 */
	String img_url,id;
	/**
	 * Full-size logo address handed to the picture viewer; it is assigned only when shop_logo is
	 * non-empty, so with no logo the viewer gets the previous value, null on the first load.
	 */
	String full_img_url;
    /**
     * Raw rating shown on the RatingBar, plus a one-decimal string form of it.
     */
    float df_pf;
    String s_df_pf;
    int totalitem,j;
    String shopaddr_bz;
	TextView  member_name,tv_xg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = new Bundle();
		// Every key read below is expected in the extras; a launch without extras makes bundle
		// null and the first getString throws.
		bundle = this.getIntent().getExtras();
		//用getIntent()来获取bundle数据
		get_phb_name = bundle.getString("phb_name");
		get_shop_id = bundle.getString("shop_id");	
		get_shop_name = bundle.getString("shop_name");
		get_phb_id = bundle.getString("phb_id");	
		get_usernick = bundle.getString("usernick");
		get_member_id = bundle.getString("member_id");
		setContentView(R.layout.phbdpxq);
		//标题文字
		tvTitle = (TextView) this.findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("排行榜店铺详情");
		top_title2  = (TextView) this.findViewById(R.id.top_title2);
		top_title2.setText(get_usernick+"的美食排行榜");
		TextView top_title = (TextView) this.findViewById(R.id.top_title);
		top_title.setText(get_phb_name);
		// When offline, only the no-connection text is shown: no load is scheduled and none of the
		// click listeners below are attached.
		if (!(O2osh_userApp.isConnectInternet)) {
			View emptyView = findViewById(android.R.id.empty);
			emptyView.setVisibility(View.VISIBLE);
			View emptyProgress = findViewById(R.id.emptyProgress);
			emptyProgress.setVisibility(View.GONE);
			View loadingText = findViewById(R.id.loadingText);
			loadingText.setVisibility(View.GONE);
			View connText = findViewById(R.id.connText);
			connText.setVisibility(View.VISIBLE);
    	}  else {
		View emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.VISIBLE);
		// The loading view stays visible until ShDetailHandler hides it in its finally block,
		// whether or not the load succeeds.
		mShDetailHandler.sleep(1000);
		Button btnReturn = (Button) this.findViewById(R.id.topbar_btnReturn);
		//返回按钮
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});	
		Button btn_jrdp = (Button) this.findViewById(R.id.btn_jrdp);
		//打开商户页
		btn_jrdp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog must exist before ShopclickHandler runs, because its finally block
				// dismisses it unconditionally.
				progressdialog = ProgressDialog.show(Trmsphbdpxq_Activity.this, "请等待...", "正在打开...");				
				mShopclickHandler.sleep(1000);

			}
		});	
		 TextView tv_wypl = (TextView) this.findViewById(R.id.tv_wypl);
			//发表点评，未登录时先登录
		 tv_wypl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logged-in users go straight to the review screen with the ranking and
						// shop identifiers; otherwise the login screen is opened with gotoActivity
						// set to 3 and request code 1.
						if(Login_Activity.isLogin){
							Bundle bundle = new Bundle();
							bundle.putString("phb_id", get_phb_id);
							bundle.putString("shop_id", get_shop_id);
							bundle.putString("phb_name", get_phb_name);
							bundle.putString("shop_name", get_shop_name);
							Intent i = new Intent(Trmsphbdpxq_Activity.this, Dpphbdp_Activity.class);
							i.putExtras(bundle);
							startActivity(i);
						}else{
							Bundle bundle = new Bundle();
					        bundle.putInt("gotoActivity",3);
							Intent intent = new Intent(Trmsphbdpxq_Activity.this, Login_Activity.class);
							intent.putExtras(bundle);
					        startActivityForResult(intent,1);
						}

					}
				});	
		  ll_share = (LinearLayout) this.findViewById(R.id.ll_share);//分享
		//监听分享
		  ll_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Share text is shop name, address and a link carrying the shop ID; before the
					// detail load finishes, the address part is the string null.
					String shareContent = get_shop_name+"："+get_shop_addr+"，http://www.shop-portal.example/shdh_index.php?shopid=" + get_shop_id;
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");  
			        intent.putExtra(Intent.EXTRA_SUBJECT,"share");  
			        intent.putExtra(Intent.EXTRA_TEXT, shareContent);  
			        startActivity(Intent. createChooser(intent, "转发给朋友"));	

				}
			});	
		  ll_xc = (LinearLayout) this.findViewById(R.id.ll_xc);//相册
			//监听相册
		  ll_xc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    Bundle bundle = new Bundle();
				        bundle.putString("phb_id",get_phb_id);
				        bundle.putString("shop_id", get_shop_id);
				        Intent i = new Intent(Trmsphbdpxq_Activity.this, MyPicslist_Activity.class);
				        i.putExtras(bundle);
				        startActivity(i);
					}
				});	
		  rl_pl = (RelativeLayout) this.findViewById(R.id.rl_pl);
		  rl_rbly  = (RelativeLayout) this.findViewById(R.id.rl_rbly);		  
		  ll_pl = (LinearLayout) this.findViewById(R.id.ll_pl);
		  ll_rbly = (LinearLayout) this.findViewById(R.id.ll_rbly);
		  // Expands the comment area: the collapsed row hides and the comment block, the extra
		  // rating row, album and share entries appear; the ll_pl listener set after loading
		  // reverses part of this.
		  rl_pl.setOnClickListener(new View.OnClickListener() {//评论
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
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen reloads everything, so edits made elsewhere, such as a newly
		// posted review, show up.
		View emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.VISIBLE);
	    mShDetailHandler.sleep(1000);
	}
	
	class ShDetailHandler extends Handler {
	    /**
	     * Fetches the shop detail, checks its integer result field, and on a non-negative result
	     * fills the first comment, shop text fields, rating and logo; any failure is printed and
	     * the screen keeps its earlier contents.
	     */
	    public void handleMessage(Message msg) {
	    	try{
	            JSONObject jsonObject2,jsonObjectinfo,infodetail ;
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse = null;        
	            StringBuilder builder = new StringBuilder();
	        	String str_url = "http://api.shop-portal.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/trphbdpxq.php?shop_id=" + get_shop_id +"&phb_id="+get_phb_id +"&member_id="+get_member_id ;
				HttpPost post_koudai_kcxc = new HttpPost(str_url);
				httpResponse = httpClient.execute(post_koudai_kcxc);
				HttpEntity entity_login = httpResponse.getEntity();
				if(entity_login != null) {
					String strResult_shop_info = null;
					InputStream instream = entity_login.getContent();
					strResult_shop_info = RestClient.convertStreamToString(instream);
					jsonObject2 = new JSONObject(strResult_shop_info);
					int result = jsonObject2.getInt("result");
					// A negative result means no record, reported with a toast; zero or above
					// means the request is sent again and the second body is used as the detail
					// data.
					if(result >=0){
						HttpResponse httpResponse2 = httpClient.execute(post_koudai_kcxc);
						final BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse2.getEntity().getContent()));
						// Lines are appended without separators, which still leaves valid JSON for
						// the parser.
						for(String s = reader.readLine(); s!= null; s = reader.readLine()){
							builder.append(s);
						}													
						jsonObjectinfo = new JSONObject(builder.toString());
						infodetail = jsonObjectinfo.getJSONObject("shopinfo");
						pl = infodetail.getJSONArray("pl");
						JSONArray jArray = pl;
				        // With no comments the reply area is hidden and tapping the comment block
				        // collapses it, hides the comment body and toasts that there are none yet.
				        if(jArray.length() ==0){ 	
								LinearLayout ll_replay = (LinearLayout) findViewById(R.id.ll_replay);
								ll_replay.setVisibility(View.GONE);
								ll_pl.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ll_pl.setVisibility(View.GONE);
										rl_pl.setVisibility(View.VISIBLE);
										LinearLayout ll_pl2 = (LinearLayout) findViewById(R.id.ll_pl2);
										ll_pl2.setVisibility(View.GONE);
										Toast.makeText(getApplicationContext(), "暂无评论", Toast.LENGTH_SHORT).show(); 
									}
								});		        	
				        }else{
				            JSONObject json_data = jArray.getJSONObject(0);
				            findViewById(R.id.ll_pl2).setVisibility(View.VISIBLE);
				            plinfo = (TextView) findViewById(R.id.plinfo);
				            plinfo.setText(json_data.getString("content"));
				            pltime = (TextView) findViewById(R.id.pltime);
				            pltime.setText(json_data.getString("input_date"));
				            pluser = (TextView) findViewById(R.id.pluser);
				            pluser.setText(json_data.getString("usernick"));
				            // The reply section shows only when hfcontent is non-empty and hf_date
				            // is not the all-zero datetime string.
				            if((json_data.getString("hfcontent").equals(""))||(json_data.getString("hf_date").equals("0000-00-00 00:00:00"))){
				            	LinearLayout ll_replay = (LinearLayout) findViewById(R.id.ll_replay);
				            	ll_replay.setVisibility(View.GONE);
				            } else {
				            	findViewById(R.id.ll_replay).setVisibility(View.VISIBLE);
				            }
							ll_pl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ll_pl .setVisibility(View.GONE);
								rl_pl .setVisibility(View.VISIBLE);
							}
							});	
							// The more-comments link is wired only when at least one comment
							// exists, opening the full comment list with the ranking and shop
							// identifiers.
							LinearLayout ll_pl_more = (LinearLayout) findViewById(R.id.ll_pl_more);
							ll_pl_more.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("phb_id", get_phb_id);
								bundle.putString("phb_name", get_phb_name);
								bundle.putString("shop_id", get_shop_id);
								bundle.putString("shop_name", get_shop_name);
								Intent i = new Intent(Trmsphbdpxq_Activity.this, Phbdppl_Activity.class);
								i.putExtras(bundle);
								startActivity(i);
	
							}
							});	
				        }	
	
						shop_name = (TextView) findViewById(R.id.shop_name);
						shop_name .setText(infodetail.getString("shop_name"));
						shop_addr  = (TextView) findViewById(R.id.shop_addr);				
						shop_addr .setText("地址:"+infodetail.getString("shop_addr"));	
						// Stored for the share listener, which builds its text at click time.
						get_shop_addr = infodetail.getString("shop_addr");
						rq_num = (TextView) findViewById(R.id.tv_rqzs);
						rq_num .setText("人气指数:"+infodetail.getString("rq_num"));	
						dp_num = (TextView) findViewById(R.id.tv_dpzs);
						dp_num .setText("点评指数:"+infodetail.getString("dp_num"));
						tv_pl = (TextView) findViewById(R.id.tv_pl);
						// The comment count label reuses dp_num, the same number shown as the
						// review index.
						String pls =  infodetail.getString("dp_num");
						tv_pl .setText("评论("+pls+")");
						dp_rbly = (TextView) findViewById(R.id.tv_rbly);
						dp_rbly .setText(infodetail.getString("dp_rbly"));
						rb_pf = (RatingBar)findViewById(R.id.rb_pf);
						// A literal null string from the server falls back to a full five-star
						// rating.
						if ((infodetail.getString("dp_pf").equals(null)) || (infodetail.getString("dp_pf").equals("null"))){
							df_pf = 5.0f;
							s_df_pf = "5";
					    }else{
						    df_pf = Float.parseFloat(infodetail.getString("dp_pf"));
						    // Rounds to one decimal: dp_pf 4.36 gives 43.6, rounded to 44, divided
						    // by 10 to 4.4, while the RatingBar keeps 4.36.
						    s_df_pf = String.valueOf(Math.round(Float.parseFloat(infodetail.getString("dp_pf"))*10)/10f);
					    }
					    rb_pf.setRating(df_pf);// 商户评分
						//商家图片
						if(infodetail.getString("shop_logo").equals("")){
							img_url = "http://www.shop-portal.example/images/nopic.jpg";
						}else{
							img_url = "http://www.shop-portal.example/getImage.php?type=2&fname=" + infodetail.getString("shop_logo") + "&w=210&h=144";
							full_img_url = "http://www.shop-portal.example/pics/corp/" + infodetail.getString("shop_logo");
						}
						// The bitmap is downloaded inside this handler before the image view is
						// updated.
						Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
						imageView = (ImageView) findViewById(R.id.shop_logo);
						imageView.setImageBitmap(bitmap);	
						imageView.setOnClickListener(new View.OnClickListener() {//监听商家图片
							@Override
							public void onClick(View v) {									
								Bundle bundle = new Bundle();
								bundle.putString("img_url", full_img_url);
								Intent i = new Intent(Trmsphbdpxq_Activity.this, ShowPic_Activity.class);
								i.putExtras(bundle);
								startActivity(i);
							}
						});	 
						
					}else{
						Toast.makeText(getApplicationContext(), "查无此记录！", Toast.LENGTH_SHORT).show(); 
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, failure and not-found alike, so the loading overlay never stays up
			// after a load attempt.
			View empty = findViewById(android.R.id.empty);
			empty.setVisibility(View.GONE);
		}	
		
	    }
	    /**
	     * Drops any pending load before queuing a new one, so several calls within the delay, such
	     * as onCreate followed quickly by onRestart, lead to a single fetch.
	     */
	    public void sleep(long delayMillis) {
	    	this.removeMessages(0);
	    	sendMessageDelayed(obtainMessage(0), delayMillis);
	    }
	};
	/**
	 * 打开商户
	 */
	class ShopclickHandler extends Handler {
		/**
		 * Posts shop_id and phb_id as a JSON body and also as a json header, then opens the shop
		 * detail page only when the reply's result is zero or more; a negative result shows a
		 * retry toast.
		 */
		public void handleMessage(Message msg) {
			JSONObject jsonObject1 = new JSONObject();
			String jsonstr,strResult=null;
	    	try{   	
		    	jsonObject1.put("shop_id",get_shop_id);
		    	jsonObject1.put("phb_id",get_phb_id);
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect and read timeouts are ten seconds, so one slow call can hold
				// the dialog for up to about twenty seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);// 连接超时
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);// 读取超时
				HttpClient client = new DefaultHttpClient(httpParameters);
				String url = "http://api.shop-portal.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/phb_showdp.php";
				HttpPost post = new HttpPost(url);
				HttpResponse response = null;
				// The body is encoded as UTF-8 so Chinese text in the values survives.
				ByteArrayEntity params = new ByteArrayEntity(jsonObject1.toString().getBytes("UTF8"));// 中文处理
				post.setEntity(params);
				post.setHeader("json", jsonObject1.toString());
				response = client.execute(post);		    			
				HttpEntity entity_login = response.getEntity();
				if(entity_login != null) {
					InputStream instream = entity_login.getContent();
					strResult = RestClient
						.convertStreamToString(instream);
						jsonstr = strResult;
						JSONObject jsonObjects = new JSONObject(jsonstr);
						int result = jsonObjects.getInt("result");
					    if (result < 0) {
							Toast.makeText(getApplicationContext(),"打开商户页失败，请重试", Toast.LENGTH_SHORT).show();
		                } else {
		                	Bundle bundle = new Bundle();
							bundle.putString("shop_id", get_shop_id);
							Intent i = new Intent(Trmsphbdpxq_Activity.this, ShDetail_Activity.class);
							i.putExtras(bundle);
							startActivity(i);
		                }  
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the dialog opened by the button click on every path, including timeouts
				// and bad JSON.
				progressdialog.dismiss();
			}
		}
		/**
		 * Same coalescing as the detail handler: repeated taps within a second collapse into one
		 * request.
		 */
		public void sleep(long delayMillis) {
	    	this.removeMessages(0);
	    	sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
}
