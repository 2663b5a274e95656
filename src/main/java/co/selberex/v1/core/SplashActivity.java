package co.selberex.v1.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.selberex.v1.R;

/**
 * The launcher. It asks once whether the wardrobe is a man's or a woman's, stores the answer as
 * the preference "male" and opens MainActivity; once an answer is stored it opens MainActivity
 * straight away.
 */
public class SplashActivity extends Activity {

	SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("co.selberex.v1", MODE_PRIVATE);

		if (prefs.contains("male")) {
			openMain();
			return;
		}

		setContentView(R.layout.activity_splash);

		Button male = (Button) findViewById(R.id.activity_splash_male);
		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(true);
			}
		});

		Button female = (Button) findViewById(R.id.activity_splash_female);
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(false);
			}
		});
	}

	private void choose(boolean male) {
		prefs.edit().putBoolean("male", male).commit();
		openMain();
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
