/*
 * Runs a dialog-based login flow on top of an Android activity. InitALSDK must run first: it
 * stores the activity, sets up SMS sending and creates the HTTP link bound to the app id. login
 * then either starts an automatic login behind a spinner dialog or opens the selection dialog.
 * Every dialog comes from openDialog, which replaces the shared static m_View, so each initView
 * method must run right after its own dialog opens. Clicks are routed by integer view tags through
 * onClick, and the handler reacts to message codes 0 to 5 by stopping the spinner and reshowing or
 * rebuilding a dialog.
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
	 * All UI state is static, so every caller of getInstance shares one set of dialogs and
	 * widgets, and each reopened dialog overwrites the previous references.
	 */
	static Activity m_Activity;
	static View m_View;
	static Button m_sendsms, m_register, m_nextstep, m_loginbtn,
			m_switchaccount;
	static EditText m_phonenum, m_smscode, m_username, m_password,
			m_setusername, m_setpassword;
	static RotateLoading rotateLoading;
	static TextView account_login, phone_login, fast_login, b2;
	static AlertDialog selection_Screen, accountLogin_Screen,
			setAccount_Screen, phoneLogin_Screen, fastLogin_Screen;
	static ImageView b1, m_exitbutton, setAccount_exitbutton;
	private static String m_APPID;
	/**
	 * Countdown started by lockButton; a new one is created on every call.
	 */
	private TimeCount time;
	/**
	 * Result of CheckLoginMessage on the last login call; it decides between auto login and the
	 * selection dialog.
	 */
	private static Boolean mAutoLogin;
	/**
	 * Code stored by lockButton and compared as text with the entered SMS code in case 5.
	 */
	static int m_code;
	/**
	 * Case 4 sends only while this is true and clears it before sending, so repeated taps do not
	 * send again.
	 */
	static Boolean Send_Yet = true;
	/**
	 * Cleared by the switch-account click, so later login calls skip auto login and show the
	 * selection dialog.
	 */
	protected static Boolean firstAutoLogin = true;
	/**
	 * Only these characters may be typed into the phone and SMS code fields.
	 */
	private static String digists = "0123456789";

	/**
	 * The holder class is initialised on first access, so the single instance is created lazily
	 * and exactly once by the JVM.
	 */
	public static AccountManager getInstance() {
		return AccountHolder.sInstance;
	}

	private static class AccountHolder {
		private static final AccountManager sInstance = new AccountManager();
	}

	/**
	 * The work is posted to the UI thread, so when called from another thread the fields are set
	 * only after the posted runnable runs.
	 */
	public void InitALSDK(final Activity activity, final String APPID) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_Activity = activity;
				InitSms(activity);
				InitLoginSDK(activity, APPID);
				// Logging is switched off after each init; call OpenATLog(true) afterwards to
				// enable it.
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
	 * The listener is set before CheckLoginMessage so that an auto login started here reports to
	 * it.
	 */
	public void login(final Activity activity, final ATLoginListener mlistener) {

		// Dismisses a selection dialog left from an earlier call before a new one may be opened.
		if (selection_Screen != null)
			selection_Screen.dismiss();

		ATLog.d("登陆");
		M_Http.setListener(mlistener);
		mAutoLogin = M_Http.CheckLoginMessage();

		if (mAutoLogin && firstAutoLogin) {
			circularLoop(activity, true);
			M_Http.AutoLogin();

		} else {
			selection_Screen = openDialog("dialog_openlogin");
			initView0();
		}
	}
