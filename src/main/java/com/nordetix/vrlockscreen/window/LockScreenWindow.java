/*
 * Shows a full-screen system overlay with a GLSurfaceView scene drawn by VrRenderer behind a
 * two-page ViewPager, where page 0 is the unlock area and page 1 is a clock. The constructor reads
 * the lock type, builds every view in initView and adds the root to the WindowManager. With lock
 * type 0, swiping to page 0 unlocks. With lock type 1, a drawn gesture must match the stored digit
 * string. A forgot-password path goes from a security question to a two-step gesture reset panel.
 * Orientation sensor readings steer the renderer's angles, and unLock tears the overlay, clock
 * loop and sensor listener down.
 */
package com.nordetix.vrlockscreen.window;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.bean.VrSource;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.LogUtil;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;
import com.nordetix.vrlockscreen.view.PicPwdView;
import com.nordetix.vrlockscreen.vr.VrRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LockScreenWindow implements View.OnClickListener,SensorEventListener, PicPwdView.PicPwdListener {

	public static final String TAG = "LockScreenWindow";
	/**
	 * Message code for the clock refresh; updataTime reposts it every 1000 ms, so exactly this
	 * code must be removed in unLock to stop the loop.
	 */
	private static final int MSG_UPDATA_TIME = 1000;
	private WindowManager wm;
	private Context mContext;
	private View mv;
	/**
	 * Static so that the overlay currently in the WindowManager can be reached from the class;
	 * unLock treats non-null as "still shown" and clears it after removal, so a second unLock
	 * removes nothing.
	 */
	public static View shownView;
	static WindowManager.LayoutParams wmParams = null;
	private LayoutInflater inflater;
	private VrRenderer vrRenderer;
	private ViewPager vpUnLock;
	private ArrayList<View> vList = new ArrayList<View>();
	/**
	 * Read from "key_pwd_type": 0 lets a swipe to page 0 unlock, 1 adds the gesture pad; any other
	 * value gets an empty unlock page and no unlock path in this class.
	 */
	private int lockType;
	private PicPwdView pwdView;
	private TextView tvTips;
	private SensorManager sensorManager;
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
	private String[] weekdays = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };
	private String[] months = new String[] { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October", "November",
			"December" };
	private TextView tvTime;
	private TextView tvDate;
	private View vGesturePwdSet;
	private PicPwdView pwdViewSet;
	private TextView tvTitleSet;
	private TextView tvTipsSet;
	private TextView tvResetPicPwd;
	private Animation errorAnimation;
	private Animation errorAnimationSet;
	/**
	 * Step of the reset panel: 0 is the first entry, 1 the confirmation; firstPwd keeps the step-0
	 * digit string for comparison.
	 */
	private int currentStep;
	private String firstPwd;
	private View vQuestion;
	private EditText etAnswer;
	private TextView tvAnswerTips;

	/**
	 * 更新时间handler
	 */
	private Handler mHandler = new Handler() {
		// The handler is created with the thread that constructs this window, so the clock text is
		// updated on that thread's looper.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATA_TIME:
				updataTime();
				break;

			default:
				break;
			}
		}
	};

	public LockScreenWindow(Context context) {
		this.mContext = context;

		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		wmParams = new WindowManager.LayoutParams();

		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.gravity = Gravity.CENTER;
		wmParams.x = 0;
		wmParams.y = 0;

		wmParams.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_PAN;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		// SHOW_WHEN_LOCKED lets the overlay appear over the keyguard, and with MATCH_PARENT sizes
		// and LAYOUT_IN_SCREEN it covers the whole screen.
		wmParams.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		

		inflater = LayoutInflater.from(mContext);
		// Must be read before initView, which decides from it whether to add the gesture pad and
		// how page selection behaves.
		lockType = SharedPreferencesUtil.getInt(mContext, "key_pwd_type", 0);
		initView();

		shownView = mv;
		wm.addView(mv, wmParams);
	}

	private void initView() {

		mv = inflater.inflate(R.layout.layout_lock, null);
		FrameLayout flVrContainer = (FrameLayout) mv
				.findViewById(R.id.fl_vr_container);
		GLSurfaceView mGlSurfaceView = new GLSurfaceView(mContext);
		// Creates OpenGL ES 2.0 context
		mGlSurfaceView.setEGLContextClientVersion(2);
		
		VrSource vrSource = new VrSource();
		
		// The source is filled from the context before it is handed to the renderer.
		vrSource.getLockScreenSource(mContext);
		
		vrRenderer = new VrRenderer(mContext,vrSource);

		mGlSurfaceView.setRenderer(vrRenderer);
		flVrContainer.addView(mGlSurfaceView);
		vpUnLock = (ViewPager) mv.findViewById(R.id.vp_unlock);

		// init viewpager

		View vTime = initTimeView();

		View vUnlockContainer = inflater.inflate(R.layout.layout_unlock_container, null);
		FrameLayout flUnlockContainer = (FrameLayout) vUnlockContainer.findViewById(R.id.fl_container);
		
		// lock type 1: gesture password
		if (lockType == 1) {
			// initGestureView passes vpUnLock to the pad, so vpUnLock must already be assigned
			// above.
			flUnlockContainer.addView(initGestureView());
		} 
		
		// Insertion order fixes the pages: index 0 is the unlock container, index 1 the clock.
		vList.add(vUnlockContainer);
		
		vList.add(vTime);

		vpUnLock.setAdapter(new MyAdapter());
		
		// With only two pages, a limit of 1 keeps both attached at all times.
		vpUnLock.setOffscreenPageLimit(1);
		
		// The pager starts on page 0; after 500 ms it animates to the clock page. Selecting page 1
		// does not unlock, so only a later swipe back to page 0 does.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				vpUnLock.setCurrentItem(1, true);
			}
		}, 500);
		
		vpUnLock.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				LogUtil.i(TAG, "onPageSelected:"+position);
				switch (lockType) {
				// no password: swiping to the first page unlocks
				case 0:
					if (position == 0) {
						unLock();
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LogUtil.i(TAG, "onPageScrolled:"+position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				LogUtil.i(TAG, "onPageScrollStateChanged:"+state);
			}
		});

		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		// The orientation listener stays registered until unLock unregisters it.
		Sensor sensor_orientation = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(this, sensor_orientation,
				SensorManager.SENSOR_DELAY_GAME);
	}

	private View initGestureView() {
		View vGesture = inflater.inflate(R.layout.layout_verify_pwd, null);
		pwdView = (PicPwdView) vGesture.findViewById(R.id.pic_view);
		pwdView.setHeight(3);
		pwdView.setPpl(this);
		pwdView.setViewPager(vpUnLock);
		pwdView.setIsLockScreen(true);
		
		// -1 means no security question has been saved, so the forgot-password link stays hidden.
		int questionIndex = SharedPreferencesUtil.getInt(mContext, "key_question_index", -1);
		if (questionIndex != -1) {
			View forgetPwd = vGesture.findViewById(R.id.tv_forget_pwd);
			forgetPwd.setVisibility(View.VISIBLE);
			forgetPwd.setOnClickListener(this);
		}
		tvTips = (TextView) vGesture.findViewById(R.id.tv_tips);
		errorAnimation = new TranslateAnimation(tvTips.getWidth(),
				tvTips.getWidth() + 10, tvTips.getHeight(), tvTips.getHeight());
		// CycleInterpolator(3) makes the tip shake back and forth three times within the 350 ms
		// duration.
		errorAnimation.setInterpolator(new CycleInterpolator(3));
		errorAnimation.setDuration(350);
		return vGesture;
	}

	private View initTimeView() {
		View vTime = inflater.inflate(R.layout.layout_time, null);
		tvTime = (TextView) vTime.findViewById(R.id.tv_time);
		tvDate = (TextView) vTime.findViewById(R.id.tv_date);
		// This first call also starts the once-per-second refresh loop.
		updataTime();
		return vTime;
	}

	/**
	 * DAY_OF_WEEK runs 1 to 7 with Sunday as 1, hence weekday - 1, while MONTH is already 0-based.
	 * Example: Wednesday the 5th of March gives DAY_OF_WEEK 4 and MONTH 2, so the text is
	 * "Wednesday , March  5". It then schedules itself again in one second.
	 */
	private void updataTime() {
		long time = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);

		tvTime.setText(formatTime.format(time));
		tvDate.setText(weekdays[weekday - 1] + " , " + months[month]
				+ "  " + day);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATA_TIME, 1000);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// etAnswer is only bound in verifyQuestion, which is also where the button that leads here
		// gets its listener.
		imm.hideSoftInputFromWindow(etAnswer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_pwd_set:
			vGesturePwdSet.setVisibility(View.GONE);
			break;
		case R.id.tv_reset_pic_pwd:
			resetViewSet();
			break;
		case R.id.tv_back_question:
			hideKeyboard();
			etAnswer.setText("");
			tvAnswerTips.setText("");
			vQuestion.setVisibility(View.GONE);
			break;
		case R.id.btn_ok:
			EventUtil.Setting.questionOk(mContext.getApplicationContext());
			checkAnswer();
			break;
		case R.id.tv_forget_pwd:

			EventUtil.Setting.forgetPassword(mContext.getApplicationContext());
			verifyQuestion();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Empty input only shows a hint. A wrong answer shows an error and clears the field. The right
	 * answer opens the reset panel, then clears and hides the question panel.
	 */
	private void checkAnswer() {
		String answer = etAnswer.getText().toString();
		if(TextUtils.isEmpty(answer)) {
			tvAnswerTips.setText(mContext.getString(R.string.question_answer_empty));
		} else if (!answer.equals(SharedPreferencesUtil.getString(mContext, "key_question_answer", ""))) {
			tvAnswerTips.setText(mContext.getString(R.string.question_answer_error));
			etAnswer.setText("");
		} else {
			resetGesturePwd();
			etAnswer.setText("");
			tvAnswerTips.setText("");
			vQuestion.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the reset panel to step 0: clears the pad, forgets the first entry and hides the
	 * restart link.
	 */
	private void resetViewSet() {
		pwdViewSet.initData();
		pwdViewSet.invalidate();
		currentStep = 0;
		firstPwd = "";
		tvTitleSet.setText(R.string.set_pwd);
		tvTipsSet.setText(R.string.set_pwd_tips_step1_pic);
		tvResetPicPwd.setVisibility(View.GONE);
	}

	/**
	 * The panel is bound only on first use; later calls just show it again. The stored index
	 * selects an entry of R.array.questions.
	 */
	private void verifyQuestion() {
		if (vQuestion == null) {
			vQuestion = mv.findViewById(R.id.v_question);
			etAnswer = (EditText) vQuestion
					.findViewById(R.id.et_answer);
			tvAnswerTips = (TextView) vQuestion.findViewById(R.id.tv_tips);
			tvAnswerTips.setVisibility(View.VISIBLE);
			vQuestion.setOnClickListener(this);
			vQuestion.findViewById(R.id.tv_back_question)
					.setOnClickListener(this);
			vQuestion.findViewById(R.id.btn_ok).setOnClickListener(this);
			int questionIndex = SharedPreferencesUtil.getInt(mContext,
					"key_question_index", 0);
			String[] questions = mContext.getResources().getStringArray(
					R.array.questions);
			TextView tvQuestion = (TextView) vQuestion
					.findViewById(R.id.tv_question);
			tvQuestion.setText(questions[questionIndex]);
		}
		vQuestion.setVisibility(View.VISIBLE);
	}

	/**
	 * The reset panel is bound lazily once, and its pad reports to checkPicPwdSet rather than to
	 * checkPicPwd. It is always reset to step 0 before being shown.
	 */
	private void resetGesturePwd() {
		if (vGesturePwdSet == null) {
			vGesturePwdSet = mv
					.findViewById(R.id.v_gesture_pwd_set);
			vGesturePwdSet
					.setOnClickListener(this);
			vGesturePwdSet.findViewById(R.id.tv_back_pwd_set)
					.setOnClickListener(this);
			pwdViewSet = (PicPwdView) vGesturePwdSet
					.findViewById(R.id.pic_view);
			tvTitleSet = (TextView) vGesturePwdSet
					.findViewById(R.id.tv_title);
			tvTipsSet = (TextView) vGesturePwdSet.findViewById(R.id.tv_tips);
			tvResetPicPwd = (TextView) vGesturePwdSet
					.findViewById(R.id.tv_reset_pic_pwd);
			pwdViewSet
					.setIsLockScreen(false);
			pwdViewSet.setHeight(3);
			pwdViewSet
					.setPpl(new PicPwdView.PicPwdListener() {

						@Override
						public void checkPicPwd() {
							checkPicPwdSet();
						}
					});
			tvResetPicPwd.setOnClickListener(this);
			errorAnimationSet = new TranslateAnimation(
					tvTipsSet.getWidth(),
					tvTipsSet.getWidth() + 10,
					tvTipsSet.getHeight(), tvTipsSet.getHeight());
			errorAnimationSet
					.setInterpolator(new CycleInterpolator(3));
			errorAnimationSet.setDuration(350);
		}
		resetViewSet();
		vGesturePwdSet.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Step 0 accepts a pattern of more than 3 points, that is at least 4, and moves to step 1.
	 * Step 1 saves the gesture only if it equals the first one, for example "0125" followed by
	 * "0125". A mismatch stays in step 1 so the user can retry or restart.
	 */
	public void checkPicPwdSet() {
		switch (currentStep) {
		case 0:
			if (pwdViewSet.getIndex().size() > 3) {
				firstPwd = getPwd(pwdViewSet);
				currentStep = 1;
				tvTitleSet.setText(R.string.confirm_pwd);
				tvTipsSet.setText(R.string.set_pwd_tips_step2);
				tvResetPicPwd.setVisibility(View.VISIBLE);
				pwdViewSet.initData();
				pwdViewSet.invalidate();
			} else {
				tvTipsSet.startAnimation(errorAnimationSet);
				pwdViewSet.pwdError();
			}
			break;
		case 1:
			if (firstPwd.equals(getPwd(pwdViewSet))) {

				SharedPreferencesUtil.setString(mContext,
						"key_pwd_gesture", firstPwd);
				vGesturePwdSet.setVisibility(View.GONE);
				resetViewSet();
			} else {
				tvTipsSet.setText(R.string.set_pwd_tips_error);
				tvTipsSet.startAnimation(errorAnimationSet);
				pwdViewSet.pwdError();
			}
			break;
		default:
			break;
		}
	}

	private void unLock() {
		// Clearing the pending message first stops the clock loop from re-arming after the view is
		// gone.
		EventUtil.Screen.lock(mContext.getApplicationContext(), false);
		mHandler.removeMessages(MSG_UPDATA_TIME);
		if (shownView != null) {
			wm.removeView(shownView);
			shownView = null;
			sensorManager.unregisterListener(LockScreenWindow.this);
		}
	}

	@Override
	public void checkPicPwd() {

		if (SharedPreferencesUtil.getString(mContext,
				"key_pwd_gesture", "").equals(
				getPwd(pwdView))) {
			unLock();
		} else {
			tvTips.startAnimation(errorAnimation);
			pwdView.pwdError();
		}
	}

	/**
	 * Concatenates the touched point indices without separators; for example the list [0, 4, 8, 7]
	 * becomes "0487", which is the form stored under "key_pwd_gesture".
	 */
	private String getPwd(PicPwdView view) {
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> list = view.getIndex();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

			// values[0] is the azimuth and values[1] the pitch, both in degrees for the
			// orientation sensor.
			float x = event.values[0];
			float y = event.values[1];

			int count = 500;
			// Offsets measure how far the renderer is from the target yaw -x and pitch -90 - y.
			// For example, x = 30, yAngle = -29 gives deffX = 1, and y = 0, xAngle = -90 gives
			// deffY = 0, both within 1.5, so nothing changes.
			float deffX = x + vrRenderer.yAngle;
			float deffY = vrRenderer.xAngle + y + 90;

			if (Math.abs(deffX) > 1.5 || Math.abs(deffY) > 1.5) {
				for (int i = 0; i < count; i++) {
					vrRenderer.yAngle = -(x - (count - i - 1) * deffX / count);
					vrRenderer.xAngle = -90 - (y - (count - i - 1) * deffY / count);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Pages are the prebuilt views in vList. instantiateItem attaches the view and returns it as
	 * its own key, isViewFromObject matches by identity, and destroyItem detaches it again.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			LogUtil.i(TAG, "getCount:"+vList.size());
			return vList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(vList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(vList.get(position));
			return vList.get(position);
		}

	}
}
