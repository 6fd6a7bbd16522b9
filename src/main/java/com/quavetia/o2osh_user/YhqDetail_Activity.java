/*
 * Shows the details of one coupon, whose id arrives as the "yhq_id" intent extra, and lets the
 * user claim or share it. One second after start, YhqDetailHandler posts to the detail service,
 * fills the text views and picture, and builds one row per shop from the "shopinfo" JSON array. It
 * then records the visit in a local SQLite history table kept to about 20 rows. The detail load
 * stores the barcode, corp id, coupon name and shop name in fields, and the claim and share
 * buttons read them later. The claim button goes through YhqLqHandler, and a reply starting with
 * "success" opens a QR code dialog for the returned consume id.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YhqDetail_Activity extends Activity{

	TextView yhq_name,yhq_introduce;
	TextView yhq_expire_date,yhq_imageurl,yhq_qrcode;
	TextView tvTitle;
	TextView corp_name;
	private ProgressDialog progressdialog;
	
	/**
	 * get_yhq_id comes from the intent; get_barcode and get_corp_id stay null until the detail
	 * load parses them, and the claim request sends them.
	 */
	String get_yhq_id,get_barcode,get_corp_id;
	String yhq_pic,get_shop_logourl;
	
	private ImageView imageView;

	String img_url,full_img_url;
	
	SQLiteDatabase db; 
	
	/**
	 * Loop scratch values for the shop rows; after the loop they hold the last shop, so shopname
	 * in the share text is that shop's name.
	 */
	String shopinfo,shopid,shopname,shopaddr,shopaddr_bz;
	int shopIndex;
	
	/**
	 * Both handlers overwrite this URL; the handler that runs last leaves its own value.
	 */
	String urlString;
	/**
	 * Set from a successful claim reply and read by showQrcodeDialog to build the QR image
	 * request.
	 */
	String consume_id;
	LinearLayout llrecommend;
    
	/**
	 * Both handlers are built during field setup on the UI thread, so their handleMessage runs on
	 * that thread and can touch views directly.
	 */
	private YhqDetailHandler mYhqDetailHandler = new YhqDetailHandler();
	private YhqLqHandler mYhqLqHandler = new YhqLqHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		
		// getExtras() must not be null, so the caller has to pass a Bundle that holds "yhq_id".
		get_yhq_id=this.getIntent().getExtras().getString("yhq_id");

        setContentView(R.layout.yhqdetail);
        
      //topbar title
        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.yhq_detail);

		// Offline, the empty view shows the connection text instead of the spinner, and no button
		// listeners are set, so return, claim and share do nothing.
		if(O2osh_userApp.isConnectInternet==false){
			 this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		     this.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		     this.findViewById(R.id.loadingText).setVisibility(View.GONE);
			 this.findViewById(R.id.connText).setVisibility(View.VISIBLE);
        }else{
        	this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	// The detail request runs one second later; the empty view stays up as a loading cover
        	// until the handler's finally block hides it.
        	mYhqDetailHandler.sleep(1000);  
        
        //topbar return
        Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
        btnReturn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
    	});
		       Button btn_yhq_lq = (Button) findViewById(R.id.btn_yhq_lq);
		       btn_yhq_lq.setOnClickListener(new View.OnClickListener() {
		    	   public void onClick(View v) { 
		    		   // The dialog is kept in a field so YhqLqHandler can dismiss it in its
		    		   // finally block.
		    		   progressdialog = ProgressDialog.show(YhqDetail_Activity.this, "请等待...", "确认中..."); 
		    		   mYhqLqHandler.sleep(1000);
		    	   }
		       });
		 
		       Button btn_send = (Button) findViewById(R.id.btn_send);
			   btn_send.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	if(yhq_name == null) return;  //详情未载入时无可转发
				    	// The text joins the shop name, a fixed label, the coupon name and a web
				    	// link that ends with the coupon id, separated by four spaces.
				    	String sendContent=shopname+"    "+"优惠券"+"    "+yhq_name.getText().toString()+"    "+"http://www.coupon-site.example/yhqdetail.php?id="+get_yhq_id;
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "share");
						intent.putExtra(Intent.EXTRA_TEXT, sendContent);
						startActivity(Intent.createChooser(intent, "转发给朋友"));
				    }
			   });

        } 
     
	}
	
	/**
	 * Claims the coupon for the logged-in member. Its handleMessage runs only through sleep.
	 */
	class YhqLqHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try {					

				HttpClient httpClient = new DefaultHttpClient();
	        //判断是否已经登录
	        	if(Login_Activity.isLogin==false){
	        		Intent intent=new Intent(YhqDetail_Activity.this,Login_Activity.class);
	        		startActivity(intent);
	        	}else{
		           urlString ="http://api.coupon-site.example/o2o_App/user_multi/android/phpWebservice_V2/yhqLq.php?yhq_id="+get_yhq_id+"&member_id="+Login_Activity.member_id+"&get_barcode="+get_barcode+"&get_corp_id="+get_corp_id;
	 		       HttpPost httpPost = new HttpPost(urlString);
	 		       
		           HttpResponse response = httpClient.execute(httpPost);	
		           HttpEntity entity =response.getEntity();
		           if (entity != null) {
		            InputStream instream = entity.getContent();
		            String result= RestClient.convertStreamToString(instream);
		            // Spaces and newlines are removed before the reply is checked, so " success
		            // 42\n" becomes "success42".
		            String resultWithoutSpace=result.replace(" ", "");
		            String resultNoEnter=resultWithoutSpace.replace("\n", "");
	
		             if(resultNoEnter.startsWith("success")){
		            	 // "success" is seven characters, so the rest of the reply is the consume
		            	 // id: "success42" gives "42".
		            	 consume_id=resultNoEnter.substring(7);
		            	 showQrcodeDialog();
		             } 
		             else{
		            	 // Any other reply is shown whole in a short toast after the error prefix.
		            	 Toast.makeText(getApplicationContext(), "出错:"+resultNoEnter, Toast.LENGTH_SHORT).show();
		               }

		           }
	        }
        } catch (Exception e) {
            e.printStackTrace();
         } finally{
        	 // This runs on every path, including the login redirect, error replies and
        	 // exceptions.
        	 progressdialog.dismiss(); 
         }   
		}
		
		/**
		 * Removing pending message 0 first means taps within one second produce one request; taps
		 * 300 ms apart fire once, 1000 ms after the second tap.
		 */
		public void sleep(long delayMillis) {  
             this.removeMessages(0);  
             sendMessageDelayed(obtainMessage(0), delayMillis);  
        }  
	}
	
	   /**
	    * Shows the claimed coupon's QR code in a dialog. The image is built from consume_id, so
	    * this must run after a successful claim.
	    */
	   public void showQrcodeDialog(){
		   LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		   View textEntryView = inflater.inflate(R.layout.showyhqqrcode, null);
		   String img_url="http://www.coupon-site.example/qrcode/showqrcode.php?id="+consume_id;
		   // The bitmap is fetched by GetHttpImage.getHttpBitmap before the dialog is built, so
		   // the dialog opens with the image already set.
		   Bitmap bitmap=GetHttpImage.getHttpBitmap(img_url);
		   ImageView imageView=(ImageView)textEntryView.findViewById(R.id.yhqqrcode_img);
		   imageView.setImageBitmap(bitmap);
		   
		   AlertDialog.Builder ad1=new AlertDialog.Builder(YhqDetail_Activity.this);
		   ad1.setView(textEntryView); 
		   ad1.setTitle("优惠券二维码");  
		   ad1.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
		     public void onClick(DialogInterface dialog, int which) { 
		    	 dialog.dismiss();
		     } 
		    });
	
		    ad1.show();// 显示对话框 
	   }
	
	/**
	 * Loads and shows the coupon details, then calls insertView_history. It reuses the sleep
	 * scheme of YhqLqHandler.
	 */
	class YhqDetailHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try {
				HttpClient httpClient = new DefaultHttpClient();
				StringBuilder builder = new StringBuilder();
	            
		        // Without a login the literal text "null" is sent as member_id.
		        if(Login_Activity.isLogin==true){
		          urlString = "http://api.coupon-site.example/o2o_App/user_multi/android/phpWebservice_V2/yhqDetail.php?yhq_id="+get_yhq_id+"&member_id="+Login_Activity.member_id;
		        }else{
		          urlString = "http://api.coupon-site.example/o2o_App/user_multi/android/phpWebservice_V2/yhqDetail.php?yhq_id="+get_yhq_id+"&member_id=null";   
		        }
		        
		        HttpPost httpPost = new HttpPost(urlString);
		           
		        HttpResponse response = httpClient.execute(httpPost);
			    HttpEntity entity =response.getEntity();
		        if (entity != null) {
		            InputStream instream = entity.getContent();
		            String result= RestClient.convertStreamToString(instream);
		            String resultWithoutSpace=result.replace(" ", "");
		            String resultNoEnter=resultWithoutSpace.replace("\n", "");
	
		             // Any stripped reply except exactly "error" is treated as a detail. The first
		             // body is used only for this check; the same post is executed again and its
		             // body is read line by line into builder for parsing.
		             if(!(resultNoEnter.equals("error"))){
			            HttpResponse response1 = httpClient.execute(httpPost);
		            	BufferedReader reader = 
		            		new BufferedReader(new InputStreamReader(response1.getEntity().getContent()));
		
		            	String line="";
		            	while((line=reader.readLine())!=null){
		                	builder.append(line);
		                }
		    
			           JSONObject jsonObject = new JSONObject(builder.toString());
			           // barcode and corp_id are saved for the claim request; shopinfo is a string
			           // that holds a JSON array and is parsed below.
			           get_barcode=jsonObject.getString("barcode");
			           get_corp_id=jsonObject.getString("corp_id");
			           shopinfo=jsonObject.getString("shopinfo");
			           
			           	corp_name=(TextView) findViewById(R.id.corp_name);
						corp_name.setText(jsonObject.getString("corp_name"));
						
						yhq_name=(TextView) findViewById(R.id.yhq_name);
						yhq_name.setText(jsonObject.getString("name"));
						
						yhq_introduce=(TextView) findViewById(R.id.yhq_introduce);
						yhq_introduce.setText(jsonObject.getString("introduce"));
						
						yhq_expire_date=(TextView) findViewById(R.id.yhq_expire_date);
						yhq_expire_date.setText(jsonObject.getString("expire_date"));
						
				
						yhq_pic=jsonObject.getString("yhq_pic");
						// An empty picture name selects the placeholder image and leaves
						// full_img_url unchanged; otherwise the thumbnail is requested at 210 by
						// 144 and the full-size path is saved for ShowPic_Activity.
						if(yhq_pic.equals("")){
							img_url="http://www.coupon-site.example/images/nopic.jpg";
						}else{
							img_url="http://www.coupon-site.example/getImage.php?type=1&w=210&h=144&fname="+jsonObject.getString("yhq_pic");
							full_img_url="http://www.coupon-site.example/pics/yhq/"+jsonObject.getString("yhq_pic");   
						}
						Bitmap bitmap=GetHttpImage.getHttpBitmap(img_url);
						imageView=(ImageView)findViewById(R.id.yhq_pic);
						imageView.setImageBitmap(bitmap);
						// The click reads full_img_url when tapped, not when the listener is made.
						imageView.setOnClickListener(new ImageView.OnClickListener() {
				            public void onClick(View v) {
				            	Bundle bundle = new Bundle();
				     		    bundle.putString("img_url", full_img_url); 
				     		    Intent intent=new Intent(YhqDetail_Activity.this,ShowPic_Activity.class);		  
				     		    intent.putExtras(bundle);
				     		    startActivity(intent);
				            }
						});
				    
				    	LinearLayout llShopinfo=(LinearLayout) findViewById(R.id.llShopinfo);
						// A parse error in the shop list is caught here, so the fields already
						// shown stay and the history insert still runs.
						try{
						  JSONArray jsonArrayShopinfo = new JSONArray(shopinfo);
						  for (shopIndex = 0; shopIndex < jsonArrayShopinfo.length(); shopIndex++) {
				    		JSONObject itemShopinfo = jsonArrayShopinfo.getJSONObject(shopIndex);           			
				        	shopid=itemShopinfo.getString("id");
				        	shopname=itemShopinfo.getString("shop_name");
				        	shopaddr=itemShopinfo.getString("shop_addr");
				        	shopaddr_bz=itemShopinfo.getString("addr_bz");
				        	
				        	RelativeLayout rlshop=new RelativeLayout(YhqDetail_Activity.this);
				        	rlshop.setPadding(0,10,0, 0);
				        	
				        	LinearLayout llshop=new LinearLayout(YhqDetail_Activity.this);
				        	llshop.setOrientation(LinearLayout.VERTICAL);
				    		
				    		TextView T_shop=new TextView(YhqDetail_Activity.this);
				    		T_shop.setText(shopname);
				    		// The loop variables change on each pass, so each view keeps its own
				    		// shop id or address note as a tag, and the listeners read v.getTag()
				    		// instead of the fields.
				    		T_shop.setTag(shopid);
				    		T_shop.setPadding(3, 0, 20, 3);
				    		T_shop.setTextSize(18);
				    		T_shop.setTextColor(Color.rgb(0, 0, 0));
				    		llshop.addView(T_shop);
				    		
				    		TextView T_add=new TextView(YhqDetail_Activity.this);
				    		T_add.setText(shopaddr);
				    		T_add.setTag(shopaddr_bz);
				    		T_add.setPadding(3, 0, 0, 0);
				    		T_add.setTextSize(14);
				    		T_add.setTextColor(Color.rgb(0, 0, 0));
				    		llshop.addView(T_add);
				    		
				    		RelativeLayout rl=new RelativeLayout(YhqDetail_Activity.this);
				    		// The map icon is 35 by 35 pixels, pinned to the right edge and
				    		// centered vertically beside the name and address.
				    		ViewGroup.MarginLayoutParams mp=new ViewGroup.MarginLayoutParams(35,35);
				        	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(mp);   	
				            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				            lp.addRule(RelativeLayout.CENTER_VERTICAL);

				            ImageView I_map=new ImageView(YhqDetail_Activity.this);
				        	I_map.setBackgroundResource(R.drawable.ic_address_unselected);
				        	I_map.setTag(shopaddr_bz);
				        	I_map.setLayoutParams(lp);
				        	
				        	rl.addView(I_map);
				        	rlshop.addView(llshop);
				        	rlshop.addView(rl);
				        	llShopinfo.addView(rlshop);
				        	
				        	T_shop.setOnClickListener(new TextView.OnClickListener() {
					            public void onClick(View v) {
					            	Bundle bundle = new Bundle();
					     		    bundle.putString("shop_id", v.getTag().toString()); 
					     		    Intent intent=new Intent(YhqDetail_Activity.this,ShDetail_Activity.class);		  
					     		    intent.putExtras(bundle);
					     		    startActivity(intent);
					            }
							});
				        	
				        	T_add.setOnClickListener(new TextView.OnClickListener() {
					            public void onClick(View v) {
					            	// An empty address note means no map location, so a toast is
					            	// shown instead of opening ShowMap_Activity; the map icon
					            	// below uses the same rule.
					            	if(!(v.getTag().toString().equals(""))){
					           		   Bundle bundle = new Bundle();
					        		   bundle.putString("shopaddr_bz", v.getTag().toString()); 
					        		   Intent intent=new Intent(YhqDetail_Activity.this,ShowMap_Activity.class); 
					        		   intent.putExtras(bundle);
					        		   startActivity(intent);
					           		  }
					           		  else{
					           		  	Toast.makeText(YhqDetail_Activity.this, "暂无地图信息!", Toast.LENGTH_LONG).show();
					           		  }
					            }
							});
				        	
				        	I_map.setOnClickListener(new ImageView.OnClickListener() {
					            public void onClick(View v) {
					            	if(!(v.getTag().toString().equals(""))){
					           		   Bundle bundle = new Bundle();
					        		   bundle.putString("shopaddr_bz", v.getTag().toString()); 
					        		   Intent intent=new Intent(YhqDetail_Activity.this,ShowMap_Activity.class); 
					        		   intent.putExtras(bundle);
					        		   startActivity(intent);
					           		  }
					           		  else{
					           		  	Toast.makeText(YhqDetail_Activity.this, "暂无地图信息!", Toast.LENGTH_LONG).show();
					           		  }
					            }
							});
						  }
				    	}
				       catch(JSONException e){ 
				        	System.out.println("Jsons parse error !");  
				        	e.printStackTrace();  
						}
				    	
		             } 
		             else{
		            	 Toast.makeText(getApplicationContext(), "查无此记录！", Toast.LENGTH_SHORT).show();            
		             }
		        }
		        // This runs after the request whatever the reply was; any exception it throws is
		        // caught below.
		        insertView_history();
	        }catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            // The loading cover is hidden on every outcome, success or failure.
	            findViewById(android.R.id.empty).setVisibility(View.GONE); 
	        }
		  }	
		 public void sleep(long delayMillis) {  
		          this.removeMessages(0);  
		          sendMessageDelayed(obtainMessage(0), delayMillis);  
		     }     
	}
	
	//创建数据库  
    private SQLiteDatabase openDatabase() {
        try {
            // On first use the bundled raw database is copied to this path; an existing file is
            // kept, so earlier history survives.
            String databaseFilename = Login_Activity.DATABASE_PATH + "/" + Login_Activity.DATABASE_FILENAME;
            File dir = new File(Login_Activity.DATABASE_PATH);
            if (!dir.exists()){
            	// mkdir creates only the last folder level, so the parent of DATABASE_PATH must
            	// already exist.
            	dir.mkdir();
            }
            if (!(new File(databaseFilename)).exists()) {
                InputStream is = getResources().openRawResource(R.raw.o2o_view_history);
                FileOutputStream fos = new FileOutputStream(databaseFilename);
                byte[] buffer = new byte[8192];
                int count = 0;
                // The copy uses an 8192-byte buffer until read returns no more bytes.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }

            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            return db;
        } catch (Exception e) {
        	// Any failure while copying or opening returns null instead of throwing.
        	return null;
        }
    }
	
	/*浏览历史*/
    private void insertView_history(){
		
		// Keeps each coupon once and moves a revisited coupon to the newest position. The values
		// inserted are read from the detail views, so this must run after the detail load.
		db = openDatabase();
		
		Cursor cursor=db.query("yhq_history", new String[]{"_id"}, "yhq_id=?", new String[]{get_yhq_id}, null, null, null);	
		Integer num0=cursor.getCount();
		// A coupon already in history has its old rows removed, so the insert below makes it the
		// newest entry and the row count stays the same.
		if(num0>0){
			String delsql0="delete from yhq_history where yhq_id=?";	
				try{
	            	db.execSQL(delsql0, new Object[]{get_yhq_id});//删除已经访问过的那条数据
	            }catch(SQLException sqle) { }
		}else{
		    String[] col=new String[]{"yhq_id","yhq_name"};
	        Cursor cur=db.query("yhq_history", col, null, null, null,null,null);
	        
	        Integer num=cur.getCount();
	        // With 20 rows and a new coupon, the row with the lowest _id is removed and the insert
	        // brings the count back to 20. Only one row is removed per visit, so a table above 20
	        // shrinks only as far as that.
	        if(num >=20){
	            String delsql="delete from yhq_history where _id=(select _id from yhq_history order by _id limit 1)";
	            try{
	            	db.execSQL(delsql);//删除第一条数据
	            }catch(SQLException sqle) { }
	        }
		}

        //visit_time
        SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd HH:mm");   
    	// The visit time holds month, day, hour and minute, with no year.
    	String visit_date   =   formatter.format(new Date());

        String sql ="insert into yhq_history (yhq_id,yhq_name,corp_name,yhq_expire_date,yhq_pic,visit_date) values(?,?,?,?,?,?)";
        try{
        	// The values come from the text views and yhq_pic set by the detail handler; an SQL
        	// error here is ignored and the visit is not recorded.
        	db.execSQL(sql, new Object[]{get_yhq_id, yhq_name.getText().toString(), corp_name.getText().toString(), yhq_expire_date.getText().toString(), yhq_pic, visit_date});
        }catch(SQLException sqle) { }

		db.close();
	    
	}
}
