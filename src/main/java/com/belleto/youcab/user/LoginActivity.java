/*
 * Runs the phone-number and SMS-code login screen. Text watchers enable the get-code and login
 * buttons from input lengths, and the get-code click starts a 60-second countdown. The
 * timerIsFinish flag keeps the get-code button disabled until that countdown ends. The login click
 * sends a token query after a one-second delay. On result code 0 it saves the phone and token and
 * asks UserManager to refresh user info, and that answer comes back through the listener methods,
 * which the activity registers in onCreate and removes in onDestroy.
 */
package com.belleto.youcab.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleto.youcab.MainActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.api.model.VerificationCodeResult;
import com.belleto.youcab.api.model.TokenResult;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.request.VerificationCodeRequest;
import com.belleto.youcab.request.TokenQuery;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.Logger;
import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.util.CommonUtils;
import com.belleto.youcab.util.ActivityHelper;

/**
 * 
 * 登录界面
 *
 */
public class LoginActivity extends AppCompatActivity implements UserInfoListener {
	
	private ImageView actionBack;
	private TextView actionTitle;
	private TextView toast;
	private EditText phoneNumber;
	private EditText verificationCode;
	private ImageButton phoneNumberDel;
	private ImageButton verificationCodeDel;
	private Button getVerificationCode;
	private LinearLayout loginBtnView;
	private Button login;
	private ProgressBar loginLoading;
	/**
	 * Created in onCreate, started by the get-code click and cancelled in onDestroy.
	 */
	private CountDownTimer timer;
	
	/**
	 * False while the countdown runs, so a valid number typed mid-countdown does not re-enable the
	 * get-code button; onFinish sets it back to true.
	 */
	private boolean timerIsFinish = true;
	
