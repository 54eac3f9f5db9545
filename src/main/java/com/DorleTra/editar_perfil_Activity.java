/*
 * Profile-editing screen whose buttons navigate to the search and about screens and call
 * updateProfile on the update button.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class editar_perfil_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_perfil);

        // Each tab button starts a new activity instance and leaves this screen on the back stack.
        Button searchB = (Button) findViewById(R.id.perfl_tab_search_button);
        searchB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search = new Intent(editar_perfil_Activity.this,buscarActivity.class);
                startActivity(search);
            }
        });

        Button aboutB = (Button) findViewById(R.id.perfil_tab_about_button);
        aboutB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent acercade = new Intent(editar_perfil_Activity.this,acercadeActivity.class);
                startActivity(acercade);
            }
        });

        Button update = (Button) findViewById(R.id.update_profileB);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfile();
            }
        });

    }

    private void updateProfile() {

    }
}
