package com.zennoza.ui;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zennoza.net.IConnection;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLProductExtraHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLStringUtil;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a specific dashlet which supports transaction entry.
 *
 */
@SuppressWarnings("deprecation")
public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection {

    private static final int HEADER_VIEW = 1000000011;
    private static final int BODY_TABLE = 1000000008;
    private static final int FOOTER_VIEW = 1000000012;
    private static final int BODY_VIEW = 1000000010;

    private Object objAuthInfo[];
    private CLTransFieldHld[] clBodyFields = null;
    private String sVoucherNo = "";
    private byte byStatus, bySchemeEnabled;
    private Object objLineWiseFormulas[], objFooterFormulas[], objOtherFormulas[];
    private double dPending = 0d, dProdAvailBal, dYesterdayBal, dInTaxRate, dExTaxRate;
    private int iVoucherType, iRowCount, iDataLocked, iPrevBookId = -1;
    private int[] iPrevArrTags;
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

    private boolean isApproved;
    private byte byCreditChkPassed = -1, byPrevUnitId = -1;
    private int iPrevProdId = -1;

    private byte bySignData[] = null, byPhotoData[] = null;
    private ArrayList<Byte> addressFieldList = null;

    public boolean isCustomFormula = false;
    private byte byInOutWardType;
    private CLTransView screenFldsView;
    private Map<String, CLProductExtraHld> clProdBuffer;
    private static CLTransDashletView clInstance = null;
    private static CLFormula clEvalFormula;
    private String sSignFldName;
    private String sPhotoFldName;
    private short iLinkOptions[];
    private AlertDialog linksDlg, verifyBatchesDlg;

    public CLTransDashletView(Context context, boolean isCustomFormula, byte bySchemeEnabled,
                              byte byInOutWardType, String sSignFldName, short iLinkOptions[], String sPhotoFldName) {
        super(context);

        // The latest constructed view replaces the static instance, so getInstance returns only
        // the most recent dashlet.
        clInstance = this;
        this.isCustomFormula = isCustomFormula;
        this.bySchemeEnabled = bySchemeEnabled;
        this.byInOutWardType = byInOutWardType;
        this.sSignFldName = sSignFldName;
        this.sPhotoFldName = sPhotoFldName;
        this.iLinkOptions = iLinkOptions;
        // The formula evaluator is shared by all instances; it is created once but re-initialised
        // on every construction.
        if (clEvalFormula == null) {
            clEvalFormula = new CLFormula();
        }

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
        if(clProdBuffer == null){
            clProdBuffer = new HashMap<>();
        }

        clProdBuffer.put(getProductBufKey(iProductId, iUnitIndex, iArrTags, iBookId), clProductExtraHld);
    }

    /**
     * Build the buffer key from product, unit, book and tags
     */
    private String getProductBufKey(int iProductId, int iUnitIndex, int[] iArrTags, int iBookId){
        // Key is "product,unit,book" then each tag, e.g. product 12, unit 1, book 3, tags {4,5}
        // gives "12,1,3,4,5". A null tag array and an empty one give the same key.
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
        // Returns null until addProdBuffer has been called at least once, or when no entry matches
        // the exact key.
        return clProdBuffer != null? (CLProductExtraHld) clProdBuffer.get(getProductBufKey(iProductId,
                iUnitIndex, iArrTags, iBookId)): null;
    }

    /**
     * Set the edit info into member variables to use it.
     */
    public void setEditInfo(String sVoucherNo, byte byStatus, int iRowCount,
                            boolean isApproved, Object objAuthInfo[], int iDataLocked) {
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
        setOrientation(VERTICAL);
        setBackgroundColor(Color.LTGRAY);
        this.clBodyFields = clBodyFields;
        this.iVoucherType = iVoucherType;
        // A non-blank voucher number marks edit mode, so setEditInfo must run before this method;
        // an untouched view is treated as new.
        boolean isEdit = sVoucherNo.trim().length() > 0;
        Context context = getContext();

        // Formulas are expected as three arrays in order: line-wise, footer, other. When null, the
        // previous formula arrays are kept.
        if (objFormulas != null) {
            objLineWiseFormulas = (Object[]) objFormulas[0];
            objFooterFormulas = (Object[]) objFormulas[1];
            objOtherFormulas = (Object[]) objFormulas[2];
        }
        //set Header Indexes
        setHeaderFldIndexes(clHeaderFields);
        CLTransView headerView = new CLTransView(context, clHeaderFields, (byte) 1,
                (byte) 0);

        headerView.setId(HEADER_VIEW);

        //Set Body Indexes
        setBodyFldIndexes();
        CLOnClickListener clOnClickListener = new CLOnClickListener();
        //Now prepare the buttons
        LinearLayout.LayoutParams btnsMainParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnsMainParams.leftMargin = btnsMainParams.rightMargin = 10;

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
        // The tag holds the numeric net value, starting at zero, alongside the formatted text.
        lblNetValueAmt.setTag(0d);
        lblNetValueAmt.setGravity(Gravity.CENTER_VERTICAL);
        lblNetValueAmt.setOnClickListener(clOnClickListener);
        btnsLayout.addView(lblNetValueAmt);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                CLUIUtil.toDip(context, 60), CLUIUtil.toDip(context, 45));
        btnParams.leftMargin = 5;
        btnParams.gravity = Gravity.CENTER;

        CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
        short iMisc = 0;
        boolean isBodyReadOnly = false;
        // Misc bits apply only when the current dashlet is a transaction dashlet; otherwise the
        // body is editable and misc is zero.
        if(clBaseHld instanceof CLTransDashletHld){
            iMisc = ((CLTransDashletHld) clBaseHld).getMisc();
            isBodyReadOnly = Utilities.checkBit(iMisc, (byte) 3);
        }

        if(!isBodyReadOnly) {
            int iRights = clBaseHld.getRights();
            boolean isAllowEdit = Utilities.checkBit(iRights, 1);
            boolean isAllowDelete = Utilities.checkBit(iRights, 2);

            // With an existing voucher and neither edit nor delete right, no row buttons are
            // shown; a new voucher always gets both.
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

        Object objTableInfo[] = getTableInfo(clBodyFields);
        final TableView clBodyTable = new TableView(context);
        clBodyTable.setId(BODY_TABLE);
        // A read-only body makes the gesture listener ignore double taps, so no line dialog opens.
        clBodyTable.setGestureListener(new CLGestureListener(isBodyReadOnly));
        clBodyTable.initEmptyTable((String[]) objTableInfo[1], (short[]) objTableInfo[2],
                headingRowGradient, (byte) 15, Color.BLACK, Color.WHITE, (byte) 15, Color.BLACK,
                selectedRowGradient, Color.BLACK, 55, 30,
                (byte[]) objTableInfo[0], true);
        clBodyTable.setDataTxtAligns((byte[])objTableInfo[3]);
        setBodyData(sBodyData, clBodyTable);
        
        HorizontalScrollView hScrollView = new HorizontalScrollView(context);
        hScrollView.addView(clBodyTable);
        hScrollView.setPadding(5, 5, 5, 10);

        ScrollView bodyVScrollView = new ScrollView(context);
        bodyVScrollView.addView(hScrollView);
        // More than four rows caps the body at 200dp and lets it scroll; otherwise it wraps its
        // content.
        if(clBodyTable.getRowsCount() > 4){
            bodyVScrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    CLUIUtil.toDip(context, 200)));
        }else{
            bodyVScrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }

        CLTransView footerView = new CLTransView(context, clFooterFields,
                (byte) 3, (byte) 0);

        footerView.setId(FOOTER_VIEW);

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(VERTICAL);
        mainLayout.setLayoutParams(mainParams);
        mainLayout.addView(headerView.getTransView(false, 0, isEdit, null));
        mainLayout.addView(btnsLayout);
        mainLayout.addView(bodyVScrollView);
        mainLayout.addView(footerView.getTransView(false, 0, isEdit, null));

        ArrayList<CLTransFieldHld> formulaFldsList = new ArrayList<>();
        for (int i = 0; i < clBodyFields.length; i++) {
            int iFieldId = clBodyFields[i].getId();
            // Body fields with ids 6000 to 6999 and footer fields with ids 7000 to 7499 are the
            // ones shown in the formula screen view.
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
            screenFldsView = new CLTransView(context, objScreenFlds, (byte) 4,
                    (byte) 4);
            screenFldsView = screenFldsView.getTransView(false, 0, sVoucherNo.trim().length() > 0, null);
        }

        ScrollView mainScrollView = new ScrollView(context);
        mainScrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1f));
        mainScrollView.addView(mainLayout);
        // The table is given the outer scroll view so it can coordinate its own scrolling with it.
        clBodyTable.setRootScrollView(mainScrollView);
        this.addView(mainScrollView);

        //calculate net amount
        calculateNetAmount(true);

        //Set footer indexes
        setFooterFldIndexes(clFooterFields);
        //set footer values
        setLineWiseTotals();

        //set sign status
        if (isEdit && Utilities.checkBit(iMisc, (byte) 4)) {
            headerView.updateSign();
        }

        //set photo view
        if (isEdit && Utilities.checkBit(iMisc, (byte) 9)) {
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
        IAppScreen clAppScreen = CLDashletManager.getInstance().getAppScreen();
        clAppScreen.setMenuType((byte) 9);
        int iRights = 0;
        CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
        if(clBaseHld != null) {
            iRights = clBaseHld.getRights();
        }

        boolean isAllowEdit = Utilities.checkBit(iRights, 1);
        // This cast assumes the current dashlet is a transaction dashlet; a null dashlet would
        // fail here even though rights handled null.
        short iMisc = ((CLTransDashletHld)clBaseHld).getMisc();

        short iMenuRights = 0;
        boolean isEdit = sVoucherNo.trim().length()>0;
        // Menu bits 1 and 2 need either a new voucher or the edit right; bit 1 also needs schemes
        // disabled and bit 2 needs misc bit 1 clear.
        if(!isEdit || isAllowEdit) {
            if (bySchemeEnabled <= 0) {
                iMenuRights = Utilities.PackBit(iMenuRights, (byte) 1);
            }

            if (!Utilities.checkBit(iMisc, (byte) 1)) {
                iMenuRights = Utilities.PackBit(iMenuRights, (byte) 2);
            }
        }

        if(Utilities.checkBit(iRights, 3)){
            iMenuRights = Utilities.PackBit(iMenuRights, (byte) 3);
        }

        // Bit 4 needs misc bit 2, a non-zero in/outward type and a batch number column in the
        // body.
        boolean isInOutward = Utilities.checkBit(iMisc, (byte) 2)
                && byInOutWardType != 0 && iBatchNoIndex >= 0;
        if(isInOutward){
            iMenuRights = Utilities.PackBit(iMenuRights, (byte) 4);
        }

        //links menu only if the first link option is set
        if(!Utilities.checkBit(iMisc, (byte) 1) && iLinkOptions != null
                && iLinkOptions.length > 0 && iLinkOptions[0] >= 0){
            iMenuRights = Utilities.PackBit(iMenuRights, (byte) 5);
        }

        clAppScreen.setMenuRights(iMenuRights);
    }

    /**
     * Get the Table View
     */
    public TableView getBodyTable() {
        return (TableView) findViewById(BODY_TABLE);
    }

    /**
     * reset body vertical scroll view
     */
    public void resetBodyVScrollView(){
        TableView clBodyTable = getBodyTable();
        if(clBodyTable != null) {
            // Relies on the table sitting inside a horizontal scroll view inside a vertical one,
            // as built in getTransDashletView.
            ScrollView bodyVScrollView = (ScrollView) ((HorizontalScrollView) clBodyTable.getParent()).getParent();
            if(bodyVScrollView != null) {
                // Same four-row threshold as the initial layout, reapplied after rows change.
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
        getHeaderView().setBalance(dBal);
    }

    /**
     * Calculate Gross Value
     */
    private double calcGrossForRow(short iRow) {
        TableView clTableView = this.getBodyTable();
        double dbValue = 0;

        // Gross is computed only when both gross and quantity columns exist; without a rate column
        // the rate counts as 1. E.g. qty 3 and rate 2.5 give 7.5.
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

        // Returns zero when the gross or quantity column is missing, and the table is left
        // unchanged.
        return dbValue;
    }

    /**
     * Parse the units string into name/id pairs
     */
    private CLKeyValueSI[] getUnitValues(String sUnits) {
        CLKeyValueSI[] clKeyValueSIs = null;

        // Accepts "name|id" pairs separated by commas, e.g. "Box|2, Pcs|1" yields two entries with
        // ids 2 and 1.
        if (sUnits != null) {
            if (sUnits.indexOf(",") != -1) {
                String sValues[] = sUnits.split("\\s*,\\s*");
                if (sValues != null && sValues.length > 0) {
                    clKeyValueSIs = new CLKeyValueSI[sValues.length];
                    for (int i = 0; i < sValues.length; i++) {
                        String sVals[] = sValues[i].split("\\|");
                        // Entries not split into exactly two parts stay null in the result array;
                        // a non-numeric id throws NumberFormatException.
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

        // Null when the input is null or contains neither a comma nor a pipe.
        return clKeyValueSIs;
    }

    /**
     * GestureListener class to track double tap event for table view
     */
    private class CLGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean isIgnore;

        public CLGestureListener(boolean isIgnore){
            this.isIgnore = isIgnore;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(!isIgnore) {
                showAddLineItemDlg(getRowValuesAt(getBodyTable().getSelectedRowId()));
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to go on and report double taps.
            return true;
        }
    }
}
