/*
 * Builds and runs a transaction-entry screen. A header field view, a body table of line items and
 * a footer field view are stacked in one scroll view, with an optional summary view of totals. The
 * column positions of known fields are found once from the field lists and kept in byte index
 * fields, where -1 means the field is absent; every calculation, validation and save path reads
 * these. A line item goes from the popup dialog into the table, after which totals, GST, discount,
 * footer formulas and the net amount are recomputed through one static formula evaluator. Save and
 * print check the header, accounts and rows, may ask for a signature, and then pass the collected
 * values to CLFocusController, whose replies arrive in handleResponse and are posted to the GUI
 * handler.
 */
package com.zennoza.ui;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.app.ui.CLCameraUtil;
import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.printer.CLPrinterUtil;
import com.zennoza.ui.comp.CLFormulaFieldView;
import com.zennoza.ui.comp.CLSignatureView;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLBinHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLKeyValueSSI;
import com.zennoza.ui.holder.CLProductExtraHld;
import com.zennoza.ui.holder.CLProductKeyValueSI;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.holder.CVariableBase;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLStringUtil;
import com.zennoza.util.CLTransUtil;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This is a specific dashlet which supports transaction entry.
 *
 */
@SuppressWarnings("deprecation")
public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection {

    /**
     * View ids for the header view, body table and footer view inside this layout, and for the
     * body view inside the line-item dialog. The rest of the class finds these views with
     * findViewById, so each id must be unique within its view tree.
     */
    private static final int HEADER_VIEW = 1000000011;
    private static final int BODY_TABLE = 1000000008;
    private static final int FOOTER_VIEW = 1000000012;
    private static final int BODY_VIEW = 1000000010;

    /**
     * Authorization info stored by setEditInfo. Index 4 is read as the integer approve status, and
     * indexes 5, 2 and 1 are the lines shown in the authorization status dialog.
     */
    private Object objAuthInfo[];
    /**
     * Body field definitions. Element i describes column i of the body table and view i of the
     * dialog's body view, so every per-column loop indexes both with the same number.
     */
    private CLTransFieldHld[] clBodyFields = null;
    /**
     * An empty or blank value means a new voucher and anything else means an existing one is being
     * edited. Many paths test trim().length() > 0 on it. It is set from the reply to a plain save
     * and reset to "" by clearVoucher.
     */
    private String sVoucherNo = "";
    /**
     * byStatus is returned by getAuthStatus and reset to 0 by clearVoucher. When bySchemeEnabled
     * is 1 a body column named "scheme" is indexed, and when it is 0 or less setMenu grants menu
     * bit 1.
     */
    private byte byStatus, bySchemeEnabled;
    /**
     * Filled from objFormulas in getTransDashletView. objOtherFormulas[0] is the gross formula,
     * [1] the VAT formula and [4] the net formula. The line-wise and footer arrays are indexed by
     * a formula field's getIndex().
     */
    private Object objLineWiseFormulas[], objFooterFormulas[], objOtherFormulas[];
    /**
     * dPending is the quantity still to be scanned in the batch verification dialog.
     * getLineItemsToVerify sets it to the sum of row quantities, updatePendingRow lowers it, and
     * the dialog's OK button is enabled once it reaches 0. dProdAvailBal is the stock that
     * isAvailableStkBal checks against.
     */
    private double dPending = 0d, dProdAvailBal, dYesterdayBal, dInTaxRate, dExTaxRate;
    /**
     * iRowCount and iDataLocked come from setEditInfo. A positive iDataLocked adds a "locked" note
     * to the authorization status text.
     */
    private int iVoucherType, iRowCount, iDataLocked, iPrevBookId = -1;
    /**
     * Tag values of the row last used to look up product extras. setServerVariables compares them
     * with the current tags to decide whether the product context changed.
     */
    private int[] iPrevArrTags;
    /**
     * Created lazily by showAddLineItemDlg or getBodyView and reused for every add and edit.
     * clearFields resets it between uses.
     */
    private CLAddLineItemDlg clDialog;
    private int iCrDays, iPrevProductId = -1;

    //Field Indexes
    private byte iQtyIndex = -1, iRateIndex = -1, iGrossIndex = -1, iGSTExIndex = -1, iGSTInIndex = -1,
            iUnitIndex = -1, iProdIndex = -1, iAmtIndex = -1, iDiscIndex = -1,
            iLineDiscIndex = -1, iDescriptionIndex = -1, iSchemeIndex = -1,
            iBatchNoIndex = -1, iBinIndex = -1, iDateIndex = -1, iBookIndex = -1,
            iCodeIndex = -1, iBodyCodeIndex = -1, iCurrIndex = -1, iCurrConvIndex = -1,
            iSignIndex = -1, iPhotoIndex = -1, iDueDateIndex = -1, iDispLinkIndex = -1, iUpdateStkIndex = -1,
            iBatchIndex = -1;

    /**
     * Stored from setEditInfo.
     */
    private boolean isApproved;
    /**
     * byCreditChkPassed: -1 means no credit-limit action, 1 blocks save and print, 0 asks for
     * confirmation before saving, and 2 is passed to the controller as a flag. setYesterdayBal
     * assigns it. byPrevUnitId and iPrevProdId hold the unit and product of the previous lookup,
     * with -1 meaning none, for the change detection in setServerVariables.
     */
    private byte byCreditChkPassed = -1, byPrevUnitId = -1;
    private int iPrevProdId = -1;

    /**
     * Bytes of the captured or fetched signature and photo. They are null until one is drawn,
     * taken or downloaded, and clearVoucher sets both back to null.
     */
    private byte bySignData[] = null, byPhotoData[] = null;
    /**
     * Indexes of header fields whose flag bit 1 is set. getAddress joins their values in this
     * order.
     */
    private ArrayList<Byte> addressFieldList = null;

    /**
     * When true, net amount and discount come from plain column sums (quantity times rate, or
     * amount), and the GST and discount footer fields are kept up to date from the rows. When
     * false, the net amount uses the formula arrays.
     */
    public boolean isCustomFormula = false;
    /**
     * Values 2 and 4 turn on the negative-stock check. Any non-zero value allows the
     * verify-batches menu. The value is also sent with each batch validation request.
     */
    private byte byInOutWardType;
    /**
     * Summary view that holds the quantity, rate and gross totals, then one slot per body formula
     * column and one per footer formula field. It is null when no body or footer formula fields
     * exist.
     */
    private CLTransView screenFldsView;
    /**
     * Cache of product extra info keyed by getProductBufKey. clearVoucher empties it.
     */
    private Map<String, CLProductExtraHld> clProdBuffer;
    /**
     * The most recently constructed view, returned by getInstance and cleared when the view is
     * detached.
     */
    private static CLTransDashletView clInstance = null;
    /**
     * One evaluator shared by every instance. Each method that evaluates first loads the variables
     * it needs into this evaluator, so calls must not interleave.
     */
    private static CLFormula clEvalFormula;
    private String sSignFldName;
    private String sPhotoFldName;
    /**
     * Index 0 is the link type, and a value of 0 or more enables the links menu. Index 1 chooses
     * where the linked quantity goes: 1 for the quantity or gross column, 2 for the amount column.
     * Index 2 is passed on when pending links are requested.
     */
    private short iLinkOptions[];
    /**
     * Dialogs that are currently open. handleResponse and the links layout look up their child
     * views through these fields, so replies assume the dialog is still showing.
     */
    private AlertDialog linksDlg, verifyBatchesDlg;

    public CLTransDashletView(Context context, boolean isCustomFormula, byte bySchemeEnabled,
                              byte byInOutWardType, String sSignFldName, short iLinkOptions[], String sPhotoFldName) {
        super(context);

        // Publishing the instance here lets callbacks that hold no reference to the view, such as
        // the camera callback, reach it through getInstance.
        clInstance = this;
        this.isCustomFormula = isCustomFormula;
        this.bySchemeEnabled = bySchemeEnabled;
        this.byInOutWardType = byInOutWardType;
        this.sSignFldName = sSignFldName;
        this.sPhotoFldName = sPhotoFldName;
        this.iLinkOptions = iLinkOptions;
        if (clEvalFormula == null) {
            clEvalFormula = new CLFormula();
        }

        // init runs on every construction, including when the evaluator already exists from an
        // earlier screen.
        clEvalFormula.init();
    }

    /**
     * Return trans dashlet instance
     */
    public static CLTransDashletView getInstance() {
        return clInstance;
    }

    /**
     * Add product extra info in buffer
     */
    public void addProdBuffer(int iProductId, int iUnitIndex, int[] iArrTags, int iBookId,
                              CLProductExtraHld clProductExtraHld){
        // Created on first use, so getProductExtra must allow for a null buffer.
        if(clProdBuffer == null){
            clProdBuffer = new HashMap<>();
        }

        // An existing entry for the same key is replaced. The same product under another unit,
        // book or tag list gets its own entry.
        clProdBuffer.put(getProductBufKey(iProductId, iUnitIndex, iArrTags, iBookId), clProductExtraHld);
    }

    /**
     * Build the buffer key from product, unit, book and tags
     */
    private String getProductBufKey(int iProductId, int iUnitIndex, int[] iArrTags, int iBookId){
        // Example: product 12, unit 1, book 3 and tags {4, 5} give "12,1,3,4,5". Null tags give
        // "12,1,3". The order must stay the same for addProdBuffer and getProductExtra to match.
        String sKey = iProductId + "," + iUnitIndex + "," + iBookId;
        if(iArrTags != null) {
            for (byte by = 0; by < iArrTags.length; by++) {
                sKey = sKey + "," + iArrTags[by];
            }
        }
        return sKey;
    }

    /**
     * Return product extra info from buffer
     */
    public CLProductExtraHld getProductExtra(int iProductId, int iUnitIndex, int[] iArrTags, int iBookId){
        // Returns null when nothing has been buffered yet or the key has no entry.
        return clProdBuffer != null? clProdBuffer.get(getProductBufKey(iProductId,
                iUnitIndex, iArrTags, iBookId)): null;
    }

    /**
     * Set the edit info into member variables to use it.
     */
    public void setEditInfo(String sVoucherNo, byte byStatus, int iRowCount,
                            boolean isApproved, Object objAuthInfo[], int iDataLocked) {
        // This must run before getTransDashletView, which decides edit mode from sVoucherNo when
        // it builds the buttons and views.
        this.sVoucherNo = sVoucherNo;
        this.byStatus = byStatus;
        this.iRowCount = iRowCount;
        this.isApproved = isApproved;
        this.objAuthInfo = objAuthInfo;
        this.iDataLocked = iDataLocked;
    }

    /**
     * Create Transaction Dashlet Layout with others.
     * This layout consists of Header, Table and Footer Transaction View.
     */
    public CLTransDashletView getTransDashletView(CLTransFieldHld[] clHeaderFields,
                                                  CLTransFieldHld[] clBodyFields, CLTransFieldHld[] clFooterFields,
                                                  int iVoucherType, String sBodyData[][], Object objFormulas[]) {
        // Builds the whole screen in order: header view, button strip, body table inside
        // horizontal and vertical scroll views, footer view, then the optional summary view. The
        // outer scroll view is attached before any lookup through findViewById, and the initial
        // net amount and totals are computed last. Returns this instance.
        setOrientation(VERTICAL);
        setBackgroundColor(Color.LTGRAY);
        this.clBodyFields = clBodyFields;
        this.iVoucherType = iVoucherType;
        // Edit mode means a non-blank voucher number set earlier by setEditInfo.
        boolean isEdit = sVoucherNo.trim().length() > 0;
        Context context = getContext();

        // objFormulas must hold three Object[] entries: line-wise, footer and other formulas. When
        // it is null the three fields stay as they were.
        if (objFormulas != null) {
            objLineWiseFormulas = (Object[]) objFormulas[0];
            objFooterFormulas = (Object[]) objFormulas[1];
            objOtherFormulas = (Object[]) objFormulas[2];
        }
        //set Header Indexes
        setHeaderFldIndexes(clHeaderFields);
        // The header indexes were found just before this. setHeaderFldIndexes also changes the
        // signature and photo fields to type 2, and that has to happen before this view is built
        // from the same field objects.
        CLTransView headerView = new CLTransView(context, clHeaderFields, CLTransView.HEADER,
                (byte) 0);

        // getHeaderView finds the header through this id.
        headerView.setId(HEADER_VIEW);

        //Set Body Indexes
        setBodyFldIndexes();
        // One listener handles the add button, the remove button and taps on the net amount. It
        // tells them apart by view id.
        CLOnClickListener clOnClickListener = new CLOnClickListener();
        //Now prepare the buttons
        LinearLayout.LayoutParams btnsMainParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnsMainParams.leftMargin = btnsMainParams.rightMargin = 10;

        // A horizontal strip holding the net value caption, the net amount and, when allowed, the
        // remove and add buttons.
        LinearLayout btnsLayout = new LinearLayout(context);
        btnsLayout.setLayoutParams(btnsMainParams);

        //Add net value
        LinearLayout.LayoutParams txtNetParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                CLUIUtil.toDip(context, 40));
        TextView lblNetValue = new TextView(context);
        lblNetValue.setText(R.string.net_value);
        lblNetValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lblNetValue.setTextColor(Color.BLACK);
        lblNetValue.setTypeface(Typeface.DEFAULT_BOLD);
        lblNetValue.setPadding(5, 5, 0, 0);
        lblNetValue.setHeight(50);
        lblNetValue.setGravity(Gravity.CENTER_VERTICAL);
        lblNetValue.setLayoutParams(txtNetParams);
        btnsLayout.addView(lblNetValue);

        LinearLayout.LayoutParams lblNetParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                CLUIUtil.toDip(context, 40), 1.0f);
        // setNetAmount and getNetAmount find this label by id. Its tag holds the current net as a
        // Double, starting at 0d, so additive updates and currency changes can read the amount
        // back without parsing the text.
        final TextView lblNetValueAmt = new TextView(context);
        lblNetValueAmt.setId(R.string.net_value);
        lblNetValueAmt.setLayoutParams(lblNetParams);
        lblNetValueAmt.setText(CLMainActivity.getDefCurrency(true) + ". " + CLStringUtil.toDecimalFormat(0.0,
                CLMainActivity.getDecimalFormats()));
        lblNetValueAmt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lblNetValueAmt.setTextColor(Color.parseColor("#006699"));
        lblNetValueAmt.setTypeface(Typeface.DEFAULT_BOLD);
        lblNetValueAmt.setPadding(5, 5, 5, 0);
        lblNetValueAmt.setHeight(50);
        lblNetValueAmt.setTag(0d);
        lblNetValueAmt.setGravity(Gravity.CENTER_VERTICAL);
        // Tapping the amount opens the summary fields dialog when a summary view exists.
        lblNetValueAmt.setOnClickListener(clOnClickListener);
        btnsLayout.addView(lblNetValueAmt);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                CLUIUtil.toDip(context, 60), CLUIUtil.toDip(context, 45));
        btnParams.leftMargin = 5;
        btnParams.gravity = Gravity.CENTER;

        // Rights and misc bits of the current dashlet decide which buttons appear. Only a
        // CLTransDashletHld has misc bits.
        CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
        short iMisc = 0;
        boolean isBodyReadOnly = false;
        if(clBaseHld instanceof CLTransDashletHld){
            iMisc = ((CLTransDashletHld) clBaseHld).getMisc();
            isBodyReadOnly = Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.MAKEBODYREADONLY);
        }

        // A read-only body gets no add or remove button, and double taps on the table are ignored
        // further down.
        if(!isBodyReadOnly) {
            int iRights = clBaseHld.getRights();
            boolean isAllowEdit = Utilities.checkBit(iRights, Constants.ITransactionFlags.Edit);
            boolean isAllowDelete = Utilities.checkBit(iRights, Constants.ITransactionFlags.Delete);

            // In edit mode with neither the edit nor the delete right, no button is added. For
            // example, a new voucher shows both buttons, while an edit with only the delete right
            // shows only remove.
            if(!(isEdit && !isAllowEdit && !isAllowDelete)) {

                if (!isEdit || isAllowDelete) {
                    ImageButton imgBtn = new ImageButton(context);
                    imgBtn.setImageResource(R.drawable.remove_item);
                    imgBtn.setLayoutParams(btnParams);
                    imgBtn.setOnClickListener(clOnClickListener);
                    imgBtn.setId(R.drawable.remove_item);
                    btnsLayout.addView(imgBtn);
                }

                if (!isEdit || isAllowEdit) {
                    ImageButton imgBtn = new ImageButton(context);
                    imgBtn.setImageResource(R.drawable.add);
                    imgBtn.setLayoutParams(btnParams);
                    imgBtn.setOnClickListener(clOnClickListener);
                    imgBtn.setId(R.drawable.add);
                    btnsLayout.addView(imgBtn);
                }
            }
        }

        GradientDrawable headingRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.parseColor("#FAFAFA"), Color.parseColor("#BABABA")});
        GradientDrawable selectedRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.parseColor("#3ce8af"), Color.parseColor("#33cc99"),
                        Color.parseColor("#2fb588")});

        // getTableInfo returns display types, captions, widths and text alignments at indexes 0 to
        // 3, which is the order the casts below use.
        Object objTableInfo[] = getTableInfo(clBodyFields);
        final TableView clBodyTable = new TableView(context);
        clBodyTable.setId(BODY_TABLE);
        // The gesture listener gets the read-only flag so a double tap does not open the line-item
        // dialog on a read-only body.
        clBodyTable.setGestureListener(new CLGestureListener(isBodyReadOnly));
        clBodyTable.initEmptyTable((String[]) objTableInfo[1], (short[]) objTableInfo[2],
                headingRowGradient, (byte) 15, Color.BLACK, Color.WHITE, (byte) 15, Color.BLACK,
                selectedRowGradient, Color.BLACK, 55, 30,
                (byte[]) objTableInfo[0], true);
        clBodyTable.setDataTxtAligns((byte[])objTableInfo[3]);
        // Existing rows are loaded before the scroll height is chosen, so the row count test below
        // counts them.
        setBodyData(sBodyData, clBodyTable);
        
        HorizontalScrollView hScrollView = new HorizontalScrollView(context);
        hScrollView.addView(clBodyTable);
        hScrollView.setPadding(5, 5, 5, 10);

        ScrollView bodyVScrollView = new ScrollView(context);
        bodyVScrollView.addView(hScrollView);
        // With more than 4 rows the body area is capped at 200dp and scrolls. Otherwise it wraps
        // its content. resetBodyVScrollView applies the same rule after rows change.
        if(clBodyTable.getRowsCount() > 4){
            bodyVScrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    CLUIUtil.toDip(context, 200)));
        }else{
            bodyVScrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }

        CLTransView footerView = new CLTransView(context, clFooterFields,
                CLTransView.FOOTER, (byte) 0);

        footerView.setId(FOOTER_VIEW);

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(VERTICAL);
        mainLayout.setLayoutParams(mainParams);
        // The header, buttons, body and footer are stacked in this order inside the main layout.
        mainLayout.addView(headerView.getTransView(false, 0, isEdit, null));
        mainLayout.addView(btnsLayout);
        mainLayout.addView(bodyVScrollView);
        mainLayout.addView(footerView.getTransView(false, 0, isEdit, null));

        // Body fields with ids 6000 to 6999 and footer fields with ids 7000 to 7499 are formula
        // fields. Body fields are added first and footer fields after them, and setLineWiseTotals
        // fills the summary slots in that same order.
        ArrayList<CLTransFieldHld> formulaFldsList = new ArrayList<>();
        for (int i = 0; i < clBodyFields.length; i++) {
            int iFieldId = clBodyFields[i].getId();
            if (iFieldId >= 6000 && iFieldId < 7000) {
                formulaFldsList.add(clBodyFields[i]);
            }
        }

        for (int i = 0; i < clFooterFields.length; i++) {
            int iFieldId = clFooterFields[i].getId();
            if (iFieldId >= 7000 && iFieldId < 7500) {
                formulaFldsList.add(clFooterFields[i]);
            }
        }

        //Display only if field exist
        if (formulaFldsList.size() > 0) {
            CLTransFieldHld[] objScreenFlds = new CLTransFieldHld[formulaFldsList.size()];
            formulaFldsList.toArray(objScreenFlds);
            screenFldsView = new CLTransView(context, objScreenFlds, CLTransView.SCREEN_FIELDS,
                    (byte) 4);
            // The built view returned by getTransView replaces the reference, so later lookups go
            // through the built view.
            screenFldsView = screenFldsView.getTransView(false, 0, sVoucherNo.trim().length() > 0, null);
        }

        ScrollView mainScrollView = new ScrollView(context);
        mainScrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1f));
        mainScrollView.addView(mainLayout);
        clBodyTable.setRootScrollView(mainScrollView);
        // The main scroll view must be attached to this layout before calculateNetAmount, because
        // the table and net label are then found through this view's findViewById.
        // setFooterFldIndexes runs after the first net calculation, so the GST and discount
        // indexes are still -1 while it runs.
        this.addView(mainScrollView);

        //calculate net amount
        calculateNetAmount(true);

        //Set footer indexes
        setFooterFldIndexes(clFooterFields);
        //set footer values
        setLineWiseTotals();

        //set sign status
        if (isEdit && Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.AcquireSignature)) {
            // The signature status is refreshed only for an existing voucher whose dashlet
            // requires a signature.
            headerView.updateSign();
        }

        //set photo view
        if (isEdit && Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.CaptureImage)) {
            // The photo status is refreshed only for an existing voucher whose dashlet captures an
            // image.
            headerView.updatePhotoStatus();
        }

        //update auth status
        headerView.updateAuthStatus();

        //Finally return updated object
        return this;
    }

    /**
     * Set Menu for this Transaction View
     */
    public void setMenu() {
        // Menu type 9 is set first, then a bit mask of allowed items is built and passed to the
        // app screen. Bit 1 is a scheme-free entry, bit 2 new postings, bit 3 print, bit 4 verify
        // batches and bit 5 links. With no dashlet, rights are 0 and only the link item can still
        // be granted.
        IAppScreen clAppScreen = CLDashletManager.getInstance().getAppScreen();
        clAppScreen.setMenuType((byte) 9);
        int iRights = 0;
        CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
        if(clBaseHld != null) {
            iRights = clBaseHld.getRights();
        }

        boolean isAllowEdit = Utilities.checkBit(iRights, Constants.ITransactionFlags.Edit);
        // A dashlet that is not a transaction dashlet, or none, has no misc bits.
        short iMisc = clBaseHld instanceof CLTransDashletHld ? ((CLTransDashletHld)clBaseHld).getMisc() : 0;

        short iMenuRights = 0;
        boolean isEdit = sVoucherNo.trim().length()>0;
        // Bits 1 and 2 are granted only for a new voucher or when the edit right is held.
        if(!isEdit || isAllowEdit) {
            if (bySchemeEnabled <= 0) {
                iMenuRights = Utilities.PackBit(iMenuRights, (byte) 1);
            }

            if (!Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.DoNotAllowNewPostings)) {
                iMenuRights = Utilities.PackBit(iMenuRights, (byte) 2);
            }
        }

        if(Utilities.checkBit(iRights, Constants.ITransactionFlags.Print)){
            iMenuRights = Utilities.PackBit(iMenuRights, (byte) 3);
        }

        // Verification needs the misc bit, a non-zero in/out type and a batch column in the body.
        boolean isInOutward = Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.AllowVerificationOfBinsAndBatches)
                && byInOutWardType != 0 && iBatchNoIndex >= 0;
        if(isInOutward){
            iMenuRights = Utilities.PackBit(iMenuRights, (byte) 4);
        }

        //links menu only if the first link option is set
        if(!Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.DoNotAllowNewPostings) && iLinkOptions != null
                && iLinkOptions.length > 0 && iLinkOptions[0] >= 0){
            iMenuRights = Utilities.PackBit(iMenuRights, (byte) 5);
        }

        // The app screen uses this mask to decide which menu items to show.
        clAppScreen.setMenuRights(iMenuRights);
    }

    /**
     * Get the Table View
     */
    public TableView getBodyTable() {
        // Returns null before getTransDashletView has added the table.
        return (TableView) findViewById(BODY_TABLE);
    }

    /**
     * reset body vertical scroll view
     */
    public void resetBodyVScrollView(){
        TableView clBodyTable = getBodyTable();
        if(clBodyTable != null) {
            // The casts rely on the nesting built in getTransDashletView, where the table sits
            // inside a HorizontalScrollView inside a ScrollView.
            ScrollView bodyVScrollView = (ScrollView) ((HorizontalScrollView) clBodyTable.getParent()).getParent();
            if(bodyVScrollView != null) {
                if (clBodyTable.getRowsCount() > 4) {
                    bodyVScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            CLUIUtil.toDip(getContext(), 200)));
                } else {
                    bodyVScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * Set Balance Value
     */
    public void setBalance(double dBal) {
        // Delegates to the header view, which displays the balance.
        getHeaderView().setBalance(dBal);
    }

    /**
     * Calculate Gross Value
     */
    private double calcGrossForRow(short iRow) {
        // Needs gross and quantity columns, and a missing rate column counts as rate 1. The
        // product is written into the gross cell as formatted text and returned unformatted.
        // Example: quantity "3" and rate "2.5" store "7.50" (depending on the decimal format) and
        // return 7.5. Cells that do not parse read as 0.
        TableView clTableView = this.getBodyTable();
        double dbValue = 0;

        if (iGrossIndex != -1 && iQtyIndex != -1) {
            double dbRate;
            if (iRateIndex == -1)
                dbRate = 1;
            else
                dbRate = getValFromString(clTableView.getValueAt(iRow, iRateIndex));

            dbValue = getValFromString(clTableView.getValueAt(iRow, iQtyIndex)) * dbRate;

            clTableView.setValueAt(iRow, iGrossIndex,
                    CLStringUtil.toDecimalFormat(dbValue, CLMainActivity.getDecimalFormats()));
        }

        return dbValue;
    }

    /**
     * Parse the units string into name/id pairs
     */
    static CLKeyValueSI[] getUnitValues(String sUnits) {
        // Format is "name|id" entries separated by commas, with spaces around the commas allowed.
        // Example: "Box|1, Piece|2" gives two pairs, and "Box|1" alone gives one. An entry without
        // exactly two parts leaves a null slot. A null string, or one with neither separator,
        // returns null. A non-numeric id throws NumberFormatException.
        CLKeyValueSI[] clKeyValueSIs = null;

        if (sUnits != null) {
            if (sUnits.indexOf(",") != -1) {
                String sValues[] = sUnits.split("\\s*,\\s*");
                if (sValues != null && sValues.length > 0) {
                    clKeyValueSIs = new CLKeyValueSI[sValues.length];
                    for (int i = 0; i < sValues.length; i++) {
                        String sVals[] = sValues[i].split("\\|");
                        if (sVals.length == 2) {
                            clKeyValueSIs[i] = new CLKeyValueSI(sVals[0], Short.parseShort(sVals[1]));
                        }
                    }
                }
            } else if (sUnits.indexOf("|") != -1) {
                String sVals[] = sUnits.split("\\|");
                clKeyValueSIs = new CLKeyValueSI[1];
                if (sVals.length == 2) {
                    clKeyValueSIs[0] = new CLKeyValueSI(sVals[0], Short.parseShort(sVals[1]));
                }
            }
        }

        return clKeyValueSIs;
    }

    /**
     * GestureListener class to track double tap event for table view
     */
    private class CLGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Opens the line-item dialog on a double tap unless isIgnore is set. The links and pending
         * tables pass true so double taps there do nothing.
         */
        private boolean isIgnore;

        public CLGestureListener(boolean isIgnore){
            this.isIgnore = isIgnore;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The selected row's values are sent to the dialog, which then opens in edit mode.
            if(!isIgnore) {
                showAddLineItemDlg(getRowValuesAt(getBodyTable().getSelectedRowId()));
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the down event so the detector goes on to see the taps that make a double
            // tap.
            return true;
        }
    }

	// Returns {row values, output field tags} for the given body row, or null when no body fields exist
	private Object[] getRowValuesAt(short iSelectedRowIndex)
	{
		// For each column, product, unit and tag columns (data types 5 up to the tag count plus
		// 6), the scheme column and the bin column give the cell's tag object. Every other column
		// gives its text. The dialog's setValues expects this shape.
		Object[] objValues;
		if (clBodyFields != null)
		{
			objValues = new Object[clBodyFields.length];
			ArrayList<Object> outputValsList = new ArrayList<Object>();
			TableView bodyTable = getBodyTable();
			byte byDataType;
			short iIndex;
			int iFieldId;
			for(iIndex = 0; iIndex < clBodyFields.length; iIndex++)
			{
				byDataType = clBodyFields[iIndex].getDataType();
				iFieldId = clBodyFields[iIndex].getId();
				// Unit, product and tag cells hold key-value objects as tags, and their text is
				// only for display.
				if (iFieldId == Constants.FDF_BODYUNITS || (byDataType >= 5 && byDataType <= CLMainActivity.getTagNames().length + 6))
				{
					objValues[iIndex] = bodyTable.getTagAt(iSelectedRowIndex, iIndex);
				}
				else if (iSchemeIndex >= 0 && iIndex == iSchemeIndex)
				{
					objValues[iIndex] = bodyTable.getTagAt(iSelectedRowIndex, iIndex);
				}
				else if(iBinIndex >= 0 && iIndex == iBinIndex)
				{
					objValues[iIndex] = bodyTable.getTagAt(iSelectedRowIndex, iIndex);
				}
				else
				{
					objValues[iIndex] = bodyTable.getValueAt(iSelectedRowIndex, iIndex);
				}
				// A formula column also adds its tag, which holds the computed output, to the
				// second array.
				if (iFieldId >= 6000 && iFieldId < 7000)
				{
					outputValsList.add(bodyTable.getTagAt(iSelectedRowIndex, iIndex));
				}
			}
			objValues = new Object[]{objValues, outputValsList.toArray(new Object[outputValsList.size()])};
		}
		else
		{
			objValues = null;
		}
		return objValues;
	}
	
	private void showAddLineItemDlg(Object[] objValues)
	{
		// The first call builds the dialog. Later calls clear it and, if the decor width differs
		// from the display width, resize the form to the display width less a 40dp margin.
		if (clDialog == null)
		{
			clDialog = new CLAddLineItemDlg(this.getContext());
		}
		else
		{
			clDialog.clearFields();
			short dlgCurrentWidth = (short)clDialog.getWindow().getDecorView().getWidth();			
			short iDeviceWidth = (short)((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			if (dlgCurrentWidth != iDeviceWidth)
			{
				final short iDialogMinMargin = CLUIUtil.toDip(getContext(), 40);
				// The first child of the dialog's body view is the form layout that gets resized.
				ViewGroup formLayout = (ViewGroup)getBodyView().getChildAt(0);
				LayoutParams formParams = new LayoutParams(iDeviceWidth - iDialogMinMargin, LayoutParams.FILL_PARENT);
				formParams.setMargins(10, 5, 10, 5);
				formLayout.setLayoutParams(formParams);
			}
		}
		// The dialog is shown before setValues, which rebuilds the body view inside the already
		// showing dialog.
		clDialog.show();
		if (objValues != null)
		{
			clDialog.setValues(objValues);
		}
	}
	
	public CLAddLineItemDlg getAddLineItemDlg()
	{
		return clDialog;
	}
	
	private Object[] getTableInfo(CLTransFieldHld[] clTransFields)
	{
		// Builds the table setup for each field. Numbers get width 100 and right alignment (2),
		// fractions 120 and right alignment, dates 100, and text, product and account fields 300.
		// Any other type gets 15 per caption character, so "Batch" gets 75. Alignment 1 is the
		// default.
		byte[] byDisplatypes = null;
		String[] sColumnNames = null;
		short[] iColumnWidths = null;
		byte[] byTxtAligns = null;
		if (clTransFields != null)
		{
			byDisplatypes = new byte[clTransFields.length];
			sColumnNames = new String[clTransFields.length];
			iColumnWidths = new short[clTransFields.length];
			byTxtAligns = new byte[clTransFields.length];
			final byte DEFAULT_COL_WIDTH = 15;
			final short ITEMNAME_WIDTH = 300;
			byte byDataType;
			for (int i=0; i < clTransFields.length; i++)
			{
				byDisplatypes[i] = clTransFields[i].getType();
				sColumnNames[i] = clTransFields[i].getDisplayName();
				byDataType = clTransFields[i].getDataType();
				byTxtAligns[i] = 1;
				if (byDataType == Constants.FFT_NUMBER)
				{
					iColumnWidths[i] = 100;
					byTxtAligns[i] = 2;
				}
				else if (byDataType == Constants.FFT_FRACTION)
				{
					iColumnWidths[i] = 120;
					byTxtAligns[i] = 2;
				}
				else if (byDataType == Constants.FFT_DATE)
				{
					iColumnWidths[i] = 100;
				}
				else if (byDataType == Constants.FFT_TEXT || byDataType == Constants.FFT_PRODUCT || byDataType == Constants.FFT_ACCOUNTS)
				{
					iColumnWidths[i] = ITEMNAME_WIDTH;
				}
				else
				{
					// width scales with the caption length
					iColumnWidths[i] = (short)(DEFAULT_COL_WIDTH * sColumnNames[i].length());
				}				
			}
		}
		return new Object[]{byDisplatypes, sColumnNames, iColumnWidths, byTxtAligns};
	}
	
	private void insertLineItem(Object[] objValues)
	{
		// objValues holds the row values followed by the formula output tags. The scroll height is
		// recomputed because the row count may now pass 4.
		TableView bodyTable = getBodyTable();
		bodyTable.insertRow(getValuesFromObj((Object[])objValues[0]), (Object[])objValues[1]);
		resetBodyVScrollView();
	}
	
	private void updateLineItem(Object[] objValues)
	{
        // Replaces the row currently selected, which is the row the dialog opened for.
        TableView clBodyTable = getBodyTable();
        short iSelectedRowId = clBodyTable.getSelectedRowId();
        clBodyTable.updateRow(iSelectedRowId, getValuesFromObj((Object[])objValues[0]), (Object[])objValues[1]);
	}
	
	private double getCalculatedNetAmt(boolean isCalcGross)
	{
		// Chooses one of several ways to compute the net. In formula mode with other formulas, a
		// net formula is evaluated per row, the results are summed, and the footer outputs and,
		// unless the formula already uses gross, the total gross are added. Without a net formula
		// it is gross plus footer outputs. Without other formulas it is the sum of the amount
		// column. In custom mode it is the sum of quantity times rate, or of the amount column.
		double dCalNetAmt = 0;
		if (!isCustomFormula)
		{
			try 
			{
				if(objOtherFormulas != null)
				{
					short row;
					double dbvalue, dbRowGross, dbRowQty, dbgross, dbQuantity, dbFooterValues;
					CVariableBase[] clNetFormula = (CVariableBase[])objOtherFormulas[4];
					// Loads the footer fields into the evaluator and returns the sum of their
					// outputs, which is added to the net below.
					dbFooterValues = setFooterValues();
					dbgross = 0.0f;
					dbQuantity = 0.0f;
					if(clNetFormula != null)
					{
						// Clears the evaluator before the rows are evaluated one by one.
						clEvalFormula.InitialiseVariables();
						dbvalue = 0.0f;
						int iRowCount = getBodyTable().getRowsCount();
						for(row = 0; row < iRowCount; row++)
						{
							if (isCalcGross)
							{
								dbRowGross = calcGrossForRow(row);
							}
							else
							{
								dbRowGross = getValFromBodyTable(row, iGrossIndex);
							}
							dbRowQty = getValFromBodyTable(row, iQtyIndex);
							dbQuantity += dbRowQty;
							dbgross += dbRowGross;
							// Each row's quantity, rate, gross and formula column values are
							// loaded before the net formula is evaluated for that row.
							clEvalFormula.SetQRGValues(dbRowQty, getValFromBodyTable(row, iRateIndex), dbRowGross);
							setInputOutputValues(row, false);
							dbvalue += EvalFormula(clNetFormula);
						}
						// After the loop the evaluator holds the total quantity and gross, with
						// rate 0.
						clEvalFormula.SetQRGValues(dbQuantity, 0, dbgross);
						if(clEvalFormula.hasGrossVariable(clNetFormula))
						{
							// Example: two rows with gross 100 and 50, each row formula giving 10,
							// and footer outputs of 5. A formula that uses gross gives 25, and one
							// that does not gives 150 + 20 + 5 = 175.
							dCalNetAmt = dbvalue + dbFooterValues;
						}
						else
						{
							dCalNetAmt = dbgross + dbvalue + dbFooterValues;
						}
					}
					else
					{
						int iRowCount = getBodyTable().getRowsCount();
						for(row = 0; row < iRowCount; row++)
						{
							if (isCalcGross)
							{
								dbgross += calcGrossForRow(row);
							}
							else
							{
								dbgross += getValFromBodyTable(row, iGrossIndex);
							}
						}
						// No net formula: total gross plus footer outputs.
						dCalNetAmt = dbgross + dbFooterValues;
					}
				}
				else
				{
					if(iAmtIndex != -1)
					{
						short iRowIndex;
						short iRowsCount = getBodyTable().getRowsCount();
						for(iRowIndex =0; iRowIndex < iRowsCount; iRowIndex++)
						{
							dCalNetAmt += getValFromBodyTable(iRowIndex, iAmtIndex);
						}
					}
				}				
			}
			catch (Exception e) 
			{
				// Any exception is printed, and whatever was summed before it is returned.
				e.printStackTrace();
			}		
		}
		else 
		{
			short iRowIndex;
			short iRowsCount = getBodyTable().getRowsCount();
		
			if(iQtyIndex != -1 && iRateIndex != -1)
			{				
				for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
				{
					dCalNetAmt += (getValFromBodyTable(iRowIndex, iQtyIndex) * getValFromBodyTable(iRowIndex, iRateIndex));
				}
			}
			else if(iAmtIndex != -1)				
			{
				for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
				{
					dCalNetAmt += getValFromBodyTable(iRowIndex, iAmtIndex);
				}	
			}
		}
		return dCalNetAmt;
	}
	
	private double getCalculatedDiscount()
	{
		// Sum of the line discount column, or 0 when the body has no "discount" column.
		double dCalDiscount = 0;
		short iRowIndex;
		short iRowsCount = getBodyTable().getRowsCount();
		if(iLineDiscIndex != -1)				
		{
			for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
			{
				dCalDiscount += getValFromBodyTable(iRowIndex, iLineDiscIndex);
			}	
		}
		return dCalDiscount;
	}
	
	public void calculateNetAmount(boolean isCalcGross)
	{
		// isCalcGross true rewrites each row's gross cell from quantity times rate first. false
		// reads the stored gross cells.
		setNetAmount(getCalculatedNetAmt(isCalcGross), true);
	}
	
	private void calculateDiscount()
	{
		// The discount footer field is rebuilt from the rows only in custom formula mode.
		if (isCustomFormula)
		{
			setDiscount(getCalculatedDiscount(), true);
		}
	}
	
	private void setNetAmount(double dNetValAmt, boolean isReCalculated)
	{		
		// isReCalculated true replaces the net. false adds to the Double held in the label's tag.
		// Example: tag 100 and a call with (25, false) show "<currency>. 125.00". The same value
		// is copied into the summary view's net field when there is one.
		TextView txtNetValue = (TextView)findViewById(R.string.net_value);
		if (!isReCalculated)
		{
			dNetValAmt += (Double)txtNetValue.getTag();
		}
		// The currency symbol comes from the header view, so a change of currency changes the
		// prefix on the next update.
		txtNetValue.setText(new StringBuilder(String.valueOf(getHeaderView().getCurrSymbol())).append(". ").append(CLStringUtil.toDecimalFormat(dNetValAmt, CLMainActivity.getDecimalFormats())).toString());
		txtNetValue.setTag(Double.valueOf(dNetValAmt));
		if (screenFldsView != null)
		{
			TextView txtView = (TextView)screenFldsView.findViewById(R.string.sum_fld_net);
			if (txtView != null)
			{
				txtView.setText(CLStringUtil.toDecimalFormat(dNetValAmt, CLMainActivity.getDecimalFormats()));
			}
		}
	}
	
	private double getNetAmount()
	{
		// Reads the Double tag rather than parsing the text. Returns 0 before the label exists.
		TextView txtNetValue = (TextView)findViewById(R.string.net_value);
		return (txtNetValue != null ? (Double)txtNetValue.getTag() : 0);
	}
	
	private void setDiscount(double dDiscAmt, boolean isReCalculated)
	{
		// Applies only in custom formula mode with a "discount amt" footer field that is an
		// EditText. false adds dDiscAmt to the current field value, and true replaces it.
		if (isCustomFormula && iDiscIndex >= 0)
		{
			CLTransView footerView = (CLTransView) findViewById(FOOTER_VIEW);
			if (footerView != null)
			{
				View[] views = footerView.getViews();
				if (views != null && (views[iDiscIndex] instanceof EditText))
				{
					double d = (!isReCalculated ? (dDiscAmt + getValueFromView((EditText)views[iDiscIndex])) : dDiscAmt);
					((EditText)views[iDiscIndex]).setText(CLStringUtil.toDecimalFormat(d, (byte)0));
				}
			}
		}
	}
	
	private void calculateGSTFields(double dExTaxRate, double dInTaxRate)
	{
		if (isCustomFormula)
		{
			double dGstExclusive = getGSTAmount(true);
			double dGstInclusive = getGSTAmount(false);
			// Each total with a positive rate is rebuilt from the rows, so its current field value
			// is dropped; a total whose rate is 0 keeps its field value.
			if (dExTaxRate > 0)
			{
				dGstExclusive = 0;
			}
			if (dInTaxRate > 0)
			{
				dGstInclusive = 0;
			}
			short iRowIndex;
			double dGrossAmt;
			short iRowsCount = getBodyTable().getRowsCount();
			// Each row's gross is quantity times rate, and its GST is added to whatever base value
			// was kept above.
			for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
			{
				dGrossAmt = (getValFromBodyTable(iRowIndex, iQtyIndex) * getValFromBodyTable(iRowIndex, iRateIndex)); 
				dGstExclusive += getGSTExclusive(dGrossAmt, dExTaxRate);
				dGstInclusive += getGSTInclusive(dGrossAmt, dInTaxRate);
			}
			setGSTFields(dGstExclusive, dGstInclusive);
		}
	}
	
	private double getGSTExclusive(double dGrossAmt, double dExTaxRate)
	{
		// Example: gross 200 at 18% gives 36. A rate of 0 or less gives 0.
		return (dExTaxRate > 0 ? dGrossAmt * dExTaxRate / 100 : 0);
	}
	
	// Tax portion already contained in a tax-inclusive gross amount
	private double getGSTInclusive(double dGrossAmt, double dInTaxRate)
	{
		// Example: gross 118 at 18% gives 118 - 100 = 18. A rate of 0 or less gives 0.
		return (dInTaxRate > 0 ? (dGrossAmt - (100 / (100 + dInTaxRate)) * dGrossAmt) : 0);
	}
	
	private void updateGSTFields(double dGrossAmt, double dExTaxRate, double dInTaxRate)
	{
		 // Adds one new row's GST to the current footer values instead of rebuilding from every
		 // row. Inserts use this and edits use calculateGSTFields.
		 double dGstExclusive = getGSTAmount(true);
		 double dGstInclusive = getGSTAmount(false);
		 dGstExclusive += getGSTExclusive(dGrossAmt, dExTaxRate);
		 dGstInclusive += getGSTInclusive(dGrossAmt, dInTaxRate);
		 setGSTFields(dGstExclusive, dGstInclusive);
	}
	
	private void setGSTFields(double dGstExclusive, double dGstInclusive)
	{
		// Writes only to fields that exist and are EditText views, formatted with format 0.
		View[] views = null;
		CLTransView footerView = getFooterView();
		if (footerView != null)
		{
			views = footerView.getViews();
		}
		if (views != null)
		{
			if (iGSTExIndex >= 0 && (views[iGSTExIndex] instanceof EditText))
			{
				((EditText)views[iGSTExIndex]).setText(CLStringUtil.toDecimalFormat(dGstExclusive, (byte)0));
			}
			if (iGSTInIndex >= 0 && (views[iGSTInIndex] instanceof EditText))
			{
				((EditText)views[iGSTInIndex]).setText(CLStringUtil.toDecimalFormat(dGstInclusive, (byte)0));
			}
		}
	}
	
	private double getGSTAmount(boolean isExclusive)
	{
		// Reads the current GST exclusive or inclusive footer value. Returns 0 when the field is
		// absent or does not parse.
		short iGSTIndex = (isExclusive ? iGSTExIndex : iGSTInIndex);
		if (iGSTIndex >= 0)
		{
			CLTransView footerView = getFooterView();
			if (footerView != null)
			{
				View[] views = footerView.getViews();
				if (views != null && (views[iGSTIndex] instanceof EditText))
				{
					return getValueFromView((EditText)views[iGSTIndex]);
				}
			}
		}
		return 0;
	}
	
	private String[] getValuesFromObj(Object[] objValues)
	{
		// A key-value entry with a negative value is a placeholder and becomes "". Other key-value
		// entries use their text form, and every other entry is cast to String.
		String[] sValues = null;
		if (objValues != null)
		{
			sValues = new String[objValues.length];
			for (int i = 0; i < objValues.length; i++)
			{
				if (objValues[i] instanceof CLKeyValueSI)
				{
					if (((CLKeyValueSI)objValues[i]).getValue() >= 0)
					{
						sValues[i] = objValues[i].toString();
					}
					else
					{
						sValues[i] = "";
					}
				}
				else
				{
					sValues[i] = (String)objValues[i];
				}
			}
		}
		return sValues;
	}

	@Override
	public void save(String sTitle, boolean isSaveAndNew)
	{
		// A credit state of 1 blocks saving. Otherwise header fields, debit/credit accounts and
		// the presence of at least one usable row are checked in order, and the first failure
		// stops the save.
		if (byCreditChkPassed != 1)
		{
			CLTransView headerView = getHeaderView();
			CLTransView footerView = getFooterView();
			if (headerView != null && isValidHeaderFields())
			{
				if ((footerView != null && isValidDrCrAccts(false)))
				{
					TableView clBodyTable = getBodyTable();
					short iRowsCount = clBodyTable.getRowsCount();
					if (iRowsCount > 0 && !clBodyTable.isIgnoreRow())
					{
						// A plain save without printing. Print-only is false, so the values are
						// sent.
						saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), isSaveAndNew, false, false);
					}
					else
					{
						Toast.makeText(getContext(), R.string.line_item_required, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else
		{
			CLUIUtil.showWarningMsg(R.string.credit_limit_msg, getContext());
		}
	}

	@Override
	public void print(final String sTitle)
	{
		// A credit state of 1 blocks printing, as in save.
		if (byCreditChkPassed != 1)
		{
			boolean isPrintOnly;
			CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
			int iRights = clBaseHld.getRights();
			// an existing voucher without edit rights can only be reprinted
			if (sVoucherNo != null && sVoucherNo.trim().length() > 0 && !Utilities.checkBit(iRights, Constants.ITransactionFlags.Edit))
			{
				// In print-only mode the validations are skipped and saveVoucher gets null values,
				// so only a reprint is requested.
				isPrintOnly = true;
			}
			else
			{
				isPrintOnly = false;
			}
			
			final CLTransView headerView = getHeaderView();			
			final CLTransView footerView = getFooterView();
			if (isPrintOnly || (headerView != null && isValidHeaderFields()))
			{
				if ((isPrintOnly || (footerView != null && isValidDrCrAccts(false))))
				{
					final TableView clBodyTable = getBodyTable();
					final short iRowsCount = clBodyTable.getRowsCount();
					final Context context = getContext();
					if (isPrintOnly || (iRowsCount > 0 && !clBodyTable.isIgnoreRow()))
					{
						final byte byPrinterType = CLDBStore.getInstance(context).getConfigStore().getPrinterType();
						final boolean isPrintOnly1 = isPrintOnly;
						String sPrinter = CLDBStore.getInstance(context).getConfigStore().getPrinterName();
						// Printing goes ahead with a Bluetooth printer that has a configured name,
						// or with the print service. Otherwise a new voucher asks whether to save
						// without printing, and a reprint only warns that no printer is
						// configured.
						if ((byPrinterType == Constants.PrinterType.BLUETOOTH_PRINTER && sPrinter.trim().length() > 0) || byPrinterType == Constants.PrinterType.PRINT_SERVICE)
						{
							final CLPrinterUtil clPrinterUtil = new CLPrinterUtil();
							// With Bluetooth off, the user is asked to turn it on. The save and
							// print run only if enable() reports success.
							if (byPrinterType == Constants.PrinterType.BLUETOOTH_PRINTER && !clPrinterUtil.isEnabled())
							{
								final AlertDialog.Builder clBuilder = new AlertDialog.Builder(context);
								clBuilder.setIcon(android.R.drawable.ic_dialog_alert);
								clBuilder.setTitle(R.string.warning);
								clBuilder.setMessage(R.string.bluetooth_enable_msg);
								clBuilder.setPositiveButton(R.string.positive_btn_yes, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (clPrinterUtil.enable())
										{
											if (!isPrintOnly1)
											{
												saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), false, true, isPrintOnly1);									            	
											}
											else
											{
												saveVoucher(sTitle, sVoucherNo, iVoucherType, null, null, null, (short)0, null, false, true, isPrintOnly1);
											}
										}
									}
								});
								clBuilder.setNegativeButton(R.string.negative_btn_no, null);
								clBuilder.show();							
							}
							else if (!isPrintOnly1)
							{									            	
								saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), false, true, isPrintOnly1);
							}
							else
							{
								saveVoucher(sTitle, sVoucherNo, iVoucherType, null, null, null, (short)0, null, false, true, isPrintOnly1);
							}
						}
						else if (!isPrintOnly1)
						{
							AlertDialog.Builder clBuilder = new AlertDialog.Builder(context);
					        clBuilder.setIcon(android.R.drawable.ic_dialog_alert);
					        clBuilder.setTitle(R.string.warning);
					        clBuilder.setMessage(R.string.continue_without_print);
					        clBuilder.setPositiveButton(R.string.positive_btn_yes, new DialogInterface.OnClickListener()
					        {
				                @Override
				                public void onClick(DialogInterface dialog,int which)
				                {
				                        // Yes saves as save-and-new without printing.
				                        saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), true, false, false);
				                }
						    });
							clBuilder.setNegativeButton(R.string.negative_btn_no, null);
							clBuilder.show();
						}
						else
						{
							CLUIUtil.showWarningMsg(R.string.printer_not_configured, getContext());
						}
					}
					else
					{
						Toast.makeText(context, R.string.line_item_required, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else
		{
			CLUIUtil.showWarningMsg(R.string.credit_limit_msg, getContext());
		}
	}

	interface IOnSignCallback
	{
		/**
		 * Called after a signature is captured so the save that was waiting for it can go on.
		 */
		void onSignSave();
	}

	private void saveVoucher(final String sVoucherTitle,final String sVoucherNo,final int iVoucherType ,final Object [] objHeaderValues,final Object [] objFooterValues,final Object [] objBodyFields,final short iRowsCount,final String [] sBodyValues,final boolean isSaveAndNew,final boolean isPrintVoucher,final boolean isPrintOnly)
	{
		// Credit state 0 shows the credit warning with a listener that carries on with the save.
		// Any other state saves at once.
		if(byCreditChkPassed==0)
		{
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					save(sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, objBodyFields, iRowsCount, sBodyValues, isSaveAndNew, isPrintVoucher,isPrintOnly);
				}
			};
			CLUIUtil.showMsg(getContext(), getContext().getString(R.string.credit_limit_msg), false, R.string.warning, listener, false, false);
		}
		else
			save(sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, objBodyFields, iRowsCount, sBodyValues, isSaveAndNew, isPrintVoucher,isPrintOnly);
	}
	private void save(final String sVoucherTitle,final String sVoucherNo,final int iVoucherType ,final Object [] objHeaderValues,final Object [] objFooterValues,final Object [] objBodyFields,final short iRowsCount,final String [] sBodyValues,final boolean isSaveAndNew,final boolean isPrintVoucher,final boolean isPrintOnly)
	{
		// Casts the dashlet to CLTransDashletHld, so this path expects a transaction dashlet.
		CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
		short iMisc = ((CLTransDashletHld)clBaseHld).getMisc();
		final boolean isDraftMode;
		// Draft mode is off only for the print service printer type.
		if(CLDBStore.getInstance(getContext()).getConfigStore().getPrinterType()==Constants.PrinterType.PRINT_SERVICE)
			isDraftMode=false;
		else
			isDraftMode=true;
		if(Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.AcquireSignature))
		{
			boolean isShowSignDlg=false;
			// For an existing voucher with a signature column and sent header values, the dialog
			// opens only when there are neither signature bytes nor a stored signature file name.
			if(sVoucherNo.trim().length() > 0 && iSignIndex >=0 && objHeaderValues != null && objHeaderValues.length >0)
			{
				String sFile=getSignatureValue();
				if(bySignData == null && ( sFile == null || sFile.trim().length() == 0))
				{
					isShowSignDlg=true;
				}
			}
			else  if(!isPrintOnly)
			{
				if(bySignData == null)
				{
					isShowSignDlg=true;
				}
			}
			if(isShowSignDlg)
			{
				final boolean isDraft=isDraftMode;
				CLTransDashletView.IOnSignCallback clCallback=new CLTransDashletView.IOnSignCallback() {
					
					@Override
					public void onSignSave() {
						// The callback sends the save once the signature bytes are set, so
						// bySignData is read at that time.
						CLFocusController.getInstance().saveVoucher(CLTransDashletView.this, getContext(), sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, objBodyFields, iRowsCount, sBodyValues, isSaveAndNew,sSignFldName,bySignData,sPhotoFldName,byPhotoData,isPrintVoucher,byCreditChkPassed==2,isDraft,isPrintOnly,getNetAmount());
					}
				};
				showSignatureDlg(clCallback);
			}
			else
				CLFocusController.getInstance().saveVoucher(CLTransDashletView.this, getContext(), sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, objBodyFields, iRowsCount, sBodyValues, isSaveAndNew,sSignFldName,bySignData,sPhotoFldName,byPhotoData,isPrintVoucher,byCreditChkPassed==2,isDraftMode,isPrintOnly,getNetAmount());
		}
		else
			CLFocusController.getInstance().saveVoucher(CLTransDashletView.this, getContext(), sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, objBodyFields, iRowsCount, sBodyValues, isSaveAndNew,null,null,sPhotoFldName,byPhotoData,isPrintVoucher,byCreditChkPassed==2,isDraftMode,isPrintOnly,getNetAmount());
	}

	@Override
	public void verify() {
		// Shows the batch verification dialog built from the body rows. OK stays disabled until
		// dPending reaches 0, which the batch-validation reply enables.
		AlertDialog.Builder dlgBuilder=new AlertDialog.Builder(getContext());
		Object [] objItemsToVerify= getLineItemsToVerify();
		final CLVerifyBatchesLayout clBinItemsLayout=new CLVerifyBatchesLayout(getContext(),objItemsToVerify);
		clBinItemsLayout.setId(R.string.verify_batches);
		dlgBuilder.setView(clBinItemsLayout);
		dlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TableView clBodyTable = getBodyTable();
				// copy the verified bin values back into the body table
				TableView tblPending=(TableView)verifyBatchesDlg.findViewById(CLVerifyBatchesLayout.PENDING_TABLE);
				// Copies column 6 (bin) of each pending row back to the body row with the same
				// index. This relies on getLineItemsToVerify listing the body rows in table order.
				short iRowsCount=tblPending.getRowsCount();
				short iBinColIndex=6;
				for(short iRowIndex=0;iRowIndex < iRowsCount;iRowIndex++)
					clBodyTable.setValueAt(iRowIndex,iBinIndex, tblPending.getValueAt(iRowIndex,iBinColIndex), tblPending.getTagAt(iRowIndex,iBinColIndex));
				short iMenuRights = CLDashletManager.getInstance().getAppScreen().getMenuRights();
				// After verification the voucher is saved as save-and-new when menu bit 2 (new
				// postings) is set.
				if(iMenuRights > 0 && Utilities.checkBit(iMenuRights, (byte)2))
					save(CLDashletManager.getInstance().getAppScreen().getMainTitle(),true);
			}
		});
		dlgBuilder.setNegativeButton(R.string.cancel,null);
		verifyBatchesDlg=dlgBuilder.create();
		verifyBatchesDlg.setTitle(R.string.verify_batches);
		verifyBatchesDlg.show();
		verifyBatchesDlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		verifyBatchesDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		verifyBatchesDlg.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void loadLinks() {
		// The dialog is shown with an empty table, then getLinks sends the request. The reply
		// fills the table in setPendingList.
		CLLinksLayout layout=new CLLinksLayout(getContext());
		AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
		builder.setView(layout);
		builder.setTitle(R.string.pending_list);
		linksDlg=builder.create();
		linksDlg.show();
		linksDlg.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		getLinks();
	}
	private void getLinks()
	{
		// Header tags are combined with the dialog body's tags before the request. Uses
		// iLinkOptions indexes 0 and 2.
		CLTransView clBodyView=getBodyView();
		int [] iArrTagsVals = getHeaderTags();
		iArrTagsVals = clBodyView.getTags(iArrTagsVals);
		int iBookId=getBookId();
		
		CLFocusController.getInstance().getLinks(this, getContext(),getVouchertype(),iLinkOptions[0],iLinkOptions[2],iArrTagsVals,iBookId);
	}
	private SparseArray<Double> getLinkInfoFromBody()
	{
		// Maps each link id to the total quantity of body rows carrying it. The link id is read
		// from the third column from the end. Example: rows with link 7 and quantity 2, link 7 and
		// quantity 3, and link 9 and quantity 1 give {7: 5, 9: 1}. Returns null when the table is
		// empty.
		TableView bodyTable=getBodyTable();
		int iRowsCount=bodyTable.getRowsCount();
		SparseArray<Double> arrLinkInfo=null;
		if(iRowsCount > 0)
		{
			arrLinkInfo=new SparseArray<Double>();
			
			short iLinkIdIndex=(short) (bodyTable.getColumnsCount()-3);
			int iLinkId=0;
			for(short iRowIndex=0;iRowIndex < iRowsCount;iRowIndex++)
			{
				// iLinkId lives outside the loop, so a row whose cell does not parse keeps the
				// previous row's id. That id is already in the map, so nothing is added.
				try
				{
					iLinkId=Integer.parseInt(bodyTable.getValueAt(iRowIndex,iLinkIdIndex));
				}
				catch (NumberFormatException e) {}
				if(iLinkId > 0)
				{
					if(arrLinkInfo.indexOfKey(iLinkId) < 0)
					{
						double dSumQty=0d;
						if(iQtyIndex >= 0)
						{
							for(short iIndex=0;iIndex < iRowsCount;iIndex++)
							{
								int iRowLinkId=0;
								try
								{
									iRowLinkId=Integer.parseInt(bodyTable.getValueAt(iIndex,iLinkIdIndex));
								}
								catch (NumberFormatException e) {}
								if(iRowLinkId > 0 && iRowLinkId == iLinkId)
									dSumQty+=getValFromBodyTable(iIndex, iQtyIndex);
							}
						}
						// The sum stays 0 when there is no quantity column.
						arrLinkInfo.put(iLinkId, dSumQty);
					}
				}
			}
		}
		return arrLinkInfo;
	}
	public void capturePhoto()
	{
		// For an existing voucher with a photo field and no photo bytes yet, a stored file name is
		// downloaded first. The REQ_GET_IMAGE reply then opens the camera with it. In every other
		// case the camera opens at once.
		if(sVoucherNo.trim().length() > 0 && sPhotoFldName != null && sPhotoFldName.trim().length() > 0 && iPhotoIndex >=0 && byPhotoData == null)
		{
			String sFile=getPhotoValue();
			if(sFile != null && sFile.trim().length() > 0)
				CLFocusController.getInstance().getImage(this, getContext(), sFile, null, true);
			else
				showCapturePhoto();
		}
		else
			showCapturePhoto();
	}
	public void showCapturePhoto()
	{
		// The callback stores the new bytes through getInstance and refreshes the header's photo
		// status even when no photo was taken.
		CLCameraUtil.ICameraCallback cameraCallback=new CLCameraUtil.ICameraCallback() {
			
			@Override
			public void onClickOk(byte[] byData) {
				if(byData != null)
				{
					CLTransDashletView.getInstance().setPhotoData(byData);
				}
				getHeaderView().updatePhotoStatus();
			}
		};
		byte[] byData=getPhotoData();
		// Existing photo bytes are passed to the camera, and these may be null.
		CLCameraUtil.getInstance().initCamera(CLDashletManager.getInstance().getAppScreen().getActivity(), cameraCallback,byData);
	}
	private SpannableString getAuthStatusVal()
	{
		// A positive status shows approved in green, 0 pending in grey and a negative status
		// rejected in red. The "locked" suffix is left out of the colour span, so only the status
		// word is coloured.
		StringBuilder sStatus=new StringBuilder();
		int iColor=Color.BLACK;
		int iStatus=getApproveStatus();
		if(iStatus > 0)
		{
			sStatus.append(getContext().getString(R.string.approved));
			iColor=Color.parseColor("#00FF00");
		}
		else if(iStatus == 0)
		{
			sStatus.append(getContext().getString(R.string.pending));
			iColor=Color.parseColor("#848484");
		}
		else if(iStatus < 0)
		{
			sStatus.append(getContext().getString(R.string.rejected));
			iColor=Color.parseColor("#FE2E2E");
		}
		SpannableString s;
		if(iDataLocked > 0)
		{
			int ilen=sStatus.length();
			sStatus.append(", " + getContext().getString(R.string.locked));
			s=new SpannableString(sStatus.toString());
			s.setSpan(new ForegroundColorSpan(iColor), 0, ilen, 0);
		}
		else				
		{
			s =new SpannableString(sStatus.toString());
			s.setSpan(new ForegroundColorSpan(iColor), 0, s.length(), 0);
		}
		return s;		
	}
	public void showAuthStatusDlg()
	{
        // Always shows the coloured status. The edit line and authorization entries 2 and 1 appear
        // only when objAuthInfo is set.
        LinearLayout layout=new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
		TextView txtStatus=new TextView(getContext());
		txtStatus.setText(getAuthStatusVal());
		txtStatus.setPadding(10,10,10,10);
		txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
		txtStatus.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(txtStatus);
		if(objAuthInfo != null)
		{
			TextView txtView=new TextView(getContext());
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			txtView.setText("Edited : " + objAuthInfo[5]);
			txtView.setPadding(10,3,10,3);
			layout.addView(txtView);
			
			TextView txtView1=new TextView(getContext());
			txtView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			txtView1.setPadding(10,3,10,3);
			txtView1.setText((String)objAuthInfo[2]);
			layout.addView(txtView1);
			
			TextView txtView2=new TextView(getContext());
			txtView2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			txtView2.setPadding(10,3,10,3);
			txtView2.setText((String)objAuthInfo[1]);
			layout.addView(txtView2);	
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
		builder.setTitle("Authorization Status");
		builder.setView(layout);
		AlertDialog dlg=builder.create();
		dlg.show();	
	}
	
	public void showSignatureDlg(IOnSignCallback callback)
	{
		// Same decision as capturePhoto: an existing voucher with a stored signature file and no
		// bytes downloads it first, and the reply opens the pad. Otherwise the pad opens at once.
		if(sVoucherNo.trim().length() > 0 && sSignFldName != null && sSignFldName.trim().length() > 0 && iSignIndex >=0 && bySignData == null)
		{
			String sFile=getSignatureValue();
			if(sFile != null && sFile.trim().length() > 0)
				CLFocusController.getInstance().getImage(this, getContext(), sFile, callback);
			else
				showSignature(callback);
		}
		else
			showSignature(callback);
	}
	public void showSignature(final IOnSignCallback callback)
	{
		// Existing signature bytes are drawn into the pad so it can be reviewed or redrawn.
		final CLSignatureView clSignatureView=new CLSignatureView(getContext(),null);
		clSignatureView.setBackgroundColor(Color.WHITE);
		if(bySignData != null && bySignData.length > 0)
			clSignatureView.setBitmap(BitmapFactory.decodeByteArray(bySignData, 0, bySignData.length));
    	AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setView(clSignatureView);
        builder.setTitle(R.string.sign_title);
        if(callback != null)
        	builder.setPositiveButton(R.string.continue_,null);
        else
        	builder.setPositiveButton(R.string.ok,null);
        builder.setNeutralButton(R.string.clear,null);
        builder.setNegativeButton(R.string.cancel,null);
        final AlertDialog dlg = builder.create();
		// The buttons get no dialog listeners here. Their click handlers are set in onShow, once
		// the buttons exist, so OK can save before dismissing and Clear does not close the dialog.
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
		    
		    @Override
		    public void onShow(DialogInterface dialog) {
           		Drawable state_selected=new ColorDrawable(Color.parseColor("#ff8c00"));
           		int [] pressed={android.R.attr.state_pressed};
           		int [] focused={android.R.attr.state_focused};
           		int [] enabled={android.R.attr.state_enabled};
           		int [] disabled={-android.R.attr.state_enabled};
           		int [][] states={pressed,focused,enabled,disabled};
           		
        		int[] colors = new int[] {Color.WHITE,Color.WHITE,Color.WHITE,Color.DKGRAY};
        		ColorStateList txtColorList = new ColorStateList(states,colors);
        		// The positive button is orange while pressed or focused, green while enabled and
        		// grey while disabled.
        		Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);

				{
					StateListDrawable bgDrawable=new StateListDrawable();
					Drawable state_normal=new ColorDrawable(Color.parseColor("#79CB5C"));
					bgDrawable.addState(pressed, state_selected);
					bgDrawable.addState(focused, state_selected);
					bgDrawable.addState(enabled, state_normal);
					bgDrawable.addState(disabled, new ColorDrawable(Color.parseColor("#9a9999")));
					b.setBackgroundDrawable(bgDrawable);
					b.setTextColor(txtColorList);
				}  
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {																
						// Draws the pad into a bitmap of its own size and keeps the bytes, then
						// refreshes the header and resumes any save that was waiting.
						clSignatureView.setDrawingCacheEnabled(true);
						Bitmap newBitmap=Bitmap.createBitmap(clSignatureView.getWidth(), clSignatureView.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas=new Canvas(newBitmap);
						clSignatureView.draw(canvas);
						bySignData=CLUIUtil.BitmapToBytes(newBitmap);		
						getHeaderView().updateSign();
						if(callback != null)
							callback.onSignSave();
						dlg.dismiss();
					}
				});
				b = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
				{
					StateListDrawable bgDrawable=new StateListDrawable();
					Drawable state_normal=new ColorDrawable(Color.DKGRAY);
					bgDrawable.addState(pressed, state_selected);
					bgDrawable.addState(focused, state_selected);
					bgDrawable.addState(enabled, state_normal);
					b.setBackgroundDrawable(bgDrawable);
					b.setTextColor(Color.WHITE);
				}
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clSignatureView.clear();
					}
				});

				{
					StateListDrawable bgDrawable=new StateListDrawable();
					Drawable state_normal=new ColorDrawable(Color.parseColor("#FF6E6E"));
					bgDrawable.addState(pressed, state_selected);
					bgDrawable.addState(focused, state_selected);
					bgDrawable.addState(enabled, state_normal);
					// Only the look changes here. The negative button keeps the dialog's default
					// click, which dismisses it.
					b = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
					b.setBackgroundDrawable(bgDrawable);	
					b.setTextColor(Color.WHITE);
				}
			}
		  });
		  dlg.show();
      	  dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT,CLUIUtil.toDip(getContext(),450));
		  // OK starts enabled only when the pad already holds a signature. The pad's callback then
		  // turns it on after drawing and off after clearing.
		  dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!clSignatureView.isEmpty()?true:false);
			  
		  CLSignatureView.ISignatureCallback clCallback=new CLSignatureView.ISignatureCallback() {
				@Override
				public void onDrawSign() {
					dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
				@Override
				public void onClearSign() {
					dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
		  };
		  clSignatureView.setCallback(clCallback);
	}
	private Object [] getBodyFields()
	{
		// Each body field becomes {id, name, data type, update fields}, the form the controller
		// receives with the save. Null when there are no body fields.
		Object [] objBodyFields=null;
		if(clBodyFields != null)
		{
			objBodyFields=new Object[clBodyFields.length];
			for(short i=0;i < clBodyFields.length;i++)
				objBodyFields[i]=new Object[]{clBodyFields[i].getId(),clBodyFields[i].getName(),clBodyFields[i].getDataType(),clBodyFields[i].getUpdateFields()};
		}
		return objBodyFields;
	}
	private double getValFromBodyTable(short iRowIndex,short iColIndex)
	{
		// Text that does not parse, or is null, reads as 0.
		return getValFromString(getBodyTable().getValueAt(iRowIndex, iColIndex));
	}
	// maps the known body field ids (or names) to their column indexes
	private void setBodyFldIndexes()
	{
		// Id matches are tried first. Any other field is matched by its trimmed lower-case name:
		// "discount", "description", and "scheme" only when schemes are enabled. If a field
		// appears twice, the later column wins.
		if(clBodyFields != null)
		{
			for(byte index=0;index < clBodyFields.length;index++)
			{
				int iId=clBodyFields[index].getId();
				if(iId == Constants.FDF_BODYQUANTITY)
					iQtyIndex=index;
				else if(iId == Constants.FDF_BODYRATE)
					iRateIndex=index;
				else if(iId == Constants.FDF_BODYPRODUCT)
					iProdIndex=index;
				else if(iId == Constants.FDF_BODYUNITS)
					iUnitIndex=index;
				else if(iId == Constants.FDF_BODYAMOUNT)
					iAmtIndex=index;
				else if(iId == Constants.FDF_BODYGROSS)
					iGrossIndex=index;
				else if(iId == Constants.FDF_BODYBATCHNO || iId == Constants.FDF_BODYBATCHNO_ISSUE)
					iBatchNoIndex=index;
				else if(iId == Constants.FDF_BODY_BIN)
					iBinIndex=index;
				else if(iId == Constants.FDF_BODYCODE)
					iBodyCodeIndex=index;
				else if(iId == Constants.FDF_BODY_LINKID)
					iDispLinkIndex=index;
				else
				{
					String sName=clBodyFields[index].getName();
					if(sName != null && sName.trim().length() > 0)
					{
						sName=sName.toLowerCase().trim();
						if(sName.equals("discount"))
							iLineDiscIndex=index;
						else if(sName.equals("description"))
							iDescriptionIndex=index;
						else if(bySchemeEnabled == 1 && sName.equals("scheme"))
							iSchemeIndex=index;
					}
				}
			}
		}
	}

	private void setFooterFldIndexes(CLTransFieldHld[] clFooterFields){		
		
		// Only custom formula mode uses these footer indexes. Names are compared trimmed and in
		// lower case.
		if(!isCustomFormula || clFooterFields == null)
			return;
		
		for(byte iIndex=0; iIndex<clFooterFields.length; iIndex++){
			
			String sName = clFooterFields[iIndex].getName();
			
			if(sName == null)
				continue;
			
			sName = sName.toLowerCase().trim();
			
			if(sName.equals("gst exclusive")){
				iGSTExIndex = iIndex;
			}else if(sName.equals("gst inclusive")){
				iGSTInIndex = iIndex;
			}else if(sName.equals("discount amt")){
				iDiscIndex = iIndex;
			}
		}
	}
	
	private void setHeaderFldIndexes(CLTransFieldHld[] clHeaderFields){
		// Records header positions by id. The signature and photo fields are found by name,
		// ignoring case, and changed to type 2, which the header validation loop skips. The list
		// of address fields is rebuilt on every call.
		if(clHeaderFields != null){
			addressFieldList = new ArrayList<Byte>();
			for(byte iIndex=0; iIndex<clHeaderFields.length; iIndex++){
				if(clHeaderFields[iIndex].getId() == Constants.FDF_DATE){
					iDateIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == Constants.FDF_BOOKNO){
					iBookIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == Constants.FDF_CODE){
					iCodeIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == Constants.FDF_CURRENCY){
					iCurrIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == Constants.FDF_CURRENCY_CONVERSION){
					iCurrConvIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == Constants.FDF_DUEDATE){
					iDueDateIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == Constants.FDF_UPDATESTOCKS){
					iUpdateStkIndex = iIndex;
				}else if(sSignFldName != null && sSignFldName.length() > 0 && clHeaderFields[iIndex].getName().equalsIgnoreCase(sSignFldName)){
					iSignIndex = iIndex;	
					clHeaderFields[iIndex].setType((byte) 2);
				}else if(sPhotoFldName != null && sPhotoFldName.length() > 0 && clHeaderFields[iIndex].getName().equalsIgnoreCase(sPhotoFldName)){
					iPhotoIndex = iIndex;	
					clHeaderFields[iIndex].setType((byte) 2);
				}
							
				// flag bit 1 marks the field as part of the address
				if(Utilities.checkBit(clHeaderFields[iIndex].getFlags(), 1))
					addressFieldList.add(Byte.valueOf(iIndex));
			}
		}
	}
		
	private String getAddress(){
		// Joins the address fields in header order with commas, so values "A" and "B" give "A,B".
		// Returns null when no address fields are flagged.
		String 		sAddress = null;
		if(addressFieldList != null && addressFieldList.size() > 0){
			CLTransView clHeaderView = this.getHeaderView();
			View[] clViews = clHeaderView.getViews();			
			sAddress = "";
			for(byte byIndex=0; byIndex < addressFieldList.size(); byIndex++){
				sAddress += clHeaderView.getViewValue(clViews[addressFieldList.get(byIndex).byteValue()], true);
				if(byIndex != addressFieldList.size() - 1){
					sAddress += ",";
				}
			}
		}
		return sAddress;
	}

	
	private String[] getBodyValues(){
		
		// A flat array in row order: the value for row r, column c sits at r * column count + c.
		// Example: with 3 columns, row 1 column 2 is index 5.
		String[]	sBodyValues = null;
		String 		sCellVal = null;
		Object 		objVal = null;
		
		if(clBodyFields != null){
			int iColCount = clBodyFields.length;
			TableView clBodyTable = this.getBodyTable();
			short iRowsCount = clBodyTable.getRowsCount();
			short iValueIndex = 0;
			sBodyValues = new String[iRowsCount * iColCount];
			
			for(short iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++){
				for(short iColIndex = 0; iColIndex < iColCount; iColIndex++){			
					// The cell's tag is checked first. A key-value tag gives its value, a bin
					// holder its toFocusString form, and any other cell its text, with null as "".
					objVal = clBodyTable.getTagAt(iRowIndex, iColIndex);
					if(objVal instanceof CLKeyValueSI){
						// The batch column uses the holder's text form, and the placeholder (value
						// -1) sends "". Other key-value cells contribute only their value.
						if(iBatchNoIndex == iColIndex){
							sBodyValues[iValueIndex] = ((CLKeyValueSI)objVal).getValue() == -1 ? "" : String.valueOf(((CLKeyValueSI)objVal).toString());
						}else{
							sBodyValues[iValueIndex] = String.valueOf(((CLKeyValueSI)objVal).getValue());
						}
					}else if(objVal instanceof CLBinHld){
						sBodyValues[iValueIndex] = ((CLBinHld) objVal).toFocusString();
					}else{
						sCellVal = clBodyTable.getValueAt(iRowIndex, iColIndex);
						if(sCellVal == null)
							sBodyValues[iValueIndex] = "";
						else
							sBodyValues[iValueIndex] = sCellVal;					
					}					
					iValueIndex++;
				}
			}
		}
		return sBodyValues;
	}
	
	@SuppressWarnings("boxing")
	private Object[] getLineItemsToVerify(){
		
		Object[] 	objArrValues = null;
		if(iProdIndex < 0 || iQtyIndex < 0 || iRateIndex < 0 || iBatchNoIndex < 0 || iBinIndex < 0)
			return objArrValues;
				
		TableView clBodyTable = this.getBodyTable();
		short iRowsCount = clBodyTable.getRowsCount();		
		objArrValues = new Object[iRowsCount];		
		dPending = 0;
		
		for(short iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++){
			String sQty = clBodyTable.getValueAt(iRowIndex, iQtyIndex);
			String sBatchNo = clBodyTable.getValueAt(iRowIndex, iBatchNoIndex);
			CLBinHld clBinHld = (CLBinHld) clBodyTable.getTagAt(iRowIndex, iBinIndex);
			dPending += getValFromString(sQty);		
			objArrValues[iRowIndex] = new Object[]{clBodyTable.getTagAt(iRowIndex, iProdIndex), sQty, sBatchNo, clBodyTable.getValueAt(iRowIndex, iRateIndex), clBinHld};				
		}
		return objArrValues;
	}

	@SuppressLint("NewApi")
	public void showMap(){
		// The address is null when no header field is flagged as an address part, and the map
		// activity receives that null.
		String sAddress = getAddress();		
        
        Intent intent = new Intent(getContext(), CLMapActivity.class);
	    intent.putExtra("address", sAddress);
	    CLDashletManager.getInstance().getAppScreen().getActivity().startActivity(intent);
       
	}
	
	@Override
    public void setStatus(String sStatus) {		
	}
	
	@Override
	public void handleResponse(final int iRequestType, final Object[] objResponse, final Object[] objReqCacheData) {
		
		// Save and print replies with status 1 succeed. Any other status shows the reply text as a
		// warning. Each branch posts its UI work to the GUI handler.
		if((iRequestType == CLFocusController.REQ_SAVE_VOUCHER || iRequestType == CLFocusController.REQ_SAVE_NEW_VOUCHER
				|| iRequestType == CLFocusController.REQ_PRINT_VOUCHER) && objResponse != null){
									
			final int 		iStatus = (Integer) objResponse[0];
			final String	sResponse = (String) objResponse[1];
			final Context 	context = getContext();
					
			CLMainActivity.getGUIHandler().post(new Runnable() {
				
				@Override
				public void run() {
					
					String sMsg = "";					
					if(iStatus == 1){							
						
						if(iRequestType == CLFocusController.REQ_SAVE_VOUCHER || iRequestType == CLFocusController.REQ_SAVE_NEW_VOUCHER){
							sMsg = String.format(context.getString(R.string.voucher_saved_message), sResponse);
							CLUIUtil.showMsg(context, sMsg, false, R.string.status, null, false);
							
							// Save-and-new clears the screen. A plain save keeps it and takes the
							// new number into sVoucherNo, so later saves edit this voucher. The
							// stored signature and photo file values come from reply entries 2 and
							// 3.
							if(iRequestType == CLFocusController.REQ_SAVE_NEW_VOUCHER){
								clearVoucher();
							}else{								
								sVoucherNo = sResponse;
								String sSignVal = (String) objResponse[2];
								setSignatureValue(sSignVal);
								String sPhotoVal = (String) objResponse[3];
								setPhotoValue(sPhotoVal);
							}
						}else if(iRequestType == CLFocusController.REQ_PRINT_VOUCHER){
							CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();						
							
							// After printing, the screen is cleared when new postings are allowed.
							// Otherwise it stays, with the signature value updated from entry 4.
							if(!Utilities.checkBit(((CLTransDashletHld)clBaseHld).getMisc(), Constants.ITransactionFlags.IMisc.DoNotAllowNewPostings)){
								clearVoucher();
							}else{
								String sSignValue = (String) objResponse[4];
								setSignatureValue(sSignValue);
							}
							String sData = null;
							byte[] byPrintData = null;
							// Entry 2 holds text for the Bluetooth printer or bytes for the print
							// service. Entry 3 is the logo flag.
							if(objResponse[2] instanceof String){
								sData = (String) objResponse[2];
							}else{
								byPrintData = (byte[]) objResponse[2];
							}
							boolean isPrintLogo = (Boolean) objResponse[3];
														
							if((sData != null && sData.trim().length() > 0) || (byPrintData != null && byPrintData.length > 0)){
								CLPrinterUtil clPrinterUtil = new CLPrinterUtil();
								
								try {
									String sPrinter = CLDBStore.getInstance(context).getConfigStore().getPrinterName();
									byte 	byPrinterType = CLDBStore.getInstance(context).getConfigStore().getPrinterType();
									boolean isOpend = false;	
									if(byPrinterType == Constants.PrinterType.BLUETOOTH_PRINTER){
										// Line breaks become \n\r before the text is sent to the
										// Bluetooth printer.
										sData = sData.replaceAll("\n", "\n\r");
										// The logo is printed before the text, and only once the
										// printer has opened.
										isOpend = clPrinterUtil.openPrinter(context, sPrinter, CLMainActivity.getInstance().getPrinterWaitTime());
										if(isOpend){
											if(isPrintLogo){
												Bitmap bitmap = CLMainActivity.getInstance().getCompanyLogo(getContext(), false);
												if(bitmap != null){
													clPrinterUtil.printImageViaZebra(bitmap);																						
												}
											}
											clPrinterUtil.printData(sData);
											clPrinterUtil.close();
											String sSuccessMsg = String.format(context.getString(R.string.voucher_print_success_msg), sResponse);
											CLUIUtil.showMsg(context, sSuccessMsg, false, R.string.status, null, false);										
										}else{
											CLUIUtil.showMsg(context, String.format(context.getString(R.string.printer_opening_fail_msg), sPrinter), false, R.string.status, null, false);
										}
									}else if(byPrinterType == Constants.PrinterType.PRINT_SERVICE){									
										boolean isPrinted = clPrinterUtil.printDataViaService(CLDashletManager.getInstance().getAppScreen().getActivity(), byPrintData);	
										clPrinterUtil.close();
										if(isPrinted){
											sMsg = String.format(context.getString(R.string.voucher_print_success_msg), sResponse);										
										}else{
											sMsg = String.format(context.getString(R.string.voucher_printed_fail_msg), sResponse);										
										}
										CLUIUtil.showMsg(context, sMsg, false, R.string.status, null, false);
									}
								} catch (IOException e) {		
									CLUIUtil.showMsg(context, String.format(context.getString(R.string.fail_to_print), e.getMessage()), false, R.string.status, null, false);
									e.printStackTrace();
								}
							}else{
								sMsg = String.format(context.getString(R.string.voucher_print_fail_content_empty), sResponse);
								CLUIUtil.showMsg(context, sMsg, false, R.string.status, null, false);
							}
						}												
					}else{
						CLUIUtil.showWarningMsg(sResponse, context);	
					}
				}
			});			
		}else if(iRequestType == CLFocusController.REQ_VALIDATE_BIN && objResponse != null){
			// A valid bin puts its name and id into the bin label's text and tag, where the batch
			// step reads the id, and clears the bin input. An invalid bin warns and returns focus
			// to the bin input.
			final boolean isValid = (Boolean) objResponse[0];
			CLMainActivity.getGUIHandler().post(new Runnable() {				
				@Override
				public void run() {
					
					CLVerifyBatchesLayout clLayout = (CLVerifyBatchesLayout) verifyBatchesDlg.findViewById(R.string.verify_batches);
					if(isValid){
						int iBinId = (Integer) objResponse[1];
						String sBinName = (String) objResponse[2];
						((TextView)verifyBatchesDlg.findViewById(CLVerifyBatchesLayout.TXT_BIN)).setText(sBinName);
						((TextView)verifyBatchesDlg.findViewById(CLVerifyBatchesLayout.TXT_BIN)).setTag(Integer.valueOf(iBinId));
						((EditText)verifyBatchesDlg.findViewById(R.string.bin_no)).getText().clear();
					}else{
						CLUIUtil.showWarningMsg(R.string.invalid_bin, getContext());
						((EditText)verifyBatchesDlg.findViewById(R.string.bin_no)).requestFocus();
					}					
				}
			});					
		}else if(iRequestType == CLFocusController.REQ_VALIDATE_BATCH && objResponse != null){
			
			final int iProductId = (Integer) objResponse[0];
			final String sBatchNo = (String) objResponse[1];
			final String sProductCode = (String) objResponse[2];				
						
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					
					// A reply without a product or batch is rejected. Otherwise the matching
					// pending row is updated with the entered quantity, which defaults to 1 when
					// empty or 0, and the bin chosen earlier.
					if(iProductId <= 0 || sBatchNo.length() <= 0){
						CLUIUtil.showWarningMsg(R.string.invalid_prod_batch, getContext());
					}else{
						
						CLVerifyBatchesLayout clLayout = (CLVerifyBatchesLayout) verifyBatchesDlg.findViewById(R.string.verify_batches);
						short iProdRowIndex = clLayout.getProductRowIndex(iProductId, sBatchNo);
						
						if (iProdRowIndex >= 0) {
							double dUpdateQty = getValueFromView((EditText)verifyBatchesDlg.findViewById(R.string.batch_qty));
							if(dUpdateQty <= 0)
								dUpdateQty = 1;
							
							String sBin = ((TextView)verifyBatchesDlg.findViewById(CLVerifyBatchesLayout.TXT_BIN)).getText().toString();
							int iBinId = (Integer) ((TextView)verifyBatchesDlg.findViewById(CLVerifyBatchesLayout.TXT_BIN)).getTag();
							
							clLayout.updatePendingRow(iProdRowIndex, dUpdateQty, sBin, iBinId);	
							
							String sInfo = "<font color=#ff8c00>" + sProductCode + ",</font> <font color=#2F90B3>" + sBatchNo + "</font>";
							
							((TextView)verifyBatchesDlg.findViewById(CLVerifyBatchesLayout.TXT_BATCH)).setText(Html.fromHtml(sInfo));	
							((EditText)verifyBatchesDlg.findViewById(R.string.batch_no)).getText().clear();
							((EditText)verifyBatchesDlg.findViewById(R.string.batch_qty)).getText().clear();
							
							// OK is enabled once every pending quantity has been scanned.
							if(dPending == 0)
								verifyBatchesDlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);								
						} else {
							CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.product_not_requested), sProductCode), getContext());
						}
					}
				}
			});				
		}else if(iRequestType == CLFocusController.REQ_GET_EXCHANGE_RATE && objResponse != null){
			
			// Only applies when the header has a conversion field. The rate goes into that field,
			// and the net label is rewritten with the chosen currency's symbol while keeping the
			// amount in its tag.
			if(iCurrConvIndex >= 0){			
				CLMainActivity.getGUIHandler().post(new Runnable() {
					@Override
					public void run() {
						
						CLTransView clHeaderView = getHeaderView();
						View[] views = clHeaderView.getViews();
										
						if(views != null && (views[iCurrConvIndex] instanceof EditText)){
							((EditText)views[iCurrConvIndex]).setText(CLStringUtil.toDecimalFormat(((Double)objResponse[0]).doubleValue(), CLMainActivity.getDecimalFormats()));
						}
						
						if(views != null && (views[iCurrIndex] instanceof Spinner)){
							
							CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI)((Spinner)views[iCurrIndex]).getSelectedItem();
							TextView txtNetValue = (TextView)findViewById(R.string.net_value);
							txtNetValue.setText(String.valueOf(clKeyValueSSI.getSecondKey()) + ". " + CLStringUtil.toDecimalFormat(((Double)txtNetValue.getTag()).doubleValue(), CLMainActivity.getDecimalFormats()));				
						}						
					}
				});
			}
		}else if(iRequestType == CLFocusController.REQ_GET_IMAGE && objResponse != null){
						
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					// Cache entry 1 tells a photo request from a signature request. For a
					// signature, entry 0 is the callback that continues the save.
					byte byStatus = (Byte)objResponse[0];
					boolean isGetPhoto = (Boolean)objReqCacheData[1];
					if(byStatus == Constants.ImageLoadStatus.SUCCESS){
						if(isGetPhoto){
							byPhotoData = (byte[])objResponse[1];					
							showCapturePhoto();
						}else{
							bySignData = (byte[])objResponse[1];					
							showSignature((IOnSignCallback) objReqCacheData[0]);
						}
					}else if(byStatus == Constants.ImageLoadStatus.FILE_TOO_BIG){
						Toast.makeText(getContext(), R.string.img_too_big, Toast.LENGTH_SHORT).show();
					}else if(byStatus == Constants.ImageLoadStatus.FILE_NOT_FOUND){
						Toast.makeText(getContext(), R.string.img_file_not_found, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(), R.string.img_load_failed, Toast.LENGTH_SHORT).show();
					}					
				}
			});							
		}else if(iRequestType == CLFocusController.REQ_GET_LINKS && objResponse != null){
			
			CLMainActivity.getGUIHandler().post(new Runnable() {				
				@Override
				public void run() {
					// Pending links go into the links dialog's table.
					setPendingList((String[][])objResponse[0]);
				}
			});
		}else if(iRequestType == CLFocusController.REQ_GET_LOAD_LINKS && objResponse != null){
			
			CLMainActivity.getGUIHandler().post(new Runnable() {				
				@Override
				public void run() {
					// The loaded link rows are added to the body, and the request cache data is
					// passed along.
					setLinksData((String[])objResponse[0], (Object[])objResponse[1], objReqCacheData);
				}
			});
		}
	}

	@Override
	public void handleError() {
		// Any controller error only closes the progress bar.
		CLMainActivity.getInstance().closeProgressBar();
	}

	private void setPendingList(String[][] sData){
		// Column 5 holds the link id and column 3 the quantity. A link already used in the body is
		// shown with its quantity reduced by the body's total for that link, and a link with
		// nothing left is not shown. Example: pending 10 with 4 in the body shows 6, while 10 in
		// the body hides the row.
		TableView tblView = (TableView)linksDlg.findViewById(R.string.pending_list);
		if(tblView != null){
			
			SparseArray<Double> arrLinkInfo = getLinkInfoFromBody();
			
			if(sData != null){
				
				int 		iLinkId = 0;
				
				for(short i=0; i<sData.length; i++){
					
					try{
						// A row whose column 5 fails to parse has no link id, whatever the
						// previous row had.
						iLinkId = Integer.parseInt(sData[i][5]);
					}catch(NumberFormatException e){
						iLinkId = 0;
					}
					
					double 		dQty = getValFromString(sData[i][3]);					
					
					if(arrLinkInfo != null && arrLinkInfo.size() > 0 && iLinkId > 0){						
						if(arrLinkInfo.indexOfKey(iLinkId) >= 0 && dQty > 0){
							dQty = dQty - arrLinkInfo.get(iLinkId).doubleValue();							
							if(dQty > 0){
								sData[i][3] = String.valueOf(dQty);
								tblView.insertRow(sData[i]);
							}
						}else{
							tblView.insertRow(sData[i]);
						}
					}else{
						tblView.insertRow(sData[i]);
					}
				}
			}
		}
	}

    private void setLinksData(String[] sHeaderVals, Object[] objLinks, Object[] objReqCacheData) {
        // Applies the header values, then builds one body row per link entry. Entry 0 is the code,
        // 1 the product, 2 the quantity, 3 the rate, 4 the amount, 5 the book and 7 the body row
        // array. The rows are then added and the net recomputed, and the book and code spinners
        // are set from the last entry that supplied them.
        final CLTransView clHeaderView = getHeaderView();
        clHeaderView.setHeaderFieldValues(sHeaderVals);
        String sBookValue = null, sCodeValue = null;
        if (objLinks != null) {
            if (objLinks.length > 0) {
                String[][] sBodyData = new String[objLinks.length][];
                TableView bodyTable = getBodyTable();
                for (short iIndex = 0; iIndex < objLinks.length; iIndex++) {
                    Object[] objLinksData = (Object[]) objLinks[iIndex];
                    sBodyData[iIndex] = (String[]) objLinksData[7];
                    if (iProdIndex >= 0) {
                        sBodyData[iIndex][iProdIndex] = (String) objLinksData[1];
                    }
                    if (iQtyIndex >= 0) {
                        sBodyData[iIndex][iQtyIndex] = (String) objLinksData[2];
                    }
                    if (iRateIndex >= 0) {
                        sBodyData[iIndex][iRateIndex] = (String) objLinksData[3];
                    }
                    if (iAmtIndex >= 0) {
                        sBodyData[iIndex][iAmtIndex] = (String) objLinksData[4];
                    }
                    if (iGrossIndex >= 0 && iQtyIndex >= 0 && iRateIndex >= 0) {
                        // Gross is quantity times rate, so 4 and 2.5 give 10.
                        sBodyData[iIndex][iGrossIndex] = CLStringUtil.toDecimalFormat(getValFromString((String) objLinksData[2]) * getValFromString((String) objLinksData[3]), CLMainActivity.getDecimalFormats());
                    }
                    // Cache entry i belongs to link i. Element 0 fills the link column, element 1
                    // fills quantity or gross (option 1) or amount (option 2), elements 2 and 3 go
                    // to the third and fourth columns from the end, and the fifth column from the
                    // end gets element 1 with a minus sign in front.
                    if(objReqCacheData != null && iIndex < objReqCacheData.length) {
                    	if(iDispLinkIndex >= 0) {
                    		sBodyData[iIndex][iDispLinkIndex] = ((String[])objReqCacheData[iIndex])[0];
                    	}
                    	if(iQtyIndex >= 0 && iLinkOptions[1] == 1) {
                    		sBodyData[iIndex][iQtyIndex] = ((String[])objReqCacheData[iIndex])[1];
                    	} else if(iGrossIndex >= 0 && iLinkOptions[1] == 1) {
                    		sBodyData[iIndex][iGrossIndex] = ((String[])objReqCacheData[iIndex])[1];
                    	} else if(iAmtIndex >= 0 && iLinkOptions[1] == 2) {
                    		sBodyData[iIndex][iAmtIndex] = ((String[])objReqCacheData[iIndex])[1];
                    	}
                    	if(sBodyData[iIndex].length > 2) {
                    		// The third column from the end is the one getLinkInfoFromBody reads
                    		// as the link id.
                    		sBodyData[iIndex][sBodyData[iIndex].length-3] = ((String[])objReqCacheData[iIndex])[2];
                    	}
                    	if(sBodyData[iIndex].length > 3) {
                    		sBodyData[iIndex][sBodyData[iIndex].length-4] = ((String[])objReqCacheData[iIndex])[3];
                    	}
                    	if(sBodyData[iIndex].length > 4) {
                    		sBodyData[iIndex][sBodyData[iIndex].length-5] = "-"+((String[])objReqCacheData[iIndex])[1];
                    	}
                    }
                    if (iBookIndex >= 0) {
                        sBookValue = (String) objLinksData[5];
                    }
                    if (iCodeIndex >= 0 || iBodyCodeIndex >= 0) {
                    	if (iBodyCodeIndex >= 0) {
                            sBodyData[iIndex][iBodyCodeIndex] = (String) objLinksData[0];
                    	} else {
                        	if (iCodeIndex >= 0) {
                        		sCodeValue = (String) objLinksData[0];
                        	}
                        }
                    }
                    // Only the link entry's slot is cleared. sBodyData still holds the row array.
                    objLinksData[7] = null;
                }
                // The rows are added after any existing rows, not in place of them.
                setBodyData(sBodyData, bodyTable);
	            resetBodyVScrollView();
	            calculateNetAmount(false);
				if ((iBookIndex >= 0 && sBookValue != null ) || (iCodeIndex >= 0 && sCodeValue != null) ) {
					View[] views = clHeaderView.getViews();
					CLTransFieldHld[] clTransFields = clHeaderView.getFields();
					Object objValue = null;
					// Only a spinner in the header is set. Any other view type keeps its value.
					if(iBookIndex >= 0 && sBookValue != null && views != null && iBookIndex < views.length && views[iBookIndex] instanceof CLSpinnerView) {
						objValue = CLTransUtil.getFieldValue(clTransFields[iBookIndex].getId(), clTransFields[iBookIndex].getDataType(), null, sBookValue, true);
						((CLSpinnerView)views[iBookIndex]).setSelectedItem(objValue);
					}
					if(iCodeIndex >= 0 && sCodeValue != null && views != null && iCodeIndex < views.length && views[iCodeIndex] instanceof CLSpinnerView) {
						objValue = CLTransUtil.getFieldValue(clTransFields[iCodeIndex].getId(), clTransFields[iCodeIndex].getDataType(), null, sCodeValue, true);
						((CLSpinnerView) views[iCodeIndex]).setSelectedItem(objValue);
					}
				}
            }
        }
    }

    /**
     * method sets the body items input data to body table
     * @param sBodyData contains the input body table values
     * @param clBodyTable contains the transaction body table
     */
    private void setBodyData(String[][] sBodyData, TableView clBodyTable) {
    	// Adds an empty row and then fills it cell by cell. Product, unit and tag cells become
    	// key-value tags, the scheme "name|id" becomes a pair, and the bin becomes a CLBinHld. A
    	// value containing ":" is split into display text and tag, so "12.5:3" shows "12.5" with
    	// tag "3", except in batch and link columns.
    	if (sBodyData != null) {
	    	for (short iRow = 0; iRow < sBodyData.length; iRow++) {
	    		clBodyTable.insertRow(null, null);
	    		short iRowIndex = clBodyTable.getLastRowId();
	    		for (short iColIndex = 0; iColIndex < sBodyData[iRow].length; iColIndex++) {
	    			byte byDataType = clBodyFields[iColIndex].getDataType();
	    			int iFieldId = clBodyFields[iColIndex].getId();
					// The unit cell reads the product tag of the same row, so the product column
					// has to come before the unit column.
					if (iFieldId == Constants.FDF_BODYUNITS || ( byDataType >=5  &&  byDataType <= (CLMainActivity.getTagNames().length+6)) ) {
						Object objFieldValue =  CLTransUtil.getFieldValue(iFieldId, byDataType, null, sBodyData[iRow][iColIndex], true);
						if (objFieldValue != null) {
							if (objFieldValue instanceof CLKeyValueSI) {
		                        // The loaded quantity is kept as the old quantity, so
		                        // isAvailableStkBal counts only the change from it.
		                        if(objFieldValue instanceof CLProductKeyValueSI && iQtyIndex >= 0) {
		                            // Set qty as old value for Negative Stock checking
		                            ((CLProductKeyValueSI)objFieldValue).setOldQty(getValFromString(sBodyData[iRow][iQtyIndex]));
		                        }
								clBodyTable.setValueAt(iRowIndex, iColIndex, ((CLKeyValueSI)objFieldValue).toString(), objFieldValue);
		                    } else if(iProdIndex >= 0 && iFieldId == Constants.FDF_BODYUNITS ) {
		                        Object objProd = clBodyTable.getTagAt(iRowIndex, iProdIndex);
		                        if(objProd != null && objProd instanceof CLProductKeyValueSI) {
		                            String sUnits = ((CLProductKeyValueSI)objProd).getUnits();
		                            CLKeyValueSI[] clUnits = getUnitValues(sUnits);
		                            if(clUnits != null) {
		                                if(clUnits.length > 1 && ((String)objFieldValue).trim().length() > 0) {
		                                	// The value is a position in the product's unit list.
		                                	// With only one unit, or a blank value, the first unit
		                                	// is used.
		                                	short iSelUnit = Short.parseShort((String)objFieldValue);
		                                    clBodyTable.setValueAt(iRowIndex, iColIndex, clUnits[iSelUnit].toString(), clUnits[iSelUnit]);
		                                } else {
		                                	clBodyTable.setValueAt(iRowIndex, iColIndex, clUnits[0].toString(), clUnits[0]);
		                                }
		                            }
		                        }
		                    }
		                }
					} else if(iSchemeIndex >= 0 && iColIndex == iSchemeIndex) {
						String sValue = sBodyData[iRow][iColIndex];
						if(sValue.indexOf("|") != -1) {
							String[] sVals = sValue.split("\\|");
							CLKeyValueSI clKeyValueSI = new CLKeyValueSI(sVals[0],Integer.parseInt(sVals[1]));
							clBodyTable.setValueAt(iRowIndex, iColIndex, clKeyValueSI.toString(), clKeyValueSI);
						} else {
							clBodyTable.setValueAt(iRowIndex, iColIndex, sValue);
						}
					} else if (iBinIndex >= 0 && iColIndex == iBinIndex) {
						String sValue = sBodyData[iRow][iColIndex];
						CLBinHld clBinHld = new CLBinHld(sValue);
						clBodyTable.setValueAt(iRowIndex, iColIndex, clBinHld.toString(), clBinHld);
					} else {
						/** values holding ":" are split into the display text and the tag of the cell **/
						String sValue = sBodyData[iRow][iColIndex];
						if (iFieldId == Constants.FDF_BODYBATCHNO_ISSUE || iFieldId == Constants.FDF_BODYBATCHNO || iFieldId == Constants.FDF_BODY_LINKID ||  sValue.indexOf(":") == -1) {
							// Numeric types 2 and 3 that hold a negative zero such as "-0.00", and any
							// "NaN", are shown as a formatted zero. Because && binds tighter than ||,
							// the NaN test applies to every data type.
							if ((byDataType == Constants.FFT_FRACTION || byDataType == Constants.FFT_NUMBER) && sValue.indexOf("-0") != -1 && getValFromString(sValue) == 0  || sValue.equals("NaN")) {
								sValue = CLStringUtil.toDecimalFormat(0.0, CLMainActivity.getDecimalFormats());
							}
							clBodyTable.setValueAt(iRowIndex, iColIndex, sValue);
						} else {
							String[] sVals = TextUtils.split(sValue, ":");
							clBodyTable.setValueAt(iRowIndex, iColIndex, sVals[0], sVals[1]);
						}
					}
				}
	    	}
    	}
    }

    /**
     * contains the implementation of clearing all the header, body, footer, and calculation
     * values
     */
    private void clearVoucher() {
        // Resets the screen for a new voucher. It clears the fields of header, footer and summary,
        // empties the table and product cache, and sets the net to 0. It also resets the voucher
        // number, credit state, balances and tax rates, and turns the title back into the "new"
        // form.
        CLTransView headerView = getHeaderView();
        CLTransView footerView = getFooterView();
        headerView.clearFields();
        headerView.setEditVoucher(false);
        bySignData = null;
        byPhotoData = null;
        byStatus = 0;
        headerView.updateSign();
        headerView.updatePhotoStatus();
        headerView.updateAuthStatus();
        footerView.clearFields();
        footerView.setEditVoucher(false);
        if(screenFldsView != null) {
            screenFldsView.clearFields();
        }
        if(clProdBuffer != null) {
            clProdBuffer.clear();
        }
        // Replaces the net (true), so the label's tag drops back to 0.
        setNetAmount(0, true);
        TableView clBodyTable = getBodyTable();
        clBodyTable.emptyTable();
        resetBodyVScrollView();
        sVoucherNo = "";
        iCrDays = 0;
        dYesterdayBal = 0;
        // -1 means no pending credit-limit action, so save and print are allowed again.
        byCreditChkPassed = -1;
        dProdAvailBal = 0;
        dPending = 0;
        dExTaxRate = 0;
        dInTaxRate = 0;
        CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
        if(clBaseHld != null) {
            final String sTitle = clBaseHld.getTitle();
            if( Utilities.checkBit(((CLTransDashletHld)clBaseHld).getMisc(), Constants.ITransactionFlags.IMisc.AcquireSignature)) {
            	headerView.updateSign(); // To clear DB Sign
            }

            if (sTitle != null && sTitle.trim().length() > 0) {
				CLDashletManager.getInstance().getAppScreen().setMainTitle(String.format(getContext().getString(R.string.voucher_title_new), sTitle));
			}
        }
    }

    /**
    method checks while add or edit line item if negative stock happen for the product then reject the
    request, if success it allows to continue
    @return boolean true if success, otherwise false
     */
    public boolean isAvailableStkBal(boolean isAddLineItem) {
        // Only checked for in/out types 2 and 4 with negative-stock checking on and both product
        // and quantity columns present. An unticked update-stock box in the header skips the
        // check.
        if( (byInOutWardType == 2 || byInOutWardType == 4)
                && CLMainActivity.getInstance().isNegativeStockChk() && iProdIndex >= 0 && iQtyIndex >= 0 ) {
        	if(iUpdateStkIndex >= 0) {
        		View[] views = getHeaderView().getViews();
        		if(views != null && iUpdateStkIndex < views.length && views[iUpdateStkIndex] != null
        				&& views[iUpdateStkIndex] instanceof android.widget.CheckBox
        				&& !((android.widget.CheckBox)views[iUpdateStkIndex]).isChecked() ) {
        			return true;
        		}
        	}

            CLTransView bodyView = getBodyView();
            View[] views = bodyView.getViews();

            // Get the current added/Modified product
            CLKeyValueSI clProduct = (CLKeyValueSI) bodyView.getViewValue(views[iProdIndex], false);
            // Rows holding the same product add (quantity - old quantity), the change since they
            // were loaded. In edit mode the selected row's quantity is taken off because the
            // dialog replaces it. Example: available 10, another new row of the product with 4
            // (old 0), and a request of 7 gives 10 - 11 < 0, so the warning is shown.
            if(clProduct != null && clProduct.getValue() > 0 ) {
                // Get total qty of req product
                double dReqQty = bodyView.getValFromIndex(iQtyIndex);
                // qty of the product already existing in transaction line items
                double dStkBalFromTbl = 0, dOldQty = 0;
                TableView bodyTable = getBodyTable();
                short iCount = bodyTable.getRowsCount();
                if(iCount > 0) {
                    for( short iRowIndex = 0; iRowIndex < iCount; iRowIndex++) {
                        Object objProd = bodyTable.getTagAt(iRowIndex, iProdIndex);
                        if(objProd != null && objProd instanceof CLProductKeyValueSI && ((CLProductKeyValueSI)objProd).getValue() == clProduct.getValue()) {
                            dOldQty = ((CLProductKeyValueSI)objProd).getOldQty(); // Get existing qty of product from table
                            dStkBalFromTbl += (getValFromString(bodyTable.getValueAt(iRowIndex, iQtyIndex)) - dOldQty);
                        }
                    }
                }
                // Uses the dialog, which getBodyView above created if it did not exist.
                if(clDialog.isEditLineItem) {
                	// in case of Edit mode, need to get the previous old qty of this product
                	short iRowIndex = bodyTable.getSelectedRowId();
                	dOldQty = 0;
                	try {
                		dOldQty = getValFromBodyTable(iRowIndex, iQtyIndex);
                	} catch(Exception e) {

                	}
                	dStkBalFromTbl -= dOldQty;
                }
                // Compare the available stock with the total requested qty
                if((dProdAvailBal - (dReqQty + dStkBalFromTbl)) < 0 ) {
                    CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.negative_stock_msg),
                            String.valueOf(dProdAvailBal - dStkBalFromTbl), String.valueOf(dReqQty)), getContext());
                    CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
                    // After the warning the line is allowed only when rights bit 10 is set.
                    return Utilities.checkBit(clBaseHld.getRights(), 10);
                }
            }
        }
        return true;
    }

    public void setYesterdayBal(double dBal) {
        this.dYesterdayBal = dBal;
        // The high byte of the voucher type is the base type, so 0x1203 gives 0x1200.
        final short iBaseType = (short) (iVoucherType & 0xFF00);
        // A negative balance on a sales invoice, delivery note or sales order, with credit
        // checking on, warns and takes its action code from the settings. Any other case sets -1.
        if(CLMainActivity.getInstance().isCreditLimitChk() && dBal < 0
                && (iBaseType == Constants.M_SALESINVOICES || iBaseType == Constants.M_DELIVERYNOTES
                || iBaseType == Constants.M_SALESORDERS) ) {
            CLUIUtil.showWarningMsg(R.string.credit_limit_msg, getContext());
            setCreditChkPassed(CLMainActivity.getInstance().getActionOnCreditLimitChk());
        } else {
            setCreditChkPassed((byte) -1);
        }
    }

    public byte getAuthStatus() {
        return byStatus;
    }

    public int getApproveStatus() {
    	// Approval status is entry 4 of the authorization info, and 0 (pending) when that entry is
    	// absent.
    	return objAuthInfo != null && objAuthInfo.length > 4 ? (Integer)objAuthInfo[4]: 0;
    }

    public double getYesterdayBal() {
        return dYesterdayBal;
    }

    public String getDate() {
        return getHeaderView().getDate();
    }

    public int getBookId() {
        return getHeaderView().getBookId();
    }
    
    public int getHeaderCode() {
    	return getHeaderView().getCode();
    }
    
    public int[] getHeaderTags() {
    	return getHeaderView().getTags(null);
    }

    public String getVoucherNo() {
        return sVoucherNo;
    }

    public int getVouchertype() {
        return iVoucherType;
    }

    public short getQtyIndex() {
        return iQtyIndex;
    }

    public short getRateIndex() {
        return iRateIndex;
    }

    public short getAmountIndex() {
        return iAmtIndex;
    }

    public short getDescIndex() {
        return iDescriptionIndex;
    }

    public CLTransView getHeaderView() {
        // Null before getTransDashletView has built the header.
        return (CLTransView) findViewById(HEADER_VIEW);
    }

    public CLTransView getFooterView() {
        return (CLTransView) findViewById(FOOTER_VIEW);
    }

    /**
     * method returns the body view associated with the transaction module
     * @return CLTransView contains result
     */
    public CLTransView getBodyView() {
        // Creates the dialog if needed, so the body view exists even before the dialog is first
        // shown.
        if( clDialog == null ) {
            clDialog = new CLAddLineItemDlg(getContext());
        }
        return (CLTransView) clDialog.findViewById(BODY_VIEW);
    }

    public Object[] getOtherFormulas() {
        return objOtherFormulas;
    }

    public Object[] getLineWiseFormulas() {
        return objLineWiseFormulas;
    }

    public Object[] getFooterFormulas() {
        return objFooterFormulas;
    }

    /**
     * method contains the implementation of line wise totals calculations
     */
    void setLineWiseTotals() {
        // Summary slots are 0 for the quantity total, 1 for rate (no total written), 2 for the
        // gross total, then 3 onward for body formula columns in column order, then the footer
        // formula outputs. Example: body fields quantity, rate, formula A and formula B put A in
        // slot 3, B in slot 4 and the first footer formula in slot 5.
        if(screenFldsView != null) {

            View[] clInputViews = screenFldsView.getViews();
            int iColCount = clBodyFields.length;
            TableView clBodyTable = getBodyTable();
            short iRowsCount = clBodyTable.getRowsCount();
            double dbColumnTotal;
            TextView txtView;
            byte iSumFieldIndex = 0, byScrrenCnt = 2;
           boolean isCalcTotal = false;
            CLTransFieldHld clTransFieldHld;

            for( short iColIndex = 0; iColIndex < iColCount; iColIndex++) {
                dbColumnTotal = 0;
                isCalcTotal = false;
                clTransFieldHld = clBodyFields[iColIndex];
		        if (clTransFieldHld.getId() == Constants.FDF_BODYQUANTITY ) {
		            isCalcTotal = true;
		            iSumFieldIndex = 0;
		        } else if (clTransFieldHld.getId() == Constants.FDF_BODYGROSS) {
		            isCalcTotal = true;
		            iSumFieldIndex = 2;
		        } else if (clTransFieldHld.getId() == Constants.FDF_BODYRATE) {
		            iSumFieldIndex = 1;
		        } else if (clTransFieldHld.getId() >= 6000 && clTransFieldHld.getId() < 7000) {
		            byScrrenCnt++;
		            iSumFieldIndex = byScrrenCnt;
		            isCalcTotal = true;
		        }

                if(isCalcTotal) {
                    for(short iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++) {
                        // Formula column totals add the cells' tags, which hold computed outputs.
                        // Quantity and gross add the visible text.
                        if(iSumFieldIndex > 2) {
                            dbColumnTotal +=  getValFromString((String) clBodyTable.getTagAt(iRowIndex, iColIndex));
                        } else {
                            dbColumnTotal += getValFromString(clBodyTable.getValueAt(iRowIndex, iColIndex));
                        }
                    }
                    txtView = (TextView) clInputViews[iSumFieldIndex];
                    txtView.setText(CLStringUtil.toDecimalFormat(dbColumnTotal,CLMainActivity.getDecimalFormats()));
                } 
            }
            final CLTransView footerView = getFooterView();
            if(footerView != null) {
                final View[] clViews = footerView.getViews();
                final CLTransFieldHld[] clTransFieldHlds = footerView.getFields();
                // Footer formula fields 7000 to 7500 continue after the last body formula slot, so
                // they follow the body totals in order. The totals view must therefore have enough
                // slots for every body and footer total.
                iSumFieldIndex = byScrrenCnt;
                // The footer outputs read here are the ones last stored by evaluateFooterField.
                for(byte f = 0; f < clViews.length; f++) {
                    clTransFieldHld = clTransFieldHlds[f];
                    if(clTransFieldHld.getId() >= 7000 && clTransFieldHld.getId() <= 7500 ) {
                    	dbColumnTotal = ((CLFormulaFieldView)clViews[f]).getOutputValue();
                    	iSumFieldIndex++;
                        txtView = (TextView) clInputViews[iSumFieldIndex];
                        txtView.setText(CLStringUtil.toDecimalFormat(dbColumnTotal,CLMainActivity.getDecimalFormats()));
                    }
                }
            }
        }
    }

	public void setInputOutputValues(int iRowIndex, boolean isFromTransView) {
		// Each formula column's id minus 6000 is its slot, so 6002 goes in slot 2, and the arrays
		// are sized by the number of line-wise formulas. There are three sources: the dialog's
		// views (input text and output), a table row (text and tag), or, for a negative row, the
		// summary view's totals as outputs only.
		if (objLineWiseFormulas != null) {
			double[] dbInputs = new double[objLineWiseFormulas.length];
			double[] dbOutputs = new double[objLineWiseFormulas.length];
			int iFieldId;
			int iIndex;
			int iChildCnt;
			if (iRowIndex >= 0) {
				if (isFromTransView) {
					View[] clInputViews = getBodyView().getViews();
					iChildCnt = clInputViews.length;
					for (short i = 0; i < iChildCnt; i++) {
						iFieldId = clBodyFields[i].getId();
						if ((iFieldId >= 6000) && (iFieldId < 7000)) {
							iIndex = iFieldId - 6000;
							CLFormulaFieldView clEditText = (CLFormulaFieldView) clInputViews[i];
							dbInputs[iIndex] = getValueFromView(clEditText);
							dbOutputs[iIndex] = clEditText.getOutputValue();
						}
					}
				} else {
					TableView clTableView = getBodyTable();
					if (clTableView.getRowsCount() > 0) {
						iChildCnt = clBodyFields.length;
						// the last body field is not a table column value
						for (short i = 0; i < iChildCnt - 1; i++) {
							iFieldId = clBodyFields[i].getId();
							if ((iFieldId >= 6000) && (iFieldId < 7000)) {
								iIndex = iFieldId - 6000;
								dbInputs[iIndex] = getValFromString(clTableView
										.getValueAt((short) iRowIndex, i));
								dbOutputs[iIndex] = getValFromString((String) clTableView
										.getTagAt((short) iRowIndex, i));
							}
						}
					}
				}
			} else {
				// Summary view children carry the formula field ids as their view ids, which is
				// how they are matched here.
				View[] clInputViews = screenFldsView.getViews();
				iChildCnt = clInputViews.length;
				for (int i = 0; i < iChildCnt; i++) {
					iFieldId = clInputViews[i].getId();
					if ((iFieldId >= 6000) && (iFieldId < 7000)) {
						iIndex = iFieldId - 6000;
						dbOutputs[iIndex] = getValueFromView((TextView) clInputViews[i]);
					}
				}
			}
			clEvalFormula.SetScreenColumnValues(dbInputs, dbOutputs);
		}
	}

	public double setFooterValues() {
		// The first half of the array holds inputs and the second half outputs. Example: with a
		// maximum of 10 footer columns, field 7003 goes to index 3 for its input and index 13 for
		// its output. Returns the sum of the outputs.
		short shMaxFooterCnt = clEvalFormula.GetMaxFooterColumns();
		double dbValues[] = new double[shMaxFooterCnt * 2];
		double dbTotalFooter = 0;

		// the footer view may not exist yet
		CLTransView footerView = getFooterView();
		if (footerView != null) {
			View[] clInputViews = footerView.getViews();
			int iChildCnt = clInputViews.length;

			for (int i = 0; i < iChildCnt; i++) {
				int iFieldId = clInputViews[i].getId();
				if ((iFieldId >= 7000) && (iFieldId < 7500)) {
					int iIndex = iFieldId - 7000;
					CLFormulaFieldView clFormulaView = (CLFormulaFieldView) clInputViews[i];
					double dbValue = getValueFromView(clFormulaView);
					dbValues[iIndex] = dbValue;
					dbValue = clFormulaView.getOutputValue();
					dbValues[shMaxFooterCnt + iIndex] = dbValue;
					dbTotalFooter += dbValue;
				}
			}

		}

		clEvalFormula.SetFooterColumnValues(dbValues);

		return dbTotalFooter;
	}

	private double getValueFromView(TextView view) {
		double d = 0.0;
		try {
			// Empty or non-numeric text reads as 0.
			d = Double.parseDouble(view.getText().toString());
		} catch (Exception e) {
		}
		return d;
	}

	private double getValFromString(String sValue) {
		double d = 0.0;
		try {
			// A null or non-numeric string reads as 0, since every exception is caught.
			d = Double.parseDouble(sValue);
		} catch (Exception e) {
		}
		return d;
	}

	public double setQRGValues(int iRowIndex) {
		double dQty, dRate, dGross;
		// A row of 0 or more reads the dialog's fields. A negative row reads the summary totals.
		// Returns the gross loaded into the evaluator.
		if (iRowIndex >= 0) {
			// A field the body does not have reads as 0.
			View[] clInputViews = getBodyView().getViews();
			dQty = iQtyIndex != -1 ? getValueFromView((EditText) clInputViews[iQtyIndex]) : 0;
			dRate = iRateIndex != -1 ? getValueFromView((EditText) clInputViews[iRateIndex]) : 0;
			dGross = iGrossIndex != -1 ? getValueFromView((EditText) clInputViews[iGrossIndex]) : 0;
		} else {
			TextView qtyView = (TextView) screenFldsView
					.findViewById(R.string.sum_fld_qty);
			dQty = getValueFromView(qtyView);
			TextView rateView = (TextView) screenFldsView
					.findViewById(R.string.sum_fld_rate);
			dRate = getValueFromView(rateView);
			TextView grossView = (TextView) screenFldsView
					.findViewById(R.string.sum_fld_gross);
			dGross = getValueFromView(grossView);
		}
		clEvalFormula.SetQRGValues(dQty, dRate, dGross);
		return dGross;
	}

	public boolean setServerVariables(int iRowIndex) {
		boolean isProdChanged = true;
		// Row -1 loads the extras of the first buffered product found in the cache. Otherwise the
		// dialog's product, unit, tags and header book pick the buffered entry.
		if ((iRowIndex == -1) && (clProdBuffer != null)) {
			Collection<CLProductExtraHld> clList = clProdBuffer.values();
			if (clList.size() > 0) {
				CLProductExtraHld clProductExtraHld = clList.iterator().next();
				if (clProductExtraHld != null) {
					clEvalFormula.SetVariablesWithValueAndParam(
							clProductExtraHld.getVariables(),
							clProductExtraHld.getParams(),
							clProductExtraHld.getValues(), null);
					clEvalFormula.SetValues(0,
							0, clProductExtraHld.getUnitConvRate());
				}
			}
		} else {
			CLTransView clBodyView = getBodyView();
			int iProductId = 0;
			byte byUnitId = -1;

			if (iProdIndex != -1) {
				CLSpinnerView inputView = (CLSpinnerView) clBodyView.getViews()[iProdIndex];
				CLKeyValueSI clKeyValue = (CLKeyValueSI) inputView
						.getSelectedItem();
				if (clKeyValue != null) {
					iProductId = clKeyValue.getValue();
				}
			}

			if (iUnitIndex != -1) {
				Spinner unitView = (Spinner) clBodyView.getViews()[iUnitIndex];
				CLKeyValueSI clKeyValue = (CLKeyValueSI) unitView
						.getSelectedItem();
				if (clKeyValue != null) {
					byUnitId = (byte) clKeyValue.getValue();
				}
			}

			int[] iArrTagsVals = getHeaderTags();
			iArrTagsVals = clBodyView.getTags(iArrTagsVals);

			CLTransView headerView = getHeaderView();
			int iBookId = headerView.getBookId();
			CLProductExtraHld clProductExtraHld = getProductExtra(iProductId,
					byUnitId, iArrTagsVals, iBookId);

			if (clProductExtraHld != null) {
				clEvalFormula.SetVariablesWithValueAndParam(
						clProductExtraHld.getVariables(),
						clProductExtraHld.getParams(),
						clProductExtraHld.getValues(), null);
				clEvalFormula.SetValues(0,
						0, clProductExtraHld.getUnitConvRate());
			}

			// Returns true when the product, unit or tags differ from the previous call. The first
			// call, with nothing recorded, also gives true. Example: previous product 5, unit 1,
			// tags {3}; the same again gives false, while tags {4} give true. The current values
			// are then recorded.
			if ((iPrevArrTags != null)
					&& ((iUnitIndex == -1) || (byPrevUnitId >= 0))
					&& (iPrevProdId >= 0)) {
				if ((iPrevProdId == iProductId)
						&& ((iUnitIndex == -1) || (byPrevUnitId == byUnitId))) {
					isProdChanged = false;
				} else {
					isProdChanged = true;
				}
				if (!isProdChanged) {
					for (short iIndex = 0; iIndex < iArrTagsVals.length; iIndex++) {
						if (iArrTagsVals[iIndex] != iPrevArrTags[iIndex]) {
							isProdChanged = true;
						} else {
							isProdChanged = false;
						}
						if (isProdChanged) {
							break;
						}
					}
				}
			}
			iPrevArrTags = iArrTagsVals;
			byPrevUnitId = byUnitId;
			iPrevProdId = iProductId;
		}

		return isProdChanged;
	}

	public double EvalFormula(Object objFormula) {
		CVariableBase[] clFormula = (CVariableBase[]) objFormula;
		double dbValue = clEvalFormula.evalFormula(clFormula);

		// A result equal to this specific constant is returned as 0.
		if (dbValue == -6.2774385622041925E66) {
			dbValue = 0.0;
		}

		return dbValue;
	}

	public int[] getFormulaLen(CVariableBase[] clVariable) {
		// Returns {number of variables, type of the first variable}, or {0, 0} for null. Callers
		// treat type 219 as "always evaluate".
		int[] iReturn = new int[2];
		if (clVariable != null) {
			iReturn[0] = clVariable.length;
			iReturn[1] = clVariable[0].shType;
		}
		return iReturn;
	}

	public void evaluateFooterField(CVariableBase[] clFieldFormula,
			EditText clField, boolean isPreload) {
		// Loads the evaluator with the buffered product, summary outputs, footer values and
		// summary quantity, rate and gross before evaluating. A field whose value is not 0 is kept
		// unless the formula's first variable has type 219.
		clEvalFormula.InitialiseVariables();
		setServerVariables(-1);
		setInputOutputValues(-1, false);
		setFooterValues();
		setQRGValues(-1);
		int[] iReturn = getFormulaLen(clFieldFormula);
		if (iReturn[0] > 0) {
			double dbvalue = getValueFromView(clField);
			if ((iReturn[1] == 219) || (dbvalue == 0.0)) {
				dbvalue = EvalFormula(clFieldFormula);
				if (dbvalue == -6.2774385622041925E66) {
					dbvalue = 0.0;
				}

				// Preload writes the value into the field and selects it. Otherwise only the
				// field's output value is set.
				if (isPreload) {
					clField.setText(String.valueOf(dbvalue));
					clField.setSelection(0, clField.getText().length());
				} else {
					if (clField instanceof CLFormulaFieldView) {
						((CLFormulaFieldView) clField).setOutputValue(dbvalue);
					}
				}
			}

		}
	}

	public void evaluateScreenField(CVariableBase[] clFieldFormula,
			int iRowIndex, EditText clField, boolean isPreload,
			boolean isFromTransView) {
		// Delegates without forcing evaluation.
		evaluateScreenField(clFieldFormula, iRowIndex, clField, isPreload,
				isFromTransView, false);
	}

	public void evaluateScreenField(CVariableBase[] clFieldFormula,
			int iRowIndex, EditText clField, boolean isPreload,
			boolean isFromTransView, boolean isForceEval) {
		// isForceEval ignores change detection, so a forced pass does not recompute every field
		// again; the product's variables are loaded all the same.
		clEvalFormula.InitialiseVariables();
		boolean isProductChanged = setServerVariables(iRowIndex) && !isForceEval;

		setInputOutputValues(iRowIndex, isFromTransView);
		setFooterValues();
		setQRGValues(iRowIndex);
		int[] iReturn = getFormulaLen(clFieldFormula);
		if (iReturn[0] > 0) {
			double dbvalue = getValueFromView(clField);
			// On a product change every screen field is evaluated again with force on. In those
			// nested calls isProductChanged is false, so they cannot start another pass.
			if (isProductChanged) {
				evaluateAllScreenFields(false, true, true, false);
			} else if (isForceEval || // forcefully doing formula evaluation
										// when isForceEval is true
					(iReturn[1] == 219) || (dbvalue == 0.0)) {
				dbvalue = EvalFormula(clFieldFormula);
				if (dbvalue == -6.2774385622041925E66) {
					dbvalue = 0.0;
				}

				// The preload value is written formatted and selected. Otherwise the output value
				// is updated.
				if (isPreload) {
					clField.setText(CLStringUtil.toDecimalFormat(dbvalue,
							CLMainActivity.getDecimalFormats()));
					clField.setSelection(0, clField.getText().length());
				} else {
					if (clField instanceof CLFormulaFieldView) {
						((CLFormulaFieldView) clField).setOutputValue(dbvalue);
					}
				}
			}
		}
	}

	public void evaluateAllScreenFields(boolean isPreload,
			boolean isFromTransView, boolean isForceEval,
			boolean isEvalPreloadAndLostFocus) {
		// Quantity and rate fields are included alongside formula fields. In the both-passes mode
		// each field is preloaded first and its output computed after.
		View[] views = getBodyView().getViews();
		int iCount = views.length;
		for (int i = 0; i < iCount; ++i) {
			int iFieldId = views[i].getId();
			if ((iFieldId >= 6000 && iFieldId < 7000) || // calculated field
															// present here?
					iFieldId == Constants.FDF_BODYQUANTITY || iFieldId == Constants.FDF_BODYRATE) {
				if (isEvalPreloadAndLostFocus) {
					evaluateScreenField(views[i], true, isFromTransView,
							isForceEval);
					evaluateScreenField(views[i], false, isFromTransView,
							isForceEval);
				} else {
					evaluateScreenField(views[i], isPreload, isFromTransView,
							isForceEval);
				}
			}
		}
	}

	public void evaluateScreenField(View v, boolean isPreload,
			boolean isFromTransView) {
		evaluateScreenField(v, isPreload, isFromTransView, false);
	}

	public void evaluateScreenField(View v, boolean isPreload,
			boolean isFromTransView, boolean isForceEval) {
		// Only formula fields and the gross and VAT fields are evaluated, always with row 0.
		// Preload uses other formula 0 for gross, other formula 1 for VAT, and line-wise
		// [index][1] for a formula field of type 0. The other pass uses line-wise [index][0].
		if ((v != null)
				&& ((v instanceof CLFormulaFieldView) || (v.getId() == R.id.trans_body_gross) || (v
						.getId() == R.id.trans_body_vat))) {
			CVariableBase[] cVariableBases = null;
			if (isPreload) {
				boolean isEvalGross = false;
				if (v.getId() == R.id.trans_body_gross) {
					Object[] objFormulas = getOtherFormulas();
					if ((objFormulas != null) && (objFormulas.length > 0)) {
						cVariableBases = (CVariableBase[]) objFormulas[0];
						isEvalGross = true;
					}
				} else if (v.getId() == R.id.trans_body_vat) {
					Object[] objFormulas = getOtherFormulas();
					if ((objFormulas != null) && (objFormulas.length > 0)) {
						cVariableBases = (CVariableBase[]) objFormulas[1];
						isEvalGross = true;
					}
				} else {
					CLFormulaFieldView clFormulaFieldView = (CLFormulaFieldView) v;
					if (clFormulaFieldView.getType() == 0) {
						Object[] objLineFlds = getLineWiseFormulas();
						if ((objLineFlds != null) && (objLineFlds.length > 0)) {
							Object[] objFormulas = (Object[]) objLineFlds[clFormulaFieldView
									.getIndex()];
							if ((objFormulas != null) && (objFormulas.length > 0)) {
								if (objFormulas[1] != null) {
									cVariableBases = (CVariableBase[]) objFormulas[1];
								}
							}
						}
					}
				}
				if (cVariableBases != null) {
					evaluateScreenField(cVariableBases, 0, (EditText) v,
							isPreload, isFromTransView, isForceEval);
					// After gross or VAT is evaluated in the dialog, the dialog's gross amount is
					// recomputed from its fields.
					if (isEvalGross
							&& isFromTransView
							&& ((v.getId() == R.id.trans_body_gross) || (v
									.getId() == R.id.trans_body_vat))) {
						CLTransView clBodyView = getBodyView();
						double dGrossAmt = clBodyView.getGrossAmout();
						clBodyView.setGrossAmount(dGrossAmt);
					}
				}

			} else {
				// Gross, tax description and VAT fields have no output pass.
				if ((v.getId() != R.id.trans_body_gross)
						&& (v.getId() != R.id.tax_fld_desc)
						&& (v.getId() != R.id.trans_body_vat)) { // no
																	// evaluation
																	// needed for
																	// these
																	// fields
					CLFormulaFieldView clFormulaFieldView = (CLFormulaFieldView) v;
					if (clFormulaFieldView.getType() == 0) {
						Object[] objLineFlds = getLineWiseFormulas();
						if ((objLineFlds != null) && (objLineFlds.length > 0)) {
							Object[] objFormulas = (Object[]) objLineFlds[clFormulaFieldView
									.getIndex()];
							if ((objFormulas != null) && (objFormulas.length > 0)) {
								cVariableBases = (CVariableBase[]) objFormulas[0];
							}
						}
					}
					if (cVariableBases != null) {
						evaluateScreenField(cVariableBases, 0, (EditText) v,
								isPreload, isFromTransView, isForceEval);
					}
				}
			}
		}
	}

	public void evaluateFooterField(View v, boolean isPreload) {
		// Footer formulas are indexed by the field's getIndex, and entry 1 of each is the formula
		// used.
		CLFormulaFieldView clFormulaFieldView = (CLFormulaFieldView) v;
		Object[] objFooters = getFooterFormulas();
		if ((objFooters != null) && (objFooters.length > 0)) {
			Object[] objFormulas = (Object[]) objFooters[clFormulaFieldView
					.getIndex()];
			if ((objFormulas != null) && (objFormulas.length > 0)) {
				CVariableBase[] cVariableBases = (CVariableBase[]) objFormulas[1];
				evaluateFooterField(cVariableBases, (EditText) v, isPreload);
			}
		}
	}

	public void evaluateAllFooterFields(boolean isPreload, boolean isAddLineItem) {
		View views[] = null;
		CLTransView footerView = getFooterView();
		if (footerView != null) {
			views = footerView.getViews();
		}
		if (views != null) {
			int iCount = views.length;
			for (int i = 0; i < iCount; ++i) {
				int iFieldId = views[i].getId();
				// In add-line mode each footer field is evaluated twice, first its shown value and
				// then its output.
				if ((iFieldId >= 7000) && (iFieldId < 7500)) {
					evaluateFooterField(views[i], isPreload);
					if (isAddLineItem) {
						// calculate value for above formula and amt fields if
						// present
						evaluateFooterField(views[i], false);
					}
				}
			}
		}
	}

	public String getSignatureValue() {
		// Returns the stored signature file name shown in the header, or null when there is no
		// signature field.
		if (iSignIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iSignIndex)) {
				return (String) getHeaderView().getViewValue(
						views[iSignIndex], false);
			}
		}
		return null;
	}

	private void setSignatureValue(String sSignValue) {
		// Called with the file name returned after a save so later edits can fetch the signature.
		if (iSignIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iSignIndex)) {
				if (views[iSignIndex] instanceof TextView) {
					((TextView) views[iSignIndex]).setText(sSignValue);
				}
			}
		}
	}

	public String getPhotoValue() {
		// Returns the stored photo file name shown in the header, or null when there is no photo
		// field.
		if (iPhotoIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iPhotoIndex)) {
				return (String) getHeaderView().getViewValue(
						views[iPhotoIndex], false);
			}
		}
		return null;
	}

	private void setPhotoValue(String sPhotoValue) {
		// Called with the file name returned after a save.
		if (iPhotoIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iPhotoIndex)) {
				if (views[iPhotoIndex] instanceof TextView) {
					((TextView) views[iPhotoIndex]).setText(sPhotoValue);
				}
			}
		}
	}

	public byte getProductIndex() {
		return iProdIndex;
	}

	public byte getUnitIndex() {
		return iUnitIndex;
	}

	public byte getGrossIndex() {
		return iGrossIndex;
	}

	public byte getSchemeIndex() {
		return iSchemeIndex;
	}

	public byte getBatchIndex() {
		return iBatchNoIndex;
	}

	public byte getBinIndex() {
		return iBinIndex;
	}

	public void setPrevBookId(int iPrevBookId) {
		this.iPrevBookId = iPrevBookId;
	}

	public int getPrevBookId() {
		return iPrevBookId;
	}

	public void setPrevProductId(int iPrevProductId) {
		this.iPrevProductId = iPrevProductId;
	}

	public int getPrevProductId() {
		return iPrevProductId;
	}

	public void updateSchemes(CLKeyValueSI clScheme) {
		TableView bodyTable = getBodyTable();
		// Every row gets the same scheme, so this needs a scheme column.
		for (short i = 0; i < bodyTable.getRowsCount(); i++) {
			bodyTable.setValueAt(i, iSchemeIndex, clScheme.toString(),
					clScheme);
		}
	}

	public byte getDateIndex() {
		return iDateIndex;
	}

	public byte getBookIndex() {
		return iBookIndex;
	}

	public byte getBodyCodeIndex() {
		return iBodyCodeIndex;
	}

	public byte getCodeIndex() {
		return iCodeIndex;
	}

	public byte getCurrencyIndex() {
		return iCurrIndex;
	}

	public byte getCurrencyConvIndex() {
		return iCurrConvIndex;
	}

	public byte getDueDateIndex() {
		return iDueDateIndex;
	}

	public byte getUpdateStockIndex() {
		return iUpdateStkIndex;
	}

	public int getCrDays() {
		return iCrDays;
	}

	public void setCrDays(int iCrDays) {
		this.iCrDays = iCrDays;
	}

	public byte[] getSignature() {
		return bySignData;
	}

	public byte[] getPhotoData() {
		return byPhotoData;
	}

	public void setPhotoData(byte[] byPhotoData) {
		this.byPhotoData = byPhotoData;
	}

	public void setCreditChkPassed(byte byCreditChkPassed) {
		this.byCreditChkPassed = byCreditChkPassed;
	}

	public byte getCreditChkPassed() {
		return byCreditChkPassed;
	}

	public void setExTaxRate(double dExTaxRate) {
		this.dExTaxRate = dExTaxRate;
	}

	public double getExTaxRate() {
		return this.dExTaxRate;
	}

	/**
	 * @param dInTaxRate the dInTaxRate to set
	 */
	public void setInTaxRate(double dInTaxRate) {
		this.dInTaxRate = dInTaxRate;
	}

	/**
	 * @return the dInTaxRate
	 */
	public double getInTaxRate() {
		return this.dInTaxRate;
	}

	/**
	 * @param dProdStockBal the dProdStockBal to set
	 */
	public void setProdAvailBal(double dProdStockBal) {
		this.dProdAvailBal = dProdStockBal;
	}

	/**
	 * @return the dProdAvailBal
	 */
	public double getProdAvailBal() {
		return this.dProdAvailBal;
	}


	public boolean isValidLineFields(){
		// Walks the dialog's body fields, skipping type 2. Data types 20 to 84 are shifted down by
		// 4 first, so 24 is checked as 20. The first field that fails gets focus and a
		// mandatory-field toast and stops the walk. When all fields pass, the stock check decides
		// the result.
		boolean isValid = true;

		int iMaxTags = 0;
		if(CLMainActivity.getTagNames()!=null)
			iMaxTags = CLMainActivity.getTagNames().length;

		CLTransView clBodyView = getBodyView();
		View[] views = clBodyView.getViews();
		short iIndex = 0;

		while(iIndex<clBodyFields.length)
		{
			if(clBodyFields[iIndex].getType() == 2 ){
				iIndex++;
				continue;
			}

			int iFieldId = clBodyFields[iIndex].getId();
			byte iDataType = clBodyFields[iIndex].getDataType();
			Object objValue = clBodyView.getViewValue(views[iIndex],false);
			if(iDataType >= 20 && iDataType < 85 ){

				iDataType -= 4;
			}

			// This branch covers ids up to 5014 except 5013, ids 5900 to 5999, and ids from 8000
			// with tag types. The gross field is excused from it.
			if((iFieldId <= 5014 && iFieldId!=5013) || (iFieldId >= 5900 && iFieldId < 6000) || iFieldId >=8000 && iDataType >=5 && iDataType <=iMaxTags )
			{
				if(iFieldId != Constants.FDF_BODYGROSS)
					isValid = isFieldHasValue(views[iIndex],objValue,iDataType);

				if(!isValid ){
					views[iIndex].requestFocus();
					showMandatoryMsg(clBodyFields[iIndex].getDisplayName());
					break;
				}
			}
			else if(iDataType != Constants.FFT_DATE && iFieldId > 5009 && iFieldId > 5010 ){
				// Other non-date fields with ids above 5010 are required only when their id is in
				// 5900 to 5999 or their type is 4.
				if(iFieldId != 5008 && iFieldId != 5030 && ((iFieldId >= 5900 && iFieldId < 6000) || clBodyFields[iIndex].getType() == 4 ))
				{
					isValid = isFieldHasValue(views[iIndex],objValue,iDataType);
					if(!isValid ){
						views[iIndex].requestFocus();
						showMandatoryMsg(clBodyFields[iIndex].getDisplayName());
						break;
					}
				}
			}
			else if(iFieldId <= 5009 || iFieldId <= 5010 ){
				isValid = isFieldHasValue(views[iIndex],objValue,iDataType);
				if(!isValid ){
					views[iIndex].requestFocus();
					showMandatoryMsg(clBodyFields[iIndex].getDisplayName());
					break;
				}

			}
			iIndex++;
		}

		// The stock check runs only once every field has passed.
		if(isValid && isAvailableStkBal(true)){
			isValid = true;
		}else{
			isValid = false;
		}

		return isValid;
	}

	public boolean isFieldHasValue(View view, Object objVal,byte byDataType){
		// A key-value object is valid when its value is 0 or more. A string is valid when
		// non-blank in an EditText, or "on" (trimmed, any case) in a CheckBox. Any other view or
		// value is invalid.
		boolean isValid = false;
		if(objVal ==null || view ==null)
			return isValid;

		if (objVal instanceof CLKeyValueSI) {
			CLKeyValueSI clKeyValue = (CLKeyValueSI) objVal;
			isValid = clKeyValue.getValue() >= 0;

		}else if(objVal instanceof String){

			if(view instanceof EditText ){
				isValid = ((String)objVal).trim().length()>0;
			}else if(view instanceof CheckBox){
				isValid = ((String)objVal).trim().length()>0 && ((String)objVal).trim().toLowerCase().equals("on");
			}
		}
		return isValid;
	}

	private void showMandatoryMsg(String sFieldName) {

		Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg),sFieldName), Toast.LENGTH_SHORT).show();
	}

	public boolean isValidDrCrAccts(boolean isLineitem){
		boolean isValid = true;
		// The high byte of the voucher type is the base type.
		short iBaseType = (short) (iVoucherType & 0xff00);

		CLTransView headerView = getHeaderView();
		int iSeqId = headerView.getBookId();


		// In line mode the dialog's account code is compared with the header book id. In full mode
		// the header code and every row's body code are compared. A positive id equal to the book
		// id warns and fails, but only for the listed base types.
		if(isLineitem){
			int iAccountSeqid = 0;
			if(((iBodyCodeIndex >= 0 && clBodyFields[iBodyCodeIndex].getType() != 2 && (iBaseType == Constants.M_RECIEPTS || iBaseType == Constants.M_PAYMENTS || iBaseType == Constants.M_PETTYCASH || iBaseType == Constants.M_POSTRECIPTS || iBaseType == Constants.M_POSTPAYMENTS || iBaseType == Constants.M_DEBITNOTES || iBaseType == Constants.M_CREDITNOTES || iBaseType == Constants.M_PURCHASEVOUCHERS || iBaseType == Constants.M_PURCHASERETURNS || iBaseType == Constants.M_SALESINVOICES || iBaseType == Constants.M_SALESRETURNS )))) {
				iAccountSeqid = getBodyView().getCode();

				if(iAccountSeqid > 0 && iSeqId > 0 && (iAccountSeqid == iSeqId)) {
					CLUIUtil.showWarningMsg(R.string.drcr_same_msg, getContext());
					return false;
				}
			}
		}else{
			int iAccountSeqid = 0;
			CLTransFieldHld[] clHeaderFields =headerView.getFields();
			if(((iCodeIndex>=0 && clHeaderFields[iCodeIndex].getType() != 2 && (iBaseType == Constants.M_PURCHASEVOUCHERS || iBaseType == Constants.M_PURCHASERETURNS || iBaseType == Constants.M_SALESINVOICES || iBaseType == Constants.M_SALESRETURNS   )))) {

				 iAccountSeqid = headerView.getCode();

				if(iAccountSeqid > 0 && iSeqId > 0 && (iAccountSeqid == iSeqId)) {
					CLUIUtil.showWarningMsg(R.string.drcr_same_msg, getContext());
					return false;
				}

			}

			if(((iBodyCodeIndex >= 0 && clBodyFields[iBodyCodeIndex].getType() != 2 && (iBaseType == Constants.M_RECIEPTS || iBaseType == Constants.M_PAYMENTS || iBaseType == Constants.M_PETTYCASH || iBaseType == Constants.M_POSTRECIPTS || iBaseType == Constants.M_POSTPAYMENTS || iBaseType == Constants.M_DEBITNOTES || iBaseType == Constants.M_CREDITNOTES || iBaseType == Constants.M_PURCHASEVOUCHERS || iBaseType == Constants.M_PURCHASERETURNS || iBaseType == Constants.M_SALESINVOICES || iBaseType == Constants.M_SALESRETURNS  )))){

				TableView clBody = getBodyTable();
				int iRows = clBody.getRowsCount();
				for (short iRowCount = 0; iRowCount < iRows; iRowCount++) {
					CLKeyValueSI clKeyValue = (CLKeyValueSI) clBody.getTagAt(iRowCount, iBodyCodeIndex);
					if (clKeyValue != null) {
						iAccountSeqid = clKeyValue.getValue();
					} else {
						iAccountSeqid = 0;
					}
					if (iAccountSeqid > 0 && iSeqId > 0 && (iAccountSeqid == iSeqId)) {
						CLUIUtil.showWarningMsg(R.string.drcr_same_msg, getContext());
						return false;
					}
				}

			}
		}

		return isValid;
	}



	public boolean isValidHeaderFields(){
		// Stops at the first failure. Type 2 fields are skipped and data types 20 to 84 shift down
		// by 4. Currency is excused from the mandatory check. The document date must fall in the
		// account year unless accounts are open-ended. Due dates and date fields must be
		// dd/MM/yyyy and times hh:mm:ss, and type 4 fields are required.
		CLTransView clHeaderView  = getHeaderView();
		CLTransFieldHld[] clHeaderFields =clHeaderView.getFields();
		View[] views = clHeaderView.getViews();

		int iMaxTags = 0;
		if(CLMainActivity.getTagNames()!=null)
			iMaxTags = CLMainActivity.getTagNames().length;

		for(short iIndex = 0; iIndex < clHeaderFields.length; iIndex++)
		{
			if(clHeaderFields[iIndex].getType() == 2 ){
				continue;
			}
			int iFieldId = clHeaderFields[iIndex].getId();
			byte iDataType = clHeaderFields[iIndex].getDataType();
			Object objValue = clHeaderView.getViewValue(views[iIndex],false);

			if(iDataType >= 20 && iDataType < 85 ){

				iDataType -= 4;
			}

			if(iFieldId < 5001 || (iFieldId >= 7000 && iFieldId < 8000))
			{
				if((iFieldId < 18 && iFieldId != 6 && iFieldId != 7) || (iFieldId >= 900 && iFieldId < 1000) || iFieldId >= 1000 && iFieldId < 5001 && iDataType > 0 && iDataType < 19 && iDataType >=5 && iDataType <=iMaxTags)
				{
					if(!isFieldHasValue(views[iIndex],objValue,iDataType)){
						if(iFieldId != Constants.FDF_CURRENCY) {
							views[iIndex].requestFocus();
							showMandatoryMsg(clHeaderFields[iIndex].getDisplayName());
							return false;
						}
					}else{
						if(iFieldId == Constants.FDF_DATE ) {
							if(!CLMainActivity.getInstance().isOpenEndedAccts()&&!isValidAccDate((String)objValue,false,false))
								return false;

						}else  if(iFieldId == Constants.FDF_DUEDATE){
							String sDateFormat = "dd/MM/yyyy";
							if (!isValidDate((String) objValue, sDateFormat)) {
								CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_date_format), sDateFormat), getContext());
								return false;
							}
						}

					}

				}
				else if (clHeaderFields[iIndex].getType() == 4 ){
					if(!isFieldHasValue(views[iIndex],objValue,iDataType)){
						views[iIndex].requestFocus();
						showMandatoryMsg(clHeaderFields[iIndex].getDisplayName());
						return false;
					}
				}
				else if (iDataType == Constants.FFT_DATE ){
					String sDateFormat = "dd/MM/yyyy";
					if(isFieldHasValue(views[iIndex],objValue,iDataType)) {
						if (!isValidDate((String) objValue, sDateFormat)) {
							CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_date_format), sDateFormat), getContext());
							return false;
						}
					}
				}
				else if (iDataType == Constants.FFT_TIME) {
					if(isFieldHasValue(views[iIndex],objValue,iDataType)) {
						if(!isValidTime((String)objValue) ){
							CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_time_format),"hh:mm:ss"  ), getContext());
							return  false;
						}
					}
				}

			}

		}
		return true;
	}

	public boolean isValidTime(String sTime){
		// Example: "10:30" gives hours 10, minutes 30 and seconds 0, which is valid. "10:30:15"
		// reads seconds after the last colon. "25:00" fails the hour bound. The bounds allow up to
		// 24 hours and 60 minutes and seconds.
		boolean isValid = false;
		int ss=0;
		// position of the colon before the seconds part, if any
		int iSecColon = sTime.indexOf(':',sTime.indexOf(':')+1);
		// A text with no colon or a part that is not numeric is not a valid time.
		int hh, mm;
		try {
			hh =Integer.parseInt(sTime.substring(0,sTime.indexOf(':') ));
			mm =Integer.parseInt(iSecColon>0 ? sTime.substring(sTime.indexOf(':')+1,iSecColon) : sTime.substring(sTime.indexOf(':')+1));

			if(iSecColon>0)
				ss=Integer.parseInt(sTime.substring(sTime.lastIndexOf(':')+1));
		} catch(NumberFormatException | StringIndexOutOfBoundsException e) {
			return false;
		}
		isValid = hh<=24 && mm<=60 && ss <=60 ;
		return isValid;
	}



	public boolean  isValidDate(String sDate,String sFormat){
		// The parse-and-format round trip rejects values that parse leniently. Day 31 of month 2
		// rolls into the next month and formats differently, and a day written without its leading
		// zero also fails to match.
		boolean isValid = false;
		SimpleDateFormat sdf = new SimpleDateFormat(sFormat, Locale.getDefault());
		Date testDate = null;
		try{
			 testDate = sdf.parse(sDate);
			if((sdf.format(testDate)).equals(sDate)){
				isValid = true;
			}
		}catch(ParseException e){
			isValid = false;
		}
		 return isValid;
	}


	public boolean isValidAccDate(String sDocumentDate,boolean isIgnorePrevYr,boolean isIgnoreEndYr){
		// The year runs from the account start date to the last day of the month eleven months
		// later. A start on the 1st of month 4 ends on the last day of month 3 the next year. Both
		// end days pass because of the same-day checks.
		boolean isValid = false;
		// Returns null for an empty or unparsable string, which is warned of as a wrong format.
		Date dDocumentDate =getFormattedDate(sDocumentDate,"dd/MM/yyyy");
		if(dDocumentDate == null){
			CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_date_format), "dd/MM/yyyy"), getContext());
			return false;
		}
		Date dStartDate = new Date(CLMainActivity.getAccountDate());

		Calendar calEndDate = Calendar.getInstance();
		calEndDate.setTime(dStartDate);
		calEndDate.set(Calendar.YEAR, calEndDate.get(Calendar.YEAR) + 1);
		calEndDate.set(Calendar.MONTH,calEndDate.get(Calendar.MONTH)- 1);
		calEndDate.set(Calendar.DAY_OF_MONTH,calEndDate.getActualMaximum(Calendar.DAY_OF_MONTH));

		Calendar calStartDate = Calendar.getInstance();
		calStartDate.setTime(dStartDate);

		Calendar calDocDate = Calendar.getInstance();
		calDocDate.setTime(dDocumentDate);

		if( (!isIgnorePrevYr && !isSameDate(calDocDate, calStartDate) && dDocumentDate.before(dStartDate)) || (!isIgnoreEndYr && !isSameDate(calDocDate, calEndDate) && dDocumentDate.after(calEndDate.getTime()))){
			CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_account_date),sDocumentDate,DateFormat.format("dd/MM/yyyy", dStartDate),DateFormat.format("dd/MM/yyyy", calEndDate)), getContext());

		}else{
			isValid = true;
		}
		return isValid;
	}

	 public boolean isSameDate(Calendar date1, Calendar date2) {
		return date1.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
				date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
				date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
	}

	public Date getFormattedDate(String sDate,String sFormat){
		// An empty string returns null without parsing. A string that cannot be parsed prints its
		// error and returns null.
		if(sDate.length()>0){
			try {
				return new SimpleDateFormat(sFormat, Locale.getDefault()).parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getBatchValues(boolean isEditLineItem) {
		// Collects the batches of the other rows as "batch,quantity,1.0" triples. It skips the
		// selected row in edit mode, rows without a batch, and rows whose value in column iTorCol
		// parses to 0 or more. Example: rows B1 with 2 and B2 with 3 give "B1,2.0,1.0,B2,3.0,1.0".
		// Returns null when nothing is collected.
		int iRows;
		short iCols;
		TableView clBody = getBodyTable();
		int iSelRow = clBody.getSelectedRowId();
		iRows = clBody.getRowsCount();
		iCols = clBody.getColumnsCount();
		short iTorCol = iCols;
		double dbValue = 0.0, dbUnitConv = 1.0;
		String sBatchNo;
		StringBuilder sValuesBuf = new StringBuilder();

		for (short r = 0; r < iRows; r++) {
			String sTorValue = clBody.getValueAt(r, iTorCol);
			if (isEditLineItem && r == iSelRow) {
				continue;
			}
			if (sTorValue != null && Integer.parseInt(sTorValue) >= 0)
				continue;

			sBatchNo = clBody.getValueAt(r, iBatchNoIndex);
			if (sBatchNo == null || sBatchNo.trim().length() <= 0)
				continue;
			if(iQtyIndex!=-1 )
			dbValue = Double.parseDouble(clBody.getValueAt(r, iQtyIndex));
			else
				dbValue=0;
			// The unit conversion is always 1.0 here.
			sValuesBuf.append(sBatchNo + "," + dbValue + "," + dbUnitConv + ",");
		}
		return sValuesBuf.length() > 1 ? sValuesBuf.substring(0,
				sValuesBuf.length() - 1) : null;
	}


	@Override
	public void onScan(String sScanContent) {

		// Scanned text is handed to the dialog's body view for a product lookup.
		if(sScanContent != null){
          CLTransView clTransView = getBodyView();
			clTransView.getProductInfo(sScanContent);
        }
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the static instance stops getInstance from returning a view that is no longer
		// on screen.
		super.onDetachedFromWindow();
		CLLogger.logInformationEvent("TransDashletView Detached..");
	
		clInstance= null;
	}

	private class CLLinksLayout extends LinearLayout {
		
		public CLLinksLayout(Context context) {
			// An 8-column pending-links table with OK and Cancel buttons. The last four columns
			// have width 0 and display type 2.
			super(context);
			
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);
			
			LayoutParams tblParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			final TableView tblLinksView = new TableView(context);
			tblLinksView.setId(R.string.pending_list);
			tblLinksView.setLayoutParams(tblParams);
			tblLinksView.setGestureListener(new CLGestureListener(true));
			byte[] byDispTypes = new byte[8];
			byDispTypes[4] = 2;
			byDispTypes[5] = 2;
			byDispTypes[6] = 2;
			byDispTypes[7] = 2;
			
			GradientDrawable selectedRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor("#3ce8af"),Color.parseColor("#33cc99"),Color.parseColor("#2fb588")});
			GradientDrawable headingRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor("#FAFAFA"),Color.parseColor("#BABABA")});
			
			String[] sColumnNames = context.getResources().getStringArray(R.array.linksInfoCols);
			short[] iColumnWidths = new short[] { CLUIUtil.toDip(context, 150), CLUIUtil.toDip(context, 75), CLUIUtil.toDip(context, 270), CLUIUtil.toDip(context, 120), 0, 0, 0, 0};
			
			tblLinksView.initEmptyTable(sColumnNames, iColumnWidths, headingRowGradient, (byte) 18, Color.DKGRAY, Color.WHITE, (byte) 16, Color.BLACK, selectedRowGradient, Color.BLUE, 50, 30, byDispTypes, false, true);
			
			HorizontalScrollView hScrollView = new HorizontalScrollView(context);
			hScrollView.addView(tblLinksView);
			LayoutParams scrollParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
			ScrollView scrollView = new ScrollView(context);
			scrollView.setLayoutParams(scrollParams);
			scrollView.addView(hScrollView);
			addView(scrollView);
			
			LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			btnLayoutParams.gravity = Gravity.RIGHT;
			btnLayoutParams.setMargins(5, 5, 5, 5);
			LayoutParams btnParams = new LayoutParams(CLUIUtil.toDip(context, 120), CLUIUtil.toDip(context, 45));
			btnParams.leftMargin = 5;
			btnParams.gravity = Gravity.CENTER;
			
			LinearLayout btnLayout = new LinearLayout(context);
			btnLayout.setLayoutParams(btnLayoutParams);
			btnLayout.setGravity(Gravity.RIGHT);
			btnLayout.setBackgroundColor(Color.LTGRAY);
			
			Button btn = new Button(context);
			btn.setText(R.string.ok);
			btn.setLayoutParams(btnParams);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collect the checked rows and load their links.
					linksDlg.dismiss();
					int iRowsCount = tblLinksView.getRowsCount();
					if (iRowsCount > 0) {
						String[] sLinkInfo;
						short iRowIndex;
						ArrayList<String> selDataRecNoList = new ArrayList<String>();
						ArrayList<String[]> linkInfo = new ArrayList<String[]>();
						for (iRowIndex=0; iRowIndex<iRowsCount; iRowIndex++) {
							if (tblLinksView.isRowChecked(iRowIndex)) {
								sLinkInfo = new String[] {tblLinksView.getValueAt(iRowIndex, (short) 0), tblLinksView.getValueAt(iRowIndex, (short) 3), tblLinksView.getValueAt(iRowIndex, (short) 5), tblLinksView.getValueAt(iRowIndex, (short) 7)};
								linkInfo.add(sLinkInfo);
								selDataRecNoList.add(tblLinksView.getValueAt(iRowIndex, (short) 6));
							}
						}
						// Nothing is requested when no row is checked.
						if (selDataRecNoList.size() > 0) {
							String[] sDataRecNos = new String[selDataRecNoList.size()];
							sDataRecNos = selDataRecNoList.toArray(sDataRecNos);
							String[][] sArrLinkInfo = new String[linkInfo.size()][];
							sArrLinkInfo = linkInfo.toArray(sArrLinkInfo);
							CLFocusController.getInstance().loadLinks(CLTransDashletView.this, getContext(), iVoucherType, sVoucherNo, sDataRecNos, sArrLinkInfo);
						}
					}
				}
			});
			btnLayout.addView(btn);
			
			btn = new Button(context);
			btn.setText(R.string.cancel);
			btn.setLayoutParams(btnParams);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					linksDlg.dismiss();
				}
			});
			btnLayout.addView(btn);
			
			addView(btnLayout);
		}
	}
	
	class CLAddLineItemDlg extends Dialog implements View.OnClickListener {

		/**
		 * Button ids 1 to 4 and scroll view ids 8 and 9 only need to be unique within the dialog's
		 * own view tree.
		 */
		private final byte ADD_LINE_ITEM = 1;
		private final byte ADD_NEW_LINE_ITEM = 2;
		private final byte CLEAR = 3;
		private final byte CLOSE = 4;
		private final byte VSCROLL_VIEW = 8;
		private final byte HSCROLL_VIEW = 9;
		
		/**
		 * True after setValues opens the dialog for a row and false after clearFields or
		 * add-and-new. addLineItem and isAvailableStkBal read it to choose between update and
		 * insert.
		 */
		boolean isEditLineItem;
		
		public CLAddLineItemDlg(Context context) {
			// The dialog is sized from the display, less a 40dp margin. The body view is built
			// empty, with edit mode taken from the voucher number.
			super(context);

			isEditLineItem = false;
			
			setTitle(R.string.add_line_item);

			short iDialogMinMargin = CLUIUtil.toDip(context, 40);
			short width = (short) ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			short height = (short) ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

			LayoutParams dialogParams = new LayoutParams(width-10, LayoutParams.FILL_PARENT);
			LinearLayout dialogLayout = new LinearLayout(context);
			dialogLayout.setMinimumWidth(width-iDialogMinMargin);
			dialogLayout.setMinimumHeight(height-iDialogMinMargin);
			dialogLayout.setLayoutParams(dialogParams);
			dialogLayout.setOrientation(VERTICAL);
			
			LayoutParams scrollParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			
			CLTransView bodyView = new CLTransView(context, clBodyFields, CLTransView.BODY, (byte) 0);
			bodyView.setId(BODY_VIEW);
			ScrollView scrollView = new ScrollView(context);
			scrollView.setId(VSCROLL_VIEW);
			scrollView.setLayoutParams(scrollParams);
			scrollView.addView(bodyView.getTransView(true, width-iDialogMinMargin, (sVoucherNo.trim().length() > 0), null));
			scrollView.setVerticalScrollBarEnabled(false);
			dialogLayout.addView(scrollView);
			
			LayoutParams btnParams = new LayoutParams(CLUIUtil.toDip(context, 120), CLUIUtil.toDip(context, 40));
			
			Button btnAdd = new Button(context);
			btnAdd.setText(R.string.add);
			btnAdd.setId(ADD_LINE_ITEM);
			btnAdd.setLayoutParams(btnParams);
			btnAdd.setOnClickListener(this);
			
			Button btnAddNew = new Button(context);
			btnAddNew.setText(R.string.add_and_new);
			btnAddNew.setId(ADD_NEW_LINE_ITEM);
			btnAddNew.setLayoutParams(btnParams);
			btnAddNew.setOnClickListener(this);
			
			Button btnClear = new Button(context);
			btnClear.setText(R.string.clear);
			btnClear.setId(CLEAR);
			btnClear.setLayoutParams(btnParams);
			btnClear.setOnClickListener(this);
			
			Button btnClose = new Button(context);
			btnClose.setText(R.string.close);
			btnClose.setId(CLOSE);
			btnClose.setLayoutParams(btnParams);
			btnClose.setOnClickListener(this);
			
			LinearLayout buttonsLayout = new LinearLayout(context);
			buttonsLayout.setGravity(Gravity.RIGHT);
			buttonsLayout.addView(btnAdd);
			buttonsLayout.addView(btnAddNew);
			buttonsLayout.addView(btnClear);
			buttonsLayout.addView(btnClose);
			
			FrameLayout.LayoutParams btnsLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// On displays 500 px or wider the buttons sit to the right.
			if (width >= 500) {
				btnsLayoutParams.gravity = Gravity.RIGHT;
			}
			
			buttonsLayout.setLayoutParams(btnsLayoutParams);
			
			LayoutParams hScrollParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			hScrollParams.leftMargin = 10;
			hScrollParams.rightMargin = 10;
			hScrollParams.bottomMargin = 5;
			hScrollParams.gravity = Gravity.RIGHT;
			
			HorizontalScrollView hScrollView = new HorizontalScrollView(context);
			hScrollView.setId(HSCROLL_VIEW);
			hScrollView.addView(buttonsLayout);
			hScrollView.setLayoutParams(hScrollParams);
			hScrollView.setHorizontalScrollBarEnabled(false);
			hScrollView.setFillViewport(true);
			dialogLayout.addView(hScrollView);
			
			setContentView(dialogLayout);
		}
		
		public void setValues(Object[] objValues) {
			// The body view is rebuilt with the row's values and Add becomes OK. The row's
			// product, unit and tags become the previous values, so setServerVariables sees no
			// product change while the loaded row is being edited.
			isEditLineItem = true;
			ScrollView scrollView = (ScrollView) findViewById(VSCROLL_VIEW);
			scrollView.removeAllViews();
			short iDialogMinMargin = CLUIUtil.toDip(getContext(), 40);
			short width = (short) ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			
			Button btnAdd = (Button) findViewById(ADD_LINE_ITEM);
			if (btnAdd != null) {
				btnAdd.setText(android.R.string.ok);
			}
			
			CLTransView bodyView = new CLTransView(getContext(), clBodyFields, CLTransView.BODY, (byte) 0);
			bodyView.setId(BODY_VIEW);
			scrollView.addView(bodyView.getTransView(true, width-iDialogMinMargin, false, objValues));
			
			if (objValues != null && objValues.length > 0) {
				Object[] objRowVals = (Object[]) objValues[0];
				if (objRowVals != null && objRowVals.length > 0) {
					if (iProdIndex >= 0 && (objRowVals[iProdIndex] instanceof CLKeyValueSI)) {
						iPrevProdId = ((CLKeyValueSI) objRowVals[iProdIndex]).getValue();
					}
					if (iUnitIndex >= 0 && (objRowVals[iUnitIndex] instanceof CLKeyValueSI)) {
						byPrevUnitId = (byte) ((CLKeyValueSI) objRowVals[iUnitIndex]).getValue();
					}
					
					int[] iArrTags = getHeaderTags();
					iPrevArrTags = bodyView.getTags(iArrTags);
				}
			}
			bodyView.getProductDets(objValues != null);
		}
		
		public void clearFields() {
			CLTransView bodyView = (CLTransView) findViewById(BODY_VIEW);
			// Puts the dialog back into add mode, scrolled to the top, with the Add label.
			if (bodyView != null) {
				bodyView.clearFields();
				((ScrollView) findViewById(VSCROLL_VIEW)).scrollTo(0, 0);
				((HorizontalScrollView) findViewById(HSCROLL_VIEW)).scrollTo(0, 0);
			}
			isEditLineItem = false;
			
			Button btnAdd = (Button) findViewById(ADD_LINE_ITEM);
			if (btnAdd != null) {
				btnAdd.setText(R.string.add);
			}
		}

		@Override
		public void onClick(View v) {
			CLTransView bodyView = (CLTransView) findViewById(BODY_VIEW);
			// Add checks the fields, then the accounts, then adds and closes. Add-and-new does the
			// same checks but stays open, cleared and in add mode.
			if (v.getId() == ADD_LINE_ITEM) {
				if (isValidLineFields()) {
					if (isValidDrCrAccts(true)) {
						addLineItem();
						dismiss();
					}
				}
			}
			else if (v.getId() == ADD_NEW_LINE_ITEM) {
				if (isValidLineFields()) {
					if (isValidDrCrAccts(true)) {
						addLineItem();
						bodyView.clearFields();
						isEditLineItem = false;
					}
				}
			}
			else if (v.getId() == CLEAR) {
				bodyView.clearFields();
				((ScrollView) findViewById(VSCROLL_VIEW)).scrollTo(0, 0);
			}
			else if (v.getId() == CLOSE) {
				dismiss();
			}
		}

		private void addLineItem() {
			// Add this to the table.
			CLTransView bodyView = (CLTransView) findViewById(BODY_VIEW);
			
			// Every screen field is evaluated before the values are read, so formula outputs are
			// up to date.
			evaluateAllScreenFields(true, true, false, true);
			
			double dGrossAmt = bodyView.getGrossAmout();
			bodyView.setGrossAmount(dGrossAmt);
			Object[] objBodyFieldValues = bodyView.getBodyValues();
			
			if (isEditLineItem) {
				updateLineItem(objBodyFieldValues);
				// An insert adds one row's GST, while an edit rebuilds GST from all rows because
				// the old row's share is unknown.
				if (iGSTExIndex != -1 && iGSTInIndex != -1) {
					calculateGSTFields(dExTaxRate, dInTaxRate);
				}
			}
			else {
				insertLineItem(objBodyFieldValues);
				if (iGSTExIndex != -1 && iGSTInIndex != -1) {
					updateGSTFields(dGrossAmt, dExTaxRate, dInTaxRate);
				}
			}
			
			// An insert adds the line's discount, while an edit rebuilds the total from the
			// discount column.
			if (iDiscIndex != -1 && iLineDiscIndex != -1) {
				double dLineDiscount = bodyView.getValFromIndex(iLineDiscIndex);
				if (isEditLineItem) {
					calculateDiscount();
				}
				else {
					setDiscount(dLineDiscount, false);
				}
			}
			
			// Footer formulas read the line totals, so the totals are written first. The second
			// pass copies the new footer outputs into the summary view.
			setLineWiseTotals();
			evaluateAllFooterFields(true, true);
			setLineWiseTotals();
			
			// With a GST exclusive field, the net is always the calculated net plus that GST.
			// Without one, an insert in custom mode adds this line's gross to the current net and
			// every other case recomputes.
			if (iGSTExIndex >= 0) {
				// Set Net Amount = calculated amount + exclusive GST
				double dNetAmt = getCalculatedNetAmt(false) + getGSTAmount(true);
				setNetAmount(dNetAmt, true);
			}
			else {
				if (isEditLineItem) {
					calculateNetAmount(false);
				}
				else if (isCustomFormula) {
					setNetAmount(dGrossAmt, false);
				}
				else {
					calculateNetAmount(false);
				}
			}
		}
	
	}

	private class CLOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Add opens an empty dialog. Remove asks for confirmation. Tapping the net amount
			// shows the summary fields.
			if (v.getId() == R.drawable.add) {
				showAddLineItemDlg(null);
			}
			else if (v.getId() == R.drawable.remove_item) {
				final TableView clBodyTable = getBodyTable();
				if (clBodyTable.getRowsCount() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.warning);
					builder.setMessage(R.string.delete_row_confirm_msg);
					builder.setPositiveButton(R.string.positive_btn_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							short iSelRowIndex = clBodyTable.getSelectedRowId();
							
							CLKeyValueSI clProduct = null;
							CLKeyValueSI clUnit = null;
							
							// The deleted row's product and unit are read before deletion, because
							// they are needed afterwards to look up its tax rates.
							if (isCustomFormula && iProdIndex != -1 && iUnitIndex != -1) {
								clProduct = (CLKeyValueSI) clBodyTable.getTagAt(iSelRowIndex, iProdIndex);
								clUnit = (CLKeyValueSI) clBodyTable.getTagAt(iSelRowIndex, iUnitIndex);
							}
							
							clBodyTable.deleteRowAt(iSelRowIndex, true);
							// The totals and footer are refreshed in the same order as after an
							// insert.
							setLineWiseTotals();
							evaluateAllFooterFields(true, true);
							setLineWiseTotals();

							calculateNetAmount(false);
							
							if (isCustomFormula && clProduct != null && clUnit != null) {
								int iProductId = clProduct.getValue();
								byte byUnitIndex = (byte) clUnit.getValue();
								int iBookId = getBookId();
								int[] iTags = getHeaderTags();
								CLProductExtraHld clProductExtraHld = getProductExtra(iProductId, byUnitIndex, iTags, iBookId);
								if (clProductExtraHld != null) {
									double dExTaxRate = clProductExtraHld.getExTaxRate();
									double dInTaxRate = clProductExtraHld.getInTaxRate();
									// GST is rebuilt from the remaining rows, using the rates
									// buffered for the removed product.
									calculateGSTFields(dExTaxRate, dInTaxRate);
								}
							}
							// Net Amount = calculated amount + exclusive GST, as after an insert or edit
							if (iGSTExIndex >= 0) {
								setNetAmount(getCalculatedNetAmt(false) + getGSTAmount(true), true);
							}
							resetBodyVScrollView();
						}
					});
					builder.setNegativeButton(R.string.negative_btn_no, null);
					builder.show();
				}
			}
			else if (v.getId() == R.string.net_value) {
				if (screenFldsView != null) {
					// Show the summary fields.
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
					dlgBuilder.setTitle(R.string.summary_flds_title);
					
					// The summary view is taken out of its previous parent first, because a view
					// can have only one parent.
					if (screenFldsView.getParent() != null) {
						((ViewGroup) screenFldsView.getParent()).removeView(screenFldsView);
					}
					ScrollView scrollView = new ScrollView(getContext());
					scrollView.addView(screenFldsView);
					scrollView.setVerticalScrollBarEnabled(false);
					dlgBuilder.setView(scrollView);
					
					AlertDialog summaryFldsDlg = dlgBuilder.create();
					summaryFldsDlg.show();
					summaryFldsDlg.getWindow().setLayout(CLUIUtil.toDip(getContext(), 360), LayoutParams.FILL_PARENT);
				}
			}
		}
	}

    private class CLVerifyBatchesLayout extends LinearLayout implements OnFocusChangeListener {

        public static final int TXT_BIN = 1000000002;
        public static final int TXT_BATCH = 1000000004;
        public static final int PENDING_TABLE = 1000000006;

        @SuppressWarnings({"ResourceType", "deprecation"})
        public CLVerifyBatchesLayout(Context context, Object[] objItemsToVerify) {
            // The layout is a bin input with its label, a quantity and batch input with its label,
            // and the pending table built from the body rows.
            super(context);
            setBackgroundColor(Color.WHITE);
            setOrientation(LinearLayout.VERTICAL);

            LayoutParams txtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            txtParams.weight = 0.4f;
            txtParams.leftMargin = 10;

            LayoutParams etParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            etParams.weight = 0.6f;

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.topMargin = 5;

            EditText etBinNo = new EditText(context);
            etBinNo.setHint(R.string.bin_no);
            etBinNo.setId(R.string.bin_no);
            etBinNo.setLayoutParams(etParams);
            etBinNo.setSingleLine(true);
            etBinNo.setOnFocusChangeListener(this);

            TextView txtBinName = new TextView(context);
            txtBinName.setText("");
            txtBinName.setId(TXT_BIN);
            txtBinName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtBinName.setLayoutParams(txtParams);

            LinearLayout binLayout = new LinearLayout(context);
            binLayout.setLayoutParams(layoutParams);
            binLayout.addView(etBinNo);
            binLayout.addView(txtBinName);

            addView(binLayout);

            LinearLayout subLayout = new LinearLayout(context);
            subLayout.setLayoutParams(etParams);

            EditText etBatchQty = new EditText(context);

            etBatchQty.setHint(R.string.batch_qty);
            etBatchQty.setId(R.string.batch_qty);
            etBatchQty.setSingleLine(true);
            etBatchQty.setLayoutParams(new LayoutParams(CLUIUtil.toDip(context, 70), LayoutParams.WRAP_CONTENT));
            etBatchQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etBatchQty.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            subLayout.addView(etBatchQty);

            EditText etBatchNo = new EditText(context);
            etBatchNo.setHint(R.string.batch_no);
            etBatchNo.setId(R.string.batch_no);
            etBatchNo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            etBatchNo.setOnFocusChangeListener(this);
            etBatchNo.setSingleLine(true);

            subLayout.addView(etBatchNo);

            TextView txtBatchInfo = new TextView(context);
            txtBatchInfo.setText("");
            txtBatchInfo.setId(TXT_BATCH);
            txtBatchInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtBatchInfo.setTextColor(Color.parseColor("#2F90B3"));
            txtBatchInfo.setLayoutParams(txtParams);

            LinearLayout batchLayout = new LinearLayout(context);
            batchLayout.setLayoutParams(layoutParams);
            batchLayout.addView(subLayout);
            batchLayout.addView(txtBatchInfo);

            addView(batchLayout);

            ViewGroup pendingView = getPendingView(context, objItemsToVerify);
            addView(pendingView);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                // When the batch field loses focus with 20 or more characters, the product code
                // and batch are cut from fixed positions. A bin must already be validated, since
                // its id is read from the bin label's tag. When the bin field loses focus with
                // text, the bin is validated. Any exception is shown as a warning.
                if((v.getId() == R.string.batch_no) && hasFocus == false) {
                    String sBarCode = ((EditText)v).getText().toString();

                    if(sBarCode != null && sBarCode.length() >= 20) {
                        String sProductCode = getProductCode(sBarCode);
                        String sBatchNo = getBatchNo(sBarCode);
                        // getProductCode has warned of an unknown layout
                        if(sProductCode.length() == 0)
                            return;

                        Object objBin = ((TextView) findViewById(TXT_BIN)).getTag();
                        if(objBin != null){
                            int iBinId = ((Integer) objBin).intValue();
                            CLFocusController.getInstance().validateBatch(CLTransDashletView.this, getContext(), sProductCode, getDate(), byInOutWardType, iBinId, sBatchNo);
                        } else {
                            CLUIUtil.showWarningMsg(R.string.invalid_bin, getContext());
                            ((EditText) findViewById(R.string.bin_no)).requestFocus();
                        }
                    }
                } else if((v.getId() == R.string.bin_no) && hasFocus == false){
                    String sBin = ((EditText)v).getText().toString();
                    if(sBin != null && sBin.length() > 0){
                        CLFocusController.getInstance().validateBin(CLTransDashletView.this, getContext(), sBin);
                    }
                }
            } catch(Exception ex){
                CLUIUtil.showWarningMsg(ex.getMessage(), getContext());
            }
        }

        // Builds the product code from fixed positions of the scanned barcode
        private String getProductCode(String sBarCode) {
            // Product code is built for barcodes of 20 characters or more, as onFocusChange admits.
            if(sBarCode != null && sBarCode.length() >= 20) {
                // Example: if the first "-" is at index 8, the code is characters 10 to 13, then
                // 15 to 18, then 14, then 7. If it is at index 9, each position moves up by one
                // and two characters (7 and 8) end the code.
                StringBuilder sBuilder = new StringBuilder();
                int iIndex = sBarCode.indexOf("-");
                int iLastIndex = sBarCode.lastIndexOf("-");
                if(iIndex != -1 && iLastIndex != -1) {
                    String sFirstPart = sBarCode.substring(0, iIndex);
                    if(sFirstPart.length() == 8) {
                        sBuilder.append(sBarCode.substring(10, 14));
                        sBuilder.append(sBarCode.substring(15, 19));
                        sBuilder.append(sBarCode.substring(14, 15));
                        sBuilder.append(sBarCode.substring(7, 8));
                    } else if(sFirstPart.length() == 9){
                        sBuilder.append(sBarCode.substring(11, 15));
                        sBuilder.append(sBarCode.substring(16, 20));
                        sBuilder.append(sBarCode.substring(15, 16));
                        sBuilder.append(sBarCode.substring(7, 9));
                    } else {
                        CLUIUtil.showWarningMsg(R.string.invalid_prod_code, getContext());
                        ((EditText) findViewById(R.string.batch_no)).requestFocus();
                    }
                } else {
                    CLUIUtil.showWarningMsg(R.string.invalid_prod_code, getContext());
                    ((EditText) findViewById(R.string.batch_no)).requestFocus();
                }
                // On an unrecognised layout a warning is shown and an empty string is returned,
                // so the caller sends no validation.
                return sBuilder.toString();
            }

            return null;
        }

        public short getProductRowIndex(int iProductId, String sBatchNo) {
            // Columns are 0 product tag, 1 batch and 5 pending. Returns the first row with this
            // product, pending quantity above 0 and a matching trimmed batch, or -1.
            TableView tblPending = (TableView) findViewById(PENDING_TABLE);
            int iRowsCount = tblPending.getRowsCount();
            if(iRowsCount > 0) {
                short iProdColIndex = 0;
                short iBatchColIndex = 1;
                short iPendColIndex = 5;
                for(short iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++) {
                    CLKeyValueSI clProduct = (CLKeyValueSI) tblPending.getTagAt(iRowIndex, iProdColIndex);
                    if(clProduct != null && iProductId == clProduct.getValue()) {
                        double dPending = getValFromString(tblPending.getValueAt(iRowIndex, iPendColIndex));
                        String sVal = tblPending.getValueAt(iRowIndex, iBatchColIndex);
                        if(dPending > 0 && sVal != null && sVal.length() > 0) {
                            sVal = sVal.trim();
                            if(sVal.equals(sBatchNo)) {
                                return iRowIndex;
                            }
                        }
                    }
                }
            }

            return -1;
        }

        public void updatePendingRow(short iRowIndex, double dUpdateQty, String sBin, int iBinId) {
            // The quantity must not exceed the row's pending quantity. Pending goes down and
            // scanned goes up, so pending 5 with a scan of 2 leaves pending 3 and scanned 2. The
            // bin holder adds to an existing bin's quantity or appends a new bin. On the row's
            // first scan, a new holder replaces the one copied from the body.
            TableView tblPending = (TableView) findViewById(PENDING_TABLE);
            short iRowsCount = tblPending.getRowsCount();
            short iScannedColIndex = 4;
            short iPendColIndex = 5;
            short iBinColIndex = 6;
            if (iRowIndex >= 0 && iRowIndex < iRowsCount) {
                double dVal = getValFromString(tblPending.getValueAt(iRowIndex, iPendColIndex));
                if (dVal >= dUpdateQty) {
                    dVal -= dUpdateQty;
                    if (dVal >= 0) {
                        tblPending.setValueAt(iRowIndex, iPendColIndex, String.valueOf(dVal));

                        dVal = getValFromString(tblPending.getValueAt(iRowIndex, iScannedColIndex));
                        CLBinHld clBinHld;
                        if(dVal > 0) {
                            clBinHld = (CLBinHld) tblPending.getTagAt(iRowIndex, iBinColIndex);

                            int[] iBinIds = clBinHld.getBins();
                            short iDupIndex = -1;
                            for(short i=0; i<iBinIds.length; i++) {
                                if(iBinId == iBinIds[i]) {
                                    iDupIndex = i;
                                    break;
                                }
                            }

                            if(iDupIndex >= 0) {
                                double[] dQty = clBinHld.getQunatities();
                                dQty[iDupIndex] += dUpdateQty;
                                clBinHld.updateQunatities(dQty);
                            } else {
                                clBinHld.appendBin(iBinId, dUpdateQty, sBin);
                            }
                        } else {
                            clBinHld = new CLBinHld();
                            clBinHld.appendBin(iBinId, dUpdateQty, sBin);
                        }

                        tblPending.setValueAt(iRowIndex, iBinColIndex, sBin, clBinHld);
                        tblPending.setValueAt(iRowIndex, iScannedColIndex, String.valueOf((dVal + dUpdateQty)));
                        // This lowers the outer dPending that the batch reply compares with 0.
                        dPending-= dUpdateQty;
                    }
                } else {
                    CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.qty_gt_pendqty), dUpdateQty, dVal), getContext());
                }
            }
        }

        private String getBatchNo(String sBarCode) {
            if(sBarCode != null && sBarCode.length() >= 20) {
                // The batch number is the first 7 characters of the barcode.
                return sBarCode.substring(0, 7);
            }

            return null;
        }

        @SuppressWarnings("ResourceType")
        private ViewGroup getPendingView(Context context, Object[] objItemsToVerify) {
            // Columns are 0 product, 1 batch, 2 quantity, 3 rate, 4 scanned (starting at "0"), 5
            // pending (starting at the quantity) and 6 bin. The rate column uses the body rate
            // field's display type when that index is above 0.
            LayoutParams tblParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            TableView tblPendingView = new TableView(context);
            tblPendingView.setId(PENDING_TABLE);
            tblPendingView.setLayoutParams(tblParams);
            tblPendingView.setGestureListener(new CLGestureListener(true));
            byte byRateDispType = 0;
            if(iRateIndex > 0) {
                byRateDispType = clBodyFields[iRateIndex].getType();
            }

            byte[] byDisplayTypes = new byte[]{0, 0, 0, byRateDispType, 0, 0, 0};

            GradientDrawable selectedRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#3ce8af"), Color.parseColor("#33cc99"), Color.parseColor("#2fb588")});
            GradientDrawable headingRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#FAFAFA"), Color.parseColor("#BABABA")});
            String[] sColumnNames = context.getResources().getStringArray(R.array.pendingInfoCols);
            byte[] byAligns = new byte[]{1, 2, 2, 2, 2, 2, 1};
            short[] iColumnWidths = new short[] {CLUIUtil.toDip(context, 270), CLUIUtil.toDip(context, 60), CLUIUtil.toDip(context, 80), CLUIUtil.toDip(context, 60), CLUIUtil.toDip(context, 60), CLUIUtil.toDip(context, 60), CLUIUtil.toDip(context, 100)};
            int[] iColors = new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.parseColor("#088A08"), Color.RED, Color.BLACK};

            tblPendingView.initEmptyTable(sColumnNames, iColumnWidths, headingRowGradient, (byte) 18, Color.DKGRAY, Color.WHITE, (byte) 16, Color.BLACK, selectedRowGradient, Color.BLUE, 40, 30, byDisplayTypes);
            tblPendingView.setDataTxtAligns(byAligns);
            tblPendingView.setColumnTxtColors(iColors);

            LayoutParams clProductViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            clProductViewParams.setMargins(8, 20, 8, 20);

            if(objItemsToVerify != null && objItemsToVerify.length > 0) {
                for(short i=0; i<objItemsToVerify.length; i++) {
                    String[] sData = new String[sColumnNames.length];
                    Object[] objTags = new Object[sColumnNames.length];
                    Object[] objValues = (Object[]) objItemsToVerify[i];
                    // The product and bin objects are kept as tags so getProductRowIndex and
                    // updatePendingRow can read their ids.
                    objTags[0] = objValues[0];
                    objTags[6] = objValues[4];
                    sData[0] = ((CLKeyValueSI) objValues[0]).toString();
                    sData[1] = (String) objValues[2];
                    sData[2] = (String) objValues[1];
                    sData[5] = (String) objValues[1];
                    sData[3] = (String) objValues[3];
                    sData[4] = "0";
                    sData[6] = ((CLBinHld) objValues[4]).toString();
                    tblPendingView.insertRow(sData, objTags);
                }
            }

            HorizontalScrollView hScrollView = new HorizontalScrollView(context);
            hScrollView.addView(tblPendingView);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(hScrollView);
            return scrollView;
        }
    }
}
