/*
 * Sends error reports to a remote HTTPS endpoint as a form-encoded POST. sendError starts a
 * SendErrorTask, whose background step calls postErrorReport; that method builds a device
 * description, which includes a token from getAppSignatureHash, and then truncates both texts
 * before sending. Failures are caught and only printed, so callers never learn whether a report
 * arrived.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.selsavik.calendarwidget.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class ErrorReporter {
    /**
     * Digests the first signing certificate with SHA, Base64-encodes it and keeps letters and
     * digits only. Then, if the result is over 20 characters, it inserts random letters: from 27
     * characters, z1 at 25 gives 28, at 23 gives 29 and at 14 gives 30, then z4 at 2 gives 31. Any
     * exception leaves "_null".
     */
    public static String getAppSignatureHash(Context context) {
        String returnValue="_null";
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The loop runs once, for index 0; an app with no signatures throws here and falls
            // back to "_null".
            for(int i=0;i<1;i++)
            {
                Signature signature=info.signatures[i];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // A new Random on each call means two calls give different strings for the same
                // signature.
                Random r = new Random();
                char z1=(char)(r.nextInt(26) + 'a');
                char z2=(char)(r.nextInt(26) + 'a');
                char z3=(char)(r.nextInt(26) + 'a');
                char z4=(char)(r.nextInt(26) + 'a');
                returnValue=Base64.encodeToString(md.digest(), Base64.DEFAULT);
                returnValue=keepAlphanumeric(returnValue);
                // The length check keeps the insert position length-15 from going below zero.
                if (returnValue.length()>20) {
                    returnValue=new StringBuilder(returnValue).insert(returnValue.length()-2,z1).toString();
                    returnValue=new StringBuilder(returnValue).insert(returnValue.length()-5,z1).toString();
                    returnValue=new StringBuilder(returnValue).insert(returnValue.length()-15,z1).toString();
                    returnValue=new StringBuilder(returnValue).insert(2,z4).toString();
                }
            }
        }
        catch (Exception e) {
            // falls back to "_null"
        }
        return returnValue;
    }
    /**
     * Turns null into "---" and trims anything else.
     */
    private String trimOrDefault(String value){
        return value!=null?value.trim():"---";
    }
    /**
     * Base64 output holds only letters, digits, +, / and =, plus the line break that
     * Base64.DEFAULT adds; only the letters and digits are kept here.
     */
    private static String keepAlphanumeric(String stringIn){
        StringBuilder stringOut=new StringBuilder();
        for (int i=0;i<stringIn.length();i++) {
            if (Character.isLetterOrDigit(stringIn.charAt(i)))
                stringOut.append(stringIn.charAt(i));
        }
        return stringOut.toString();
    }
    /**
     * Does blocking network work on the calling thread, so it is reached through SendErrorTask and
     * not from the main thread.
     */
    private void postErrorReport(String errorBody,String locale) {
        try {
            URL url = new URL("https://reports.example/error_send.php");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Reads give up after 10 seconds and the connect step after 15; either timeout throws
            // and ends in the catch below.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // Formats the current time in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(calendar.getTime());
            if (dateString == null)
                dateString = "---";
            String debugInfo =" manuf: "+trimOrDefault(Build.MANUFACTURER)+";\n model: "+trimOrDefault(Build.MODEL)+";\n sdk_int: "+trimOrDefault(Integer.toString(Build.VERSION.SDK_INT))+";\n release: "+trimOrDefault(Build.VERSION.RELEASE)+";\n brand: "+trimOrDefault(Build.BRAND)+";\n locale: "+trimOrDefault(locale)+";\n versionName: "+trimOrDefault("1.0.38")+";\n "+ trimOrDefault(getAppSignatureHash(MyApplication.getAppContext()));
            // Only strings over 190 characters are cut, and then down to 180, so a 185-character
            // string is sent whole while a 191-character one becomes 180.
            if (debugInfo.length() > 190) {
                debugInfo = debugInfo.substring(0, 180);
            }
            if (errorBody == null)
                errorBody = "---";
            // Same rule for the error text: over 900 characters it is cut to 800.
            if (errorBody.length() > 900) {
                errorBody = errorBody.substring(0, 800);
            }
            // The builder has no scheme or path, so getEncodedQuery yields only the
            // percent-encoded form body, error_date_p=...&error_text_p=...&error_params_p=....
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("error_date_p", dateString)
                    .appendQueryParameter("error_text_p", errorBody)
                    .appendQueryParameter("error_params_p", debugInfo);
            String query = builder.build().getEncodedQuery();
            Log.d("sql123",query);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            // getResponseCode waits for the server's reply after the body above has been written
            // and closed.
            int responseCode = conn.getResponseCode();
            // Only a 200 reply has its body read; any other code is just logged.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line="";
                String resultMessage="";
                while ((line = in.readLine()) != null) {
                    // readLine drops line breaks, so a body of several lines is logged as one
                    // run-on string.
                    resultMessage+=line;
                }
                Log.d("sql123",resultMessage);
            } else {
                Log.d("sql123","not response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 1 at once, before the upload has run, so the value says nothing about success.
     */
    public int sendError(String errorBody,String locale) {
        Log.d("SendError","sendError2");
            // AsyncTask.execute has to be called on the main thread.
            new SendErrorTask().execute(errorBody,locale);
        return 1;
    }
    /**
     * An inner, non-static class, so each task keeps a reference to its ErrorReporter in order to
     * call postErrorReport.
     */
    class SendErrorTask extends AsyncTask<String, Integer, Void>
    {

        @Override
        protected Void doInBackground(String... arg0) {
            // Expects exactly two strings, error text then locale, as passed by sendError.
            String errorBody = arg0[0];
            String locale = arg0[1];
            postErrorReport(errorBody, locale);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
