package io.parking.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A phone number field of a country ([iso]). Java, so Kotlin callers can use setIso() and .iso. */
public class PhoneNumberEditText extends AppCompatEditText {
  private String iso;

  public PhoneNumberEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public String getIso() {
    return iso;
  }

  public void setIso(String iso) {
    this.iso = iso;
  }

  /** What is written before a country calling code. */
  public String getPrePreFix() {
    return "+";
  }

  public void setCustomHint(String hint) {
    setHint(hint);
  }

  /** Gives [listener] the calling code of the country ("1" for US), if there is a country. */
  public void setOnPhoneCodeResolved(Function1<String, Unit> listener) {
    if (iso != null) listener.invoke(String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso)));
  }

  /** Gives [listener] the number typed as a national number of the country, if it reads as one. */
  public void setOnPhoneNationalResolved(Function1<String, Unit> listener) {
    try {
      listener.invoke(String.valueOf(PhoneNumberUtil.getInstance().parse(String.valueOf(getText()), iso).getNationalNumber()));
    } catch (NumberParseException e) {
      // not a number: nothing to give
    }
  }
}
