package com.zennoza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.holder.CLBinHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLUIUtil;

public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection {

    private byte byInOutWardType;
    private double dPending = 0;
    private byte iRateIndex = -1;

    /**
     * Items Holder
     */
    private CLTransFieldHld[] clBodyFields = null;

    interface IOnSignCallback {
        void onSignSave();
    }

    private class CLVerifyBatchesLayout extends LinearLayout implements OnFocusChangeListener {

        /**
         * Large fixed ids keep these views from colliding with the string resource ids used as ids
         * for the edit fields.
         */
        public final int TXT_BIN = 1000000002;
        public final int TXT_BATCH = 1000000004;
        public final int PENDING_TABLE = 1000000006;

        @SuppressWarnings({"ResourceType", "deprecation"})
        public CLVerifyBatchesLayout(Context context, Object[] objItemsToVerify) {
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

            EditText editText = new EditText(context);
            editText.setHint(R.string.bin_no);
            editText.setId(R.string.bin_no);
            editText.setLayoutParams(etParams);
            editText.setSingleLine(true);
            editText.setOnFocusChangeListener(this);

            TextView txtView = new TextView(context);
            txtView.setText("");
            txtView.setId(TXT_BIN);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtView.setLayoutParams(txtParams);

            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(layoutParams);
            layout.addView(editText);
            layout.addView(txtView);

            addView(layout);

            LinearLayout subLayout = new LinearLayout(context);
            subLayout.setLayoutParams(etParams);

            EditText editText1 = new EditText(context);

            editText1.setHint(R.string.batch_qty);
            editText1.setId(R.string.batch_qty);
            editText1.setSingleLine(true);
            editText1.setLayoutParams(new LayoutParams(CLUIUtil.toDip(context, 70), LayoutParams.WRAP_CONTENT));
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText1.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            subLayout.addView(editText1);

            EditText editText2 = new EditText(context);
            editText2.setHint(R.string.batch_no);
            editText2.setId(R.string.batch_no);
            editText2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            editText2.setOnFocusChangeListener(this);
            editText2.setSingleLine(true);

            subLayout.addView(editText2);

            TextView txtView1 = new TextView(context);
            txtView1.setText("");
            txtView1.setId(TXT_BATCH);
            txtView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtView1.setTextColor(Color.parseColor("#2F90B3"));
            txtView1.setLayoutParams(txtParams);

            LinearLayout layout1 = new LinearLayout(context);
            layout1.setLayoutParams(layoutParams);
            layout1.addView(subLayout);
            layout1.addView(txtView1);

            addView(layout1);

            ViewGroup pendingView = getPendingView(context, objItemsToVerify);
            addView(pendingView);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                // Validation runs when the field loses focus, not on each keystroke, so a scanner
                // that types the whole barcode triggers one request.
                if((v.getId() == R.string.batch_no) && hasFocus == false) {
                    String sBarCode = ((EditText)v).getText().toString();

                    if(sBarCode != null && sBarCode.length() >= 20) {
                        String sProductCode = getProductCode(sBarCode);
                        String sBatchNo = getBatchNo(sBarCode);

                        // The bin id is read from the tag of the bin label, which is only present
                        // after validateBin has succeeded; without it the batch cannot be
                        // validated and focus returns to the bin field.
                        Object objBin = ((TextView) findViewById(TXT_BIN)).getTag();
                        if(objBin != null){
                            int iBinId = ((Integer) objBin).intValue();
                            // The result comes back asynchronously through this view's IConnection
                            // callbacks, not as a return value.
                            CLFocusController.getInstance().validateBatch(CLTransDashletView.this, getContext(), sProductCode, getDate(), byInOutWardType, iBinId, sBatchNo);
                        } else {
                            CLUIUtil.showWarningMsg(R.string.invalid_bin, getContext());
                            ((EditText) findViewById(R.string.bin_no)).requestFocus();
                        }
                    }
                } else if((v.getId() == R.string.bin_no) && hasFocus == false){
                    String sBin = ((EditText)v).getText().toString();
                    // An empty bin field is ignored rather than validated.
                    if(sBin != null && sBin.length() > 0){
                        CLFocusController.getInstance().validateBin(CLTransDashletView.this, getContext(), sBin);
                    }
                }
            } catch(Exception ex){
                // Any runtime failure here, such as a cast or a substring out of range, is shown
                // as a warning rather than crashing the focus change.
                CLUIUtil.showWarningMsg(ex.getMessage(), getContext());
            }
        }

        // Builds the product code from fixed positions of the scanned barcode
        private String getProductCode(String sBarCode) {
            // Product code is only built for barcodes longer than 20 characters, while
            // onFocusChange admits length 20; a 20-character barcode yields null here and from
            // getBatchNo.
            if(sBarCode != null && sBarCode.length() > 20) {
                StringBuilder sBuilder = new StringBuilder();
                int iIndex = sBarCode.indexOf("-");
                int iLastIndex = sBarCode.lastIndexOf("-");
                if(iIndex != -1 && iLastIndex != -1) {
                    String sFirstPart = sBarCode.substring(0, iIndex);
                    // The length of the text before the first '-' selects the layout: 8 gives
                    // 4+4+1+1 characters from positions 10-13, 15-18, 14 and 7; 9 gives 4+4+1+2
                    // from 11-14, 16-19, 15 and 7-8. Each is a 10- or 11-character code.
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
                // On an unrecognised layout a warning is shown but an empty string is still
                // returned, so the caller goes on to validate with an empty product code.
                return sBuilder.toString();
            }

            return null;
        }

        /**
         * Returns the first row for the product whose batch (column 1, trimmed) equals sBatchNo
         * and whose pending quantity (column 5) is still above zero, or -1. Fully scanned rows are
         * skipped so a repeated batch can match a later row.
         */
        public short getProductRowIndex(int iProductId, String sBatchNo) {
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
            TableView tblPending = (TableView) findViewById(PENDING_TABLE);
            short iRowsCount = tblPending.getRowsCount();
            short iScannedColIndex = 4;
            short iPendColIndex = 5;
            short iBinColIndex = 6;
            if (iRowIndex >= 0 && iRowIndex < iRowsCount) {
                double dVal = getValFromString(tblPending.getValueAt(iRowIndex, iPendColIndex));
                // A scan larger than the row's pending quantity is rejected with a warning; e.g.
                // pending 5 and a scan of 7 leaves the row unchanged.
                if (dVal >= dUpdateQty) {
                    dVal -= dUpdateQty;
                    if (dVal >= 0) {
                        tblPending.setValueAt(iRowIndex, iPendColIndex, String.valueOf(dVal));

                        // dVal is reused here for the scanned quantity, column 4, which decides
                        // whether the row already holds bin allocations.
                        dVal = getValFromString(tblPending.getValueAt(iRowIndex, iScannedColIndex));
                        CLBinHld clBinHld;
                        if(dVal > 0) {
                            clBinHld = (CLBinHld) tblPending.getTagAt(iRowIndex, iBinColIndex);

                            int[] iBinIds = clBinHld.getBins();
                            short iDupIndex = -1;
                            // If the bin was already used for this row its quantity is increased
                            // in place, so each bin appears once per row.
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
                            // The first scan for a row starts a new bin holder, replacing the tag
                            // placed from objItemsToVerify when the table was built.
                            clBinHld = new CLBinHld();
                            clBinHld.appendBin(iBinId, dUpdateQty, sBin);
                        }

                        tblPending.setValueAt(iRowIndex, iBinColIndex, sBin, clBinHld);
                        // Scanned becomes old scanned plus this scan; e.g. 2 scanned and a scan of
                        // 3 gives 5, while pending drops by the same 3.
                        tblPending.setValueAt(iRowIndex, iScannedColIndex, String.valueOf((dVal + dUpdateQty)));
                        // The outer dPending is the total still to verify across all rows and is
                        // lowered together with the row.
                        dPending-= dUpdateQty;
                    }
                } else {
                    CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.qty_gt_pendqty), dUpdateQty, dVal), getContext());
                }
            }
        }

        private String getBatchNo(String sBarCode) {
            if(sBarCode != null && sBarCode.length() > 20) {
                // The batch number is always the first 7 characters of the barcode, whatever its
                // layout.
                return sBarCode.substring(0, 7);
            }

            return null;
        }

        @SuppressWarnings("ResourceType")
        private ViewGroup getPendingView(Context context, Object[] objItemsToVerify) {
            LayoutParams tblParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            TableView tblPendingView = new TableView(context);
            tblPendingView.setId(PENDING_TABLE);
            tblPendingView.setLayoutParams(tblParams);
            // Double taps are ignored in this table so they do not open the add-line dialog meant
            // for the body table.
            tblPendingView.setGestureListener(new CLGestureListener(true));
            byte byRateDispType = 0;
            // Only an index above zero looks up the rate field; -1 (unset) and also 0 keep the
            // default display type.
            if(iRateIndex > 0) {
                byRateDispType = clBodyFields[iRateIndex].getType();
            }

            // Column order is product, batch, quantity, rate, scanned, pending, bin; only the rate
            // column (index 3) takes a special display type.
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
                    // Each item is an Object array of product key, quantity, batch, rate and bin
                    // holder. Quantity fills both the quantity and pending columns, and scanned
                    // starts at "0".
                    String[] sData = new String[sColumnNames.length];
                    Object[] objTags = new Object[sColumnNames.length];
                    Object[] objValues = (Object[]) objItemsToVerify[i];
                    // The product and bin holder are kept as tags so getProductRowIndex and
                    // updatePendingRow can read ids rather than display text.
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

            // The table sits in both scroll views because its fixed column widths, about 690 dp in
            // total, can exceed the screen in both directions.
            HorizontalScrollView hScrollView = new HorizontalScrollView(context);
            hScrollView.addView(tblPendingView);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(hScrollView);
            return scrollView;
        }
    }

    private class CLGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean isIgnore;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is needed for the detector to go on and report double
            // taps.
            return true;
        }

        public CLGestureListener(boolean isIgnore) {
            this.isIgnore = isIgnore;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (!isIgnore) {
                showAddLineItemDlg(getRowValuesAt(getBodyTable().getSelectedRowId()));
            }

            return true;
        }
    }
}
