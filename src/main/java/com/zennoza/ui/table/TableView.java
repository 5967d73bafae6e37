package com.zennoza.ui.table;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Data grid: a heading row, then data rows of CLTextView cells, each holding a display text and a
 * tag object. Rows and columns are addressed by short indexes; row 0 is the first data row and a
 * row id is a row index.
 */
@SuppressWarnings("deprecation")
public class TableView extends TableLayout {

	/** least column widths in px (a cell grows to show its text); a missing width wraps the content */
	private short[] iColWidths;
	/** per-column alignment of data cells: 1 left, 2 right */
	private byte[] byDataTxtAligns;
	/** per-column text colours of unselected data cells */
	private int[] iColTxtColors;
	private byte byDataTxtSize;
	private int iDataTxtColor, iBorderColor, iRowBgColor, iSelTxtColor, iRowHeight;
	private GradientDrawable clSelRowBg;
	private short iColsCount, iSelectedRow = -1;
	/** isBlankRow keeps a blank row while the table is empty; isIgnoreRow says it is shown now */
	private boolean isBlankRow, isIgnoreRow, isCheckable, isRowTouched;
	private GestureDetector clGestureDetector;
	private ScrollView clRootScrollView;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TableView(Context context) {
		super(context);
	}

	/**
	 * Touches on data rows go to this listener, after the touched row is selected.
	 */
	public void setGestureListener(GestureDetector.SimpleOnGestureListener clListener) {
		// Each call builds a new detector, so only the last listener set receives touches.
		clGestureDetector = new GestureDetector(getContext(), clListener);
	}

	/**
	 * The outer scroll view is kept from taking a touch that starts on this table.
	 */
	public void setRootScrollView(ScrollView clRootScrollView) {
		this.clRootScrollView = clRootScrollView;
	}

	/**
	 * Sets up an empty grid; display type 2 hides a column.
	 */
	public void initEmptyTable(String[] sColNames, short[] iColWidths, GradientDrawable clHeadBg,
			byte byHeadTxtSize, int iBorderColor, int iRowBgColor, byte byDataTxtSize, int iDataTxtColor,
			GradientDrawable clSelRowBg, int iSelTxtColor, int iHeadRowHeight, int iRowHeight,
			byte[] byDispTypes) {
		initEmptyTable(sColNames, iColWidths, clHeadBg, byHeadTxtSize, iBorderColor, iRowBgColor,
				byDataTxtSize, iDataTxtColor, clSelRowBg, iSelTxtColor, iHeadRowHeight, iRowHeight,
				byDispTypes, false, false);
	}

	/**
	 * As above; isBlankRow keeps a blank row while the table has no rows.
	 */
	public void initEmptyTable(String[] sColNames, short[] iColWidths, GradientDrawable clHeadBg,
			byte byHeadTxtSize, int iBorderColor, int iRowBgColor, byte byDataTxtSize, int iDataTxtColor,
			GradientDrawable clSelRowBg, int iSelTxtColor, int iHeadRowHeight, int iRowHeight,
			byte[] byDispTypes, boolean isBlankRow) {
		initEmptyTable(sColNames, iColWidths, clHeadBg, byHeadTxtSize, iBorderColor, iRowBgColor,
				byDataTxtSize, iDataTxtColor, clSelRowBg, iSelTxtColor, iHeadRowHeight, iRowHeight,
				byDispTypes, isBlankRow, false);
	}

