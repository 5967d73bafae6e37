/*
 * Shows the input form for one master record, either embedded in a screen or inside a modal
 * dialog, and saves it through CLFocusController. showMasters asks the controller for the fields,
 * and handleResponse then opens the dialog on the GUI handler. The dialog builds its body through
 * getMasterDashletView. Saves go out through the same controller, marked as online (from the
 * dialog) or regular (embedded save). The save reply is routed by the save type read back from the
 * request cache data. The master id, the parent id and the cached dialog are state shared across
 * these calls, and a successful save updates them.
 */
package com.zennoza.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zennoza.R;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLMasterFieldHld;
import com.zennoza.util.CLUIUtil;

/**
 * Implements IConnection, so the controller reports its results through handleResponse and its
 * failures through handleError.
 */
public class CLMasterDashletView extends LinearLayout implements IMasterDashlet, IConnection {

    private int iParentId;
    private byte byViewIndex;
    /**
     * Zero means a new record, and any value above zero makes the form build in edit mode. A
     * successful regular save replaces it with the id parsed from the reply.
     */
    private int iMasterId;
    private int iMasterType;
    /**
     * Created by the first showMasterDlg call and then reused; later calls swap its form and title
     * instead of building a new dialog.
     */
    private Dialog clMasterDlg = null;
    private String sName;
    private IOnMasterSave clOnMasterSave;
    private static final byte SAVE_TYPE_ONLINE = 1;
    private static final byte SAVE_TYPE_REGULAR = 2;
    /**
     * View ids used to find the form and its scroll view again through findViewById, both in this
     * layout and in the dialog.
     */
    private byte MASTER_VIEW = 9;
    private byte SCROLL_VIEW = 10;

    /**
     * For example, a data type of 8 is stored as master type 3, and one of 12 as 7, which getTitle
     * turns into the first tag name.
     */
    public CLMasterDashletView(Context context, byte byViewIndex, int iMasterType, int iParentId, String sName) {
        super(context);
        this.byViewIndex = byViewIndex;
        // The five-argument constructor takes the field's data type and stores the master type
        // (data type less 5); the two-argument constructor and setMasterType take the master type.
        this.iMasterType = iMasterType - 5;
        this.sName = sName;
        this.iParentId = iParentId;
    }

    public CLMasterDashletView(Context context, int iMasterType) {
        super(context);
        this.iMasterType = iMasterType;
    }

    public void setMasterId(int iMasterId) {
        this.iMasterId = iMasterId;
    }

    public void setOnMasterSave(IOnMasterSave clOnMasterSave) {
        this.clOnMasterSave = clOnMasterSave;
    }

    public void setIndex(byte byViewIndex) {
        this.byViewIndex = byViewIndex;
    }

    public void setMasterType(int iMasterType) {
        this.iMasterType = iMasterType;
    }

    public void setName(String sName) {
        this.sName = sName;
    }

    public void setParentId(int iParentId) {
        this.iParentId = iParentId;
    }

    /**
     * Lays this view out vertically and adds one scroll view holding the form for the given
     * fields. Each call adds another scroll view, and the method returns this so the caller can
     * place it in a parent.
     */
    public CLMasterDashletView getMasterDashletView(CLMasterFieldHld[] clMasterFields) {

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.LTGRAY);

        final Context context = getContext();
        final CLMasterView clMasterView = new CLMasterView(context, clMasterFields);
        clMasterView.setId(MASTER_VIEW);

        // The scroll view wraps its content and takes the remaining weight
        ScrollView clScrlView = new ScrollView(context);
        LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        clScrlView.setLayoutParams(clParams);
        // Passes the edit flag, true only when a master id is set, and the master type to the
        // form.
        clScrlView.addView(clMasterView.getMasterView(iMasterId > 0, iMasterType));
        clScrlView.setId(SCROLL_VIEW);

        this.addView(clScrlView);

