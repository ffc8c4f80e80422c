/*
 * Presents a list of goods for purchase and pays for them through either the Alipay SDK or the
 * WeChat SDK. Tapping a payment radio button builds a list of goods not yet bought, starts a
 * PaymentTask and sends an order-request XML packet to ContactWithService. The reply comes back as
 * a PAY_ACTION broadcast, which cancels the task and starts the matching payment call. Alipay runs
 * on a worker thread and reports back through PayHandler, while WeChat reports through onResp; a
 * successful or pending payment queues a PayConfirmDialog that onPostResume shows once. The
 * broadcast receiver and the preference listener live between onResume and onPause.
 */
package com.cydador.go.app.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cydador.go.app.R;
import com.cydador.go.app.network.ContactWithService;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import unnamed.BroadcastHelper;
import unnamed.GoodsAdapter;
import unnamed.PayConfirmDialog;
import unnamed.PayResult;
import unnamed.PaymentTask;
import unnamed.NetworkUtils;
import unnamed.DeviceId;
import unnamed.ResultHolder;
import unnamed.UserStore;
import unnamed.XmlParser;
import unnamed.XmlPacketBuilder;

public class WXPayEntryActivity extends FragmentActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
		IWXAPIEventHandler {
	
	private static final String LOG_TAG = "MicroMsg.WXPayEntryActi";
	/**
	 * Message codes that PayHandler switches on: MSG_PAY_RESULT carries the Alipay result string
	 * and MSG_CHECK_ACCOUNT carries a Boolean.
	 */
	private static final int MSG_PAY_RESULT = 1, MSG_CHECK_ACCOUNT = 2;
	/**
	 * Used both as the service request's "Action" extra and as the filter for the reply broadcast,
	 * so the two always match.
	 */
	public static final String PAY_ACTION = "com.cydador.go.msg.pay";
    
    private IWXAPI wxApi;
    private PaymentTask paymentTask;
    /**
     * Set by showReplyDialog and consumed in onPostResume; null means no dialog is waiting to be
     * shown.
     */
    private PayConfirmDialog replyDialog;
    private RecyclerView goodsList;
	/**
	 * Created while the activity is constructed on the main thread, so worker threads can post
	 * results here for UI work.
	 */
	private Handler handler = new PayHandler(this);
	
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The waiting task is stopped as soon as any reply arrives, whether it reports success
			// or an error.
			if (paymentTask != null)
				paymentTask.cancel(true);
			
			String packet = intent.getStringExtra("Msg");
			ResultHolder holder = XmlParser.getInstance().parsePacket(packet);
			
			//若包含“订单信息”，则按其内容启动相应的支付应用进行支付
			if (holder.status.equals("q获取订单MP成功")) {
				String content = holder.getString("订单信息");
				if (content != null && content.length() != 0) {
					// Order info that starts with "<xml>" is read as WeChat prepay parameters;
					// anything else is passed unchanged to Alipay as its order string.
					if (content.startsWith("<xml>"))
						sendWeChatPay(content, holder.getString("订单号"));
					else
						payAlipay(content);
					// Returning here keeps the error toast below from showing after a payment has
					// started.
					return;
				}
			}
			
			// Reached on a non-success status, or on success with empty order info; a Type of
			// "商品已购买" gets the already-bought message, and anything else shows the server's Error
			// text.
			if (holder.status.equals("q获取订单MP成功") && holder.getString("Type").equals("商品已购买")) {
				Toast.makeText(context, "您已购买过此商品，请退出重新进入以更新数据！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, holder.getString("Error"), Toast.LENGTH_LONG).show();
			}
		}};
	
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(LOG_TAG, "onPayFinish, errCode = " + resp.errCode);
		// Only pay responses are handled; other command types are ignored without feedback.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// extData holds the order number that sendWeChatPay put into the request, and it
				// becomes the dialog's packet ID.
				showReplyDialog(((PayResp)resp).extData);
				Toast.makeText(this, "微信支付成功", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "微信支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void showReplyDialog(String packetID) {
		// A missing or empty order number means no confirmation dialog is prepared.
		if (packetID == null || packetID.length() == 0) return;
		
		if (!NetworkUtils.isNetworkAvailable(this))
			Toast.makeText(this, "数据可能与服务器未同步，建议重新登录！", Toast.LENGTH_LONG).show();
		else
			replyDialog = PayConfirmDialog.newInstance(packetID);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (replyDialog != null) {
			replyDialog.show(getSupportFragmentManager(), "ReplyDialog");
			// Cleared after showing so the same dialog does not appear again on later resumes.
			replyDialog = null;
		}
	}
	
	/**
	 * 支付
	 *
	 */
	public void payAlipay(final String payInfo) {
		Log.v("payInfo", payInfo);
		// PayTask.pay blocks, so it runs on a new thread and hands its raw result string to the
		// handler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				String result = alipay.pay(payInfo);
				
				Message msg = new Message();
				msg.what = MSG_PAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}};
			
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 检测支付宝账户是否存在
	 */
	public void check(View v) {
		// checkAccountIfExist also runs off the main thread, and its Boolean result goes to the
		// handler as MSG_CHECK_ACCOUNT.
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(WXPayEntryActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = MSG_CHECK_ACCOUNT;
				msg.obj = isExist;
				handler.sendMessage(msg);
		}};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}
	
	/**
     * get the sdk version. 获取SDK版本号
     * 
     */
    public void showAlipayVersion() {
    	PayTask payTask = new PayTask(this);
    	String version = payTask.getVersion();
    	Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    private void sendWeChatPay(String jsonData, String orderNo) {
		// Keys read below must match the XML tag names exactly; a missing tag leaves that request
		// field null.
		Map<String, String> map = parseXmlToMap(jsonData);
		
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = map.get("partnerid");
		req.prepayId = map.get("prepayid");
		req.packageValue = map.get("package");
		req.nonceStr = map.get("noncestr");
		req.timeStamp = map.get("timestamp");
		req.sign = map.get("sign");
		// The order number makes a round trip through WeChat in extData so onResp can get it back.
		req.extData	= orderNo;
		
		wxApi.registerApp(APP_ID);
		wxApi.sendReq(req);
    }
    
  	/**
  	 * Flattens one level of XML into tag-to-text pairs, skipping the "xml" root; for example
  	 * "<xml><prepayid>p1</prepayid><sign>s</sign></xml>" gives {prepayid=p1, sign=s}. Any parse
  	 * exception returns null instead of a partial map.
  	 */
  	public Map<String, String> parseXmlToMap(String unifiedorder){
  		Map<String, String> orderMap = null;
  	    try {
  	        orderMap = new HashMap<String, String>();
  	        XmlPullParser xmlParser = Xml.newPullParser();
  	        xmlParser.setInput(new StringReader(unifiedorder));    
  	        int evtType=xmlParser.getEventType();

  	        String key;
  	        while(evtType!=XmlPullParser.END_DOCUMENT){
  	            switch(evtType){
  	                 case XmlPullParser.START_TAG: 
  	                      key=xmlParser.getName();
  	                      if(!"xml".equals(key)) {
  	                    	  // nextText moves the parser to this element's end tag, and it throws
  	                    	  // if the element has a child element, which turns the whole result
  	                    	  // into null.
  	                    	  String text=xmlParser.nextText();    
  	                    	  orderMap.put(key, text);
  	                      }
  	                      break;
  	                 case XmlPullParser.END_TAG:
  	                      break;
  	            }
  	            evtType=xmlParser.next(); 
  	        }

  	    } 
  	    catch(Exception e) {  
  	    	Log.e("orion", e.toString());
  	    	orderMap = null;
  	    } 

  	    return orderMap;
  	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	
        setContentView(R.layout.pay_main_wx);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window height to three quarters of the screen, so 1920 pixels gives 1440.
        // Multiplying before dividing keeps integer 3/4 from truncating to 0.
        lp.height = getResources().getDisplayMetrics().heightPixels * 3/4;
        getWindow().setAttributes(lp);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("购买");
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
		}});
		
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
        // Any WeChat callback carried by the launching intent is delivered to onReq or onResp.
        wxApi.handleIntent(getIntent(), this);
        
        goodsList = (RecyclerView) findViewById(R.id.goods_list);
        goodsList.setHasFixedSize(true);
		goodsList.setLayoutManager(new LinearLayoutManager(this));
		
		String courseId = getIntent().getStringExtra("Course");
		GoodsAdapter adapter = new GoodsAdapter(this, courseId);
		goodsList.setAdapter(adapter);
		
		//课程类别属于 stage_series 之一时，按其序号定位列表
		if (courseId != null) {
			String[] courses = getResources().getStringArray(R.array.stage_series);
			// A course's position in stage_series is used as the list position; -1, meaning the
			// course is not in the array, leaves the list at the top.
			int index = Arrays.asList(courses).indexOf(courseId);
			if (index != -1)
				goodsList.scrollToPosition(index);
		}
		
        //setup the payment method buttons
		RadioButton alipay = (RadioButton) findViewById(R.id.alipay);
		RadioButton wxpay = (RadioButton) findViewById(R.id.wxpay);
		alipay.setOnClickListener(this);
		wxpay.setOnClickListener(this);
		
    }

	@Override
	public void onClick(View v) {
		// Both radio buttons share this handler, so the clicked view decides the payment mode
		// further down.
		boolean isChecked = ((RadioButton)v).isChecked();
		List<Map<String, String>> goods = new ArrayList<Map<String, String>>();
		
		//构造商品列表
		Iterator<Map.Entry<String, Double>> it = 
				((GoodsAdapter)goodsList.getAdapter()).getGoods().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Double> entry = it.next();
			SharedPreferences sp = new UserStore.UserPrefs(this).getStageLockPrefs("");
			
			//购买合订版或包含同一课程的商品，提示并返回
			if (sp.getBoolean(entry.getKey(), false) || 
					sp.getBoolean("合订版", false)) {
				Toast.makeText(this, R.string.already_bought, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Map<String, String> m = new HashMap<String, String>();
			m.put("Name", entry.getKey());
			// Every selected good is ordered with quantity "1".
			m.put("数量", "1");
			goods.add(m);
		}
		
		if (goods.size() == 0) {
			Toast.makeText(this, R.string.choose_goods, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (v.getId()) {
			case R.id.alipay:
				// When there is no network nothing happens and no message is shown.
				if (isChecked && NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					paymentTask = new PaymentTask(this);
					paymentTask.execute();
					
					submitOrder("支付宝", goods);
				}
				
				break;
				
			case R.id.wxpay:
				if (isChecked) {
					// The WeChat app must be installed and must support the API before any order
					// is requested.
					if (!wxApi.isWXAppInstalled()) {
						Toast.makeText(this, R.string.wx_not_installed, 
								Toast.LENGTH_SHORT).show();
						return;
					} else if (!wxApi.isWXAppSupportAPI()) {
						Toast.makeText(this, R.string.wx_not_support, 
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						paymentTask = new PaymentTask(this);
						paymentTask.execute();
						
						submitOrder("微信", goods);
					}
				}
		}
	}
	
	private void submitOrder(String payMode, List<Map<String, String>> goodsList) {
		Intent intent = new Intent(this, ContactWithService.class);
		intent.putExtra("Action", PAY_ACTION);
		intent.putExtra("Cmd", "Xml");
		
		Bundle headerFields = new Bundle();
		headerFields.putString("设备Id", new DeviceId(this).getId().toString());
		headerFields.putString("支付方式", payMode);
		headerFields.putString("Is不允许重复购买", "T");
		
		// The reply status that the receiver checks is this command name with "成功" appended.
		String xmlPkt = XmlPacketBuilder.getInstance().
				buildListPacket("q获取订单MP", headerFields, "l商品列表", goodsList);
		intent.putExtra("Xml", xmlPkt);
		
		// The service sends the packet, and its answer comes back through the PAY_ACTION broadcast
		// to payResultReceiver.
		startService(intent);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the latest launch instead of the
        // first one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wxApi.unregisterApp();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Replies that arrive while the activity is paused do not reach payResultReceiver.
		BroadcastHelper.getInstance(this).unregisterReceiver(payResultReceiver);
		new UserStore.UserPrefs(this).getStageLockPrefs("")
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BroadcastHelper.getInstance(this).registerReceiver(payResultReceiver, 
				new IntentFilter(PAY_ACTION));
        new UserStore.UserPrefs(this).getStageLockPrefs("")
				.registerOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * 本地记录被修改时，刷新商品列表
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any change to the stage-lock preferences redraws the whole list, so newly bought items
		// are shown updated.
		goodsList.getAdapter().notifyDataSetChanged();
	}
	
	static class PayHandler extends Handler {
		/**
		 * A weak reference keeps pending messages from holding a finished activity; once it is
		 * gone, handleMessage drops the message.
		 */
		WeakReference<WXPayEntryActivity> activityRef;
		
		PayHandler(WXPayEntryActivity activity) {
			activityRef = new WeakReference<WXPayEntryActivity> (activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			WXPayEntryActivity activity = activityRef.get();
			if (activity == null) return;
			
			Toast toast;
			switch (msg.what) {
				case MSG_PAY_RESULT:
					// 支付宝返回此次支付结果
					PayResult payResult = new PayResult((String) msg.obj);

					// 从返回信息中取出订单号
					String resultInfo = payResult.getResult();
					Log.v("", (String) msg.obj);
					
					String orderNo = "";
					if (resultInfo != null && resultInfo.length() != 0) {
						// Takes the text between the quotes after out_trade_no. For example, in
						// 'x&out_trade_no="123"&y' the key is 14 characters, so startIndex lands
						// on '1', endIndex on the closing quote, and orderNo becomes "123".
						int keyIndex = "out_trade_no=\"".length();
						int startIndex = resultInfo.indexOf("out_trade_no=\"") + keyIndex;
						int endIndex = resultInfo.indexOf("\"", startIndex);
						orderNo = resultInfo.substring(startIndex, endIndex);
					}
					
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT)
								.show();
						activity.showReplyDialog(orderNo);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
						activity.showReplyDialog(orderNo);
					} else {
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
					break;
					
				case MSG_CHECK_ACCOUNT:
					toast = Toast.makeText(activity, "检查结果为：" + ((Boolean) msg.obj ? "已存在"
							: "不存在"), Toast.LENGTH_SHORT);
					// The account-check toast is centred on screen instead of using the default
					// position.
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				default:
					break;
			}
		}
	}
}
