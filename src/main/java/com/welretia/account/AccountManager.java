/*
 * Drives a login flow built from dialogs that are inflated by resource name. A selection dialog
 * offers quick, account and phone login, and each choice leads to its own dialog or straight to a
 * request through the shared StartHttpLink. InitALSDK must run first, because every later call
 * relies on the activity, app id and HTTP link it stores. Each clickable view carries an integer
 * tag that onClick switches on. A spinner dialog covers each running request, and the handler's
 * message codes stop it and reopen the matching dialog.
 */
package com.welretia.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welretia.accountHttp.AccountDataManager;
import com.welretia.accountHttp.LogManager;

import net.sendcloud.sendcloudsmslib.utils.StringUtil;

public class AccountManager implements View.OnClickListener{
	// HTTP link used for all login requests
	static StartHttpLink M_Http;
	/**
	 * Activity stored by InitALSDK, used for every dialog, toast and resource lookup; stays null
	 * until that runnable has run.
	 */
	static Activity m_Activity;
	/**
	 * View of the most recently inflated dialog. Each init*View method must run right after the
	 * openDialog that built its layout, because the next openDialog replaces this view.
	 */
	static View m_View;
	static Button m_sendsms, m_register, m_nextstep, m_loginbtn,
			m_switchaccount;
	static EditText m_phonenum, m_smscode, m_username, m_password,
			m_setusername, m_setpassword;
	/**
	 * Spinner of the loading dialog; circularLoop(false) stops it, so a stop call needs an earlier
	 * start.
	 */
	static RotateLoading rotateLoading;
	static TextView account_login, phone_login, fast_login, login_register;
	static AlertDialog selection_Screen, accountLogin_Screen,
			setAccount_Screen, phoneLogin_Screen, loading_Screen;
	static ImageView login_exitbutton, m_exitbutton, setAccount_exitbutton;
	/**
	 * App id passed with every login request made from onClick.
	 */
	private static String m_APPID;
	private TimeCount time;
	/**
	 * Result of CheckLoginMessage, read by login() to choose between auto-login and the selection
	 * dialog.
	 */
	private static Boolean mAutoLogin;
	/**
	 * SMS code handed to lockButton; case 5 compares the typed code against its decimal text.
	 */
	static int m_code;
	/**
	 * Case 4 sends only while this is true and clears it before sending.
	 */
	static Boolean Send_Yet = true;
	/**
	 * Cleared by the switch-account case, so later login() calls show the selection dialog instead
	 * of auto-logging in again.
	 */
	protected static Boolean firstAutoLogin = true;
	/**
	 * Characters allowed in the phone and code fields through DigitsKeyListener.
	 */
	private static String digits = "0123456789";

	/**
	 * Holder idiom: the JVM builds the instance when AccountHolder is first initialised, which
	 * happens on the first call here and only once.
	 */
	public static AccountManager getInstance() {
		return AccountHolder.sInstance;
	}

	private static class AccountHolder {
		private static final AccountManager sInstance = new AccountManager();
	}

	/**
	 * The work is posted to the UI thread, so this can return before the fields are set; login()
	 * needs M_Http, which is assigned inside this runnable.
	 */
	public void InitALSDK(final Activity activity, final String APPID) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_Activity = activity;
				InitSms(activity);
				InitLoginSDK(activity, APPID);
				// Logging is switched off right after setup; call OpenATLog(true) afterwards to
				// see it.
				OpenATLog(false);
				ATLog.d("初始化ATLoginSDK");
			}
		});

	}
//	Open Log
	public void OpenATLog(Boolean Switch) {
		ATLog.OpenLog(Switch);
		LogManager.OpenLog(Switch);
	}

	private void InitSms(Activity activity) {
		SendSMS.getInstance().InitSMS(activity);
		ATLog.d("实例化短信接口");
	}

