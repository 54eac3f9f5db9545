/*
 * Registers a new account through a SOAP call and lets the user pick an optional blood type from
 * eight buttons that act as a single choice. The buttons share one click listener that resets
 * every button's look, highlights the tapped one and takes its label text as tipo_sangre. The
 * checkbox enables or disables the whole set and resets tipo_sangre to "no". Tapping register
 * starts registerTask: it copies the form on the UI thread and calls the service on a worker
 * thread. It saves the name and blood type on "ok", then opens the success screen or shows a
 * message for the server's error code.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class registroActivity extends Activity {

    CheckBox bloodTypeCB;
    Button RegA0B;
    Button RegA1B;
    Button RegB0B;
    Button RegB1B;
    Button RegO0B;
    Button RegO1B;
    Button RegAB0B;
    Button RegAB1B;
    /**
     * Blood type sent to the server, where "no" means none chosen. Only botonSelected and the
     * checkbox listener change it, and registerTask copies it before the call.
     */
    String tipo_sangre = "no";

    /**
     * Enables or disables all eight buttons together. The fields must already be assigned in
     * onCreate, or this throws NullPointerException.
     */
    private void actdesactBotones (Boolean estado){
        RegA0B.setEnabled(estado);  
        RegA1B.setEnabled(estado);
        RegB0B.setEnabled(estado);
        RegB1B.setEnabled(estado);
        RegO0B.setEnabled(estado);
        RegO1B.setEnabled(estado);
        RegAB0B.setEnabled(estado);
        RegAB1B.setEnabled(estado);
    }

    /**
     * Restores the platform default background and red text on all eight buttons. Callers run it
     * before highlighting one, so at most one button looks selected.
     */
    private void botonesDefalult (){
        RegA0B.setBackgroundResource(android.R.drawable.btn_default); 
        RegA1B.setBackgroundResource(android.R.drawable.btn_default);
        RegB0B.setBackgroundResource(android.R.drawable.btn_default);
        RegB1B.setBackgroundResource(android.R.drawable.btn_default);
        RegO0B.setBackgroundResource(android.R.drawable.btn_default);
        RegO1B.setBackgroundResource(android.R.drawable.btn_default);
        RegAB0B.setBackgroundResource(android.R.drawable.btn_default);
        RegAB1B.setBackgroundResource(android.R.drawable.btn_default);
        RegA0B.setTextColor(Color.RED); 
        RegA1B.setTextColor(Color.RED);
        RegB0B.setTextColor(Color.RED);
        RegB1B.setTextColor(Color.RED);
        RegO0B.setTextColor(Color.RED);
        RegO1B.setTextColor(Color.RED);
        RegAB0B.setTextColor(Color.RED);
        RegAB1B.setTextColor(Color.RED);
    }

    /**
     * Looks the button up by id rather than through the fields, so it works before they are
     * assigned in onCreate. It gives the button a solid red background and white text, and takes
     * its visible label as the blood type.
     */
    private void botonSelected (int btnId){
        Button boton = (Button) findViewById(btnId);
        boton.setBackgroundColor(0xffcc0033);
        boton.setTextColor(Color.WHITE);
        tipo_sangre = (String)boton.getText();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);
       
        bloodTypeCB = (CheckBox) findViewById(R.id.bloodType_checkbox);
        // Checked before the listener is attached, so no callback fires here. A callback at this
        // point would reach actdesactBotones while the button fields are still null.
        bloodTypeCB.setChecked(true);
        
        // Sets the initial selection by hand, because the checkbox listener did not run.
        botonSelected (R.id.RegA0B);

        //Bloodtype Buttons
        RegA0B = (Button) findViewById(R.id.RegA0B);  
        RegA1B = (Button) findViewById(R.id.RegA1B);
        RegB0B = (Button) findViewById(R.id.RegB0B);
        RegB1B = (Button) findViewById(R.id.RegB1B);
        RegO0B = (Button) findViewById(R.id.RegO0B);
        RegO1B = (Button) findViewById(R.id.RegO1B);
        RegAB0B = (Button) findViewById(R.id.RegAB0B);
        RegAB1B = (Button) findViewById(R.id.RegAB1B);
        
        
        //Checkbox para activar o desactivar los botones de tipo sanguineo
        bloodTypeCB.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(isChecked){
                actdesactBotones (true);
                // Unchecking already reset every button's look, so highlighting RegA0B here leaves
                // exactly one button marked.
                botonSelected (R.id.RegA0B);

              }
              else
              {
                actdesactBotones (false);
                botonesDefalult ();
                tipo_sangre = "no";

              }
            }
          });
        
        OnClickListener selectBtype = new OnClickListener(){
            public void onClick(View v) {
                botonesDefalult ();
                botonSelected (v.getId());
            }            
         };


        //Listeners de los botones de tipos de sangre
        RegA0B.setOnClickListener(selectBtype);  
        RegA1B.setOnClickListener(selectBtype);
        RegB0B.setOnClickListener(selectBtype);
        RegB1B.setOnClickListener(selectBtype);
        RegO0B.setOnClickListener(selectBtype);
        RegO1B.setOnClickListener(selectBtype);
        RegAB0B.setOnClickListener(selectBtype);
        RegAB1B.setOnClickListener(selectBtype);
        
        
        final Button loginB = (Button) findViewById(R.id.register_tabs_login);
        loginB.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
            Intent loginIntent = new Intent(registroActivity.this, MainActivity.class);
            startActivity(loginIntent);                   
           }
        });
        
      final Button registerB = (Button) findViewById(R.id.registerB);
        registerB.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {    
                TextView msg = (TextView) findViewById(R.id.msgRegister);
                msg.setText(getString(R.string.working));
                // A new task is created per tap because an AsyncTask instance can execute only
                // once.
                registerTask registrar = new registerTask ();
                registrar.execute();
           }
        });
        
    }
    
    /**
     * Strips commas, square brackets and all spaces from the service reply. For example, "[ok]"
     * becomes "ok" and "[Existente]" becomes "Existente". Spaces inside a reply are lost too, so
     * "error 1" would become "error1".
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
     * The fields are set in onPreExecute on the UI thread and read in doInBackground. error stays
     * empty unless the server answers something other than "ok" or a step throws.
     */
    public class registerTask extends AsyncTask<Void, Void, Boolean> {
        
        EditText user_text;
        EditText password_text;
        EditText email_Text;
        TextView msg_register;
        
        
        
        String usuario;
        String contraseña;
        String correo;
        String btype;
        String error = "";
        
        @Override
        protected void onPreExecute() {  
            user_text = (EditText) findViewById(R.id.register_username); 
            password_text = (EditText) findViewById(R.id.register_password); 
            email_Text = (EditText) findViewById(R.id.register_email); 
            msg_register = (TextView) findViewById(R.id.msgRegister);
        
            // Reading the views here, on the UI thread, keeps doInBackground from touching
            // widgets. btype snapshots tipo_sangre, so later button taps don't change the value
            // that is sent.
            usuario = user_text.getText().toString();
            contraseña = password_text.getText().toString();          
            correo = email_Text.getText().toString();
            btype = tipo_sangre;
            
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {           
        try{
            String METHOD_NAME = "registro";
            String NAMESPACE = "http://www.donors.example/webservices/";
            SoapObject Request;
            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("username",usuario);
            Request.addProperty("clave",contraseña); 
            Request.addProperty("sangre",btype);
            Request.addProperty("correo",correo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            
            envelope.dotNet = false;
            envelope.setOutputSoapObject(Request);
            
            String SOAP_ACTION = "http://www.donors.example/webservices/registro";
            String url = "https://www.donors.example/webservices/registro.php";
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            
            // If the reply body is a fault instead of a SoapObject, this cast throws
            // ClassCastException, which is caught below.
            SoapObject Result = (SoapObject) envelope.bodyIn;
            
            
            System.out.println(Result);
            
            // The first property of the reply is taken as the status string and cleaned by
            // quitarXtra before any comparison.
            String result = Result.getProperty(0).toString();

            String dato = quitarXtra (result);
             System.out.println(dato);
           
            
           if(dato.equals("ok")){
              
                // On success only the username and blood type are saved; the password and email
                // are not stored.
                SharedPreferences prefs = registroActivity.this.getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", usuario);
                editor.putString("User_btype", btype);
                editor.commit();
                return true;
            } 
           
           // Any other reply is kept verbatim as the error code that onPostExecute maps to a
           // message.
           error = dato;
           return false;
           
        } catch (IOException e) {
            // error starts empty, so it becomes the exception's toString(), class name plus
            // message. onPostExecute appends that text to the retry prompt.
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
                    Intent registrook = new Intent(registroActivity.this, registroOkActivity.class);
                    startActivity(registrook);
                 
            } else {
                 // Maps "Existente", "error0" and "error1" each to its own string resource.
                 // Anything else, including exception text, is shown after the retry prompt.
                 if (error.equals("Existente")) {
                      msg_register.setText(getString(R.string.existent_user_email));
                 }
                 else{
                        if(error.equals("error0")){
                             msg_register.setText(getString(R.string.unknown_error));
                        }
                        else{
                            if(error.equals("error1")) {
                                 msg_register.setText(getString(R.string.registering_error));
                            }else{
                                 msg_register.setText(getString(R.string.try_again) + " " + error);
                             }
                        }
                    }
            }
        }
    }  
        
}
