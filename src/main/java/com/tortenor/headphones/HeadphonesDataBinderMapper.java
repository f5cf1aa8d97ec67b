/*
 * Maps Android layout resources to the data-binding objects that wrap their inflated views,
 * through the DataBinderMapper overrides that the androidx data binding runtime calls. Two tables
 * drive it: LayoutTagMap turns a root view's tag string into an R.layout id, and
 * INTERNAL_LAYOUT_ID_LOOKUP turns an R.layout id into a local constant from 1 to 40. getDataBinder
 * switches on that constant, checks that the view's tag is exactly the expected "layout/<name>_0"
 * string, and builds the matching binding class from the supplied component and view. Layout ids
 * missing from the table yield null rather than an error, while a known layout with a missing or
 * mismatched tag throws. Both tables are filled once in static initializers and this class only
 * reads them afterwards, so adding a layout means changing the constant, both tables and the
 * switch together.
 */
package com.tortenor.headphones;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Declared final, so the lookup behaviour cannot be changed by subclassing; the class keeps no
 * instance state, and each getDataBinder call either builds a new binding, returns null or throws.
 */
public final class HeadphonesDataBinderMapper extends DataBinderMapper {
  /**
   * The local layout constants run from 1 to 40 with no gaps or repeats. They must stay above zero
   * because SparseIntArray.get returns 0 for a missing key, and getDataBinder treats 0 as a layout
   * this mapper does not handle, so a constant of 0 would make its layout unreachable.
   */
  private static final int LAYOUT_FRAGMENTACCOUNTSUCCESS = 1;

  private static final int LAYOUT_FRAGMENTANALYTICS = 2;

  private static final int LAYOUT_FRAGMENTCONFIRMCONNECTION = 3;

  private static final int LAYOUT_FRAGMENTCREATEACCOUNT = 4;

  private static final int LAYOUT_FRAGMENTDASHBOARD = 5;

  private static final int LAYOUT_FRAGMENTDISCOVERYREQUIREMENTS = 6;

  private static final int LAYOUT_FRAGMENTFIRMWARERELEASENOTES = 7;

  private static final int LAYOUT_FRAGMENTFIRMWAREUPDATECOMPLETED = 8;

  private static final int LAYOUT_FRAGMENTFORGOTPASSWORD = 9;

  private static final int LAYOUT_FRAGMENTFORGOTPASSWORDSUCCESS = 10;

  private static final int LAYOUT_FRAGMENTGETSTARTED = 11;

  private static final int LAYOUT_FRAGMENTHEADPHONESDETAIL = 12;

  private static final int LAYOUT_FRAGMENTHEADPHONESRENAME = 13;

  private static final int LAYOUT_FRAGMENTNOTCONNECTED = 14;

  private static final int LAYOUT_FRAGMENTPERMISSIONS = 15;

  private static final int LAYOUT_FRAGMENTREGISTERDEVICE = 16;

  private static final int LAYOUT_FRAGMENTREGISTRATIONINTRODUCTION = 17;

  private static final int LAYOUT_FRAGMENTREGISTRATIONSUCCESS = 18;

  private static final int LAYOUT_FRAGMENTSETTINGS = 19;

  private static final int LAYOUT_FRAGMENTSIGNIN = 20;

  private static final int LAYOUT_ITEMARTICLE = 21;

  private static final int LAYOUT_ITEMARTICLEDETAILHEADERIMAGE = 22;

  private static final int LAYOUT_ITEMARTICLEDETAILIMAGE = 23;

  private static final int LAYOUT_ITEMARTICLEDETAILTEXT = 24;

  private static final int LAYOUT_ITEMARTICLEDETAILTITLE = 25;

  private static final int LAYOUT_ITEMARTICLEPRODUCT = 26;

  private static final int LAYOUT_ITEMINFOACTIONABLE = 27;

  private static final int LAYOUT_ITEMINFOBUTTON = 28;

  private static final int LAYOUT_ITEMINFODEVICESUMMARY = 29;

  private static final int LAYOUT_ITEMINFODIVIDER = 30;

  private static final int LAYOUT_ITEMINFOKEYVALUE = 31;

