/*
 * A ListView with one header row for pull-to-refresh hints and one footer row that loads more when
 * tapped. onTouchEvent tracks a downward drag near the top. On release past the header's height it
 * sets mPullRefreshing and calls the listener's onRefresh. A footer tap goes through startLoadMore
 * to onLoadMore. The owner must call stopRefresh or stopLoadMore once its data arrives, because
 * the busy flags block a second trigger until then. setPullLoadEnable decides whether the footer
 * shows at all.
 */
package com.quavetia.o2osh_user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavetia.o2osh_user.R;

// 带下拉刷新头部和"查看更多"底部的列表
public class XListView extends ListView {
	private IXListViewListener mListViewListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set on a release that triggers refresh and cleared only by stopRefresh. While it is set,
	 * drags do not update the header.
	 */
	private boolean mPullRefreshing = false;
	/**
	 * A drag only counts as ready once it has gone past the header content's height.
	 */
	private boolean mHeaderReady = false;	// 已拉过头部高度，松开即刷新
	/**
	 * Raw screen Y of the last touch down; the drag distance is measured from here.
	 */
	private float mDownY;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	/**
	 * The footer starts disabled, so setPullLoadEnable(true) is needed before any load can start.
	 */
	private boolean mEnablePullLoad = false;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or setPullLoadEnable(true).
	 */
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added as not selectable with null data, so it gets no item clicks. It still counts in
		// getHeaderViewsCount.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		// The listener sits on the footer's content view, not on the footer row.
		mFooterContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer row stays in the list; only its content is hidden until loading is enabled.
		mFooterContent.setVisibility(View.GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden, so the header row itself stays in the list and in the header
		// count.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	// 在列表顶部下拉：拉过头部高度后松开即刷新
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			// Clearing the flag on each new touch means a drag that ends short of the threshold
			// never refreshes.
			mHeaderReady = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag counts, and only while position 0, the header, is visible and
			// no refresh is running.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && ev.getRawY() > mDownY) {
				mHeaderContent.setVisibility(View.VISIBLE);
				// With a 60px header content, 80px below the down point is ready and 40px is not.
				// Dragging back to 40px clears the flag again.
				mHeaderReady = ev.getRawY() - mDownY > mHeaderContent.getHeight();
				mHeaderHint.setText(mHeaderReady ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The refresh fires on release, and only if the last counted move left the header
			// ready.
			if (mHeaderReady) {
				mHeaderReady = false;
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			break;
		}
		// The event always reaches ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears mPullLoading and hides the spinner, so a running load is
			// treated as finished.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		} else {
			// Disabling hides the footer content. startLoadMore also checks mEnablePullLoad, so it
			// does nothing while disabled.
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		// Does nothing when no refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void stopLoadMore() {
		// Does nothing unless a load is running; it then swaps the spinner back for the hint.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		// Returns early when loading is disabled or a load is already running, so repeated taps
		// call onLoadMore once.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void setRefreshTime(String time) {
		// Only sets the header's time text; the caller supplies the formatted string.
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
