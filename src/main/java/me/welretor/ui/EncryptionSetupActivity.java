package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.ahpannualinternational1.R;
import me.welretor.ui.splashscreen.SplashScreenActivity;

/**
 * Waits while SecretKeyViewModel creates or loads the secret key and opens the encrypted stores,
 * then opens the main screen. When the stores cannot be opened, DecryptionFailedDialog tells the
 * user, and its OK resets the app and starts over.
 */
public class EncryptionSetupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encryption_setup);
        SecretKeyViewModel viewModel = new ViewModelProvider(this).get(SecretKeyViewModel.class);
        viewModel.getKeyReady().observe(this, ready -> {
            if (Boolean.TRUE.equals(ready)) {
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
            } else {
                DecryptionFailedDialog.show(getSupportFragmentManager());
            }
        });
    }

    /**
     * The stored data cannot be decrypted: wipe it and start the app again from the splash.
     */
    public void onDecryptionFailedConfirmed() {
        WelreTorApplication.getInstance().resetAppState();
        Intent restart = new Intent(this, SplashScreenActivity.class);
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restart);
        finish();
    }
}
