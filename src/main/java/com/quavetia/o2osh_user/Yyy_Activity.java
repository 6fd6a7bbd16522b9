/*
 * Runs a shake-to-discover product screen. A strong accelerometer reading, or picking a product
 * type in the spinner, hides the button area and shows the loading view. Either path then
 * schedules a fetch one second later through CpDetailHandler. The fetch posts the selected type to
 * a web service, fills the product views and picture from the returned JSON object, and rebuilds
 * one row per shop from its "shopinfo" array; each row opens shop detail or map screens. Sensor
 * listening starts in onResume and stops in onPause and onStop. Fields such as selType, shopname,
 * get_produce_id and produce_name carry data from the fetch to the share button.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇功能
 * 
 * */
public class Yyy_Activity extends Activity implements SensorEventListener {
	/**
	 * Message code posted from onSensorChanged; it is the only code the shake handler acts on.
	 */
	private static final int SENSOR_SHAKE = 10;
	
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Created once in onCreate and only ever paused and rewound, never stopped, so the same player
	 * can sound again on every shake.
	 */
	private MediaPlayer player;	
	
	Random r = new Random();  
	
	Button btn_shake;
	int shopIndex;

	LinearLayout llrecommend;
	TextView tvTitle;
	
	/**
	 * Raw JSON array text of shops from the last response; it is parsed into rows further down.
	 */
	String shopinfo;
	String shopid;
	/**
	 * Overwritten on each pass of the shop loop, so after a fetch it holds the last shop's name,
	 * which the share text uses.
	 */
	String shopname;
	String shopaddr;
	String shopaddr_bz;
	
	/**
	 * Id of the product from the last fetch; it becomes the id query value in the shared link.
	 */
	String get_produce_id;
	String get_produce_p_pic;
	/**
	 * Stays null until the first successful fetch assigns it; the share button uses that null to
	 * do nothing.
	 */
	TextView produce_name;
	TextView produce_price;
	TextView produce_p_pl;
	TextView produce_p_kg;
	TextView produce_p_sypc;
	TextView produce_p_syrq;
	TextView produce_p_bzq;
	TextView produce_p_ssgs;
	TextView produce_p_tel;
	
	/**
	 * Label of the spinner's current item, sent as the type parameter. String.valueOf turns a null
	 * selType into the text "null" rather than throwing.
	 */
	String selType;
	String img_url;
	/**
	 * Assigned only when p_pic is non-empty, so an empty p_pic leaves whatever value the previous
	 * fetch set, or null.
	 */
	String full_img_url;
	private ImageView imageView;
	
