/*
 * Shows a title and a radio group with confirm and cancel buttons. On confirm it closes and passes
 * a type code for the checked option to the registered OnChooseListener.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellatec.R;

/**
 *选择
 */
public class AlertChooseDialog extends Dialog {


  private OnChooseListener listener;
  private TextView titleView;

  public AlertChooseDialog(Context context) {
    super(context, R.style.dialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alert_choose_dialog_layout);
    this.titleView = (TextView)findViewById(R.id.title_tv);

      final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.alert_rg);
      findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The dialog closes before the listener runs, so confirm always dismisses it, even when
          // no listener is set.
          dismiss();
          if (listener != null) {
            // Option ids map to codes in a fixed order: one gives -1, two gives 0, three gives 2
            // and four gives 1. When nothing is checked the id matches no branch, so the initial
            // -1 is passed.
            int chooseID = radioGroup.getCheckedRadioButtonId();
            int type = -1;
            if(chooseID == R.id.alert_one) {
              type = -1;
            }else if(chooseID == R.id.alert_two) {
              type = 0;
            }else if(chooseID == R.id.alert_three) {
              type = 2;
            }else if(chooseID == R.id.alert_four) {
              type = 1;
            }
            listener.onChoose(type);
          }
        }
      });
      findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
              dismiss();
          }
      });



    setCanceledOnTouchOutside(true);
  }


  /**
   * Can be set at any time before confirm is tapped, because the click handler reads the field
   * only when the button is pressed.
   */
  public void setOnChooseClickListener(OnChooseListener listener) {
      this.listener = listener;
  }

  public interface OnChooseListener {
      void onChoose(int type);
  }



}