  private static final int LAYOUT_ITEMINFOPROGRESS = 32;

  private static final int LAYOUT_ITEMINFOSEEKBAR = 33;

  private static final int LAYOUT_ITEMINFOSMALLTITLE = 34;

  private static final int LAYOUT_ITEMINFOTEXT = 35;

  private static final int LAYOUT_ITEMINFOTEXTSPANNABLE = 36;

  private static final int LAYOUT_ITEMINFOTITLE = 37;

  private static final int LAYOUT_ITEMINFOTOGGLE = 38;

  private static final int LAYOUT_ITEMINFOVALUESET = 39;

  /**
   * The highest constant, 40, equals the number of layouts and the initial capacity given to both
   * tables below.
   */
  private static final int LAYOUT_LAYOUTCONNECTING = 40;

  /**
   * Keyed by R.layout resource id and valued by the local constants above; SparseIntArray stores
   * the int keys without boxing, and the capacity of 40 gives room for the 40 puts in the static
   * block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(40);

  static {
    // Runs once when the class is initialised, so the table is complete before any getDataBinder
    // call reads it. Insertion order does not affect lookups, but each key must be the same
    // R.layout id that LayoutTagMap stores for the matching tag, or getLayoutId and getDataBinder
    // would disagree about a layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_account_success, LAYOUT_FRAGMENTACCOUNTSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_analytics, LAYOUT_FRAGMENTANALYTICS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_confirm_connection, LAYOUT_FRAGMENTCONFIRMCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_create_account, LAYOUT_FRAGMENTCREATEACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_dashboard, LAYOUT_FRAGMENTDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_discovery_requirements, LAYOUT_FRAGMENTDISCOVERYREQUIREMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_firmware_release_notes, LAYOUT_FRAGMENTFIRMWARERELEASENOTES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_firmware_update_completed, LAYOUT_FRAGMENTFIRMWAREUPDATECOMPLETED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_forgot_password, LAYOUT_FRAGMENTFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_forgot_password_success, LAYOUT_FRAGMENTFORGOTPASSWORDSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_get_started, LAYOUT_FRAGMENTGETSTARTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_headphones_detail, LAYOUT_FRAGMENTHEADPHONESDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_headphones_rename, LAYOUT_FRAGMENTHEADPHONESRENAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_not_connected, LAYOUT_FRAGMENTNOTCONNECTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_permissions, LAYOUT_FRAGMENTPERMISSIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_register_device, LAYOUT_FRAGMENTREGISTERDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_registration_introduction, LAYOUT_FRAGMENTREGISTRATIONINTRODUCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_registration_success, LAYOUT_FRAGMENTREGISTRATIONSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.fragment_sign_in, LAYOUT_FRAGMENTSIGNIN);
    // The item_ layouts follow with constants 21 to 40; their entries work exactly like the
    // fragment_ ones above.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_article, LAYOUT_ITEMARTICLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_article_detail_header_image, LAYOUT_ITEMARTICLEDETAILHEADERIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_article_detail_image, LAYOUT_ITEMARTICLEDETAILIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_article_detail_text, LAYOUT_ITEMARTICLEDETAILTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_article_detail_title, LAYOUT_ITEMARTICLEDETAILTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_article_product, LAYOUT_ITEMARTICLEPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_actionable, LAYOUT_ITEMINFOACTIONABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_button, LAYOUT_ITEMINFOBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_device_summary, LAYOUT_ITEMINFODEVICESUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_divider, LAYOUT_ITEMINFODIVIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_keyvalue, LAYOUT_ITEMINFOKEYVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_progress, LAYOUT_ITEMINFOPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_seekbar, LAYOUT_ITEMINFOSEEKBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_small_title, LAYOUT_ITEMINFOSMALLTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_text, LAYOUT_ITEMINFOTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_text_spannable, LAYOUT_ITEMINFOTEXTSPANNABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_title, LAYOUT_ITEMINFOTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_toggle, LAYOUT_ITEMINFOTOGGLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.item_info_valueset, LAYOUT_ITEMINFOVALUESET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortenor.headphones.R.layout.layout_connecting, LAYOUT_LAYOUTCONNECTING);
  }

  /**
   * Turns a root view tag such as "layout/fragment_settings_0" into R.layout.fragment_settings by
   * reading LayoutTagMap, and returns 0 for any tag it does not know. This is the only method in
   * the class that touches LayoutTagMap, so that nested class's static initialiser first runs on
   * the first call here and not when this mapper loads.
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap accepts a null key and would also return null for it, so this check only skips the
    // lookup; a null tag and an unknown tag both produce 0, and callers cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    // The map holds boxed Integer values and get returns null for an unknown tag; the ternary
    // tests for null before unboxing, so an unknown tag gives 0 instead of a NullPointerException.
    Integer tmpVal = LayoutTagMap.layoutTags.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Chooses and constructs the binding for a single root view. The layout id is first translated
   * through INTERNAL_LAYOUT_ID_LOOKUP, and only ids found there go on to the tag check and switch.
   * For example, R.layout.fragment_sign_in maps to 20, the switch reaches LAYOUT_FRAGMENTSIGNIN,
   * and a view tagged "layout/fragment_sign_in_0" yields a new
   * RegistrationFormBindingImpl(component, view).
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for an id that was never put, so an unknown layout gives 0 here
    // and goes straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so an untagged view passed with a foreign layout
      // id returns null instead of throwing.
      final Object tag = view.getTag();
      // A known layout whose view has no tag at all raises a plain RuntimeException, unlike the
      // IllegalArgumentException each case raises for a tag that is present but wrong.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows one pattern: compare the tag with the single string that layout's root
      // carries, construct its binding on a match, and otherwise throw with the layout name and
      // the received tag. Binding class names do not follow layout names (fragment_account_success
      // produces AccountCreatedBinding), so within this class the switch is the only place that
      // pairs the two.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTACCOUNTSUCCESS: {
          // equals is called on the literal, so a tag object that is not an equal String simply
          // fails the match; the comparison is exact, so a tag such as
          // "layout/fragment_account_success_1" reaches the throw below.
          if ("layout/fragment_account_success_0".equals(tag)) {
            return new com.tortenor.headphones.binding.AccountCreatedBinding(component, view);
          }
          // The message carries the received tag, so a mismatch between a view and the layout id
          // passed with it can be read straight from the exception.
          throw new IllegalArgumentException("The tag for fragment_account_success is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTANALYTICS: {
          if ("layout/fragment_analytics_0".equals(tag)) {
            return new com.tortenor.headphones.binding.FragmentAnalyticsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_analytics is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIRMCONNECTION: {
          if ("layout/fragment_confirm_connection_0".equals(tag)) {
            return new com.tortenor.headphones.binding.FragmentConfirmConnectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_confirm_connection is invalid. Received: " + tag);
        }
        // fragment_create_account is constant 4 and is bound by RegistrationBindingImpl; renaming
        // the layout means editing the tag literal, the error message and both table entries
        // together.
        case  LAYOUT_FRAGMENTCREATEACCOUNT: {
          if ("layout/fragment_create_account_0".equals(tag)) {
            return new com.tortenor.headphones.binding.RegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_account is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDASHBOARD: {
          if ("layout/fragment_dashboard_0".equals(tag)) {
            return new com.tortenor.headphones.binding.DashboardListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dashboard is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDISCOVERYREQUIREMENTS: {
          if ("layout/fragment_discovery_requirements_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ImageTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_discovery_requirements is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFIRMWARERELEASENOTES: {
          if ("layout/fragment_firmware_release_notes_0".equals(tag)) {
            return new com.tortenor.headphones.binding.DeviceDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_firmware_release_notes is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFIRMWAREUPDATECOMPLETED: {
          if ("layout/fragment_firmware_update_completed_0".equals(tag)) {
            return new com.tortenor.headphones.binding.FirmwareUpdateCompletedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_firmware_update_completed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORGOTPASSWORD: {
          if ("layout/fragment_forgot_password_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ForgotPasswordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORGOTPASSWORDSUCCESS: {
          if ("layout/fragment_forgot_password_success_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ButtonTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_forgot_password_success is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGETSTARTED: {
          if ("layout/fragment_get_started_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ImageTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_get_started is invalid. Received: " + tag);
        }
        // A call with R.layout.fragment_headphones_detail looks up 12 in the table and lands here,
        // producing a RecyclerBinding when the tag is "layout/fragment_headphones_detail_0".
        case  LAYOUT_FRAGMENTHEADPHONESDETAIL: {
          if ("layout/fragment_headphones_detail_0".equals(tag)) {
            return new com.tortenor.headphones.binding.RecyclerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_headphones_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHEADPHONESRENAME: {
          if ("layout/fragment_headphones_rename_0".equals(tag)) {
            return new com.tortenor.headphones.binding.RenameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_headphones_rename is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNOTCONNECTED: {
          if ("layout/fragment_not_connected_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ConnectingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_not_connected is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPERMISSIONS: {
          if ("layout/fragment_permissions_0".equals(tag)) {
            return new com.tortenor.headphones.binding.OobPermissionsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_permissions is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTERDEVICE: {
          if ("layout/fragment_register_device_0".equals(tag)) {
            return new com.tortenor.headphones.binding.RegistrationProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_register_device is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATIONINTRODUCTION: {
          if ("layout/fragment_registration_introduction_0".equals(tag)) {
            return new com.tortenor.headphones.binding.RegistrationButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_introduction is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATIONSUCCESS: {
          if ("layout/fragment_registration_success_0".equals(tag)) {
            return new com.tortenor.headphones.binding.RegistrationSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_success is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGS: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new com.tortenor.headphones.binding.AnalyticsOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNIN: {
          if ("layout/fragment_sign_in_0".equals(tag)) {
            return new com.tortenor.headphones.binding.RegistrationFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sign_in is invalid. Received: " + tag);
        }
        // The item_ cases start here at constant 21 and are checked the same way as the fragment_
        // ones, with one exact tag per layout.
        case  LAYOUT_ITEMARTICLE: {
          if ("layout/item_article_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ArticleItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_article is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMARTICLEDETAILHEADERIMAGE: {
          if ("layout/item_article_detail_header_image_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ArticleDetailHeaderImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_article_detail_header_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMARTICLEDETAILIMAGE: {
          if ("layout/item_article_detail_image_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ArticleDetailImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_article_detail_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMARTICLEDETAILTEXT: {
          if ("layout/item_article_detail_text_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ArticleDetailTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_article_detail_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMARTICLEDETAILTITLE: {
          if ("layout/item_article_detail_title_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ArticleDetailTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_article_detail_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMARTICLEPRODUCT: {
          if ("layout/item_article_product_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ProductItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_article_product is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOACTIONABLE: {
          if ("layout/item_info_actionable_0".equals(tag)) {
            return new com.tortenor.headphones.binding.InfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_actionable is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOBUTTON: {
          if ("layout/item_info_button_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_button is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFODEVICESUMMARY: {
          if ("layout/item_info_device_summary_0".equals(tag)) {
            return new com.tortenor.headphones.binding.DetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_device_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFODIVIDER: {
          if ("layout/item_info_divider_0".equals(tag)) {
            return new com.tortenor.headphones.binding.SectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_divider is invalid. Received: " + tag);
        }
        // item_info_keyvalue is constant 31 and is bound by HeadphonesDetailBinding, while
        // fragment_headphones_detail above uses RecyclerBinding; only these cases fix which class
        // each layout gets.
        case  LAYOUT_ITEMINFOKEYVALUE: {
          if ("layout/item_info_keyvalue_0".equals(tag)) {
            return new com.tortenor.headphones.binding.HeadphonesDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_keyvalue is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOPROGRESS: {
          if ("layout/item_info_progress_0".equals(tag)) {
            return new com.tortenor.headphones.binding.FirmwareProgressBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOSEEKBAR: {
          if ("layout/item_info_seekbar_0".equals(tag)) {
            return new com.tortenor.headphones.binding.VoicePassThroughBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_seekbar is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOSMALLTITLE: {
          if ("layout/item_info_small_title_0".equals(tag)) {
            return new com.tortenor.headphones.binding.TextLabelItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_small_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOTEXT: {
          if ("layout/item_info_text_0".equals(tag)) {
            return new com.tortenor.headphones.binding.DeviceStateItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOTEXTSPANNABLE: {
          if ("layout/item_info_text_spannable_0".equals(tag)) {
            return new com.tortenor.headphones.binding.SpannedTextItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_text_spannable is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOTITLE: {
          if ("layout/item_info_title_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ItemInfoTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOTOGGLE: {
          if ("layout/item_info_toggle_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ItemInfoToggleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_toggle is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOVALUESET: {
          if ("layout/item_info_valueset_0".equals(tag)) {
            return new com.tortenor.headphones.binding.ItemInfoValuesetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_valueset is invalid. Received: " + tag);
        }
        // The last case, constant 40, must stay in step with LAYOUT_LAYOUTCONNECTING and its
        // entries in both tables. A constant added to the lookup without a case here would pass
        // the greater-than-zero check, match no case, and fall out of the switch to return null.
        case  LAYOUT_LAYOUTCONNECTING: {
          if ("layout/layout_connecting_0".equals(tag)) {
            return new com.tortenor.headphones.binding.LayoutConnectingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_connecting is invalid. Received: " + tag);
        }
      }
    }
    // Reached for a layout id absent from INTERNAL_LAYOUT_ID_LOOKUP, or for a known constant with
    // no case. A matching case with a valid tag returns earlier and a bad tag throws, so null here
    // never means a tag problem.
    return null;
  }

  // No layout binds several root views; this only checks that the first view is tagged.
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array has no root to inspect, so it returns null before the layout id is
    // even looked up.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table as the single-view overload, so the same rule that 0 means unknown
    // decides whether the tag is checked at all.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; any further roots in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so callers asking for a multi-root binding get
    // null even for the 40 known layouts and must handle that result.
    return null;
  }

  /**
   * Returns a new, empty list on each call, so this mapper names no further mappers to consult.
   * The capacity of 1 only presizes the list, and since each call gets its own list, a caller that
   * modifies it does not affect later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    return result;
  }

  /**
   * Holds the reverse direction of the lookup, from view tag string to R.layout id, and within
   * this class only getLayoutId reads it. Because it is a static nested class, its initialiser
   * runs on the first use of layoutTags, so the 40 string keys are not built until a tag is looked
   * up.
   */
  static final class LayoutTagMap {
    /**
     * The field reference is final but the HashMap itself is mutable; nothing in this class
     * changes it after the static block fills it.
     */
    final static HashMap<String, Integer> layoutTags;

