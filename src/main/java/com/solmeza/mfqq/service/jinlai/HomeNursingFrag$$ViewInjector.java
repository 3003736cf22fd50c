/*
 * Binds sixteen view fields of a HomeNursingFrag to views looked up by resource id, and later
 * clears them. inject fetches each view from source through ButterKnife's Finder and casts it to
 * the field's declared type. reset sets the same fields back to null so the fragment stops holding
 * views. inject needs the layout to already contain every id, and reset belongs after those views
 * are gone. Both methods cover the same fields, so a field added to one must be added to the
 * other.
 */
package com.solmeza.mfqq.service.jinlai;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.solmeza.mfqq.R;

public class HomeNursingFrag$$ViewInjector
{
  public HomeNursingFrag$$ViewInjector()
  {
  }

  /**
   * findRequiredView fails with an error carrying the quoted field description when an id is
   * absent. A layout missing any of these ids stops injection at that field, and every field after
   * it stays unset.
   */
  public static void inject(ButterKnife.Finder finder, final HomeNursingFrag target, Object source)
  {
    target.tvChooseTime = (CompatTextView)finder.findRequiredView(source, R.id.tv_choose_time, "field 'tvChooseTime'");
    target.linTemp = ((LinearLayout)finder.findRequiredView(source, R.id.lin_temp, "field 'linTemp'"));
    // The v_temp fields are declared as plain View, so no cast is needed.
    target.vTemp1 = finder.findRequiredView(source, R.id.v_temp1, "field 'vTemp1'");
    target.tvAddress = (CompatTextView)finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvIcAddAddress = (TypefaceTextView)finder.findRequiredView(source, R.id.tv_ic_add_address, "field 'tvIcAddAddress'");
    target.linAddAddressGroup = ((RelativeLayout)finder.findRequiredView(source, R.id.lin_add_address_group, "field 'linAddAddressGroup'"));
    target.vTemp2 = finder.findRequiredView(source, R.id.v_temp2, "field 'vTemp2'");
    target.tvServiceType = (CompatTextView)finder.findRequiredView(source, R.id.tv_service_type, "field 'tvServiceType'");
    target.linServiceTypeGroup = ((RelativeLayout)finder.findRequiredView(source, R.id.lin_service_type_group, "field 'linServiceTypeGroup'"));
    target.vTemp3 = finder.findRequiredView(source, R.id.v_temp3, "field 'vTemp3'");
    target.tvServiceContent = (CompatTextView)finder.findRequiredView(source, R.id.tv_service_content, "field 'tvServiceContent'");
    target.linServiceContentGroup = ((RelativeLayout)finder.findRequiredView(source, R.id.lin_service_content_group, "field 'linServiceContentGroup'"));
    target.linProperGroup = ((LinearLayout)finder.findRequiredView(source, R.id.lin_proper_group, "field 'linProperGroup'"));
    target.linTemp1 = ((LinearLayout)finder.findRequiredView(source, R.id.lin_temp1, "field 'linTemp1'"));
    target.etYourNeed = ((EditText)finder.findRequiredView(source, R.id.et_your_need, "field 'etYourNeed'"));
    target.tvSubmitOrder = (CompatTextView)finder.findRequiredView(source, R.id.tv_submit_order, "field 'tvSubmitOrder'");
  }

  public static void reset(HomeNursingFrag target)
  {
    target.tvChooseTime = null;
    target.linTemp = null;
    target.vTemp1 = null;
    target.tvAddress = null;
    target.tvIcAddAddress = null;
    target.linAddAddressGroup = null;
    target.vTemp2 = null;
    target.tvServiceType = null;
    target.linServiceTypeGroup = null;
    target.vTemp3 = null;
    target.tvServiceContent = null;
    target.linServiceContentGroup = null;
    target.linProperGroup = null;
    target.linTemp1 = null;
    target.etYourNeed = null;
    target.tvSubmitOrder = null;
  }
}
