/*
 * Builds a vertical input form from an array of master field descriptors, with one widget per
 * descriptor chosen by its data type, and afterwards reads, resets and checks those widgets.
 * getMasterView must run first because it fills the views array. clearFields, getFieldValues,
 * isValidViews and getValFromIndex then index that array in step with clMasterFields, so both
 * arrays share positions. Spinners, searchable spinner views, date views, fraction views and text
 * boxes are set up from each descriptor's default value, current value or narration string.
 * getViewValue turns any of these widgets back into a string or a selected item.
 */
package com.zennoza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.ui.comp.CLDateView;
import com.zennoza.ui.comp.CLFractionView;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.comp.adapter.CLSimpleStringAdapter;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLMasterFieldHld;
import com.zennoza.util.CLUIUtil;

import java.util.ArrayList;

public class CLMasterView extends LinearLayout
{
	/**
	 * Descriptor i describes views[i]. After replacing the descriptors through setMasterFields,
	 * getMasterView has to run again before the two arrays line up.
	 */
	private CLMasterFieldHld[] clMasterFields = null;
	/**
	 * Stays null until getMasterView runs. While it is null, clearFields does nothing and
	 * getFieldValues returns null.
	 */
	private View[] views;
	
	/**
	 * Only stores the descriptors; no child widgets exist until getMasterView is called.
	 */
	public CLMasterView(Context context, CLMasterFieldHld[] clMastersField) {
		super(context);
		this.clMasterFields = clMastersField;
	}
	
	public void setMasterFields(CLMasterFieldHld[] clMastersField){
		this.clMasterFields = clMastersField;
	}

	public CLMasterFieldHld[] getMasterFields(){
		return clMasterFields;
	}
	
	public View[] getViews() {
		return views;
	}

