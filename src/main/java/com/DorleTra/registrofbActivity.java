/*
 * Completes registration for a user whose name, location and email arrive as intent extras, asking
 * only for an optional blood type. A toggle either enables the blood-type spinner or disables it
 * and forces position 8, which the task reads as no blood type. The register button starts
 * registerfbTask, which sends the name, blood type and email, with no password, to a separate
 * endpoint. On "ok" it saves the name and blood type and opens the success screen; on "Existente"
 * it saves only the name and goes straight to search. A second task class, registerTask, follows
 * the same flow with different views and messages.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class registrofbActivity extends Activity {
    
    /**
     * Filled from the intent extras in onCreate and read later by the tasks. A missing extra
     * leaves its field null, and null is then what gets passed to addProperty.
     */
    String username;
    String location;
    String email;
    Boolean volunteer_donor;
    TextView user_name;
    TextView user_localization;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrofb);
        
        final Spinner register_bloodType = (Spinner) findViewById(R.id.fbRegister_bloodtype);
        
        user_name = (TextView) findViewById(R.id.fbRegister_user_name); 
        user_localization = (TextView) findViewById(R.id.fbRegister_user_localization); 
        
         //BACK
       final Button fbregister_back = (Button) findViewById(R.id.fbregister_backB);
       fbregister_back.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
                // Behaves like the system back key.
                onBackPressed();         
         }    
        });
       
       //boton register
       final Button fbregisterB = (Button) findViewById(R.id.fb_registerB);
       fbregisterB.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
               // A fresh task is created per tap, as an AsyncTask instance runs only once.
               registerfbTask registrar = new registerfbTask ();
               registrar.execute();
         }
            
        });
       
       
       final ToggleButton fbregister_donor_switch = (ToggleButton) findViewById(R.id.fbregister_donor_switch);
       fbregister_donor_switch.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
               // The toggle decides whether a blood type is sent. On enables the spinner at
               // position 0; off disables it at position 8, which onPreExecute turns into "no".
               if(fbregister_donor_switch.isChecked()){
                   register_bloodType.setEnabled(true);
                   volunteer_donor = true;
                   register_bloodType.setSelection(0);
               }
               else{
                   register_bloodType.setEnabled(false);
                   volunteer_donor = false;
                   register_bloodType.setSelection(8);
               }
               
         }   
            
        });
       
        // getExtras() is used without a null check, so this screen must be started with extras.
        // Individual keys may still be missing, and the null checks below then leave those labels
        // unchanged.
        Bundle extras = getIntent().getExtras();
        username = extras.getString("username");
        location = extras.getString("location");
        email = extras.getString("email");
        
        if (username!=null){
            user_name.setText(username);
        }
        
        if (location!=null){
            user_localization.setText(location);
        }

    }
    
    /**
     * Same cleaning as in the other screens: commas, brackets and every space are removed, so
     * "[ok]" becomes "ok".
     */
    private String quitarXtra (String dato){
       String finalString = dato;
       finalString = finalString.replace(",", "");
       finalString = finalString.replace("]", "");
       finalString = finalString.replace("[", "");
       finalString = finalString.replace(" ", "");
       return finalString;
    }
    
       /**
        * The label view is looked up when the task is constructed, which happens in the click
        * handler on the UI thread.
        */
       public class registerfbTask extends AsyncTask<Void, Void, Boolean> {
        
        Spinner btype;
        String error = "";
        /**
         * The blood-type label doubles as the status line: onPreExecute overwrites its text with
         * the working message, and onPostExecute writes errors there.
         */
        TextView msg = (TextView) findViewById(R.id.fbRegister_btype_label);
        String tipo_sagre;
        
        @Override
        protected void onPreExecute() {  
            // Read here on the UI thread, so doInBackground uses only the string copy.
            btype = (Spinner) findViewById(R.id.fbRegister_bloodtype);
            msg.setText(getString(R.string.working));
            // Position 8 is the entry the toggle selects when off, and it maps to "no" instead of
            // the entry's text. For example, with the toggle off the position is 8 and the value
            // is "no"; with it on and the spinner untouched, the position is 0 and the value is
            // that entry's text.
            if(btype.getSelectedItemPosition()==8){
                tipo_sagre="no";
            }
            else{
                tipo_sagre= btype.getSelectedItem().toString();
            }
            
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {           
        try{
            String METHOD_NAME = "registro";
            String NAMESPACE = "http://www.donors.example/webservices/";
            SoapObject Request;
            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Unlike the form registration, no password is sent, and the request goes to a
            // different endpoint under the same SOAP action.
            Request.addProperty("username",username);
            Request.addProperty("sangre",tipo_sagre);
            Request.addProperty("correo",email);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
            
            envelope.dotNet = false;
            envelope.setOutputSoapObject(Request);
            
            String SOAP_ACTION = "http://www.donors.example/webservices/registro";
            String url = "https://www.donors.example/webservices/registroSocial.php";
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            
            // A fault body is not a SoapObject, so the cast then throws ClassCastException, which
            // is handled below.
            SoapObject Result = (SoapObject) envelope.bodyIn;
            
            
            System.out.println(Result);
            
            // The first property of the reply is the status string, cleaned by quitarXtra before
            // comparison.
            String result = Result.getProperty(0).toString();

            String dato = quitarXtra (result);
             System.out.println(dato);
           
            
           // Saves the name and the chosen blood type, "no" included, so the profile screen can
           // show them.
           if(dato.equals("ok")){
               
                SharedPreferences prefs = registrofbActivity.this.getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", username);
                editor.putString("User_btype", tipo_sagre);
                editor.commit();
                return true;
            } 
           
           // Any other reply becomes the error code checked in onPostExecute.
           error = dato;       
           return false;
           
        } catch (IOException e) {
            // Exception text is appended to the empty error, so it never equals one of the server
            // codes and falls through to the retry message.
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
                   // On success the new account lands on the same confirmation screen as the form
                   // registration.
                   Intent registrook = new Intent(registrofbActivity.this, registroOkActivity.class);
                     startActivity(registrook);             
            } else {
                 // An existing account is treated as a sign-in: only the username is saved, the
                 // stored blood type is left as it was, and the user goes to search.
                 if (error.equals("Existente")) {
                      SharedPreferences prefs = registrofbActivity.this.getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = prefs.edit();
                      editor.putString("username", username);
                      editor.commit();
                      
                      Intent buscar = new Intent(registrofbActivity.this, buscarActivity.class);
                     startActivity(buscar);
                 }
                 
                 else{
                        // The remaining codes map to string resources on the label. Unknown text,
                        // including exception text, follows the retry prompt.
                        if(error.equals("error0")){
                             msg.setText(getString(R.string.unknown_error));
                        }
                        else{
                            if(error.equals("error1")) {
                                 msg.setText(getString(R.string.registering_error));
                            }else{
                                 msg.setText(getString(R.string.try_again) + " " + error);
                             }
                        }
                    }
            }
        }
    }  
        
    /**
     * Same request and endpoint as registerfbTask, but its views come from other ids. Success
     * saves only the username, and the error codes map to other string resources.
     */
    public class registerTask extends AsyncTask<Void, Void, Boolean> {
        
        Spinner btype;
        String error = "";
        TextView msg = (TextView) findViewById(R.id.RegB1B);
        String tipo_sagre;

        @Override
        protected void onPreExecute() {  
            btype = (Spinner) findViewById(R.id.RegO0B);
            msg.setText(getString(R.string.username));
            if(btype.getSelectedItemPosition()==8){
                tipo_sagre="no";
            }
            else{
                tipo_sagre= btype.getSelectedItem().toString();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {           
        try{
            String METHOD_NAME = "registro";
            String NAMESPACE = "http://www.donors.example/webservices/";
            SoapObject Request;
            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("username",username);
            Request.addProperty("sangre",tipo_sagre);
            Request.addProperty("correo",email);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 

            envelope.dotNet = false;
            envelope.setOutputSoapObject(Request);

            String SOAP_ACTION = "http://www.donors.example/webservices/registro";
            String url = "https://www.donors.example/webservices/registroSocial.php";
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapObject Result = (SoapObject) envelope.bodyIn;


            System.out.println(Result);

            String result = Result.getProperty(0).toString();

            String dato = quitarXtra (result);
             System.out.println(dato);


           if(dato.equals("ok")){

                SharedPreferences prefs = registrofbActivity.this.getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", username);
                editor.commit();
                return true;
            } 

           error = dato;       
           return false;

        } catch (IOException e) {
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
                    Intent registrook = new Intent(registrofbActivity.this, registroOkActivity.class);
                    startActivity(registrook);
            } else {
                 // As in registerfbTask, an existing account stores the username and opens search.
                 if (error.equals("Existente")) {
                        SharedPreferences prefs = registrofbActivity.this.getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("username", username);
                        editor.commit();

                     Intent buscar = new Intent(registrofbActivity.this, buscarActivity.class);
                     startActivity(buscar);
                 }
                 else{
                        if(error.equals("error0")){
                             msg.setText(getString(R.string.title_activity_perfil));
                        }
                        else{
                            if(error.equals("error1")) {
                                 msg.setText(getString(R.string.messageActGPS));
                            }
                          else{
                           msg.setText(getString(R.string.title_activity_detalle_donante_) + " " + error);
                          }
                        }
                    }
            }
        }
    }       
}
