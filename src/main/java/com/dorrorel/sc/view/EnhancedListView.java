/*
 * A ListView that adds a pull-down-to-refresh header and a pull-up-to-load-more footer, both
 * inflated and attached once at construction. Touch events drive an integer state machine kept in
 * mCurrState, and every transition goes through changeHeaderState, which updates the arrow,
 * progress bars and texts. On entering the refreshing or loading state it calls the registered
 * IPullListener. While either of those states is active, touches go straight to ListView until the
 * caller calls onRefreshCompleted or onLoadMoreCompleted, which reset the views and the state to
 * PULL_END. The refresh timestamp is stored in SharedPreferences under the name given to
 * setTimeTag.
 */
package com.dorrorel.sc.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.dorrorel.sc.R;
import com.dorrorel.sc.utils.CommonUtil;
import com.dorrorel.sc.utils.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class EnhancedListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

	private static final String TAG = EnhancedListView.class.getSimpleName();
	
	/** 下拉刷新 */
	private final int PULL_DOWN_TO_REFRESH_START = 1;
	/** 下拉刷新 */
	private final int PULL_DOWN_TO_REFRESH_RELEASE = 2;
	/** 下拉刷新 */
	private final int PULL_DOWN_TO_REFRESH_BACKING = 3;
	/** 下拉刷新 正在加载 */
	private final int PULL_DOWN_TO_REFRESH_REFRESHING = 4;
	/** 拉动结束 */
	private final int PULL_END = 5;

	/** 上拉加载 */
	private final int PULL_UP_TO_LOAD_MORE_START = 6;
	/** 上拉加载 */
	private final int PULL_UP_TO_LOAD_MORE_RELEASE = 7;
	/** 上拉加载 */
	private final int PULL_UP_TO_LOAD_MORE_BACKING = 8;
	/** 上拉加载 正在加载 */
	private final int PULL_UP_TO_LOAD_MORE_LOADING = 9;

	/**
	 * 滑动触发限制阀值
	 */
	private final int RATIO = 1;

	/**
	 * Set on the first move of a gesture made while the list is at its top or bottom, meaning
	 * mStartX/mStartY now hold that gesture's origin; cleared on ACTION_UP so the next gesture
	 * records a fresh origin.
	 */
	private boolean isRecored = false;

	/**
	 * Direction switches checked throughout onTouchEvent; the load-more one is also changed by
	 * setHasMore, hideFooterView and showFooterView.
	 */
	private boolean isPull2RefreshEnable = true;
	private boolean isPull2LoadMoreEnable = true;
	private View mHeaderView;
	private View mFooterView;

	/**
	 * Measured once in initView and used both to hide the header (negative top padding) and as the
	 * pull distance that switches a pull into its release state.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;

	View mIvArrowHeader;
	View mPbHeader;
	TextView mTvTextHeader;

	View mPbFooter;
	TextView mTvTextFooter;

	/**
	 * Arrow rotations about the arrow's centre: mTurnAnim turns it 0 to 180 degrees on entering
	 * release, mReverstAnim turns it back; fillAfter keeps the end angle after the 200 ms run.
	 */
	RotateAnimation mTurnAnim;
	RotateAnimation mReverstAnim;
	/**
	 * Down coordinates recorded by onInterceptTouchEvent, separate from the pull origin used by
	 * onTouchEvent.
	 */
	private float tempX;
	private float tempY;

	/**
	 * Caller-supplied texts; null means the matching getter falls back to a string resource.
	 */
	private String mHeaderPullStr;
	private String mHeaderReleaseStr;
	private String mHeaderRefreshingStr;

	private String mFooterReleaseStr;
	private String mFooterLoadingStr;
	private String mFooterPullStr;

	/**
	 * Used both as the SharedPreferences file name and as the key of the stored timestamp.
	 */
	private String mTimeTag;
	private SharedPreferences mTimeStore;
	private final String TIME_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	private boolean isHasMore = true;
	private Context mCtx;
	/**
	 * mLastState holds the state passed to the previous changeHeaderState call, which uses it to
	 * decide which view to update or reset.
	 */
	private int mCurrState = PULL_END;
	private int mLastState = PULL_END;

	private float mStartY;
	private float mStartX;
	/**
	 * Written only by the scroll callbacks and refresh(); move events are ignored for pulling
	 * while it is false.
	 */
	private boolean isPullEnable;
	/**
	 * -1 means no position recorded; reset on each ACTION_DOWN and set while a pull-up is held in
	 * its release state.
	 */
	private float mLastY = -1;

	public EnhancedListView(Context context) {
		super(context);
		initView(context);
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

		mCtx = context;

		mHeaderView = View.inflate(context, R.layout.header_enhanced_listview, null);
		mFooterView = View.inflate(context, R.layout.footer_enhanced_listview, null);

		// Measuring before layout gives the header and footer heights at construction, which the
		// padding and thresholds below need.
		CommonUtil.measureView(mHeaderView);
		CommonUtil.measureView(mFooterView);

		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mFooterHeight = mFooterView.getMeasuredHeight();

		// A top padding equal to minus the header height moves its content fully above the list,
		// e.g. a 60 px header gets padding -60.
		mHeaderView.setPadding(0, mHeaderHeight * -1, 0, 0);
		mHeaderView.invalidate();
		addHeaderView(mHeaderView);
		addFooterView(mFooterView);

		setOnScrollListener(this);

		mIvArrowHeader = mHeaderView.findViewById(R.id.arrow_header);
		mPbHeader = mHeaderView.findViewById(R.id.pb_header_enhanced_listview);
		mTvTextHeader = (TextView) mHeaderView.findViewById(R.id.tv_text_header_enhanced_listview);

		mPbFooter = mFooterView.findViewById(R.id.pb_footer_enhanced_listview);
		mTvTextFooter = (TextView) mFooterView.findViewById(R.id.tv_text_footer_enhanced_listview);

		mTurnAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverstAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		mTurnAnim.setDuration(200);
		mReverstAnim.setDuration(200);

		mTurnAnim.setFillAfter(true);
		mReverstAnim.setFillAfter(true);

		mTurnAnim.setInterpolator(new LinearInterpolator());
		mReverstAnim.setInterpolator(new LinearInterpolator());

		// A footer click starts loading through onClick, as an alternative to pulling up.
		mFooterView.setOnClickListener(this);

	}

	// 横向滑动时不拦截事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted;

		// A move whose horizontal distance exceeds the vertical one returns false so a child can
		// keep the gesture; with RATIO 1, dx 30 and dy 10 gives 30 > 10, so the list does not
		// intercept.
		if (mCurrState != PULL_DOWN_TO_REFRESH_REFRESHING && mCurrState != PULL_UP_TO_LOAD_MORE_LOADING) {

			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				tempX = ev.getX();
				tempY = ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();
				float diffX = Math.abs(x - tempX);
				float diffY = Math.abs(y - tempY);
				if (diffX > diffY / RATIO) {
					return false;
				}
				break;
			}

			intercepted = super.onInterceptTouchEvent(ev);
		} else {
			intercepted = super.onInterceptTouchEvent(ev);
		}
		return intercepted;
	}

	// 处理下拉刷新上拉加载的逻辑
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled;
		// During refreshing or loading the pull logic is skipped entirely and ListView handles
		// touches normally.
		if (mCurrState != PULL_DOWN_TO_REFRESH_REFRESHING && mCurrState != PULL_UP_TO_LOAD_MORE_LOADING) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mLastY = -1;
				break;
			// On release, a pull that never reached its release state snaps back to PULL_END,
			// while one that did starts refreshing or loading; returning true keeps ListView from
			// also handling this UP.
			case MotionEvent.ACTION_UP:
				isRecored = false;
				if (isPull2RefreshEnable && mCurrState != PULL_DOWN_TO_REFRESH_REFRESHING) {
					if (mCurrState == PULL_DOWN_TO_REFRESH_START) {
						mCurrState = PULL_END;
						changeHeaderState(mCurrState);
						return true;
					} else {
						if (mCurrState == PULL_DOWN_TO_REFRESH_RELEASE) {
							mCurrState = PULL_DOWN_TO_REFRESH_REFRESHING;
							changeHeaderState(mCurrState);
							return true;
						}
					}
				}

				if (isPull2LoadMoreEnable && mCurrState != PULL_UP_TO_LOAD_MORE_LOADING) {
					if (mCurrState == PULL_UP_TO_LOAD_MORE_START) {
						mCurrState = PULL_END;
						changeHeaderState(mCurrState);
						return true;
					} else {
						if (mCurrState == PULL_UP_TO_LOAD_MORE_RELEASE) {
							mCurrState = PULL_UP_TO_LOAD_MORE_LOADING;
							changeHeaderState(mCurrState);
							return true;
						}
					}
				}
				// Any other state ends the gesture without touching the views.
				mCurrState = PULL_END;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isPullEnable && isEnabled()) {
					float startX = mStartX;
					float startY = mStartY;
					float nowX = ev.getX();
					float nowY = ev.getY();
					// The first move at the top (refresh enabled) or the bottom records the
					// origin; the locals take the same value so this move's distance is zero.
					if (getFirstVisiblePosition() == 0 && !isRecored && isPull2RefreshEnable) {
						isRecored = true;
						mStartX = startX = ev.getX();
						mStartY = startY = ev.getY();
					} else if (getLastVisiblePosition() == getCount() - 1 && !isRecored) {
						isRecored = true;
						mStartX = startX = ev.getX();
						mStartY = startY = ev.getY();
					}
					float disX = nowX - startX;
					float disY = nowY - startY;
					// A mostly horizontal move is left unconsumed.
					if (Math.abs(disX) > Math.abs(disY)) {
						return false;
					}
					if (mCurrState != PULL_DOWN_TO_REFRESH_REFRESHING) {
						switch (mCurrState) {
						// From release, moving back under the header height returns to the pull
						// state, and moving above the origin ends the pull.
						case PULL_DOWN_TO_REFRESH_RELEASE:
							if (isPull2RefreshEnable) {
								if (getFirstVisiblePosition() == 0)
									setSelection(0);
								if (disY / RATIO < mHeaderHeight && disY > 0) {
									mCurrState = PULL_DOWN_TO_REFRESH_START;
									changeHeaderState(mCurrState);
									break;
								} else if (disY < 0) {
									mCurrState = PULL_END;
									changeHeaderState(mCurrState);
									break;
								}
							}
							break;
						// Crossing the header height arms the refresh, e.g. with a 60 px header a
						// disY of 75 switches to release.
						case PULL_DOWN_TO_REFRESH_START:
						case PULL_DOWN_TO_REFRESH_BACKING:
							if (isPull2RefreshEnable) {
								if (getFirstVisiblePosition() == 0)
									setSelection(0);
								if (disY / RATIO > mHeaderHeight) {
									mCurrState = PULL_DOWN_TO_REFRESH_RELEASE;
									changeHeaderState(mCurrState);
									break;
								} else if (disY < 0) {
									mCurrState = PULL_END;
									changeHeaderState(mCurrState);
								}
							}
							break;
						// Downward from rest at the top starts a refresh pull with the origin
						// reset to this point, so the header starts fully hidden; upward at the
						// bottom starts a load-more pull.
						case PULL_END:
							if (disY > 0) {
								if (getFirstVisiblePosition() == 0 && isPull2RefreshEnable && isRecored) {
									mCurrState = PULL_DOWN_TO_REFRESH_START;
									mStartY = nowY;
									disY = 0;
									changeHeaderState(mCurrState);
								}
							} else if(disY < 0 && 	isPull2LoadMoreEnable && isRecored){
								if (getLastVisiblePosition() == getCount() - 1) {
									mCurrState = PULL_UP_TO_LOAD_MORE_START;
									changeHeaderState(mCurrState);
								}
							}
							break;
						case PULL_UP_TO_LOAD_MORE_RELEASE:
							if(isPull2LoadMoreEnable){
								// 手指回拉时退出释放状态
								if (mLastY != -1 && mLastY < nowY) {
									mStartY = nowY;
									mCurrState = PULL_END;
									changeHeaderState(PULL_UP_TO_LOAD_MORE_START);
								}
								if (-disY < mFooterHeight / RATIO && disY < 0) {
									mCurrState = PULL_UP_TO_LOAD_MORE_START;
									changeHeaderState(mCurrState);
								} else if (disY < 0) {
									mLastY = nowY;
								} else if(disY >= 0){
									mCurrState = PULL_END;
									changeHeaderState(mCurrState);
								}
							}
							break;
						case PULL_UP_TO_LOAD_MORE_START:
						case PULL_UP_TO_LOAD_MORE_BACKING:
							if(isPull2LoadMoreEnable){
								// Keeps the last item selected so the list stays at its bottom
								// during the pull.
								if (getLastVisiblePosition() == getCount() - 1) {
									setSelection(getCount() - 1);
								}
								// Pulling up further than the footer height arms loading, e.g.
								// footer 50 px and disY -60 gives 60 > 50.
								if (-disY / RATIO > mFooterHeight / RATIO) {
									mCurrState = PULL_UP_TO_LOAD_MORE_RELEASE;
									changeHeaderState(mCurrState);
								} else if (disY >= 0) {
									mCurrState = PULL_END;
									changeHeaderState(mCurrState);
								}
							}
							break;
						}
						
						if(isPull2RefreshEnable){
							if ((mCurrState == PULL_DOWN_TO_REFRESH_RELEASE || mCurrState == PULL_DOWN_TO_REFRESH_START)
									&& isPullEnable) {
								// Header padding follows the finger, clamped at 0, e.g. header 60
								// and disY 45 gives -15 (45 px shown), and disY 90 gives 30,
								// clamped to 0.
								int padding = (int) (disY / RATIO - mHeaderHeight);
								if (padding > 0)
									padding = 0;
								mHeaderView.setPadding(0, padding, 0, 0);
							}
						}
					}
				}
				break;
			}
			// ListView still gets every event so normal scrolling continues alongside the pull.
			handled = super.onTouchEvent(ev);
		} else {
			handled = super.onTouchEvent(ev);
		}

		return handled;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only finger-driven scrolling enables pulling; flinging and idle disable it.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			setIsPullEnable(true);
		} else {
			setIsPullEnable(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pulling is disabled when neither the first nor the last item is visible.
		if (getFirstVisiblePosition() != 0 && getLastVisiblePosition() != totalItemCount - 1) {
			setIsPullEnable(false);
		} else {
			setIsPullEnable(true);
		}
	}

	/**
	 * Applies the view changes for a new state to the header or footer, then records it in
	 * mLastState.
	 */
	private void changeHeaderState(int state) {

		switch (state) {
		case PULL_DOWN_TO_REFRESH_START:
			// The arrow turns back only when leaving release; the first entry from PULL_END
			// changes nothing.
			if (mLastState == PULL_DOWN_TO_REFRESH_RELEASE) {
				mIvArrowHeader.clearAnimation();
				mIvArrowHeader.startAnimation(mReverstAnim);
				mTvTextHeader.setText(getHeaderPullStr());
			}
			break;
		case PULL_DOWN_TO_REFRESH_RELEASE:
			mIvArrowHeader.clearAnimation();
			mIvArrowHeader.startAnimation(mTurnAnim);
			mTvTextHeader.setText(getHeaderReleaseStr());
			break;
		case PULL_DOWN_TO_REFRESH_REFRESHING:
			// refresh() notifies the listener before the header switches from arrow to progress
			// bar.
			refresh();
			mTvTextHeader.setText(getHeaderRefreshingStr());
			mIvArrowHeader.setVisibility(View.INVISIBLE);
			mPbHeader.setVisibility(View.VISIBLE);
			mIvArrowHeader.clearAnimation();
			break;
		case PULL_END:
			// Header states are numbered 1 to 4 and footer states 6 to 9, so comparing mLastState
			// picks which view to reset; a previous PULL_END (5) resets neither.
			if(mLastState <= PULL_DOWN_TO_REFRESH_REFRESHING){
				mIvArrowHeader.clearAnimation();
				mTvTextHeader.setText(getHeaderPullStr());
				resetHeaderView();
			} else if(mLastState >= PULL_UP_TO_LOAD_MORE_START){
				// 恢复底部文字
				mTvTextFooter.setText(getFooterPullStr());
				resetFooterView();
			}
			break;
		case PULL_UP_TO_LOAD_MORE_START:
			if (mLastState == PULL_UP_TO_LOAD_MORE_RELEASE) {
				mFooterView.clearAnimation();
				mTvTextFooter.setText(getFooterPullStr());
			}
			break;
		case PULL_UP_TO_LOAD_MORE_RELEASE:
			mTvTextFooter.setText(getFooterReleaseStr());
			break;
		case PULL_UP_TO_LOAD_MORE_LOADING:
			mPbFooter.setVisibility(View.VISIBLE);
			mTvTextFooter.setText(getFooterLoadingStr());
			// The listener is notified after the footer already shows progress.
			loadMore();
			break;
		}

		mLastState = state;
	}

	/**
	 * These getters return the caller's text when set, otherwise the matching string resource.
	 */
	private String getFooterLoadingStr() {
		return mFooterLoadingStr != null ? mFooterLoadingStr : mCtx.getString(R.string.text_pull_up_to_load_more_loading);
	}

	private String getFooterReleaseStr() {
		return mFooterReleaseStr != null ? mFooterReleaseStr : mCtx.getString(R.string.text_pull_up_to_load_more_release);
	}

	private String getHeaderRefreshingStr() {
		return mHeaderRefreshingStr != null ? mHeaderRefreshingStr : mCtx.getString(R.string.text_pull_down_to_refresh_refreshing);
	}

	private String getFooterPullStr() {
		return mFooterPullStr != null ? mFooterPullStr : mCtx.getString(R.string.text_pull_up_to_load_more);
	}

	private String getHeaderReleaseStr() {
		return mHeaderReleaseStr != null ? mHeaderReleaseStr : mCtx.getString(R.string.text_pull_down_to_refresh_release);
	}

	private String getHeaderPullStr() {
		return mHeaderPullStr != null ? mHeaderPullStr : mCtx.getString(R.string.text_pull_down_to_refresh);
	}

	/**
	 * Null arguments restore the default texts; the header shows the pull text right away.
	 */
	public void setHeaderStrs(String pull, String refresh, String rel) {
		mHeaderPullStr = pull;
		mHeaderRefreshingStr = refresh;
		mHeaderReleaseStr = rel;
		
		mTvTextHeader.setText(getHeaderPullStr());
	}

	/**
	 * Null arguments restore the defaults; the footer shows its pull text right away.
	 */
	public void setFooterStrs(String pull, String load, String release) {
		mFooterPullStr = pull;
		mFooterLoadingStr = load;
		mFooterReleaseStr = release;
		
		if(mFooterPullStr != null){
			mTvTextFooter.setText(mFooterPullStr);
		} else {			
			mTvTextFooter.setText(getFooterPullStr());
		}
		Logger.d(TAG, "\n pull = " + mFooterPullStr + "\n load = " + mFooterLoadingStr + "\n release = " + mFooterReleaseStr);
	}

	/**
	 * Hides the header again, brings back the arrow and returns the state to PULL_END.
	 */
	private void resetHeaderView() {
		mHeaderView.setPadding(0, mHeaderHeight * -1, 0, 0);
		mHeaderView.invalidate();
		
		mPbHeader.setVisibility(View.INVISIBLE);
		mIvArrowHeader.setVisibility(View.VISIBLE);
		
		mTvTextHeader.setText(getHeaderPullStr());
		
		mCurrState = PULL_END;
	}
	
	/**
	 * The footer is never padded, so only its progress bar and text are restored.
	 */
	private void resetFooterView(){
		mFooterView.invalidate();
		
		mPbFooter.setVisibility(View.GONE);
		mTvTextFooter.setText(getFooterPullStr());
		
		mCurrState = PULL_END;
	}

	public void setTimeTag(String timeTag) {
		mTimeTag = timeTag;
		setLastTime();
	}

	/**
	 * Disables pulling before notifying the listener, so later moves do not change the state until
	 * scrolling enables it again.
	 */
	private void refresh() {
		setIsPullEnable(false);
		
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void loadMore() {
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * Starts a refresh without a gesture: the header is fully shown via zero padding and the
	 * refreshing state notifies the listener.
	 */
	public void autoRefresh() {
		
		if (mTimeStore == null)
			mTimeStore = mCtx.getSharedPreferences(mTimeTag, Context.MODE_PRIVATE);
		
		setLastTime();
		
		mHeaderView.setPadding(0, 0, 0, 0);
		mCurrState = PULL_DOWN_TO_REFRESH_REFRESHING;
		changeHeaderState(mCurrState);
	}
	
	/**
	 * Starts loading without a gesture, giving the same footer display and listener call as a
	 * pull-up or a footer click.
	 */
	public void autoLoadMore(){
		mCurrState = PULL_UP_TO_LOAD_MORE_LOADING;
		changeHeaderState(mCurrState);
	}

	private void setLastTime() {
		long lastTime = restoreTime();
		if (lastTime != -1) {
			DateFormat df = new SimpleDateFormat(TIME_FORMAT_DEFAULT);
			df.format(lastTime);
		}
	}

	/**
	 * Uses the default time format and the current time, with no custom tip.
	 */
	public void onRefreshCompleted(boolean hasMore) {
		onRefreshCompleted(TIME_FORMAT_DEFAULT, System.currentTimeMillis(), hasMore, null);
	}
	
	public void onRefreshCompleted(String format, boolean hasMore, String tip) {
		onRefreshCompleted(format, System.currentTimeMillis(), hasMore, tip);
	}

	/**
	 * Resets both header and footer to PULL_END, applies hasMore and saves timeStamp in the time
	 * store.
	 */
	public void onRefreshCompleted(String time, long timeStamp, boolean hasMore, String Tip) {
		resetHeaderView();
		resetFooterView();
		if (time != null) {
			DateFormat df = new SimpleDateFormat(time);
			df.format(timeStamp);
		}
		setHasMore(hasMore, Tip);
		storeTime(timeStamp);
	}

	/**
	 * Opens the store lazily under mTimeTag; commit writes synchronously.
	 */
	private void storeTime(long timeStamp) {
		if (mTimeStore == null)
			mTimeStore = mCtx.getSharedPreferences(mTimeTag, Context.MODE_PRIVATE);
		mTimeStore.edit().putLong(mTimeTag, timeStamp).commit();
	}

	/**
	 * Returns -1 when no tag is set; the first call with a tag only opens the store and returns
	 * -1, and later calls read the saved value, or -1 if none.
	 */
	public long restoreTime() {
		if (mTimeStore == null && mTimeTag != null)
			mTimeStore = mCtx.getSharedPreferences(mTimeTag, Context.MODE_PRIVATE);
		else if(mTimeStore != null)
			return mTimeStore.getLong(mTimeTag, -1);
		return -1;
	}

	/**
	 * Hides the footer progress, restores its text and state, then applies hasMore with the
	 * default tip.
	 */
	public void onLoadMoreCompleted(boolean hasMore) {
		mPbFooter.setVisibility(View.GONE);
		resetFooterView();
		setHasMore(hasMore, null);
	}

	public void onLoadMoreCompleted(boolean hasMore, String tip) {
		mPbFooter.setVisibility(View.GONE);
		resetFooterView();
		setHasMore(hasMore, tip);
	}

	public void setPull2RefreshEnable(boolean enable) {
		isPull2RefreshEnable = enable;
	}

	/**
	 * Also enables or disables the footer view, so clicks stop when loading more is off.
	 */
	public void setPull2LoadMoreEnable(boolean enable) {
		isPull2LoadMoreEnable = enable;
		mFooterView.setEnabled(enable);
	}

	private void setIsPullEnable(boolean enable) {
		this.isPullEnable = enable;
	}

	/**
	 * Detaches the footer and turns pull-up off; showFooterView reverses both.
	 */
	public void hideFooterView() {
		removeFooterView(mFooterView);
		setPull2LoadMoreEnable(false);
	}

	public void showFooterView() {
		// Adds the footer only when no footer is attached, so repeated calls do not add it twice.
		if (getFooterViewsCount() == 0)
			addFooterView(mFooterView);
		setPull2LoadMoreEnable(true);
	}

	/**
	 * With no more data the footer shows the tip or a default message, and both clicking and
	 * pull-up are disabled; with more data both are enabled again.
	 */
	public void setHasMore(boolean hasMore, String tip) {
		isHasMore = hasMore;
		if (!hasMore) {
			if (tip == null) {
				mTvTextFooter.setText(mCtx.getString(R.string.text_there_is_no_more));
			} else {
				mTvTextFooter.setText(tip);
			}
		} else {
			mTvTextFooter.setText(getFooterPullStr());
		}
		mFooterView.setClickable(hasMore);
		setPull2LoadMoreEnable(hasMore);
	}
	
	public boolean isHasMore(){
		return isHasMore;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v == mFooterView) {
			// A click while refreshing or loading is ignored, so the listener is not called twice
			// for one load.
			if (mCurrState != PULL_DOWN_TO_REFRESH_REFRESHING && mCurrState != PULL_UP_TO_LOAD_MORE_LOADING ) {
				mCurrState = PULL_UP_TO_LOAD_MORE_LOADING;
				changeHeaderState(mCurrState);
			}
		}
	}

	/**
	 * Callbacks fired on entering the refreshing or loading state; the caller ends that state with
	 * onRefreshCompleted or onLoadMoreCompleted.
	 */
	public interface IPullListener {
		void onRefresh();
		void onLoadMore();
	}
	
	private IPullListener mListener;
	
	public void setIPullListener(IPullListener listener){
		mListener  = listener;
	}
	
	public View getHeaderView(){
		return mHeaderView;
	}
	
	public View getFooterView(){
		return mFooterView;
	}
	
	public void setTextTimeVisibility(boolean isShown){
		CommonUtil.measureView(mHeaderView);
	}
}