	/**
	 * Builds one widget per descriptor inside a white card with rounded corners, adds the card to
	 * this view and returns this. isEdit chooses whether widgets start from each field's current
	 * value or from its default value. With null descriptors nothing is built and views keeps its
	 * earlier contents.
	 */
	public CLMasterView getMasterView(boolean isEdit, int iMasterType) {
		
		if (clMasterFields != null) {
			
			final Context context = getContext();
			
			// One slot per descriptor, hidden fields included, so views[i] always matches
			// clMasterFields[i].
			views = new View[clMasterFields.length];

			LayoutParams params = null;
			
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(Color.WHITE);
			drawable.setCornerRadius(12);

			params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			// Tablets get 30 px side margins and phones get 10 px; setMargins takes raw pixels.
			if ( CLUIUtil.isTablet( getContext() ) ) {
				params.setMargins(30, 10, 30, 10);
			} else {
				params.setMargins(10, 5, 10, 5);
			}

			LinearLayout layOutForm = new LinearLayout(context);
			layOutForm.setOrientation(LinearLayout.VERTICAL);
			layOutForm.setLayoutParams(params);
			layOutForm.setBackgroundDrawable(drawable);

			// Date and text rows use a fixed height of 45 dip, converted to pixels by
			// CLUIUtil.toDip.
			LayoutParams tvParams = new LayoutParams(LayoutParams.FILL_PARENT, CLUIUtil.toDip(context, 45));
			tvParams.leftMargin = 10;
			tvParams.rightMargin = 10;

			// Labels take only the height of their text.
			LayoutParams defaultParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			defaultParams.leftMargin = 10;
			defaultParams.rightMargin = 10;

			LayoutParams spParams = new LayoutParams(LayoutParams.FILL_PARENT,CLUIUtil.toDip(context, 45));
			spParams.leftMargin = 10;
			spParams.rightMargin = 10;
			
			for ( byte iIndex = 0; iIndex < clMasterFields.length; iIndex++) {
				
				byte byDataType = clMasterFields[iIndex].getDataType();
				
				String sDefaultValue = clMasterFields[iIndex].getDefaultValue();

				// display type 2 is a hidden field
				if (clMasterFields[iIndex].getDisplayType() != 2) {

					//Label for the Field
					TextView txtView = new TextView(context);
					txtView.setText(clMasterFields[iIndex].getDisplayName());
					txtView.setTextColor(Color.BLACK);
					txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					txtView.setGravity(Gravity.LEFT);
					txtView.setPadding(0, 5, 0, 0);
					txtView.setLayoutParams(defaultParams);
					txtView.setSingleLine();
					txtView.setEllipsize(TextUtils.TruncateAt.END);
					layOutForm.addView(txtView);
				}

				// Selection and standard-narration fields both become plain Spinners fed from the
				// comma-separated default value. Selection entries come in name/value pairs, while
				// narration entries are bare strings.
				if (byDataType == Constants.FFT_SELECTION || byDataType == Constants.FFT_STTDNARRATION) {
					String sDefval = clMasterFields[iIndex].getDefaultValue();
					if (byDataType == Constants.FFT_SELECTION) {
						
						// default value holds "name,value,name,value,..." pairs
						String[] sVals = TextUtils.split(sDefval, ",");

						ArrayList<CLKeyValueSI> clList = new ArrayList<CLKeyValueSI>();
						// Steps by two, pairing each name with the integer after it:
						// "Cash,1,Bank,2" gives (Cash,1) and (Bank,2). An odd number of items, or
						// a value that is not an integer, throws.
						for ( byte index = 0; index < sVals.length; index+=2) {
							clList.add(new CLKeyValueSI(sVals[index], Integer.parseInt(sVals[(index+1)])));
						}
						CLKeyValueSI[] clKeyValueSIs = new CLKeyValueSI[clList.size()];
						// toArray fills the presized array and returns that same array.
						CLKeyValueSI[] clValues = clList.toArray(clKeyValueSIs);
					
						views[iIndex] = new Spinner(context);
						views[iIndex].setLayoutParams(spParams);
						((Spinner) views[iIndex]).setAdapter(null);

						CLSimpleStringAdapter dataAdapter = new CLSimpleStringAdapter(context, clValues);
						((Spinner) views[iIndex]).setAdapter(dataAdapter);

						// In edit mode the stored value is parsed as an integer and the first
						// entry with that value is selected. A non-numeric value ends in the empty
						// catch, so the spinner stays on its first entry.
						if (isEdit && clValues != null && clValues.length > 0) {
							String sValue = clMasterFields[iIndex].getValue();
							if (sValue != null && sValue.trim().length() > 0) {
								try {
									int iVal = Integer.parseInt(sValue);
									for (byte index = 0; index < clValues.length; index++) {
										if (clValues[index].getValue() == iVal) {
											((Spinner) views[iIndex]).setSelection(index);
											break;
										}
									}
								} catch (Exception e) {
								}
							}
						}
					} else {
						String[] sVals = TextUtils.split(sDefval, ",");

						views[iIndex] = new Spinner(context);
						views[iIndex].setLayoutParams(spParams);
						((Spinner) views[iIndex]).setAdapter(null);

						CLSimpleStringAdapter dataAdapter = new CLSimpleStringAdapter(context, sVals);
						((Spinner) views[iIndex]).setAdapter(dataAdapter);

						// Matching ignores case and skips empty entries. With no match the spinner
						// stays on its first entry.
						if (isEdit) {
							String sValue = clMasterFields[iIndex].getValue();
							if (sValue != null && sVals.length > 0 && sVals.length > 0) {
								for (byte index = 0; index < sVals.length; index++) {
									if (sVals[index] != null
											&& sVals[index].length() > 0 
											&& sVals[index].equalsIgnoreCase(sValue)) {
										((Spinner) views[iIndex]).setSelection(index);
										break;
									}
								}
							}
						}
					}
				} else if (byDataType == Constants.FFT_ACCOUNTTYPES) {
					
					// Account types come from the narration string as comma-separated "name|id"
					// items, not from the default value.
					views[iIndex] = new Spinner(context);
					views[iIndex].setLayoutParams(spParams);
					
					String sDefval = clMasterFields[iIndex].getStdNarrations();
					String[] sArrTypes = TextUtils.split(sDefval, ",");
					// Stays -1 when no entry's id equals iSelId, and then no selection is made.
					int iSelIndex = -1;
					// Id 3 is preselected unless an edited value supplies another id.
					int iSelId = 3;
					
					if (iMasterType == 0) {
						iSelId = 3;
					} 
					
					if (isEdit) {
						String sValue = clMasterFields[iIndex].getValue();
						// An edited value "Asset|7" splits on the literal pipe (TextUtils.split
						// takes a regex) and preselects the entry with id 7.
						if (sValue != null && sValue.indexOf("|") != -1) {
							String[] sVals = TextUtils.split(sValue, "\\|");
							if (sVals.length > 1) {
								iSelId = Integer.parseInt(sVals[1]);
							}
						}
					}
					
					CLKeyValueSI[] clTypes = new CLKeyValueSI[sArrTypes.length];
					for (byte index = 0; index < sArrTypes.length; index++) {
						// Each item must hold a pipe followed by an integer id, otherwise indexing
						// or parsing throws.
						String[] sVals = TextUtils.split(sArrTypes[index], "\\|");
						clTypes[index] = new CLKeyValueSI(sVals[0], Integer.parseInt(sVals[1]));
						if (iSelId >= 0 && clTypes[index].getValue() == iSelId) {
							iSelIndex = index;
						}
					}

					CLSimpleStringAdapter dataAdapter = new CLSimpleStringAdapter(context, clTypes);
					((Spinner) views[iIndex]).setAdapter(dataAdapter);

					if (iSelIndex >= 0 ) {
						((Spinner) views[iIndex]).setSelection(iSelIndex);
					}
					
				} else if ((byDataType >= Constants.FFT_PRODUCT_LEVEL_0 && byDataType <= Constants.FFT_PRODUCT_LEVEL_1)
						|| (byDataType >= 5 && byDataType <= (5 + CLMainActivity.getTagNames().length))) {

					// Types from 20 up to 84 are shifted down by four before being passed to
					// CLSpinnerView, so 20 becomes 16.
					if (byDataType >= 20 && byDataType < 85) {
						byDataType -= 4;
					}

					// Product levels and tag-based types use the searchable CLSpinnerView. It is
					// configured from the descriptor's code-search flag, selection type, account
					// type and parent id.
					views[iIndex] = new CLSpinnerView(context, clMasterFields[iIndex].getDisplayName(), byDataType, clMasterFields[iIndex].getSearchByCode(), clMasterFields[iIndex].getSelectionType(), clMasterFields[iIndex].getAccountType(), clMasterFields[iIndex].getParentId());
					views[iIndex].setLayoutParams(spParams);

					if (isEdit) {
						String sValue = clMasterFields[iIndex].getValue();
						// In edit mode a stored "Main|12" selects an item named Main with id 12. A
						// value without a pipe takes the second branch, which leaves nothing
						// selected for a String default.
						if (sValue != null && sValue.length() > 0 && sValue.indexOf("|") != -1) {
							String[] sVals = sValue.split("\\|");
							CLKeyValueSI clSelItem = new CLKeyValueSI(sVals[0], Integer.parseInt(sVals[1]));
							((CLSpinnerView) views[iIndex]).setSelectedItem(clSelItem);
						} else if((Object) sDefaultValue instanceof CLKeyValueSI){
							((CLSpinnerView) views[iIndex]).setSelectedItem((CLKeyValueSI)(Object)sDefaultValue);
						}
					} else if (sDefaultValue != null && sDefaultValue.indexOf("|") != -1) {
						// A new record selects a default of the form "name|id".
						String[] sVals = sDefaultValue.split("\\|");
						((CLSpinnerView) views[iIndex]).setSelectedItem(new CLKeyValueSI(sVals[0], Integer.parseInt(sVals[1])));
					}
				} else {

					// A null default becomes empty, so the date and text branches treat a missing
					// default like an empty one.
					if (sDefaultValue == null ) {
						sDefaultValue = "";
					}

					if (byDataType == Constants.FFT_DATE) {
						views[iIndex] = new CLDateView(context);
						views[iIndex].setLayoutParams(tvParams);
						
						// Edit mode shows the stored date and a new record shows the default. If
						// the chosen value is empty, the view falls back to the current date.
						String sDate = clMasterFields[iIndex].getValue();
						if (!isEdit) {
							sDate = sDefaultValue;
						}
						if (sDate != null && sDate.length() > 0) {
							((CLDateView) views[iIndex]).setDate(sDate);
						} else {
							((CLDateView) views[iIndex]).setCurrentDate();
						}

					} else {
						if (byDataType == Constants.FFT_FRACTION) {
							// The fraction view is handled through EditText casts below, the same
							// as a plain text box.
							views[iIndex] = new CLFractionView(context);
							((CLFractionView) views[iIndex]).setDecimalFormats(CLMainActivity.getDecimalFormats());
						} else {
							views[iIndex] = new EditText(context);
						}
						views[iIndex].setLayoutParams(tvParams);
						((EditText) views[iIndex]).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						// Same rule as for dates: stored value when editing, default value for a
						// new record.
						String sDefValue = clMasterFields[iIndex].getValue();
						if (!isEdit) {
							sDefValue = sDefaultValue;
						}
						// Fraction fields parse the text with Double.parseDouble, so non-numeric
						// text throws. An empty value sets 0.0 instead.
						if (sDefValue != null && sDefValue.length() > 0) {
							if (byDataType == Constants.FFT_FRACTION) {
								((CLFractionView) views[iIndex]).setDefValue(Double.parseDouble(sDefValue));
							} else {
								((EditText) views[iIndex]).setText(sDefValue);
							}
						} else if (byDataType == Constants.FFT_FRACTION) {
							((CLFractionView) views[iIndex]).setDefValue(0.0);
						}

						// Number and fraction fields select all their text on focus, so typing
						// replaces it. Only text fields get a length limit, taken from the
						// descriptor's length.
						if (byDataType == Constants.FFT_NUMBER) {
							((EditText) views[iIndex]).setInputType(InputType.TYPE_CLASS_NUMBER);
							((EditText) views[iIndex]).setRawInputType(InputType.TYPE_CLASS_NUMBER);
							((EditText) views[iIndex]).setSelectAllOnFocus(true);
						} else if (byDataType == Constants.FFT_FRACTION) {
							((EditText) views[iIndex]).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							((EditText) views[iIndex]).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							((EditText) views[iIndex]).setSelectAllOnFocus(true);
						} else {
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(clMasterFields[iIndex].getLength());

							((EditText) views[iIndex]).setFilters(FilterArray);
							((EditText) views[iIndex]).setInputType(InputType.TYPE_CLASS_TEXT);
						}
					}
				}
				
				// display types 1 and 3 are read-only, 2 is hidden
				if (clMasterFields[iIndex].getDisplayType() == 1 || clMasterFields[iIndex].getDisplayType() == 3) {
					// Read-only fields stay visible but cannot take focus.
					views[iIndex].setFocusable(false);
					views[iIndex].setFocusableInTouchMode(false);
				} else if (clMasterFields[iIndex].getDisplayType() == 2) {
					views[iIndex].setVisibility(View.GONE);
				}
				// Hidden widgets are still added, keeping one child per descriptor in the card.
				layOutForm.addView(views[iIndex]);
			}
			// Each call appends one more card after any cards already added.
			addView(layOutForm);
			// Focus goes to the first widget only when it is focusable, so a read-only first field
			// gets none.
			if (views.length > 0 && views[0].isFocusable()) {
				views[0].setFocusableInTouchMode(true);
				views[0].requestFocus();
			}
		}
		
		return this;
	}
	
