/*
 * An area-code label next to a number field that returns the full number or the number alone, and
 * checks it only when the area is "+86".
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinia.t2333.R;

public class PhoneNumberView extends LinearLayout {

	private TextView tv_area;
	private EditText et_number; 
	
	public PhoneNumberView(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		InitView();
	}
	private void InitView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_phone_number, this);
		tv_area=(TextView)findViewById(R.id.view_phone_tv_area);
		et_number=(EditText)findViewById(R.id.view_phone_etnumber);
	}
	
	/**
	 * Only "+86" is checked: the raw, untrimmed text must be 11 characters starting with "1". Any
	 * other area code always passes, even with an empty number.
	 */
	public boolean isMobileValid(){
		String area=tv_area.getText().toString();
		String num=et_number.getText().toString();
		if(area.equals("+86")){
			if(num.length()!=11 || !num.startsWith("1")){
				return false;
			}
		}
		
		return true;
	}
	
	public String getFullNumber(){
		// The area text comes first with no separator, and only the number is trimmed.
		return tv_area.getText()+et_number.getText().toString().trim();
	}
	public String getNumberWithoutArea(){
		return et_number.getText().toString().trim();
	}

}