// Onclick function of all openlogin,setaccount,login,register dialog
	@Override
	@SuppressLint("NewApi")
	public void onClick(View view) {
		// Every clickable view gets an Integer tag in the initView methods; a view without a tag
		// would throw when unboxing null.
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
			initView2();
			break;

		// ------ ------ ------ ------ ------ back register ------ ------ ------ ------
		case 3:
			phoneLogin_Screen.dismiss();
			selection_Screen.show();
			break;

		// ------ ------ ------ ------ ------ send sms ------ ------ ------ ------
		case 4:
			// The guard flag is cleared before sending, so a second tap does nothing even if the
			// send is still in progress.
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
					// The form dialog is dismissed before the spinner opens, so only the spinner
					// is visible while the request runs.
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
			// Same checks as registration: both fields non-empty, then username and password each
			// 8 to 16 characters.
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
			// Reached from the spinner dialog's button; it flags the running request as
			// interrupted, stops the spinner and rebuilds the selection dialog.
			MTag.Interrupt = true;
			firstAutoLogin = false;
			circularLoop(m_Activity, false);
			if (selection_Screen != null)
				selection_Screen.dismiss();
			selection_Screen = openDialog("dialog_openlogin");
			initView0();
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
			// openDialog must come before initView1 because it sets the m_View that initView1
			// searches for widgets.
			accountLogin_Screen = openDialog("dialog_login");
			selection_Screen.dismiss();
			initView1();
			break;

		// ------ ------ ------ ------ ------ login phone ------ ------ ------ ------
		case 11:
			ATLog.d("点击了手机登陆");
			MTag.Interrupt = false;
			phoneLogin_Screen = openDialog("dialog_register");
			selection_Screen.dismiss();
			initView3();
			break;

		default:
			break;
		}

	}

	/**
	 * Each code stops the spinner, then case 0 to 3 reshow the selection, account, set-account or
	 * phone dialog, and case 5 also deletes stored account data before rebuilding the selection
	 * dialog.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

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
				// Stored data is deleted before the selection dialog is rebuilt, so the next login
				// call does not find saved login data.
				AccountDataManager DataManager = new AccountDataManager();
				DataManager.DeleteData(m_Activity);
				circularLoop(m_Activity, false);
				selection_Screen = openDialog("dialog_openlogin");
				initView0();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Starting opens a spinner dialog and binds its switch-account button; stopping needs a
	 * previous start, since it uses rotateLoading and fastLogin_Screen from that start.
	 */
	protected void circularLoop(final Activity activity,
			final Boolean StartOrStop) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (StartOrStop) {
					// Opening the spinner replaces m_View, so widgets of the dialog shown before
					// it can no longer be looked up through m_View.
					fastLogin_Screen = openDialog("activity_rotate");
					initView();
					int loading = getResources("rotateloading");
					rotateLoading = (RotateLoading) m_View
							.findViewById(loading);
					rotateLoading.start();
				} else {
					rotateLoading.stop();
					fastLogin_Screen.dismiss();
				}
			}
		});
	}

	/**
	 * Disables the send button while counting and shows the whole seconds left, e.g. 42500 ms
	 * remaining shows 42; on finish the button becomes clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			m_sendsms.setBackgroundColor(Color.parseColor("#B6B6D8"));
			m_sendsms.setClickable(false);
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
	 * Needs m_sendsms bound by initView3 before the first tick; the countdown lasts 60 seconds
	 * with one tick per second.
	 */
	public void lockButton(int code) {
		m_code = code;
		time = new TimeCount(60000, 1000);
		time.start();
	}

	/**
	 * Binds the switch-account button of the spinner layout to tag 12.
	 */
	private void initView() {
		int s_a = getResources("swaccount");
		m_switchaccount = (Button) m_View.findViewById(s_a);
		m_switchaccount.setTag(12);
		m_switchaccount.setOnClickListener(this);
	}

	/**
	 * Binds the three choices of the selection dialog to tags 9, 10 and 11.
	 */
	private void initView0() {
		// ---- ---- ---- ---- quick login ---- ---- ---- ----
		int l_q = getResources("login_quick");
		fast_login = (TextView) m_View.findViewById(l_q);
		fast_login.setTag(9);
		fast_login.setOnClickListener(this);
		// ---- ---- ---- ---- account login ---- ---- ---- ----
		int l_a = getResources("login_account");
		account_login = (TextView) m_View.findViewById(l_a);
		account_login.setTag(10);
		account_login.setOnClickListener(this);
		// ---- ---- ---- ---- phone login ---- ---- ---- ----
		int l_p = getResources("login_phone");
		phone_login = (TextView) m_View.findViewById(l_p);
		phone_login.setTag(11);
		phone_login.setOnClickListener(this);
	}

	/**
	 * Binds the account login dialog: exit tag 1, register tag 2, login tag 8, and caps both text
	 * fields at 16 characters.
	 */
	private void initView1() {
		int id1 = getResources("login_exitbutton");
		b1 = (ImageView) m_View.findViewById(id1);
		b1.setTag(1);
		b1.setOnClickListener(this);

		int id2 = getResources("login_register");
		b2 = (TextView) m_View.findViewById(id2);
		b2.setTag(2);
		b2.setOnClickListener(this);

		int account = getResources("login_username");
		m_username = (EditText) m_View.findViewById(account);
		m_username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });

		int password = getResources("login_password");
		m_password = (EditText) m_View.findViewById(password);
		m_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });

		int loginbtn = getResources("login_btn");
		m_loginbtn = (Button) m_View.findViewById(loginbtn);
		m_loginbtn.setTag(8);
		m_loginbtn.setOnClickListener(this);
	}

	/**
	 * Binds the set-account dialog: submit tag 6, exit tag 7, with both fields capped at 16
	 * characters.
	 */
	private void initView2() {
		int setusername = getResources("setAccount_username");
		m_setusername = (EditText) m_View.findViewById(setusername);
		m_setusername.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		int setpassword = getResources("setAccount_password");
		m_setpassword = (EditText) m_View.findViewById(setpassword);
		m_setpassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });

		int nextstep = getResources("setAccount_btn");
		m_nextstep = (Button) m_View.findViewById(nextstep);
		m_nextstep.setTag(6);
		m_nextstep.setOnClickListener(this);
		int exitbutton2 = getResources("setAccount_exitbutton");
		setAccount_exitbutton = (ImageView) m_View.findViewById(exitbutton2);
		setAccount_exitbutton.setTag(7);
		setAccount_exitbutton.setOnClickListener(this);
	}

	/**
	 * Binds the phone dialog: exit tag 3, send SMS tag 4, register tag 5; the phone field takes up
	 * to 11 digits and the code field up to 6.
	 */
	private void initView3() {
		int exitbutton = getResources("register_exitbutton");
		m_exitbutton = (ImageView) m_View.findViewById(exitbutton);
		m_exitbutton.setTag(3);
		m_exitbutton.setOnClickListener(this);

		int sendsms = getResources("register_sendsms");
		m_sendsms = (Button) m_View.findViewById(sendsms);
		m_sendsms.setTag(4);
		m_sendsms.setOnClickListener(this);
		int phonenum = getResources("register_phone");
		m_phonenum = (EditText) m_View.findViewById(phonenum);
		m_phonenum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		m_phonenum.setKeyListener(DigitsKeyListener.getInstance(digists));
		
		
		int smscode = getResources("register_smscode");
		m_smscode = (EditText) m_View.findViewById(smscode);
		m_smscode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		m_smscode.setKeyListener(DigitsKeyListener.getInstance(digists));

		int register = getResources("register_bt");
		m_register = (Button) m_View.findViewById(register);
		m_register.setTag(5);
		m_register.setOnClickListener(this);
	}

	/**
	 * Looks up a view id by name in the activity's package; getIdentifier returns 0 when no
	 * resource has that name.
	 */
	private int getResources(String idname) {
		int num = m_Activity.getResources().getIdentifier(idname, "id",
				m_Activity.getPackageName());
		return num;
	}

	private int getStyle(String idname) {
		int num = m_Activity.getResources().getIdentifier(idname, "style",
				m_Activity.getPackageName());
		return num;
	}

	@SuppressLint("NewApi")
	private AlertDialog openDialog(String layoutname) {
		int m_style = getStyle("MyTheme");
		AlertDialog.Builder mDialogbuilder = new AlertDialog.Builder(
				m_Activity, m_style);

		m_View = LayoutInflater.from(m_Activity).inflate(
				m_Activity.getResources().getIdentifier(layoutname, "layout",
						m_Activity.getPackageName()), null);
		mDialogbuilder.setCancelable(false);
		mDialogbuilder.setView(m_View);
		AlertDialog mDialog = mDialogbuilder.show();
		return mDialog;
	}
}