	/**
	 * Resets every widget to its descriptor's default, choosing the branch by widget class rather
	 * than data type. CLSpinnerView gets its "name|id" default or no selection, plain Spinners get
	 * a fresh adapter, dates get the default or today, and text boxes get the default or empty
	 * text. getMasterView must have run first.
	 */
	public void clearFields(){
		
		if(views != null){
			
			for ( short iIndex = 0; iIndex < views.length ; iIndex++) {
				
				String sDefaultValue = clMasterFields[iIndex].getDefaultValue();
				byte byDataType = clMasterFields[iIndex].getDataType();
				
				if (views[iIndex] instanceof CLSpinnerView) {
					
					CLKeyValueSI clSelItem = null;
						
					if((Object) sDefaultValue instanceof CLKeyValueSI){
						clSelItem = (CLKeyValueSI)(Object)sDefaultValue;
					} else if(sDefaultValue instanceof String){
						// A default such as "Main|12" becomes the selected item. Without a pipe,
						// clSelItem stays null and the selection is cleared.
						String sValue = clMasterFields[iIndex].getDefaultValue();
						if (sValue != null && sValue.length() > 0
								&& sValue.indexOf("|") != -1) {
							String[] sVals = sValue.split("\\|");
							clSelItem = new CLKeyValueSI(sVals[0], Integer.parseInt(sVals[1]));
						}
					}
					
					((CLSpinnerView) views[iIndex]).setSelectedItem(clSelItem);
					
				} else if (views[iIndex] instanceof Spinner) {
					
					// A new adapter puts the spinner back on its first entry. The edit-mode
					// preselection from getMasterView is not reapplied.
					CLSimpleStringAdapter dataAdapter = null;
					
					if ( byDataType == Constants.FFT_SELECTION || byDataType == Constants.FFT_STTDNARRATION) {
						
						String[] sVals = TextUtils.split(clMasterFields[iIndex].getDefaultValue(), ",");
						
						if (byDataType == Constants.FFT_SELECTION) {
							
							ArrayList<CLKeyValueSI> clList = new ArrayList<CLKeyValueSI>();
							// Same name/value pairing as in getMasterView, with the same failure
							// on an odd item count.
							for ( byte index = 0; index < sVals.length; index+=2) {
								clList.add(new CLKeyValueSI(sVals[index], Integer.parseInt(sVals[(index+1)])));
							}
							CLKeyValueSI[] clKeyValueSIs = new CLKeyValueSI[clList.size()];
							CLKeyValueSI[] clValues = clList.toArray(clKeyValueSIs);
							
							dataAdapter = new CLSimpleStringAdapter(getContext(), clValues);
						} else {
							
							dataAdapter = new CLSimpleStringAdapter(getContext(), sVals);
						}
					} else if (byDataType == Constants.FFT_ACCOUNTTYPES) {
						
						String sDefval = clMasterFields[iIndex].getStdNarrations();
						String[] sArrTypes = TextUtils.split(sDefval, ",");
						
						CLKeyValueSI[] clTypes = new CLKeyValueSI[sArrTypes.length];
						for (byte index = 0; index < sArrTypes.length; index++) {
							String[] sVals = TextUtils.split(sArrTypes[index], "\\|");
							clTypes[index] = new CLKeyValueSI(sVals[0], Integer.parseInt(sVals[1]));
						}
						dataAdapter = new CLSimpleStringAdapter(getContext(), clTypes);
						
					} else if((Object) sDefaultValue instanceof CLKeyValueSI){
						CLKeyValueSI clVal = (CLKeyValueSI)(Object)sDefaultValue;
						dataAdapter = new CLSimpleStringAdapter(getContext(), new CLKeyValueSI[]{clVal});
					} else {
						// Spinners of any other type get an empty adapter.
						dataAdapter = new CLSimpleStringAdapter(getContext(), new CLKeyValueSI[]{});
					}
					((Spinner) views[iIndex]).setAdapter(dataAdapter);
					
				} else if (views[iIndex] instanceof CLDateView) {
					
					// A non-blank default is set directly as the date text. A blank default
					// switches the view to today.
					String sValue = sDefaultValue;
					
					if (sValue != null && sValue.trim().length() > 0) {
						((CLDateView) views[iIndex]).setText(sValue);
					} else {
						((CLDateView) views[iIndex]).setCurrentDate();
					}
				
				} else if (views[iIndex] instanceof EditText) {
					
					String sValue = sDefaultValue;
							 
					
					if (sValue != null ) {
						((EditText) views[iIndex]).setText(sValue);
					} else {
						((EditText) views[iIndex]).setText("");
					}
				}
			}
			// Same focus rule as at the end of getMasterView.
			if (views.length > 0 && views[0].isFocusable()) {
				views[0].setFocusableInTouchMode(true);
				views[0].requestFocus();
			}
		}
	}
	
