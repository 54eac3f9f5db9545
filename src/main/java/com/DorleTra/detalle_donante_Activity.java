/*
 * Shows one donor's name, location and blood type from the launching Intent's extras and lets the
 * user ask the server to send that donor a donation request identified by the donor's email.
 * requestDonationTask performs the SOAP call, reuses the blood-type view as a status line, and
 * routes an "error1" reply back to MainActivity. The other buttons navigate back, to the search
 * screen or to the about screen.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class detalle_donante_Activity extends Activity {

    private String bloodType;
    private String name;
    private String location;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_donante);
        // Assumes the launching Intent carries extras. Missing keys leave the fields null, and the
        // TextViews then show empty text.
        Bundle extras = getIntent().getExtras();
        bloodType = extras.getString("bloodType");
        name = extras.getString("name");
        location = extras.getString("location");
        email = extras.getString("email");

        TextView donor_name = (TextView) findViewById(R.id.donor_name);
        TextView donor_location = (TextView) findViewById(R.id.donor_location);
        TextView donor_bloodType = (TextView) findViewById(R.id.donor_bloodtype);
        Button request_locationB = (Button) findViewById(R.id.request_locationB);
        Button back_button = (Button) findViewById(R.id.donador_back);

        donor_name.setText(name);
        donor_location.setText(location);
        donor_bloodType.setText(bloodType);

        request_locationB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDonationTask request_donation = new requestDonationTask();
                request_donation.execute();
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button searchB = (Button) findViewById(R.id.donor_search_button);
        searchB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search = new Intent(detalle_donante_Activity.this,buscarActivity.class);
                startActivity(search);
            }
        });

        Button aboutB = (Button) findViewById(R.id.donor_about_button);
        aboutB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent acercade = new Intent(detalle_donante_Activity.this,acercadeActivity.class);
                startActivity(acercade);
            }
        });

    }

    //Método para limpiar el sting recibido del servicio web
    private String limpiar(String dato) {

        // Removes commas, brackets and every space, so "[correcto]" becomes "correcto", and a
        // multi-word reply loses its spaces before being compared.
        return dato.replace(",", "").replace("]", "").replace("[", "").replace(" ", "");
    }

    /**
     * Sends the request in the background; onPostExecute turns the outcome into a status line and
     * toast, or a jump to the login screen.
     */
    public class requestDonationTask  extends AsyncTask<Void,Void,Boolean> {

        String error="";
        String username;
        /**
         * Resolved at construction on the UI thread. The blood-type view doubles as the status
         * line, so after a request it no longer shows the blood type.
         */
        TextView btype = (TextView) findViewById(R.id.donor_bloodtype);

        @Override
        protected void onPreExecute() {
            btype.setText(getResources().getString(R.string.wait));
            SharedPreferences settings = getSharedPreferences("DorleTraData", MODE_PRIVATE);
            // If no username is stored, the literal "error" is sent.
            username = settings.getString("username","error");
        }

        @Override
        protected Boolean doInBackground(Void ... param) {
            SoapObject request;
            SoapSerializationEnvelope envelope;

            try {
                final String SOAP_ACTION = "http://ws.donantes.example/webservices/solicitar";
                final String NAMESPACE = "http://ws.donantes.example/webservices/";
                final String URL = "https://ws.donantes.example/webservices/solicitarDonacionAndroid.php";
                request = new SoapObject(NAMESPACE, "solicitar");
                // The donor is identified to the server only by the email received in the extras.
                request.addProperty("username",username);
                request.addProperty("donor1",email);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = false;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, envelope);
                SoapObject resSoap =(SoapObject)envelope.bodyIn;
                String resultado = resSoap.getProperty(0).toString();
                resultado = limpiar(resultado);
                // Success is an exact match on the cleaned text; any other reply becomes error and
                // is checked in onPostExecute.
                if(resultado.equals("correcto")){
                    return true;
                } else {
                    error = resultado;
                    return false;
                }
            } catch (IOException e) {
                // error starts empty, so an exception text never equals "error1" and always leads
                // to the failure message.
                error += e;
                return false;
            } catch (XmlPullParserException e) {
                error += e;
                return false;
            } catch (ClassCastException e) {
                error += e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sended) {

            if(sended){
                    btype.setText(R.string.mailOk);
                    Toast popup = Toast.makeText(detalle_donante_Activity.this, R.string.mailOk, Toast.LENGTH_LONG);
                    popup.show();

            }else{
                // The server's "error1" reply sends the user to MainActivity instead of showing a
                // failure.
                if(error.equals("error1")){
                    Intent loginActivity = new Intent(detalle_donante_Activity.this,MainActivity.class);
                    startActivity(loginActivity);
                }else{
                    btype.setText(R.string.mailFail);
                    Toast popup = Toast.makeText(detalle_donante_Activity.this, R.string.mailFail, Toast.LENGTH_LONG);
                    popup.show();
                }
            }
        }

    }
}