	/**
	 * As above; isCheckable adds a check box in front of each data row.
	 */
	public void initEmptyTable(String[] sColNames, short[] iColWidths, GradientDrawable clHeadBg,
			byte byHeadTxtSize, int iBorderColor, int iRowBgColor, byte byDataTxtSize, int iDataTxtColor,
			GradientDrawable clSelRowBg, int iSelTxtColor, int iHeadRowHeight, int iRowHeight,
			byte[] byDispTypes, boolean isBlankRow, boolean isCheckable) {
		// Drops the heading and rows of any earlier setup; the new heading is built below.
		removeAllViews();
		this.iColWidths = iColWidths;
		this.iBorderColor = iBorderColor;
		this.iRowBgColor = iRowBgColor;
		this.byDataTxtSize = byDataTxtSize;
		this.iDataTxtColor = iDataTxtColor;
		this.clSelRowBg = clSelRowBg;
		this.iSelTxtColor = iSelTxtColor;
		this.iRowHeight = iRowHeight;
		this.isBlankRow = isBlankRow;
		this.isCheckable = isCheckable;
		iColsCount = (short) sColNames.length;

		TableRow clHeadRow = new TableRow(getContext());
		clHeadRow.setBackgroundDrawable(clHeadBg);
		if (isCheckable) {
			// Empty heading cell over the check box column keeps heading and data columns lined
			// up. Column -1 gets no least width.
			clHeadRow.addView(newCell((short) -1, iHeadRowHeight, byHeadTxtSize));
		}
		for (short i = 0; i < iColsCount; i++) {
			CLTextView clCell = newCell(i, iHeadRowHeight, byHeadTxtSize);
			clCell.setText(sColNames[i]);
			clCell.setTextColor(iDataTxtColor);
			clCell.setTypeface(Typeface.DEFAULT_BOLD);
			clCell.setGravity(Gravity.CENTER);
			clHeadRow.addView(clCell);
			// Check boxes shift the columns by one. A null or short byDispTypes leaves the
			// remaining columns shown.
			setColumnCollapsed(i + (isCheckable ? 1 : 0), byDispTypes != null && i < byDispTypes.length
					&& byDispTypes[i] == 2);
		}
		addView(clHeadRow);
		emptyTable();
	}

	/**
	 * Sets up the grid with its rows; it is at least iMaxVisibleRows rows high, so paging does not
	 * resize it.
	 */
	public void initTable(String[][] sData, String[] sColNames, short[] iColWidths, GradientDrawable clHeadBg,
			byte byHeadTxtSize, int iBorderColor, int iRowBgColor, byte byDataTxtSize, int iDataTxtColor,
			GradientDrawable clSelRowBg, int iSelTxtColor, short iMaxVisibleRows) {
		initEmptyTable(sColNames, iColWidths, clHeadBg, byHeadTxtSize, iBorderColor, iRowBgColor,
				byDataTxtSize, iDataTxtColor, clSelRowBg, iSelTxtColor, 40, 30, null);
		// Assumes the 40 px heading and 30 px rows passed above. Example: 10 visible rows give 40
		// + 10 * 30 = 340 px.
		setMinimumHeight(40 + iMaxVisibleRows * 30);
		setTableData(sData);
	}

	/**
	 * Replaces all rows.
	 */
	public void setTableData(String[][] sData) {
		emptyTable();
		// A null sData leaves the table with no rows, or only its blank row.
		for (short i = 0; sData != null && i < sData.length; i++) {
			insertRow(sData[i]);
		}
	}

	/**
	 * Per-column alignment of data cells: 1 left, 2 right.
	 */
	public void setDataTxtAligns(byte[] byDataTxtAligns) {
		this.byDataTxtAligns = byDataTxtAligns;
		// Restyles the rows already present. Rows added later are styled on insert.
		for (short i = 0; i < getRowsCount(); i++) {
			styleRow(i);
		}
	}

	/**
	 * Per-column text colours of unselected data cells.
	 */
	public void setColumnTxtColors(int[] iColTxtColors) {
		this.iColTxtColors = iColTxtColors;
		for (short i = 0; i < getRowsCount(); i++) {
			styleRow(i);
		}
	}

	/**
	 * Removes all rows, then puts the blank row back if the table keeps one.
	 */
	public void emptyTable() {
		emptyTable(isBlankRow);
	}

	/**
	 * Removes all rows; with isBlankRow a blank row is added, which isIgnoreRow reports until a row
	 * is inserted or the blank row is updated.
	 */
	public void emptyTable(boolean isBlankRow) {
		// Keeps child 0, the heading row.
		if (getChildCount() > 1) {
			removeViews(1, getChildCount() - 1);
		}
		iSelectedRow = -1;
		// Cleared before the blank row is inserted, or insertRow would start by emptying the table
		// again.
		isIgnoreRow = false;
		if (isBlankRow) {
			insertRow(null);
			// Set after insertRow, whose updateRow clears the flag.
			isIgnoreRow = true;
		}
	}

