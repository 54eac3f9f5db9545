/*
 * Serves as the app's entry screen, offering login by username and password against a SOAP web
 * service, login through Facebook, and links to registration and password recovery. A "username"
 * stored in the "DorleTraData" preferences sends the user straight to the search screen. A
 * successful password login in loginTask writes that same key, so later launches skip this form.
 * loginTask reads the text fields on the UI thread, calls the service in the background, and then
 * either opens search or shows a retry dialog. Facebook logins fetch the user's profile and pass
 * the username, location and email to the Facebook registration screen.
 */
package com.DorleTra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// "error" is the default returned when no username has been saved, so it marks a user who
		// has never logged in here.
		SharedPreferences BDH = getSharedPreferences("DorleTraData",Context.MODE_PRIVATE);		
		String usuario = BDH.getString("username", "error");
		if(usuario.equals("error")){
			//no buscar
		}else{
			//buscar

            /**
            * Si el login ya estuvo hecho, pues vamos directo a buscar.
            */

			Intent buscar = new Intent(this,buscarActivity.class);
			// The search screen is started but this activity is not finished, so the listeners
			// below are still set up and Back returns to the login form.
			startActivity(buscar);
		}
		Button registroB = (Button) findViewById(R.id.register_tabs_register);
		registroB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent registroI = new Intent(MainActivity.this, registroActivity.class);
				startActivity(registroI);
			}
		});
        /**
        * Configuracion del boton login.
        * acciones antes de ejecucion, durante ejecucion y despues de ejecucion
        * en clase loginTask se puede controlar lo que se impliemente en cada una de las acciones
        *
        */
		Button loginB = (Button) findViewById(R.id.login_button);
		loginB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // A new task is built for each click because an AsyncTask instance can be executed
                // only once.
                loginTask login = new loginTask();
                login.execute();
			}
		});

        /**
        * Enlace para recuperacion de contraseña
        */
		TextView recuperar_contraseña = (TextView)findViewById(R.id.recuperar_contraseña);
		recuperar_contraseña.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent remember = new Intent(MainActivity.this, rememberActivity.class);
				startActivity(remember);
			}
		});
        /**
        * Boton de login mediante facebook
        */
		Button facebookB = (Button)findViewById(R.id.facebook_loginB);
		facebookB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                //mandar a la funcion facebookLogin() que realiza todo el proceso de login con facebook
				facebookLogin();
			}
		});
		Button twitterB = (Button)findViewById(R.id.twitter_loginB);
		twitterB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				twitterLogin();
			}
		});
		// Hidden right after its listener is set, so the user cannot press it.
		twitterB.setVisibility(View.INVISIBLE);
		//Facebook Login Process (LoginButton fbLoginB comes from the facebook library)
		LoginButton authButton = (LoginButton) findViewById(R.id.fbLoginB);
		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			public void onError(FacebookException error) {
				Log.i("fbprocess", "Error " + error.getMessage());
			}
		});
		// Permissions must be set before the button opens a session, since they decide which
		// profile fields, such as email and location, the Graph response can carry.
		authButton.setReadPermissions(Arrays.asList("basic_info", "email", "user_location"));
		authButton.setSessionStatusCallback(new Session.StatusCallback() {
			// This runs on every session state change. The status text is set each time, but the
			// profile request is made only once the session is open.
			public void call(Session session, SessionState state, Exception exception) {
				TextView msg = (TextView) findViewById(R.id.msgDisplay);
				msg.setText(getString(R.string.working));
				// When Session is sucessfully opened (User logged-in):
				if (session.isOpened()) {
					// The /me request runs asynchronously. When it completes, the login box is
					// hidden and Facebook registration begins.
					Request.newMeRequest(session, new Request.GraphUserCallback() {

						public void onCompleted(GraphUser user, Response response) {
							findViewById(R.id.cuadro_login).setVisibility(View.INVISIBLE);
							String username=user.getUsername();
							String location;
							// A profile may have no location. In that case an empty string is
							// passed on instead of dereferencing null.
							if(user.getLocation()==null){
							 location="";
							}else{
							location=user.getLocation().getCity();}
							// The email is read from the raw property map of the Graph response.
							String email=user.asMap().get("email").toString();
							Intent fbregister = new Intent(MainActivity.this,registrofbActivity.class);
							fbregister.putExtra("username", username);
							fbregister.putExtra("location",location);
							fbregister.putExtra("email",email);
							startActivity(fbregister);
							
						}
					}).executeAsync();				
				}
			}
		});
	}
	/**
	 * Strips every comma, square bracket and space from a service reply. For example, "[correcto]"
	 * becomes "correcto", which doInBackground can then compare exactly.
	 */
	private String quitarXtra(String dato){
		dato=dato.replace(",","");
		dato=dato.replace("]","");
		dato=dato.replace("[","");
		dato=dato.replace(" ","");
		return dato;
	}

    /**
    * Clase para el login con usario y contraseña
    */
    public class loginTask extends AsyncTask <Void,Void,Boolean>{

        /**
         * Copied from the text fields in onPreExecute on the UI thread, so doInBackground never
         * has to touch views.
         */
        String usuario;
        String contraseña;
        /**
         * Collects the text of any exception thrown in doInBackground. onPostExecute uses whether
         * it is still empty to choose between the plain failure message and one that includes the
         * exception text.
         */
        String error = "";

        /**
        * Mensaje de verificación
        * recoje datos de usuario y contraseña.
        */
        @Override
        protected void onPreExecute() {
            EditText tUsuario = (EditText) findViewById(R.id.userText);
            EditText tPassrword = (EditText) findViewById(R.id.passText);
            TextView msgDisplay = (TextView) findViewById(R.id.msgDisplay);
            usuario = tUsuario.getText().toString();
            contraseña = tPassrword.getText().toString();
            msgDisplay.setText(getString(R.string.verifying_user_pass));
        }

        /**
        * Comprueba usuario y contraseña contra el web service;
        * si coinciden se guardan en las preferencias.
        */
        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Starts false, so any exception, or any reply other than "correcto", reports a failed
            // login.
            boolean loged = false;
            String NAMESPACE = "http://api.example/webservices/";

            try{
                // Verifiquemos si el nombre de usuario y la contraseña coinciden.
                SoapObject Peticion = new SoapObject(NAMESPACE, "checkLogin");
                Peticion.addProperty("username", usuario);
                Peticion.addProperty("password", contraseña);
                // Wraps the checkLogin request in a SOAP 1.1 envelope with non-.NET encoding.
                SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                envelope.dotNet=false;
                envelope.setOutputSoapObject(Peticion);
                HttpTransportSE transporte = new HttpTransportSE("https://api.example/webservices/serviceLogin.php");
                // This is a blocking network call, which is why it runs in doInBackground rather
                // than on the UI thread.
                transporte.call(NAMESPACE + "checkLogin", envelope);
                SoapObject resultado_checkLogin = (SoapObject)envelope.bodyIn;
                System.out.println(resultado_checkLogin);
                // The first property of the reply body holds the result. Its text is cleaned by
                // quitarXtra before the comparison.
                String resulta = resultado_checkLogin.getProperty(0).toString();
                String dato=quitarXtra(resulta);
                System.out.println(dato);
                // Only an exact "correcto" counts as success. Saving the username here makes
                // onCreate skip to the search screen on the next launch. commit writes
                // synchronously, which is acceptable off the UI thread.
                if (dato.equals("correcto")){
                    SharedPreferences BDH = getSharedPreferences("DorleTraData",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = BDH.edit();
                    editor.putString("username", usuario);
                    editor.commit();
                    loged = true;
                }
            }catch(IOException ex){error+=ex;}
            catch(XmlPullParserException ex){error+=ex;}
            catch(ClassCastException ex){error+=ex;}
            catch(Exception ex){error+=ex;}
            // Delivered to onPostExecute, which runs on the UI thread.
            return loged;
        }

        /**
        * Después de ejecutar el login si todo va bien iniciamos el activity "buscar"
        * si falla se debe pedir reintentar.
        */
        @Override
        protected void onPostExecute(Boolean loged){
            TextView msgDisplay = (TextView) findViewById(R.id.msgDisplay);
            if(loged){
                msgDisplay.setText(getString(R.string.loginOk));
                Intent consultActivity = new Intent (MainActivity.this,buscarActivity.class);
                startActivity(consultActivity);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.loginFailTitle);
                // A network exception leaves error holding its text, so the message is try_again
                // followed by that text. A rejected password leaves error empty, so loginFail is
                // shown instead.
                builder.setMessage(error.isEmpty() ? getString(R.string.loginFail) : getString(R.string.try_again) + " " + error);
                builder.setPositiveButton(R.string.tryAgain, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retrying only closes the dialog, leaving the typed fields in place for
                        // another attempt.
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.rememberKey, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent remember = new Intent(MainActivity.this, rememberActivity.class);
                        startActivity(remember);
                    }
                });
                builder.show();
                // Clears the "verifying" message set in onPreExecute.
                msgDisplay.setText("");
            }
        }
    }	
	/**
	 * Opens a Facebook session through openActiveSession, asking for email and location
	 * permissions. Once the /me request completes, the profile's username, location and email are
	 * shown in the status text.
	 */
	private void facebookLogin() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		permissions.add("location");
		openActiveSession(this, true, new Session.StatusCallback() {
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					// make request to the /me API
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						public void onCompleted(GraphUser user, Response response) {
							String username=user.getUsername();
							String ubicacion=user.getLocation().toString();
							String email=user.asMap().get("email").toString();
							TextView msg = (TextView) findViewById(R.id.msgDisplay);
							msg.setText(username+" "+ubicacion+email);

						}
					}).executeAsync();
				}
			}
		}, permissions);
	}
	   /**
	    * Builds a new session and opens it for reading only if it already holds a cached token or
	    * login UI is allowed; otherwise it returns null and leaves the active session unchanged.
	    * facebookLogin passes true, so there the session is always made active and opened.
	    */
	   private static Session openActiveSession(Activity activity, boolean allowLoginUI,
			                                      Session.StatusCallback callback, List<String> permissions) {
		      Session.OpenRequest openRequest = new  Session.OpenRequest(activity).setPermissions(permissions)
		                                 .setCallback(callback);
		      Session session = new Session.Builder(activity).build();
		      if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
		      Session.setActiveSession(session);
		      session.openForRead(openRequest);
		      return session;
		      }
		      return null;
	   }

	private void twitterLogin() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands login results back to the active Facebook session. Without this step, a session
		// opened through the login UI would not finish opening, and the status callbacks would
		// never see it open.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

}
