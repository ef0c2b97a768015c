package com.wellatec.view;

import android.support.v4.view.ViewPager;

/**
 * 模仿IOS分页
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * 重新绑定ViewPager并初始化
	 *
	 */
	public void setViewPager(ViewPager view);

	/**
	 * 重新绑定ViewPager并初始化
	 *
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 手动设置当前页面
	 *
	 */
	public void setCurrentItem(int item);

	/**
	 * 设置监听器,当前页面更改后执行
	 *
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * ViewPager进行设置或数据改变后进行通知
	 *
	 */
	public void notifyDataSetChanged();
}
