/*
 * Lets the user pick a blood type from eight toggle buttons and query a SOAP web service for
 * matching donors, then opens resultadosActivity with the parsed results. The search path runs
 * from the search click through searchTask, which calls parseString, into five parallel arrays
 * that become Intent extras. Location tracking runs separately: onStart connects the client, then
 * onConnected, onLocationChanged, ReverseGeocodingTask and finally updateLocTask, which reports
 * the position to the server. Coordinates and address parts pass between these stages through
 * instance fields and the "DorleTraData" preferences. Tracking exists only if Google Play services
 * was available in onCreate.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class buscarActivity extends Activity implements LocationListener,
 GooglePlayServicesClient.ConnectionCallbacks,
 GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * User, Email, Location, Latitudes and Longitudes are parallel arrays that parseString
     * rebuilds on every search, so index i describes one donor in all five. User[0] also carries
     * the server's error codes.
     */
    private String[] User;
    private String[] Email;
    private String[] Location;
    private String[] Latitudes;
    private String[] Longitudes;
    /**
     * Snapshot of tipo_sangre taken in searchTask.onPreExecute, so the value sent and forwarded
     * stays fixed while the task runs.
     */
    private String bloodType;
    /**
     * Stays null when Play services is unavailable; onStart and onStop check for null before using
     * it.
     */
    private LocationClient mLocationClient;
    private static final int MILLISECONDS_PER_SECOND=1000;
    /**
     * The interval is 43200 s × 1000 = 43,200,000 ms, which is 12 hours between requested updates.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 43200;    // Update frequency in seconds
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;    // Update frequency in milliseconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 43200;    // The fastest update frequency, in seconds
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;    // A fast frequency ceiling in milliseconds
    LocationRequest mLocationRequest;
    static double latitude;  //coordenadas del usaurio
    static double longitude; //coordenadas del usuartio

    /**
     * Copies of the latest fix, set just before reverse geocoding starts and read later by
     * updateLocTask on its background thread.
     */
    double locLatitude; // latitud de la localizacion
    double locLongitude; // longitud de la localizacion

    /**
     * These address parts are written by ReverseGeocodingTask's background thread and later read
     * by updateLocTask, which lowercases countryCode in place.
     */
    String countryCode;
    String subAdminArea;
    String adminArea;
    String locality;
    String subLocality;
    /**
     * Holds the text of the highlighted blood-type button; it is set in onCreate, so a search
     * always has a value.
     */
    String tipo_sangre;
    Button srcA0B;
    Button srcA1B;
    Button srcB0B;
    Button srcB1B;
    Button srcO0B;
    Button srcO1B;
    Button srcAB0B;
    Button srcAB1B;

    /**
     * Resets all eight buttons to the default look so that only the one highlighted next appears
     * selected.
     */
    private void botonesDefalult(){
        srcA0B.setBackgroundResource(android.R.drawable.btn_default);
        srcA1B.setBackgroundResource(android.R.drawable.btn_default);
        srcB0B.setBackgroundResource(android.R.drawable.btn_default);
        srcB1B.setBackgroundResource(android.R.drawable.btn_default);
        srcO0B.setBackgroundResource(android.R.drawable.btn_default);
        srcO1B.setBackgroundResource(android.R.drawable.btn_default);
        srcAB0B.setBackgroundResource(android.R.drawable.btn_default);
        srcAB1B.setBackgroundResource(android.R.drawable.btn_default);
        srcA0B.setTextColor(Color.RED);
        srcA1B.setTextColor(Color.RED);
        srcB0B.setTextColor(Color.RED);
        srcB1B.setTextColor(Color.RED);
        srcO0B.setTextColor(Color.RED);
        srcO1B.setTextColor(Color.RED);
        srcAB0B.setTextColor(Color.RED);
        srcAB1B.setTextColor(Color.RED);
    }

    /**
     * Looks the button up by id rather than through the fields, so it works before the fields are
     * assigned.
     */
    private void botonSelected(int btnId){
        Button boton = (Button) findViewById(btnId);
        boton.setBackgroundColor(0xFFCC0033);
        boton.setTextColor(Color.WHITE);
        // The button's visible label becomes the blood type sent to the server, so changing the
        // labels changes the query.
        tipo_sangre = (String)boton.getText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar);

        // Preselects the first type; this runs before the fields are assigned, which works because
        // botonSelected uses findViewById.
        botonSelected(R.id.srcA0B);
        srcA0B= (Button)findViewById(R.id.srcA0B);
        srcA1B= (Button)findViewById(R.id.srcA1B);
        srcB0B= (Button)findViewById(R.id.srcB0B);
        srcB1B= (Button)findViewById(R.id.srcB1B);
        srcO0B= (Button)findViewById(R.id.srcO0B);
        srcO1B= (Button)findViewById(R.id.srcO1B);
        srcAB0B= (Button)findViewById(R.id.srcAB0B);
        srcAB1B= (Button)findViewById(R.id.srcAB1B);

        // One shared listener: clearing every button first and then highlighting the clicked one
        // keeps exactly one selection.
        View.OnClickListener selectBtype = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    botonesDefalult();
                    botonSelected(v.getId());
            }
        };

        srcA0B.setOnClickListener(selectBtype);
        srcA1B.setOnClickListener(selectBtype);
        srcB0B.setOnClickListener(selectBtype);
        srcB1B.setOnClickListener(selectBtype);
        srcO0B.setOnClickListener(selectBtype);
        srcO1B.setOnClickListener(selectBtype);
        srcAB0B.setOnClickListener(selectBtype);
        srcAB1B.setOnClickListener(selectBtype);


        // The location request and client are built only on SUCCESS; otherwise a toast is shown
        // and mLocationClient stays null, so onStart never connects.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            //activar el gps
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(UPDATE_INTERVAL);        // Update interval
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);        // Use high accuracy
            // Both the interval and the fastest interval are set to UPDATE_INTERVAL, so updates
            // arrive at most every 12 hours.
            mLocationRequest.setFastestInterval(UPDATE_INTERVAL);        // Fastest update interval
            mLocationClient = new LocationClient(this,this,this);

        } else {
            Toast notify = Toast.makeText(this,R.string.messageActGPS,Toast.LENGTH_LONG);
            notify.show();
        }

        Button searchB = (Button)findViewById(R.id.searchB);
        searchB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made per click, because an AsyncTask instance can execute only
                // once.
                searchTask buscar = new searchTask();
                buscar.execute();
            }
        });

        Button view_profile_search = (Button)findViewById(R.id.view_profile_search);
        view_profile_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent view_profile = new Intent(buscarActivity.this,perfilActivity.class);
                startActivity(view_profile);
            }
        });

        Button about_button = (Button)findViewById(R.id.about_button);
        about_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent acerca_de = new Intent(buscarActivity.this,acercadeActivity.class);
                startActivity(acerca_de);
            }
        });

    }

    /**
     * Runs one donor search: onPreExecute gathers inputs on the UI thread, doInBackground does the
     * network call and parsing, and onPostExecute either shows an error string or opens the
     * results screen.
     */
    public class searchTask  extends AsyncTask<Void,Void,Boolean>{

        String error = "";
        String username;
        /**
         * Resolved when the task is constructed on the UI thread in the click handler, so it is
         * ready for onPreExecute and onPostExecute.
         */
        TextView msgSearch = (TextView)findViewById(R.id.msgSearch);

        @Override
        protected void onPreExecute() {
            bloodType = tipo_sangre;
            SharedPreferences settings = getSharedPreferences("DorleTraData", MODE_PRIVATE);
            // If no username was saved, the literal "error" is sent as the username.
            username = settings.getString("username","error");
            msgSearch.setText(getResources().getString(R.string.wait));
        }

        @Override
        protected Boolean doInBackground(Void ... param) {
            SoapObject request;
            SoapSerializationEnvelope envelope;

            try {
                // SOAP 1.1 call to the "consult" operation with username and bloodType. Only
                // property 0 of the response body is used, and it is handed to parseString as
                // text.
                final String SOAP_ACTION = "http://ws.donantes.example/webservices/consult";
                final String NAMESPACE = "http://ws.donantes.example/webservices/";
                final String URL = "https://ws.donantes.example/webservices/buscarIphoneFree3.php";
                request = new SoapObject(NAMESPACE, "consult");
                request.addProperty("username", username);
                request.addProperty("bloodType", bloodType);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = false;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, envelope);
                // A ClassCastException here, for example when bodyIn is not a SoapObject, is
                // caught below and reported like a network failure.
                SoapObject resSoap =(SoapObject)envelope.bodyIn;
                Object resultado = resSoap.getProperty(0);
                parseString(resultado.toString());
                return true;
            } catch (IOException e) {
                // The exception text accumulates in error and is appended to msgSearch by
                // onPostExecute.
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
        protected void onPostExecute(Boolean done) {

            if (done) {
                // The server signals errors as a single value. After parsing, for example,
                // "error2" becomes User[0]="error2" with the other arrays sized 1.
                if (User[0].equals("error1")) {
                    msgSearch.setText(getResources().getString(R.string.error1));
                } else {
                    if (User[0].equals("error2")) {
                        msgSearch.setText(getResources().getString(R.string.error2));
                    } else {
                        if(User[0].equals("error3")){
                            msgSearch.setText(getResources().getString(R.string.error3));
                        } else {
                            //Para que se pueda ver los datos en la nueva activity
                            Intent mostrarResultados = new Intent(buscarActivity.this,resultadosActivity.class);
                            // Five arrays of equal length go out as extras, together with the
                            // blood type that was searched.
                            mostrarResultados.putExtra("usuarios",User);
                            mostrarResultados.putExtra("correos",Email);
                            mostrarResultados.putExtra("ubicaciones",Location);
                            mostrarResultados.putExtra("latitudes",Latitudes);
                            mostrarResultados.putExtra("longitudes",Longitudes);
                            mostrarResultados.putExtra("bloodType",bloodType);
                            startActivity(mostrarResultados);
                        }
                    }
                }
            } else {
                // Appends rather than replaces, so the exception text follows the "wait" message.
                msgSearch.append(error);
            }
        }

    }

     //Método para separar el string recibido del servicio web
    private void parseString(String dato) throws XmlPullParserException, IOException{
        ArrayList<String> user = new ArrayList<String>();
        ArrayList<String> email = new ArrayList<String>();
        ArrayList<String> location = new ArrayList<String>();
        ArrayList<String> latitud = new ArrayList<String>();
        ArrayList<String> longitud = new ArrayList<String>();
        String s = limpiarString(dato);
        // String.split drops trailing empty strings, and an empty input yields one empty value, so
        // User[0] is then "".
        String [] variables = s.split(",");
        int marca = 0;

        for (String valor: variables){
            switch (marca){
                case 0:
                    user.add(valor);
                    marca = 1;
                    break;
                case 1:
                    email.add(valor);
                    marca = 2;
                    break;
                case 2:
                    location.add(valor);
                    marca = 3;
                    break;
                case 3:
                    latitud.add(valor);
                    marca = 4;
                    break;
                case 4:
                    longitud.add(valor);
                    marca = 0;
                    break;
            }
        }

        int tamaño = user.size();
        int tamañol= longitud.size();

        User = new String[tamaño];
        Email = new String[tamaño];
        Location = new String[tamaño];
        Latitudes = new String[tamaño];
        Longitudes = new String[tamaño];

        for(int i=0;i<tamaño;i++){
            //Ingresar los datos recibidos en un array
            User[i]=user.get(i);
            // Other fields are copied only when every group was complete. The user count can never
            // be lower than the longitude count, so this guards the get calls.
            if(tamañol == tamaño){
                Email[i]=email.get(i);
                Location[i]=location.get(i);
                Latitudes[i]=latitud.get(i);
                Longitudes[i]=longitud.get(i);
            }
        }
    }

    //Método para limpiar el sring recibido del servicio web
    private String limpiarString(String dato) {

        // Removes the "return :" prefix and the brackets, then collapses ", " to "," so the values
        // can be split on commas. For example, "return : [a, b]" becomes "a,b".
        return dato.replace("return :", "").replace("]", "").replace("[", "").replace(", ", ",").trim();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here pairs with the disconnect in onStop; the callback onConnected follows
        // once the client is ready.
        if (mLocationClient != null) {
            mLocationClient.connect();
        }
    }

    @Override
    protected void onStop() {
        if (mLocationClient != null) {
            // Updates were requested only in onConnected, so they are removed only while
            // connected; disconnect then runs in every case.
            if (mLocationClient.isConnected()) {
                mLocationClient.removeLocationUpdates(this);
            }
            mLocationClient.disconnect();
        }
        super.onStop();
    }

    private void startTracking() {
    }

    @Override
    public void onConnected(Bundle bundle) {
        System.out.println("connected.,,");
        // Marks "locating" as true in the preferences, then feeds the last known fix straight to
        // onLocationChanged so work starts without waiting up to 12 hours.
        mLocationClient.requestLocationUpdates(mLocationRequest,this);
        SharedPreferences prefs=this.getSharedPreferences("DorleTraData",MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("locating",true);
        editor.commit();
        Location loc = mLocationClient.getLastLocation();
        if(loc != null)
            onLocationChanged(loc);
    }

    @Override
    public void onDisconnected() {
        System.out.println("diconnected");
    }

    @Override
    public void onLocationChanged(Location location) {
        System.out.println("location update received");

        // The SDK check comes first and short-circuits, so Geocoder.isPresent is never called on
        // platforms older than Gingerbread.
        boolean mGeocoderAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent();

        SharedPreferences prefs=this.getSharedPreferences("DorleTraData",MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        // The coordinates are stored as strings even when no geocoder exists. Only with a geocoder
        // do the fields get set and the chain to updateLocTask start.
        editor.putString("latitud",location.getLatitude()+"");
        editor.putString("longitud",location.getLongitude()+"");
        editor.commit();

        if(mGeocoderAvailable){
            locLatitude = location.getLatitude();
            locLongitude = location.getLongitude();
            (new ReverseGeocodingTask(this)).execute(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("connection failed");
    }

    /**
     * Turns one Location into address parts in the background, writes them to fields and
     * preferences, and on success starts updateLocTask.
     */
    private class ReverseGeocodingTask extends AsyncTask<Location, Void, Boolean> {

        Context mContext;//Contexto para el Geocoder
        String error = null;
        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            Location loc = params[0];
            List<Address> addresses = null;

            try {
                // Asks for at most one result. An IOException leaves addresses null and records
                // error, which stops the chain in onPostExecute.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e) {
                error = e.toString();
            }

            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                countryCode = address.getCountryCode();
                adminArea = address.getAdminArea();
                subAdminArea = address.getSubAdminArea();
                locality = address.getLocality();
                subLocality = address.getSubLocality();

                SharedPreferences prefs=getSharedPreferences("DorleTraData",MODE_PRIVATE);
                SharedPreferences.Editor edit=prefs.edit();
                // Joins the five parts with ", ". A missing part appears as the text "null"
                // through string concatenation.
                edit.putString("address", countryCode+", "+adminArea+", "+subAdminArea+", "+locality+", "+subLocality);
                edit.commit();
            }
            // The result is always null; success is judged only by error in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean a) {
            // updateLocTask also starts when geocoding returned no address; only an IOException
            // prevents it.
            if(error==null){
                Toast popup = Toast.makeText(buscarActivity.this,"geocoder hecho",Toast.LENGTH_LONG);
                popup.show();
                updateLocTask uptask = new updateLocTask();
                uptask.execute();
            }
        }
    }

    /**
     * Sends the stored coordinates and address parts to the "actualiza" operation; the reply is
     * ignored, and only a finished call counts as success.
     */
    public class updateLocTask  extends AsyncTask<Void,Void,Boolean> {

        String error = null;
        String username;

        @Override
        protected void onPreExecute() {
            SharedPreferences loginPreferences = getSharedPreferences("DorleTraData", MODE_PRIVATE);
            username = loginPreferences.getString("username", "not found");
            Toast popup = Toast.makeText(buscarActivity.this,"starting update",Toast.LENGTH_LONG);
            popup.show();
        }

        @Override
        protected Boolean doInBackground(Void ... param) {
            String SOAP_ACTION = "http://ws.donantes.example/webservices/actualiza";
            String NAMESPACE = "http://ws.donantes.example/webservices/";
            String URL = "https://ws.donantes.example/webservices/serviceActualizarLocalizacion.php";
            SoapObject request;
            SoapSerializationEnvelope envelope;
            // Reads locLatitude and locLongitude as set by the onLocationChanged call that began
            // this chain.
            String latt = Double.toString(locLatitude), lonn = Double.toString(locLongitude);

            if (countryCode != null) {
                // Lowercases the shared field itself, so a later read sees the lowercased code.
                countryCode = countryCode.toLowerCase();
            }

            try{
                request = new SoapObject(NAMESPACE, "actualiza");
                // Each step appends a trace of the value sent to error, so a failure leaves a
                // record of how far the request got.
                request.addProperty("username",username); error += " -3. "+username;
                request.addProperty("latitude", latt); error += " -2. "+latt;
                request.addProperty("longitude", lonn); error += " -1. "+lonn;
                request.addProperty("countryCode", countryCode); error += " 0. "+countryCode;
                request.addProperty("adminArea", adminArea); error += " 1."+adminArea;
                request.addProperty("subAdminArea", subAdminArea); error += " 2. "+subAdminArea;
                request.addProperty("locality", locality); error += " 3. "+locality;
                request.addProperty("subLocality", subLocality); error += " 4. "+subLocality;

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = false;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, envelope);
                return true;
            } catch (XmlPullParserException e) {
                error += e;
            } catch (IOException e) {
                error += e;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean a) {
            // Only success is shown to the user; a failure leaves no visible message.
            if(a){
                Toast popup = Toast.makeText(buscarActivity.this,"finished update",Toast.LENGTH_LONG);
                popup.show();
            }
        }
    }
}
