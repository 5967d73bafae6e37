/*
 * Builds a vertical demo-request form in code: a grey header with logo and title, a divider, five
 * bordered text fields and a request button. The button calls saveDemoRequest, which finds the
 * fields again by the ids given to them here, checks them in a fixed order, and hands the values
 * plus the connection passed to the constructor to CLFocusController. The field ids are string
 * resource ids, so the setId calls in the constructor and the findViewById calls in
 * saveDemoRequest must keep using the same five constants.
 */
package com.zennoza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.util.CLUIUtil;

public class CLDemoView extends LinearLayout{


	public CLDemoView(Context context, final IConnection connection) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		// Read once and passed to getBorderView so the divider and the field borders follow the
		// same API check.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		LinearLayout clLinearLayout = new LinearLayout(context);
		clLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams titleParams;
		ImageView clImageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 2, 0, 0);
		clImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		params.gravity = Gravity.CENTER;
		clImageView.setBackgroundResource(R.drawable.focuslogo);
		clLinearLayout.addView(clImageView,params);

		titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		TextView spacerView = new TextView(context);
		// An empty TextView acts as vertical spacing between the logo and the title.
		clLinearLayout.addView(spacerView);
		titleParams.setMargins(20, 0, 0, 8);
		TextView titleView = new TextView(context); 
		titleView.setText("Create a demo request");
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextSize(16f);
		titleView.setGravity(Gravity.BOTTOM);
		titleView.setPadding(0, 2, 0, 0)  ;	
		clLinearLayout.addView(titleView,titleParams);

		clLinearLayout.setBackgroundColor(Color.parseColor("#EDEDED"));

		addView(clLinearLayout);


		// A fresh instance is needed because the earlier titleParams is still attached to
		// titleView, and changing it would resize the title.
		titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.height = 4;
		titleParams.setMargins(0,0,0,10);
		TextView dividerView = new TextView(context);
		// The line drawable is only set above API 15 (ICE_CREAM_SANDWICH_MR1); on older versions
		// the divider stays a plain 4-pixel-high view with no stroke.
		if(currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			GradientDrawable  border = new GradientDrawable();
			border.setShape(GradientDrawable.LINE);
			border.setStroke(2, Color.LTGRAY);//width, color
			dividerView.setBackgroundDrawable(border);
		}
		dividerView.setGravity(Gravity.TOP);
		addView(dividerView,titleParams);

		// One params instance is shared by all five field wrappers, giving each the same 10-pixel
		// side margins and 8-pixel bottom margin.
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10,0,10,8);
		{
			EditText etFName = new EditText(context);
			// This id is what saveDemoRequest later passes to findViewById to read the field.
			etFName.setId(R.string.lbl_first_name);
			etFName.setHint(R.string.lbl_first_name);
			addView(getBorderView(currentapiVersion, etFName),params);

			EditText etLName = new EditText(context);
			etLName.setHint(R.string.lbl_last_name);
			etLName.setId(R.string.lbl_last_name);
			addView(getBorderView(currentapiVersion, etLName),params);

			EditText etContactNo = new EditText(context);
			etContactNo.setInputType(InputType.TYPE_CLASS_NUMBER);
			etContactNo.setHint(R.string.lbl_contact_no);
			etContactNo.setId(R.string.lbl_contact_no);
			// Digits only, capped at 10 characters by the filter, so longer input is cut off while
			// typing.
			etContactNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			addView(getBorderView(currentapiVersion, etContactNo),params);

			EditText etEmail = new EditText(context);
			etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
			etEmail.setHint(R.string.lbl_email_address);
			etEmail.setId(R.string.lbl_email_address);
			addView(getBorderView(currentapiVersion, etEmail),params);

			EditText etCompany = new EditText(context);
			etCompany.setHint(R.string.lbl_company);
			etCompany.setId(R.string.lbl_company);
			addView(getBorderView(currentapiVersion, etCompany),params);
		}

		TextView gapView = new TextView(context);
		addView(gapView);

		Button requestButton = new Button(context);
		requestButton.setText(R.string.lbl_request);				
		requestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection captured from the constructor is the one later given to
				// CLFocusController with the validated values.
				saveDemoRequest(connection);
			}
		});


		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = CLUIUtil.toDip(context, 140);
		params.gravity = Gravity.CENTER;
		addView(requestButton,params);

		// These params fill the parent with 10-pixel side margins and apply to the whole form
		// view, not to any child.
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(10, 0, 10, 0);

		setBackgroundColor(Color.WHITE);
		setLayoutParams(params);
	}

	/**
	 * Wraps a field in a LinearLayout whose 1-pixel light-grey stroke and white fill act as a
	 * border; the 2-pixel margin keeps the field's white background from covering the stroke. On
	 * API 15 and below the wrapper has no drawable and the field keeps its default background.
	 */
	private LinearLayout getBorderView(int currentapiVersion, EditText etField) {
		LinearLayout clLinearLayout = new LinearLayout(getContext());
		if(currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			GradientDrawable  border = new GradientDrawable();
			border.setStroke(1, Color.LTGRAY);//width, color
			border.setColor(Color.WHITE);
			clLinearLayout.setBackgroundDrawable(border);
			etField.setBackgroundColor(Color.WHITE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(2, 2, 2, 2);
		clLinearLayout.addView(etField,params);
		return clLinearLayout;
	}
	
	public void saveDemoRequest(IConnection connection){

		// findViewById searches nested children, so each field is found inside its border wrapper.
		EditText etFName = (EditText) findViewById(R.string.lbl_first_name);
		EditText etLName = (EditText) findViewById(R.string.lbl_last_name);
		EditText etContactNo = (EditText) findViewById(R.string.lbl_contact_no);
		EditText etEmail = (EditText) findViewById(R.string.lbl_email_address);
		EditText etCompany = (EditText) findViewById(R.string.lbl_company);

		String sFrstName=etFName.getText().toString();
		String sLastName=etLName.getText().toString();
		String sPhoneNo=etContactNo.getText().toString();
		String sEmail=etEmail.getText().toString();
		String sCompName=etCompany.getText().toString();

		// Only the first failing field, in the order first name, last name, contact number, email,
		// company, is reported and focused; with only the last name blank, for example, one toast
		// naming the last-name label appears and nothing is sent.
		if(sFrstName.length() == 0){
			Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg),getContext().getString(R.string.lbl_first_name)), Toast.LENGTH_LONG).show();
			etFName.requestFocus();
		}else if(sLastName.length() == 0){
			Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg),getContext().getString(R.string.lbl_last_name)), Toast.LENGTH_LONG).show();
			etLName.requestFocus();
		}else if(sPhoneNo.length() == 0){
			Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg),getContext().getString(R.string.lbl_contact_no)), Toast.LENGTH_LONG).show();
			etContactNo.requestFocus();
		}else if(!sEmail.contains("@") || sEmail.length() == 0){
			if(sEmail.length() == 0){
				Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg),getContext().getString(R.string.lbl_email_address)), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getContext(), String.format(getContext().getString(R.string.invalid_msg),getContext().getString(R.string.lbl_email_address)), Toast.LENGTH_LONG).show();
			}
			etEmail.requestFocus();
		}else if(sCompName.length() == 0){
			Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg),getContext().getString(R.string.lbl_company)), Toast.LENGTH_LONG).show();
			etCompany.requestFocus();
		}else {
			// Reached only when all five fields are non-empty and the email contains an at sign.
			CLFocusController.getInstance().saveDemoRequest(connection, getContext(), sFrstName, sLastName, sPhoneNo, sEmail, sCompName,"DeviceId-1234",true,true);
		}
	}

}