	/**
	 * Colours the first occurrence of the service-provision string inside the agreement text with
	 * the link colour.
	 */
	private CharSequence getServiceClauseText() {
		String agreementText = getString(R.string.agreement_text);
		String serviceProvisionText = getString(R.string.service_provision);// 服务协议
		SpannableStringBuilder style = new SpannableStringBuilder(agreementText);
		int indexStart = agreementText.indexOf(serviceProvisionText);
		int indexEnd = indexStart + serviceProvisionText.length();
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), indexStart, indexEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	
	/**
	 * Undoes the loading look that the login click sets. It is called from request callbacks, so
	 * the view work goes through the UI handler.
	 */
	private void updateButton() {
		ServerConfig.getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				// Re-enables login only when both inputs are complete by length, for example an
				// 11-character phone and a 4-character code.
				if (phoneNumber.getText().toString().length() == 11 && verificationCode.getText().toString().length() == 4) {
					login.setEnabled(true);
				} else {
					login.setEnabled(false);
				}
				loginLoading.setVisibility(View.INVISIBLE);
				// Restores the background that the login click swapped to login_btn_normal.
				login.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_bg));
				login.setText(R.string.login_action_title);
			}
		});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityHelper.setup(this);
		setContentView(R.layout.activity_login);
		actionBack = (ImageView) findViewById(R.id.action_back);
		actionTitle = (TextView) findViewById(R.id.action_title);
		actionTitle.setText(R.string.login_action_title);
		
		toast = (TextView) findViewById(R.id.toast);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		verificationCode = (EditText) findViewById(R.id.verification_code);
		phoneNumberDel = (ImageButton) findViewById(R.id.phone_number_del);
		verificationCodeDel = (ImageButton) findViewById(R.id.verification_code_del);
		getVerificationCode = (Button) findViewById(R.id.get_verification_code);
		loginBtnView = (LinearLayout) findViewById(R.id.login_btn_view);
		login = (Button) findViewById(R.id.login);
		loginLoading = (ProgressBar) findViewById(R.id.login_loading);
		
		TextView agreement = (TextView) findViewById(R.id.agreement);
		agreement.setLongClickable(false);
		agreement.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence agreementText = getServiceClauseText();
		if (agreementText != null) {
			agreement.setText(agreementText);
		}
		
		// Tapping the phone field reveals the login button area; a saved phone number also reveals
		// it at start-up.
		phoneNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginBtnView.setVisibility(View.VISIBLE);
			}
		});
		phoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Needs both exactly 11 characters and CommonUtils.isValidPhone; anything else
				// hides the delete button and disables get-code.
				if (s.length() == 11 && CommonUtils.isValidPhone(s.toString())) {
					phoneNumberDel.setVisibility(View.VISIBLE);
					if (timerIsFinish) {
						getVerificationCode.setEnabled(true);
					}
				} else {
					phoneNumberDel.setVisibility(View.GONE);
					getVerificationCode.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		phoneNumberDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNumber.setText("");
			}
		});
		
		verificationCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The phone is only checked for being non-empty here, so a 4-character code
				// enables login even with a short phone number.
				if (s.length() == 4 && !TextUtils.isEmpty(phoneNumber.getText().toString())) {
					verificationCodeDel.setVisibility(View.VISIBLE);
					login.setEnabled(true);
				} else {
					verificationCodeDel.setVisibility(View.GONE);
					login.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		verificationCodeDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verificationCode.setText("");
			}
		});
		
		// 复写CountDownTimer类中的onTick(long millisUntilFinished)和onFinish()这两个方法;
		// onTick(long millisUntilFinished):这个方法用于间隔时间内执行的内容;在这里是显示剩余时间
		// onFinish():这个方法用于完成后的工作;
		timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onFinish() {
				// Here only the length is checked, not CommonUtils.isValidPhone, before the button
				// is re-enabled.
				if (phoneNumber.getText().toString().length() == 11) {
					getVerificationCode.setEnabled(true);
				}else{
					getVerificationCode.setEnabled(false);
				}
				getVerificationCode.setText(R.string.login_get_verification_code_btn);
				timerIsFinish = true;
			}
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 58700 ms left shows as 58.
				getVerificationCode.setText(getString(R.string.resend_verification_code_text) + millisUntilFinished / 1000);
			}
		};

		getVerificationCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = phoneNumber.getText().toString();
				// The phone is checked again at click time. The button is disabled and the timer
				// started before the request, so the 60-second lockout holds whatever the request
				// returns.
				if(CommonUtils.isValidPhone(phoneNumber.getText().toString())){
					getVerificationCode.setEnabled(false);
					timerIsFinish = false;
					if(timer!=null){
						timer.start();
					}
					RequestDispatcher.submit(new VerificationCodeRequest(phone, new ResponseCallback<VerificationCodeResult>() {
						
						@Override
						public void onResponse(ApiRequest request, VerificationCodeResult result, ApiError error) {
							// The error's result code is read first, and result is only read when
							// it is SUCCESS.
							ResultCode resultCode = error.getResultCode();
							if(ResultCode.SUCCESS.equals(resultCode)){
								// Any other code, including a normal success, shows no tip, and
								// the countdown keeps running.
								switch (result.getResult().getCode()) {
								case 1:
									CommonUtils.showFloatingTip(toast, getString(R.string.get_verification_code_failed));
									break;
								case 3:
									CommonUtils.showFloatingTip(toast, getString(R.string.registered_error_text));
									break;
								default:
									break;
								}
							}else{
								CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
							}
						}
					}));
				}else{
					CommonUtils.showFloatingTip(toast, getString(R.string.phone_number_format_error));
				}
			}
		});
		
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the button into its loading look and disables it; every response path calls
				// updateButton to undo this.
				login.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_normal));
				login.setEnabled(false);
				loginLoading.setVisibility(View.VISIBLE);
				login.setText(R.string.loging_text);
				
				// The Handler is created on the click's UI thread, so the runnable runs there 1000
				// ms later. The phone and code are read at that moment, not at click time.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						final String phone = phoneNumber.getText().toString();
						String code = verificationCode.getText().toString();
						RequestDispatcher.submit(new TokenQuery(phone, code, new ResponseCallback<TokenResult>() {
							@Override
							public void onResponse(ApiRequest request, TokenResult result, ApiError error) {
								if(error.getResultCode()== ResultCode.SUCCESS){
									// Code 0 saves the phone and token and triggers
									// updateUserInfo, whose outcome arrives via
									// onUserInfoUpdateSuccess or onUserInfoUpdateFail. Code 1004
									// shows the verification-error tip, and other codes show the
									// network tip.
									switch (result.getCode()) {
									case 0:
										AppPrefs.getInstance().setPhoneNumber(phone);
										AppPrefs.getInstance().setToken(result.getToken());
										UserManager.getInstance().updateUserInfo();
										break;
									case 1004:
										CommonUtils.showFloatingTip(toast, getString(R.string.verification_error_text));
										break;
									default:
										CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
										break;
									}
									// Runs for every code, including 0, so the button leaves its
									// loading look while user info is still being fetched.
									updateButton();
								}else{
									updateButton();
									CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
								}
							}
						}));
					}
				}, 1000);
			}
		});
		
		agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				// Passes the int 3 under the key "webView" to WebViewActivity.
				intent.putExtra("webView", 3);
				startActivity(intent);
			}
		});
		
		actionBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Pre-fills the last saved phone. setText fires the phone watcher, so a valid saved number
		// enables get-code at once, and the cursor goes to the end.
		String phone = AppPrefs.getInstance().getPhoneNumber();
		if (!TextUtils.isEmpty(phone)) {
			phoneNumber.setText(phone);
			phoneNumber.setSelection(phone.length());
			loginBtnView.setVisibility(View.VISIBLE);
		}

		// Registers for user-info results; onDestroy removes this registration.
		UserManager.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the countdown does not touch views after the activity is gone.
		timer.cancel();
		UserManager.getInstance().removeListener(this);
	}

	@Override
	public void onUserInfoUpdateFail(String msg) {
		// The tip is posted to the UI thread, so the view update runs on the main thread whichever
		// thread calls this method.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
			}
		});
		
	}

	@Override
	public void onUserInfoUpdateSuccess(UserInfo userInfo) {
		// Statuses 0, 1 and 4 open AuthenticationActivity, and 2 and 3 open MainActivity; both
		// paths finish this screen. Any other status leaves the user here with no message.
		int userStatus = userInfo.getUserStatus();
		Logger.log("getUserInfoResponse code = " +userStatus);
		switch (userStatus) {

		case 0:
		case 1:
		case 4:
			startActivity(new Intent(this, AuthenticationActivity.class));
			finish();
			break;
		case 2:
		case 3:
			Intent intent = new Intent(this, MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// removed rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}		
	}
	
}