        return this;
    }

    /**
     * Only starts the request; the fields arrive later in handleResponse, which opens the dialog.
     */
    public void showMasters() {
        CLFocusController.getInstance().getMasterFldsForOnline(this, getContext(), iMasterType);
    }

    /**
     * Edit mode takes precedence, and an add from a voucher uses the stored name. Otherwise types
     * 5 and 6 use the name, types from 7 up take the tag at index type minus 7 when that index
     * lies inside the tag array, and anything else gets a generic title. For example, type 9 with
     * three tags gives Add plus the third tag, and type 10 with three tags gives Add Master.
     */
    private String getTitle(boolean isEdit, boolean isFromVoucher){

        String sTitle;
        if(isEdit){
            sTitle = "Update " + sName;
        }else{
            if(isFromVoucher){
                sTitle = "Add " + sName;
            }else{
                String[] sTags = CLMainActivity.getTagNames();
                if(iMasterType == 5 || iMasterType == 6){
                    sTitle = "Add " + sName;
                }else if(iMasterType > 6 && ((iMasterType-7) >= 0) &&
                        (sTags != null && (iMasterType-7) < sTags.length)){
                    sTitle = "Add " + sTags[iMasterType-7];
                }else{
                    sTitle = "Add Master";
                }
            }
        }

        return sTitle;
    }

    /**
     * Treats the call as coming from a voucher, so an add title uses the stored name.
     */
    public void showMasterDlg(final CLMasterFieldHld[] clMasterFields, boolean isEdit) {
        showMasterDlg(clMasterFields, isEdit, true);
    }

    public void showMasterDlg(final CLMasterFieldHld[] clMasterFields, boolean isEdit,
                              boolean isFromVoucher) {

        boolean isValid = true;
        // A null or empty field array only shows a warning and opens nothing.
        if(clMasterFields == null || clMasterFields.length <= 0){
            isValid = false;
            CLUIUtil.showWarningMsg("There are no Master fields found", getContext());
        }

        if(isValid){
            if(clMasterDlg == null){
                clMasterDlg = new CLMasterDlg(getContext(), clMasterFields, isEdit, isFromVoucher);
            }else{
                // The dialog's own outer scroll view has no id, so this finds the one
                // getMasterDashletView added, and its old form is replaced by one built for the
                // new fields.
                ScrollView clScrollView = (ScrollView) clMasterDlg.findViewById(SCROLL_VIEW);
                clScrollView.removeAllViews();

                CLMasterView clMasterView = new CLMasterView(getContext(), clMasterFields);
                clMasterView.setId(MASTER_VIEW);
                clScrollView.addView(clMasterView.getMasterView(iMasterId > 0, iMasterType));

                // Recomputed so that a reused dialog reflects the current edit and voucher flags.
                clMasterDlg.setTitle(getTitle(isEdit, isFromVoucher));
            }

            // Not cancelable, so the dialog closes only through Close or after a successful save.
            clMasterDlg.setCancelable(false);
            clMasterDlg.show();
        }
    }

    /**
     * Dialog holding the form and the Save and Close buttons; as an inner class it reads and
     * updates the outer view's ids and type.
     */
    private class CLMasterDlg extends Dialog implements View.OnClickListener {

        public CLMasterDlg(Context context, CLMasterFieldHld[] clMasterFields, boolean isEdit, boolean isFromVoucher) {

            super(context);
            setTitle(getTitle(isEdit, isFromVoucher));

            WindowManager clWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // Starts from the full screen width; tablets replace it with a fixed 400 dp width and
            // a larger margin.
            short shWidth = (short) clWindowManager.getDefaultDisplay().getWidth();
            short shDialogMargin;

            if (CLUIUtil.isTablet(context)) {
                shDialogMargin = CLUIUtil.toDip(context, 40);
                shWidth = CLUIUtil.toDip(context, 400);
            } else {
                shDialogMargin = CLUIUtil.toDip(context, 10);
            }

            // On a tablet this gives 400 dp minus 40 dp, a 360 dp minimum; on a phone it is the
            // screen width less 10 dp.
            setMinimumWidth(shWidth - shDialogMargin);

            // The layout is 10 raw pixels narrower than the chosen width.
            LinearLayout.LayoutParams clDialogParams = new LinearLayout.LayoutParams(shWidth - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout clDlgLayout = new LinearLayout(context);
            clDlgLayout.setLayoutParams(clDialogParams);
            clDlgLayout.setOrientation(LinearLayout.VERTICAL);

            // The scroll view wraps its content and takes the remaining weight
            ScrollView clScrlView = new ScrollView(context);
            LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            // The outer dashlet, with its id-tagged scroll and form views, becomes the dialog body
            // inside a second scroll view.
            CLMasterDashletView clMasterView = getMasterDashletView(clMasterFields);
            clScrlView.setLayoutParams(clParams);
            clScrlView.addView(clMasterView);
            // hide the vertical scroll bar of the outer scroll view
            clScrlView.setVerticalScrollBarEnabled(false);
            clDlgLayout.addView(clScrlView);

            LinearLayout.LayoutParams clBtnParams = new LinearLayout.LayoutParams(CLUIUtil.toDip(context, 120), CLUIUtil.toDip(context, 40));
            Button clBtnSave = new Button(context);
            clBtnSave.setText(R.string.save);
            // String resource ids double as view ids, and onClick compares against them.
            clBtnSave.setId(R.string.save);
            clBtnSave.setLayoutParams(clBtnParams);
            clBtnSave.setOnClickListener(this);

            Button clBtnClose = new Button(context);
            clBtnClose.setText(R.string.close);
            clBtnClose.setId(R.string.close);
            clBtnClose.setLayoutParams(clBtnParams);
            clBtnClose.setOnClickListener(this);

            LinearLayout.LayoutParams clBtnLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            CLUIUtil.toDip(context, 40));
            clBtnLayoutParams.leftMargin = 10;
            clBtnLayoutParams.rightMargin = 10;

            LinearLayout clBtnsLayout = new LinearLayout(context);
            clBtnsLayout.setGravity(Gravity.RIGHT);
            clBtnsLayout.setLayoutParams(clBtnLayoutParams);
            clBtnsLayout.addView(clBtnSave);
            clBtnsLayout.addView(clBtnClose);
            clDlgLayout.addView(clBtnsLayout);

            setContentView(clDlgLayout);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.string.close) {
                dismiss();
            } else if (v.getId() == R.string.save) {
                // Looks the form up in the dialog on each click, since showMasterDlg may have
                // swapped it for a new one.
                CLMasterView clMaster = (CLMasterView) clMasterDlg.findViewById(MASTER_VIEW);

                // Invalid input stops here and the dialog stays open. A valid form is sent as an
                // online save without save-and-new, and the dialog is dismissed only when the
                // reply reports success.
                if (clMaster.isValidViews()) {
                    Object[] objValues = clMaster.getFieldValues();
                    CLFocusController.getInstance().saveMaster(CLMasterDashletView.this, getContext(),
                            iMasterType, iParentId, objValues, iMasterId, SAVE_TYPE_ONLINE, false);
                }
            }
        }
    }

    @Override
    public void setStatus(String sStatus) {
    }

    @Override
    public void handleResponse(int iRequestType, Object[] objResponse, final Object[] objReqCacheData) {

        // Both replies are posted to the GUI handler, which runs the dialog and view changes
        // there; null responses and other request types are ignored.
        if (iRequestType == CLFocusController.REQ_GET_MASTER_FIELDS_ONLINE && objResponse != null) {

            final CLMasterFieldHld[] clMasterFlds = (CLMasterFieldHld[]) objResponse[0];
            CLMainActivity.getGUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    showMasterDlg(clMasterFlds, false);
                }
            });
        }else if (iRequestType == CLFocusController.REQ_SAVE_MASTER && objResponse != null) {

            // Element 0 is the status and element 1 is text: a message, or after a regular save
            // that is not save-and-new, the new master id.
            int iStatus = ((Integer) objResponse[0]).intValue();
            final String sResponse = (String) objResponse[1];
            CLMainActivity.getGUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (iStatus == 1) {

                        // The request cache data carries the save type at index 0 and, for regular
                        // saves, the save-and-new flag at index 1.
                        byte bySaveType = ((Byte) objReqCacheData[0]).byteValue();

                        // master saved from the dialog (e.g. added from a voucher)
                        if (bySaveType == SAVE_TYPE_ONLINE) {
                            // Closes the dialog and passes the listener the stored view index
                            // together with the reply text.
                            clMasterDlg.dismiss();
                            if (clOnMasterSave != null) {
                                clOnMasterSave.onMasterSave(byViewIndex, sResponse);
                            }
                        } else {
                            // The message names the current dashlet's title rather than the stored
                            // name.
                            String sMaster = CLDashletManager.getInstance().getAppScreen().
                                    getDashlet().getTitle();

                            String sMsg = String.format(getContext().
                                    getString(R.string.master_saved_msg),
                                    sMaster);

                            CLUIUtil.showMsg(getContext(), sMsg, false, R.string.status, null, false);

                            boolean isSaveAndNew = ((Boolean)objReqCacheData[1]).booleanValue();
                            // Save-and-new clears the form and resets both ids to zero, so the
                            // next save creates a new record with no parent. It also switches the
                            // screen title to its new-record form.
                            if(isSaveAndNew){

                                CLMasterView clMasterView = (CLMasterView)CLMasterDashletView.this.
                                        findViewById(MASTER_VIEW);
                                if(clMasterView != null){
                                    clMasterView.clearFields();
                                }
                                iMasterId = 0;
                                iParentId = 0;
                                CLDashletManager.getInstance().getAppScreen().setMainTitle(String.format(getContext().getString(R.string.voucher_title_new), sMaster));

                            }else{
                                // Otherwise the reply holds the saved id, which makes later saves
                                // updates; a reply that is not a number leaves the id unchanged.
                                try {
                                    iMasterId = Integer.parseInt(sResponse);
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        // Any status other than 1 shows the reply text as a warning and leaves the
                        // form or dialog open.
                        CLUIUtil.showWarningMsg(sResponse, getContext());
                    }
                }
            });
        }
    }

    @Override
    public void handleError() {
        CLMainActivity.getInstance().closeProgressBar();
    }

    /**
     * Validate the master field values & save the master
     */
    @Override
    public void save(boolean isSaveAndNew) {

        CLMasterView clMaster = (CLMasterView) findViewById(MASTER_VIEW);

        if (clMaster != null && clMaster.isValidViews()) {

            // For master type 0, the seventh form view, when it is a spinner, sets the parent id
            // from its selected key-value. A negative value or no selection keeps the current
            // parent id.
            if(iMasterType == 0){
                View[] objViews = clMaster.getViews();
                if(objViews != null && objViews.length > 6 &&
                        (objViews[6] instanceof CLSpinnerView)){
                    CLKeyValueSI clSI = (CLKeyValueSI)((CLSpinnerView)objViews[6]).getSelectedItem();
                    if(clSI != null && clSI.getValue() >= 0){
                        iParentId = clSI.getValue();
                    }
                }
            }

            Object[] objValues = clMaster.getFieldValues();
            // Regular saves carry the save-and-new flag so handleResponse can choose between
            // clearing the form and keeping the returned id.
            CLFocusController.getInstance().saveMaster(this, getContext(),iMasterType, iParentId,
                    objValues, iMasterId, SAVE_TYPE_REGULAR, isSaveAndNew);
        }
    }
}
