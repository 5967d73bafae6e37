/*
 * Contract between dashlet views and their hosting screen, giving access to the activity, current
 * dashlet and id, titles, menu type and rights, master id, date range and size, plus methods that
 * replace or show the dashlet view.
 */
package com.zennoza.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zennoza.ui.holder.CLBaseHld;

public interface IAppScreen {
	
	Activity getActivity();
	short getCurrentId();
	CLBaseHld getDashlet();
	void setVoucherType(int iVoucherType);
	void setMainTitle(String sTitle);
	boolean isShowSubTitle();
	String getMainTitle();
	View getDashletView();
	void setDashletView(ViewGroup dashletView, boolean isMainDashlet);
	int getWidth();
	int getHeight();
	void setMenuType(byte byMenuType);
	int getMasterId();
	void setMasterId(int iMasterId);
	long getStartDate();
	long getEndDate();
	void setStartDate(long lStartDate);
	void setEndDate(long lEndDate);
	void showDashletView(CLBaseHld clDashletHld);
	short getMenuRights();
	void setMenuRights(short sMenuRights);
}
