/*
 * Loads one product's details by produce_id and shows them with a thumbnail and one row per shop
 * that sells it, and offers a share action. onCreate shows a loading view and queues the
 * CpDetailHandler message, which fetches the product JSON on the UI thread's handler, fills the
 * text views, and builds the shop rows dynamically. Shop rows and the image open
 * ShDetail_Activity, ShowMap_Activity or ShowPic_Activity through values stored in view tags or
 * fields. The share button reads produce_name and shopname, which are null until the handler has
 * filled them.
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

public class CpDetail_Activity extends Activity {
    /**
     * Created at field initialisation, so its messages run on the UI thread, which lets
     * handleMessage update views.
     */
    private CpDetailHandler mCpDetailHandler = new CpDetailHandler();
	/**
	 * shopid, shopname, shopaddr and shopaddr_bz are overwritten for each shop in the loop; after
	 * it, they hold the last shop's values.
	 */
	String get_produce_id,shopid,get_produce_p_pic,shopname,shopaddr,shopaddr_bz;
	TextView produce_name,produce_price,produce_p_pl,produce_p_kg,produce_p_sypc,produce_p_syrq,produce_p_bzq,produce_p_ssgs,produce_p_tel;
	String shopinfo;
	LinearLayout llrecommend;
	String img_url,full_img_url;
	TextView tvTitle;
	/**
	 * A field used as the shop loop's counter, so it keeps the shop count once the loop ends.
	 */
	int shopIndex;
    private ImageView imageView;
       
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bb = new Bundle();
		bb=this.getIntent().getExtras();
		get_produce_id=bb.getString("produce_id");
		setContentView(R.layout.cpdetail);
        tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText(R.string.cp_detail);
		// Offline, only the connection message is shown; no load is queued and no buttons are
		// wired.
		if(!O2osh_userApp.isConnectInternet){
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		}else{
		    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			// Queues the detail load one second later; the buttons below are wired before it runs.
			mCpDetailHandler.sleep(1000);
	       Button btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
	       btnReturn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
	        });

	       Button btn_send = (Button) this.findViewById(R.id.btn_send);
	       btn_send.setOnClickListener(new Button.OnClickListener() {
		    	@Override
		    	public void onClick(View arg0) {
		    		// Before the product has loaded (or after its load failed) there is nothing to share.
		    		if(produce_name == null) return;
		    		// For example, shop "A" and product "B" give "A    产品    B    " followed by
		    		// the product page link. shopname is the last listed shop, or null if none
		    		// were listed.
		    		String sendContent = shopname + "    " + "产品" + "    "+ produce_name.getText().toString() + "    "+ "http://www.lifeshop.example/cpdetail.php?id="+get_produce_id;

		    		Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "share");
					intent.putExtra(Intent.EXTRA_TEXT, sendContent);
					startActivity(Intent.createChooser(intent, "转发给朋友"));
		    	}
		    });
		}
	}
    class CpDetailHandler extends Handler {
	     /**
	      * Fetches the product and, unless the body is exactly "error", fills the views and shop
	      * rows. The finally block hides the loading view on success, error or exception alike.
	      */
	     public void handleMessage(Message msg) {
	    	  try {
    		          HttpClient httpClient = new DefaultHttpClient();
    		           StringBuilder stringBuilder = new StringBuilder();
    		           String urlString = "http://api.lifeshop.example/app/android/phpWebservice_V2/cpDetail.php?produce_id="+get_produce_id;
                       HttpPost httpPost = new HttpPost(urlString);
                       HttpResponse httpResponse = httpClient.execute(httpPost);  
                       HttpEntity entity = httpResponse.getEntity();  
                       if (entity != null) {
                    	   InputStream instream = entity.getContent();
                    	   String result= RestClient.convertStreamToString(instream);
                    	   // All spaces and newlines are removed before the comparison, so a body
                    	   // such as " error\n" still counts as no record.
                    	   result =result.replace(" ", ""); 
		        	       result=result.replace("\n","");
		        	       if(result.equals("error")){
		        	    	   Toast.makeText(getApplicationContext(), "查无此记录！", Toast.LENGTH_SHORT).show();
		        	       }else{
                               // A second request reads the body line by line; the line breaks are
                               // dropped when the lines are joined for the JSON parser.
                               HttpResponse response = httpClient.execute(httpPost);
                               BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                               String line = null;                                
                               // Get the data                
                               line = reader.readLine();
                               while (line != null) {
                                   stringBuilder.append(line);
                                   line = reader.readLine();
                               }
                               JSONObject posts_obj = new JSONObject(stringBuilder.toString());
                               produce_name = (TextView) findViewById(R.id.produce_name);
                               produce_name.setText(posts_obj.getString("name"));
                               produce_price = (TextView) findViewById(R.id.produce_price);
                               produce_price.setText(posts_obj.getString("price")+"元");
                               produce_p_pl = (TextView) findViewById(R.id.produce_p_pl);
                               produce_p_pl.setText(posts_obj.getString("p_pl"));
                               produce_p_kg = (TextView) findViewById(R.id.produce_p_kg);
                               produce_p_kg.setText(posts_obj.getString("p_kg"));
                               produce_p_sypc = (TextView) findViewById(R.id.produce_p_sypc);
                               produce_p_sypc.setText(posts_obj.getString("p_sypc"));
                               produce_p_syrq = (TextView) findViewById(R.id.produce_p_syrq);
                               produce_p_syrq.setText(posts_obj.getString("p_syrq"));
                               produce_p_bzq = (TextView) findViewById(R.id.produce_p_bzq);
                               produce_p_bzq.setText(posts_obj.getString("p_bzq"));
                               produce_p_ssgs = (TextView) findViewById(R.id.produce_p_ssgs);
                               produce_p_ssgs.setText(posts_obj.getString("corp_name"));
                               produce_p_tel = (TextView) findViewById(R.id.produce_p_tel);
                               produce_p_tel.setText(posts_obj.getString("telephone"));
                               // shopinfo is a string holding JSON array text, parsed later in its
                               // own try block.
                               shopinfo = posts_obj.getString("shopinfo");
                               // With no picture, a placeholder is shown and full_img_url is left
                               // unset. Otherwise the thumbnail is requested at 210×144, and the
                               // full-size path is kept for the image click.
                               if(posts_obj.getString("p_pic").equals("")){
                            	   img_url ="http://www.lifeshop.example/images/nopic.jpg";
                               }else{
                                  img_url = "http://www.lifeshop.example/getImage.php?type=3&fname="+posts_obj.getString("p_pic")+"&w=210&h=144";
                                  full_img_url ="http://www.lifeshop.example/pics/produce/"+posts_obj.getString("p_pic");
                               }
                               // The image is downloaded synchronously inside the handler, so the
                               // rest of the screen fills only after it arrives.
                               Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
        				       imageView = (ImageView)findViewById(R.id.produce_p_pic); 
        				       imageView.setImageBitmap(bitmap);
        				       imageView.setOnClickListener(new ImageView.OnClickListener() {
	   							@Override
	   				            	public void onClick(View v) {
	   								  Bundle bb = new Bundle();
	   								  bb.putString("img_url",full_img_url);
	   						          Intent it = new Intent(CpDetail_Activity.this,ShowPic_Activity.class);
	   						          it.putExtras(bb);                      	       		    	
	   						          startActivity(it);
	   							}
	   						   });  	
                               
        				       // Final so it is usable in the loop below; each shop row is
        				       // appended to this container.
        				       final LinearLayout llShopinfo = (LinearLayout) findViewById(R.id.llShopinfo);
       	             		  try {
       						      JSONArray jArray = new JSONArray(shopinfo);
       						      // One row per shop entry: a vertical name-and-address column on
       						      // the left and a map icon on the right.
       						      for (shopIndex= 0; shopIndex < jArray.length(); shopIndex++) {
       						      JSONObject jsonObj = jArray.getJSONObject(shopIndex);
       						      shopid = jsonObj.getString("id");
       						      shopname = jsonObj.getString("shop_name");
       						      shopaddr = jsonObj.getString("shop_addr");
       						      shopaddr_bz = jsonObj.getString("addr_bz");    						      
	    						  
	    						  RelativeLayout rlshop = new RelativeLayout(CpDetail_Activity.this);
	    						  // The ten-pixel top padding separates consecutive shop rows.
	    						  rlshop.setPadding(0, 10, 0, 0);
	    						  
	    						  LinearLayout llshop=new LinearLayout(CpDetail_Activity.this);
		    					  llshop.setOrientation(LinearLayout.VERTICAL);	
	    						  
	    						  TextView T_shop=new TextView(CpDetail_Activity.this);
	    						  T_shop.setText(shopname);
	    						  // The shop id is stored in the tag so the shared click listener
	    						  // can tell which shop was tapped.
	    						  T_shop.setTag(shopid);
	    						  T_shop.setPadding(3, 0, 20, 3);
	    						  T_shop.setTextSize(18);
	    						  T_shop.setTextColor(Color.rgb(0,0,0));
	    						  llshop.addView(T_shop);
	    						  
	    						  TextView T_add=new TextView(CpDetail_Activity.this);
	    						  T_add.setText(shopaddr);
	    						  // The address note is stored as the tag; the address text and
	    						  // the map icon both open the map from it.
	    						  T_add.setTag(shopaddr_bz);
	    						  T_add.setPadding(3, 0, 0, 0);
	    						  T_add.setTextSize(14);
	    						  T_add.setTextColor(Color.rgb(0,0,0));
	    						  llshop.addView(T_add);
	    						  
	    						  RelativeLayout rl=new RelativeLayout(CpDetail_Activity.this);	    						  
	    						  // The icon is 35×35 pixels, pinned to the right edge and centred
	    						  // vertically within the row.
	    						  ViewGroup.MarginLayoutParams mp=new ViewGroup.MarginLayoutParams(35, 35);
	    				  	      RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(mp);
	    					      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);   
	    					      lp.addRule(RelativeLayout.CENTER_VERTICAL);
	    	    				      ImageView I_map = new ImageView(CpDetail_Activity.this);  
	    	    				  	  I_map.setBackgroundResource(R.drawable.ic_address_unselected);
	    	    				  	  I_map.setTag(shopaddr_bz);
	    	    				  	  I_map.setLayoutParams(lp);
	    	    				  	  rl.addView(I_map);
	    						  
	    						  rlshop.addView(llshop);
	    						  rlshop.addView(rl);
	    						  llShopinfo.addView(rlshop);
	    						  
	    					      T_shop.setOnClickListener(new TextView.OnClickListener() {
	    						    	@Override
				       					public void onClick(View v) {
				       						  Bundle bb = new Bundle();
										      bb.putString("shop_id",v.getTag().toString());
							                  Intent it = new Intent(CpDetail_Activity.this,ShDetail_Activity.class);
							                  it.putExtras(bb);                                  	       		    	
							                  startActivity(it); 
				       					}
	    			    	  	      });
	    					      
	    					      T_add.setOnClickListener(new TextView.OnClickListener() {
   							    	@Override
   				       					public void onClick(View v) {
   				       					    // An empty address note means no map position, so a
   				       					    // toast is shown and no map screen opens.
   				       					    if(v.getTag().toString().equals("")){
   						    	   		    	Toast.makeText(CpDetail_Activity.this, "暂无地图信息!", Toast.LENGTH_LONG).show();	
   				       					    }else{
   						       					  Bundle bb = new Bundle();
   						       					  bb.putString("shopaddr_bz",v.getTag().toString());
   						       					  Intent it = new Intent(CpDetail_Activity.this,ShowMap_Activity.class);
   						       					  it.putExtras(bb); 
   						       					  startActivity(it); 
   				       					    }
   				       					}
   			    	  	             });
	    					      
	    					      I_map.setOnClickListener(new ImageView.OnClickListener() {
   										@Override
   							            	public void onClick(View v) {
 				       					    if(v.getTag().toString().equals("")){
 						    	   		    	Toast.makeText(CpDetail_Activity.this, "暂无地图信息!", Toast.LENGTH_LONG).show();	
 				       					    }else{
 						       					  Bundle bb = new Bundle();
 						       					  bb.putString("shopaddr_bz",v.getTag().toString());
 						       					  Intent it = new Intent(CpDetail_Activity.this,ShowMap_Activity.class);
 						       					  it.putExtras(bb); 
 						       					  startActivity(it); 
 						       					}
 				       					}
   			    	  	         });

       						    }
       					    } catch (JSONException e) {
                                  System.out.println("Jsons parse error !"); 
                                  e.printStackTrace();
       					    }        						
                               
                               
	   			        }                                    	    
                      }  
                  } catch (Exception e) {
                      e.printStackTrace();                        
                  } finally{
                	  findViewById(android.R.id.empty).setVisibility(View.GONE);
                  }
        }
	    /**
	     * Called once from onCreate; the message what-code 0 is the only one this handler uses.
	     */
	    public void sleep(long delayMillis) {
            // remove any pending sleep message and add a new one
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);

        }    	
    }

}
