/*
 * Shows search results that the launching activity passes in as parallel string arrays of users,
 * emails, locations, latitudes and longitudes, plus one blood type. Each entry becomes a tappable
 * table row and a map marker. onCreate wires the navigation buttons, copies the extras into
 * fields, and then builds the rows and markers from those fields. Because the arrays are read by
 * the same index, each one must be at least as long as the user array.
 */
package com.DorleTra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class resultadosActivity extends FragmentActivity {

	private String User[], Email[], Location[], Latitudes[], Longitudes[], bloodType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultados);
		
		Button profileB = (Button)findViewById(R.id.view_profile_results);
		profileB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent profile = new Intent(resultadosActivity.this, perfilActivity.class);
				startActivity(profile);
			}
		});
			
		Button backB = (Button)findViewById(R.id.results_backB);
		backB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
			
		Button resultsSearchB = (Button)findViewById(R.id.results_search_button);
		resultsSearchB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent buscar = new Intent(resultadosActivity.this, buscarActivity.class);
				startActivity(buscar);
			}
		});
			
		Button resultsAboutB = (Button)findViewById(R.id.results_about_button);
		resultsAboutB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent acercade = new Intent(resultadosActivity.this, acercadeActivity.class);
				startActivity(acercade);
			}
		});
		
		// The extras are read without a null check, so this activity expects to be started with
		// them present.
		Bundle extras = getIntent().getExtras();
		User = extras.getStringArray("usuarios");
		Email = extras.getStringArray("correos");
		Location = extras.getStringArray("ubicaciones");
		Latitudes = extras.getStringArray("latitudes"); 
		Longitudes = extras.getStringArray("longitudes");    		
		// A single blood type is shared by every result rather than stored for each user.
		bloodType = extras.getString("bloodType"); 

		//Set rows with data got from last activity
		añadir_filas();
		
		//Put markers on the map
		añadir_marcadores();
		
	} //End onCreate()
	
	/**
	 * Camera positioning happens before the markers are added, so the markers' coordinates do not
	 * affect the initial view.
	 */
	private void añadir_marcadores(){
		int tamaño = User.length;
		GoogleMap mapa = ((SupportMapFragment) getSupportFragmentManager()
			    .findFragmentById(R.id.map)).getMap();
		mapa.setMyLocationEnabled(true);
		// The user's own position is stored as strings, and "0" is the default when nothing has
		// been saved; in that case the camera keeps its default position, otherwise it centers
		// there at zoom 15.
		SharedPreferences prefs = getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
        String mylat = prefs.getString("latitud", "0");
        String mylng = prefs.getString("longitud", "0");
        if(!mylat.equals("0")){
        	mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mylat), Double.parseDouble(mylng)) , 15));
        }
        for (int i = 0; i < tamaño; i++) {
        	double lat = Double.parseDouble(Latitudes[i]);
    		double lng = Double.parseDouble(Longitudes[i]);
    		// An entry whose latitude or longitude parses to zero is treated as having no position
    		// and gets no marker, though its row still appears in the table.
    		if(lat != 0 && lng!=0){
    			mapa.addMarker(new MarkerOptions()
				.position(new LatLng(lat, lng))
				.title(User[i]));
    		}
        }
	}

    private void añadir_filas(){
    	TableLayout tablaResultados = (TableLayout)findViewById(R.id.tabla_resultados);
    	int tamaño = User.length;
    	for (int i = 0; i < tamaño; i++) {
    		// The row is inflated without a parent and only attached by addView at the end of the
    		// loop.
    		TableRow row= (TableRow)LayoutInflater.from(this).inflate(R.layout.row_design, null,false); //Inflate layout object
    				
    		// These child indices depend on row_design holding a LinearLayout whose first child is
    		// the blood type text and whose second child is a nested LinearLayout with the name
    		// and location texts.
    		LinearLayout mainLinearLayout = (LinearLayout) row.getChildAt(0);
    		TextView tipoSangre = (TextView) mainLinearLayout.getChildAt(0);
    		
    		LinearLayout textLinearLayout = (LinearLayout) mainLinearLayout.getChildAt(1);
    		TextView nombreUsuario = (TextView) textLinearLayout.getChildAt(0);
    		TextView ubicacionUsuario = (TextView) textLinearLayout.getChildAt(1);
    		
    		//Set text
    		tipoSangre.setText(bloodType);
    		nombreUsuario.setText(User[i]);
    		ubicacionUsuario.setText(Location[i]);
    				
    		System.out.println(row.getChildCount());
    		
    		// Copying the loop index into a final local gives each listener its own row number.
    		final int actual = i; 
    		
    		//Set onClick events
    		row.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				mostrarPerfil(actual);
    			}
    		});
    		tablaResultados.addView(row);
    	}
    }
	/**
	 * Sends the selected entry's name, location and email, together with the shared blood type, to
	 * the detail screen.
	 */
	private void mostrarPerfil(int i){
		Intent perfil_donador = new Intent(resultadosActivity.this, detalle_donante_Activity.class);
		perfil_donador.putExtra("name", User[i] );
		perfil_donador.putExtra("location",Location[i]);
		perfil_donador.putExtra("bloodType",bloodType);
		perfil_donador.putExtra("email",Email[i]);
		startActivity(perfil_donador);
	}

}
