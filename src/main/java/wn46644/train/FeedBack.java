/*
 * Collects a feedback text and an e-mail address and posts them to a remote feedback endpoint. The
 * submit handler rejects empty content, then starts a new Thread that sends the fields through
 * HttpTool. The thread reports SUBMIT_SUCCESS or SUBMIT_FAILED to a Handler built on the UI
 * thread, which shows a toast. The other buttons open Main, Ticket, Office or Setting, or close
 * the screen.
 */
package wn46644.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import wn46644.util.HttpTool;

public class FeedBack extends BaseActivity{
	private Button btnSubmit;
	private EditText etContent,etEmail;
	private TextView tvTitle;
	private Button btnTrain,btnTicket,btnOffice,btnSetting,btnBack;
	/**
	 * Used as Message.what values between the posting thread and the Handler.
	 */
	private static final int SUBMIT_SUCCESS = 0;
	private static final int SUBMIT_FAILED = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		etContent = (EditText)findViewById(R.id.etContent);
		etEmail = (EditText)findViewById(R.id.etEmail);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnTrain = (Button)findViewById(R.id.btnTrain);
		btnTicket = (Button)findViewById(R.id.btnTicket);
		btnOffice = (Button)findViewById(R.id.btnOffice);
		btnSetting = (Button)findViewById(R.id.btnSetting);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmit.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String content = etContent.getText().toString();
				final String email = etEmail.getText().toString();
				// Only the content is required; the e-mail address may be empty and is sent as
				// typed.
				if(content == null || content.length() <= 0 )
				{
					etContent.requestFocus();
					Toast.makeText(getApplicationContext(), "网址不对", Toast.LENGTH_SHORT).show();
					return;
				}
				// A Handler built with no arguments binds to the Looper of the thread that creates
				// it, here the UI thread, so the toasts in handleMessage run there.
				Handler myHandler = new Handler(){
    				public void handleMessage(Message msg) {
    					switch (msg.what) {
    					case SUBMIT_SUCCESS:
    						Toast.makeText(getApplicationContext(), "提交成功，非常感谢您的建议！", Toast.LENGTH_SHORT).show();
    						break;
    					case SUBMIT_FAILED:
    						Toast.makeText(getApplicationContext(), "非常抱歉，提交失败，请您再提交一次！", Toast.LENGTH_SHORT).show();
    						break;
    					}
    					super.handleMessage(msg);
    				}
    			};
    			// Each tap starts a separate thread and request; nothing stops a second submit
    			// while one is still running.
    			Runnable mRunnable = new Runnable(){
    				public void run() {
    					int flag=SUBMIT_SUCCESS;
    					String httpUrl = "http://m.demo-train.example/feedback.php?act=add";
    					HttpPost httpRequest = HttpTool.getHttpPost(httpUrl);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("content", content));
						params.add(new BasicNameValuePair("email", email));
						params.add(new BasicNameValuePair("title", "Demo火车android反馈"));
						// Fixed fields travel with every request; the reply is parsed as an
						// integer below.
						params.add(new BasicNameValuePair("returntype", "number"));
    					// The reply is decoded as gb2312. "0" maps to SUBMIT_SUCCESS; any other number, a
    					// reply that is no number and a failed request map to SUBMIT_FAILED.
    					try {
    						String result = HttpTool.doPost(httpRequest, params, "gb2312");
    						if(Integer.parseInt(result)==0){
    							flag=SUBMIT_SUCCESS;
    						}else{
    							flag=SUBMIT_FAILED;
    						}
    					} catch (RuntimeException e) {
    						e.printStackTrace();
    						flag=SUBMIT_FAILED;
    					}
    					// Only the what field is used; the Handler reads nothing else from the
    					// message.
    					Message message = new Message(); 
    					message.what = flag; 
                        myHandler.sendMessage(message); 
    				}
    			};
    			// The network call runs off the UI thread, which Android requires for network
    			// access on that thread.
    			new Thread(mRunnable).start();
			}
		});
		btnTrain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBack.this, Main.class);
				startActivity(intent);
			}
		});
		btnTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBack.this, Ticket.class);
				startActivity(intent);
			}
		});
		btnOffice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBack.this, Office.class);
				startActivity(intent);
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBack.this, Setting.class);
				startActivity(intent);
			}
		});
	}
	
}
