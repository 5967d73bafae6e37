package com.zennoza.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CLAboutUsFragment extends SherlockFragment {
    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Context context = viewGroup.getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoParams.leftMargin = 10;
        logoParams.rightMargin = 10;
        ImageView imgLogo = new ImageView(context);
        imgLogo.setImageResource(R.drawable.ic_launcher);
        imgLogo.setLayoutParams(logoParams);
        linearLayout.addView(imgLogo);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(10, 3, 10, 3);
        descParams.leftMargin = 10;
        descParams.topMargin = 3;
        descParams.bottomMargin = 3;
        descParams.rightMargin = 10;
        TextView txtDesc = new TextView(context);
        txtDesc.setLayoutParams(descParams);
        txtDesc.setText(R.string.foucs_app_desc);
        txtDesc.setTypeface(Typeface.SERIF);
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        linearLayout.addView(txtDesc);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoParams.setMargins(10, 3, 10, 3);
        TextView txtVersion = new TextView(context);
        txtVersion.setLayoutParams(infoParams);
        SpannableString versionText = new SpannableString(String.format(context.getString(R.string.app_version), getVersionName(context)));
        // highlight the value after the label
        versionText.setSpan(new ForegroundColorSpan(Color.parseColor("#006699")), 10, versionText.length(), 0);
        versionText.setSpan(new StyleSpan(Typeface.BOLD), 10, versionText.length(), 0);
        txtVersion.setText(versionText);
        txtVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        linearLayout.addView(txtVersion);
        TextView txtBuildDate = new TextView(context);
        SpannableString buildDateText = new SpannableString(String.format(context.getString(R.string.app_build_date), getBuildDate(context)));
        // Offset 12 must equal the length of the label in app_build_date.
        buildDateText.setSpan(new ForegroundColorSpan(Color.parseColor("#006699")), 12, buildDateText.length(), 0);
        buildDateText.setSpan(new StyleSpan(Typeface.BOLD), 12, buildDateText.length(), 0);
        txtBuildDate.setLayoutParams(infoParams);
        txtBuildDate.setText(buildDateText);
        txtBuildDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        linearLayout.addView(txtBuildDate);
        TextView txtCopyright = new TextView(context);
        txtCopyright.setLayoutParams(infoParams);
        txtCopyright.setText(Html.fromHtml("&#169; 2010-2014 <a href=\"http://www.vendor.example\">Example Vendor Ltd.</a> All rights reserved"));
        txtCopyright.setMovementMethod(LinkMovementMethod.getInstance());
        txtCopyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        linearLayout.addView(txtCopyright);
        return linearLayout;
    }

    public String getBuildDate(Context context) {
        // In this pattern "kk" is the hour from 1 to 24.
        return getBuildDate(context, "dd/MM/yyyy kk:mm:ss");
    }

    // the build date is taken from the timestamp of the APK's manifest entry
    public String getBuildDate(Context context, String sDateFormat) {
        try {
            // sourceDir is the path of the installed APK.
            ZipFile zipFile = new ZipFile(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
            ZipEntry entry = zipFile.getEntry("META-INF/MANIFEST.MF");
            zipFile.close();
            return DateFormat.format(sDateFormat, new Date(entry.getTime())).toString();
        } catch (Exception e) {
            // Any failure gives null, which String.format shows as "null".
            return null;
        }
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Null here is shown as "null" in the version line.
            return null;
        }
    }
}