	Spinner s1;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yyy);
		
		// 定义页面标题
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.usercenter_yyy);
		
		// 返回按钮事件
		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Yyy_Activity.this.finish();	
			}
		});
		
		s1 = (Spinner)findViewById(R.id.spinnerproduce_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.produce_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);
		s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Choosing a type records it and then runs the same hide, show-loading and
				// delayed-fetch steps as a shake.
				selType = arg0.getItemAtPosition(arg2).toString();
				//执行摇一摇操作
				findViewById(R.id.rlbtn).setVisibility(View.GONE);
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				//这里延时是为了便于产生快速摇晃手机的效果，给人摇一摇的正在为你产生结果的感觉
				mCpDetailHandler.sleep(1 * 1000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}});
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		player = MediaPlayer.create(this, R.raw.shake);
		
		//摇一摇按钮
		btn_shake = (Button)findViewById(R.id.btn_shake);
		btn_shake.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		Button btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 尚未摇到产品时无可转发
				if (produce_name == null) return;
				// Joins the last shop name, the word for product, the product name and the detail
				// link with four spaces between each, e.g. shop "A", product "B", id 7 gives "A
				// 产品    B    …cpdetail.php?id=7".
				String sendContent = shopname+"    "+"产品"+"    "+produce_name.getText().toString()+"    "+"http://www.shop.example/cpdetail.php?id="+get_produce_id;
			    Intent intent = new Intent(Intent.ACTION_SEND);       
	            intent.setType("text/plain");       
	            intent.putExtra(Intent.EXTRA_SUBJECT, "share");       
	            intent.putExtra(Intent.EXTRA_TEXT, sendContent);       
	            startActivity(Intent.createChooser(intent, "转发给朋友"));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (sensorManager != null) {
			// SENSOR_DELAY_GAME delivers readings often enough that a short, sharp shake is seen.
			sensorManager.registerListener(this, 
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
					SensorManager.SENSOR_DELAY_GAME);
		}		
	}

	protected void onStop() {
		sensorManager.unregisterListener(this);
		super.onStop();
		
		// 暂停声音文件（stop 后不能再 start，回到页面后摇一摇就没有声音）
		if (player.isPlaying()) {
			player.pause();
		}
	}

	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		float z = values[2];

		// The threshold is in m/s² per axis. A phone lying still reads about 9.8 on one axis and
		// does not trigger; a reading of x = -21 passes because the absolute value is compared.
		int medumValue = 19;

		if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {			
			// When offline, only the toast appears: no sound, vibration or fetch.
			if (!O2osh_userApp.isConnectInternet) {
				Toast.makeText(getApplicationContext(), "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();				
			} else {
				try {
					player.start();
					
					// 监听音频播放完毕事件
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer arg0) {
							player.pause();
							player.seekTo(0);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Vibrates for 500 ms as feedback.
				vibrator.vibrate(500); 
				// The work is queued on the handler rather than done here, so the view changes run
				// in the handler's message processing.
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Bound to the looper of the thread that creates the activity; it reacts only to SENSOR_SHAKE.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SENSOR_SHAKE:
				//执行摇一摇操作
				findViewById(R.id.rlbtn).setVisibility(View.GONE);
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				//这里延时是为了便于产生快速摇晃手机的效果，给人摇一摇的正在为你产生结果的感觉
				mCpDetailHandler.sleep(1 * 1000);
				break;

			}
		}
	};

	private CpDetailHandler mCpDetailHandler = new CpDetailHandler();

	/**
	 * handleMessage ignores msg.what and runs the whole request, parse and view update on this
	 * handler's thread. Messages reach it only through sleep.
	 */
	class CpDetailHandler extends Handler {

		public void handleMessage(android.os.Message msg) {
			try
			{
				HttpClient httpClient = new DefaultHttpClient();
				StringBuilder builder = new StringBuilder();
				// The type is URL-encoded as UTF-8 so that non-ASCII labels survive in the query
				// string.
				String urlString = "http://api.shop.example/o2o_App/user_multi/android/phpWebservice_V2/shop_yyy.php?type=" + URLEncoder.encode(String.valueOf(selType), "UTF-8");
			
				HttpPost request = new HttpPost(urlString);
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
				// With no entity, every step is skipped and only the finally block runs.
				if (null != entity) {					
					String info = RestClient.convertStreamToString(entity
							.getContent());
					// 去除空格及换行
					info = info.replace(" ", "").replace("\n", "");
					
					// 判断结果集
					if (!info.equals("error")) {

						String line = null;
						response = httpClient.execute(request);
						// 定义BufferedReader输入流来读取URL的响应
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						while ((line = reader.readLine()) != null) {
		                    builder.append(line);
		                }

						// Expects the keys id, name, price, p_pl, p_kg, p_sypc, p_syrq, p_bzq,
						// corp_name, telephone, shopinfo and p_pic. A missing key makes getString
						// throw, which the outer catch absorbs, leaving the fields already set on
						// screen.
						JSONObject jObjects = new JSONObject(
		                        builder.toString());
		                        	   get_produce_id = jObjects.getString("id");
		                        	// 显示产品名称
				                        produce_name = (TextView) findViewById(R.id.produce_name);
				                        produce_name.setText(jObjects.getString("name"));
				                        // 显示产品价格
				                        produce_price = (TextView) findViewById(R.id.produce_price);
				                        // The currency unit is appended to the raw text, e.g.
				                        // "12.5" becomes "12.5元".
				                        produce_price.setText(jObjects.getString("price") + "元");
				                        // 显示产品成分列表
				                        produce_p_pl = (TextView) findViewById(R.id.produce_p_pl);
				                        produce_p_pl.setText(jObjects.getString("p_pl"));
				                        // 显示产品重量
				                        produce_p_kg = (TextView) findViewById(R.id.produce_p_kg);
				                        produce_p_kg.setText(jObjects.getString("p_kg"));
				                        // 显示使用配处
				                        produce_p_sypc = (TextView) findViewById(R.id.produce_p_sypc);
				                        produce_p_sypc.setText(jObjects.getString("p_sypc"));
				                        // 显示使用日期
				                        produce_p_syrq = (TextView) findViewById(R.id.produce_p_syrq);
				                        produce_p_syrq.setText(jObjects.getString("p_syrq"));
				                        // 显示保质期
				                        produce_p_bzq = (TextView) findViewById(R.id.produce_p_bzq);
				                        produce_p_bzq.setText(jObjects.getString("p_bzq"));				                        
				                        // 显示所属公司
				                        produce_p_ssgs = (TextView) findViewById(R.id.produce_p_ssgs);
				                        produce_p_ssgs.setText(jObjects.getString("corp_name"));    
				                        // 显示电话
				                        produce_p_tel = (TextView) findViewById(R.id.produce_p_tel);
				                        produce_p_tel.setText(jObjects.getString("telephone")); 
				                        //显示店铺信息
				                        shopinfo = jObjects.getString("shopinfo");				                        
				                        // 显示产品图片
				                        if (jObjects.getString("p_pic").equals("")) {
												img_url = "http://www.shop.example/images/nopic.jpg";
										} else {
												img_url = "http://www.shop.example/getImage.php?type=3&fname="+ jObjects.getString("p_pic")+"&w=210&h=144";
												full_img_url = "http://www.shop.example/pics/produce/"+ jObjects.getString("p_pic");
										}
										Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
										imageView = (ImageView)findViewById(R.id.produce_p_pic);										
										imageView.setImageBitmap(bitmap);
										
										// A tap opens ShowPic_Activity and passes full_img_url
										// under the key "img_url".
										imageView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Bundle bundle = new Bundle();
												bundle.putString("img_url",full_img_url);
												Intent intent = new Intent(Yyy_Activity.this,ShowPic_Activity.class);
												intent.putExtras(bundle);
												startActivity(intent);												
											}
										});
										
										LinearLayout llShopinfo = (LinearLayout)findViewById(R.id.llShopinfo);
										try{
												
												// A parse error in the shop array is caught here, so
												// the product details already shown stay in place.
												JSONArray jsonArray = new JSONArray(shopinfo);
												// 清除上一次摇到的店铺
												llShopinfo.removeAllViews();
												// Each array element becomes one row: a name text
												// tagged with the shop id, an address text, and a
												// map icon; the last two are tagged with addr_bz.
												for(shopIndex=0; shopIndex<jsonArray.length();shopIndex++) {
													JSONObject jsonObject = jsonArray.getJSONObject(shopIndex);
													shopid = jsonObject.getString("id");
													shopname= jsonObject.getString("shop_name");
													shopaddr = jsonObject.getString("shop_addr");
													shopaddr_bz = jsonObject.getString("addr_bz");
													RelativeLayout rlshop =new RelativeLayout(Yyy_Activity.this);
													rlshop.setPadding(0, 10, 0, 0);
													
													LinearLayout llshop = new LinearLayout(Yyy_Activity.this);
													llshop.setOrientation(LinearLayout.VERTICAL);
													
													TextView T_shop =new TextView(Yyy_Activity.this);
													T_shop.setText(shopname);
													// The id travels in the view tag because shopid and
													// the other shop fields are overwritten on every
													// pass; the listeners read v.getTag() instead of the
													// fields.
													T_shop.setTag(shopid);
													T_shop.setPadding(3, 0, 20, 3);
													T_shop.setTextSize(18);
													T_shop.setTextColor(Color.rgb(0, 0, 0));	
													llshop.addView(T_shop);
													
													TextView T_add =new TextView(Yyy_Activity.this);
													T_add.setText(shopaddr);
													T_add.setTag(shopaddr_bz);
													T_add.setPadding(3, 0, 0, 0);
													T_add.setTextSize(14);
													T_add.setTextColor(Color.rgb(0, 0, 0));													
													llshop.addView(T_add);
													
													RelativeLayout rl =new RelativeLayout(Yyy_Activity.this);
													// The map icon is 35×35 pixels, aligned to the right
													// edge of the row and centred vertically.
													ViewGroup.MarginLayoutParams mp=new ViewGroup.MarginLayoutParams(35, 35); 
													RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(mp);
													lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
													lp.addRule(RelativeLayout.CENTER_VERTICAL);  													
													ImageView I_map =new ImageView(Yyy_Activity.this);
													I_map.setBackgroundResource(R.drawable.ic_address_unselected);
													I_map.setTag(shopaddr_bz); 
													I_map.setLayoutParams(lp);
													rl.addView(I_map);
													
													
													rlshop.addView(llshop);
													rlshop.addView(rl);	
													
													llShopinfo.addView(rlshop);
													T_shop.setOnClickListener(new View.OnClickListener() {			
														public void onClick(View v) {
															Bundle bundle = new Bundle();
															bundle.putString("shop_id",v.getTag().toString());
															Intent intent = new Intent(Yyy_Activity.this,
																	ShDetail_Activity.class);
															intent.putExtras(bundle);
															startActivity(intent);															
														}
													});
													
													T_add.setOnClickListener(new View.OnClickListener() {	
														@Override
														public void onClick(View v) {
															             // An empty addr_bz shows a "no map information"
															             // toast. Otherwise the value is passed to
															             // ShowMap_Activity under the key "shopaddr_bz".
															             if (v.getTag().toString().equals("")){
														                	 Toast.makeText(Yyy_Activity.this,"暂无地图信息!", Toast.LENGTH_LONG).show();
										                        		} else {
											                        		Bundle bundle = new Bundle();
																			bundle.putString("shopaddr_bz",v.getTag().toString());
																			Intent intent = new Intent(Yyy_Activity.this, ShowMap_Activity.class);
																			intent.putExtras(bundle);
																			startActivity(intent);
										                        		}										
														}																				
													});
													// The icon behaves exactly like tapping the address
													// text, using the same tag value.
													I_map.setOnClickListener(new View.OnClickListener() {														
														@Override
														public void onClick(View v) {
															if (v.getTag().toString().equals("")){
											                	 Toast.makeText(Yyy_Activity.this,"暂无地图信息!", Toast.LENGTH_LONG).show();
							                        		} else {
								                        		Bundle bundle = new Bundle();
																bundle.putString("shopaddr_bz",v.getTag().toString());
																Intent intent = new Intent(Yyy_Activity.this, ShowMap_Activity.class);
																intent.putExtras(bundle);
																startActivity(intent);
							                        		}
														}
													});
													
												}												
											} catch (JSONException e) {
												System.out.println("Jsons parse error !");
												e.printStackTrace();
											}
						
					} else {
						// 提示信息
						Toast.makeText(getApplicationContext(), "查无此记录！",	Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Even with this return, the finally block still runs and hides the loading view.
				return;
			}finally{
				// The loading view is hidden on every path: success, the "error" response, a null
				// entity or an exception.
				findViewById(android.R.id.empty).setVisibility(View.GONE);
			}
		}
		//这里定义摇一摇延时的时间函数
		public void sleep(long delayMillis) {
			// Cancels any pending fetch before scheduling a new one. For example, triggers at 0 s
			// and 0.4 s give a single fetch at 1.4 s.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);			
			}		
		}
	
	}
