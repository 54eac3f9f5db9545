/*
 * Shown after a registration succeeds; its only control, the continue button, opens the search
 * screen.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class registroOkActivity extends Activity {
    
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrook);
        
              
        final Button registrook_continueB = (Button) findViewById(R.id.registerok_continueB);
       registrook_continueB.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
               // Both registration screens arrive here after an "ok" reply, and continuing goes
               // straight to search.
               Intent continuar = new Intent(registroOkActivity.this, buscarActivity.class);
               startActivity(continuar);
                        
         }
            
        }); 
                       
    }
}
