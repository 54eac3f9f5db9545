/*
 * Shows the signed-in user's profile from the app's private shared preferences and links to the
 * edit, search, about and login screens. onCreate reads the name, address and blood type once,
 * wires the buttons, then fills three TextViews. Nothing refreshes them later, so changes made
 * elsewhere show only when the activity is created again. Sign-out empties the same preferences
 * file that the registration screens write.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

public class perfilActivity extends Activity {
    
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        
        // A missing key falls back to a default: "error!" for name and address, "--" for blood
        // type. Registration stores "no" for the blood type when the user skips it, and that value
        // is shown as is.
        SharedPreferences prefs = perfilActivity.this.getSharedPreferences("DorleTraData", Context.MODE_PRIVATE); 
        String username = prefs.getString("username", "error!");
        String localization = prefs.getString("address", "error!");
        String bloodType = prefs.getString("User_btype", "--");
        final Button edit_profile = (Button) findViewById(R.id.edit_profileB);
        edit_profile.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
            Intent editar_perfil = new Intent(perfilActivity.this, editar_perfil_Activity.class);
            startActivity(editar_perfil);
                        
           }
        });
        // The listener is set, but the button is hidden straight after. An invisible view receives
        // no taps, so the edit screen can't be reached from here while this line stays.
        edit_profile.setVisibility(View.INVISIBLE);
       
        final ToggleButton volunteer_switch = (ToggleButton) findViewById(R.id.volunteer_switch);
        volunteer_switch.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
         }
            
 });
        
        final Button sign_out = (Button) findViewById(R.id.sign_outB);
        sign_out.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
            SharedPreferences prefs = perfilActivity.this.getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // clear() removes every key in the file, not only the login ones. commit() writes
            // synchronously, so the data is gone before the login screen starts.
            editor.clear();
            editor.commit();
            Intent cerrar = new Intent(perfilActivity.this, MainActivity.class);
            startActivity(cerrar);               
           }
        });
        
        final Button searchB = (Button) findViewById(R.id.perfl_tab_search_button);
        searchB.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
            Intent buscar = new Intent(perfilActivity.this, buscarActivity.class);
            startActivity(buscar);
                        
           }
        });
        
         final Button aboutB = (Button) findViewById(R.id.perfil_tab_about_button);
        aboutB.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
            Intent acercade = new Intent(perfilActivity.this, acercadeActivity.class);
            startActivity(acercade);
                        
           }
        });
        
        TextView user_name = (TextView) findViewById(R.id.profile_user_name); 
        user_name.setText(username);
        TextView user_localization = (TextView) findViewById(R.id.profile_user_localization); 
        user_localization.setText(localization);
        TextView blood_type = (TextView) findViewById(R.id.profile_bloodtype);
        blood_type.setText(bloodType);
        
            
    }
}