	/**
	 * True while the only row is the blank one.
	 */
	public boolean isIgnoreRow() {
		return isIgnoreRow;
	}

	/**
	 * Appends a row.
	 */
	public void insertRow(String[] sValues) {
		insertRow(sValues, null);
	}

	/**
	 * Appends a row with its cell tags; the blank row, if shown, goes first.
	 */
	public void insertRow(String[] sValues, Object[] objTags) {
		if (isIgnoreRow) {
			// Drops the blank row, so it never stays above real rows.
			emptyTable(false);
		}
		TableRow clRow = new TableRow(getContext());
		if (isCheckable) {
			clRow.addView(new CheckBox(getContext()));
		}
		for (short i = 0; i < iColsCount; i++) {
			clRow.addView(newCell(i, iRowHeight, byDataTxtSize));
		}
		addView(clRow);
		updateRow(getLastRowId(), sValues, objTags);
		styleRow(getLastRowId());
	}

	/**
	 * Replaces the texts and tags of a row; missing values are blank.
	 */
	public void updateRow(short iRow, String[] sValues, Object[] objTags) {
		if (getRow(iRow) != null) {
			// Any update, the blank row's included, makes the row count as a real one.
			isIgnoreRow = false;
			for (short i = 0; i < iColsCount; i++) {
				// Shorter value or tag arrays leave blank text and null tags. Extra entries are
				// ignored.
				setValueAt(iRow, i, sValues != null && i < sValues.length ? sValues[i] : "",
						objTags != null && i < objTags.length ? objTags[i] : null);
			}
		}
	}

	/**
	 * Deletes a row; with isBlankRow a blank row is put back when the table becomes empty.
	 */
	public void deleteRowAt(short iRow, boolean isBlankRow) {
		if (getRow(iRow) != null) {
			// Adds 1 to skip the heading row.
			removeViewAt(iRow + 1);
			// Keeps the selection on the same row: a later row moves up by one, and deleting the
			// selected row clears it.
			if (iSelectedRow == iRow) {
				iSelectedRow = -1;
			} else if (iSelectedRow > iRow) {
				iSelectedRow--;
			}
			if (getRowsCount() == 0) {
				// Uses the argument, not the field, so a caller can leave the table with no rows
				// at all.
				emptyTable(isBlankRow);
			}
		}
	}

	/**
	 * Sets the display text of a cell, keeping its tag.
	 */
	public void setValueAt(short iRow, short iCol, String sValue) {
		CLTextView clCell = getCell(iRow, iCol);
		if (clCell != null) {
			clCell.setText(sValue);
		}
	}

	/**
	 * Sets the display text and the tag of a cell.
	 */
	public void setValueAt(short iRow, short iCol, String sValue, Object objTag) {
		CLTextView clCell = getCell(iRow, iCol);
		if (clCell != null) {
			clCell.setText(sValue);
			clCell.setTag(objTag);
		}
	}

	/**
	 * Display text of a cell; null when there is no such cell.
	 */
	public String getValueAt(short iRow, short iCol) {
		CLTextView clCell = getCell(iRow, iCol);
		return clCell != null ? clCell.getText().toString() : null;
	}

	/**
	 * Tag of a cell; null when there is none or no such cell.
	 */
	public Object getTagAt(short iRow, short iCol) {
		CLTextView clCell = getCell(iRow, iCol);
		return clCell != null ? clCell.getTag() : null;
	}

	/**
	 * Whether the check box of a row is ticked; false for a table without check boxes.
	 */
	public boolean isRowChecked(short iRow) {
		TableRow clRow = getRow(iRow);
		return isCheckable && clRow != null && ((CheckBox) clRow.getChildAt(0)).isChecked();
	}

	/**
	 * Number of data rows, the blank row included.
	 */
	public short getRowsCount() {
		// The heading row is not counted. max gives 0 before setup, when there are no children.
		return (short) Math.max(getChildCount() - 1, 0);
	}