//	initialize loginSDK
	private void InitLoginSDK(Activity activity, String APPID) {
		m_APPID = APPID;
		M_Http = new StartHttpLink();
		M_Http.InitDataManager(activity, APPID);
	}

	/**
	 * Any open selection dialog is dismissed first so that dialogs don't stack when login() is
	 * called again.
	 */
	public void login(final Activity activity, final ATLoginListener mlistener) {

		if (selection_Screen != null)
			selection_Screen.dismiss();

		ATLog.d("登陆");
		M_Http.setListener(mlistener);
		mAutoLogin = M_Http.CheckLoginMessage();

		// Auto-login runs only when stored login data exists and the user hasn't switched account;
		// the spinner's switch-account button can interrupt it.
		if (mAutoLogin && firstAutoLogin) {
			circularLoop(activity, true);
			M_Http.AutoLogin();

		} else {
			selection_Screen = openDialog("dialog_openlogin");
			initSelectionView();
		}
	}
// Onclick function of all openlogin,setaccount,login,register dialog
	@Override
	@SuppressLint("NewApi")
	public void onClick(View view) {
		// Tags 1 to 12 are assigned in the init*View methods and initLoadingView.
		int tag = (Integer) view.getTag();

		switch (tag) {
		// ------ ------ ------ ------ ------ back login ------ ------ ------ ------
		case 1:
			accountLogin_Screen.dismiss();
			selection_Screen.show();
			break;

		// ------ ------ ------ ------ ------login to register ------ ------ ------ ------
		case 2:
			accountLogin_Screen.dismiss();
			setAccount_Screen = openDialog("dialog_setaccount");
			initSetAccountView();
			break;

		// ------ ------ ------ ------ ------ back register ------ ------ ------ ------
		case 3:
			phoneLogin_Screen.dismiss();
			selection_Screen.show();
			break;

		// ------ ------ ------ ------ ------ send sms ------ ------ ------ ------
		case 4:
			// Guards against repeated taps while a send is pending.
			if (Send_Yet) {
				Send_Yet = false;
				String phonenum = m_phonenum.getText().toString();
				ATLog.d("电话号码是" + phonenum);
				SendSMS.getInstance().Send(m_Activity, phonenum);
			}
			break;

		// ----------------------- register ----------------------
		case 5:
			if (StringUtil.isNullOrEmpty(m_smscode.getText().toString())
					|| StringUtil.isNullOrEmpty(m_phonenum.getText().toString())) {
				Toast.makeText(m_Activity, "验证码或手机号为空，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else if (m_smscode.getText().toString().equals(m_code + "") && m_smscode.length()==6) {
				phoneLogin_Screen.dismiss();
				circularLoop(m_Activity, true);
				M_Http.PhLoginHttp(m_Activity, m_APPID, m_phonenum.getText()
						.toString());
			} else
				Toast.makeText(m_Activity, "验证码错误，请重新输入", Toast.LENGTH_SHORT)
						.show();
			break;

		// ------ ------ ------ ------ ------ set account ------ ------ ------ ------
		case 6:
			if (StringUtil.isNullOrEmpty(m_setusername.getText().toString())
					|| StringUtil.isNullOrEmpty(m_setpassword.getText()
							.toString())) {
				Toast.makeText(m_Activity, "账号或密码为空，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else if (m_setusername.getText().length() > 7) {
				if (m_setpassword.getText().length() > 7) {
					setAccount_Screen.dismiss();
					circularLoop(m_Activity, true);
					M_Http.registerAndLoginHttp(m_Activity, m_APPID,
							m_setusername.getText().toString(), m_setpassword
									.getText().toString());
				} else
					Toast.makeText(m_Activity, "密码至少8位，请重新输入",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(m_Activity, "账号至少8位，请重新输入",
						Toast.LENGTH_SHORT).show();
			break;

		// ------ ------ ------ ------ ------ back setaccount
		// ------ ------ ------ ------
		case 7:
			setAccount_Screen.dismiss();
			accountLogin_Screen.show();
			break;

		// ----------------------- login ------------------------
		case 8:
			if (StringUtil.isNullOrEmpty(m_username.getText().toString())
					|| StringUtil.isNullOrEmpty(m_password.getText().toString())) {
				Toast.makeText(m_Activity, "账号或密码为空，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else if (m_username.getText().length() > 7) {
				if (m_password.getText().length() > 7) {
					accountLogin_Screen.dismiss();
					circularLoop(m_Activity, true);
					M_Http.commonLoginHttp(m_Activity, m_APPID, m_username
							.getText().toString(), m_password.getText()
							.toString());
				} else
					Toast.makeText(m_Activity, "密码至少8位，请重新输入",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(m_Activity, "账号至少8位，请重新输入",
						Toast.LENGTH_SHORT).show();
			break;

		// ------ ------ ------ ------ ------ switch account ------ ------ ------ ------
		case 12:
			// Raises the shared MTag.Interrupt flag; the quick, account and phone cases lower it
			// again.
			MTag.Interrupt = true;
			firstAutoLogin = false;
			// Stops the spinner that auto-login or a request started, then shows a new selection
			// dialog.
			circularLoop(m_Activity, false);
			if (selection_Screen != null)
				selection_Screen.dismiss();
			selection_Screen = openDialog("dialog_openlogin");
			initSelectionView();
			break;

		// ------ ------ ------ ------ ------ quick login ------ ------ ------ ------
		case 9:
			ATLog.d("点击了快速登陆");
			MTag.Interrupt = false;
			selection_Screen.dismiss();
			circularLoop(m_Activity, true);
			M_Http.FastLoginHttp(m_Activity, m_APPID);
			break;
		// ------ ------ ------ ------ ------ login account
		// ------ ------ ------ ------
		case 10:
			ATLog.d("点击了账号登陆");
			MTag.Interrupt = false;
			accountLogin_Screen = openDialog("dialog_login");
			selection_Screen.dismiss();
			initLoginView();
			break;

		// ------ ------ ------ ------ ------ login phone ------ ------ ------ ------
		case 11:
			ATLog.d("点击了手机登陆");
			MTag.Interrupt = false;
			phoneLogin_Screen = openDialog("dialog_register");
			selection_Screen.dismiss();
			initPhoneLoginView();
			break;

		default:
			break;
		}

	}

	/**
	 * Message codes: 0 to 3 stop the spinner and reshow the selection, account, set-account or
	 * phone dialog; 4 only stops it; 5 deletes stored account data and builds a new selection
	 * dialog.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Each reshow case needs its dialog to have been built earlier, since only show() is
			// called.
			case 0:
				circularLoop(m_Activity, false);
				selection_Screen.show();
				break;

			case 1:
				circularLoop(m_Activity, false);
				accountLogin_Screen.show();
				break;

			case 2:
				circularLoop(m_Activity, false);
				setAccount_Screen.show();
				break;

			case 3:
				circularLoop(m_Activity, false);
				phoneLogin_Screen.show();
				break;

			case 4:
				circularLoop(m_Activity, false);
				break;
				
			case 5:
				// Stored data is deleted first, so a later login() finds no saved login and skips
				// auto-login.
				AccountDataManager DataManager = new AccountDataManager();
				DataManager.DeleteData(m_Activity);
				circularLoop(m_Activity, false);
				selection_Screen = openDialog("dialog_openlogin");
				initSelectionView();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * true inflates the loading dialog, which replaces m_View, and wires its switch-account
	 * button; false stops the spinner and dismisses that dialog. The work is posted to the UI
	 * thread, so the dialog appears only after the caller returns.
	 */
	protected void circularLoop(final Activity activity,
			final Boolean StartOrStop) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (StartOrStop) {
					loading_Screen = openDialog("activity_rotate");
					initLoadingView();
					// Looked up in the loading layout, since openDialog has just made it m_View.
					rotateLoading = m_View.findViewById(getId("rotateloading"));
					rotateLoading.start();
				} else {
					rotateLoading.stop();
					loading_Screen.dismiss();
				}
			}
		});
	}

	/**
	 * Greys out and disables the send button while counting down, then restores the label, click
	 * and colour on finish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			m_sendsms.setBackgroundColor(Color.parseColor("#B6B6D8"));
			m_sendsms.setClickable(false);
			// Shows whole seconds left; for example, 59400 ms left shows 59.
			m_sendsms.setText("已发送(" + millisUntilFinished / 1000 + ")s");
		}

		@Override
		public void onFinish() {
			m_sendsms.setText("获取验证码");
			m_sendsms.setClickable(true);
			m_sendsms.setBackgroundColor(Color.parseColor("#2196F3"));

		}
	}

	/**
	 * Stores the expected code and starts a 60 s countdown with 1 s ticks that keeps the send
	 * button locked.
	 */
	public void lockButton(int code) {
		m_code = code;
		time = new TimeCount(60000, 1000);
		time.start();
	}

	private void initLoadingView() {
		// Tag 12 routes this button to the switch-account case.
		m_switchaccount = m_View.findViewById(getId("swaccount"));
		m_switchaccount.setTag(12);
		m_switchaccount.setOnClickListener(this);
	}

	private void initSelectionView() {
		// ---- ---- ---- ---- quick login ---- ---- ---- ----
		fast_login = m_View.findViewById(getId("login_quick"));
		fast_login.setTag(9);
		fast_login.setOnClickListener(this);
		// ---- ---- ---- ---- account login ---- ---- ---- ----
		account_login = m_View.findViewById(getId("login_account"));
		account_login.setTag(10);
		account_login.setOnClickListener(this);
		// ---- ---- ---- ---- phone login ---- ---- ---- ----
		phone_login = m_View.findViewById(getId("login_phone"));
		phone_login.setTag(11);
		phone_login.setOnClickListener(this);
	}

	private void initLoginView() {
		login_exitbutton = m_View.findViewById(getId("login_exitbutton"));
		login_exitbutton.setTag(1);
		login_exitbutton.setOnClickListener(this);

		login_register = m_View.findViewById(getId("login_register"));
		login_register.setTag(2);
		login_register.setOnClickListener(this);

		m_username = m_View.findViewById(getId("login_username"));
		m_username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });

		m_password = m_View.findViewById(getId("login_password"));
		m_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });

		m_loginbtn = m_View.findViewById(getId("login_btn"));
		m_loginbtn.setTag(8);
		m_loginbtn.setOnClickListener(this);
	}

	private void initSetAccountView() {
		m_setusername = m_View.findViewById(getId("setAccount_username"));
		m_setusername.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		m_setpassword = m_View.findViewById(getId("setAccount_password"));
		m_setpassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });

		m_nextstep = m_View.findViewById(getId("setAccount_btn"));
		m_nextstep.setTag(6);
		m_nextstep.setOnClickListener(this);
		setAccount_exitbutton = m_View.findViewById(getId("setAccount_exitbutton"));
		setAccount_exitbutton.setTag(7);
		setAccount_exitbutton.setOnClickListener(this);
	}

	private void initPhoneLoginView() {
		m_exitbutton = m_View.findViewById(getId("register_exitbutton"));
		m_exitbutton.setTag(3);
		m_exitbutton.setOnClickListener(this);

		m_sendsms = m_View.findViewById(getId("register_sendsms"));
		m_sendsms.setTag(4);
		m_sendsms.setOnClickListener(this);
		m_phonenum = m_View.findViewById(getId("register_phone"));
		m_phonenum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		m_phonenum.setKeyListener(DigitsKeyListener.getInstance(digits));
		
		
		m_smscode = m_View.findViewById(getId("register_smscode"));
		m_smscode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		m_smscode.setKeyListener(DigitsKeyListener.getInstance(digits));

		m_register = m_View.findViewById(getId("register_bt"));
		m_register.setTag(5);
		m_register.setOnClickListener(this);
	}

	/**
	 * Resolves a view id by name at runtime; Resources.getIdentifier returns 0 when the name
	 * doesn't exist.
	 */
	private int getId(String idname) {
		return m_Activity.getResources().getIdentifier(idname, "id",
				m_Activity.getPackageName());
	}

	private int getStyle(String idname) {
		return m_Activity.getResources().getIdentifier(idname, "style",
				m_Activity.getPackageName());
	}

	/**
	 * Builds a dialog that can't be cancelled with the themed style, sets m_View to its inflated
	 * layout and shows it; show() returns the created dialog.
	 */
	@SuppressLint("NewApi")
	private AlertDialog openDialog(String layoutname) {
		AlertDialog.Builder mDialogbuilder = new AlertDialog.Builder(
				m_Activity, getStyle("MyTheme"));

		m_View = LayoutInflater.from(m_Activity).inflate(
				m_Activity.getResources().getIdentifier(layoutname, "layout",
						m_Activity.getPackageName()), null);
		mDialogbuilder.setCancelable(false);
		mDialogbuilder.setView(m_View);
		return mDialogbuilder.show();
	}
}
