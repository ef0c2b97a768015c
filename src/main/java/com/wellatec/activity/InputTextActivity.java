/*
 * Generic single-field editor opened for a result. The caller configures it through the
 * INPUT_TYPE, DEFAULT_TEXT and LENGTH extras and reads the confirmed text back from EXTRA_KEY. The
 * right header button checks the text, returns RESULT_OK with it and closes the screen.
 */
package com.wellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.utils.AppUtils;
import com.wellatec.utils.StringUtils;

public class InputTextActivity extends TextHeaderActivity {


    public static final String EXTRA_KEY = "extra_key";
    public static final String DEFAULT_TEXT = "default_text";
    public static final String LENGTH = "length";
    public static final String INPUT_TYPE = "input_type";

    private EditText text;
    /**
     * Defaults to plain text when the caller sends no INPUT_TYPE; onRightClick also uses it to
     * decide whether the phone check applies.
     */
    private int input_type = InputType.TYPE_CLASS_TEXT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_text_layout);
        text = (EditText) findViewById(R.id.input);

        if (getIntent() != null && getIntent().hasExtra(INPUT_TYPE)) {
            input_type = getIntent().getIntExtra(INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        }

        text.setInputType(input_type);


        if (getIntent() != null && getIntent().hasExtra(DEFAULT_TEXT)) {
            text.setText(getIntent().getStringExtra(DEFAULT_TEXT));
            // Places the cursor after the default text so typing appends to it.
            text.setSelection(text.length());
        }


        if (getIntent() != null && getIntent().hasExtra(LENGTH)) {
            // Caps the length only when LENGTH is supplied; without it this code sets no limit.
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntent().getIntExtra(LENGTH, 20))});
        }


    }
	
	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(TextHeaderActivity.HeaderStyle.BOTH, "填写信息");
		right.setText("确定");
	}

    @Override
    protected void onRightClick(View view) {
        AppUtils.closeSoftInputFromWindow(InputTextActivity.this, text);
		String str = text.getText().toString();
        // Fires only when the type is exactly TYPE_CLASS_PHONE, so a phone type combined with
        // extra flags skips it; it also runs before the empty check.
        if(input_type == InputType.TYPE_CLASS_PHONE && !StringUtils.isMobileNO(str)){ //验证电话
            Toast.makeText(this, "请输入有效电话号码", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(str)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_KEY, str);
			setResult(RESULT_OK, intent);
			finish();
		}
    }

}