	/**
	 * Returns one Object[] per widget, in field order, holding field id, name, widget value, data
	 * type and update fields. Spinner ids appear as strings. Returns null before getMasterView has
	 * run.
	 */
	public Object[] getFieldValues(){
		Object[] objValues = null;
		if(views != null){
			objValues = new Object[views.length];
			for (short iIndex = 0; iIndex < views.length; iIndex++) {
				Object objViewVal = getViewValue(views[iIndex], true);
				objValues[iIndex] = new Object[]{clMasterFields[iIndex].getFieldId(),clMasterFields[iIndex].getName(), objViewVal, clMasterFields[iIndex].getDataType(), clMasterFields[iIndex].getUpdateFields()};
			}
		}
		return objValues;
	}

	/**
	 * Spinners give their selected item, EditText gives its raw text and CLDateView gives its
	 * trimmed text; any other view gives null. With isGetSpinnerValue, a CLKeyValueSI selection
	 * becomes its id as a string, e.g. id 7 gives "7".
	 */
	public Object getViewValue(View view, boolean isGetSpinnerValue) {
		Object objValue = null;
		if ( (view instanceof CLSpinnerView) || (view instanceof Spinner) ){
			if ( view instanceof Spinner ) {
				objValue = ((Spinner) view).getSelectedItem();
			} else {
				objValue = ((CLSpinnerView) view).getSelectedItem();	
			}
			
			if (isGetSpinnerValue && objValue instanceof CLKeyValueSI) {
				objValue = String.valueOf(((CLKeyValueSI)objValue).getValue());
			}
		} else if (view instanceof EditText) {
			objValue = ((EditText) view).getText().toString();
		} else if (view instanceof CLDateView) {
			objValue = ((CLDateView) view).getText().toString().trim();
		}
		
		return objValue;
	}
	
