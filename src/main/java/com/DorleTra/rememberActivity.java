/*
 * Asks the server to handle a forgotten password for the email typed into remember_text. The
 * button starts rememberTask, which hides the field and button, shows a progress text and sends
 * the email in a SOAP "recuerdo" request. A cleaned reply of "si" counts as success. On success
 * only the confirmation text stays; on any other reply or an exception, the field and button come
 * back with an explanation.
 */
package com.DorleTra;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class rememberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remember);
        
       final Button rememberB = (Button) findViewById(R.id.rememberB);
        rememberB.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {    
                rememberTask remember = new rememberTask ();
                remember.execute();
           }
        }); 
    }
    
    /**
     * Removes commas, brackets and spaces, so a reply of "[si]" becomes "si".
     */
    private String quitarXtra (String dato){
       String finalString = dato;
       finalString = finalString.replace(",", "");
       finalString = finalString.replace("]", "");
       finalString = finalString.replace("[", "");
       finalString = finalString.replace(" ", "");
       return finalString;
    }
    
    public class rememberTask extends AsyncTask<Void, Void, Boolean> {
        
        /**
         * error stays empty unless a step throws. onPostExecute uses that to tell a plain negative
         * reply from a failed call.
         */
        TextView remember;
        TextView label;
        Button rememberB;
        String email;
        String error = "";

        @Override
        protected void onPreExecute() { 
            remember = (TextView) findViewById(R.id.remember_text);
            label = (TextView) findViewById(R.id.remember_label);
            rememberB = (Button) findViewById(R.id.rememberB);
            // The email is read on the UI thread before the views are hidden, so the background
            // step uses only this copy.
            email = remember.getText().toString();
            // Hiding the button keeps a second request from starting while this one runs. It is
            // shown again only on failure.
            rememberB.setVisibility(View.INVISIBLE);
            remember.setVisibility(View.INVISIBLE);
            label.setText(getString(R.string.remembering_pass));
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {           
        try{
            String METHOD_NAME = "recuerdo";
            String NAMESPACE = "http://www.donors.example/webservices/";
            SoapObject Request;
            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("correo",email);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            
            envelope.dotNet = false;
            envelope.setOutputSoapObject(Request);
            
            String SOAP_ACTION = "http://www.donors.example/webservices/recuerdo";
            String url = "https://www.donors.example/webservices/iforgot.php";
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            
            SoapObject Result = (SoapObject) envelope.bodyIn;
            
            
            System.out.println(Result);
            
            String result = Result.getProperty(0).toString();

            String dato = quitarXtra (result);
             System.out.println(dato);
           
             // Any reply other than "si" gives false with error still empty.
             return dato.equals("si");
             
        } catch (IOException e) {
            // The exception's text, class and message, goes into error so the retry message can
            // show it.
            error = error+e;
            return false;
        } catch (XmlPullParserException e) {
            error = error+e;
            return false;
        } catch (ClassCastException e) {
            error = error+e;
            return false;
        }catch (Exception e) {
            error = error+e;
            return false;
        }     
        }
    
        @Override
        protected void onPostExecute(final Boolean loged) {
            
            if (loged) {
                    label.setText(getString(R.string.remember_ok));
                 
            } else {
                 
                // An empty error means the server answered but not with "si", so the fixed
                // not-found text is shown. Otherwise the label shows the retry prompt plus the
                // exception text.
                label.setText(error.isEmpty() ? "DorleTra can not find your email address, please check if it's ok and try again." : getString(R.string.try_again) + " " + error);
                // Restoring both views lets the user correct the email and try again.
                remember.setVisibility(View.VISIBLE);
                rememberB.setVisibility(View.VISIBLE);
                

            }
        }
        
    }
}
