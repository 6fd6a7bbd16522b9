/*
 * Shows another member's food ranking lists, fetched from a web endpoint in pages of twenty, with
 * pickers for sort order and category. onCreate reads member_id and usernick from the launching
 * intent's extras. It then builds the XListView and its adapter over the shared listItem list and
 * schedules a fetch through CpListHandler.sleep. Each fetch builds a query from ordertype,
 * startnum, number, member_id, needpz and catalog, refills the category arrays, appends rows to
 * listItem and notifies the adapter. Changing sort or category clears listItem and resets startnum
 * to 0 before fetching again, and tapping a row opens Trmsphbdp_Activity.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Trmsphb_Activity extends Activity implements XListView.IXListViewListener {
    TextView tvTitle, top_title;
    Button btn_search;
    HttpPost httppost;
    ArrayList<HashMap<String, String>> listItem;
    ListViewAdapter adapter;
    int default_image;
    EditText et_search;
    TextView et_keyword;
    Button et_sort;
    Button et_lb;
    /**
     * Sent as the ordertype query parameter; "1" matches the first sortTxt entry and "2" the
     * second, as set by the sort dialog.
     */
    String ordertype = "1";
    String[] sortTxt = { "按人气指数排序", "按点评指数排序" };
    JSONArray phbflArray;
    String get_member_id;
    String get_usernick;
    /**
     * flid and flname are parallel arrays filled from the same phbfllist reply, so index i in the
     * category dialog pairs flname[i] with flid[i]; both stay null until a reply has been parsed.
     */
    String[] flid;
    String[] flname;
    String show_ordertype, show_flname;
    String zxtype, zxid;
    /**
     * Shared by all row clicks; each click overwrites the same four keys before starting the
     * detail activity.
     */
    Bundle bundle = new Bundle();

    int TIMEOUT_MILLISEC = 10000;

    private Handler mHandler;
    private XListView mListView;

    /**
     * number is the page size sent as limitnum, and startnum is the offset of the next page to
     * request.
     */
    Integer number = 20;
    Integer startnum = 0;
    String needpz = "1";
    /**
     * Empty until a category is picked, so early requests send catalog with no value.
     */
    String catalog = "";

    /**
     * Created with the activity on the main thread, so its handleMessage runs on the main looper
     * and can touch views directly.
     */
    private CpListHandler mCpListHandler = new CpListHandler();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	Bundle bundle = new Bundle();
	// The launching intent must carry extras, since member_id and usernick are read from them
	// right after.
	bundle = this.getIntent().getExtras();
	get_member_id = bundle.getString("member_id");
	get_usernick = bundle.getString("usernick");
	setContentView(R.layout.lv5);
	tvTitle = (TextView) super.findViewById(R.id.topbar_tvTitle);
	tvTitle.setText("他人美食排行榜");
	
	top_title = (TextView) super.findViewById(R.id.top_title);
	top_title.setText(get_usernick + "的排行榜");
	
	Button btnReturn = (Button) super.findViewById(R.id.topbar_btnReturn);
	btnReturn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	// Without a connection, the empty view switches to its no-connection text, and neither the
	// list nor the filter buttons are set up.
	if (!O2osh_userApp.isConnectInternet) {
	    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	    findViewById(R.id.emptyProgress).setVisibility(View.GONE);
	    findViewById(R.id.loadingText).setVisibility(View.GONE);
	    findViewById(R.id.connText).setVisibility(View.VISIBLE);
	} else {
	  
	    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	    
	    listItem = new ArrayList<HashMap<String, String>>();
	    
	    // The fetch runs a second later as a handler message, after this method has created
	    // mListView and adapter below.
	    mCpListHandler.sleep(1000);
	    mListView = (XListView) findViewById(R.id.xListView);
	    adapter = new ListViewAdapter(this, listItem);
	    mListView.setAdapter(adapter);
	    // Only load-more at the bottom is used; onRefresh does nothing.
	    mListView.setPullRefreshEnable(false);
	    // 设置监听器
	    mListView.setXListViewListener(this);
	    mHandler = new Handler();
	    
	    //sort setting
	    et_sort = (Button) findViewById(R.id.filter1);
	    et_sort.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		    new AlertDialog.Builder(Trmsphb_Activity.this).setTitle("请选择排序类型").setItems(sortTxt, new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
			    // Cases follow the sortTxt order; any other index leaves show_ordertype and
			    // ordertype unchanged.
			    switch (which) {
				case 0:
				    show_ordertype = "按人气指数排序";
				    ordertype = "1";
				break;

				case 1:
				    show_ordertype = "按点评指数排序";
				    ordertype = "2";
				break;
			    }
			    et_sort.setText(show_ordertype);
			    
			    findViewById(R.id.no_result).setVisibility(View.GONE);
			    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			    
			    // Clearing rows and resetting startnum to 0 restarts paging, so numbering begins
			    // again at No.1 under the new sort.
			    listItem.clear();
			    adapter.notifyDataSetChanged();
			    startnum = 0;			    
			    mCpListHandler.sleep(1000);
			    
			}
		    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			}
		    }).show();
		}

	    });
	    
	    //cp category  setting
	    et_lb = (Button) findViewById(R.id.filter2);
	    et_lb.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		    // flname must already be filled by a finished fetch for this dialog to list any
		    // categories.
		    new AlertDialog.Builder(Trmsphb_Activity.this).setTitle("请选择分类").setItems(flname, new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
			    show_flname = flname[which];
			    // The same index into flid gives the category id that is sent as catalog.
			    catalog = flid[which];
			    et_lb.setText(show_flname);
			    findViewById(R.id.no_result).setVisibility(View.GONE);
			    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			    
			    listItem.clear(); 
			    adapter.notifyDataSetChanged();
			    startnum = 0;
			    mCpListHandler.sleep(1000);
			    
			}
		    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			}
		    }).show();
		}

	    });
	    
	    
	}
    }

    public void onRefresh() {

    }

    public void onLoadMore() {
	// After one second, queues the next page fetch with almost no delay and ends the XListView's
	// loading indicators.
	mHandler.postDelayed(new Runnable() {
	    public void run() {

		// sleep drops any queued fetch first, so repeated load-more triggers collapse into one
		// request.
		mCpListHandler.sleep(1);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	    }
	}, 1000);
    }

    public void getFlIdList(JSONArray jArray) {
	try {
	    // The array is sized to the reply; if one entry fails to parse, later slots stay null and
	    // the error is only logged.
	    flid = new String[jArray.length()];
	    for (int i = 0; i < jArray.length(); i++) {
		String id = jArray.getJSONObject(i).getString("id");
		flid[i] = id;
	    }
	} catch (Exception e) {
	    Log.e("log_tag", "Error parsing data " + e.toString());
	}

    }

    public void getFlNameList(JSONArray jArray) {
	try {
	    flname = new String[jArray.length()];
	    for (int i = 0; i < jArray.length(); i++) {
		String name = jArray.getJSONObject(i).getString("name");
		flname[i] = name;
	    }
	} catch (Exception e) {
	    Log.e("log_tag", "Error parsing data " + e.toString());
	}

    }

    /**
     * Turns each datalist entry into a row map whose keys match the adapter's TextView lookups.
     * Row numbers continue across pages: with startnum 20, entry i = 0 becomes "No.21".
     */
    public void getCpList(JSONArray jArray) {
	try {
	    for (int i = 0; i < jArray.length(); i++) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json_data = jArray.getJSONObject(i);
		map.put("id", json_data.getString("id"));
		map.put("phbmc", json_data.getString("name"));
		map.put("tv_rqzs", "人气指数：" + json_data.getString("rq_num"));
		map.put("tv_dpzs", "点评指数：" + json_data.getString("dp_num"));
		map.put("tv_dpsl", "店铺数量：" + json_data.getString("md_num"));
		map.put("tv_date", json_data.getString("fb_date"));
		map.put("tv_num", "No." + String.valueOf(startnum + i + 1));
		listItem.add(map);
	    }
	   
	    // Advances the offset by a fixed 20, equal to number's initial value, so the second
	    // request sends startnum=20.
	    startnum = startnum + 20;
	    // A short page means no more rows: 7 entries turns load-more off, while exactly 20 leaves
	    // it on.
	    if (jArray.length() < number) {
		mListView.setPullLoadEnable(false);
	    } else {
		mListView.setPullLoadEnable(true);
	    }

	    adapter.notifyDataSetChanged();

	} catch (Exception e) {
	    Log.e("log_tag", "Error parsing data " + e.toString());
	}
    }

    /**
     * Each message 0 performs one list fetch and applies the reply straight to the views.
     */
    class CpListHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
	    try {
		JSONObject json = new JSONObject();
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		// Parameters are joined into the URL by plain concatenation, with values inserted as they
		// are.
		String sqlurl = "http://api.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/kkxc/trmsphb.php?ordertype=" + ordertype + "&startnum="
			+ startnum + "&limitnum=" + number+ "&member_id="+ get_member_id+ "&needpz="+ needpz + "&catalog="+ catalog;
		httppost = new HttpPost(sqlurl);
		try {
		    // Add your data
		    httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
		    httppost.setHeader("json", json.toString());
		    // send request
		    HttpResponse response = httpclient.execute(httppost);
		    // if receive data from php ,then read it out
		    HttpEntity entity = response.getEntity();
		    if (entity != null) {
			InputStream instream = entity.getContent();
			// This first reply is parsed, then json1 is replaced by the reply to a second
			// execution of the same post through BasicResponseHandler, and only that second reply
			// is used below.
			String result = RestClient.convertStreamToString(instream);
			JSONObject json1 = new JSONObject(result);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			final String response2 = httpclient.execute(httppost, responseHandler);
			json1 = new JSONObject(response2);
			
			// Categories are refreshed on every fetch, before the result code is checked.
			phbflArray = json1.getJSONArray("phbfllist");
			getFlIdList(phbflArray);
			getFlNameList(phbflArray);
			
			int resultCode = json1.getInt("result");
			// A negative result shows no_result and hides the loading view; otherwise the rows in
			// datalist are appended.
			if (resultCode < 0) {
			    findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			    findViewById(android.R.id.empty).setVisibility(View.GONE);
			} else {
			    findViewById(R.id.no_result).setVisibility(View.GONE);
			    JSONArray jArray1 = json1.getJSONArray("datalist");
			    getCpList(jArray1);
			    findViewById(android.R.id.empty).setVisibility(View.GONE);
			}

		    }
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
			// On an I/O failure, the empty view switches to its no-connection state; JSON errors
			// fall to the outer catch and only print a stack trace.
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		    e.printStackTrace();
		}
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}

	/**
	 * Removes any pending message 0 before queuing a new one, so only the latest request within
	 * the delay runs.
	 */
	public void sleep(long delayMillis) {
	    this.removeMessages(0);
	    sendMessageDelayed(obtainMessage(0), delayMillis);
	}
    };

    /**
     * data is the same list object as listItem, so rows added there show up after
     * notifyDataSetChanged.
     */
    class ListViewAdapter extends BaseAdapter {
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	ImageLoader imageLoader;

	public ListViewAdapter(Context cont, ArrayList<HashMap<String, String>> arraylist) {
	    context = cont;
	    data = arraylist;
	    imageLoader = new ImageLoader(context);
	}

	public int getCount() {
	    return data.size();
	}

	/**
	 * getItem and getItemId carry no data; rows are reached by position through data.
	 */
	public Object getItem(int position) {
	    return null;
	}

	public long getItemId(int position) {
	    return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Declare Variables
	    View itemView;

	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // A new row view is inflated on every call, and convertView is never reused.
	    itemView = inflater.inflate(R.layout.lv1_rqmsphb_text, parent, false);

	    HashMap<String, String> resultp = new HashMap<String, String>();

	    resultp = data.get(position);

	    TextView phbmc = (TextView) itemView.findViewById(R.id.phbmc);
	    TextView tv_rqzs = (TextView) itemView.findViewById(R.id.tv_rqzs);
	    TextView tv_dpzs = (TextView) itemView.findViewById(R.id.tv_dpzs);
	    TextView tv_dpsl = (TextView) itemView.findViewById(R.id.tv_dpsl);
	    TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);
	    TextView tv_num = (TextView) itemView.findViewById(R.id.tv_num);

	    phbmc.setText(resultp.get("phbmc"));
	    tv_rqzs.setText(resultp.get("tv_rqzs"));
	    tv_dpzs.setText(resultp.get("tv_dpzs"));
	    tv_dpsl.setText(resultp.get("tv_dpsl"));
	    tv_date.setText(resultp.get("tv_date"));
	    tv_num.setText(resultp.get("tv_num"));

	    // Capture ListView item click
	    itemView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
		    // Get the item at this position
		    HashMap<String, String> resultp = new HashMap<String, String>();
		    // Looks up the row again at click time, using the position captured when the view was
		    // built.
		    resultp = data.get(position);
		    
		    // Put value into bundle for Trmsphbdp_Activity
		    String phb_id = resultp.get("id");
		    bundle.putString("phb_id", phb_id);
		    
		    String phb_name = resultp.get("phbmc");
		    bundle.putString("phb_name", phb_name);
		    
		    bundle.putString("member_id", get_member_id);
		    
		    bundle.putString("usernick", get_usernick);

		    // Create intent to open Trmsphbdp_Activity
		    Intent i = new Intent(Trmsphb_Activity.this, Trmsphbdp_Activity.class);
		    i.putExtras(bundle);

		    // The detail activity receives phb_id, phb_name, member_id and usernick through the
		    // shared bundle.
		    context.startActivity(i);
		}
	    });
	    return itemView;
	}
    }
}
