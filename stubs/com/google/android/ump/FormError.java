// Stand-in for the Google User Messaging Platform SDK (not rebuilt here): a form error; the
// stand-in's form never fails, so it hands none out.
package com.google.android.ump;

public class FormError {
}