    static {
      // HashMap rounds a requested capacity of 40 up to a 64-slot table whose resize threshold at
      // the default 0.75 load factor is 48, so the 40 puts below fit without rehashing.
      layoutTags = new HashMap<>(40);
      // Each key is the literal that the matching switch case compares against, and each value is
      // the R.layout id also used as a key in INTERNAL_LAYOUT_ID_LOOKUP. For example,
      // "layout/fragment_settings_0" gives R.layout.fragment_settings, which that table maps to
      // 19, and that selects the AnalyticsOptionBindingImpl case.
      layoutTags.put("layout/fragment_account_success_0", com.tortenor.headphones.R.layout.fragment_account_success);
      layoutTags.put("layout/fragment_analytics_0", com.tortenor.headphones.R.layout.fragment_analytics);
      layoutTags.put("layout/fragment_confirm_connection_0", com.tortenor.headphones.R.layout.fragment_confirm_connection);
      layoutTags.put("layout/fragment_create_account_0", com.tortenor.headphones.R.layout.fragment_create_account);
      layoutTags.put("layout/fragment_dashboard_0", com.tortenor.headphones.R.layout.fragment_dashboard);
      layoutTags.put("layout/fragment_discovery_requirements_0", com.tortenor.headphones.R.layout.fragment_discovery_requirements);
      layoutTags.put("layout/fragment_firmware_release_notes_0", com.tortenor.headphones.R.layout.fragment_firmware_release_notes);
      layoutTags.put("layout/fragment_firmware_update_completed_0", com.tortenor.headphones.R.layout.fragment_firmware_update_completed);
      layoutTags.put("layout/fragment_forgot_password_0", com.tortenor.headphones.R.layout.fragment_forgot_password);
      layoutTags.put("layout/fragment_forgot_password_success_0", com.tortenor.headphones.R.layout.fragment_forgot_password_success);
      layoutTags.put("layout/fragment_get_started_0", com.tortenor.headphones.R.layout.fragment_get_started);
      layoutTags.put("layout/fragment_headphones_detail_0", com.tortenor.headphones.R.layout.fragment_headphones_detail);
      layoutTags.put("layout/fragment_headphones_rename_0", com.tortenor.headphones.R.layout.fragment_headphones_rename);
      layoutTags.put("layout/fragment_not_connected_0", com.tortenor.headphones.R.layout.fragment_not_connected);
      layoutTags.put("layout/fragment_permissions_0", com.tortenor.headphones.R.layout.fragment_permissions);
      layoutTags.put("layout/fragment_register_device_0", com.tortenor.headphones.R.layout.fragment_register_device);
      layoutTags.put("layout/fragment_registration_introduction_0", com.tortenor.headphones.R.layout.fragment_registration_introduction);
      layoutTags.put("layout/fragment_registration_success_0", com.tortenor.headphones.R.layout.fragment_registration_success);
      layoutTags.put("layout/fragment_settings_0", com.tortenor.headphones.R.layout.fragment_settings);
      layoutTags.put("layout/fragment_sign_in_0", com.tortenor.headphones.R.layout.fragment_sign_in);
      // The tags of the item_ layouts follow in the same order as the constants 21 to 40, though
      // HashMap lookups do not depend on that order.
      layoutTags.put("layout/item_article_0", com.tortenor.headphones.R.layout.item_article);
      layoutTags.put("layout/item_article_detail_header_image_0", com.tortenor.headphones.R.layout.item_article_detail_header_image);
      layoutTags.put("layout/item_article_detail_image_0", com.tortenor.headphones.R.layout.item_article_detail_image);
      layoutTags.put("layout/item_article_detail_text_0", com.tortenor.headphones.R.layout.item_article_detail_text);
      layoutTags.put("layout/item_article_detail_title_0", com.tortenor.headphones.R.layout.item_article_detail_title);
      layoutTags.put("layout/item_article_product_0", com.tortenor.headphones.R.layout.item_article_product);
      layoutTags.put("layout/item_info_actionable_0", com.tortenor.headphones.R.layout.item_info_actionable);
      layoutTags.put("layout/item_info_button_0", com.tortenor.headphones.R.layout.item_info_button);
      layoutTags.put("layout/item_info_device_summary_0", com.tortenor.headphones.R.layout.item_info_device_summary);
      layoutTags.put("layout/item_info_divider_0", com.tortenor.headphones.R.layout.item_info_divider);
      layoutTags.put("layout/item_info_keyvalue_0", com.tortenor.headphones.R.layout.item_info_keyvalue);
      layoutTags.put("layout/item_info_progress_0", com.tortenor.headphones.R.layout.item_info_progress);
      layoutTags.put("layout/item_info_seekbar_0", com.tortenor.headphones.R.layout.item_info_seekbar);
      layoutTags.put("layout/item_info_small_title_0", com.tortenor.headphones.R.layout.item_info_small_title);
      layoutTags.put("layout/item_info_text_0", com.tortenor.headphones.R.layout.item_info_text);
      layoutTags.put("layout/item_info_text_spannable_0", com.tortenor.headphones.R.layout.item_info_text_spannable);
      layoutTags.put("layout/item_info_title_0", com.tortenor.headphones.R.layout.item_info_title);
      layoutTags.put("layout/item_info_toggle_0", com.tortenor.headphones.R.layout.item_info_toggle);
      layoutTags.put("layout/item_info_valueset_0", com.tortenor.headphones.R.layout.item_info_valueset);
      // This is the last entry. A layout added to the switch without a tag here would make
      // getLayoutId return 0 for its tag, while getDataBinder would still accept that layout when
      // given its R.layout id.
      layoutTags.put("layout/layout_connecting_0", com.tortenor.headphones.R.layout.layout_connecting);
    }
  }
}