	public short getColumnsCount() {
		return iColsCount;
	}

	/**
	 * Index of the selected row, -1 when none.
	 */
	public short getSelectedRowId() {
		return iSelectedRow;
	}

	/**
	 * Index of the last row, -1 when there are none.
	 */
	public short getLastRowId() {
		return (short) (getRowsCount() - 1);
	}

	/**
	 * A touch on a data row selects it before the gesture listener sees the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Selection changes only on the down event. The later events of a gesture reach the
		// detector only if that down landed on a row.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			isRowTouched = false;
			for (short i = 0; i < getRowsCount(); i++) {
				TableRow clRow = getRow(i);
				if (event.getY() >= clRow.getTop() && event.getY() < clRow.getBottom()) {
					short iPrevRow = iSelectedRow;
					iSelectedRow = i;
					// The previous row is restyled first to drop its highlight. styleRow skips -1
					// and repeated calls for the same row.
					styleRow(iPrevRow);
					styleRow(i);
					isRowTouched = true;
				}
			}
			if (clRootScrollView != null) {
				// Asked on every down on the table, heading row included.
				clRootScrollView.requestDisallowInterceptTouchEvent(true);
			}
		}
		if (isRowTouched && clGestureDetector != null) {
			clGestureDetector.onTouchEvent(event);
		}
		// Returns true even when no child handles the event, so the table takes every gesture that
		// starts on it.
		super.dispatchTouchEvent(event);
		return true;
	}

	private TableRow getRow(short iRow) {
		// Child 0 is the heading row, so data row i is child i + 1. An out-of-range index gives
		// null.
		return iRow >= 0 && iRow < getRowsCount() ? (TableRow) getChildAt(iRow + 1) : null;
	}

	private CLTextView getCell(short iRow, short iCol) {
		TableRow clRow = getRow(iRow);
		// When check boxes are on, child 0 of a row is the check box, so data cells start at child
		// 1.
		return clRow != null && iCol >= 0 && iCol < iColsCount
				? (CLTextView) clRow.getChildAt(iCol + (isCheckable ? 1 : 0)) : null;
	}

	/**
	 * One-line cell at least the column's width and iHeight high; iCol -1 is the check box column.
	 */
	private CLTextView newCell(short iCol, int iHeight, byte byTxtSize) {
		CLTextView clCell = new CLTextView(getContext());
		clCell.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// A column's width is its least width: a cell grows to show its text.
		if (iCol >= 0 && iColWidths != null && iCol < iColWidths.length) {
			clCell.setMinWidth(iColWidths[iCol]);
		}
		clCell.setMinHeight(iHeight);
		clCell.setTextSize(byTxtSize);
		clCell.setSingleLine(true);
		clCell.setEllipsize(TextUtils.TruncateAt.END);
		// 5 px on each side, not scaled by screen density.
		clCell.setPadding(5, 0, 5, 0);
		clCell.setBorderColor(iBorderColor);
		return clCell;
	}

	/**
	 * Draws a row as selected or not, with the column alignments and text colours.
	 */
	private void styleRow(short iRow) {
		TableRow clRow = getRow(iRow);
		if (clRow != null) {
			boolean isSelected = iRow == iSelectedRow;
			if (isSelected) {
				clRow.setBackgroundDrawable(clSelRowBg);
			} else {
				clRow.setBackgroundColor(iRowBgColor);
			}
			for (short i = 0; i < iColsCount; i++) {
				CLTextView clCell = getCell(iRow, i);
				// The selection colour wins over column colours. Columns past the end of
				// iColTxtColors use iDataTxtColor.
				clCell.setTextColor(isSelected ? iSelTxtColor : iColTxtColors != null
						&& i < iColTxtColors.length ? iColTxtColors[i] : iDataTxtColor);
				// Any value but 2 aligns left, a missing entry included.
				clCell.setGravity(Gravity.CENTER_VERTICAL | (byDataTxtAligns != null
						&& i < byDataTxtAligns.length && byDataTxtAligns[i] == 2 ? Gravity.RIGHT : Gravity.LEFT));
			}
		}
	}
}
