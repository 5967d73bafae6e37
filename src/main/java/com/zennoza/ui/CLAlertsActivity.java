package com.zennoza.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.CLStatusThread;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLNotifyMsgHld;
import com.zennoza.ui.holder.CLTransDashletHld;

/**
 * Opened from a notification. It shows one voucher when the count is 1, or an alerts list for a
 * voucher type when the count is greater than 1.
 */
public class CLAlertsActivity extends Activity {
    private static CLAlertsActivity clInstance = null;
    private static HorizontalScrollView hScrollView;
    private byte byMenuType;
    private String sVoucherKey;

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Kept in a static field so other views can reach this activity and its scroll container.
        clInstance = this;
        hScrollView = new HorizontalScrollView(this);
        hScrollView.setHorizontalScrollBarEnabled(false);
        ScrollView scrollView = new ScrollView(this);
        // Extra put in by CLNotifyService.addNotification.
        CLNotifyMsgHld clNotifyMsgHld = (CLNotifyMsgHld) getIntent().getSerializableExtra("clNotifyMsgHld");
        if (clNotifyMsgHld != null) {
            int count = clNotifyMsgHld.getCount();
            String title = clNotifyMsgHld.getTitle();
            if (title != null) {
                setTitle(title);
            }
            CLMainActivity.getInstance().closeProgressBar();
            if (count == 1) {
                String voucherId = clNotifyMsgHld.getVoucherId();
                if (voucherId != null) {
                    // Lowercased so that "NULL" or "None" are caught below. The stored key stays
                    // lowercased.
                    voucherId = voucherId.toLowerCase();
                    // a usable key has the form "abbreviation:number,..."
                    if (voucherId.indexOf("null") == -1 && voucherId.indexOf("none") == -1
                            && voucherId.indexOf(":") != -1 && voucherId.indexOf(",") != -1) {
                        this.sVoucherKey = voucherId;
                        CLAuthorizationAlertsView alertsView = new CLAuthorizationAlertsView(this);
                        alertsView.isForVoucherView(true);
                        alertsView.setVoucherKey(this.sVoucherKey);
                        // For a key "abc:42,x" this gives the abbreviation "abc", and the voucher
                        // number below is "42".
                        String voucherAbbr = this.sVoucherKey.substring(0, this.sVoucherKey.indexOf(":"));
                        CLBaseHld dashlet = CLDBStore.getInstance(this).getDashletStore().getDashlet(voucherAbbr);
                        if (dashlet != null) {
                            String sVoucherNo = this.sVoucherKey.substring(this.sVoucherKey.indexOf(":") + 1, this.sVoucherKey.indexOf(","));
                            // Only transaction dashlets fetch voucher fields; other dashlet kinds
                            // make no request.
                            if (dashlet.getId() == Constants.Dashlet_Trans) {
                                CLFocusController.getInstance().getVoucherFields(alertsView, this, ((CLTransDashletHld) dashlet).getType(), sVoucherNo);
                            }
                        } else {
                            // When no local dashlet matches the abbreviation, details are
                            // requested by the whole key.
                            CLFocusController.getInstance().getVoucherDetails(alertsView, this, this.sVoucherKey);
                        }
                    }
                }
            } else if (count > 1) {
                int voucherType = clNotifyMsgHld.getVoucherType();
                // Only positive voucher types are listed.
                if (voucherType > 0) {
                    CLAuthorizationAlertsView alertsListView = new CLAuthorizationAlertsView(this);
                    alertsListView.setVoucherType(voucherType);
                    CLFocusController.getInstance().getReport(alertsListView, this, Constants.STD_Dashlet_Alerts, (byte) 0, -1, 0L, 0L, voucherType, -1, 0, "", 0, CLFocusController.REQ_GET_REPORT);
                }
            }
        }
        scrollView.addView(hScrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        setContentView(scrollView);
    }

    public static CLAlertsActivity getInstance() {
        return clInstance;
    }

    public void setMenuType(byte menuType) {
        this.byMenuType = menuType;
    }

    public static void setAlertView(TableLayout tableLayout) {
        if (tableLayout != null) {
            // Replaces whatever view is currently shown.
            hScrollView.removeAllViews();
            hScrollView.addView(tableLayout);
        }
    }

    @Override // android.app.Activity
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // Menu type 0 shows no items. Types 1, 2 and 3 add backtrack, back or close after accept
        // and reject.
        if (this.byMenuType >= 1) {
            menu.add(1, R.string.accept, Menu.NONE, R.string.accept);
            menu.add(1, R.string.reject, Menu.NONE, R.string.reject);
            if (this.byMenuType == 1) {
                menu.add(1, R.string.backtrack, Menu.NONE, R.string.backtrack);
            } else if (this.byMenuType == 2) {
                menu.add(1, R.string.back, Menu.NONE, R.string.back);
            } else if (this.byMenuType == 3) {
                menu.add(1, R.string.close, Menu.NONE, R.string.close);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Type 3 acts on the single voucher key taken from the notification.
        if (this.byMenuType == 3) {
            if (menuItem.getItemId() == R.string.accept) {
                CLAuthorizationAlertsView.getInstance().accept(this.sVoucherKey);
            } else if (menuItem.getItemId() == R.string.reject) {
                CLAuthorizationAlertsView.getInstance().reject(this.sVoucherKey);
            } else if (menuItem.getItemId() == R.string.close) {
                finish();
            }
        } else if (menuItem.getItemId() == R.string.accept) {
            CLAuthorizationAlertsView.getInstance().accept();
        } else if (menuItem.getItemId() == R.string.reject) {
            CLAuthorizationAlertsView.getInstance().reject();
        } else if (menuItem.getItemId() == R.string.backtrack) {
            CLAuthorizationAlertsView.getInstance().backtrack();
        } else if (menuItem.getItemId() == R.string.back) {
            CLAuthorizationAlertsView.getInstance().back();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity.
        if (CLStatusThread.progressDialog != null) {
            CLStatusThread.progressDialog.dismiss();
            CLStatusThread.progressDialog = null;
        }
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            View child = hScrollView.getChildAt(0);
            if (!(child instanceof IListDashlet)) {
                return;
            }
            // Relies on the list child being a CLAuthorizationAlertsView.
            CLAuthorizationAlertsView alertsView = (CLAuthorizationAlertsView) child;
            View voucherView = alertsView.getChildAt(0);
            if (!(voucherView instanceof IVoucherDashlet)) {
                return;
            }
            // rebuild the voucher view for the new orientation
            alertsView.removeAllViews();
            setAlertView(alertsView.getVoucherView((CLVoucherDashletView) voucherView));
        }
    }
}