	/**
	 * Checks only mandatory fields, in order. It stops at the first invalid one, focuses it and
	 * shows a toast with its display name. Returns true when all pass or when there are no
	 * descriptors.
	 */
	public boolean isValidViews(){
		boolean isValidViews = true;
		
		if(clMasterFields != null){
			for (short iIndex = 0; iIndex < clMasterFields.length; iIndex++) {
				
				// display type 4 marks a mandatory field
				if(clMasterFields[iIndex].getDisplayType() == 4){
					isValidViews = validateView(views[iIndex]);
					if(isValidViews == false){
						views[iIndex].requestFocus();
						Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg), clMasterFields[iIndex].getDisplayName()), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}
		return isValidViews;
	}
	
	/**
	 * A selected CLKeyValueSI passes when its id is zero or more, and a string passes when it is
	 * not blank. Null and every other type fail.
	 */
	public boolean validateView(View view){
		boolean isValidView = false;
		Object objVal = getViewValue(view, false);
		if(objVal instanceof CLKeyValueSI){
			if(((CLKeyValueSI)objVal).getValue() >= 0){
				isValidView = true;
			} else {
				isValidView = false;
			}
		} else if (objVal instanceof String) {
			String sValue = (String) objVal;
			if(sValue.trim().length() > 0){
				isValidView = true;
			} else {
				isValidView = false;
			}
		}
		return isValidView;
	}
	
	/**
	 * Reads the widget at iIndex as a String and converts it to a double, so "2.5" gives 2.5 and
	 * non-numeric text throws. Blank text or a negative index gives 0. The widget has to yield a
	 * String, as text and fraction boxes do.
	 */
	public double getValFromIndex(short iIndex){
		if(iIndex >= 0){
			String sVal = (String)getViewValue(views[iIndex], false);
			if(sVal.trim().length() > 0){
				return Double.valueOf(sVal);
			}
		}
		return 0;
	}
}
