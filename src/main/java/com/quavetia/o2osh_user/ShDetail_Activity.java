/*
 * Shows one shop's details. onCreate reads the shop_id extra and wires the buttons. When the app
 * reports a connection, it also shows the loading view and queues a message that ShDetailHandler
 * handles about one second later. handleMessage requests the shop from the detail service, fills
 * the text views, recommended products and logo from the JSON reply, and stores corp_id and the
 * map marker in fields. The click listeners read those shared fields when clicked, so before the
 * load finishes they pass a null corp_id or report no map data. Login-gated actions go through
 * Login_Activity and resume in onActivityResult.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShDetail_Activity extends Activity
{
	/**
	 * Taken from the shop_id extra in onCreate, sent to the detail service, and forwarded to the
	 * menu, upload and comment screens.
	 */
	String get_shop_id;
	/**
	 * Null until handleMessage parses a reply, so screens opened before that receive a null
	 * corp_id.
	 */
	String get_corp_id;
	String get_shop_logourl;
	LinearLayout llrecommend; 
	TextView shop_name,shop_addr,shop_traffic,shop_telephone,shop_avg_expend,shop_recommend,shop_logo,shopmenu_xq;  
	/**
	 * full_img_url is only assigned when the reply names a logo; with no logo it keeps its
	 * previous value.
	 */
	String img_url,full_img_url;
	private ImageView imageView;
	/**
	 * Used as the loop counter while building the recommended product text.
	 */
	int produceIndex;//产品索引
	/**
	 * Filled from addr_bz on a successful load and passed to ShowMap_Activity; null before that.
	 */
	String shopaddr_bz; //地图的标注
	TextView tvTitle;
	
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
        
        Bundle mBundle = new Bundle(); 
        // The extras are used directly, so the caller must supply a shop_id extra.
        mBundle = getIntent().getExtras();
        get_shop_id = mBundle.getString("shop_id");
        
        setContentView(R.layout.shdetail);
        
        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.sh_detail);
        
        // Offline: show the empty view with the connection text instead of the loading text, and
        // skip both the load and all listener setup below.
        if (O2osh_userApp.isConnectInternet==false) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {
			shopmenu_xq = (TextView)findViewById(R.id.shopmenu_xq); 
			// Gives the details tab the button background and white text; the other tabs only get
			// click handlers.
			shopmenu_xq.setBackgroundResource(R.drawable.selector_checkin_button);
			shopmenu_xq.setTextColor(Color.WHITE);
			
			// Shows the loading view; the finally block in handleMessage hides it whether the load
			// succeeds or fails.
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	        // Delays the load by 1000 ms, so the layout is shown first; the request itself then
	        // runs inside handleMessage.
	        mShDetailHandler.sleep(1000);
	        
	        Button btnReturn = (Button)findViewById(R.id.topbar_btnReturn);
	        btnReturn.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v)
				{
					finish();
				}
			});
	        
	        // The four menu tabs differ only in their target activity; each passes shop_id and
	        // whatever corp_id is known at click time.
	        TextView shopmenu_yhq = (TextView)findViewById(R.id.shopmenu_yhq); 
	        shopmenu_yhq.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Bundle bundle = new Bundle(); 
					bundle.putString("shop_id",get_shop_id);
					bundle.putString("corp_id",get_corp_id);
					Intent intent = new Intent(ShDetail_Activity.this,Sh_Yhq_Activity.class);
					intent.putExtras(bundle); 
					startActivity(intent);	
				}
	        });
	        
	        TextView shopmenu_cp = (TextView)findViewById(R.id.shopmenu_cp); 
	        shopmenu_cp.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Bundle bundle = new Bundle(); 
					bundle.putString("shop_id",get_shop_id);
					bundle.putString("corp_id",get_corp_id);
					Intent intent = new Intent(ShDetail_Activity.this,Sh_Cp_Activity.class);
					intent.putExtras(bundle); 
					startActivity(intent);
				}
	        });
	        
	        TextView shopmenu_zx = (TextView)findViewById(R.id.shopmenu_zx); 
	        shopmenu_zx.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Bundle bundle = new Bundle(); 
					bundle.putString("shop_id",get_shop_id);
					bundle.putString("corp_id",get_corp_id);
					Intent intent = new Intent(ShDetail_Activity.this,Sh_Zx_Activity.class);
					intent.putExtras(bundle); 
					startActivity(intent);
				}
	        });
	        
	        TextView shopmenu_tp = (TextView)findViewById(R.id.shopmenu_tp);
	        shopmenu_tp.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Bundle bundle = new Bundle(); 
					bundle.putString("shop_id",get_shop_id);
					bundle.putString("corp_id",get_corp_id);
					Intent intent = new Intent(ShDetail_Activity.this,Sh_Tp_Activity.class);
					intent.putExtras(bundle); 
					startActivity(intent);
				}
	        });
	        
	        //点击转发给朋友
		    Button btn_send = (Button)findViewById(R.id.btn_send); //得到BUTTON控制权
		    btn_send.setOnClickListener(new Button.OnClickListener() { //按钮点击事件
				public void onClick(View v)  
				{ 
					if(shop_telephone == null) return; //商户信息未加载（shop_telephone在shop_name、shop_addr之后赋值）
					// Example: name A, telephone 123 and address B give "A：123，B，" followed by the
					// share link ending in the shop id.
					String sendContent = shop_name.getText().toString()+ "：" + shop_telephone.getText().toString()+ "，" + shop_addr.getText().toString() + "，http://www.shopguide.example/shdh_index.php?shopid="+get_shop_id;
					
					Intent it = new Intent(Intent.ACTION_SEND); 
					it.setType("text/plain"); 
					it.putExtra(Intent.EXTRA_SUBJECT, "share"); 
					it.putExtra(Intent.EXTRA_TEXT,sendContent); 
					startActivity(Intent.createChooser(it, "转发给朋友"));
				}
			});
		    
		    //商户位置
			Button btn_bus_routes = (Button)findViewById(R.id.btn_bus_routes); //得到BUTTON控制权
	        btn_bus_routes.setOnClickListener(new Button.OnClickListener() { //按钮点击事件
				public void onClick(View v)  
				{ 
					// shopaddr_bz is only filled by a successful load; until then (or when the
					// load failed) it is null. Null or an empty marker means no map data.
					if(shopaddr_bz == null || shopaddr_bz.equals("")) Toast.makeText(ShDetail_Activity.this, "暂无地图信息!", Toast.LENGTH_LONG).show();//显示提示信息
					else {
						Bundle bundle = new Bundle(); 
						bundle.putString("shopaddr_bz",shopaddr_bz);
						Intent intent = new Intent(ShDetail_Activity.this,ShowMap_Activity.class); 
						intent.putExtras(bundle); 
						startActivity(intent);
					}
				}
			});
	        
	        //上传照片
			Button btn_upload_img = (Button)findViewById(R.id.btn_upload_img); //得到BUTTON控制权
			btn_upload_img.setOnClickListener(new Button.OnClickListener() { //按钮点击事件
				public void onClick(View v)  
				{ 
					// Logged in: open the camera screen directly. Otherwise open Login_Activity
					// with gotoActivity 3 and request code 1, and onActivityResult resumes the
					// upload.
					if(Login_Activity.isLogin == true){
						Bundle bundle = new Bundle(); 
						bundle.putString("corp_id",get_corp_id);
						bundle.putString("shop_id",get_shop_id);
						Intent intent = new Intent(ShDetail_Activity.this,Camera_Activity.class); 
						intent.putExtras(bundle); 
						startActivity(intent);
					} else {
						Bundle bundle = new Bundle(); 
						bundle.putInt("gotoActivity",3);
						Intent intent = new Intent(ShDetail_Activity.this,Login_Activity.class); 
						intent.putExtras(bundle); 
						startActivityForResult(intent, 1);
					}
				}
			});
	        
	        //我要点评
			Button btn_comment = (Button)findViewById(R.id.btn_comment);
			btn_comment.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v)  
				{ 
					// Same flow as the upload button, but with gotoActivity 2, which
					// onActivityResult maps to the comment screen.
					if(Login_Activity.isLogin == true){
						Bundle bundle = new Bundle(); 
						bundle.putString("corp_id",get_corp_id);
						bundle.putString("shop_id",get_shop_id);
						Intent intent = new Intent(ShDetail_Activity.this,Comment_Activity.class); 
						intent.putExtras(bundle); 
						startActivity(intent);
					} else {
						Bundle bundle = new Bundle(); 
						bundle.putInt("gotoActivity",2);
						Intent intent = new Intent(ShDetail_Activity.this,Login_Activity.class); 
						intent.putExtras(bundle); 
						startActivityForResult(intent, 1);
					}
				}
			});
	    }
    }
	
    // 登录成功后跳转页面
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
  		// Runs for any request code and does nothing unless the login flag is now set. The
  		// gotoActivity value is read back as a string from the result Intent: "2" opens the
  		// comment screen, and any other value opens the camera screen.
  		if(Login_Activity.isLogin == true) {
  			Bundle bundle = new Bundle(); 
  			bundle.putString("corp_id",get_corp_id);
  			bundle.putString("shop_id",get_shop_id);
  			if(data.getStringExtra("gotoActivity").equals("2")){
				 //点评
				Intent intent = new Intent(ShDetail_Activity.this,Comment_Activity.class); 
				intent.putExtras(bundle); 
				startActivity(intent);
			} else {
				//上传照片
				Intent intent = new Intent(ShDetail_Activity.this,Camera_Activity.class); 
				intent.putExtras(bundle); 
				startActivity(intent);
			}
		}
  	}
    
    /**
     * Created together with the activity, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    private ShDetailHandler mShDetailHandler = new ShDetailHandler();
    class ShDetailHandler extends Handler {
		/**
		 * Any failure, such as a network error or a missing JSON key, lands in the catch below;
		 * fields assigned before the failure stay set and later views keep their layout defaults.
		 */
		public void handleMessage(Message msg) {
			try {
				HttpClient client = new DefaultHttpClient();
				StringBuilder builder = new StringBuilder();
				String urlString = "http://api.shopguide.example/o2o_App/shopguide_user_multi/android/phpWebservice_V2/shopguide_shDetail.php?shop_id="+get_shop_id;
				HttpPost request = new HttpPost(urlString);
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				if (entity != null) {	           
					InputStream instream = entity.getContent();
					 //将返回的流转化为String
					String result = RestClient.convertStreamToString(instream);
	                //将有空格和\n的字符用空字符取代
	                String str = result.replace(" ", "");
	                // Example: a body of " error\n" becomes "error" and leads to the not-found
	                // toast.
	                String tempstr = str.replace("\n", "");
	                if(!tempstr.equals("error")){
	                	// The parsed JSON comes from a second execution of the same request, not
	                	// from result.
	                	HttpResponse response2 = client.execute(request);
			            BufferedReader reader = new BufferedReader(new InputStreamReader(response2.getEntity().getContent()));
                     
			            for(String s = reader.readLine();s != null;s = reader.readLine())
			            builder.append(s);
                     
			            // Each getString below throws if its key is absent, which skips every
			            // later field and the logo.
			            JSONObject jsonobject = new JSONObject(builder.toString());
			            get_corp_id = jsonobject.getString("corp_id");
			            shopaddr_bz = jsonobject.getString("addr_bz"); //地图标注信息
			            
			            shop_name = (TextView) findViewById(R.id.shop_name);
				        shop_name.setText(jsonobject.getString("shop_name"));
				        
				        shop_addr = (TextView) findViewById(R.id.shop_addr);
				        shop_addr.setText(jsonobject.getString("shop_addr"));
				        
				        shop_traffic = (TextView) findViewById(R.id.shop_traffic);
				        shop_traffic.setText(jsonobject.getString("traffic"));
				        
				        shop_telephone = (TextView) findViewById(R.id.shop_telephone);
				        shop_telephone.setText(jsonobject.getString("telephone"));
				        
				        shop_avg_expend = (TextView) findViewById(R.id.shop_avg_expend);
				        shop_avg_expend.setText(jsonobject.getString("avg_expend"));
				        
						// The recommend section is shown only when the value is neither empty nor
						// the text "null", which org.json's getString returns for a JSON null. All
						// three calls run because & does not short-circuit.
						boolean type_isset = (!jsonobject.getString("recommend").equals("null")) & (!jsonobject.getString("recommend").equals("")) & (jsonobject.getString("recommend") != null);
				        if(type_isset){
				        	String get_produce_name = jsonobject.getString("produce_name");
				        	llrecommend = (LinearLayout)findViewById(R.id.llrecommend);
				        	llrecommend.setVisibility(View.VISIBLE);
				        	shop_recommend = (TextView) findViewById(R.id.shop_recommend);
				        	try {
                                 // produce_name holds the text of a JSON array of objects, each
                                 // with its own produce_name; a parse failure here is caught
                                 // locally, so the logo still loads.
                                 JSONArray jSONArray=new JSONArray(get_produce_name);
                                 String produce_name = "";
                                 for(produceIndex=0;produceIndex<jSONArray.length();produceIndex++) 
                                 {
                                     JSONObject jSONObject=jSONArray.getJSONObject(produceIndex);
                                     // Each name is put in front of the text so far, followed by
                                     // five spaces, so [A, B] ends up as "B     A     ", the
                                     // reverse of the array order.
                                     produce_name = jSONObject.getString("produce_name")+"     " + produce_name;                                                          
                                     shop_recommend.setText(produce_name);
                                 }
                             } catch (JSONException e) {
                                System.out.println("Jsons parse error !");
                                e.printStackTrace();
                             }
				        } else
				        {
				        	llrecommend = (LinearLayout)findViewById(R.id.llrecommend);
				        	llrecommend.setVisibility(View.GONE);
				        }
				        
				        //根据返回过来的照片名显示前台图片
				        if(jsonobject.getString("shop_logo").equals("")){
					        img_url="http://www.shopguide.example/images/nopic.jpg";
				        } else {
				            // The thumbnail URL asks for the logo scaled to 210 by 144, while the
				            // full URL points at the original image opened by ShowPic_Activity.
				            img_url="http://www.shopguide.example/getImage.php?type=2&fname="+jsonobject.getString("shop_logo")+"&w=210&h=144";
				            full_img_url="http://www.shopguide.example/pics/corp/"+jsonobject.getString("shop_logo");
				        }   
						// The bitmap is fetched synchronously on this thread before the image view
						// is updated.
						Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);  
						imageView = (ImageView) findViewById(R.id.shop_logo);
						imageView.setImageBitmap(bitmap);
						
				        //点击图片弹出新的画面
				        imageView.setOnClickListener(new OnClickListener(){ 
							public void onClick(View v) {
								Bundle bundle = new Bundle(); 
								bundle.putString("img_url",full_img_url);
								Intent intent = new Intent(ShDetail_Activity.this,ShowPic_Activity.class); 
								intent.putExtras(bundle); 
								startActivity(intent); 
							}
				        });
			        } else
			        {	        	
				        Toast.makeText(getApplicationContext(),"查无此记录！",Toast.LENGTH_SHORT).show();
			        }
				} 
			} catch (Exception ex) {  
				ex.printStackTrace();
				}finally{
					// Hides the loading view in every outcome, including a null entity, where
					// nothing else in the try block runs.
					findViewById(android.R.id.empty).setVisibility(View.GONE);
			}
		}
	    
   	    /**
   	     * Removing any pending message 0 first keeps at most one queued load, so a repeated call
   	     * restarts the delay instead of adding another load.
   	     */
   	    public void sleep(long delayMillis) { 
		    this.removeMessages(0); 
		    sendMessageDelayed(obtainMessage(0), delayMillis); 
		}
    }
}
