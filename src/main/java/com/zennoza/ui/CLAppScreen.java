/*
 * Hosts one dashlet at a time in an activity whose whole layout is built in code. The layout has a
 * company header, a bar with a Menu label and previous/next arrows, and a title row. The dashlet
 * view sits below them inside the layout with id MAIN_LAYOUT. The dashlet store supplies a holder
 * for a sequence id, and CLDashletManager turns that holder into a view. showDashletView then sets
 * the title and menu type, and setDashletView swaps the view in. byMenuType, iCurrentSeqId and
 * iVoucherType are shared by the navigation, options-menu and rotation handlers. Intent extras
 * choose the first dashlet to show.
 */
package com.zennoza.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.scan.CLBarcodeScanner;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;

public class CLAppScreen extends Activity implements OnClickListener,IAppScreen {
	/**
	 * Fixed ids given to views built in code, so that findViewById can find the main layout, the
	 * scroll wrapper, the title and the three bar buttons again later.
	 */
	private static final int MAIN_LAYOUT = 1800000001;
	private static final int HSCROLL_VIEW = 1800000002;
	private static final int MAIN_TITLE = 1800000003;
	private static final int SHOW_MENU = 1800000004;
	private static final int PREV_DASHLET = 1800000005;
	private static final int NXT_DASHLET = 1800000006;
	/**
	 * Chooses which options-menu items onPrepareOptionsMenu builds: 1 other, 2 chart, 3 report, 4
	 * and 5 menu/back, 6 and 7 authorization, 8 and 9 transaction.
	 */
	private byte byMenuType;
	/**
	 * Menu type the options menu was last built for; the menu is rebuilt only when byMenuType
	 * differs from it.
	 */
	private byte byPrevMenuType;
	/**
	 * Sequence id of the shown dashlet in the dashlet store; previous/next navigation and the
	 * refresh paths use it.
	 */
	private short iCurrentSeqId;
	/**
	 * Bit flags tested with Utilities.checkBit to pick the items of the type 8 and 9 menus.
	 */
	private short iMenuRights;
	private long lStartDate;
	private long lEndDate;
	/**
	 * These stay -1 if reading the store fails in onCreate, and then neither navigation arrow is
	 * hidden.
	 */
	private int iFirstDashletSeqId = -1;
	private int iLastDashletSeqId = -1;
	/**
	 * Set to false in onCreate, and no code in this class sets it to true, so no subtitle row is
	 * added.
	 */
	private boolean isShowSubTitle;
	private int iVoucherType = 0;
	private boolean isShowNew = false;
	private int iMasterId = -1;
	/**
	 * Clears the rights, so callers must call setMenuRights after this, not before.
	 */
	public void setMenuType(byte byMenuType){ 
		this.byMenuType = byMenuType;
		iMenuRights = 0;
	}
	
	/**
	 * Zeroing byPrevMenuType makes the next onPrepareOptionsMenu rebuild the menu even when the
	 * type is the same, so new rights show up.
	 */
	public void setMenuRights(short iMenuRights){
		this.iMenuRights = iMenuRights; 
		byPrevMenuType = 0;
	}
	
	public void setMainTitle(String sTitle){
		((TextView)findViewById(MAIN_TITLE)).setText(sTitle);
	}
	
	public short getMenuRights(){ return iMenuRights; }
	
	public String getMainTitle(){ return ((TextView)findViewById(MAIN_TITLE)).getText().toString(); }
	
	public void setStartDate(long lStartDate){ this.lStartDate = lStartDate; }
	public long getStartDate(){  return lStartDate; }
	
	public void setEndDate(long lEndDate){ this.lEndDate = lEndDate; }
	public long getEndDate(){  return lEndDate; }
	
	public void setMasterId(int iMasterId){ this.iMasterId = iMasterId; }
	public int getMasterId(){ return iMasterId; }
	
	/**
	 * Display height minus the title area: 75 dip when the subtitle flag is set, 105 dip
	 * otherwise, with toDip turning dip into pixels.
	 */
	public int getHeight(){ 
		int iHeight = getWindowManager().getDefaultDisplay().getHeight();

		if(isShowSubTitle)
			iHeight -= CLUIUtil.toDip(this, 75);
		else
			iHeight -= CLUIUtil.toDip(this, 105);

		return iHeight;
	}
	public int getWidth(){ return getWindowManager().getDefaultDisplay().getWidth(); }
	public Activity getActivity(){ return this; }
	public short getCurrentId(){ return iCurrentSeqId; }
	
