/*
 * Checks whether the app holds the INTERNET permission and, when it does not, shows an alert
 * titled GeoItemProvider asking for it. The OK button only dismisses the dialog, so the caller
 * carries on without the permission.
 */
package com.calterix.geoitems;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

class CheckPermissions
{
  private static boolean checkPermission(Activity activity, final String permission)
  {
    // Any result other than PERMISSION_GRANTED yields false. checkCallingOrSelfPermission counts
    // the permission as held when either the calling process or the app itself holds it.
    return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  private static void showDialog(Activity activity, final String text)
  {
    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
    alertDialog.setTitle("GeoItemProvider").setPositiveButton("OK", new DialogInterface.OnClickListener()
    {
      @Override public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
    });
    alertDialog.setMessage(text);
    alertDialog.create().show();
  }

  public static void checkPermissions(Activity activity)
  {
    if(!checkPermission(activity, Manifest.permission.INTERNET))
    {
      showDialog(activity,
          "PLEASE ADD PERMESSION 'android.permission.INTERNET'");
    }
  }
}