	/**
	 * Values of zero or below are ignored, so both the type and the current sequence id stay as
	 * they were.
	 */
	public void setVoucherType(int iVoucherType){
		if(iVoucherType > 0){
			this.iVoucherType = iVoucherType;
			// Points the current position at the transaction dashlet stored for this voucher type.
			this.iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore().getSeqId(Constants.Dashlet_Trans, iVoucherType);
		}
	}
	
	public CLBaseHld getDashlet(){
		return CLDBStore.getInstance(this).getDashletStore().getDashlet(iCurrentSeqId);
	}
	
	public boolean isShowSubTitle(){ return isShowSubTitle; }
	
	/**
	 * When the dashlet was added with scroll bars, the HorizontalScrollView holds it as its only
	 * child. Otherwise it sits right after the title bar, at index 1, or at index 2 when the
	 * subtitle row is present. Returns null when no dashlet has been added.
	 */
	public View getDashletView(){
		ViewGroup clDashletView = (ViewGroup)findViewById(HSCROLL_VIEW);
		View clChildView;
		
		if(clDashletView != null)
			clChildView = clDashletView.getChildAt(0);
		else{
			clDashletView = (ViewGroup)findViewById(MAIN_LAYOUT);
			
			if(isShowSubTitle)
				clChildView = clDashletView.getChildAt(2);
			else 
				clChildView = clDashletView.getChildAt(1);
		}
		
		return clChildView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		TextView subTitle;
		TextView txtMenu;
		TextView txtMainTitle;
		TextView txtSubTitle;
		isShowSubTitle = false;

		String sSubTitle = "Sub Title";
		RelativeLayout navigationBarLayout;
		LinearLayout mainTtlLayout;
		LinearLayout mainLayout;
		LinearLayout mainTitleBarLayout;
		LinearLayout.LayoutParams layoutParams;
		ShapeDrawable menuDrawable;
		GradientDrawable navigationBarGradient;
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Eight radii give rounded corners to the stroke-only gray border behind the Menu label.
		menuDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8, 8, 8}, null, null));
		menuDrawable.getPaint().setStrokeWidth(2);
		menuDrawable.getPaint().setStyle(Paint.Style.STROKE);
		menuDrawable.getPaint().setColor(Color.GRAY);
		
		txtMenu = new TextView(this);
		txtMenu.setId(SHOW_MENU);
		txtMenu.setText(" Menu ");
		txtMenu.setTextSize(12);
		txtMenu.setFocusable(false);
		txtMenu.setTextColor(Color.BLACK);
		txtMenu.setGravity(Gravity.CENTER);
		// Overrides the plain setTextSize above, so the label is 12 dip.
		txtMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		txtMenu.setBackgroundDrawable(menuDrawable);
		txtMenu.setOnClickListener(this);
		txtMenu.setPadding(1, 2, 1, 2);
		
		
		TextView tvPrevDashlet = new TextView(this);
		tvPrevDashlet.setId(PREV_DASHLET);
		tvPrevDashlet.setOnClickListener(this); 
		tvPrevDashlet.setBackgroundResource(R.drawable.previous);
		tvPrevDashlet.setVisibility(View.VISIBLE);
		tvPrevDashlet.setPadding(0, 0, 0, 0);
		
		TextView tvNextDashlet = new TextView(this);
		tvNextDashlet.setId(NXT_DASHLET);
		tvNextDashlet.setOnClickListener(this);
		tvNextDashlet.setBackgroundResource(R.drawable.next);
		tvNextDashlet.setVisibility(View.VISIBLE);
		tvNextDashlet.setPadding(0, 0, 0, 0);
		
		// Previous arrow sits to the left of the next arrow; showNavigationButtons later replaces
		// these params when the next arrow is hidden.
		RelativeLayout.LayoutParams leftBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftBtnParams.rightMargin = 10;
		leftBtnParams.addRule(RelativeLayout.LEFT_OF, NXT_DASHLET);
		leftBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams rightBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rightBtnParams.leftMargin = 10;
		rightBtnParams.rightMargin = 5;
		
		tvNextDashlet.setLayoutParams(rightBtnParams);
		tvPrevDashlet.setLayoutParams(leftBtnParams);
		
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		menuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		menuParams.leftMargin = 5;
		
		txtMenu.setLayoutParams(menuParams);
		
		navigationBarGradient = new GradientDrawable(Orientation.BOTTOM_TOP,  
		        new int[] { Color.parseColor("#FAFAFA"), Color.parseColor("#848484"),Color.parseColor("#424242")});
		
		navigationBarLayout = new RelativeLayout(this);
		navigationBarLayout.setGravity(Gravity.CENTER_VERTICAL);
		navigationBarLayout.setPadding(0, 3, 0, 3);
		
		navigationBarLayout.addView(txtMenu);
		navigationBarLayout.addView(tvPrevDashlet);
		navigationBarLayout.addView(tvNextDashlet);
		
		navigationBarLayout.setBackgroundDrawable(navigationBarGradient);
		
		mainTtlLayout = new LinearLayout(this);
		mainTtlLayout.setLayoutParams(layoutParams);
		mainTtlLayout.setGravity(Gravity.CENTER);
		mainTtlLayout.setBackgroundColor(Color.GRAY);
		
		txtMainTitle = new TextView(this);
		txtMainTitle.setId(MAIN_TITLE);
		txtMainTitle.setTextColor(Color.BLACK);
		txtMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);	
		
		mainTtlLayout.addView(txtMainTitle);
		
		GradientDrawable titleGradient = new GradientDrawable(Orientation.TOP_BOTTOM,  
		        new int[] { Color.parseColor("#FAFAFA"), Color.parseColor("#848484"),Color.parseColor("#585858")});
		
		LinearLayout subTtlLayout = new LinearLayout(this);
		subTtlLayout.setLayoutParams(layoutParams);
		subTtlLayout.setGravity(Gravity.CENTER);
		subTtlLayout.setBackgroundDrawable(titleGradient);
		
		txtSubTitle = new TextView(this);
		txtSubTitle.setText(" Sub Title ");
		txtSubTitle.setTextColor(Color.BLACK);
		
		subTtlLayout.addView(txtSubTitle);
		
		mainTitleBarLayout = new LinearLayout(this);
		mainTitleBarLayout.setLayoutParams(layoutParams);
		mainTitleBarLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The header comes from the main activity singleton, which must already exist when this
		// screen is created.
		CLMainActivity clMainActivity = CLMainActivity.getInstance();     
		mainTitleBarLayout.addView(clMainActivity.getCompanyHeaderView(this, (byte) 0));
		mainTitleBarLayout.addView(navigationBarLayout);
		mainTitleBarLayout.addView(mainTtlLayout);
		  
		mainLayout = new LinearLayout(this);  
		mainLayout.setId(MAIN_LAYOUT);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);          
		
		// The title bar is child 0 of the main layout; setDashletView and getDashletView count the
		// dashlet's index from it.
		mainLayout.addView(mainTitleBarLayout);

		if(isShowSubTitle){
			subTitle = new TextView(this);
			subTitle.setText(sSubTitle);
			subTitle.setTextColor(Color.BLACK);
			subTitle.setTextSize(15);
			subTitle.setHeight(22);
			subTitle.setBackgroundColor(Color.LTGRAY);
			subTitle.setGravity(Gravity.CENTER);
			
			mainLayout.addView(subTitle);
		}
		
		try{
			// First and last sequence ids are read once here; showNavigationButtons compares the
			// current id with them to hide the arrows at either end.
			iFirstDashletSeqId = CLDBStore.getInstance(this).getDashletStore().getFirstSeqId();
			iLastDashletSeqId = CLDBStore.getInstance(this).getDashletStore().getLastSeqId();
		}catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
		
		// Set before any dashlet is shown, because showDashletView and setDashletView look up
		// MAIN_TITLE and MAIN_LAYOUT by id.
		setContentView(mainLayout);

		int iSelectedDashletId = 0;
		Bundle extras = getIntent().getExtras();

		if(extras != null){
			// An extras bundle that is present but empty leaves iSelectedDashletId at 0, so no
			// dashlet is shown.
			if(extras.size() >= 1){
				
				// Keys missing from a non-empty bundle read as 0, which again means no dashlet is
				// shown.
				iSelectedDashletId = extras.getInt("iSelectedDashletId");
				iVoucherType = extras.getInt("iVoucherType");
				
				//If show new then set the variable
				isShowNew = extras.getBoolean("isShowNew", false);
				
				// Start date, end date and master id come with a report opened from the
				// selection dialog.
				if(extras.containsKey("iMasterId")){
					// Read only when iMasterId is present; otherwise the dates stay 0 and the
					// master id stays -1.
					lStartDate = extras.getLong("lStartDate");
					lEndDate = extras.getLong("lEndDate");
					iMasterId = extras.getInt("iMasterId");
				}
			}
		}
		else{
			// iVoucherType is still 0 here, so the first dashlet's sequence id is looked up with
			// voucher type 0.
			showFirstView();
		}
				
		if(iSelectedDashletId != 0)
			showDashlet(iSelectedDashletId);
	}
	
	/**
	 * Closing the progress bar here keeps the main activity from leaving it open after this screen
	 * goes away.
	 */
	protected void onDestroy() {
		super.onDestroy();

		//Reset the Progress bar
		CLMainActivity.getInstance().closeProgressBar();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Any other orientation value skips the rebuild and only reaches the super call.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			
			// Each dashlet kind is emptied and asked to rebuild its content for the new size, then
			// put back with scroll bars. An exception in any branch is logged, and the super call
			// still runs.
			try{
				View clView = getDashletView();
				
				if(clView != null){
					
					if(clView instanceof IVoucherDashlet){
						((CLVoucherDashletView)clView).removeAllViews();
						setDashletView(((CLVoucherDashletView)clView).getVoucherDashletView(), true);
					}else if (clView instanceof IReportDashlet) {
						((CLReportDashletView)clView).removeAllViews();
						setDashletView(((CLReportDashletView)clView).getReportDashletView(), true);
					} else if (clView instanceof IChartDashlet) {
						((CLDashletManager.CLChartDashletView)clView).removeAllViews();
						setDashletView(((CLDashletManager.CLChartDashletView)clView).getChartDashletView(), true);
					} else if (clView instanceof IListDashlet) {
						// An authorization list can be showing its list, a voucher opened from it,
						// or a report; its first child decides which of the three is rebuilt.
						CLAuthorizationAlertsView clAlertsListReportView = (CLAuthorizationAlertsView)clView;
						
						View view = clAlertsListReportView.getChildAt(0);

						if (view instanceof ListView) {
							clAlertsListReportView.removeAllViews();
							setDashletView(clAlertsListReportView.getListDashletView(), true);
						} else if (view instanceof IVoucherDashlet) {
							clAlertsListReportView.removeAllViews();
							setDashletView(clAlertsListReportView.getVoucherView((CLVoucherDashletView)view), true);
						} else {
							clAlertsListReportView.removeAllViews();
							setDashletView(clAlertsListReportView.getReportView(), true);
						}
					} else if(clView instanceof ITransDashlet){
						
						// A transaction view is not rebuilt. Only an open add-line-item dialog is
						// resized.
						CLTransDashletView clTransDashletView = (CLTransDashletView)clView;         
						
						Dialog dlg = clTransDashletView.getAddLineItemDlg();
						
						if(dlg != null && dlg.isShowing()){
						
							short iWidth = (short)getWindowManager().getDefaultDisplay().getWidth();
							
							short iDialogMinMargin = CLUIUtil.toDip(this, 40);
						    ViewGroup formLayout = (ViewGroup)clTransDashletView.getBodyView().getChildAt(0);
						    // Form width is the display width minus 40 dip; for example, 480
						    // pixels minus a converted 60 gives 420.
						    LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(iWidth - iDialogMinMargin, LinearLayout.LayoutParams.FILL_PARENT);
						    formParams.setMargins(10, 5, 10, 5);
						    formLayout.setLayoutParams(formParams);
						}
					}else {
						// Other dashlet views are built again from the store record at the current
						// sequence id.
						showDashletView(CLDBStore.getInstance(this).getDashletStore().getDashlet(iCurrentSeqId));
					}
				}
			}catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}	
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override       
	public void onClick(View view) {
		// The Menu label closes this screen and goes back to the activity that started it.
		if(view.getId() == PREV_DASHLET)
			movePrevious();
		else if(view.getId() == NXT_DASHLET)
			moveNext();
		else if(view.getId() == SHOW_MENU){
			finish();
		}
	}
	
	public boolean onPrepareOptionsMenu(Menu menu){
		
		boolean isToShowMenu = true;
		
		// The menu is rebuilt only when a menu type is set and it has changed. On a call with no
		// change, the existing items stay and true is returned.
		if (byMenuType > 0 && (byMenuType != byPrevMenuType)) {
			
			menu.clear();
			byPrevMenuType = byMenuType;

			// Type 6 adds backtrack before the accept, reject and back items that types 6 and 7
			// share.
			if (byMenuType == 6 || byMenuType == 7) {
				
				if(byMenuType == 6)
					menu.add(1, R.string.backtrack, Menu.NONE, R.string.backtrack);

				menu.add(1, R.string.accept, Menu.NONE, R.string.accept);
				menu.add(1, R.string.reject, Menu.NONE, R.string.reject);
				menu.add(1, R.string.back, Menu.NONE, R.string.back);
			} else if(byMenuType == 4 || byMenuType == 5){
				
				menu.add(1, R.string.menu, Menu.NONE, R.string.menu);
				menu.add(1, R.string.back, Menu.NONE, R.string.back);
				
				if(byMenuType == 5){
					menu.add(1, R.string.accept, Menu.NONE, R.string.accept);
					menu.add(1, R.string.reject, Menu.NONE, R.string.reject);
				}
			} else if (byMenuType == 1) {
				menu.add(1, R.string.refresh, Menu.NONE, R.string.refresh);
				menu.add(1, R.string.previous, Menu.NONE, R.string.previous);
				menu.add(1, R.string.next, Menu.NONE, R.string.next);
				menu.add(2, R.string.menu, Menu.NONE, R.string.menu);
			} else if (byMenuType == 2) {
				menu.add(1, R.string.backtrack, Menu.NONE, R.string.backtrack);
				menu.add(1, R.string.properties, Menu.NONE, R.string.properties);
				menu.add(1, R.string.refresh, Menu.NONE, R.string.refresh);
				menu.add(2, R.string.previous, Menu.NONE, R.string.previous);
				menu.add(2, R.string.next, Menu.NONE, R.string.next);
				menu.add(2, R.string.menu, Menu.NONE, R.string.menu);
			} else if (byMenuType == 3) {
				menu.add(1, R.string.backtrack, Menu.NONE, R.string.backtrack);
				menu.add(1, R.string.properties, Menu.NONE, R.string.properties);
				menu.add(1, R.string.refresh, Menu.NONE, R.string.refresh);
				menu.add(1, R.string.previous_page, Menu.NONE, R.string.previous_page);
				menu.add(1, R.string.next_page, Menu.NONE, R.string.next_page);
				menu.add(1, R.string.previous, Menu.NONE, R.string.previous);
				menu.add(1, R.string.next, Menu.NONE, R.string.next);
				menu.add(1, R.string.menu, Menu.NONE, R.string.menu);
			}else if(byMenuType == 8){
				
				// Bit 1 allows creating a new transaction; without it the menu is not shown.
				if(Utilities.checkBit(iMenuRights, (byte) 1))
					menu.add(1, R.string.new_, Menu.NONE, R.string.new_);
				else 
					isToShowMenu = false;
				
			}else if(byMenuType == 9){
				
				// Rights of zero or less hide the menu. Otherwise bit 2 adds save-new, bit 1 save,
				// bit 3 print, bit 4 verify and bit 5 links.
				if(iMenuRights > 0){
					
					if(Utilities.checkBit(iMenuRights, (byte) 2))
						menu.add(1, R.string.save_new, Menu.NONE, R.string.save_new);						
					
					if(Utilities.checkBit(iMenuRights, (byte) 1))
						menu.add(1, R.string.save, Menu.NONE, R.string.save);
					
					if(Utilities.checkBit(iMenuRights, (byte) 3))
						menu.add(1, R.string.print, Menu.NONE, R.string.print);
					
					if(Utilities.checkBit(iMenuRights, (byte) 4))
						menu.add(1, R.string.verify, Menu.NONE, R.string.verify);
					
					if(Utilities.checkBit(iMenuRights, (byte) 5))
						menu.add(1, R.string.links, Menu.NONE, R.string.links);
				}else 
					isToShowMenu = false;
				
			}
		}

		return isToShowMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The order of these checks matters. Menu always closes the screen. Types 6 and 7 then
		// take every other item, including back, next and previous. Next and previous are checked
		// before the per-type handlers, so they work for types 1 to 3.
		if (item.getItemId() == R.string.menu) {
			finish();
		} else if (byMenuType == 6 || byMenuType == 7) {
			authorizeMenuItemSelected(item.getItemId());
		} else if(item.getItemId() == R.string.back){
			// showDashletView sets the menu type again from the dashlet's id, so 3 stays only when
			// no dashlet is found for the current sequence id.
			byMenuType = 3;
			
			try {
				showDashletView(CLDBStore.getInstance(this).getDashletStore().getDashlet(iCurrentSeqId));
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}

		}else if (item.getItemId() == R.string.next) {
			moveNext();
		} else if (item.getItemId() == R.string.previous) {
			movePrevious();
		}  else if (byMenuType == 1) {
			othersMenuItemSelected(item.getItemId());
		} else if (byMenuType == 2) {
			chartMenuItemSelected(item.getItemId());
		} else if (byMenuType == 3) {
			reportMenuItemSelected(item.getItemId());
		} else if (byMenuType == 8) {

			// Only a transaction dashlet opens a new entry, built from its voucher type; the
			// returned view is not used here.
			if (item.getItemId() == R.string.new_) {
				try {
					CLBaseHld clDashletHld = CLDBStore.getInstance(this).getDashletStore().getDashlet(iCurrentSeqId);
					
					if (clDashletHld.getId() == Constants.Dashlet_Trans) {
						
						CLDashletManager clDashletManager = new CLDashletManager(this);
						clDashletManager.getTransDashletView(((CLTransDashletHld) clDashletHld).getType()); 
					}
				} catch (Exception e) {
					CLLogger.logErrorEvent(e.toString());
				}
			}

		} else if (byMenuType == 9) {
			// The save, print, verify and links items act only when the shown view is a
			// transaction dashlet. The save flag is false for save and true for save-new, and both
			// get the current main title.
			View clView = getDashletView();
			if (clView instanceof ITransDashlet) {
				if (item.getItemId() == R.string.save)										
					((ITransDashlet) clView).save(getMainTitle(), false);
				else if (item.getItemId() == R.string.save_new)
					((ITransDashlet) clView).save(getMainTitle(), true);
				else if (item.getItemId() == R.string.print) 
					((ITransDashlet) clView).print(getMainTitle());
				else if(item.getItemId() == R.string.verify)
					((ITransDashlet) clView).verify();
				else if(item.getItemId() == R.string.links)
					((ITransDashlet) clView).loadLinks();
			}
		}
		return true;
	}

	/**
	 * Accept, reject and backtrack are passed to the shown view only when it is a list dashlet;
	 * other views ignore them.
	 */
	private void authorizeMenuItemSelected(int iMenuItemId) {
		View clView = getDashletView();
		
		if (iMenuItemId == R.string.accept) {
			
			if(clView instanceof IListDashlet){
				((IListDashlet)clView).accept();
			}
			
		} else if (iMenuItemId == R.string.reject) {
			
			if(clView instanceof IListDashlet){
				((IListDashlet)clView).reject();
			}
			
		} else if (iMenuItemId == R.string.backtrack) {
			
			if(clView instanceof IListDashlet){
				((IListDashlet)clView).backtrack();
			}

		} else if(iMenuItemId == R.string.back){
			
			// For type 6, back leaves authorization mode and redraws the current dashlet. Type 7
			// instead lets the list view handle back itself.
			if(byMenuType == 6){
				
				byMenuType = 1;
				
				try {
					showDashletView(CLDBStore.getInstance(this).getDashletStore().getDashlet(iCurrentSeqId));
				} catch (Exception e) {
					CLLogger.logErrorEvent(e.toString());
				}
				
			}else if(byMenuType == 7){
				try{
					if(clView instanceof IListDashlet){
						((IListDashlet)clView).back();
					}
				}catch (Exception e){
					CLLogger.logErrorEvent(e.toString());
				}
			}
		}
	}

	private void othersMenuItemSelected(int iMenuItemId) {
		// Refresh reloads a report view in place. A list dashlet, or the drafts or alerts dashlet,
		// is rebuilt through showDashletView.
		if (iMenuItemId == R.string.refresh) {
			
			View clView = getDashletView();
			
			CLBaseHld clDashlet = getDashlet();
			
			if(clView instanceof IReportDashlet){
				((IReportDashlet)clView).refreshPage();
			}else if(clView instanceof IListDashlet || clDashlet.getId() == Constants.STD_Dashlet_Drafts ||
					clDashlet.getId() == Constants.STD_Dashlet_Alerts){			
				showDashletView(clDashlet);
			}
		}
	}
	
	/**
	 * Backtrack on anything that is not a chart shows a toast instead; properties and refresh are
	 * ignored for such views.
	 */
	private void chartMenuItemSelected(int iMenuItemId) {
		
		View clView = getDashletView();
		
		if(iMenuItemId == R.string.backtrack){
		
			if(clView instanceof IChartDashlet){
				((IChartDashlet)clView).backtrack();
			}else 
				Toast.makeText(this, R.string.report_cannot_backtracked, Toast.LENGTH_SHORT).show();
			
		}else if(iMenuItemId == R.string.properties){
			
			if(clView instanceof IChartDashlet){
				((IChartDashlet)clView).properties();
			}
		}else if(iMenuItemId == R.string.refresh){
			
			if(clView instanceof IChartDashlet){
				((IChartDashlet)clView).refreshPage();
			}
		}
	}
	
	/**
	 * Each report item acts only when the shown view is a report dashlet.
	 */
	private void reportMenuItemSelected(int iMenuItemId) {
		
		View clView = getDashletView();
		
		if (iMenuItemId == R.string.backtrack) {
			
			if(clView instanceof IReportDashlet){
				((IReportDashlet)clView).backtrack();
			}
			
		}else if(iMenuItemId == R.string.properties){
			if(clView instanceof IReportDashlet){
				((IReportDashlet)clView).properties();
			}
		}else if (iMenuItemId == R.string.refresh) {
			if(clView instanceof IReportDashlet)
				((IReportDashlet)clView).refreshPage();
		}else if(iMenuItemId == R.string.next_page){
			if(clView instanceof IReportDashlet)
				((IReportDashlet)clView).getNextPage();
		}else if(iMenuItemId == R.string.last_page){
			if(clView instanceof IReportDashlet)
				((IReportDashlet)clView).getLastPage();
		}else if(iMenuItemId == R.string.previous_page){
			if(clView instanceof IReportDashlet)
				((IReportDashlet)clView).getPrevPage();
		}
	}

	/**
	 * The record and its sequence id are both looked up with the dashlet id and the current
	 * voucher type, which the intent may have set. A missing record leaves the current dashlet and
	 * sequence id unchanged.
	 */
	private void showDashlet(int iDashletId) {
		try{
			CLBaseHld clDashletHld = CLDBStore.getInstance(this).getDashletStore().getRecord(iDashletId, iVoucherType);
	
			if(clDashletHld != null){
			
				iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore().getSeqId(iDashletId, iVoucherType);
				
				showDashletView(clDashletHld);
			}
		}catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
	}

	private void showFirstView() {
		try {
			CLBaseHld clDashletHld = CLDBStore.getInstance(this).getDashletStore().getFirstDashlet();

			if(clDashletHld != null){
				
				iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore().getSeqId(clDashletHld.getId(), iVoucherType);

				showDashletView(clDashletHld);
			}
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());			
		}
	}
	
	/**
	 * For a transaction dashlet the voucher type is updated first, because the sequence id lookup
	 * below is keyed on it. Other dashlets keep the previous voucher type. A null holder, at the
	 * end of the sequence, changes nothing.
	 */
	private void moveNext() {
		try {
			CLBaseHld clDashletHld = CLDBStore.getInstance(this).getDashletStore().getNext(iCurrentSeqId);

			if (clDashletHld != null && clDashletHld.getId() == Constants.Dashlet_Trans) 
				iVoucherType = ((CLTransDashletHld)clDashletHld).getType();

			if(clDashletHld != null){
				
				iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore().getSeqId(clDashletHld.getId(), iVoucherType);
				showDashletView(clDashletHld);
			}
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
	}

	/**
	 * Same as moveNext but steps backward; at the first dashlet the store gives null and nothing
	 * changes.
	 */
	private void movePrevious() {
		try {
			CLBaseHld clDashletHld = CLDBStore.getInstance(this).getDashletStore().getPrevious(iCurrentSeqId);

			if (clDashletHld != null && clDashletHld.getId() == Constants.Dashlet_Trans)
				iVoucherType = ((CLTransDashletHld)clDashletHld).getType();

			if(clDashletHld != null){
				iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore().getSeqId(clDashletHld.getId(), iVoucherType);
				showDashletView(clDashletHld);
			}
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
	}
	
	
	/**
	 * Removes everything after the title bar (and subtitle row), then adds the new view. A null
	 * view leaves the area empty.
	 */
	public void setDashletView(ViewGroup dashletView, boolean isAddScrollBars){
		
		LinearLayout mainLayout = (LinearLayout)findViewById(MAIN_LAYOUT);
		
		int iCount = mainLayout.getChildCount();
		int iStartIndex = 1;

		if(isShowSubTitle)
			iStartIndex = 2;

		//Remove The Child Views From The Previous Dashlet 
		for(int i = iStartIndex ; i < iCount ;i++){
			// Removing at a fixed index as children shift down: with 3 children and a start index
			// of 1, two passes each remove index 1.
			mainLayout.removeViewAt(iStartIndex);
		}

		//Add The Child View To the Dashlet
		if(dashletView != null){
			
			// A view can have only one parent, so its old parent is emptied first. Rotation
			// handlers rely on this when they re-add a view.
			ViewParent vParent = dashletView.getParent();
			
			if(vParent != null && vParent instanceof ViewGroup){
				((ViewGroup)vParent).removeAllViews();
			}
			if(isAddScrollBars){
				// Vertical scrolling wraps horizontal scrolling. The HSCROLL_VIEW id lets
				// getDashletView find the dashlet as the inner view's first child.
				HorizontalScrollView hScrollView = new HorizontalScrollView(this);
				hScrollView.setId(HSCROLL_VIEW);
				hScrollView.addView(dashletView);
	
				ScrollView scrollView = new ScrollView(this);
				scrollView.addView(hScrollView);
				scrollView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				mainLayout.addView(scrollView);
			}else{
				mainLayout.addView(dashletView);
			}
		}
	}
	
	public void showDashletView(CLBaseHld clDashletHld) {
		
		if(clDashletHld != null){

			((TextView)findViewById(MAIN_TITLE)).setText(clDashletHld.getTitle());
			
			// Menu type from the dashlet id: transactions get 8. Ids at or above STD_GRAPHS_RANGE,
			// other than alerts and stats, get 2 below REPORTS_RANGE and 3 above it. All other ids
			// get 1.
			int iDashId = clDashletHld.getId();

			//Menu type for the dashlet
			if (iDashId == Constants.Dashlet_Trans) {
				setMenuType((byte) 8);
			} else if (iDashId != Constants.STD_Dashlet_Alerts
					&& iDashId != Constants.STD_Dashlet_Stats && iDashId >= Constants.STD_GRAPHS_RANGE) {

				if (iDashId >= Constants.STD_GRAPHS_RANGE
						&& iDashId < Constants.REPORTS_RANGE) {
					this.setMenuType((byte) 2);
				} else if (iDashId > Constants.REPORTS_RANGE) {
					this.setMenuType((byte) 3);
				}
			} else {
				this.setMenuType((byte) 1);
			}

			//If show new then open a new transaction
			if(isShowNew){
				CLDashletManager clDashletManager = new CLDashletManager(this);
				clDashletManager.getTransDashletView(iVoucherType);
				showNavigationButtons(clDashletHld.getId());
				isShowNew = false;
			}else{
				//Scroll bars not added for transactions, drafts and workflow
				setDashletView(getDashletView(clDashletHld), (iDashId != Constants.Dashlet_Trans && iDashId != Constants.STD_Dashlet_Drafts && iDashId != Constants.STD_Dashlet_Workflow));
			}
		}
	}
	
	/**
	 * Hides the previous arrow on the first dashlet and the next arrow on the last. When next is
	 * hidden, previous moves to the right edge to take its place.
	 */
	private void showNavigationButtons(int iDashletId) {
		short iSeqId = CLDBStore.getInstance(this).getDashletStore().getSeqId(iDashletId, iVoucherType);
		
		TextView tvPrevDashlet = (TextView)findViewById(PREV_DASHLET);
		TextView tvNextDashlet = (TextView)findViewById(NXT_DASHLET);
		
		if(iFirstDashletSeqId == iSeqId)
			tvPrevDashlet.setVisibility(View.GONE);
		else
			tvPrevDashlet.setVisibility(View.VISIBLE);
		
		
		RelativeLayout.LayoutParams leftBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftBtnParams.rightMargin = 10;
		leftBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		if(iLastDashletSeqId == iSeqId){
			tvNextDashlet.setVisibility(View.GONE);
			leftBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}else{
			tvNextDashlet.setVisibility(View.VISIBLE);
			leftBtnParams.addRule(RelativeLayout.LEFT_OF, NXT_DASHLET);
		}
		
		tvPrevDashlet.setLayoutParams(leftBtnParams);
	}
	
	/**
	 * Updates the arrows before the view is built, so they match the dashlet about to be shown.
	 */
	private ViewGroup getDashletView(CLBaseHld clDashletHld){

		showNavigationButtons(clDashletHld.getId());
		
		CLDashletManager clDashletManager = new CLDashletManager(this);
		return clDashletManager.getDashletView(clDashletHld);
	}
	
	/**
	 * Gets the scanned content from the activity result and passes it to a transaction dashlet, if
	 * one is shown; otherwise the result is dropped.
	 */
	public void onActivityResult(int iCode, int iStatus, Intent clIntent){
		
		String sBarcodeVal = CLBarcodeScanner.getScannedContent(iCode, iStatus, clIntent);
		
		View clView = getDashletView();
		if(clView != null && clView instanceof ITransDashlet)
			((ITransDashlet)clView).onScan(sBarcodeVal);
	}
}
